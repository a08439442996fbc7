// Stand-in for ShareSDK's one-key share panel: show() shares the set fields on the platform set with
// setPlatform (kept in its Platform.shared) and reports to the callback; with no platform it only keeps
// itself as OnekeyShare.last.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

	public static OnekeyShare last;

	public String address, title, titleUrl, text, imagePath, imageUrl, url, siteUrl, platform;
	public boolean silent;
	private PlatformActionListener mCallback;

	public void setNotification(int icon, String title) {
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setCallback(PlatformActionListener callback) {
		mCallback = callback;
	}

	public void show(Context context) {
		last = this;
		// With no platform, OnekeyShare opens its platform panel, but here nothing shows and no
		// callback comes. With a platform, this stub shares at once, ignoring silent, unlike
		// OnekeyShare's editing page.
		if (platform == null) {
			return;
		}
		Platform.ShareParams params = new Platform.ShareParams();
		params.title = title;
		params.text = text;
		params.imagePath = imagePath;
		params.imageUrl = imageUrl;
		params.url = url;
		ShareSDK.getPlatform(context, platform).share(params, mCallback);
	}
}
