/*
 * Shows HTML banner ads inside a FrameLayout whose ViewSwitcher holds up to two containers, each
 * wrapping an AdWebView and a close button, and refreshes them on a repeating timer. Attaching to
 * a window starts the timer and sends a first request. sendADRequest checks the configuration and
 * a daily counter, then queues an HTTP task with id 256. onResult turns a successful reply into
 * handler message 261, which loads the ad HTML into the front or back web view. When that page
 * finishes loading, AdViewCallback calls onLoadAdFinish, which places the view in the switcher and
 * queues impression tracks, while message 256 repeats the request every requestInterval seconds
 * until pause, destory, detach or an interval of 0 or -1 stops it.
 */
package com.tormevex.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ViewSwitcher;

import com.tormevex.video.animation.SwitchAnime;
import com.tormevex.video.animation.SwitchAnimeFactory;
import com.tormevex.video.net.HttpUtil;
import com.tormevex.video.net.TaskEntity;
import com.tormevex.video.utils.PreferencesHelper;
import com.tormevex.video.utils.SDKLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Implements OnResultListener so that tasks queued on HttpUtil with this view as listener report
 * back through onResult and onError, where they are told apart by taskId.
 */
public class AdBanner extends FrameLayout implements TaskEntity.OnResultListener {

	/**
	 * AdView的上下文引用
	 */
	protected Context context;

	/**
	 * Normalized in initAdView to lower case with all spaces removed, so " Ab C" becomes "abc"; it
	 * keys every ConfigureModule lookup and is sent in the request body.
	 */
	private String magic_key;

	/**
	 * AdView广告条的尺寸
	 */
	protected int adSize;

	/**
	 * Holds this view so the anonymous handler and the inner callback classes can reach the outer
	 * instance.
	 */
	private AdBanner adbanner;
	/**
	 * 用于Api获取后显示的rootView， 使用ViewSwicther来设置Anime的切换效果<br>
	 * 且将AdWebView加载成功的View添加到ViewSwicther中
	 */
	protected ViewSwitcher viewSwitcher;
	private boolean status;

	/**
	 * Seconds between timed requests; 20 by default, replaced by the configured "interval" if that
	 * parses, and -1 means the timer is stopped.
	 */
	private int requestInterval = 20;
	/**
	 * Seconds to wait before the next request after the user taps a close button, so 120 gives a
	 * delay of 120000 ms.
	 */
	private int Delay_2Mins = 120;

	private int animeType;
	/**
	 * 用于保存上次选取的動畫效果
	 */
	private int lastAnimeType;

	/**
	 * 用于标志AdView 是否在当前屏幕中显示
	 */
	private volatile boolean isOnScreen;

