package com.talrivan.vcard.ui.activity.alarm.receiver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.PowerManager;

import com.talrivan.vcard.R;
import com.talrivan.vcard.data.model.Alarm;
import com.talrivan.vcard.data.model.Holiday;
import com.talrivan.vcard.data.provider.DbAlarm;
import com.talrivan.vcard.data.provider.DbHoliday;
import com.talrivan.vcard.ui.activity.alarm.AddAlarmActivity;
import com.talrivan.vcard.ui.activity.alarm.AlarmConstant;
import com.talrivan.vcard.ui.activity.alarm.service.AlarmService;
import com.talrivan.vcard.ui.activity.alarm.util.AlarmUtil;

/**
 * Handles boot, time-change, time-zone and sync-finished broadcasts itself; every other action,
 * including the per-alarm "REMIND_ALARM_<type>_<id>" broadcasts from AlarmUtil.formReminderIntent,
 * is treated as an alarm firing.
 */
public class AlarmReceiver extends BroadcastReceiver {

	private static final String TAG = AlarmReceiver.class.getSimpleName();

	private static PowerManager.WakeLock mStartingService;
	private static final Object START_SERVICE_LOCK = new Object();
	private static PowerManager.WakeLock myStartingService;
	private static final Object MY_START_SERVICE_LOCK = new Object();

	private static boolean systemBootCompleted = false;

	private Alarm mAlarm;

	public void onReceive(Context context, Intent intent) {

		if (null == intent) {
			return;
		}
		String action = intent.getAction();
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			// The flag is static, so a repeated boot broadcast in the same process does not
			// reschedule twice; it starts over as false when the process restarts.
			if (!systemBootCompleted) {
				onSystemConfigChange(context, true);
			}
			systemBootCompleted = true;
		} else if (Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)
				|| AlarmConstant.SYNC_FINISHED.equals(action)) {
			// Time and zone changes and finished server syncs always reschedule, passing boot=false.
			onSystemConfigChange(context, false);
		} else {
			fireAlarm(context, intent);
		}
	}

	/**
	 * 闹铃
	 * 
	 * @param context
	 * @param intent
	 */
	private void fireAlarm(Context context, Intent intent) {
		// Missing extras default to id 0 and type 0; getAlarmContent returns null when no row has
		// that id, and then nothing is shown.
		long alarmId = intent.getLongExtra("alarm_id", 0);
		int alarmType = intent.getIntExtra("alarm_type", 0);
		ContentValues alarmContentValues = this.getAlarmContent(context, alarmId, alarmType);
		if (null != alarmContentValues) {
			Bundle bundle = new Bundle();
			bundle.putLong("alarm_id", alarmId);
			bundle.putInt("alarm_type", alarmType);
			// AddAlarmActivity edits the alarm in mode 2; a holiday opens the add screen.
			bundle.putInt("mode", alarmType == AlarmConstant.ALARM_NORMAL ? 2 : 1);
			bundle.putParcelable("alarm", mAlarm);
			String title = "微贺卡";
			String subject = this.getSubject(alarmContentValues, alarmType);
			Intent intentTarget = new Intent();
			intentTarget.putExtra("class_name", AddAlarmActivity.class.getName());
			intentTarget.putExtras(bundle);
			AlarmUtil.fireAlarmNotification(context, alarmId, title, subject, R.drawable.ic_launcher, "新提醒", intentTarget,
					AddAlarmActivity.class);
		}
	}

	private String getSubject(ContentValues alarmContentValues, int alarmType) {
		String subject;
		if (alarmType == AlarmConstant.ALARM_NORMAL) {
			subject = alarmContentValues.getAsString(DbAlarm.Columns.TITLE.getName());
		} else {
			subject = alarmContentValues.getAsString(DbHoliday.Columns.HOLIDAY_NAME.getName());
		}
		return subject;
	}

	/**
	 * Returns null only when the queried table has no matching row; for a type other than 0 or 1
	 * it returns an empty ContentValues.
	 */
	private ContentValues getAlarmContent(Context context, long alarmId, int alarmType) {
		ContentValues alarmContentValues = new ContentValues();
		ContentResolver resolver = context.getContentResolver();
		if (alarmType == AlarmConstant.ALARM_NORMAL) {
			Cursor cursor = resolver.query(DbAlarm.CONTENT_URI, null, "_id = ?", new String[] { String.valueOf(alarmId) }, null);
			if (cursor.moveToFirst()) {
				Alarm alarm = mAlarm = Alarm.convertCursorToAlarm(cursor);
				alarmContentValues = alarm.toContentValues();
				alarmContentValues.put(DbAlarm.Columns.ID.getName(), alarm.id);
			} else {
				alarmContentValues = null;
			}
			cursor.close();
		} else if (AlarmConstant.ALARM_FEST == alarmType) {
			Cursor cursor = resolver.query(DbHoliday.CONTENT_URI, null, "_id = ?",
					new String[] { String.valueOf(alarmId) }, null);
			if (cursor.moveToFirst()) {
				Holiday holiday = Holiday.convertCursorToHoliday(cursor);
				alarmContentValues = holiday.toContentValues();
				alarmContentValues.put(DbHoliday.Columns.ID.getName(), holiday.id);
			} else {
				alarmContentValues = null;
			}
			cursor.close();
		}
		return alarmContentValues;
	}

	/**
	 * 通知未触发，不存在系统关机，以及系统时间、日期、时区改变
	 * 
	 * @param context
	 */
	private void onSystemConfigChange(Context context, boolean boot) {
		Intent i = new Intent(context, AlarmService.class);
		// AlarmService tells a reschedule request from a single alarm only by this "action" extra.
		i.putExtra("action", Intent.ACTION_BOOT_COMPLETED);
		i.putExtra("boot", boot);
		beginAlarmService(context, i);
	}

	/**
	 * Starts AlarmService, holding a wake lock until it is done.
	 * 
	 * @param context
	 *            The context
	 * @param intent
	 *            The intent of AlarmService.
	 */
	public static void beginAlarmService(Context context, Intent intent) {
		synchronized (START_SERVICE_LOCK) {
			if (mStartingService == null) {
				PowerManager pm = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				mStartingService = pm.newWakeLock(
						PowerManager.PARTIAL_WAKE_LOCK, "StartingAlarmService");
				// Not reference counted, so one release() frees the lock no matter how many
				// acquire() calls came before it.
				mStartingService.setReferenceCounted(false);
			}
			// Held from here until the service handler calls finishAlarmService, so the CPU
			// stays awake while the service starts and reschedules.
			mStartingService.acquire();
			
			context.startService(intent);
		}
	}

	/**
	 * Called back by the service when it has finished processing an intent
	 * 
	 * @param service
	 *            The service.
	 * @param startId
	 *            The start Id of the intent.
	 */
	public static void finishAlarmService(Service service, int startId) {
		synchronized (START_SERVICE_LOCK) {
			if (mStartingService != null) {
				// stopSelfResult is true only for the most recent startId, so the lock is kept
				// while later start requests are still queued.
				if (service.stopSelfResult(startId)) {
					mStartingService.release();
				}
			}
		}
	}
}
