/*
 * Robolectric tests driving AdBanner, InterstitialAd, AdManager, DownloadService and AdActivity
 * against StandInAdServer, started fresh for each test through SdkHarness.start. Results are read
 * from two sides: the listener events collected in heard and the requests the server logged,
 * counted with count and adRequests. Delayed work is run by moving the main looper's clock with
 * idleFor, while HTTP done on other threads is awaited with waitFor or flush. Intents the SDK
 * starts are taken from the activity's shadow.
 */
package com.tormevex.video;

import static com.tormevex.video.SdkHarness.adRequests;
import static com.tormevex.video.SdkHarness.count;
import static com.tormevex.video.SdkHarness.finishPage;
import static com.tormevex.video.SdkHarness.flush;
import static com.tormevex.video.SdkHarness.sqad;
import static com.tormevex.video.SdkHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.tormevex.video.utils.DatabaseUtils;
import com.tormevex.video.utils.PreferencesHelper;
import com.tormevex.video.utils.Record;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import adserver.StandInAdServer;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
	private StandInAdServer server;
	private Activity activity;
	/**
	 * Shadow of the activity; each getNextStartedActivity or getNextStartedService call takes the
	 * next intent it started.
	 */
	private ShadowActivity started;
	private final SdkHarness.Heard heard = new SdkHarness.Heard();

	@Before
	public void start() throws Exception {
		server = SdkHarness.start();
		activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
		started = shadowOf(activity);
	}

	@After
	public void stop() {
		server.stop();
	}

	private static void idleFor(int seconds) {
		// Moves the main looper's clock forward, running every task whose delay falls within the
		// span, so refresh timers fire without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Loads an ad for the key through an InterstitialAd and gives back its AdWebView. */
	private AdWebView adFor(String key) {
		InterstitialAd interstitial = new InterstitialAd(activity, key);
		interstitial.loadInterstitialAd();
		waitFor(() -> interstitial.frontWebView != null);
		// Reset after the load, as SdkHarness.start does, so a further adFor in the same test can
		// load again.
		AdManager.interstLastUpdate = 0;
		return interstitial.frontWebView;
	}

	private AdBanner bannerWithConfig(String key) {
		// This banner only starts the config fetch; the wait holds until ConfigureModule has a
		// status for the key, and the banner returned is built once that config is known.
		new AdBanner(activity, key);
		waitFor(() -> ConfigureModule.getConfigureData(key, "status") != null);
		return new AdBanner(activity, key);
	}

	@Test
	public void bannerShowsRefreshesIntoTheBackViewAndCloses() {
		// The key is sent normalised: "Ban ner" is counted below as key=banner, and the 320x50
		// size reaches the page as width:320px;height:50px.
		AdBanner banner = new AdBanner(activity, AdSize.Size_320X50, "Ban ner");
		banner.setAdBannerListener(heard);
		activity.setContentView(banner);
		waitFor(() -> banner.frontWebView != null);
		// Banner requests carry ad_type 2 in their JSON body; interstitial requests carry 3.
		assertEquals(1, count("\"ad_type\":2}"));
		assertTrue(banner.frontWebView.ad.html.contains("width:320px;height:50px"));
		finishPage(banner.frontWebView);
		assertEquals(List.of("show"), heard.events);
		// The first ad sits inside banner.zero, the view the switcher starts on.
		ViewGroup front = (ViewGroup) banner.zero.getChildAt(0);
		assertSame(banner.frontWebView, front.getChildAt(0));
		waitFor(() -> count("/track/imp?key=banner") == 1);

		// Twenty seconds on, the banner loads into backWebView and switches to banner.one.
		idleFor(20);
		waitFor(() -> banner.backWebView != null);
		finishPage(banner.backWebView);
		assertSame(banner.one, banner.viewSwitcher.getCurrentView());
		assertSame(banner.backWebView, ((ViewGroup) banner.one.getChildAt(0)).getChildAt(0));
		waitFor(() -> count("/track/imp?key=banner") == 2);

		AdWebView closedFront = banner.frontWebView;
		((ViewGroup) banner.one.getChildAt(0)).getChildAt(1).performClick();
		assertEquals(0, banner.viewSwitcher.getChildCount());
		assertEquals(List.of("show", "show", "close"), heard.events);
		// No new request within 119 seconds of closing; by 121 seconds the third has gone out and
		// a new front view fills zero again.
		idleFor(119);
		flush();
		assertEquals(2, adRequests("banner"));
		idleFor(2);
		waitFor(() -> adRequests("banner") == 3);
		flush();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(closedFront, banner.frontWebView);
		finishPage(banner.frontWebView);
		assertSame(banner.frontWebView, ((ViewGroup) banner.zero.getChildAt(0)).getChildAt(0));
		waitFor(() -> count("/track/imp?key=banner") == 3);
	}

	@Test
	public void bannerRequestsAgainOnReattachWhateverOtherBannersDo() {
		AdBanner banner = new AdBanner(activity, "banner");
		activity.setContentView(banner);
		flush();
		assertEquals(1, adRequests("banner"));
		// A second banner that is never attached does not stop this one's 20-second refresh.
		new AdBanner(activity, "landing");
		idleFor(20);
		flush();
		assertEquals(2, adRequests("banner"));
		// Detaching and attaching again sends a request without waiting for the timer.
		activity.setContentView(new FrameLayout(activity));
		activity.setContentView(banner);
		flush();
		assertEquals(3, adRequests("banner"));
	}

	@Test
	public void countsOfAnEarlierDayDoNotLimitToday() {
		AdBanner banner = bannerWithConfig("capped");
		InterstitialAd interstitial = new InterstitialAd(activity, "capped");
		// Counts of 5 dated yesterday; both the banner and the interstitial still send a request.
		activity.getSharedPreferences("TormeVexAd", Context.MODE_PRIVATE).edit().putInt("banner_times", 5)
				.putInt("b_lasttime", Device.getToday() - 1).putInt("inter_times", 5)
				.putInt("i_lasttime", Device.getToday() - 1).commit();
		activity.setContentView(banner);
		interstitial.loadInterstitialAd();
		flush();
		assertEquals(2, adRequests("capped"));
	}

	@Test
	public void unknownBannerKeyGivesTheServersMessage() {
		AdBanner banner = new AdBanner(activity, "nosuchkey");
		banner.setAdBannerListener(heard);
		activity.setContentView(banner);
		waitFor(() -> !heard.events.isEmpty());
		// The server's msg for code 1001 passed on, behind Heard's "error " prefix.
		assertEquals(List.of("error unknown magic_key nosuchkey"), heard.events);
	}

	@Test
	public void dailyConfigIsFetchedOnceAndRulesTheRequests() {
		bannerWithConfig("banner");
		flush();
		// bannerWithConfig built two banners for the key, yet the config was fetched once.
		assertEquals(1, count("/conf?magic_key=banner"));

		activity.setContentView(bannerWithConfig("disabled"));
		flush();
		// No ad request for "disabled", although the banner is attached.
		assertEquals(0, adRequests("disabled"));

		activity.setContentView(bannerWithConfig("capped"));
		// One request through the first 44 seconds; a second only once 90 seconds have passed in
		// total.
		idleFor(44);
		flush();
		assertEquals(1, adRequests("capped"));
		idleFor(1);
		idleFor(45);
		flush();
		assertEquals(2, adRequests("capped"));
	}

	@Test
	public void interstitialLoadsShowsAndCloses() {
		InterstitialAd interstitial = new InterstitialAd(activity, "landing");
		interstitial.setInterstitialAdListener(heard);
		// Showing before anything is loaded adds no event, as the final list shows.
		interstitial.showInterstitialAd(activity);
		interstitial.loadInterstitialAd();
		waitFor(() -> interstitial.frontWebView != null);
		assertEquals(1, count("\"ad_type\":3}"));
		finishPage(interstitial.frontWebView);
		assertTrue(interstitial.isInterstitialAdReady());
		// Loading again while an ad is ready sends no second request.
		interstitial.loadInterstitialAd();
		flush();
		assertEquals(1, adRequests("landing"));

		interstitial.showInterstitialAd(activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(interstitial.frontWebView.isAttachedToWindow());
		waitFor(() -> count("/track/imp?key=landing") == 1);
		((ViewGroup) interstitial.frontWebView.getParent()).getChildAt(1).performClick();
		waitFor(() -> !interstitial.frontWebView.isAttachedToWindow());
		assertEquals(List.of("ready", "close"), heard.events);
	}

	@Test
	public void interstitialHonoursItsConfigAndFailsForAnUnknownKeyOrWithoutNetwork() {
		// The leading space and capital are dropped: requests are counted under "disabled".
		InterstitialAd disabled = new InterstitialAd(activity, " Disabled");
		waitFor(() -> ConfigureModule.getConfigureData("disabled", "status") != null);
		disabled.loadInterstitialAd();
		flush();
		assertEquals(0, adRequests("disabled"));

		InterstitialAd unknown = new InterstitialAd(activity, "nosuchkey");
		unknown.setInterstitialAdListener(heard);
		unknown.loadInterstitialAd();
		waitFor(() -> !heard.events.isEmpty());
		// Reset so the offline load below is not held back by the load just made.
		AdManager.interstLastUpdate = 0;
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// Without an active network the load fails at once, before the assertion, with no wait.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		InterstitialAd offline = new InterstitialAd(activity, "landing");
		offline.setInterstitialAdListener(heard);
		offline.loadInterstitialAd();
		// The SDK passes the server's msg on as "error msg ..."; Heard adds "failed ".
		assertEquals(List.of("failed error msg unknown magic_key nosuchkey", "failed network error!"), heard.events);

		shadowOf(connectivity).setActiveNetworkInfo(online);
		offline.loadInterstitialAd();
		waitFor(() -> offline.frontWebView != null);
		finishPage(offline.frontWebView);
		assertEquals("ready", heard.events.get(2));
	}

	@Test
	public void adClickOpensWhatTheAdTypeSaysAndTracksTheClick() {
		// Clicked through the "sqad" interface as the ad page does; the IT_CLK_PNT_DOWN_X
		// placeholder reaches the server as x=0.0.
		sqad(adFor("banner")).adClick(server.base() + "/track/clickpoint?key=banner&x=IT_CLK_PNT_DOWN_X");
		Intent browser = started.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(server.base() + "/landing/banner.html", browser.getDataString());
		waitFor(() -> count("/track/click?key=banner") == 1 && count("/track/clickpoint?key=banner&x=0.0") == 1);

		// The landing ad opens AdActivity with its landing page and saves a Record for that URL.
		sqad(adFor("landing")).adClick("");
		Intent landing = started.getNextStartedActivity();
		assertEquals(AdActivity.class.getName(), landing.getComponent().getClassName());
		assertEquals(server.base() + "/landing/app.html", landing.getStringExtra("url"));
		assertNotNull(DatabaseUtils.getRecordByUrl(activity, server.base() + "/landing/app.html"));

		Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("advertised://open"));
		// With an activity registered for the deep link, the click starts an intent for it.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(deepLink, new ResolveInfo());
		sqad(adFor("deeplink")).adClick("");
		assertEquals("advertised://open", started.getNextStartedActivity().getDataString());
		waitFor(() -> count("/track/click?key=deeplink") == 1);
	}

	private void runDownloadService(Intent intent, String action, String file) throws Exception {
		assertEquals(action, intent.getAction());
		// create then startCommand runs the service on this intent; the APK is saved under
		// DL_PATH, named after the ad's package.
		Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
		File apk = new File(DownloadService.DL_PATH, file);
		waitFor(apk::exists);
		assertArrayEquals(Files.readAllBytes(new File("stubs/adserver/files/app.apk").toPath()), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void downloadAdClickSavesARecordAndDownloadsTheApp() throws Exception {
		sqad(adFor("download")).adClick("");
		assertNotNull(DatabaseUtils.getRecordByUrl(activity, server.base() + "/files/app.apk"));
		runDownloadService(started.getNextStartedService(), "b", "com.example.advertised.apk");
		waitFor(() -> count("/track/downsucc?key=download") == 1 && count("/track/downstart?key=download") == 1
				&& count("/track/click?key=download") == 1);
	}

	@Test
	public void linksInTheAdPageDownloadApksOrOpenTheLandingPage() {
		AdWebView view = adFor("landing");
		WebViewClient client = shadowOf(view).getWebViewClient();
		// Returning true keeps the WebView from loading the URL itself; an .apk link starts the
		// download service with the URL in the lpg extra.
		assertTrue(client.shouldOverrideUrlLoading(view, server.base() + "/files/app.apk"));
		Intent download = started.getNextStartedService();
		assertEquals("b", download.getAction());
		assertEquals(server.base() + "/files/app.apk", download.getStringExtra(ParserTags.lpg));

		// Any other link opens AdActivity, with the ad's own landing page rather than the clicked
		// URL.
		assertTrue(client.shouldOverrideUrlLoading(view, server.base() + "/landing/other.html"));
		Intent landing = started.getNextStartedActivity();
		assertEquals(AdActivity.class.getName(), landing.getComponent().getClassName());
		assertEquals(server.base() + "/landing/app.html", landing.getStringExtra("url"));
	}

	@Test
	public void landingPageShowsItsUrlAndHandsDownloadsToTheService() {
		Intent intent = new Intent(activity, AdActivity.class).putExtra("url", server.base() + "/landing/app.html")
				.putExtra(ParserTags.pkg, "com.example.landing");
		AdActivity landing = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
		WebView page = (WebView) ((ViewGroup) landing.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(server.base() + "/landing/app.html", shadowOf(page).getLastLoadedUrl());
		// A download started on the landing page goes to the service, carrying the package given
		// to the activity.
		shadowOf(page).getDownloadListener().onDownloadStart(server.base() + "/files/app.apk", "", "", "", 0);
		Intent download = shadowOf(landing).getNextStartedService();
		assertEquals(server.base() + "/files/app.apk", download.getStringExtra(ParserTags.lpg));
		assertEquals("com.example.landing", download.getStringExtra(ParserTags.pkg));
	}

	@Test
	public void firstStartOnWifiDownloadsTodaysMissingRecords() throws Exception {
		Record record = new Record();
		record.setUrl(server.base() + "/files/app.apk");
		record.setPkgName("com.example.saved");
		record.setOwner(activity.getPackageName());
		record.setDayofyear(Device.getToday());
		DatabaseUtils.insertRecord(activity, record);
		// A connected Wi-Fi network; with it, initAdManager has the application start the service
		// with action "e" for today's Record.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		AdManager.getInstance().initAdManager(activity, "banner");
		runDownloadService(shadowOf(activity.getApplication()).getNextStartedService(), "e", "com.example.saved.apk");
	}

	@Test
	public void saveImeiKeepsValidIdsOfTheInputAndOfWhatWasSaved() {
		activity.getSharedPreferences("TormeVexAd", Context.MODE_PRIVATE).edit()
				.putString("IMEI", "8654321098765432_ZZ_").commit();
		// Each ID is the part before the first "_", upper-cased: the result holds A1B2C3D4E5F6A7
		// from the input and 8654321098765432 from the saved value, with order ignored.
		List<String> kept = PreferencesHelper.getInstance(activity).saveIMEI("a1b2c3d4e5f6a7_123_000000000000000");
		assertEquals(new HashSet<>(Arrays.asList("A1B2C3D4E5F6A7", "8654321098765432")), new HashSet<>(kept));
	}
}
