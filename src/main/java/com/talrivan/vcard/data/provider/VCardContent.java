package com.talrivan.vcard.data.provider;

import android.net.Uri;

/**
 * The VCard content provider contract
 */
public abstract class VCardContent {

	/*
	 * Describes the content URI used by the VCard content provider
	 */
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.talrivan.vcard.provider.VCardProvider");

	/**
	 * A private constructor to avoid direct instantiation.
	 */
	private VCardContent() {
	}

}
