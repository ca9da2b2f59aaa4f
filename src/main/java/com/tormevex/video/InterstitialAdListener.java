/*
 * Callbacks for an interstitial ad becoming ready, failing with a message, being clicked and being
 * closed.
 */
package com.tormevex.video;

public interface InterstitialAdListener {
	void onInterstitialAdReady();

	void onInterstitialAdFailed(String msg);

	void onInterstitialAdClick();

	/** 用户点关闭按钮关掉了插屏 */
	void onInterstitialAdClose();
}
