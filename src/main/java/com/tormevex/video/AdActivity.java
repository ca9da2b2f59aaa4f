/*
 * Opens a full-screen WebView on the URL passed in the launching intent and, when the page starts
 * a download, hands that URL and the intent's package name to DownloadService under action "b".
 */
package com.tormevex.video;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** 落地页：显示 intent 的 "url"，页面发起的下载交给 DownloadService */
public class AdActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String pkg = getIntent().getStringExtra(ParserTags.pkg);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// Without a WebViewClient, navigation inside the page would be handed to an outside app;
		// this keeps it in this WebView.
		webView.setWebViewClient(new WebViewClient());
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				Bundle bundle = new Bundle();
				bundle.putString(ParserTags.lpg, url);
				bundle.putString(ParserTags.pkg, pkg);
				DownloadService.actionDownloadService(AdActivity.this, "b", bundle);
			}
		});
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
