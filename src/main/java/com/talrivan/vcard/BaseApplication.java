package com.talrivan.vcard;

import android.app.Application;
import android.content.Context;

import cn.sharesdk.framework.ShareSDK;

import com.talrivan.vcard.ui.volley.image.ImageCacheManager;

public class BaseApplication extends Application {

	private static Context sDbContext;

	@Override
	public void onCreate() {
		super.onCreate();
		sDbContext = getApplicationContext();
		ImageCacheManager.getInstance().init(this);
		ShareSDK.initSDK(this);
	}

	public static Context getDbContext() {
		return sDbContext;
	}
}
