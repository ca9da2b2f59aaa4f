// Stand-in for TGSDK's reward video listener (an ad service, not rebuilt here).
package com.ixderia.sgsdk.tgsdklib.ad;

public interface ITGRewardVideoADListener {
	void onADAwardSuccess(String scene);

	void onADAwardFailed(String scene, String reason);
}
