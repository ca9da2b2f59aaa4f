/*
 * Gives the fixed ad size codes, maps each code to its pixel width and height, and picks a code
 * from Device.device_width for banner, interstitial and splash slots.
 */
package com.tormevex.video;

public final class AdSize {

   /**
    * The switches below have no case for this code, so both getAdWidth and getAdHeight return 0
    * for it.
    */
   static final int Size_NA = -1;
   public static final int Size_320X50 = 1;
   public static final int Size_480X75 = 2;
   public static final int Size_640X100 = 3;
   public static final int Size_728X90 = 4;
   public static final int Size_960X150 = 5;
   public static final int Size_300X300 = 6;
   public static final int Size_600X600 = 7;
   public static final int Size_960X640 = 8;
   public static final int Size_1024X768 = 9;
   
   public static int getFixInterstitial(){
	   // For ordinary widths the second test is always true, so this reduces to width >= 600. A
	   // width of 720 gives 120 >= 0 and so Size_600X600; 480 gives -120 and so Size_300X300.
	   return Device.device_width-600>=0&&Device.device_width-600<Device.device_width-300?Size_600X600:Size_300X300;
   }
   public static int getFixSplash(){
	   // Reduces to width >= 1024 in the same way: 1080 gives Size_1024X768, 800 gives
	   // Size_960X640.
	   return Device.device_width-1024>=0&&Device.device_width-1024<Device.device_width-960?Size_1024X768:Size_960X640;
   }
   /**
    * Picks the widest banner that still fits, because each later fitting size leaves a smaller
    * remainder. For a width of 800 the remainders are 480, 320, 160 and 72, so Size_728X90 wins; a
    * width under 320 matches nothing and keeps Size_320X50.
    */
   public static int getFixAdBanner(){
	   int minWidth=Integer.MAX_VALUE;
	   int adSize=AdSize.Size_320X50;
	   if((Device.device_width-320)>=0&&(Device.device_width-320)<minWidth){
		   minWidth=Device.device_width-320;
		   adSize=AdSize.Size_320X50;
	   }
	   if((Device.device_width-480)>=0&&(Device.device_width-480)<minWidth){
		   minWidth=Device.device_width-480;
		   adSize=AdSize.Size_480X75;
	   }
	   if((Device.device_width-640)>=0&&(Device.device_width-640)<minWidth){
		   minWidth=Device.device_width-640;
		   adSize=AdSize.Size_640X100;
	   }
	   if((Device.device_width-728)>=0&&(Device.device_width-728)<minWidth){
		   minWidth=Device.device_width-728;
		   adSize=AdSize.Size_728X90;
	   }
	   if((Device.device_width-960)>=0&&(Device.device_width-960)<minWidth){
		   minWidth=Device.device_width-960;
		   adSize=AdSize.Size_960X150;
	   }
	   return adSize;
   }
	/**
	 * Any code not listed, including Size_NA, yields 0.
	 */
	public static final int getAdHeight(int type){
		switch (type) {
		case Size_320X50:
			return 50;
		case Size_480X75:
			return 75;
		case Size_640X100:
			return 100;
		case Size_728X90:
			return 90;
		case Size_960X150:
			return 150;
		case Size_300X300:
			return 300;
		case Size_600X600:
			return 600;
		case Size_960X640:
			return 640;
		case Size_1024X768:
			return 768;
		default:
			return 0;
		}
	}
	
	public static final int getAdWidth(int type){
		switch (type) {
		case Size_320X50:
			return 320;
		case Size_480X75:
			return 480;
		case Size_640X100:
			return 640;
		case Size_728X90:
			return 728;
		case Size_960X150:
			return 960;
		case Size_300X300:
			return 300;
		case Size_600X600:
			return 600;
		case Size_960X640:
			return 960;
		case Size_1024X768:
			return 1024;
		default:
			return 0;
		}
	}
}
