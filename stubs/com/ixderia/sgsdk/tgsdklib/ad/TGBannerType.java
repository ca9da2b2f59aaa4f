// Stand-in for TGSDK's banner types (an ad service, not rebuilt here).
package com.ixderia.sgsdk.tgsdklib.ad;

public enum TGBannerType {
	TGBannerNormal, TGBannerLarge, TGBannerMediumRectangle
}
