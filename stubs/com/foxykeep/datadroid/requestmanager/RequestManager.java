// Replacement for DataDroid's RequestManager: starts the request service for a request and hands the
// outcome to every listener of an equal request, on the main thread. Listeners are held until then.
package com.foxykeep.datadroid.requestmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.foxykeep.datadroid.service.RequestService;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class RequestManager {

	public interface RequestListener {
		void onRequestFinished(Request request, Bundle resultData);

		void onRequestConnectionError(Request request, int statusCode);

		void onRequestDataError(Request request);

		void onRequestCustomError(Request request, Bundle resultData);
	}

	private final Context mContext;
	private final Class<? extends RequestService> mServiceClass;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Listeners are held strongly until delivery; DataDroid's RequestManager keeps them through
	 * weak references.
	 */
	private final HashMap<Request, ArrayList<RequestListener>> mListeners = new HashMap<Request, ArrayList<RequestListener>>();

	protected RequestManager(Context context, Class<? extends RequestService> serviceClass) {
		mContext = context.getApplicationContext();
		mServiceClass = serviceClass;
	}

	public void execute(final Request request, RequestListener listener) {
		synchronized (mListeners) {
			ArrayList<RequestListener> listeners = mListeners.get(request);
			boolean inProgress = listeners != null;
			if (!inProgress) {
				listeners = new ArrayList<RequestListener>();
				mListeners.put(request, listeners);
			}
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
			if (inProgress) {
				return;
			}
		}
		Intent intent = new Intent(mContext, mServiceClass);
		intent.putExtra(RequestService.INTENT_EXTRA_REQUEST, request);
		intent.putExtra(RequestService.INTENT_EXTRA_RECEIVER, new ResultReceiver(mHandler) {
			@Override
			protected void onReceiveResult(final int resultCode, final Bundle resultData) {
				// posted again: Robolectric's ResultReceiver runs this on the sending thread
				mHandler.post(new Runnable() {
					public void run() {
						deliver(request, resultCode, resultData);
					}
				});
			}
		});
		mContext.startService(intent);
	}

	private void deliver(Request request, int resultCode, Bundle resultData) {
		ArrayList<RequestListener> listeners;
		synchronized (mListeners) {
			listeners = mListeners.remove(request);
		}
		if (listeners == null) {
			return;
		}
		for (RequestListener listener : listeners) {
			switch (resultCode) {
			case RequestService.SUCCESS_CODE:
				listener.onRequestFinished(request, resultData);
				break;
			case RequestService.ERROR_CONNECTION:
				listener.onRequestConnectionError(request, resultData.getInt(RequestService.EXTRA_STATUS_CODE));
				break;
			case RequestService.ERROR_DATA:
				listener.onRequestDataError(request);
				break;
			default:
				listener.onRequestCustomError(request, resultData);
				break;
			}
		}
	}
}
