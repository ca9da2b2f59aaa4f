/*
 * Handles page events for ad web views. It reports each finished load to an optional callback and
 * turns a tapped link into click tracking, then sends it to the ad's deep link, an APK download,
 * the landing page in AdActivity, or an outside VIEW intent. setAd must be called before a tap,
 * because the Ad supplies the tracking URLs, links, package and download-event URL lists.
 */
package com.tormevex.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tormevex.video.net.HttpUtil;
import com.tormevex.video.utils.AppUtils;
import com.tormevex.video.utils.DatabaseUtils;
import com.tormevex.video.utils.Record;

import java.util.ArrayList;

class AdWebClient extends WebViewClient{
	/**
	 * Optional; each use checks it for null.
	 */
	public AdWebViewCallback callback;
	private Context context;
	private Ad ad;
	
	public void setContext(Context context){
		this.context = context;
	}
	
	public void setAd(Ad ad){
		this.ad = ad;
	}
	
	public AdWebClient(Context context) {
		this.context = context;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if(callback!=null){
			callback.onWebViewLoadFinish(view);
		}
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if(url.equals("about:blank"))return;

	}
	
	/**
	 * Stores the ad's download, install and activation URL lists as strings, with the tapped URL,
	 * package, app name, owner and today's day, so later download or install events can find them.
	 * Any exception is swallowed and no record is written.
	 */
	public void insertDownloadRecord(Context context,Ad ad,String url){
		try {
			Record record=new Record();
			record.setUrl(url);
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
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if(callback!=null){
			callback.onPageStarted();
			ShowWindowAdvertUtils.remove(false);
		}
		try{
			sendTrack(ad.click);
			Uri uri=Uri.parse(url);
			String scheme=uri.getScheme().toLowerCase();
			
			// A deep link takes priority over the tapped URL, but only when some installed
			// activity can handle it; otherwise routing falls through to the scheme checks.
			if(!TextUtils.isEmpty(ad.deep_link)){
				Intent redirectUrl2App = 
						new Intent("android.intent.action.VIEW", Uri.parse(ad.deep_link));
				if(AppUtils.deviceCanHandleIntent(context, redirectUrl2App)){
					// NEW_TASK is needed because the context here need not be an Activity.
					redirectUrl2App.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					redirectUrl2App.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(redirectUrl2App);
					return true;
				}
			}
			
			if(scheme.equals("http")||scheme.equals("https")){
				// apk links and ad type 1 are downloaded directly
				if(uri.getPath().toLowerCase().endsWith(".apk")||ad.adtype==1){
					insertDownloadRecord(context, ad, url);
					Utils.showToast(context, "正在下载中...请稍候!");
					Bundle bundle=new Bundle();
					bundle.putString(ParserTags.lpg, url);
					bundle.putString(ParserTags.pkg, ad.pkg);
					DownloadService.actionDownloadService(context, "b", bundle);
					return true;
				} else {
					// The landing page is preferred over the tapped URL; a download record is
					// written only when the ad names a package.
					if(!TextUtils.isEmpty(ad.lpg)){
						Intent intent=new Intent(context,AdActivity.class);
						intent.putExtra("url", ad.lpg);
						if(!TextUtils.isEmpty(ad.pkg)){
							insertDownloadRecord(context, ad, url);
							intent.putExtra(ParserTags.pkg,ad.pkg);
						}
						context.startActivity(intent);
					} else {
						Intent redirectUrl2App = 
								new Intent("android.intent.action.VIEW", Uri.parse(url));
						if(AppUtils.deviceCanHandleIntent(context, redirectUrl2App)){
							redirectUrl2App.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							redirectUrl2App.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(redirectUrl2App);
						} else {
							Intent intent=new Intent(context,AdActivity.class);
							intent.putExtra("url", url);
							context.startActivity(intent);
						}
					}
					return true;
				}

			}

		}catch (Exception e) {
			e.printStackTrace();
		}
		// Schemes other than http and https, without a usable deep link, reach here and use
		// WebViewClient's default handling.
		return super.shouldOverrideUrlLoading(view, url);
	}
	
	public  void sendTrack(ArrayList<String> urls){
		// Each URL is added at the head of HttpUtil's queue, parsed by TrackParser, with no result
		// listener.
		try {
			for(String url:urls){
				HttpUtil.AddTaskToQueueHead(url, null, 
						261, new TrackParser(), null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}
}
