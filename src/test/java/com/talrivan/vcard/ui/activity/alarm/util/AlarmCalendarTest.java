/*
 * Checks the lunar–solar date conversions against fixed tables of known date pairs, and checks
 * which month is the leap month in four years. The lunar-to-solar table gives its lunar day
 * counted from 0, so day 0 is the first of the month. The solar-to-lunar table gives 1-based lunar
 * days plus a leap flag, which is compared against the marker string from get_leap().
 */
package com.talrivan.vcard.ui.activity.alarm.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class AlarmCalendarTest {

	/** {lunar year, month, day counted from 0, solar year, month, day} */
	private static final int[][] LUNAR_TO_SOLAR = {
		{ 1900, 1, 0, 1900, 1, 31 },
		{ 2024, 1, 0, 2024, 2, 10 },
		{ 2023, 12, 29, 2024, 2, 9 },
		{ 2023, 3, 0, 2023, 4, 20 },
		{ 2020, 5, 0, 2020, 6, 21 },
		{ 2033, 12, 0, 2034, 1, 20 },
		{ 2024, 8, 14, 2024, 9, 17 } };

	/** {solar year, month, day, lunar year, month, day, leap 0/1} */
	private static final int[][] SOLAR_TO_LUNAR = {
		{ 1900, 1, 31, 1900, 1, 1, 0 },
		{ 2024, 2, 10, 2024, 1, 1, 0 },
		{ 2024, 2, 9, 2023, 12, 30, 0 },
		{ 2023, 3, 22, 2023, 2, 1, 1 },
		{ 2023, 4, 20, 2023, 3, 1, 0 },
		{ 2020, 5, 23, 2020, 4, 1, 1 },
		{ 2033, 12, 22, 2033, 11, 1, 1 },
		{ 2024, 9, 17, 2024, 8, 15, 0 } };

	@Test
	public void lunarToSolar() {
		for (int[] d : LUNAR_TO_SOLAR) {
			// Only the first three columns are arguments; e.g. {2024, 1, 0} must convert to {2024,
			// 2, 10}.
			assertArrayEquals(new int[] { d[3], d[4], d[5] }, AlarmCalendar.sCalendarLundarToSolar(d[0], d[1], d[2]));
		}
	}

	@Test
	public void solarToLunar() {
		for (int[] d : SOLAR_TO_LUNAR) {
			Calendar cal = Calendar.getInstance();
			// Calendar months are 0-based, so the table month is reduced by one; e.g. {2024, 2,
			// 10} sets February 10.
			cal.set(d[0], d[1] - 1, d[2]);
			LunarCalendar2 lunar = new LunarCalendar2(cal);
			assertArrayEquals(new int[] { d[3], d[4], d[5] }, new int[] { lunar.year, lunar.month, lunar.day });
			// A leap flag of 1 expects the "闰" marker and 0 expects an empty string; e.g.
			// 2023-03-22 falls in the leap second month, which agrees with leapMonth(2023) being
			// 2.
			assertEquals(d[6] == 1 ? "闰" : "", lunar.get_leap());
		}
	}

	@Test
	public void leapMonths() {
		assertEquals(2, AlarmCalendar.leapMonth(2023));
		assertEquals(4, AlarmCalendar.leapMonth(2020));
		assertEquals(11, AlarmCalendar.leapMonth(2033));
		// A result of 0 means the year has no leap month.
		assertEquals(0, AlarmCalendar.leapMonth(2024));
	}
}
