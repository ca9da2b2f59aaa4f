/*
 * Collects device facts for ad requests into the static JSON object device, plus the screen width,
 * and offers network-state, day-of-year and UTF-8 file helpers. initDeviceInfo must run before
 * anything reads device or device_width, which stay null and 0 until then. getToday feeds the
 * per-day record lookup in DatabaseUtils.
 */
package com.tormevex.video;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.json.JSONObject;

public class Device {
	/**
	 * Set before the try, so it holds the real width even when building the JSON fails.
	 */
	public static int device_width;
	/** 随广告请求发送的设备信息 */
	public static JSONObject device;

	public static void initDeviceInfo(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		device_width = dm.widthPixels;
		try {
			JSONObject json = new JSONObject();
			json.put(ParserTags.os, "android");
			json.put(ParserTags.os_vn, Build.VERSION.RELEASE);
			json.put(ParserTags.os_vc, Build.VERSION.SDK_INT);
			json.put(ParserTags.brand, Build.BRAND);
			json.put(ParserTags.model, Build.MODEL);
			json.put(ParserTags.device_width, dm.widthPixels);
			json.put(ParserTags.device_height, dm.heightPixels);
			json.put(ParserTags.dpi, dm.densityDpi);
			json.put(ParserTags.net_type, getNetWorkState(context));
			// Assigned only after every put succeeds, so a failure leaves device at its previous
			// value instead of a half-filled object.
			device = json;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 一年中的第几天 */
	public static int getToday() {
		// Uses the default time zone and runs from 1 to 366, restarting at 1 each January.
		return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
	}

	/** 0: 无网络, 1: WiFi, 2: 其他网络 */
	public static int getNetWorkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	public static void writeStringToFile(File file, String text) {
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String readStringFromFile(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
