/*
 * Sends HTTP GET and POST requests through one shared instance, either blocking on the calling
 * thread or in an AsyncTask that hands the response text to a callback when done. Both paths go
 * through getConnection, which configures and opens the connection, then request, which writes the
 * body for POST, reads the whole response and returns it. A failed request yields an encoded error
 * JSON string instead of throwing. Async callers share one listener field, while logout requests
 * use their own field and task type.
 */
package com.pritevo.anycam.utils;

import android.os.AsyncTask;

import com.pritevo.anycam.api.network.JsonGenerator;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
	public static final int SERVER_TIMEOUT_DEFAULT = 25 * 1000;
	/**
	 * Used as both connect and read timeout in milliseconds; a change applies to connections
	 * opened afterwards.
	 */
	int serverTimeout = SERVER_TIMEOUT_DEFAULT;
	private IGetHttpResult mGetHttpResult;
        private IGetHttpResult mGetHttpResultLogout;
	private static HttpUtil httpUtil;
	String token;

	private HttpUtil() {
	}

	public static HttpUtil getInstance() {
		if (httpUtil == null)
			httpUtil = new HttpUtil();
		return httpUtil;
	}
	public interface IGetHttpResult {
		void onGetHttpResult(String result);
	}

	public void setServerTimeout(int timeouts) {
		serverTimeout = timeouts;
	}

	enum RequestType {
		GET, POST
	}

	private final String FORM = "form";
	private final String JSON = "json";
	private final String POST = "POST";
	private final String GET = "GET";

	private class HttpTask extends AsyncTask<String, Integer, String> {
		private final IGetHttpResult listener = mGetHttpResult;
		@Override
		protected String doInBackground(String... params) {
			// Parameters arrive in the order method, url, body, content type, as passed to execute
			// by the public async methods.
			return request(params[0], params[1], params[2], params[3]);
		}

		@Override
		protected void onPostExecute(String result) {

			if (listener != null) {
				// A null result is passed on as an empty string.
				listener.onGetHttpResult((result == null) ? "" : result);
			}
			super.onPostExecute(result);
		}

	}
	
	private class HttpTaskLogout extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			return request(params[0], params[1], params[2], params[3]);
		}

		@Override
		protected void onPostExecute(String result) {
			// Reads the field when the task finishes, not when it starts, so the result goes to
			// whichever listener postLogout set most recently.
			if (mGetHttpResultLogout != null) {
				mGetHttpResultLogout.onGetHttpResult((result == null) ? "" : result);
			}
			super.onPostExecute(result);
		}
	}

	public void post(String url, byte[] data, IGetHttpResult lnstener) {

		// Every async call except postLogout sets this one shared listener. Each task keeps
		// the listener that was set when it was created.
		mGetHttpResult = lnstener;
		HttpTask httpTask = new HttpTask();
		// The bytes are decoded with the platform default charset here and re-encoded as UTF-8
		// when writeData sends them.
		httpTask.execute(POST, url, new String(data) , FORM);
	}

	public void post(String url, String data, IGetHttpResult lnstener) {

		mGetHttpResult = lnstener;
		HttpTask httpTask = new HttpTask();
		httpTask.execute(POST, url, new String(data), FORM);
	}
	
	public void postLogout(String url, String data, IGetHttpResult lnstener) {

		mGetHttpResultLogout = lnstener;
		HttpTaskLogout httpTask = new HttpTaskLogout();
		httpTask.execute(POST, url, new String(data), FORM);
	}

	public void funcPost(String url, String data, IGetHttpResult lnstener) {

		mGetHttpResult = lnstener;
		HttpTask httpTask = new HttpTask();
		httpTask.execute(POST, url, new String(data), FORM);
	}

	/**
	 * Runs on the calling thread and blocks until the response arrives or the request fails.
	 */
	public byte[] post(String url, byte[] data) {
		return request(RequestType.POST.name(), url, data, FORM);
	}

	public String post(String url, String data) {
		return request(RequestType.POST.name(), url, data, FORM);
	}

	/**
	 * Unlike the async funcPost, which sends as form, this one adds the JSON Accept and
	 * Content-Type headers.
	 */
	public String funcPost(String url, String params) {
		return request(RequestType.POST.name(), url, params, JSON);
	}

	/**
	 * All settings must be applied before connect(); for POST, doOutput is enabled so writeData
	 * can open the output stream. Only the JSON type adds Accept and Content-Type headers.
	 */
	private HttpURLConnection getConnection(String requestType, String url,
											String contentType) throws Exception {
		URL realUrl = new URL(url);
		HttpURLConnection connection = (HttpURLConnection) realUrl
				.openConnection();

		// 设置是否从HttpURLConnection输入，默认true
		connection.setDoInput(true);
		// 设置是否向HttpURLConnection输出，需要post参数，必须设为true
		if (requestType.equalsIgnoreCase(RequestType.POST.name())) {
			connection.setDoOutput(true);
		}

		connection.setRequestMethod(requestType);

		connection.setRequestProperty("Accept-Charset", "utf-8");
		if (contentType.equalsIgnoreCase(JSON)) {
			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestProperty("Content-Type", "application/json");
		}

		// 设置连接超时时间
		connection.setConnectTimeout(serverTimeout);
		// 设置读取超时时间
		connection.setReadTimeout(serverTimeout);
		connection.setInstanceFollowRedirects(true);

		// 连接，从postUrl.openConnection()至此的配置必须要在connect之前完成，
		connection.connect();
		return connection;
	}

	/**
	 * Returns the body decoded as UTF-8. Any exception, such as a timeout, a bad URL or an error
	 * status (getInputStream throws for codes of 400 and above), returns the encoded -7 error JSON
	 * instead.
	 */
	private String request(String requestType, String url, String params,
		String contentType) {
		StringBuffer contents = new StringBuffer();
		HttpURLConnection connection = null;
		try {

			connection = getConnection(requestType, url, contentType);
			if (requestType.equalsIgnoreCase(RequestType.POST.name())) {
				writeData(connection, params);
			}

			InputStream in = connection.getInputStream();
			int count = 0;
			byte[] buf = new byte[4096];
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			// All raw bytes are collected before decoding, so a multibyte UTF-8 character split
			// across two 4096-byte reads is still decoded whole.
			while ((count = in.read(buf)) > 0) {
				raw.write(buf, 0, count);
			}
			contents.append(new String(raw.toByteArray(), "utf-8"));
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return JsonGenerator.encode_decode.encode("{\"re\":\"-7\",\"msg\":\"请求超时,请检查网络\"}");
		} finally {
			if (null != connection) {
				connection.disconnect();
			}
		}

		return contents.toString();

	}

	/**
	 * Same flow as the String version but sends and returns raw bytes; on failure it returns the
	 * error JSON's bytes in the platform default charset.
	 */
	private byte[] request(String requestType, String url, byte[] data,
			String contentType) {
		ByteArrayOutputStream contents = new ByteArrayOutputStream();
		HttpURLConnection connection = null;
		try {

			connection = getConnection(requestType, url, contentType);
			if (requestType.equalsIgnoreCase(RequestType.POST.name())) {
				writeData(connection, data);
			}
			InputStream in = connection.getInputStream();
			int count = 0;
			byte[] buf = new byte[4096];
			while ((count = in.read(buf)) > 0) {
				contents.write(buf, 0, count);
				
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return JsonGenerator.encode_decode.encode("{\"re\":\"-7\",\"msg\":\"请求超时,请检查网络\"}")
					.getBytes();
		} finally {
			if (null != connection) {
				connection.disconnect();
			}
		}
		return contents.toByteArray();

	}

	private void writeData(HttpURLConnection connection, byte[] data)
			throws IOException {
		DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
		dos.write(data);
		dos.flush();
		dos.close();
		return;
	}

	private void writeData(HttpURLConnection connection, String data)
			throws IOException {
		DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
		// The string is sent as its UTF-8 bytes.
		dos.write(data.getBytes("utf-8"));
		dos.flush();
		dos.close();
		return;
	}

	public void get(String url, IGetHttpResult lnstener) {

		mGetHttpResult = lnstener;
		HttpTask httpTask = new HttpTask();
		// GET sends no body: the empty string reaches request, which skips writeData for any
		// method other than POST.
		httpTask.execute(GET, url, "","form");
	}

	public String get(String urls) {
		return request(RequestType.GET.name(), urls, "",FORM);
	}
}
