package com.talrivan.vcard.ui.activity.alarm.util;

import java.util.Calendar;

/**
 * Lunar date of a solar date: year, month 1..12 and day 1..30; get_leap() gives "闰" in a leap
 * month.
 */
public class LunarCalendar2 {

	public int year;
	public int month;
	public int day;
	private boolean leap;

	public LunarCalendar2(Calendar cal) {
		int offset = AlarmCalendar.daysFromBase(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.DAY_OF_MONTH));
		year = AlarmCalendar.MIN_YEAR;
		while (offset >= AlarmCalendar.yearDays(year)) {
			offset -= AlarmCalendar.yearDays(year);
			year++;
		}
		month = 1;
		while (offset >= AlarmCalendar.monthDays(year, month, leap)) {
			offset -= AlarmCalendar.monthDays(year, month, leap);
			if (!leap && month == AlarmCalendar.leapMonth(year)) {
				leap = true;
			} else {
				leap = false;
				month++;
			}
		}
		day = offset + 1;
	}

	public String get_leap() {
		return leap ? "闰" : "";
	}
}
