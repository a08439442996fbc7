// Stand-in for ShareSDK's Platform: a share or follow is kept (shared, followed) and reported complete;
// signing in (showUser, isValid) only succeeds once setAccount has given the platform an account.
// Outcomes reach the listener on the main thread. share(params, listener) serves OnekeyShare.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;

public class Platform {

	public static final int SHARE_TEXT = 1;
	public static final int SHARE_IMAGE = 2;
	public static final int SHARE_WEBPAGE = 4;
	public static final int SHARE_EMOJI = 9;

	private static final int ACTION_FOLLOWING_USER = 6;
	public static final int ACTION_USER_INFOR = 8;
	private static final int ACTION_SHARE = 9;

	public static class ShareParams {
		public String title;
		public String text;
		public String imagePath;
		public String imageUrl;
		public String url;
		public int shareType;
		public Bitmap imageData;
	}

	public final ArrayList<ShareParams> shared = new ArrayList<ShareParams>();
	public final ArrayList<String> followed = new ArrayList<String>();

	private final String mName;
	private PlatformActionListener mListener;
	private HashMap<String, Object> mAccount;

	Platform(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	public void setAccount(HashMap<String, Object> userInfo) {
		mAccount = userInfo;
	}

	/**
	 * True only after setAccount, whereas ShareSDK's isValid reports whether the platform has been
	 * authorized.
	 */
	public boolean isValid() {
		return mAccount != null;
	}

	public void share(ShareParams params) {
		share(params, mListener);
	}

	/**
	 * ShareSDK's share sends the content to the platform and reports how that went; this one only
	 * appends params to shared and always reports onComplete with an empty map.
	 */
	public void share(ShareParams params, PlatformActionListener listener) {
		shared.add(params);
		report(listener, ACTION_SHARE, new HashMap<String, Object>(), null);
	}

	public void followFriend(String account) {
		followed.add(account);
		report(mListener, ACTION_FOLLOWING_USER, new HashMap<String, Object>(), null);
	}

	public void showUser(String account) {
		if (mAccount != null) {
			report(mListener, ACTION_USER_INFOR, new HashMap<String, Object>(mAccount), null);
		} else {
			report(mListener, ACTION_USER_INFOR, null, new IllegalStateException(mName + ": no account signed in"));
		}
	}

	private void report(final PlatformActionListener listener, final int action, final HashMap<String, Object> res,
			final Throwable t) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (t == null) {
					listener.onComplete(Platform.this, action, res);
				} else {
					listener.onError(Platform.this, action, t);
				}
			}
		});
	}
}
