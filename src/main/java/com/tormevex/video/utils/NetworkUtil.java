/*
 * Answers whether any network is connected, using Device's state check; getInstance builds a new
 * wrapper on each call around the application context, so no activity is retained.
 */
package com.tormevex.video.utils;

import android.content.Context;

import com.tormevex.video.Device;

public class NetworkUtil {
	private final Context context;

	private NetworkUtil(Context context) {
		this.context = context;
	}

	public static NetworkUtil getInstance(Context context) {
		return new NetworkUtil(context.getApplicationContext());
	}

	public boolean isConnected() {
		return Device.getNetWorkState(context) != 0;
	}
}
