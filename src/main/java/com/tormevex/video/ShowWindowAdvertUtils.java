/*
 * Keeps one interstitial view in static state and adds it to or removes it from the window
 * manager; init must run before show, and isShown makes repeated show or remove calls no-ops.
 */
package com.tormevex.video;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/** 插屏广告的悬浮窗口 */
class ShowWindowAdvertUtils {
	private static WindowManager windowManager;
	private static View view;
	private static WindowManager.LayoutParams params;
	private static InterstitialAdListener listener;
	private static boolean isShown;

	static void init(Context context, View advertView, WindowManager.LayoutParams layoutParams,
			InterstitialAdListener adListener) {
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		view = advertView;
		params = layoutParams;
		listener = adListener;
	}

	static void show() {
		if (view != null && !isShown) {
			windowManager.addView(view, params);
			isShown = true;
		}
	}

	/** byUser 为 true 时是关闭按钮，通知监听器 */
	static void remove(boolean byUser) {
		if (!isShown) {
			return;
		}
		// The flag is cleared before the listener runs, so a listener that calls remove again
		// returns at once.
		windowManager.removeView(view);
		isShown = false;
		if (byUser && listener != null) {
			listener.onInterstitialAdClose();
		}
	}
}
