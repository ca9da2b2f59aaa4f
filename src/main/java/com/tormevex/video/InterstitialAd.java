/*
 * Requests, prepares and shows one interstitial ad at a time. The constructor normalizes the key
 * and registers it with AdManager. loadInterstitialAd passes through network, throttle, in-flight,
 * server-status and daily-cap checks, then queues a JSON request as task 256 with this object as
 * the result listener. onResult builds an AdWebView from the returned HTML, and AdViewCallback
 * marks the ad loaded once that page finishes. showInterstitialAd wraps the view in a dimmed
 * overlay window, posts the display to the main thread and fires impression URLs, with adViewState
 * and isLoaded gating each step.
 */
package com.tormevex.video;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.tormevex.video.net.HttpUtil;
import com.tormevex.video.net.TaskEntity;
import com.tormevex.video.utils.NetworkUtil;
import com.tormevex.video.utils.PreferencesHelper;
import com.tormevex.video.utils.SDKLog;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 插屏广告类入口
 */
public class InterstitialAd implements TaskEntity.OnResultListener {
	// 广告尺寸
	private int adSize = AdSize.Size_NA;
	/**
	 * Stored without spaces and lower-cased, so keys differing only in those give the same
	 * configuration lookups and request.
	 */
	private String magic_key;
	private Context context;
	private InterstitialAdListener interstitialAdListener;
	private AdWebClient adWebClient;
	/**
	 * Becomes true only when the WebView page finishes loading; it is cleared on each new request,
	 * on destory and after a show, so each load permits at most one show.
	 */
	private boolean isLoaded;
	/**
	 * Replaced with a new view on every successful response in onResult; showInterstitialAd relies
	 * on it, which the isLoaded check ensures.
	 */
	protected AdWebView frontWebView;

	static final int Default_State = 0;
	static final int Request_State = 1;

	private Ad ad;

	/**
	 * Request_State while a request is in flight; returns to Default_State on failure, error, page
	 * load or destory, and blocks both duplicate loads and showing.
	 */
	protected int adViewState;

	public InterstitialAd(Context context, String magic_key) {
		init(context, magic_key);
	}

	/**
	 * 判断广告是否获取
	 */
	public boolean isInterstitialAdReady() {
		return isLoaded;
	}

	public void setInterstitialAdListener(InterstitialAdListener interstitialAdListener) {
		this.interstitialAdListener = interstitialAdListener;
	}

	protected InterstitialAdListener getInterstitialAdListener() {
		return interstitialAdListener;
	}

	private void init(Context context, String magic_key) {
		this.context = context;
		if (adSize == AdSize.Size_NA) {
			adSize = AdSize.getFixInterstitial();
		}
		if (!NetworkUtil.getInstance(context).isConnected()) {
			if (interstitialAdListener != null)
				interstitialAdListener.onInterstitialAdFailed("Network Error");
		}
		// For example " AbC d" becomes "abcd".
		this.magic_key = magic_key.replace(" ", "").toLowerCase();
		AdManager.getInstance().initAdManager(context, this.magic_key);

		// The client's callback receives page-load events, which is the only place isLoaded
		// becomes true.
		adWebClient = new AdWebClient(context);
		adWebClient.callback = new AdViewCallback();
	}

	public void loadInterstitialAd() {
		try {
			if (!NetworkUtil.getInstance(context).isConnected()) {
				if (interstitialAdListener != null)
					interstitialAdListener.onInterstitialAdFailed("network error!");
				return;
			}

			// at most one request every 8 seconds
			if (Math.abs(AdManager.interstLastUpdate - System.currentTimeMillis()) < 8 * 1000) {
				return;
			}
			if (adViewState == Request_State) {
				return;
			}
			// Boolean.parseBoolean is true only for "true" in any case, so any other status value
			// disables requests, while a missing status lets them through.
			if (ConfigureModule.getConfigureData(magic_key, "status") != null) {
				if (!Boolean.parseBoolean(ConfigureModule.getConfigureData(magic_key, "status").toString())) {
					return;
				}
			}
			int times = 0;
			if (ConfigureModule.getConfigureData(magic_key, "frequency") != null) {
				int frequency = Integer.parseInt(ConfigureModule.getConfigureData(magic_key, "frequency").toString());
				times = PreferencesHelper.getInstance(context).getInterTimes();
				SDKLog.e("InterstitialAd", frequency + " <---> " + times);
				// The cap applies only when the last request was today; with frequency 5 the
				// stored count runs 1 to 6, so six requests a day get through before a count of 6
				// blocks the next.
				if (times > frequency && PreferencesHelper.getInstance(context).getILastTime() == Device.getToday()) {
					return;
				}
			}
			// State is set before the request is built so a second call is refused; any exception
			// below resets it in the catch.
			isLoaded = false;
			adViewState = Request_State;

			JSONObject json = new JSONObject();

			JSONObject adObj = new JSONObject();
			adObj.put(ParserTags.magic_key, magic_key);
			adObj.put(ParserTags.ad_type, 3);
			json.put(ParserTags.ad, adObj);

			// State is reset here so a later call can retry once App.app and Device.device exist.
			if (App.app == null || Device.device == null) {
				adViewState = Default_State;
				if (interstitialAdListener != null)
					interstitialAdListener.onInterstitialAdFailed("参数错误");
				return;
			} else {
				json.put(ParserTags.app, App.app);
				json.put(ParserTags.device, Device.device);
			}

			json.put("adwidth", AdSize.getAdWidth(adSize));
			json.put("adheight", AdSize.getAdHeight(adSize));
			json.put(ParserTags.pv, 3);

			SDKLog.e("interstitialAd", json.toString());
			// Task id 256 is what onResult and onError match on; the parsed Ad arrives in
			// taskEntity.outObject.
			HttpUtil.AddTaskToQueueHead("https://mob.adserver.example/Api/AdTrack/index", new StringEntity(json.toString(), "utf-8"), null, 256, new AdParser(), this);
			// The throttle window starts only after the request is queued, so early returns and
			// failures above don't delay the next attempt.
			AdManager.interstLastUpdate = System.currentTimeMillis();

			// daily request counter
			int day = Device.getToday();
			// First request on a new day restarts the count at 1 and records the day.
			if (PreferencesHelper.getInstance(context).getILastTime() != day) {
				PreferencesHelper.getInstance(context).saveInterTimes(1);
				PreferencesHelper.getInstance(context).saveILastTime();
			} else {
				// times is still 0 when no frequency is configured, so the count then stays at 1
				// instead of growing.
				PreferencesHelper.getInstance(context).saveInterTimes(times + 1);
			}

		} catch (Throwable e) {
			e.printStackTrace();
			adViewState = Default_State;
			if (interstitialAdListener != null)
				interstitialAdListener.onInterstitialAdFailed(e.getMessage());
		}
	}

