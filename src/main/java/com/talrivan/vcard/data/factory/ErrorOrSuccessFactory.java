/*
 * Reduces a web-service reply to a success flag: true when the text parses as a JSON object
 * without an "error" key, false otherwise.
 */
package com.talrivan.vcard.data.factory;

import android.util.Log;

import com.talrivan.vcard.data.exception.VCardRequestException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorOrSuccessFactory {
	private static final String TAG = ErrorOrSuccessFactory.class.getSimpleName();

	private ErrorOrSuccessFactory() {
	}

	/**
	 * Every failure, including malformed text, becomes false and is only logged, so this body
	 * never throws the declared VCardRequestException; e.g. "{}" gives true and {"error":"x"}
	 * gives false.
	 */
	public static boolean parseResult(String wsResponse) throws VCardRequestException {
		boolean result = false;
		try {
			JSONObject parser = new JSONObject(wsResponse);
			if(parser.has("error")) {
				String error = parser.getString("error");
				Log.e(TAG, "Data Error: " + error);
			} else {
				result = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "JSONException", e);
			result = false;
		}
		return result;
	}
}
