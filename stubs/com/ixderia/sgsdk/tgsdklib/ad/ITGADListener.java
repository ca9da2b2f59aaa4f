// Stand-in for TGSDK's ad listener (an ad service, not rebuilt here).
package com.ixderia.sgsdk.tgsdklib.ad;

public interface ITGADListener {
	void onShowSuccess(String scene);

	void onShowFailed(String scene, String reason);

	void onADComplete(String scene);

	void onADClick(String scene);

	void onADClose(String scene);
}
