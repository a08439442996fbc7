/*
 * Supplies one shared RequestManager bound to VCardRequestService. from() creates it on the first
 * call and returns that same instance afterwards, and it is synchronized so two first callers
 * cannot create two.
 */
package com.talrivan.vcard.data.requestmanager;

import android.content.Context;

import com.talrivan.vcard.data.service.VCardRequestService;
import com.foxykeep.datadroid.requestmanager.RequestManager;

/**
 * @Title VCardRequestManager
 */
public final class VCardRequestManager extends RequestManager {

	private static VCardRequestManager sInstance;

	public synchronized static VCardRequestManager from(Context context) {
		if (sInstance == null) {
			sInstance = new VCardRequestManager(context);
		}
		return sInstance;
	}

	private VCardRequestManager(Context context) {
		super(context, VCardRequestService.class);
	}

}
