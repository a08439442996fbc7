// Stand-in for ShareSDK's Tencent Weibo platform: its name and share parameters.
package cn.sharesdk.tencent.weibo;

import cn.sharesdk.framework.Platform;

public final class TencentWeibo {

	public static final String NAME = "TencentWeibo";

	public static class ShareParams extends Platform.ShareParams {
	}

	private TencentWeibo() {
	}
}
