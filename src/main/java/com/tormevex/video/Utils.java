/*
 * Small helpers: a toast posted to the main thread, and a join and a split of string lists on
 * "@@".
 */
package com.tormevex.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

class Utils {
	/** 提示可能来自 JavaScript 线程，统一在主线程显示 */
	static void showToast(final Context context, final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 以 "@@" 连接，JavaScriptInterface 按同一分隔符拆分 */
	static String list2String(List<String> list) {
		return String.join("@@", list);
	}

	/** 按 "@@" 拆分，跳过空段 */
	static ArrayList<String> string2List(String text) {
		// Round trip: ["a","b"] joins to "a@@b" and splits back; an empty list joins to "", whose
		// split yields one empty part that is skipped, giving an empty list.
		ArrayList<String> list = new ArrayList<String>();
		for (String part : text.split("@@")) {
			if (part.length() > 0)
				list.add(part);
		}
		return list;
	}
}
