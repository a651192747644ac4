/*
 * Each request object holds a URL, parameters, headers and a Cordova callback context, and is run
 * as a Runnable. run form-encodes the parameters, lets the subclass open the connection with that
 * string, and then builds a JSON answer and calls either success or error on the callback context.
 * connect is the shared step the subclasses use to create the connection and copy the request
 * headers onto it.
 */
package com.jaldezo.plugin;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the page's httpGet and httpPost share: the request's headers, its parameters form-encoded,
 * and the answer to the page: {status, data, headers} on a 2xx status, else {status, error}
 * (status 0 when no answer came).
 */
abstract class CordovaHttp implements Runnable {
    private final String urlString;
    private final HashMap<String, Object> params;
    private final HashMap<String, String> headers;
    private final CallbackContext callbackContext;

    CordovaHttp(String urlString, HashMap<String, Object> params, HashMap<String, String> headers,
                CallbackContext callbackContext) {
        this.urlString = urlString;
        this.params = params;
        this.headers = headers;
        this.callbackContext = callbackContext;
    }

    /** Opens the request on the connection and returns it, sending any body. */
    abstract HttpURLConnection open(String urlString, String form) throws IOException;

    @Override
    public void run() {
        try {
            // form() runs before open, so an encoding error also lands in the catch below with
            // status 0.
            HttpURLConnection connection = open(urlString, form());
            try {
                // For a GET, this call is what sends the request; it blocks until the status line
                // arrives. A network failure here also ends up as status 0.
                int status = connection.getResponseCode();
                JSONObject answer = new JSONObject();
                answer.put("status", status);
                if (status >= 200 && status < 300) {
                    // The body is decoded as UTF-8, whatever charset the server declares.
                    answer.put("data", read(connection.getInputStream()));
                    JSONObject responseHeaders = new JSONObject();
                    for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                        // HttpURLConnection reports the status line under a null key; skipping
                        // that entry keeps only real headers.
                        if (header.getKey() != null) {
                            // When a header appears more than once, only its first value is kept.
                            responseHeaders.put(header.getKey(), header.getValue().get(0));
                        }
                    }
                    answer.put("headers", responseHeaders);
                    callbackContext.success(answer);
                } else {
                    InputStream error = connection.getErrorStream();
                    // getErrorStream returns null when there is no error body, which gives an
                    // empty error string.
                    answer.put("error", error == null ? "" : read(error));
                    callbackContext.error(answer);
                }
            } finally {
                // Disconnects in finally, after the callback has already been given its answer.
                connection.disconnect();
            }
        } catch (IOException | JSONException e) {
            JSONObject answer = new JSONObject();
            try {
                answer.put("status", 0);
                answer.put("error", e.toString());
            } catch (JSONException never) {
                // the keys and values are plain strings and numbers
            }
            // For example, an unknown host gives {status: 0, error:
            // "java.net.UnknownHostException: ..."}, because e.toString() is the class name
            // followed by the message.
            callbackContext.error(answer);
        }
    }

    /** Sets the request's headers on a new connection to url. */
    HttpURLConnection connect(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Headers are set before open sends anything. CordovaHttpPost adds a Content-Type only
        // when none is present, so a Content-Type from the page wins.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        return connection;
    }

    private String form() throws UnsupportedEncodingException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // '&' goes before every pair except the first. For example, {a: 1, b: "x y"} gives
            // "a=1&b=x+y", though the pair order follows the HashMap and is not fixed.
            if (form.length() > 0) {
                form.append('&');
            }
            // String.valueOf turns a null value into "null"; values of any other type are sent as
            // their toString.
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        return form.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads in 4096-byte chunks until read returns -1 at end of stream.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
