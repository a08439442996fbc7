/*
 * Runs image downloads off the main thread through PhotoUtils.getBigImage and reports the outcome
 * to an optional listener. onPreExecute signals the start, doInBackground fetches a main URL plus
 * up to three extras, and onPostExecute treats an empty result string as an error and anything
 * else as success.
 */
package com.talrivan.vcard.util;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.talrivan.vcard.ui.activity.BaseActivity;

public class Download extends AsyncTask<String, Void, String> {
	private DownloadSoueceListener listener;
	private BaseActivity mContext;

	public interface DownloadSoueceListener {
		public void onDownloadStart();

		public void onDownloadSuccess();

		public void onDownloadError();
	}
	public Download(BaseActivity context,DownloadSoueceListener listener){
		this.mContext = context;
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		String downloadUrl = params[0];
		String ret = "";
		// The three extra URLs are read only when at least four parameters are passed; empty ones
		// are skipped, and only the fourth's result is kept as a fallback.
		if (params.length>=4) {
			if (!TextUtils.isEmpty(params[1])) {
				PhotoUtils.getBigImage(params[1], mContext);
			}
			if (!TextUtils.isEmpty(params[2])) {
				PhotoUtils.getBigImage(params[2], mContext);
			}
			if (!TextUtils.isEmpty(params[3])) {
				ret = PhotoUtils.getBigImage(params[3], mContext);
			}
		}
		String mainImagePath = PhotoUtils.getBigImage(downloadUrl, mContext);
		// The main image's result wins when non-empty; for example, an empty main result and a
		// non-empty fourth result still count as success.
		ret = TextUtils.isEmpty(mainImagePath) ? ret : mainImagePath; 
		return ret;
	}

	@Override
	protected void onPostExecute(String result) {
		if (listener != null) {
			if (TextUtils.isEmpty(result)) {
				listener.onDownloadError();
			} else {
				listener.onDownloadSuccess();
			}
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (listener != null) {
			listener.onDownloadStart();
		}
	}

}
