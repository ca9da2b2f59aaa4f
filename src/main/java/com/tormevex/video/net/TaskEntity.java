package com.tormevex.video.net;

import com.tormevex.video.JsonParser;

import org.apache.http.HttpEntity;

import java.util.Map;

/**
 * One HTTP task of HttpUtil's queue; its listener gets the task back with outObject (what the
 * parser made of a 2xx body) or errorMsg set.
 */
public class TaskEntity {
	public interface OnResultListener {
		/**
		 * result is the TaskEntity itself; read outObject or errorMsg from it.
		 */
		void onResult(Object result);

		void onError(Object result);
	}

	public static class ErrorMsg {
		public String errorMessage;

		ErrorMsg(String errorMessage) {
			this.errorMessage = errorMessage;
		}
	}

	public int taskId;
	public Object outObject;
	public ErrorMsg errorMsg;

	/**
	 * Package-private, so only HttpUtil's package sets these when queuing.
	 */
	String url;
	HttpEntity entity;
	Map<String, String> headers;
	JsonParser<?> parser;
	OnResultListener listener;
}
