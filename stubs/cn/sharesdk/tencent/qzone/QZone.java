// Stand-in for ShareSDK's QZone platform: its name and share parameters.
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public final class QZone {

	public static final String NAME = "QZone";

	public static class ShareParams extends Platform.ShareParams {
		public String titleUrl;
		public String comment;
		public String site;
		public String siteUrl;
	}

	private QZone() {
	}
}
