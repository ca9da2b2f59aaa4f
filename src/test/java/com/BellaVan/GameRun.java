/*
 * Robolectric harness that starts MainActivity with OpenGL ES 2.0 reported, then replays
 * game-to-Java calls from the calls system property and prints, after each one, what was sent back
 * to the game. Messages are read from the log under EgretNativeAndroid.TAG, which is cleared after
 * each print, so every block shows only new lines.
 */
package com.BellaVan;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start under Robolectric (see README): MainActivity on a device with OpenGL ES 2.0,
 * then the game's calls from -Dcalls="name=message;name=message", each followed by what the game
 * received back.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRun {

	@Test
	public void run() {
		ConfigurationInfo gl = new ConfigurationInfo();
		gl.reqGlEsVersion = 0x20000;
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		printReceived();
		for (String call : System.getProperty("calls", "").split(";")) {
			if (!call.isEmpty()) {
				// Splits at the first "=" only, so "javaShowVideoAD=a=b" passes the message "a=b",
				// and a call without "=" gets ""; empty parts, such as one after a trailing ";",
				// are skipped.
				String[] parts = call.split("=", 2);
				String message = parts.length > 1 ? parts[1] : "";
				System.out.println("game calls " + parts[0] + "(\"" + message + "\")");
				if (!activity.nativeAndroid.callFromGame(parts[0], message)) {
					System.out.println("  no interface named " + parts[0]);
				}
				printReceived();
			}
		}
	}

	private static void printReceived() {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(EgretNativeAndroid.TAG)) {
			System.out.println("  runtime: " + item.msg);
		}
		ShadowLog.clear();
	}
}
