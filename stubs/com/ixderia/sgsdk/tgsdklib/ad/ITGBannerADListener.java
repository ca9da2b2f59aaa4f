// Stand-in for TGSDK's banner listener (an ad service, not rebuilt here).
package com.ixderia.sgsdk.tgsdklib.ad;

public interface ITGBannerADListener {
	void onBannerLoaded(String scene, String result);

	void onBannerFailed(String scene, String result, String error);

	void onBannerClick(String scene, String result);

	void onBannerClose(String scene, String result);
}
