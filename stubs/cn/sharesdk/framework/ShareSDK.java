// Stand-in for the ShareSDK share and sign-in service: one Platform object per name, kept for the
// whole process so its listener, account and shares stick.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public final class ShareSDK {

	private static final HashMap<String, Platform> sPlatforms = new HashMap<String, Platform>();

	private ShareSDK() {
	}

	/**
	 * Does nothing, whereas ShareSDK's initSDK initializes the SDK for later calls.
	 */
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static synchronized Platform getPlatform(Context context, String name) {
		Platform platform = sPlatforms.get(name);
		if (platform == null) {
			platform = new Platform(name);
			sPlatforms.put(name, platform);
		}
		return platform;
	}
}
