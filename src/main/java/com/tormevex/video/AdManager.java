/*
 * Holds one shared AdManager whose initAdManager is called by each AdBanner. Every call passes the
 * key to ConfigureModule. Only the first call creates the download folder, loads App and Device
 * info, and starts DownloadService when getNetWorkState returns 1.
 */
package com.tormevex.video;

import android.content.Context;

import java.io.File;

public final class AdManager {
	public static long interstLastUpdate;
	public static long splashLastUpdate;
	/**
	 * 已初始化过了
	 */
	private boolean isInited = false;
	/**
	 * Created eagerly when the class loads, so the null check in getInstance finds it already set.
	 */
	private static AdManager instance = new AdManager();

	/**
	 * 单例方法出口
	 * 
	 * @return
	 */
	public static AdManager getInstance() {
		if (instance == null) {
			synchronized (AdManager.class) {
				if (instance == null) {
					instance = new AdManager();
				}
			}
		}
		return instance;
	}

	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * 初始化配置模块，首次调用时创建下载目录、初始化App与设备信息，WiFi下启动下载服务
	 * 
	 * @param context
	 * @param magicKey
	 */
	public void initAdManager(Context context, String magicKey) {
		// This runs on every call, before the isInited check, so each new magic key still reaches
		// ConfigureModule.
		ConfigureModule.initConfigModule(context, magicKey);
		if (isInited)
			return;
		try {
			File file = new File(DownloadService.DL_PATH);
			if (!file.exists())
				file.mkdirs();
			/* 初始化app */
			App.initAppInfo(context);
			Device.initDeviceInfo(context);

			int network = Device.getNetWorkState(context);
			if (network == 1)
				DownloadService.actionDownloadService(context, "e", null);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// The flag is set even when setup threw, so a failed setup is not retried on later calls.
		isInited = true;
	}
}
