package com.tormevex.video;

import static com.tormevex.video.SdkHarness.finishPage;
import static com.tormevex.video.SdkHarness.flush;
import static com.tormevex.video.SdkHarness.sqad;
import static com.tormevex.video.SdkHarness.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.StandInAdServer;

/**
 * The SDK's example (see README): against the stand-in ad server, a banner in an activity and an
 * interstitial loaded and shown. The example plays the WebView's part: it reports each page as
 * finished and calls "sqad" as the ad's script would.
 */
@RunWith(RobolectricTestRunner.class)
public class AdExample {

	@Test
	public void run() throws Exception {
		StandInAdServer server = SdkHarness.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SdkHarness.Heard banner = new SdkHarness.Heard();
		SdkHarness.Heard interstitial = new SdkHarness.Heard();

		AdBanner adBanner = new AdBanner(activity, "banner");
		adBanner.setAdBannerListener(banner);
		activity.setContentView(adBanner);
		// The ad view exists once the ad response has arrived; the page is then reported as
		// finished, because Robolectric's WebView loads nothing.
		waitFor(() -> adBanner.frontWebView != null);
		finishPage(adBanner.frontWebView);

		InterstitialAd interstitialAd = new InterstitialAd(activity, "landing");
		interstitialAd.setInterstitialAdListener(interstitial);
		interstitialAd.loadInterstitialAd();
		waitFor(() -> interstitialAd.frontWebView != null);
		finishPage(interstitialAd.frontWebView);
		interstitialAd.showInterstitialAd(activity);
		// Runs the work that showing posts to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		String html = interstitialAd.frontWebView.ad.html;
		// Pulls the URL that the ad's script would pass to sqad.adShow out of the ad's HTML and
		// passes it as that script would; (?s) lets .* span line breaks.
		sqad(interstitialAd.frontWebView).adShow(html.replaceAll("(?s).*sqad\\.adShow\\('([^']*)'\\).*", "$1"));
		// Lets the queued tracking requests reach the server before they are printed.
		flush();

		System.out.println("banner listener heard: " + banner.events);
		System.out.println("interstitial listener heard: " + interstitial.events);
		for (String request : server.requests()) {
			if (request.startsWith("/track/")) {
				System.out.println("tracking hit: " + request);
			}
		}
		server.stop();
	}
}
