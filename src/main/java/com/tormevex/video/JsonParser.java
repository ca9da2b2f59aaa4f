package com.tormevex.video;

import org.json.JSONObject;

/** Turns a response body into T on HttpUtil's thread; a missing key reads as 0 or "". */
public abstract class JsonParser<T> {

	/**
	 * Takes and returns Object; T only documents what the result should be.
	 */
	public abstract Object parseInBackground(Object input);

	protected int getIntegerValue(JSONObject json, String key) {
		return json.optInt(key, 0);
	}

	protected String getStringValue(JSONObject json, String key) {
		return json.optString(key, "");
	}
}
