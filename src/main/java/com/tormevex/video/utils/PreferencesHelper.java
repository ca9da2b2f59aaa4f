/*
 * Stores ad-refresh bookkeeping, location, a serial string and a set of identifier tokens in one
 * private SharedPreferences file named by NAME. getInstance must first be called with a non-null
 * context, because every accessor reads the static context that the constructor sets. The refresh
 * methods store day stamps taken from Device.getToday() rather than caller values, and they store
 * counters chosen by the caller. Every write uses commit, so it finishes before the method
 * returns. saveIMEI merges stored and new tokens, keeping only those that pass isIMEI.
 */
package com.tormevex.video.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.tormevex.video.Device;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class PreferencesHelper {
	private static final String NAME = "TormeVexAd";
	/**
	 * Lazily created by getInstance and never reset afterwards.
	 */
	private static PreferencesHelper instance;
	/**
	 * Static and shared by every accessor, and set only by the constructor.
	 */
	private static Context context;

	public final static String I_LASTTIME = "i_lasttime";
	public final static String B_LASTTIME = "b_lasttime";
	public final static String IMEI = "IMEI";
	public final static String INTER_TIMES = "inter_times";
	public final static String BANNER_TIMES = "banner_times";
	public final static String FULLSCREEN_TIMES = "fullscreen_times";
	public final static String VIDEO_TIMES = "video_times";
	public final static String LON = "lon";
	public final static String LAT = "lat";
	public final static String DEVICE_SN="device_sn";

    //得到插屏上次刷新时间
    public int getILastTime(){
  		// Returns 0 until saveILastTime has run once.
  		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
  		return sp.getInt(I_LASTTIME, 0);
  	}
  //保存插屏上次刷新时间
  	public void saveILastTime(){
  		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
  		// The stamp comes from Device.getToday(), so it can be compared with a later call to
  		// decide whether a new day has begun.
  		int lastTime = Device.getToday();
  		Editor editor = sp.edit();
  		editor.putInt(I_LASTTIME, lastTime);
  		editor.commit();
  	}
  	//保存插屏刷新次数
  	public void saveInterTimes(int iTimes){
  		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE); 
  		Editor editor=sp.edit();
  		editor.putInt(INTER_TIMES, iTimes);
  		editor.commit();
  	}
  	//得到插屏刷新次数
  	public int getInterTimes(){
  		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
  		return sp.getInt(INTER_TIMES, 0);
  	}
  	
  //得到Banner上次刷新时间
    public int getBLastTime(){
  		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
  		return sp.getInt(B_LASTTIME, 0);
  	}
  //保存Banner上次刷新时间
  	public void saveBLastTime(){
  		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
  		int lastTime = Device.getToday();
  		Editor editor = sp.edit();
  		editor.putInt(B_LASTTIME, lastTime);
  		editor.commit();
  	}
  	//保存Banner刷新次数
  	public void saveBannerTimes(int bTimes){
  		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE); 
  		Editor editor=sp.edit();
  		editor.putInt(BANNER_TIMES, bTimes);
  		editor.commit();
  	}
  //得到Banner刷新次数
  	public int getBannerTimes(){
  		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
  		return sp.getInt(BANNER_TIMES, 0);
  	}
  	/**
  	 * A general form of the getters above, keyed by any name the caller gives, and returning 0
  	 * when absent.
  	 */
  	public int getConfigTime(String timeName){
  		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
  		return sp.getInt(timeName, 0);
  	}
  	/**
  	 * Writes today's stamp under the caller's key, which pairs with getConfigTime.
  	 */
  	public void saveConfigTime(String timeName){
  		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
  		int lastTime = Device.getToday();
  		Editor editor = sp.edit();
  		editor.putInt(timeName, lastTime);
  		editor.commit();
  	}
	private PreferencesHelper(Context context) {
		// Keeps the application context, so the static field does not hold the caller's component.
		this.context = context.getApplicationContext();
	}

	/**
	 * 单例模式
	 */
	public synchronized static PreferencesHelper getInstance(Context context) {
		// Before the first creation, a null context returns null. Once the instance exists, later
		// contexts are ignored.
		if (instance == null && context != null)
			instance = new PreferencesHelper(context);
		return instance;
	}
	public float getLon(){
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return sp.getFloat(LON, 0f);
	}
	public void saveLon(float lon){
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putFloat(LON, lon);
		editor.commit();
	}
	public float getLat(){
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return sp.getFloat(LAT, 0f);
	}
	public void saveLat(float lat){
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putFloat(LAT, lat);
		editor.commit();
	}
	public String getDevice_SN(){
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// Returns null, not an empty string, when no serial has been saved.
		return sp.getString(DEVICE_SN, null);
	}
	public void saveDevice_SN(String device_sn){
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(DEVICE_SN, device_sn);
		editor.commit();
	}
	
	/**
	 * Merges tokens already stored under the key IMEI with the new ones, keeps only those that
	 * pass isIMEI, and writes the union back there. Throws NullPointerException on null input.
	 */
	public ArrayList<String> saveIMEI(String imeis) {
		// Uppercasing makes "abc…" and "ABC…" collapse into one set entry, since stored tokens
		// were uppercased when first saved.
		imeis = imeis.toUpperCase();
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// The set drops duplicates, but its iteration order is unspecified, so the rewritten
		// string may list tokens in a new order.
		Set<String> imeiset = new HashSet<String>();
		String savedIds = "";
		String imei_cache = sp.getString(IMEI, "");
		// 先获取缓存的
		StringTokenizer st_cache = new StringTokenizer(imei_cache, "_");		
		while (st_cache.hasMoreTokens()) {
			String imei = st_cache.nextToken();
			if (isIMEI(imei))
				imeiset.add(imei);
		}
		// 再加上自己的
		StringTokenizer st = new StringTokenizer(imeis, "_");
		while (st.hasMoreTokens()) {
			String imei = st.nextToken();
			if (isIMEI(imei))
				imeiset.add(imei);
		}
		ArrayList<String> imei_array = new ArrayList<String>();
		for (String imei : imeiset) {
			imei_array.add(imei);
			// Every token gets a trailing separator. For example, tokens A and B become "A_B_" or
			// "B_A_".
			savedIds += imei + "_";
		}
		// If no token passes the filter, an empty string is written, which clears the stored list.
		Editor editor = sp.edit();
		editor.putString(IMEI, savedIds);
		editor.commit();
		return imei_array;
	}

    public static boolean isIMEI(String imei){
		// The regex needs 13 to 18 hex digits, so a 12-character string passes the length check
		// below but still fails here.
		Pattern pat = Pattern.compile("^[0-9A-Fa-f]{13,18}+$");
		if (imei == null || imei.length() < 12 || imei.length() > 18)
			return false;
		// Rejects any run of nine identical decimal digits. For example, "1234000000000AB" is 15
		// hex characters but fails on its nine zeros.
		return pat.matcher(imei).matches()
				&& (imei.indexOf("000000000") == -1)
				&& (imei.indexOf("111111111") == -1)
				&& (imei.indexOf("222222222") == -1)
				&& (imei.indexOf("333333333") == -1)
				&& (imei.indexOf("444444444") == -1)
				&& (imei.indexOf("555555555") == -1)
				&& (imei.indexOf("666666666") == -1)
				&& (imei.indexOf("777777777") == -1)
				&& (imei.indexOf("888888888") == -1)
				&& (imei.indexOf("999999999") == -1);		
	}
}
