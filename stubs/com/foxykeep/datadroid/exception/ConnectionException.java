// Replacement for DataDroid's ConnectionException: a failed HTTP request, with its status code (-1 when no reply came).
package com.foxykeep.datadroid.exception;

public class ConnectionException extends Exception {

	private final int mStatusCode;

	public ConnectionException(String message, int statusCode) {
		super(message);
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}
}
