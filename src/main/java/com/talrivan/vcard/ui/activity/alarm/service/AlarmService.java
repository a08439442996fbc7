package com.talrivan.vcard.ui.activity.alarm.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.talrivan.vcard.ui.activity.alarm.receiver.AlarmReceiver;
import com.talrivan.vcard.ui.activity.alarm.util.AlarmUtil;

/**
 * Service that reschedules the reminders on a background thread.
 * 
 */
public class AlarmService extends Service {

	private static final String TAG = AlarmService.class.getSimpleName();
	private static final int ON_BOOT_MSG = 1;
	private static final int SINGLE_ALARM_MSG = 2;

	private volatile Looper mServiceLooper;
	private volatile ServiceHandler mServiceHandler;

	@Override
	public void onCreate() {
		// Start up the thread running the service.
		HandlerThread thread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
	}

	@Override
	public void onDestroy() {
		// Ends the thread started in onCreate; a later start creates a new one.
		mServiceLooper.quit();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			Message msg = mServiceHandler.obtainMessage();
			msg.arg1 = startId;
			// Requests built by AlarmReceiver.onSystemConfigChange carry the "action" extra;
			// anything else is read as a single alarm with an int "alarm_id".
			if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getStringExtra("action"))) {
				msg.what = ON_BOOT_MSG;
				msg.arg2 = intent.getBooleanExtra("boot", false) ? 1 : 0;
			} else {// 单条提醒
				msg.what = SINGLE_ALARM_MSG;
				msg.arg2 = intent.getExtras().getInt("alarm_id");
			}
			mServiceHandler.sendMessage(msg);
		}
		// If the process dies before the start is finished, the system delivers the same intent
		// again with a new startId.
		return START_REDELIVER_INTENT;
	}

	/**
	 * Handles the reschedule and single-alarm messages on the service thread.
	 */
	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Only ON_BOOT_MSG does work; every message, handled or not, still reaches the release
			// step below.
			switch (msg.what) {
			case ON_BOOT_MSG:
				AlarmUtil.fireAllValidateAlarm(msg.arg2 == 1);
				break;
			}
			// NOTE: We MUST not call stopSelf() directly, since we need to
			// make sure the wake lock acquired by AlarmReceiver is released.
			AlarmReceiver.finishAlarmService(AlarmService.this, msg.arg1);
		}
	}
}
