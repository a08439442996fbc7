/*
 * Schedules reminders for stored dated alarms and holidays with AlarmManager, posts the
 * notification when one fires, and formats dates in Chinese. fireAllValidateAlarm reads every
 * alarm row, then every holiday row, with any reminder flag set. It turns lunar dates into solar
 * ones through AlarmCalendar, asks getAlarmRemindTime for up to four 9 o'clock times, and
 * registers one broadcast to AlarmReceiver per time; AlarmReceiver later calls
 * fireAlarmNotification. All date math goes through getDate, which gives local midnight, and only
 * the current calendar year is scheduled, so a date already past this year gets no alarm.
 */
package com.talrivan.vcard.ui.activity.alarm.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;

import com.talrivan.vcard.BaseApplication;
import com.talrivan.vcard.data.model.Alarm;
import com.talrivan.vcard.data.model.Holiday;
import com.talrivan.vcard.data.provider.DbAlarm;
import com.talrivan.vcard.data.provider.DbHoliday;
import com.talrivan.vcard.ui.activity.alarm.AlarmConstant;
import com.talrivan.vcard.ui.activity.alarm.receiver.AlarmReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmUtil {

	/**
	 * Indexed by value, 0 to 12; getMonth, getChinaDayString and numToStr read it, and an index
	 * outside that range throws.
	 */
	private static String[] CHINESE_NUMBERS = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二" };

	public static void fireAllValidateAlarm(boolean boot) {
		ArrayList<ContentValues> remindContentValues = new ArrayList<ContentValues>();
		// Normal alarms are scheduled before holidays, each list in ascending id order.
		remindContentValues.addAll(getAllBirthAndAnniWithRemind(BaseApplication.getDbContext().getContentResolver()));
		int i = 0;
		for (i = 0; i < remindContentValues.size(); i++) {
			ContentValues values = remindContentValues.get(i);
			handleBirthAndAnniContentValues(values, boot);
		}
		remindContentValues = new ArrayList<ContentValues>();
		remindContentValues.addAll(getAllFestWithRemind(BaseApplication.getDbContext().getContentResolver()));
		for (i = 0; i < remindContentValues.size(); i++) {
			ContentValues values = remindContentValues.get(i);
			handleFestContentValues(values, boot);
		}
	}

	/**
	 * 按阳历闹钟提醒--生日，纪念日。
	 */
	public static void handleBirthAndAnniContentValues(ContentValues values, boolean boot) {
		int month = values.getAsInteger(DbAlarm.Columns.NOTIFY_MONTH.getName());
		int day = values.getAsInteger(DbAlarm.Columns.NOTIFY_DAY.getName());

		if (1 == values.getAsInteger(DbAlarm.Columns.IS_LUNAR.getName()).intValue()) {
			// The day goes in as day - 1; the stored year (a birth year, say) is not used, and only
			// the month and day of the next date are kept, as scheduling uses the current year.
			int[] dates = getNextSolarDate(month, day - 1);
			month = dates[1];
			day = dates[2];
		}
		// Slots that were not asked for come back as 0 and slots that are too close come back as
		// -1; the loop below skips both.
		long[] remindTimeLongArray = getAlarmRemindTime(month, day, values.getAsBoolean(DbAlarm.Columns.BEFORE_7_NOTIFY.getName()),
				values.getAsBoolean(DbAlarm.Columns.BEFORE_3_NOTIFY.getName()), values.getAsBoolean(DbAlarm.Columns.BEFORE_1_NOTIFY.getName()),
				values.getAsBoolean(DbAlarm.Columns.BEFORE_0_NOTIFY.getName()));
		long alarmId = values.getAsLong(DbAlarm.Columns.ID.getName());
		if (remindTimeLongArray != null) {
			for (int i = 0; i < remindTimeLongArray.length; i++) {
				if (remindTimeLongArray[i] <= 0) {
					continue;
				}
				AlarmManager am = (AlarmManager) BaseApplication.getDbContext().getSystemService(Context.ALARM_SERVICE);
				// The slot index i is the request code, so the four reminders of one alarm stay
				// separate pending intents and do not replace each other.
				am.set(AlarmManager.RTC_WAKEUP, remindTimeLongArray[i], formReminderIntent(alarmId, AlarmConstant.ALARM_NORMAL, i));
			}
		}
	}

	private static void handleFestContentValues(ContentValues values, boolean boot) {

		int month = values.getAsInteger(DbHoliday.Columns.HOLIDAY_MONTH.getName());
		int day = values.getAsInteger(DbHoliday.Columns.HOLIDAY_DAY.getName());

		if (1 == values.getAsInteger(DbHoliday.Columns.IS_LUNAR.getName()).intValue()) {
			int[] dates = getNextSolarDate(month, day - 1);
			month = dates[1];
			day = dates[2];
		}
		long[] remindTimeLongArray = getAlarmRemindTime(month,
				day, values.getAsBoolean(DbHoliday.Columns.BEFORE_7_NOTIFY.getName()),
				values.getAsBoolean(DbHoliday.Columns.BEFORE_3_NOTIFY.getName()), values.getAsBoolean(DbHoliday.Columns.BEFORE_1_NOTIFY.getName()),
				values.getAsBoolean(DbHoliday.Columns.BEFORE_0_NOTIFY.getName()));
		long alarmId = values.getAsLong(DbAlarm.Columns.ID.getName());
		if (remindTimeLongArray != null) {
			for (int i = 0; i < remindTimeLongArray.length; i++) {
				if (remindTimeLongArray[i] <= 0) {
					continue;
				}
				AlarmManager am = (AlarmManager) BaseApplication.getDbContext().getSystemService(Context.ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, remindTimeLongArray[i], formReminderIntent(alarmId, AlarmConstant.ALARM_FEST, i));
			}
		}
	}

	private static PendingIntent formReminderIntent(long alarmId, int alarmType, int slot) {
		Intent intent = new Intent(BaseApplication.getDbContext(), AlarmReceiver.class);
		intent.putExtra("alarm_id", alarmId);
		intent.putExtra("alarm_type", alarmType);
		// PendingIntent matching ignores extras, so the action per type and id and the request code per
		// slot keep one broadcast from replacing another's; FLAG_UPDATE_CURRENT refreshes a match's extras.
		intent.setAction("REMIND_ALARM_" + alarmType + "_" + alarmId);
		PendingIntent pi = PendingIntent.getBroadcast(BaseApplication.getDbContext(), slot, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pi;
	}

	private static List<ContentValues> getAllBirthAndAnniWithRemind(ContentResolver resolver) {
		List<ContentValues> birthAndAnni = new ArrayList<ContentValues>();
		// A row qualifies when at least one of the four flags is 1; rows with none never get an
		// alarm.
		Cursor cursor = resolver.query(DbAlarm.CONTENT_URI, null,
				"before_seven_notify = ? or before_three_notify = ? or before_one_notify = ? or before_zero_notify = ?",
				new String[] { "1", "1", "1", "1" }, "_id asc");

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			// The isLast check stops the loop on the last row before moveToNext is called again.
			do {
				Alarm alarm = Alarm.convertCursorToAlarm(cursor);
				ContentValues values = alarm.toContentValues();
				// The id is added so the handler can read it under the ID column name.
				values.put(DbAlarm.Columns.ID.getName(), alarm.id);
				birthAndAnni.add(values);
			} while (cursor.isLast() == false && cursor.moveToNext());
		}
		cursor.close();
		return birthAndAnni;
	}

	private static List<ContentValues> getAllFestWithRemind(ContentResolver resolver) {
		List<ContentValues> holidays = new ArrayList<ContentValues>();
		Cursor cursor = resolver.query(DbHoliday.CONTENT_URI, null,
				"before_seven_notify = ? or before_three_notify = ? or before_one_notify = ? or before_zero_notify = ?",
				new String[] { "1", "1", "1", "1" }, "_id asc");

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				Holiday holiday = Holiday.convertCursorToHoliday(cursor);
				ContentValues values = holiday.toContentValues();
				values.put(DbHoliday.Columns.ID.getName(), holiday.id);
				holidays.add(values);
			} while (cursor.isLast() == false && cursor.moveToNext());
		}
		cursor.close();
		return holidays;
	}

	/**
	 * 获取设置日期提前0、1、3、7天的提醒时间，时间为当天上午9点；日期已过则返回null.
	 */
	public static long[] getAlarmRemindTime(int month, int day, boolean before7, boolean before3, boolean before1, boolean before0) {
		// Slot order: 0 the day itself, 1 one day before, 2 three days before, 3 seven days
		// before.
		long[] remindTimeArray = new long[4];

		Calendar c = Calendar.getInstance();
		int y = c.get(Calendar.YEAR);
		int m = c.get(Calendar.MONTH) + 1;
		int d = c.get(Calendar.DAY_OF_MONTH);
		// Today itself still counts, so a date later today is scheduled. Example: today March 10,
		// date March 9 gives null; March 10 goes on.
		if (month < m || (month == m && day < d)) {
			return null;
		}

		// Example: today March 10, target March 14 gives 4, so slot 0 is March 14 09:00, slot 1
		// March 13, slot 2 March 11, and slot 3 is -1 because 4 < 7.
		int remainDay = getRemainDay(y, m, d, month, day);

		// 9 hours = 32400000 ms, 1 day = 86400000 ms
		if (before0) {
			remindTimeArray[0] = getDate(y, month, day).getTime() + 32400000L;
		}

		if (before1) {
			if (remainDay < 1) {
				remindTimeArray[1] = -1;
			} else {
				remindTimeArray[1] = getDate(y, month, day).getTime() - 86400000L + 32400000L;
			}
		}

		if (before3) {
			if (remainDay < 3) {
				remindTimeArray[2] = -1;
			} else {
				remindTimeArray[2] = getDate(y, month, day).getTime() - 259200000L + 32400000L;
			}
		}

		if (before7) {
			if (remainDay < 7) {
				remindTimeArray[3] = -1;
			} else {
				remindTimeArray[3] = getDate(y, month, day).getTime() - 604800000L + 32400000L;
			}
		}

		return remindTimeArray;
	}

	private static int getRemainDay(int y, int m, int d, int month, int day) {
		// Counts days from today to the given month and day of this year. The division rounds, so
		// a day an hour short or long across a DST change still counts as one.
		Long margin = Math.round((getDate(y, month, day).getTime() - getDate(y, m, d).getTime()) / 86400000.0);
		return margin.intValue();
	}

	private static Date getDate(int y, int m, int d) {
		Date date = null;
		// Fields are not zero-padded, such as "2024-3-5"; SimpleDateFormat parsing still accepts
		// one-digit numeric fields.
		String dateStr = y + "-" + m + "-" + d;
		// The default format is lenient, so an out-of-range day rolls forward, such as 2023-2-30
		// becoming March 2. The date is parsed in the default time zone.
		SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
		try {
			date = formatDate.parse(dateStr);
		} catch (Exception e) {
			// On a parse failure the method returns null, and callers that call getTime on it
			// would then throw.
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 成功闹钟后，提醒
	 * 
	 * @param context
	 *            The context
	 * @param alarmId
	 *            The id of the note triggering the notification.
	 * @param contentTitle
	 *            The title of the notification.
	 * @param contentSubject
	 *            The subject of the notification.
	 * @param notifyIcon
	 *            The icon to show in the notification.
	 * @param notifyTicker
	 *            The ticker to show in the notification.
	 * @param intentTarget
	 *            Intent.
	 * @param targetClass
	 *            The activity opened from the notification.
	 */
	public static void fireAlarmNotification(Context context, long alarmId, String contentTitle, String contentSubject, int notifyIcon,
			String notifyTicker, Intent intentTarget, Class<?> targetClass) {
		// The intent to launch when the user clicks the expanded notification
		Intent promptIntent = new Intent(context, targetClass);
		// NEW_TASK lets the activity start from a receiver context, and CLEAR_TOP reuses an open
		// instance of it instead of stacking a new one.
		promptIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Copies only the extras of intentTarget, the class name and the alarm bundle, not its
		// action or component.
		promptIntent.putExtras(intentTarget);
		// The request code is the alarm id cast to int, so each id keeps its own pending intent,
		// and FLAG_UPDATE_CURRENT swaps in the newest extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, (int) alarmId, promptIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(notifyIcon, notifyTicker, System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		notification.setLatestEventInfo(context, contentTitle, contentSubject, contentIntent);
		// The notification id is also the alarm id, so a later firing with the same id replaces
		// the earlier notification.
		nm.notify((int) alarmId, notification);
	}

	public static String getMonth(int num) {
		// Lunar month name, with the special names for 1 and 12. Example: 3 gives 三.
		return num == 1 ? "正" : (num == 12 ? "腊" : CHINESE_NUMBERS[num]);
	}

	public static String getChinaDayString(int day) {
		String chineseTen[] = { "初", "十", "廿", "卅" };

		String returnString = "";
		// Expects a lunar day from 1 to 30; anything above 30 gives an empty string.
		if (day > 30) {
			return returnString;
		} else if (day == 30) {
			return "三十";
		} else if (day == 20) {
			return "二十";
		} else if (day == 10) {
			return "初十";
		} else {
			int n = day % 10;
			// The tens prefix comes from day / 10 and the unit from day % 10. Example: 5 gives 初五,
			// 15 gives 十五, 23 gives 廿三.
			returnString = chineseTen[day / 10] + CHINESE_NUMBERS[n];
		}
		return returnString;
	}

	public static String numToStr(int num) {
		String temp = String.valueOf(num);
		// Reads the first three digits one at a time and the rest as one index, so it expects
		// exactly four digits, such as a year. Example: 2024 gives 二零二四. Fewer digits make
		// substring throw.
		return CHINESE_NUMBERS[Integer.valueOf(temp.substring(0, 1))] + CHINESE_NUMBERS[Integer.valueOf(temp.substring(1, 2))]
				+ CHINESE_NUMBERS[Integer.valueOf(temp.substring(2, 3))] + CHINESE_NUMBERS[Integer.valueOf(temp.substring(3))];
	}

	/**
	 * Days from today to the next time the month and day come round, with today giving 0. A date
	 * already past this year is counted to the same date next year.
	 */
	public static int getRemainDay(int m, int d) {

		Calendar today = Calendar.getInstance();

		// The starting value is overwritten in every branch below.
		Long margin = 1L;
		int y = today.get(Calendar.YEAR);
		int m_ = today.get(Calendar.MONTH) + 1;
		int d_ = today.get(Calendar.DAY_OF_MONTH);

		if (m_ < m) {
			margin = Math.round((getDate(y, m, d).getTime() - getDate(y, m_, d_).getTime()) / 86400000.0);
		} else if (m_ == m) {
			if (d_ <= d) {
				// Within the same month the plain day difference is exact, so no date math is
				// needed.
				margin = (long) (d - d_);
			} else {
				margin = Math.round((getDate(y + 1, m, d).getTime() - getDate(y, m_, d_).getTime()) / 86400000.0);
			}
		} else {
			// Example: today December 30, target January 2 counts to January 2 of next year,
			// giving 3.
			margin = Math.round((getDate(y + 1, m, d).getTime() - getDate(y, m_, d_).getTime()) / 86400000.0);
		}

		return margin.intValue();
	}

	/**
	 * Solar {year, month, day} of the next time the lunar month/day comes, today included; the day
	 * is counted from 0, as AlarmCalendar takes it. Last lunar year's date may still be ahead early
	 * in the year, and next year's follows once this year's has passed.
	 */
	public static int[] getNextSolarDate(int month, int day) {
		Calendar c = Calendar.getInstance();
		Date today = getDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
		// The search starts one year back, and year++ hands the current value to the conversion
		// before it rises.
		int year = c.get(Calendar.YEAR) - 1;
		int[] dates;
		do {
			dates = AlarmCalendar.sCalendarLundarToSolar(year++, month, day);
		} while (getDate(dates[0], dates[1], dates[2]).before(today));
		return dates;
	}

	public static String getDateString(int isLunar, int month, int day) {
		String re = "";
		// Any value other than 0 is treated as lunar.
		if (isLunar == 0) {
			// Solar dates use plain digits. Example: 3 and 5 give 3月5日.
			re = month + "月" + day + "日";
		} else {
			if (1 == month) {
				re += "正月";
			} else if (12 == month) {
				re += "腊月";
			} else {
				re += getNumInZh(month) + "月";
			}

			// Days up to 10 get the "初" prefix, e.g. 3 → "初三", 10 → "初十"; above 10 are spelled plainly.
			if (day <= 10) {
				re += "初" + getNumInZh(day);

			} else {
				// Unlike getChinaDayString, days above 20 are spelled in full, such as 21 giving
				// 二十一.
				re += getNumInZh(day);
			}
		}
		return re;
	}

	/**
	 * Spells 1 to 31 in full; any other value, 0 included, gives an empty string rather than
	 * throwing.
	 */
	private static String getNumInZh(int i) {
		String s = "";
		switch (i) {
		case 1:
			s = "一";
			break;
		case 2:
			s = "二";
			break;
		case 3:
			s = "三";
			break;
		case 4:
			s = "四";
			break;
		case 5:
			s = "五";
			break;
		case 6:
			s = "六";
			break;
		case 7:
			s = "七";
			break;
		case 8:
			s = "八";
			break;
		case 9:
			s = "九";
			break;
		case 10:
			s = "十";
			break;
		case 11:
			s = "十一";
			break;
		case 12:
			s = "十二";
			break;
		case 13:
			s = "十三";
			break;
		case 14:
			s = "十四";
			break;
		case 15:
			s = "十五";
			break;
		case 16:
			s = "十六";
			break;
		case 17:
			s = "十七";
			break;
		case 18:
			s = "十八";
			break;
		case 19:
			s = "十九";
			break;
		case 20:
			s = "二十";
			break;
		case 21:
			s = "二十一";
			break;
		case 22:
			s = "二十二";
			break;
		case 23:
			s = "二十三";
			break;
		case 24:
			s = "二十四";
			break;
		case 25:
			s = "二十五";
			break;
		case 26:
			s = "二十六";
			break;
		case 27:
			s = "二十七";
			break;
		case 28:
			s = "二十八";
			break;
		case 29:
			s = "二十九";
			break;
		case 30:
			s = "三十";
			break;
		case 31:
			s = "三十一";
			break;
		}
		return s;
	}
}
