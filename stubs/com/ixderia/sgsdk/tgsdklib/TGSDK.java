// Stand-in for TGSDK (an ad service, not rebuilt here). It keeps the listeners and the banner
// configs by scene (each logged under the tag "TGSDK"); a scene with a banner config shows a
// banner, any other scene plays a reward video that runs to its end at once.
package com.ixderia.sgsdk.tgsdklib;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGBannerADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGBannerType;

import java.util.HashMap;
import java.util.Map;

public class TGSDK {
	private static final String TAG = "TGSDK";
	private static final Map<String, String> bannerConfigs = new HashMap<>();
	private static ITGBannerADListener bannerListener;
	private static ITGADListener adListener;
	private static ITGRewardVideoADListener rewardListener;

	public static void setBannerConfig(String scene, TGBannerType type, int x, int y, int width, int height, int interval) {
		String conf = type + " x=" + x + " y=" + y + " width=" + width + " height=" + height + " interval=" + interval;
		bannerConfigs.put(scene, conf);
		Log.d(TAG, "setBannerConfig " + scene + " " + conf);
	}

	public static boolean couldShowAd(String scene) {
		return scene != null && !scene.isEmpty();
	}

	public static void showAd(Activity activity, String scene) {
		if (bannerConfigs.containsKey(scene)) {
			if (bannerListener != null) {
				bannerListener.onBannerLoaded(scene, bannerConfigs.get(scene));
			}
			return;
		}
		// All callbacks fire on the calling thread before showAd returns, while a real video ad
		// finishes only after it has played.
		if (adListener != null) {
			adListener.onShowSuccess(scene);
			adListener.onADComplete(scene);
		}
		if (rewardListener != null) {
			rewardListener.onADAwardSuccess(scene);
		}
		if (adListener != null) {
			adListener.onADClose(scene);
		}
	}

	public static void closeBanner(Activity activity, String scene) {
		if (bannerListener != null) {
			bannerListener.onBannerClose(scene, "closed");
		}
	}

	public static void setBannerADListener(ITGBannerADListener listener) {
		bannerListener = listener;
	}

	public static void setADListener(ITGADListener listener) {
		adListener = listener;
	}

	public static void setRewardVideoADListener(ITGRewardVideoADListener listener) {
		rewardListener = listener;
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
	}
}