	/**
	 * 设置广告事件侦听器
	 * 
	 * @param adListener
	 */
	public void setAdBannerListener(AdBannerListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * 广告事件侦听器
	 */
	protected AdBannerListener adListener;

	/**
	 * Shared by both web views; setAd is called on it before each load, so it always carries the
	 * ad most recently handed to the handler.
	 */
	private AdWebClient adWebClient;

	/**
	 * 正面-前端展示的广告WebView<br>
	 * 之后获取的广告加载到反面WebView中
	 */
	protected AdWebView frontWebView;
	/**
	 * Receives every ad after the first one shown, and is created once and then reused for each
	 * later load.
	 */
	protected AdWebView backWebView;

	/**
	 * 构造函数 在代码中创建AdView
	 * 
	 * @param context
	 * @param adSize
	 * @param magic_key
	 */
	public AdBanner(Context context, int adSize, String magic_key) {
		super(context);
		this.context = context;
		this.magic_key = magic_key;
		this.adSize = adSize;
		adbanner = this;
		initAdView(context);
	}

	/**
	 * 构造函数 在xml中定义AdView 视图的显示<br>
	 * 首先加载渲染xml中ad view的显示<br>
	 * 然后加载AdView中的XML的相关属性
	 * 
	 * @param context
	 * @param attrs
	 */
	public AdBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.adSize = AdSize.Size_NA;
		// Falls back to Size_NA when the attribute is absent; initAdView then replaces it with
		// AdSize.getFixAdBanner().
		this.adSize = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/" + context.getPackageName(), "adSize", AdSize.Size_NA);
		// If the magic_key attribute is absent this is null, and the replace call in initAdView
		// then throws a NullPointerException, so the XML layout must supply it.
		this.magic_key = attrs.getAttributeValue("http://schemas.android.com/apk/res/" + context.getPackageName(), "magic_key");
		adbanner = this;
		initAdView(context);
	}
	/**
	 * Same as the XML-free constructor but with adSize left at Size_NA, so initAdView picks
	 * AdSize.getFixAdBanner().
	 */
	public AdBanner(Context context, String magic_key) {
		super(context);
		this.context = context;
		this.magic_key = magic_key;
		this.adSize = AdSize.Size_NA;
		adbanner = this;
		initAdView(context);
	}
	/**
	 * 初始化广告条信息<br>
	 * 首先初始化AdManager以用于加载获取相关的配置信息<br>
	 * 初始化ViewSwicther用于显示广告WebView，并读取配置的刷新间隔
	 * 
	 * @param context
	 */
	private void initAdView(Context context) {
		this.setAnimationCacheEnabled(true);
		isOnScreen = false;
		this.setFocusable(true);
		this.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		this.setClickable(true);
		this.animeType = 1;
		this.lastAnimeType = 1;
		// The key is normalized before AdManager and the configuration lookups use it, so all of
		// them see the same string.
		magic_key = magic_key.replace(" ", "").toLowerCase();
		AdManager.getInstance().initAdManager(context, this.magic_key);
		this.adWebClient = new AdWebClient(context);
		adWebClient.callback = new AdViewCallback();
		if (this.adSize == AdSize.Size_NA) {
			this.adSize = AdSize.getFixAdBanner();
		}

		this.viewSwitcher = new ViewSwitcher(context);
		// The switcher gets the exact pixel size for adSize and is centred, clipping any content
		// larger than that box.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(AdSize.getAdWidth(adSize), AdSize.getAdHeight(adSize), Gravity.CENTER | Gravity.CLIP_HORIZONTAL | Gravity.CLIP_VERTICAL);
		this.viewSwitcher.setLayoutParams(lp);
		this.addView(viewSwitcher);
		// A missing or non-numeric interval is ignored and the default of 20 seconds stays.
		try {
			if (ConfigureModule.getConfigureData(magic_key, "interval") != null) {
				Object interval = ConfigureModule.getConfigureData(magic_key, "interval");
				this.requestInterval = Integer.parseInt(interval.toString());
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		SDKLog.e("onWindowFocusChanged ", hasWindowFocus + " hasWindowFocus");
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		SDKLog.e("onVisibilityChanged ", visibility + " visibility");
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		SDKLog.e("onWindowVisibilityChanged ", visibility + " visibility");
	}
	/**
	 * 发送广告请求<br>
	 * 广告条被禁用、超出当天请求次数或不可见时不发送
	 */
	private void sendADRequest() {
		// isOnScreen is only true between attach and detach, so requests made at any other time
		// end in the invisible branch below.
		if (isOnScreen && this.getVisibility() == VISIBLE) {
			// Only an explicit "status" value that does not parse as true disables the banner; a
			// missing value lets the request go ahead.
			if (ConfigureModule.getConfigureData(magic_key, "status") != null) {
				if (!Boolean.parseBoolean(ConfigureModule.getConfigureData(magic_key, "status").toString())) {
					SDKLog.d("error", "This AdBanner is disabled");
					return;
				}
			}
			int frequency = 0;
			if (ConfigureModule.getConfigureData(magic_key, "frequency") != null) {
				// With a configured limit of 3 on one day, the first request saves 1, then reads
				// 1, 2 and 3 and saves 2, 3 and 4, and the fifth read of 4 is blocked, so four
				// requests go out that day.
				int configFrequency = Integer.parseInt(ConfigureModule.getConfigureData(magic_key, "frequency").toString());
				// 当天询问次数
				frequency = PreferencesHelper.getInstance(context).getBannerTimes();
				SDKLog.e("AdBanner", configFrequency + " <---> " + frequency);
				// Strictly greater than, so requests continue while the stored count equals the
				// configured limit; a count saved on an earlier day no longer limits.
				if (frequency > configFrequency && PreferencesHelper.getInstance(context).getBLastTime() == Device.getToday()) {
					Log.d("error", "This AdBanner's frequency limited " + frequency);
					return;
				}
			}
			try {
				// The body nests magic_key and ad_type under the ad tag and adds app, device, the
				// ad's pixel width and height, and pv.
				JSONObject json = new JSONObject();
				JSONObject adObj = new JSONObject();
				adObj.put(ParserTags.magic_key, magic_key);
				adObj.put(ParserTags.ad_type, 2);
				json.put(ParserTags.ad, adObj);
				// When App or Device info is missing the error is reported and no request is sent.
				if (App.app != null && Device.device != null) {
					json.put(ParserTags.app, App.app);
					json.put(ParserTags.device, Device.device);
				} else {
					if (adListener != null) {
						adListener.onAdError("参数错误");
					}
					return;
				}
				json.put("adwidth", AdSize.getAdWidth(this.adSize));
				json.put("adheight", AdSize.getAdHeight(this.adSize));
				json.put(ParserTags.pv, 3);
				// The request goes to the head of HttpUtil's queue as task 256 with an AdParser;
				// only that id is handled in onResult and onError.
				SDKLog.e("fetchedVideoAd", json.toString());
				// 256: 广告请求任务
				HttpUtil.AddTaskToQueueHead("https://ads.example/Api/AdTrack/index", new StringEntity(json.toString(), "utf-8"), null, 256, new AdParser(), this);

				// 广告调取次数
				// The counter resets to 1 on the first request of a new day; otherwise it becomes
				// the count read above plus one. With no "frequency" config, frequency stays 0, so
				// the saved count stays at 1 on the same day.
				if (PreferencesHelper.getInstance(context).getBLastTime() != Device.getToday()) {
					// The counter is updated as soon as the task is queued, before any reply, so
					// failed requests still count toward the daily limit.
					PreferencesHelper.getInstance(context).saveBannerTimes(1);
					PreferencesHelper.getInstance(context).saveBLastTime();
				} else {
					frequency = frequency + 1;
					PreferencesHelper.getInstance(context).saveBannerTimes(frequency);
				}

			} catch (Exception e) {
				// Any exception while building the JSON or queuing the task lands here, before the
				// counter update, so the attempt is not counted.
				if (adListener != null) {
					adListener.onAdError("参数错误");
				}
			}
		} else {
			// A request that arrives while the view is detached or hidden is dropped; the timer
			// keeps running and tries again later.
			SDKLog.d("AdBanner", "This AdBanner is invisible");
			if (adListener != null) {
				adListener.onAdError("This AdBanner is invisible");
			}
		}
	}

	/**
	 * Picks what to do from the switcher's child count: with 0 it wraps frontWebView in zero and
	 * adds it, with 1 it wraps backWebView in one, adds it and shows it, and with 2 it rewraps
	 * backWebView in one and shows it.
	 */
	private void onLoadAdFinish() {
		// New animations are chosen before any child is added or switched, so the change below
		// uses them.
		this.generateSwitchAnime();
		if (zero == null) {
			zero = new FrameLayout(context);
		}
		if (one == null) {
			one = new FrameLayout(context);
		}
		try {
			FrameLayout frameLayout;
			final ImageButton imageButton;
			switch (this.viewSwitcher.getChildCount()) {
			case 0:
				// The container gets a black background with alpha 0x90, so the page behind it
				// shows through partly.
				this.zero.setBackgroundColor(Color.argb(0x90, 0x00, 0x00, 0x00));
				frameLayout = new FrameLayout(context);
				frameLayout.removeAllViews();
				DisplayMetrics metrics = context.getResources().getDisplayMetrics();
				try {
					imageButton = new ImageButton(context);
					InputStream closeImage = context.getAssets().open("tormevex_close.png");
					imageButton.setBackgroundDrawable(Drawable.createFromStream(closeImage, "tormevex_close.png"));
					closeImage.close();
					double density = metrics.density;
					// The close button is 25 dp square, for example 37 px at density 1.5 after the
					// int cast, while its right margin of 13 is raw pixels.
					int margin = (int) (0 * density);
					int closeSize = (int) (25 * density);
					FrameLayout.LayoutParams lpb = new FrameLayout.LayoutParams(closeSize, closeSize, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					lpb.setMargins(margin, margin, 13, margin);
					// A view can have only one parent, and addView throws if the web view is still
					// attached, so its old wrapper is emptied first, which also drops that
					// wrapper's old close button.
					ViewGroup parentView = (ViewGroup) frontWebView.getParent();
					if (parentView != null) {
						parentView.removeAllViews();
					}
					frameLayout.addView(frontWebView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
					frameLayout.addView(imageButton, lpb);
					// Closing stops the timer, empties the switcher so the next ad starts again in
					// a new front view, and schedules one request after Delay_2Mins.
					imageButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								mHandler.removeMessages(256);
								viewSwitcher.removeAllViews();
								if (adListener != null) {
									adListener.onAdClose();
								}
								mHandler.sendEmptyMessageDelayed(256, Delay_2Mins * 1000);
							} catch (Exception e) {
							}
						}
					});

				} catch (IOException e1) {
					e1.printStackTrace();
				}
				zero.removeAllViews();
				zero.addView(frameLayout);
				this.viewSwitcher.addView(zero);
				if (adListener != null) {
					adListener.onAdShow(adbanner);
				}
				// Impression URLs are sent only once the page has loaded and been placed in the
				// switcher.
				showTrack(frontWebView.ad.imp);
				break;
			case 1:
				one.setBackgroundColor(Color.argb(0x90, 0x00, 0x00, 0x00));
				frameLayout = new FrameLayout(context);
				frameLayout.removeAllViews();
				DisplayMetrics metrics1 = context.getResources().getDisplayMetrics();
				try {
					imageButton = new ImageButton(context);
					InputStream closeImage = context.getAssets().open("tormevex_close.png");
					imageButton.setBackgroundDrawable(Drawable.createFromStream(closeImage, "tormevex_close.png"));
					closeImage.close();
					double density = metrics1.density;
					int margin = (int) (0 * density);
					int closeSize = (int) (25 * density);
					FrameLayout.LayoutParams lpb = new FrameLayout.LayoutParams(closeSize, closeSize, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					lpb.setMargins(margin, margin, 13, margin);
					ViewGroup parentView = (ViewGroup) backWebView.getParent();
					if (parentView != null) {
						parentView.removeAllViews();
					}
					frameLayout.addView(backWebView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
					frameLayout.addView(imageButton, lpb);
					imageButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								mHandler.removeMessages(256);
								viewSwitcher.removeAllViews();
								if (adListener != null) {
									adListener.onAdClose();
								}
								mHandler.sendEmptyMessageDelayed(256, Delay_2Mins * 1000);
							} catch (Exception e) {

							}
						}
					});

				} catch (IOException e) {
					e.printStackTrace();
				}
				one.removeAllViews();
				one.addView(frameLayout);
				// Clearing the front view's client stops its page events from reaching
				// adWebClient, whose callback would otherwise call onLoadAdFinish again.
				this.frontWebView.setWebViewClient(null);
				this.viewSwitcher.addView(one);
				// ViewSwitcher shows only its first added child by itself, so the new container
				// has to be selected here for the in and out animations to run.
				this.viewSwitcher.setDisplayedChild(this.viewSwitcher.indexOfChild(one));
				if (adListener != null) {
					adListener.onAdShow(adbanner);
				}
				showTrack(backWebView.ad.imp);
				break;
			// Both containers are already in the switcher here, so one is refilled in place
			// instead of being added again.
			case 2:
				one.setBackgroundColor(Color.argb(0x90, 0x00, 0x00, 0x00));
				frameLayout = new FrameLayout(context);
				frameLayout.removeAllViews();
				DisplayMetrics metrics2 = context.getResources().getDisplayMetrics();
				try {
					imageButton = new ImageButton(context);
					InputStream closeImage = context.getAssets().open("tormevex_close.png");
					imageButton.setBackgroundDrawable(Drawable.createFromStream(closeImage, "tormevex_close.png"));
					closeImage.close();
					double density = metrics2.density;
					int margin = (int) (0 * density);
					int closeSize = (int) (25 * density);
					FrameLayout.LayoutParams lpb = new FrameLayout.LayoutParams(closeSize, closeSize, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					lpb.setMargins(margin, margin, 13, margin);
					ViewGroup parentView = (ViewGroup) backWebView.getParent();
					if (parentView != null) {
						parentView.removeAllViews();
					}
					frameLayout.addView(backWebView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
					frameLayout.addView(imageButton, lpb);
					imageButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								mHandler.removeMessages(256);
								viewSwitcher.removeAllViews();
								if (adListener != null) {
									adListener.onAdClose();
								}
								mHandler.sendEmptyMessageDelayed(256, Delay_2Mins * 1000);
							} catch (Exception e) {


							}
						}
					});

				} catch (IOException e) {
					e.printStackTrace();
				}
				one.removeAllViews();
				one.addView(frameLayout);
				this.frontWebView.setWebViewClient(null);
				this.viewSwitcher.setDisplayedChild(this.viewSwitcher.indexOfChild(one));
				if (adListener != null) {
					adListener.onAdShow(adbanner);
				}
				showTrack(backWebView.ad.imp);
				break;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each URL is queued as task 261, and because onResult and onError only act on task 256, the
	 * replies to these tracks are ignored.
	 */
	private void showTrack(ArrayList<String> imp) {
		try {
			for (String imp_track : imp) {
				HttpUtil.AddTaskToQueueHead(imp_track, null, 261, new TrackParser(), this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 发送广告展示URL
	 * 
	 * @param showTrackUrls
	 */
	private void sendShowTrack(ArrayList<String> showTrackUrls) {
		try {
			for (String imp_track : showTrackUrls) {
				HttpUtil.AddTaskToQueueHead(imp_track, null, 260, new TrackParser(), this);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Created lazily in onLoadAdFinish; zero holds the front web view and one holds the back web
	 * view once they are added to the switcher.
	 */
	FrameLayout zero = null;
	FrameLayout one = null;

	public void switchAdView() {
	}

	/**
	 * Uses a random type from SwitchAnimeFactory and installs its in and out animations for the
	 * current adSize.
	 */
	private void generateSwitchAnime() {
		int animeType = SwitchAnimeFactory.randomAnimeType();
		// A type equal to the previous one leaves the animations already on the switcher in place;
		// since lastAnimeType starts at 1, a first pick of 1 leaves the switcher with no
		// animations at all.
		if (lastAnimeType == animeType) {
			return;
		} else {
			lastAnimeType = animeType;
		}
		SwitchAnime switchAnime = SwitchAnimeFactory.getSwitchAnimation(animeType);
		this.viewSwitcher.setInAnimation(switchAnime.getSwitchInAnime(this.adSize));
		Animation outAnime = switchAnime.getSwitchOutAnime(this.adSize);
		outAnime.setAnimationListener(new SwitchAnimeListener());
		this.viewSwitcher.setOutAnimation(outAnime);
	}
	/**
	 * Attached only to the out animation, so switchAdView runs once the outgoing view has finished
	 * animating.
	 */
	private class SwitchAnimeListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation arg0) {
			switchAdView();
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationStart(Animation arg0) {
		}
	}

	@Override
	protected void onAttachedToWindow() {
		SDKLog.e("onAttachedToWindow ", this.requestInterval + " requestInterval ");
		// This is set before the first request because sendADRequest refuses to send while
		// isOnScreen is false.
		isOnScreen = true;
		// Re-applying the interval restarts the timer; an interval left at -1 by pause, or a
		// configured 0, keeps it stopped and also skips the immediate request below.
		setRefreshInterval(requestInterval);
		if (requestInterval != -1) {
			sendADRequest();
		}
		super.onAttachedToWindow();
	}

	@Override
	public int getVisibility() {
		return super.getVisibility();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Later calls to sendADRequest, including ones from messages already being handled, now
		// take the invisible branch.
		isOnScreen = false;
		// Detaching stops the timer so no refresh fires while the view is off-window; the interval
		// stays for the next attach.
		mHandler.removeMessages(256);
		super.onDetachedFromWindow();
	}

	/**
	 * Set as adWebClient's callback, so whichever web view finishes loading an ad page triggers
	 * onLoadAdFinish.
	 */
	private class AdViewCallback implements AdWebViewCallback {

		@Override
		public void onWebViewLoadFinish(WebView arg) {
			adbanner.onLoadAdFinish();
		}

		@Override
		public void onWebViewClick(WebView arg) {

		}

		@Override
		public void onPageStarted() {

		}
	}

	/**
	 * Created with no Looper argument, so it is bound to the thread that builds the view, and both
	 * the timed requests and the WebView work in handleMessage run on that thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 256 : // 定时请求广告
				// Returning without rescheduling is what ends the repeating timer after pause,
				// destory or an interval of 0 or -1.
				if (requestInterval == -1) {
					return;
				}
				// Without window focus this cycle sends nothing, but the timer is still
				// rescheduled so requests resume once focus returns.
				if (adbanner.hasWindowFocus()) {
					sendADRequest();
				}
				// Removing any pending 256 first keeps a single timer message in the queue, even
				// when setRefreshInterval or a close tap has already posted one.
				mHandler.removeMessages(256);
				mHandler.sendEmptyMessageDelayed(256, requestInterval * 1000);

				break;
			// Message 261 carries the Ad placed in msg.obj by onResult; it is separate from task
			// id 261 used for impression tracks, which never reaches this handler.
			case 261 : // 加载获取到的广告
				Ad ad = (Ad) msg.obj;
				String adHTML = ad.html;
				// After the close button empties the switcher, the next ad goes into a new front view.
				if (frontWebView == null || viewSwitcher.getChildCount() == 0) {
					frontWebView = new AdWebView(context);
					adWebClient.setAd(ad);
					frontWebView.setAd(ad);
					frontWebView.getSettings().setSupportZoom(false);
					frontWebView.setBackgroundColor(0);
					frontWebView.setWebViewClient(adWebClient);
					frontWebView.loadDataWithBaseURL("", adHTML, "text/html", "UTF-8", "");
					if (adListener != null) {
						frontWebView.setBannerListener(adListener);
					}
				} else {
					// The back web view is created only once, and every later ad reloads into the
					// same instance.
					if (backWebView == null) {
						backWebView = new AdWebView(context);
						backWebView.setBackgroundColor(0);
						backWebView.getSettings().setSupportZoom(false);
					}
					adWebClient.setAd(ad);
					backWebView.setAd(ad);
					backWebView.setWebViewClient(adWebClient);
					backWebView.loadDataWithBaseURL("", adHTML, "text/html", "UTF-8", "");
					if (adListener != null) {
						backWebView.setBannerListener(adListener);
					}
				}
				break;
			default :
				break;
			}
		};
	};

	/**
	 * Stops timed refreshes without removing the ad already shown; calling setRefreshInterval with
	 * a positive value starts them again.
	 */
	public void pause() {
		try {
			requestInterval = -1;
			mHandler.removeMessages(256);
		} catch (Exception e) {
		}
	}

	/**
	 * Stops the timer, drops the listener and empties the switcher, then releases both web views
	 * and both containers so a later ad is built from scratch.
	 */
	public void destory() {
		try {
			requestInterval = -1;
			mHandler.removeMessages(256);
			if (adListener != null) {
				adListener = null;
			}
			viewSwitcher.removeAllViews();

			frontWebView = null;
			backWebView = null;
			one = null;
			zero = null;
		} catch (Exception e) {
		}
	}

	/**
	 * 该函数用于设置广告刷新的间隔时间 如果想消除自动更新功能 请将-1或0作为参数调用该函数即可<br>
	 * -1 : 表示终止刷新广告条广告
	 * 
	 * @param requestInterval
	 *            单位秒
	 */
	public void setRefreshInterval(int requestInterval) {
		// Both 0 and -1 are stored as -1, the one value that handleMessage and onAttachedToWindow
		// treat as stopped.
		if (requestInterval == -1 || requestInterval == 0) {
			this.requestInterval = -1;
			mHandler.removeMessages(256);
		} else {
			this.requestInterval = requestInterval;
			mHandler.removeMessages(256);
			// The first timed request comes one full interval after this call, for example 20000
			// ms for an interval of 20.
			mHandler.sendEmptyMessageDelayed(256, this.requestInterval * 1000);
		}
	}

	@Override
	public void onResult(Object type) {
		TaskEntity entity = (TaskEntity) type;
		// Only ad request replies are handled here; the results of impression tasks are dropped.
		if (entity.taskId == 256) {
			final Ad ad = (Ad) entity.outObject;
			// Only code 0 counts as success; any other code reports ad.msg to the listener.
			if (ad.code == 0) {
				mHandler.sendMessage(ActionMessage.obtain(261, ad));
			} else {
				if (adListener != null) {
					adListener.onAdError(ad.msg);
				}
				// Re-applying the current interval restarts the countdown, so the next attempt
				// comes a full interval after the failure, or never if the interval is -1.
				setRefreshInterval(requestInterval);
			}

		}
	}

	@Override
	public void onError(Object type) {
		TaskEntity entity = (TaskEntity) type;
		// A failed ad request reports the error message from the task and restarts the countdown
		// in the same way as a non-zero reply code.
		if (entity.taskId == 256) {
			if (adListener != null) {
				adListener.onAdError(entity.errorMsg.errorMessage);
			}
			setRefreshInterval(requestInterval);
		}
	}
}
