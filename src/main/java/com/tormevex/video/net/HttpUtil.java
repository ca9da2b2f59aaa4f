/*
 * Tasks share one deque served by a single daemon worker that the first add creates, so requests
 * never overlap. A 2xx body goes through the task's parser on the worker thread into outObject;
 * any other status or an exception sets errorMsg and is logged. The task then goes to its
 * listener, if any, as the argument of onResult or onError.
 */
package com.tormevex.video.net;

import android.os.Handler;
import android.os.Looper;

import com.tormevex.video.JsonParser;
import com.tormevex.video.utils.SDKLog;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * One queue of HTTP tasks run in turn by a background thread: a task with an entity is POSTed,
 * the others are GET. Listeners are called on the main thread.
 */
public class HttpUtil {
	private static final LinkedBlockingDeque<TaskEntity> queue = new LinkedBlockingDeque<TaskEntity>();
	private static Thread worker;

	public static void AddTaskToQueueHead(String url, HttpEntity entity, int taskId, JsonParser<?> parser,
			TaskEntity.OnResultListener listener) {
		AddTaskToQueueHead(url, entity, null, taskId, parser, listener);
	}

	public static void AddTaskToQueueHead(String url, HttpEntity entity, Map<String, String> headers, int taskId,
			JsonParser<?> parser, TaskEntity.OnResultListener listener) {
		// The newest head task runs before older ones: adding A and then B at the head runs B
		// first, provided neither has been taken yet.
		queue.addFirst(newTask(url, entity, headers, taskId, parser, listener));
		startWorker();
	}

	/**
	 * The argument order differs from the head variants: taskId comes before entity here.
	 */
	public static void AddTaskToQueueTail(String url, int taskId, HttpEntity entity, JsonParser<?> parser,
			TaskEntity.OnResultListener listener) {
		queue.addLast(newTask(url, entity, null, taskId, parser, listener));
		startWorker();
	}

	private static TaskEntity newTask(String url, HttpEntity entity, Map<String, String> headers, int taskId,
			JsonParser<?> parser, TaskEntity.OnResultListener listener) {
		TaskEntity task = new TaskEntity();
		task.url = url;
		task.entity = entity;
		task.headers = headers;
		task.taskId = taskId;
		task.parser = parser;
		task.listener = listener;
		return task;
	}

	/**
	 * Synchronized so that concurrent first calls create only one worker; as a daemon, it does not
	 * keep the process alive.
	 */
	private static synchronized void startWorker() {
		if (worker != null) {
			return;
		}
		worker = new Thread("TormeVexHttp") {
			@Override
			public void run() {
				while (true) {
					try {
						// takeFirst blocks while the queue is empty, so the idle worker waits
						// without spinning; an interrupt ends the loop and the thread.
						execute(queue.takeFirst());
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		worker.setDaemon(true);
		worker.start();
	}

	private static void execute(final TaskEntity task) {
		boolean success = false;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(task.url).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(15 * 1000);
			if (task.headers != null) {
				for (Map.Entry<String, String> header : task.headers.entrySet()) {
					conn.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (task.entity != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				if (task.entity.getContentType() != null) {
					// Set after the custom headers, so the entity's content type replaces any
					// Content-Type given in headers.
					conn.setRequestProperty("Content-Type", task.entity.getContentType().getValue());
				}
				// The body is written and the stream closed before getResponseCode, which
				// completes the request and waits for the status.
				OutputStream out = conn.getOutputStream();
				task.entity.writeTo(out);
				out.close();
			}
			int code = conn.getResponseCode();
			// Only 200 to 299 count as success; any other status sets errorMsg to, for example,
			// "HTTP 404", and no body is read.
			if (code >= HttpURLConnection.HTTP_OK && code < HttpURLConnection.HTTP_MULT_CHOICE) {
				String body = read(conn.getInputStream());
				task.outObject = task.parser == null ? body : task.parser.parseInBackground(body);
				success = true;
			} else {
				task.errorMsg = new TaskEntity.ErrorMsg("HTTP " + code);
			}
			conn.disconnect();
		} catch (Exception e) {
			task.errorMsg = new TaskEntity.ErrorMsg(e.toString());
		}
		if (!success) {
			SDKLog.e("HttpUtil", task.url + " " + task.errorMsg.errorMessage);
		}
		if (task.listener == null) {
			return;
		}
		// Copied to a final local so the posted Runnable can read it; the listener runs later on
		// the main thread, after this method has returned.
		final boolean ok = success;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (ok) {
					task.listener.onResult(task);
				} else {
					task.listener.onError(task);
				}
			}
		});
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
