/*
 * Forwards error and debug messages unchanged to android.util.Log under the given tag.
 */
package com.tormevex.video.utils;

import android.util.Log;

public class SDKLog {
	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
