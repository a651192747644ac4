/*
 * Opens the connection through connect, switches it to POST and writes the form as a UTF-8 body
 * before returning, so run only has to read the answer.
 */
package com.jaldezo.plugin;

import org.apache.cordova.CallbackContext;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

/** The page's httpPost: a POST with the parameters as a form body. */
public class CordovaHttpPost extends CordovaHttp {

    public CordovaHttpPost(String urlString, HashMap<String, Object> params, HashMap<String, String> headers,
                           CallbackContext callbackContext) {
        super(urlString, params, headers, callbackContext);
    }

    @Override
    HttpURLConnection open(String urlString, String form) throws IOException {
        HttpURLConnection connection = connect(urlString);
        connection.setRequestMethod("POST");
        // setDoOutput must be set before getOutputStream, which would otherwise throw.
        connection.setDoOutput(true);
        // This reads the header that connect copied from the page. A page-supplied Content-Type is
        // kept even though the body is still form-encoded.
        if (connection.getRequestProperty("Content-Type") == null) {
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }
        OutputStream out = connection.getOutputStream();
        // An empty parameter map sends an empty body.
        out.write(form.getBytes("UTF-8"));
        out.close();
        return connection;
    }
}
