/*
 * Connects the JavaScript video-ad hooks to TGSDK, following the same pattern as the banner
 * bridge. Showing checks availability, records the scene, installs a reward listener and a general
 * ad listener, and then calls showAd. Playback events are sent to "jsShowInfo", while the reward
 * result and the close event are sent to "jsShowVideoAD". Like the banner bridge, the activity and
 * the scene ID are held in static fields that the latest instance overwrites.
 */
package com.BellaVan;

import android.util.Log;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

public class VideoAD {
	private final String TAG = "VideoAD";
	private EgretNativeAndroid nativeAndroid;
	public static MainActivity myActivity;
	public static String mySceneID;

	public VideoAD(MainActivity myActivity) {
		VideoAD.myActivity = myActivity;
		nativeAndroid = VideoAD.myActivity.nativeAndroid;
		setExternalInterfaces();
	}

	private void setExternalInterfaces() {
		nativeAndroid.setExternalInterface("javaShowVideoAD", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String sceneID) {
				boolean couldShow = TGSDK.couldShowAd(sceneID);
				if (couldShow) {
					Log.d(TAG, "showAD-->>");

					mySceneID = sceneID;
					// Both listeners are replaced on every show, before showAd, so callbacks go to
					// this instance's nativeAndroid.
					setVideoADListener();
					TGSDK.showAd(myActivity, sceneID);

					// Code 1 is sent as soon as showAd is requested, without waiting for playback.
					// JavaScript can therefore receive a second message from onShowSuccess or
					// onShowFailed.
					nativeAndroid.callExternalInterface("jsShowInfo", "{\"code\":1,\"msg\":\"javaShowVideoAD\"}");
				} else {
					Log.d(TAG, "showAD-->>" + "没有加载video：" + sceneID);

					nativeAndroid.callExternalInterface("jsShowInfo", "{\"code\":-1,\"msg\":\"javaShowVideoAD\"}");
				}
			}
		});
		
		nativeAndroid.setExternalInterface("javaCloseVideoAD", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String sceneID) {
				TGSDK.closeBanner(myActivity, sceneID);
				nativeAndroid.callExternalInterface("jsShowInfo", "{\"code\":0,\"msg\":\"closeVideo\"}");
			}
		});
	}

	// 奖励广告监听
	public void setVideoADListener() {
		// 设置奖励广告条件达成监听
		TGSDK.setRewardVideoADListener(new ITGRewardVideoADListener() {
			/**
			 * 此回调发生时表明，奖励视频已经达到奖励条件,可以向用户发放奖励
			 */
			@Override
			public void onADAwardSuccess(String scene) {
				Log.d(TAG, "-->>" + "奖励广告条件达成，可以向用户发放奖励");
				// On "jsShowVideoAD", code 1 means the reward was earned and -1 means it was not,
				// while onADClose sends code 0 on the same channel. The handler must check the
				// code, not just the arrival of a message.
				nativeAndroid.callExternalInterface("jsShowVideoAD", "{\"code\":1,\"msg\":\"isCanLottery\"}");

			}

			@Override
			public void onADAwardFailed(String scene, String reason) {
				Log.d(TAG, "-->>" + "奖励广告条件未达成");
				nativeAndroid.callExternalInterface("jsShowVideoAD", "{\"code\":-1,\"msg\":\"isCanLottery\"}");
			}
		});

		TGSDK.setADListener(new ITGADListener() {

			@Override
			public void onShowSuccess(String scene) {
				Log.d(TAG, "-->>" + "广告开始播放");
				nativeAndroid.callExternalInterface("jsShowInfo", "{\"code\":1,\"msg\":\"广告开始播放\"}");

			}

			@Override
			public void onShowFailed(String scene, String reason) {
				Log.d(TAG, "-->>" + "广告播放失败");
				nativeAndroid.callExternalInterface("jsShowInfo", "{\"code\":-1,\"msg\":\"广告播放失败\"}");
			}

			@Override
			public void onADComplete(String scene) {
				// 视频广告的视频部分播放结束
				Log.d(TAG, "-->>" + "视频广告的视频部分播放结束");
				nativeAndroid.callExternalInterface("jsShowInfo", "{\"code\":0,\"msg\":\"视频播放结束\"}");
			}

			@Override
			public void onADClick(String scene) {
				Log.d(TAG, "-->>" + "用户点击了广告，正在跳转到其他页面");
				nativeAndroid.callExternalInterface("jsShowInfo", "{\"code\":0,\"msg\":\"用户点击了广告\"}");
			}

			@Override
			public void onADClose(String scene) {
				Log.d(TAG, "-->>" + "广告关闭");
				// The close event goes to "jsShowVideoAD", not "jsShowInfo", so the reward handler
				// also learns when the ad closes.
				nativeAndroid.callExternalInterface("jsShowVideoAD", "{\"code\":0,\"msg\":\"isClosed\"}");
			}
		});
	}

}
