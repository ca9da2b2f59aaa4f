/*
 * Robolectric tests of MainActivity's start-up, ad bridge and back key, checked through what
 * reaches the game. Messages to the game are read from the log under EgretNativeAndroid.TAG and
 * cleared on each read, so tests call gameReceived once after start to drop start-up messages.
 * Every test runs with OpenGL ES 2.0 reported unless it sets another version before start.
 */
package com.BellaVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;


import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * reqGlEsVersion holds the major version in the upper 16 bits and the minor in the lower, so
	 * 0x20000 is 2.0 and 0x10001 is 1.1; it must be set before start, because the activity checks
	 * it while being created.
	 */
	private void setGlEsVersion(int version) {
		Context app = RuntimeEnvironment.getApplication();
		ConfigurationInfo info = new ConfigurationInfo();
		info.reqGlEsVersion = version;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
	}

	private MainActivity start() {
		// setup() drives the activity through create, start and resume and makes it visible before
		// returning it.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** What Java sent to the game since the last call, as "name message". */
	private List<String> gameReceived() {
		List<String> got = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(EgretNativeAndroid.TAG)) {
			got.add(item.msg);
		}
		ShadowLog.clear();
		return got;
	}

	@Before
	public void openGl() {
		setGlEsVersion(0x20000);
	}

	@Test
	public void startExtractsDataInitialisesRuntimeAndRemovesSplashAfterFiveSeconds() throws Exception {
		MainActivity activity = start();
		File data = new File(activity.getFilesDir(), "game/config.json");
		// The file under files/game must exist and hold the version key, showing that the bundled
		// data was unpacked during start.
		assertTrue(Files.readString(data.toPath()).contains("\"version\":1"));
		assertTrue(gameReceived().contains("initialize http://tool.egret-labs.org/Weiduan/game/index.html"));
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(activity.nativeAndroid.getRootFrameLayout(), content.getChildAt(0));
		assertEquals(2, content.getChildCount());
		assertTrue(content.getChildAt(1) instanceof ImageView);

		// The splash ImageView is still present at 4.9 s and gone by 5.1 s, which pins its removal
		// to about five seconds after start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertEquals(2, content.getChildCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(1, content.getChildCount());
	}

	@Test
	public void bannerCallsReachTgsdkAndAnswerTheGame() {
		MainActivity activity = start();
		// ShadowLog.clear empties every tag, so the TGSDK entry read below is the first one
		// produced by this call.
		gameReceived();
		android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int w = dm.widthPixels, h = dm.heightPixels;
		assertTrue(activity.nativeAndroid.callFromGame("javaSetBannerConf", "banner1,1,2,3,4,30,1"));
		// On a 1080x1920 screen this gives width 972, height 194 and x 54, and y = 1697 + (1920 -
		// 1923) / 2 = 1696, because Java integer division truncates -3/2 to -1.
		String expected = "setBannerConfig banner1 TGBannerNormal x=" + (w - (int) (w * 0.9)) / 2
				+ " y=" + (w * 1006 / 640 + (h - w * 1140 / 640) / 2) + " width=" + (int) (w * 0.9)
				+ " height=" + (int) (w * 0.18) + " interval=30";
		assertEquals(expected, ShadowLog.getLogsForTag("TGSDK").get(0).msg);

		activity.nativeAndroid.callFromGame("javaShowBannerAD", "banner1");
		assertEquals(List.of("jsShowInfo {\"code\":1,\"msg\":\"广告加载并展示成功\"}"), gameReceived());
		// An empty banner id is answered with code -1 instead of a show.
		activity.nativeAndroid.callFromGame("javaShowBannerAD", "");
		assertEquals(List.of("jsShowInfo {\"code\":-1,\"msg\":\"没有加载Banner\"}"), gameReceived());
		activity.nativeAndroid.callFromGame("javaCloseBannerAD", "banner1");
		// Closing sends two messages, and the list comparison requires this order.
		assertEquals(List.of("jsShowInfo {\"code\":0,\"msg\":\"isClose\"}", "jsShowInfo {\"code\":0,\"msg\":\"closeBanner\"}"),
				gameReceived());
	}

	@Test
	public void rewardVideoCallsAnswerTheGame() {
		MainActivity activity = start();
		gameReceived();
		activity.nativeAndroid.callFromGame("javaShowVideoAD", "scene1");
		List<String> got = gameReceived();
		assertTrue(got.contains("jsShowInfo {\"code\":1,\"msg\":\"javaShowVideoAD\"}"));
		int lottery = got.indexOf("jsShowVideoAD {\"code\":1,\"msg\":\"isCanLottery\"}");
		int closed = got.indexOf("jsShowVideoAD {\"code\":0,\"msg\":\"isClosed\"}");
		// Within one call, the lottery message must come before the closed message.
		assertTrue(lottery >= 0 && closed > lottery);

		// An empty scene is answered with code -1 under the same message name.
		activity.nativeAndroid.callFromGame("javaShowVideoAD", "");
		assertEquals(List.of("jsShowInfo {\"code\":-1,\"msg\":\"javaShowVideoAD\"}"), gameReceived());
		activity.nativeAndroid.callFromGame("javaCloseVideoAD", "scene1");
		assertTrue(gameReceived().contains("jsShowInfo {\"code\":0,\"msg\":\"closeVideo\"}"));
	}

	@Test
	public void backKeyExitsTheGameAndFinishes() {
		MainActivity activity = start();
		// A full press is dispatched, down and then up; the test does not pin which of the two
		// triggers the exit.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(gameReceived().contains("exitGame http://tool.egret-labs.org/Weiduan/game/index.html"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutOpenGlEs2TheRuntimeIsNotInitialised() {
		setGlEsVersion(0x10001);
		MainActivity activity = start();
		// The toast text is compared exactly, so any change to the message breaks this test.
		assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
		for (String line : gameReceived()) {
			assertFalse(line.startsWith("initialize"));
		}
		// With no runtime set up, callFromGame returns false for a name that the other tests
		// accept.
		assertFalse(activity.nativeAndroid.callFromGame("javaShowVideoAD", "scene1"));
	}
}
