/*
 * Starts Wi-Fi provisioning of a device with the given network details and reports back through
 * the callback.
 */
package com.pritevo.anycam.activity.device.presenter.interfaces;

import android.app.Activity;

import com.pritevo.anycam.activity.device.PresnenterCallBack;

public interface SmartLinkConfig {
    void startConfig(String ssid,String bssid,String password,PresnenterCallBack callBack, Activity activity);
}
