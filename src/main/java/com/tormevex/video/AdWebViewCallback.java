/*
 * Package-private callbacks for an ad WebView's page start, load finish and click, the last two
 * with the WebView.
 */
package com.tormevex.video;

import android.webkit.WebView;

interface AdWebViewCallback {
	void onWebViewLoadFinish(WebView webView);

	void onWebViewClick(WebView webView);

	void onPageStarted();
}
