/*
 * Checks an intent against installed activities before it is started.
 */
package com.tormevex.video.utils;

import android.content.Context;
import android.content.Intent;

public class AppUtils {
	/** 是否有应用能处理该 intent */
	public static boolean deviceCanHandleIntent(Context context, Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}
}
