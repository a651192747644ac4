/*
 * A lazily built singleton wraps one OkHttpClient whose connect, read and write timeouts all come
 * from defaultTimeout. Changing that timeout drops the singleton, so the next Instance call builds
 * a client with the new value. post serializes a bean with Gson, enqueues the request, and reports
 * either the response or the failure through the LTFBACallback it is given.
 */
package com.jaldezo.ltfbapush.net;

import com.google.gson.Gson;
import com.jaldezo.ltfbapush.main.LTFBACallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts the library's request beans as JSON. The callback runs on OkHttp's thread: a 2xx answer
 * hands on the body, anything else the HTTP code (or "-1" when no answer came) and a message.
 */
public class OkHttpRequest {

	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	private static int defaultTimeout = 30;
	private static OkHttpRequest instance;

	private final OkHttpClient client;

	private OkHttpRequest(int timeoutSeconds) {
		client = new OkHttpClient.Builder()
				.connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
				.readTimeout(timeoutSeconds, TimeUnit.SECONDS)
				.writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
				.build();
	}

	public static synchronized void setDefaultTimeout(int seconds) {
		if (seconds != defaultTimeout) {
			defaultTimeout = seconds;
			// Callers that still hold the old instance keep its old timeouts; only later Instance
			// calls get the new client. Passing the current value, such as 30 at start, rebuilds
			// nothing.
			instance = null;
		}
	}

	/**
	 * Synchronized on the class together with setDefaultTimeout, so no instance can be created
	 * while the timeout is being changed.
	 */
	public static synchronized OkHttpRequest Instance() {
		if (instance == null) {
			instance = new OkHttpRequest(defaultTimeout);
		}
		return instance;
	}

	public void post(String url, Object bean, String tag, final LTFBACallback callback) {
		// A new Gson is made on every call; a null bean becomes the JSON text "null". The tag is
		// set on the request and does not affect what is sent.
		Request request = new Request.Builder()
				.url(url)
				.tag(tag)
				.post(RequestBody.create(JSON, new Gson().toJson(bean)))
				.build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// An IOException message can be null, so errorMessage may be null here.
				callback.onLTFBACallbackFailed("-1", e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					String body = response.body() == null ? "" : response.body().string();
					if (response.isSuccessful()) {
						callback.onLTFBACallbackSuccess(body);
					} else {
						callback.onLTFBACallbackFailed(String.valueOf(response.code()), response.message());
					}
				} finally {
					// Closing in finally releases the connection even if a callback throws. If
					// string() throws an IOException, the response is still closed and the
					// exception leaves onResponse.
					response.close();
				}
			}
		});
	}
}
