/*
 * Fetches per-app configuration at most once per day and stores the raw JSON in a file,
 * PackageDataDir/TormeVex/appId. getConfigureData reads four known keys from that file.
 * App.initAppInfo must run first; until then packageDataDir is null and the path begins with
 * "null/".
 */
package com.tormevex.video;

import android.content.Context;

import com.tormevex.video.net.HttpUtil;
import com.tormevex.video.net.TaskEntity;
import com.tormevex.video.utils.PreferencesHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigureModule {
	
	/**
	 * The request is skipped when the saved config time equals Device.getToday(). The time is
	 * saved only after a valid response is written, so failed or invalid fetches retry on the next
	 * call.
	 */
	public static void initConfigModule(final Context context,final String appId){
		int configTime=PreferencesHelper.getInstance(context)
				.getConfigTime(appId);
		int today=Device.getToday();
		if(configTime!=today){
			HttpUtil.AddTaskToQueueTail( "https://config.example/conf"+"?magic_key="+appId,0, null, new TrackParser(), new TaskEntity.OnResultListener() {
				
				@Override 
				public void onResult(Object object) {
					TaskEntity entity=(TaskEntity) object;
					try {
						String response=(String)entity.outObject;
						// The parsed object is discarded; it only checks the response, and a
						// JSONException skips both the write and the time save.
						new JSONObject(response);
						String path = App.packageDataDir + "/" + "TormeVex"+"/"+appId;
						File file = new File(path);
						file.getParentFile().mkdirs();
						Device.writeStringToFile(file, response);
						PreferencesHelper.getInstance(context).saveConfigTime(appId);
					} catch (JSONException e) {
						
					}
				}
				
				@Override
				public void onError(Object result) {
			
				}
			});
		}
	}

	/**
	 * Returns a Boolean for "status" and "video_skip" and an Integer for "frequency" and
	 * "interval". It returns null for any other key, a missing value, or an unreadable file. A
	 * missing file becomes an empty object, so every key then yields null.
	 */
	public static Object getConfigureData(String appId,String key){
		JSONObject response=null;
		try {
			String path = App.packageDataDir + "/" + "TormeVex"+"/"+appId;
			File file = new File(path);
			if(file.exists()){
				response=new JSONObject(Device.readStringFromFile(file));
			} else {
				response=new JSONObject();
			}
		} catch (Exception e) {
			return null;
		}
		
		try {
			if(key.equals("status")){
				return response.getBoolean("status");
			}
			
			if(key.equals("frequency")){
				return response.getInt("frequency");
			}
			
			if(key.equals("interval")){
				return response.getInt("interval");
			}
			
			if(key.equals("video_skip")){
				return response.getBoolean("video_skip");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
