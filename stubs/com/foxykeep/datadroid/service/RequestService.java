// Replacement for DataDroid's RequestService: runs the Operation for each started request on a worker
// thread and sends the result, or the kind of failure, back through the request's ResultReceiver.
package com.foxykeep.datadroid.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.Log;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class RequestService extends Service {

	public interface Operation {
		Bundle execute(Context context, Request request) throws ConnectionException, DataException,
				CustomRequestException;
	}

	public static final String INTENT_EXTRA_REQUEST = "com.foxykeep.datadroid.extra.request";
	public static final String INTENT_EXTRA_RECEIVER = "com.foxykeep.datadroid.extra.receiver";
	public static final String EXTRA_STATUS_CODE = "com.foxykeep.datadroid.extra.statusCode";
	/**
	 * The kind of failure goes back as the result code itself, with a null or near-empty bundle,
	 * whereas DataDroid's service sends an error result code and puts the kind of error, and any
	 * status code, in the result bundle.
	 */
	public static final int SUCCESS_CODE = 0;
	public static final int ERROR_CONNECTION = 1;
	public static final int ERROR_DATA = 2;
	public static final int ERROR_CUSTOM = 3;

	private static final String TAG = "RequestService";

	private ExecutorService mExecutor;
	private int mPending;
	private int mLastStartId;

	protected int getMaximumNumberOfThreads() {
		return 1;
	}

	public abstract Operation getOperationForType(int requestType);

	protected Bundle onCustomRequestException(Request request, CustomRequestException exception) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mExecutor = Executors.newFixedThreadPool(getMaximumNumberOfThreads());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final Request request = intent.getParcelableExtra(INTENT_EXTRA_REQUEST);
		final ResultReceiver receiver = intent.getParcelableExtra(INTENT_EXTRA_RECEIVER);
		synchronized (this) {
			mPending++;
			mLastStartId = startId;
		}
		mExecutor.execute(new Runnable() {
			public void run() {
				process(request, receiver);
			}
		});
		return START_NOT_STICKY;
	}

	private void process(Request request, ResultReceiver receiver) {
		int resultCode;
		Bundle resultData;
		try {
			resultData = getOperationForType(request.getRequestType()).execute(this, request);
			resultCode = SUCCESS_CODE;
			if (resultData == null) {
				resultData = new Bundle();
			}
		} catch (ConnectionException e) {
			Log.w(TAG, "Connection error", e);
			resultCode = ERROR_CONNECTION;
			resultData = new Bundle();
			resultData.putInt(EXTRA_STATUS_CODE, e.getStatusCode());
		} catch (CustomRequestException e) {
			resultCode = ERROR_CUSTOM;
			resultData = onCustomRequestException(request, e);
		} catch (DataException e) {
			Log.w(TAG, "Data error", e);
			resultCode = ERROR_DATA;
			resultData = null;
		} catch (RuntimeException e) {
			Log.w(TAG, "Data error", e);
			resultCode = ERROR_DATA;
			resultData = null;
		}
		receiver.send(resultCode, resultData);
		synchronized (this) {
			if (--mPending == 0) {
				stopSelf(mLastStartId);
			}
		}
	}

	@Override
	public void onDestroy() {
		mExecutor.shutdown();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
