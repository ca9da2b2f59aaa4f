/*
 * Single callback fired when a full-screen ad is dismissed.
 */
package com.tormevex.video;

public interface FullScreenAdListener {
	void onFullScreenAdDismiss();
}
