// Replacement for DataDroid's CustomRequestException: the base of an app's own request errors.
package com.foxykeep.datadroid.exception;

public class CustomRequestException extends Exception {

	public CustomRequestException(String detailMessage) {
		super(detailMessage);
	}
}
