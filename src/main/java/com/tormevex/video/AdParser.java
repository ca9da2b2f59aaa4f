/*
 * Turns an ad server response, read through the input's string form, into an Ad record. The values
 * come from three JSON objects: "ad" and "adext", which parsing needs, and an optional "video"
 * block. Each JSON array of URLs is appended to the matching list on the Ad. Any failure ends
 * parsing quietly, and the partly filled Ad is still returned.
 */
package com.tormevex.video;

import com.tormevex.video.utils.SDKLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdParser extends JsonParser<Ad>{

	/**
	 * Returns an Ad in every case that reaches the try block, so callers must check its fields,
	 * not a null result, to tell a full parse from a failed one.
	 */
	public Object parseInBackground(Object input) {
		SDKLog.e("AdParser", input.toString());
		
		Ad ad=new Ad();
		try {
			JSONObject response=new JSONObject(String.valueOf(input));
			ad.code=getIntegerValue(response, ParserTags.code);
			ad.msg=getStringValue(response, ParserTags.msg);
			// getJSONObject throws when the key is missing, so a response without "ad" or "adext"
			// stops here with only code and msg filled in.
			JSONObject adJobj=response.getJSONObject(ParserTags.ad);
			JSONObject extJobj=response.getJSONObject(ParserTags.adext);
			ad.lpg=getStringValue(adJobj, ParserTags.lpg);
			ad.deep_link=getStringValue(adJobj, ParserTags.deep_link);

			// Each array is read in order and appended, so the Ad's list keeps the server's order;
			// a missing key leaves the list as the Ad left it.
			if(adJobj.has(ParserTags.imp)){
				JSONArray imp=adJobj.getJSONArray(ParserTags.imp);
				for (int i = 0; i < imp.length(); i++) {
					ad.imp.add(imp.getString(i));
				}
			}
			
			if(adJobj.has(ParserTags.click)){
				JSONArray click=adJobj.getJSONArray(ParserTags.click);
				for (int i = 0; i < click.length(); i++) {
					ad.click.add(click.getString(i));
				}
			}
			
			if(adJobj.has(ParserTags.html)){
				ad.html=getStringValue(adJobj, ParserTags.html);
			}
			
			
			if(adJobj.has(ParserTags.adtype)){
				ad.adtype=getIntegerValue(adJobj, ParserTags.adtype);
			}
			
			// The whole video block is optional, but once it is present its scalar fields are read
			// without a has() check.
			if(response.has(ParserTags.video)){
				JSONObject videoJobj=response.getJSONObject(ParserTags.video);
				ad.video_url=getStringValue(videoJobj, ParserTags.video_url);
				ad.duration=getIntegerValue(videoJobj, ParserTags.duration);
				ad.video_html=getStringValue(videoJobj, ParserTags.html);
				ad.video_hurl=getStringValue(videoJobj, ParserTags.video_hurl);

				if(videoJobj.has(ParserTags.video_start)){
					JSONArray video_start=videoJobj.getJSONArray(ParserTags.video_start);
					for (int i = 0; i < video_start.length(); i++) {
						ad.video_start.add(video_start.getString(i));
					}
				}
				
				if(videoJobj.has(ParserTags.video_imp)){
					JSONArray video_imp=videoJobj.getJSONArray(ParserTags.video_imp);
					for (int i = 0; i < video_imp.length(); i++) {
						ad.video_imp.add(video_imp.getString(i));
					}
				}
				
				if(videoJobj.has(ParserTags.video_click)){
					JSONArray video_click=videoJobj.getJSONArray(ParserTags.video_click);
					for (int i = 0; i < video_click.length(); i++) {
						ad.video_click.add(video_click.getString(i));
					}
				}
				ad.hide_logo=getIntegerValue(videoJobj, ParserTags.hide_logo);
				ad.is_touch=getIntegerValue(videoJobj, ParserTags.is_touch);
				ad.notify=getIntegerValue(videoJobj, ParserTags.notify);
			}
			// These ext fields are read only after all ad and video fields, so a failure in the
			// video block leaves every ext field unset.
			ad.pkg=getStringValue(extJobj, ParserTags.pkg);
			ad.app_name=getStringValue(extJobj, ParserTags.app_name);
			if(extJobj.has(ParserTags.down_succ)){
				JSONArray down_succ=extJobj.getJSONArray(ParserTags.down_succ);
				for (int i = 0; i < down_succ.length(); i++) {
					ad.down_succ.add(down_succ.getString(i));
				}
			}
			
			if(extJobj.has(ParserTags.down_start)){
				JSONArray down_start=extJobj.getJSONArray(ParserTags.down_start);
				for (int i = 0; i < down_start.length(); i++) {
					ad.down_start.add(down_start.getString(i));
				}
			}
			
			if(extJobj.has(ParserTags.install_start)){
				JSONArray install_start=extJobj.getJSONArray(ParserTags.install_start);
				for (int i = 0; i < install_start.length(); i++) {
					ad.install_start.add(install_start.getString(i));
				}
			}
			
			if(extJobj.has(ParserTags.install_succ)){
				JSONArray install_succ=extJobj.getJSONArray(ParserTags.install_succ);
				for (int i = 0; i < install_succ.length(); i++) {
					ad.install_succ.add(install_succ.getString(i));
				}
			}
			if(extJobj.has(ParserTags.active)){
				JSONArray active=extJobj.getJSONArray(ParserTags.active);
				for (int i = 0; i < active.length(); i++) {
					ad.active.add(active.getString(i));
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		SDKLog.e("AdParser", " ad "+ad.toString());
		return ad;
	}

}
