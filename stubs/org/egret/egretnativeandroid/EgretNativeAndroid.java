// Stand-in for the Egret Native runtime (a game engine, not rebuilt here). It keeps the game URL
// and loads nothing; it keeps the interfaces the app registers, lets the game side call them by
// name (callFromGame), and logs under the tag "EgretNative" what Java sends to the game.
package org.egret.egretnativeandroid;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.HashMap;
import java.util.Map;

public class EgretNativeAndroid {
	public static final String TAG = "EgretNative";

	public static class Config {
		public boolean showFPS;
		public int fpsLogTime;
		public boolean disableNativeRender;
		public boolean clearCache;
		public long loadingTimeout;
	}

	public final Config config = new Config();
	private final Context context;
	private final FrameLayout rootFrameLayout;
	private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
	private String url;

	public EgretNativeAndroid(Context context) {
		this.context = context;
		this.rootFrameLayout = new FrameLayout(context);
	}

	public boolean checkGlEsVersion() {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
	}

	public boolean initialize(String url) {
		this.url = url;
		Log.i(TAG, "initialize " + url);
		return true;
	}

	public FrameLayout getRootFrameLayout() {
		return rootFrameLayout;
	}

	public void exitGame() {
		Log.i(TAG, "exitGame " + url);
	}

	public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
		interfaces.put(name, callback);
	}

	/** Java to the game: logged as "name message". */
	public void callExternalInterface(String name, String message) {
		Log.i(TAG, name + " " + message);
	}

	/** The game to Java, as its script calls a registered interface; false when none has that name. */
	public boolean callFromGame(String name, String message) {
		INativePlayer.INativeInterface callback = interfaces.get(name);
		if (callback == null) {
			return false;
		}
		callback.callback(message);
		return true;
	}
}
