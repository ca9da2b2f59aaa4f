/*
 * Caches the host app's label, package name and version in static fields, along with a JSON object
 * of those values and its cache and files directory paths. Only the first call does the work.
 */
package com.tormevex.video;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONObject;

public class App {
	static String app_name="";
	static String packageName="";
	static String app_vn="";
	static int app_vc;
	static boolean isInited=false;
	static String packageCacheDir;
	static String packageDataDir;
	static JSONObject app;
	
	/**
	 * A failed package lookup is swallowed: the strings stay "" and app may be null or partly
	 * filled. The directories are still set and isInited becomes true, so later calls never retry.
	 */
	static final boolean initAppInfo(Context context){
		if(isInited)return isInited;
		PackageManager pm = context.getPackageManager();
		try {
			app_name = context.getApplicationInfo().loadLabel(pm).toString();
			packageName = context.getPackageName();
			
			PackageInfo packageInfo = 
					pm.getPackageInfo(context.getPackageName(), 0);
			app_vn = packageInfo.versionName;
			app_vc = packageInfo.versionCode;
			
			app=new JSONObject();
			app.put(ParserTags.app_name, app_name);
			app.put(ParserTags.pkg, packageName);
			app.put(ParserTags.app_vc, app_vc);
			app.put(ParserTags.app_vn, app_vn);
		} catch (Exception e) {
		}

		packageCacheDir =  context.getCacheDir().getAbsolutePath();
		packageDataDir = context.getFilesDir().getAbsolutePath();
		return isInited=true;
	}
}
