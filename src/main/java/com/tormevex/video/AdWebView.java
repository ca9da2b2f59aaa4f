/*
 * A WebView for ad HTML with JavaScript on. It exposes a JavaScriptInterface to page scripts as
 * "sqad" and records where the last touch went down and came up. When the script agent reports a
 * click, it puts those coordinates into each tracking URL's placeholders and queues the URL over
 * HTTP. The listener and Ad setters pass through to the agent.
 */
package com.tormevex.video;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tormevex.video.net.HttpUtil;

import java.util.ArrayList;

public class AdWebView extends WebView implements WebViewOnClickCallBack,DownloadListener {
	
	public static final String IT_CLK_PNT_DOWN_Y = "IT_CLK_PNT_DOWN_Y";
	public static final String IT_CLK_PNT_DOWN_X = "IT_CLK_PNT_DOWN_X";
	public static final String IT_CLK_PNT_UP_Y = "IT_CLK_PNT_UP_Y";
	public static final String IT_CLK_PNT_UP_X = "IT_CLK_PNT_UP_X";
	
	JavaScriptInterface jsAgent;
	/**
	 * dx/dy hold the last ACTION_DOWN point and ux/uy the last ACTION_UP point, in view
	 * coordinates; all are 0 until the first touch.
	 */
	float dx;
	float dy;
	float ux;
	float uy;
	public Ad ad;
	
	AdWebView(Context context) {
		super(context);
		
		setAnimationCacheEnabled(true);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setAnimationCacheEnabled(true);
		setDrawingCacheEnabled(true);
		setOverScrollMode(OVER_SCROLL_NEVER);
		setHorizontalScrollBarEnabled(false);
		// This call comes after the earlier false, so the vertical bar ends up enabled and drawn
		// as an overlay, while the horizontal bar stays off.
		setVerticalScrollBarEnabled(true);
		setVerticalScrollbarOverlay(true);
		
		CookieManager.getInstance().setAcceptCookie(true);
		
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSaveFormData(true);
		webSettings.setAppCacheEnabled(true);
		// Cached content is used whenever present, even if stale, and the network is used only on
		// a cache miss.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setLightTouchEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setBlockNetworkImage(false);
		
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		
		// Only releases before KitKat get an explicit database path under the app's data
		// directory.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.KITKAT)
			webSettings.setDatabasePath("/data/data/" + context.getPackageName() + "/databases/");
		
		webSettings.setAppCacheMaxSize(1024*1024*80);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setScrollBarSize(2);
		}

		setLayerType(LAYER_TYPE_SOFTWARE, null);
		
		// This comes after the HIGH setting above, so the render priority in effect is LOW.
		getSettings().setRenderPriority(WebSettings.RenderPriority.LOW);
		
		jsAgent=new JavaScriptInterface(context);
		// Page scripts reach the agent through the global name "sqad".
		addJavascriptInterface(jsAgent, "sqad");
		// Registers this view, so clicks the agent reports arrive in onWebViewClick.
		jsAgent.setWebViewOnClickCallBack(this);
		
		setDownloadListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dx=event.getX();
			dy=event.getY();
			break;
		case MotionEvent.ACTION_UP:
			ux=event.getX();
			uy=event.getY();
			break;

		default:
			break;
		}
		return super.onTouchEvent(event);
	}
	
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		
	}
	
	/**
	 * replaceAll treats each placeholder as a regex, but they hold only letters and underscores,
	 * and float text has no $ or backslash. With dx 12.5, "x=IT_CLK_PNT_DOWN_X" becomes "x=12.5".
	 */
	String replace(String template){
		template=template.replaceAll(IT_CLK_PNT_DOWN_X, dx+"");
		template=template.replaceAll(IT_CLK_PNT_DOWN_Y, dy+"");
		template=template.replaceAll(IT_CLK_PNT_UP_X, ux+"");
		template=template.replaceAll(IT_CLK_PNT_UP_Y, uy+"");
		return template;
	}
	
	public void setBannerListener(AdBannerListener listener){
		if(jsAgent!=null)jsAgent.setBannerListener(listener);
	}
	
	public void setFullScreenAdListener(FullScreenAdListener listener){
		if(jsAgent!=null)jsAgent.setFullScreenAdListener(listener);
	}
	
	public void setInterstitialAdListener(InterstitialAdListener listener){
		if(jsAgent!=null)jsAgent.setInterstitialAdListener(listener);
	}
	
	/**
	 * jsAgent is set in the constructor, so the Ad is stored here and on the agent together.
	 */
	public void setAd(Ad ad){
		if(jsAgent!=null){
			this.ad=ad;
			jsAgent.setAd(ad);
		}
	}

	/**
	 * Each URL gets the latest touch coordinates at the moment of the click report and is then
	 * queued.
	 */
	public void onWebViewClick(ArrayList<String> urls) {
		for(String url:urls){
			url=replace(url);
			sendTrack(url);
		}
	}
	
	public  void sendTrack(String url){
		try {
			HttpUtil.AddTaskToQueueHead(url, null, 
					261, new TrackParser(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
