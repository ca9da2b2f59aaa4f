package com.tormevex.video.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	private final Context context;

	private NetworkUtil(Context context) {
		this.context = context;
	}

	public static NetworkUtil getInstance(Context context) {
		return new NetworkUtil(context.getApplicationContext());
	}

	public boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
