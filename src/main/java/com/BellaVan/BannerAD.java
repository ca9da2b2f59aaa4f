/*
 * Connects three hooks that the Egret runtime's JavaScript can call to the TGSDK banner API, and
 * reports each outcome back to JavaScript as a small JSON string on "jsShowInfo". The code field
 * is 1 for success, -1 for failure and 0 for notices. The config hook passes a computed position,
 * size, type and interval to TGSDK. The show hook installs the listener just before showing, and
 * records the scene ID in the static mySceneID so the failure callback can close that banner.
 */
package com.BellaVan;

import android.util.DisplayMetrics;
import android.util.Log;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.ad.ITGBannerADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGBannerType;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

public class BannerAD {
	private final String TAG = "BannerAD";
	private EgretNativeAndroid nativeAndroid;
	/**
	 * Static, so each new instance overwrites the activity that the callbacks of earlier instances
	 * use.
	 */
	public static MainActivity myActivity;
	public static String mySceneID;

	public BannerAD(MainActivity myActivity) {
		BannerAD.myActivity = myActivity;
		nativeAndroid = BannerAD.myActivity.nativeAndroid;
		setExternalInterfaces();
	}

	private void setExternalInterfaces() {
		nativeAndroid.setExternalInterface("javaSetBannerConf", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				// The message must have at least seven comma-separated fields. Fewer fields throw
				// ArrayIndexOutOfBoundsException, and a non-integer in fields 1 to 6 throws
				// NumberFormatException, so TGSDK is never called.
				String[] bannerConf = myActivity.splitStr(message);
				Log.d(TAG, "javaSetBannerConf-->>" + message);
				String sceneID = bannerConf[0];
				// 传入的位置和尺寸会被下面按屏幕计算的值覆盖
				int x = Integer.parseInt(bannerConf[1]);
				int y = Integer.parseInt(bannerConf[2]);
				int width = Integer.parseInt(bannerConf[3]);
				int height = Integer.parseInt(bannerConf[4]);
				int interval = Integer.parseInt(bannerConf[5]);// 刷新间隔
				int bannerType = Integer.parseInt(bannerConf[6]);// TGSDK 的 BannerType
																	// 1,2,3对应normal,large,mediumRectangle

				DisplayMetrics dm = new DisplayMetrics();
				myActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
				int screenWidth = dm.widthPixels; // 手机屏幕宽高
				int screenHeight = dm.heightPixels;

				// The banner is sized from the screen width alone. Example with a 1080x1920
				// screen: width = 972, height = (int) 194.4 = 194, and x = (1080 - 972) / 2 = 54.
				width = (int) (screenWidth * 0.9);// 横幅广告的宽高在需要动态适配
				height = (int) (screenWidth * 0.18);
				x = (screenWidth - width) / 2;// 设置广告对应的x,y坐标，动态适配
				// Multiplying before dividing keeps integer precision. For 1080x1920:
				// 1080*1006/640 = 1697, and 1080*1140/640 = 1923. (1920 - 1923) / 2 truncates
				// toward zero to -1, so y = 1696.
				y = screenWidth * 1006 / 640 + (screenHeight - screenWidth * 1140 / 640) / 2;

				// Any value other than 1, 2 or 3 keeps the large type.
				TGBannerType tgBannerType = TGBannerType.TGBannerLarge;// 默认为large
				if (bannerType == 1)
					tgBannerType = TGBannerType.TGBannerNormal;
				else if (bannerType == 2)
					tgBannerType = TGBannerType.TGBannerLarge;
				else if (bannerType == 3)
					tgBannerType = TGBannerType.TGBannerMediumRectangle;

				Log.d(TAG, "showAD-->>" + "x:" + x + "y:" + y + "width:" + width + "height:" + height + "interval:"
						+ interval + "sceneID:" + sceneID);
				TGSDK.setBannerConfig(sceneID, tgBannerType, x, y, width, height, interval);
			}
		});

		nativeAndroid.setExternalInterface("javaShowBannerAD", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String sceneID) {
				// When no ad is ready, nothing is shown and JavaScript gets code -1 at once.
				boolean couldShow = TGSDK.couldShowAd(sceneID);
				if (couldShow) {
					mySceneID = sceneID;
					// The listener is reinstalled on every show, and it is set before showAd so no
					// callback for this show is missed.
					setBannerADListener();
					TGSDK.showAd(myActivity, sceneID);
				} else {
					Log.d(TAG, "showAD-->>" + "没有加载Banner：" + sceneID);
					nativeAndroid.callExternalInterface("jsShowInfo", "{\"code\":-1,\"msg\":\"没有加载Banner\"}");
				}
			}
		});

		nativeAndroid.setExternalInterface("javaCloseBannerAD", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String sceneID) {
				TGSDK.closeBanner(myActivity, sceneID);
				nativeAndroid.callExternalInterface("jsShowInfo", "{\"code\":0,\"msg\":\"closeBanner\"}");
			}
		});
	}

	// 监听Banner广告的回调
	public void setBannerADListener() {
		TGSDK.setBannerADListener(new ITGBannerADListener() {
			// 广告加载成功
			@Override
			public void onBannerLoaded(String scene, String result) {
				Log.d(TAG, "-->>" + "Banner 广告加载并展示成功");
				Log.d(TAG, "-->>" + "scene:" + scene + " result:" + result);
				nativeAndroid.callExternalInterface("jsShowInfo", "{\"code\":1,\"msg\":\"广告加载并展示成功\"}");
			}

			// 广告加载失败
			@Override
			public void onBannerFailed(String scene, String result, String error) {
				Log.d(TAG, "-->>" + "Banner 广告加载失败，可重新调用show接口重新展示");
				Log.d(TAG, "-->>" + "scene:" + scene + " result:" + result + " error:" + error);

				// This closes the most recently shown scene from mySceneID, not the scene argument
				// the callback receives.
				TGSDK.closeBanner(myActivity, mySceneID);
				nativeAndroid.callExternalInterface("jsShowInfo", "{\"code\":-1,\"msg\":\"广告加载失败\"}");

			}

			// 广告被点击
			@Override
			public void onBannerClick(String scene, String result) {
				Log.d(TAG, "-->>" + "用户点击了Banner广告，正在跳转到其他页面");
				nativeAndroid.callExternalInterface("jsShowInfo", "{\"code\":0,\"msg\":\"用户点击了Banner广告\"}");
			}

			// 广告关闭
			@Override
			public void onBannerClose(String scene, String result) {
				Log.d(TAG, "-->>" + "广告关闭");
				nativeAndroid.callExternalInterface("jsShowInfo", "{\"code\":0,\"msg\":\"isClose\"}");
			}
		});
	}

}
