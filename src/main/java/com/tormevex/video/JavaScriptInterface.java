/*
 * Bridge whose @JavascriptInterface methods are called from ad HTML running in a WebView. It holds
 * the current Ad, given through setAd, and optional banner, interstitial and full-screen listeners
 * plus a click callback. adShow fires impression URLs; adClick notifies listeners, opens a deep
 * link if the device can handle it, otherwise routes by ad.adtype to an in-app page, a background
 * download or an external view, then fires click tracking. insertDownloadRecord stores the ad's
 * download and install tracking lists in the database.
 */
package com.tormevex.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tormevex.video.net.HttpUtil;
import com.tormevex.video.utils.AppUtils;
import com.tormevex.video.utils.DatabaseUtils;
import com.tormevex.video.utils.Record;
import com.tormevex.video.utils.SDKLog;

import java.util.ArrayList;

public class JavaScriptInterface {

	private Context mContext;
	private AdBannerListener adBannerListener;
	private InterstitialAdListener interstitialAdListener;
	private FullScreenAdListener fullscreenAdListener;
	private Ad ad;

	public void setWebViewOnClickCallBack(WebViewOnClickCallBack webViewOnClickCallBack) {
		this.webViewOnClickCallBack = webViewOnClickCallBack;
	}

	private WebViewOnClickCallBack webViewOnClickCallBack;

	public JavaScriptInterface(Context context) {
		this.mContext = context;
	}

	public void setBannerListener(AdBannerListener adBannerListener) {
		this.adBannerListener = adBannerListener;
	}

	public void setInterstitialAdListener(InterstitialAdListener interstitialAdListener) {
		this.interstitialAdListener = interstitialAdListener;
	}

	public void setFullScreenAdListener(FullScreenAdListener adListener) {
		this.fullscreenAdListener = adListener;
	}

	public void setAd(Ad ad) {
		SDKLog.e("setAd ", ad.toString());
		this.ad = ad;
	}

	/**
	 * dismiss and finish both report the same full-screen dismiss event.
	 */
	@JavascriptInterface
	public void dismiss() {
		if (fullscreenAdListener != null) {
			fullscreenAdListener.onFullScreenAdDismiss();
		}
	}

	@JavascriptInterface
	public void finish() {
		if (fullscreenAdListener != null) {
			fullscreenAdListener.onFullScreenAdDismiss();
		}
	}

	@JavascriptInterface
	public void adShow(String urls) {
		try {
			// The page passes the URLs as one string, split by Utils.string2List.
			sendTrack(Utils.string2List(urls));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void adClick(String urls) {
		try {
			if (adBannerListener != null) {
				adBannerListener.onAdClick();
			}
			// An interstitial click also removes the overlay window before the landing target
			// opens.
			if (interstitialAdListener != null) {
				interstitialAdListener.onInterstitialAdClick();
				ShowWindowAdvertUtils.remove(false);
			}
			// setAd must run before any click; with no Ad the NullPointerException is caught and
			// the click does nothing more.
			if (!TextUtils.isEmpty(ad.deep_link)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.deep_link));
				if (AppUtils.deviceCanHandleIntent(mContext, intent)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					// NEW_TASK is needed because mContext may not be an Activity; CLEAR_TASK
					// clears the target task first.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);

					sendTrack(ad.click);
					if (webViewOnClickCallBack != null) {
						webViewOnClickCallBack.onWebViewClick(Utils.string2List(urls));
					}
					// The deep-link path fires its own click tracking and returns, skipping the
					// adtype routing.
					return;
				}
			}

			String lpg = ad.lpg;
			// adtype 2 opens AdActivity on the landing URL, 1 starts a background download, and
			// any other value opens the URL with ACTION_VIEW; both 1 and 2 first store a download
			// record.
			if (ad.adtype == 2) {
				insertDownloadRecord(mContext, ad);
				Intent intent = new Intent(mContext, AdActivity.class);
				intent.putExtra("url", lpg);
				if (!TextUtils.isEmpty(ad.pkg)) {
					intent.putExtra(ParserTags.pkg, ad.pkg);
				}
				mContext.startActivity(intent);
			} else if (ad.adtype == 1) {
				insertDownloadRecord(mContext, ad);
				Utils.showToast(mContext, "正在下载中...请稍候!");
				Bundle bundle = new Bundle();
				bundle.putString(ParserTags.lpg, lpg);
				bundle.putString(ParserTags.pkg, ad.pkg);
				DownloadService.actionDownloadService(mContext, "b", bundle);
			} else {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri content_url = Uri.parse(ad.lpg);
				intent.setData(content_url);
				mContext.startActivity(intent);
			}

			sendTrack(ad.click);
			if (webViewOnClickCallBack != null) {
				webViewOnClickCallBack.onWebViewClick(Utils.string2List(urls));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * All exceptions are swallowed, so a failed insert does not stop the click flow.
	 */
	public void insertDownloadRecord(Context context, Ad ad) {
		try {
			Record record = new Record();
			record.setUrl(ad.lpg);
			if (!TextUtils.isEmpty(ad.pkg)) {
				record.setPkgName(ad.pkg);
			}
			record.setDownsucc(Utils.list2String(ad.down_succ));
			record.setInstallsucc(Utils.list2String(ad.install_succ));
			record.setAppactive(Utils.list2String(ad.active));
			record.setNotify(ad.notify);
			record.setAppname(ad.app_name);
			record.setOwner(context.getPackageName());
			record.setDayofyear(Device.getToday());
			record.setInstallstart(Utils.list2String(ad.install_start));
			record.setDownstart(Utils.list2String(ad.down_start));
			DatabaseUtils.insertRecord(context, record);
		} catch (Exception e) {
		}
	}

	/**
	 * Task id 260 with a null listener means results are not delivered anywhere; a null list is
	 * caught as an exception.
	 */
	public void sendTrack(ArrayList<String> list) {
		try {
			for (String url : list) {
				HttpUtil.AddTaskToQueueHead(url, null, 260, new TrackParser(), null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
