/*
 * Puts the form into the URL's query string. GET is HttpURLConnection's default method, so open
 * only changes the URL, and run sends the request when it reads the response code.
 */
package com.jaldezo.plugin;

import org.apache.cordova.CallbackContext;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;

/** The page's httpGet: a GET with the parameters in the query string. */
public class CordovaHttpGet extends CordovaHttp {

    public CordovaHttpGet(String urlString, HashMap<String, Object> params, HashMap<String, String> headers,
                          CallbackContext callbackContext) {
        super(urlString, params, headers, callbackContext);
    }

    @Override
    HttpURLConnection open(String urlString, String form) throws IOException {
        if (form.length() > 0) {
            // Uses '&' when the URL already has a query, so "/p?x=1" with form "a=2" becomes
            // "/p?x=1&a=2". An empty form leaves the URL unchanged.
            urlString += (urlString.contains("?") ? "&" : "?") + form;
        }
        return connect(urlString);
    }
}
