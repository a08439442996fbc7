package com.talrivan.vcard.ui.activity.alarm.util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Chinese lunar calendar, lunar years 1900-2100. One LUNAR_INFO word per year: bits 15..4 are
 * months 1..12 (1 = 30 days, 0 = 29), bits 3..0 the leap month (0 = none), bit 16 the leap
 * month's length. Lunar 1900-01-01 is solar 1900-01-31.
 */
public class AlarmCalendar {

	private static final int[] LUNAR_INFO = {
		0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
		0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977,
		0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
		0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
		0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
		0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
		0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
		0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
		0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570,
		0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0,
		0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
		0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930,
		0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
		0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
		0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
		0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
		0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
		0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
		0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
		0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
		0x0d520 };

	public static final int MIN_YEAR = 1900;
	public static final int MAX_YEAR = 2100;
	private static final long DAY_MILLIS = 86400000L;
	private static final long BASE_MILLIS = utcMillis(1900, 1, 31);

	/**
	 * Solar {year, month 1..12, day} of lunar year/month (not the leap month), day counted from 0.
	 */
	public static int[] sCalendarLundarToSolar(int year, int month, int day) {
		long days = day;
		for (int y = MIN_YEAR; y < year; y++) {
			days += yearDays(y);
		}
		for (int m = 1; m < month; m++) {
			days += monthDays(year, m, false) + (m == leapMonth(year) ? monthDays(year, m, true) : 0);
		}
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		cal.setTimeInMillis(BASE_MILLIS + days * DAY_MILLIS);
		return new int[] { cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH) };
	}

	/** Leap month of the lunar year, 0 if none. */
	public static int leapMonth(int year) {
		return LUNAR_INFO[year - MIN_YEAR] & 0xf;
	}

	/** Days in the lunar month, or in its leap month when leap is true. */
	public static int monthDays(int year, int month, boolean leap) {
		int bit = leap ? 0x10000 : 0x10000 >> month;
		return (LUNAR_INFO[year - MIN_YEAR] & bit) != 0 ? 30 : 29;
	}

	static int yearDays(int year) {
		int days = leapMonth(year) == 0 ? 0 : monthDays(year, 0, true);
		for (int m = 1; m <= 12; m++) {
			days += monthDays(year, m, false);
		}
		return days;
	}

	/** Days from lunar 1900-01-01 to the solar date (month 1..12). */
	static int daysFromBase(int year, int month, int day) {
		return (int) ((utcMillis(year, month, day) - BASE_MILLIS) / DAY_MILLIS);
	}

	private static long utcMillis(int year, int month, int day) {
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		cal.clear();
		cal.set(year, month - 1, day);
		return cal.getTimeInMillis();
	}
}