	/**
	 * Clearing the listener drops callbacks from a request still in flight, though its page load
	 * can still set isLoaded again.
	 */
	public void destory() {
		try {
			adViewState = Default_State;
			ShowWindowAdvertUtils.remove(false);
			interstitialAdListener = null;
			isLoaded = false;
		} catch (Throwable e) {
		}
	}

	public void showInterstitialAd(Activity activity) {
		// The activity argument is not used; all views are built from the constructor's context.
		if (adViewState == Request_State || !isLoaded) {
			return;
		}

		// WebView size
		int WEBVIEW_WIDTH = 0;
		int WEBVIEW_HEIGHT = 0;

		FrameLayout.LayoutParams localLayoutParams = null;
		int orientation = this.context.getResources().getConfiguration().orientation;
		// For ORIENTATION_UNDEFINED neither branch runs, leaving the layout params null and the
		// window size 0 by 0.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			DisplayMetrics mDisplayMetrics = this.context.getResources().getDisplayMetrics();

			WEBVIEW_WIDTH = mDisplayMetrics.widthPixels;
			WEBVIEW_HEIGHT = mDisplayMetrics.heightPixels;

			int screenWidth = mDisplayMetrics.widthPixels;
			int screenHeight = mDisplayMetrics.heightPixels;

			// 横屏
			if (screenWidth >= screenHeight) {
				// Width fits the shorter side less 56 px, and height keeps the ad's aspect; e.g. a
				// 1920x1080 screen with a 320x480 ad gives width 1024, ratio 3.2, height 1536.
				WEBVIEW_WIDTH = screenHeight - (int) (1.4 * 40);
				float ratio = (float) WEBVIEW_WIDTH / AdSize.getAdWidth(adSize);
				WEBVIEW_HEIGHT = (int) (AdSize.getAdHeight(adSize) * ratio);
			} else {
				WEBVIEW_WIDTH = screenWidth - (int) (1.4 * 40);
				float ratio = (float) WEBVIEW_WIDTH / AdSize.getAdWidth(adSize);
				WEBVIEW_HEIGHT = (int) (AdSize.getAdHeight(adSize) * ratio);
			}
			localLayoutParams = new FrameLayout.LayoutParams(WEBVIEW_WIDTH, WEBVIEW_HEIGHT, Gravity.CENTER);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			DisplayMetrics mDisplayMetrics = this.context.getResources().getDisplayMetrics();
			float mDensity = this.context.getResources().getDisplayMetrics().density;

			// Ad size is treated as dp and scaled by density; e.g. 320 at density 3 is 960 px.
			WEBVIEW_WIDTH = (int) (AdSize.getAdWidth(adSize) * mDensity);
			WEBVIEW_HEIGHT = (int) (AdSize.getAdHeight(adSize) * mDensity);

			// 如果view的宽度超出了屏幕宽度
			if (WEBVIEW_WIDTH > mDisplayMetrics.widthPixels) {
				float ratio = (float) (mDisplayMetrics.widthPixels - 10) / AdSize.getAdWidth(adSize);
				WEBVIEW_WIDTH = mDisplayMetrics.widthPixels - 10;
				WEBVIEW_HEIGHT = (int) (AdSize.getAdHeight(adSize) * ratio);
			}
			localLayoutParams = new FrameLayout.LayoutParams(WEBVIEW_WIDTH, WEBVIEW_HEIGHT, Gravity.CENTER);
		}
		
