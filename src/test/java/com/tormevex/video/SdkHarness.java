/*
 * Static helpers shared by AdSdkTest and AdExample. start must run first: it clears the SDK's
 * singletons and stores the server in a static field that flush, count and adRequests read. The
 * wait helpers run the main looper between checks, so work the SDK posts to the main thread gets
 * run while the test waits.
 */
package com.tormevex.video;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.tormevex.video.net.HttpUtil;
import com.tormevex.video.net.TaskEntity;
import com.tormevex.video.utils.PreferencesHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import adserver.StandInAdServer;

/**
 * What the SDK's tests and example share: the stand-in server with the SDK's process-wide state
 * cleared, waiting while the main looper runs, and the WebView's part, which Robolectric's
 * WebView does not play.
 */
class SdkHarness {
	static StandInAdServer server;

	static StandInAdServer start() throws Exception {
		// Private fields reset by reflection, so an SDK set up by an earlier test initialises
		// again.
		clear(AdManager.class, AdManager.getInstance(), "isInited", false);
		clear(PreferencesHelper.class, null, "instance", null);
		App.isInited = false;
		AdManager.interstLastUpdate = 0;
		return server = StandInAdServer.start(new File("stubs/adserver/ads.json"));
	}

	private static void clear(Class<?> type, Object target, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	static void waitFor(BooleanSupplier condition) {
		// Ten seconds of real time; each pass runs the main looper, then sleeps 10 ms so the SDK's
		// other threads can progress.
		long end = System.nanoTime() + 10_000_000_000L;
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until every HTTP task queued so far has run. */
	static void flush() {
		final boolean[] done = { false };
		// Either callback ends the wait: the server has no /flush route and answers it with 404.
		HttpUtil.AddTaskToQueueTail(server.base() + "/flush", 0, null, null, new TaskEntity.OnResultListener() {
			public void onResult(Object result) {
				done[0] = true;
			}

			public void onError(Object result) {
				done[0] = true;
			}
		});
		waitFor(() -> done[0]);
	}

	static long count(String fragment) {
		return server.requests().stream().filter(r -> r.contains(fragment)).count();
	}

	static long adRequests(String key) {
		// Requests are logged as "path body", so this matches the start of an ad request's JSON,
		// such as {"ad":{"magic_key":"banner".
		return count("/Api/AdTrack/index {\"ad\":{\"magic_key\":\"" + key + "\"");
	}

	static void finishPage(WebView view) {
		shadowOf(view).getWebViewClient().onPageFinished(view, "");
	}

	static JavaScriptInterface sqad(WebView view) {
		// The object the SDK registered under "sqad", the name the server's ad HTML calls.
		return (JavaScriptInterface) shadowOf(view).getJavascriptInterface("sqad");
	}

	/** Records what the SDK's listeners hear. */
	static class Heard implements AdBannerListener, InterstitialAdListener {
		final List<String> events = new ArrayList<>();

		public void onAdShow(AdBanner adBanner) {
			events.add("show");
		}

		public void onAdClick() {
			events.add("click");
		}

		public void onAdClose() {
			events.add("close");
		}

		public void onAdError(String msg) {
			events.add("error " + msg);
		}

		public void onInterstitialAdReady() {
			events.add("ready");
		}

		public void onInterstitialAdFailed(String msg) {
			events.add("failed " + msg);
		}

		public void onInterstitialAdClick() {
			events.add("click");
		}

		public void onInterstitialAdClose() {
			events.add("close");
		}
	}
}
