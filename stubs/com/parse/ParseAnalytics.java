// Stand-in for Parse's analytics service: app opens are only counted.
package com.parse;

import android.content.Intent;

public final class ParseAnalytics {

	public static int appOpenedCount;

	private ParseAnalytics() {
	}

	public static void trackAppOpened(Intent intent) {
		appOpenedCount++;
	}
}
