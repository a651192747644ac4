package com.pritevo.anycam.activity.service;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * A smart device's page (opened from the smart device list with extras gid, device_type and
 * alias_name): a Cordova host that loads the start page of res/xml/config.xml; the page's plugin
 * (JaldeZoPlugin) reads the device from this screen's Intent.
 */
public class HelloActivity extends CordovaActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadUrl(launchUrl);
	}
}
