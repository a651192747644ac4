/*
 * Opens a web page by POSTing encoded text to a URL given in the launching intent, with the page
 * title taken from the same extras. getBundle must run before setViews, because setViews uses the
 * URL, body and title that getBundle reads.
 */
package com.pritevo.anycam.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.pritevo.anycam.R;
import com.pritevo.anycam.utils.RC4_Base64_encode_decode;
import com.pritevo.anycam.views.TitleBarView;

/**
 * Activity that posts encoded data to a URL in a WebView
 */
public class WebActvity extends Activity {
    public static final String POST_URL = "postUrl";
    public static final String POST_STRING = "postString";
    private WebView webView;
    private String postUrl;
    private String postString;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_actvity);
        getBundle();
        setViews();
    }

    private void setViews() {
        webView = (WebView) findViewById(R.id.webview);
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.titlebar);
        titleBarView.setTitle(title);
        RC4_Base64_encode_decode rc4Base64EncodeDecode = new RC4_Base64_encode_decode();
        // The text is encoded with RC4_Base64_encode_decode and turned into bytes with the
        // platform default charset before it is sent as the POST body.
        byte[] postData = rc4Base64EncodeDecode.encode(postString).getBytes();
        webView.postUrl(postUrl, postData);
    }

    private void getBundle() {
         Bundle bundle=getIntent().getExtras();
        // Missing keys default to empty strings.
        postUrl=bundle.getString(POST_URL,"");
        postString=bundle.getString(POST_STRING,"");
        title=bundle.getString("title","");
    }

}
