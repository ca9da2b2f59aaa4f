/*
 * Downloads promoted app packages into DL_PATH, one at a time on a background thread. Action "b"
 * downloads one URL; action "e" replays today's saved records whose target file is missing. For
 * each download, the saved record with the same URL, if any, supplies tracking URLs: its
 * download-start list is sent just before the transfer runs and its download-success list after it
 * succeeds, each URL queued on HttpUtil.
 */
package com.tormevex.video;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import com.dorrarex.SDK.a.DownloadCallback;
import com.dorrarex.SDK.a.DownloadRequest;
import com.dorrarex.SDK.a.DownloadTask;
import com.tormevex.video.net.HttpUtil;
import com.tormevex.video.utils.DatabaseUtils;
import com.tormevex.video.utils.Record;
import com.tormevex.video.utils.SDKLog;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载推广的应用。"b": 下载 bundle 里的 lpg；"e": 补下今天保存过、文件还不在 DL_PATH 的记录。
 */
public class DownloadService extends Service {
	/**
	 * Computed once, when the class loads, from the primary external storage directory.
	 */
	public static final String DL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TormeVex/download/";
	/**
	 * A single thread keeps downloads sequential in submission order and off the main thread,
	 * where onStartCommand runs.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static void actionDownloadService(Context context, String action, Bundle bundle) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.setAction(action);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "b".equals(intent.getAction())) {
			download(intent.getStringExtra(ParserTags.lpg), intent.getStringExtra(ParserTags.pkg));
		} else if (intent != null && "e".equals(intent.getAction())) {
			for (Record record : DatabaseUtils.getTodayRecords(this)) {
				if (!targetFile(record.getUrl(), record.getPkgName()).exists()) {
					download(record.getUrl(), record.getPkgName());
				}
			}
		}
		// If the process is killed, the system does not recreate the service until a new
		// startService call arrives.
		return START_NOT_STICKY;
	}

	private void download(String url, String pkg) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// Looked up on the calling thread before queuing; null means no tracking is sent for this
		// URL.
		final Record record = DatabaseUtils.getRecordByUrl(this, url);
		// A null checksum skips the MD5 check; the request id is the current time in milliseconds.
		DownloadRequest request = new DownloadRequest(url, targetFile(url, pkg), null, String.valueOf(System.currentTimeMillis()));
		final DownloadTask task = new DownloadTask(this, request, new DownloadCallback() {
			@Override
			public void onSuccess(DownloadRequest request) {
				if (record != null) {
					sendTrack(record.getDownsucc());
				}
			}

			@Override
			public void onFailure(DownloadRequest request) {
				SDKLog.e("DownloadService", "download failed: " + request.getUrl());
			}
		}, false) {
		};
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (record != null) {
					sendTrack(record.getDownstart());
				}
				task.execute();
			}
		});
	}

	/** 有包名时以包名命名，否则用 URL 的文件名 */
	private static File targetFile(String url, String pkg) {
		String name = TextUtils.isEmpty(pkg) ? Uri.parse(url).getLastPathSegment() : pkg + ".apk";
		return new File(DL_PATH, name);
	}

	private static void sendTrack(String urls) {
		if (TextUtils.isEmpty(urls)) {
			return;
		}
		// Each URL is pushed to the head of HttpUtil's queue, ahead of older tasks, so "u1@@u2"
		// puts u2 ahead of u1 unless the worker has already taken u1.
		for (String url : urls.split("@@")) {
			HttpUtil.AddTaskToQueueHead(url, null, 261, new TrackParser(), null);
		}
	}
}
