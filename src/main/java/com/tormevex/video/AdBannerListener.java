/*
 * Callbacks for a banner ad's show, click, close and error events; the show event carries the
 * AdBanner.
 */
package com.tormevex.video;

public interface AdBannerListener {
	void onAdShow(AdBanner adBanner);

	void onAdClick();

	void onAdClose();

	void onAdError(String msg);
}