		FrameLayout localFrameLayout = new FrameLayout(this.context);
		// Alpha 144 of 255 gives a semi-transparent black backdrop.
		localFrameLayout.setBackgroundColor(Color.argb(144, 0, 0, 0));
		localFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

		FrameLayout mLayout = new FrameLayout(this.context);
		mLayout.removeAllViews();
		mLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mLayout.addView(frontWebView, localLayoutParams);

		// Runs the getShowUrl function from the ad page's own JavaScript.
		frontWebView.loadUrl("javascript:getShowUrl()");

		final DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
		// 关闭按钮
		try {
			ImageButton closeImageButton = new ImageButton(this.context);
			// If the asset cannot be opened, the IOException is caught and the ad is shown with no
			// close button.
			InputStream closeImage = this.context.getAssets().open("tormevex_close.png");
			Drawable closeDrawable = Drawable.createFromStream(closeImage, "tormevex_close.png");
			closeImage.close();
			closeImageButton.setBackgroundDrawable(closeDrawable);
			int margin = (int) (0.0D * metrics.density);
			int closeSize = (int) (33.0D * metrics.density);
			FrameLayout.LayoutParams closeLayoutParams = new FrameLayout.LayoutParams(closeSize, closeSize, Gravity.TOP | Gravity.RIGHT);
			// Top and right margins are 13 raw pixels, not scaled by density.
			closeLayoutParams.setMargins(margin, 13, 13, margin);
			mLayout.addView(closeImageButton, closeLayoutParams);

			closeImageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShowWindowAdvertUtils.remove(true);
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		}

		localFrameLayout.removeAllViews();
		localFrameLayout.addView(mLayout);

		// The window takes the WebView's size, so the full-size backdrop fills only that area.
		WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_TOAST);
		mLayoutParams.width = WEBVIEW_WIDTH;
		mLayoutParams.height = WEBVIEW_HEIGHT;
		mLayoutParams.gravity = Gravity.CENTER;

		ShowWindowAdvertUtils.init(this.context, localFrameLayout, mLayoutParams, interstitialAdListener);
		Handler handler = new Handler(this.context.getMainLooper());
		// Posted to the main looper so window changes run on the UI thread; any earlier window is
		// removed first, and isLoaded is cleared only if show and tracking raise nothing.
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					ShowWindowAdvertUtils.remove(false);
					ShowWindowAdvertUtils.show();
					showTrack();
					isLoaded = false;
				} catch (Throwable e) {

				}
			}
		});
	}

	private void showTrack() {
		try {
			// Uses the Ad saved by onResult; these tasks use id 261, which onResult and onError
			// ignore apart from logging.
			for (String url : ad.imp) {
				HttpUtil.AddTaskToQueueHead(url, null, 261, new TrackParser(), this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the load-finished event does work; click and page-start events are ignored.
	 */
	private class AdViewCallback implements AdWebViewCallback {

		@Override
		public void onWebViewLoadFinish(WebView webView) {
			isLoaded = true;
			adViewState = Default_State;
			if (interstitialAdListener != null) {
				interstitialAdListener.onInterstitialAdReady();
			}
		}

		@Override
		public void onWebViewClick(WebView v) {
		}

		@Override
		public void onPageStarted() {
		}
	}

	@Override
	public void onResult(Object object) {
		TaskEntity taskEntity = (TaskEntity) object;
		if (taskEntity.taskId == 256) {
			Ad ad = (Ad) taskEntity.outObject;
			SDKLog.e(" onResult  ", "code " + ad.code);
			// Any code other than 0 is a failure reported with the server's msg.
			if (ad.code == 0) {
				String html = ad.html;
				frontWebView = new AdWebView(context);
				frontWebView.setAd(ad);
				frontWebView.getSettings().setSupportZoom(false);
				frontWebView.setBackgroundColor(0);
				frontWebView.setWebViewClient(adWebClient);
				if (interstitialAdListener != null) {
					frontWebView.setInterstitialAdListener(interstitialAdListener);
				}

				adWebClient.setAd(ad);
				// The HTML loads with an empty base URL; the Ad is kept so showTrack can read its
				// impression URLs.
				frontWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");

				this.ad = ad;

			} else {
				adViewState = Default_State;
				if (interstitialAdListener != null) {
					interstitialAdListener.onInterstitialAdFailed("error msg " + ad.msg);
				}
			}
		}
	}

	@Override
	public void onError(Object object) {
		SDKLog.e("InterstitialAd", "onError " + object.toString());
		TaskEntity taskEntity = (TaskEntity) object;
		// Tracking tasks also reach this method, but only the ad request resets state and reports
		// failure.
		if (taskEntity.taskId == 256) {
			if (interstitialAdListener != null) {
				interstitialAdListener.onInterstitialAdFailed("error msg " + taskEntity.errorMsg.errorMessage);
			}
			adViewState = Default_State;
		}
	}
}
