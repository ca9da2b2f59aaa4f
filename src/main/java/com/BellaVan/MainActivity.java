/*
 * Hosts the Egret native runtime as a portrait activity. onCreate releases the bundled data,
 * configures the runtime, registers the JavaScript bridges and initializes the runtime with the
 * game URL. It then shows the runtime view with a splash image over it, which is removed after 5
 * seconds. TGSDK receives the activity-result and permission callbacks. The bridge classes read
 * the public nativeAndroid field in their constructors, so that field must be assigned before they
 * are built.
 */
package com.BellaVan;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.utils.UnzipAssets;
import com.gzyr.BellaVan.TAP.R;
import com.ixderia.sgsdk.tgsdklib.TGSDK;

import org.egret.egretnativeandroid.EgretNativeAndroid;

public class MainActivity extends Activity {
	private final String TAG = "MainActivity";

	public EgretNativeAndroid nativeAndroid;
	private ImageView img_splash;// 启动图
	private Activity self;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the runtime is created, so the data is in place by the time the runtime
		// starts.
		UnzipAssets.releaseData(this, "data.zip");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		String url = "http://tool.egret-labs.org/Weiduan/game/index.html";
		nativeAndroid = new EgretNativeAndroid(this);
		// If this check fails, only a toast appears. No content view is set and no bridge is
		// registered.
		if (nativeAndroid.checkGlEsVersion()) {
			nativeAndroid.config.showFPS = false;
			nativeAndroid.config.fpsLogTime = -1;
			nativeAndroid.config.disableNativeRender = false;
			nativeAndroid.config.clearCache = true;
			nativeAndroid.config.loadingTimeout = 0;

			self = this;
			// This must come after nativeAndroid is assigned, because BannerAD and VideoAD copy
			// the field in their constructors. It runs before initialize, so the hooks are in
			// place before the game starts.
			setExternalInterfaces();

			// On failure it returns before setContentView, so neither the runtime view nor the
			// splash is shown.
			if (!nativeAndroid.initialize(url)) {
				Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
				return;
			}
			Log.d(TAG, "onCreate main -->>");
			setContentView(nativeAndroid.getRootFrameLayout());
			// --------------------------------------------------------------
			getWindow().setBackgroundDrawableResource(R.drawable.splash);// 启动画面
			showSplash();
			// --------------------------------------------------------------
		} else {
			Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		TGSDK.onActivityResult(this, requestCode, resultCode, data);
	}

	// 申请权限的回调
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		TGSDK.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	private void setExternalInterfaces() {
		new BannerAD(this);
		new VideoAD(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 监听返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The key event still reaches the default Activity handling afterwards, so exitGame is
			// not the only reaction to Back.
			nativeAndroid.exitGame();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * String.split drops trailing empty strings, so "a,1,," gives two elements, and an empty input
	 * gives one empty element.
	 */
	public String[] splitStr(String str) {
		return str.split(",");
	}

	// -----------------------------------------------------------------启动图
	/** 显示启动界面 */
	private void showSplash() {
		// 设置启动图大小
		Log.d(TAG, "showSplash-->>");
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		// The image is added to the parent of the runtime layout. Because it is added last, it is
		// drawn above the game view.
		ViewGroup mRootView = (ViewGroup) nativeAndroid.getRootFrameLayout().getParent();
		// 初始化启动图
		img_splash = new ImageView(this);
		img_splash.setLayoutParams(layoutParams);
		img_splash.setImageResource(R.drawable.splash);
		mRootView.addView(img_splash);// 将启动图盖在启动画面上

		// -------------Handler做到延时移除启动图
		Handler mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message message) {
				// The null check makes a second message harmless once the image has been removed.
				if (img_splash != null) {
					// The Handler was created on the UI thread in onCreate, so this runs on that
					// thread and may change views.
					ViewGroup rootView = (ViewGroup) nativeAndroid.getRootFrameLayout().getParent();
					rootView.removeView(img_splash);
					img_splash = null;
				}
				return false;
			}
		});
		// 5000ms 后执行上面handleMessage中的移除启动图
		mHandler.sendEmptyMessageDelayed(0, 5000);
	}

	// -------------------------------------------------------------------启动图

}
