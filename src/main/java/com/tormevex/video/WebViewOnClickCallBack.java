/*
 * Package-private callback with one method that receives a list of URL strings.
 */
package com.tormevex.video;

import java.util.ArrayList;

interface WebViewOnClickCallBack {
	void onWebViewClick(ArrayList<String> urls);
}
