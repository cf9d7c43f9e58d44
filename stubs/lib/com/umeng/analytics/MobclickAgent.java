/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent. The analytics service is not rebuilt:
 * these calls do nothing, so the screens that report to it run as they are.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
