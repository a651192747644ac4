/*
 * Runs an ESPTouch Wi-Fi provisioning pass off the main thread, sending the given SSID, BSSID and
 * password, behind a loading dialog the user can cancel. If the user cancels, isCance is set and
 * onPostExecute drops the result. Otherwise, a non-null BSSID from the responding device goes to
 * the callback, and a null BSSID shows a failure toast.
 */
package com.pritevo.anycam.activity.device.presenter.impl;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.device.PresnenterCallBack;
import com.pritevo.anycam.activity.device.presenter.interfaces.SmartLinkConfig;
import com.pritevo.anycam.utils.DialogUtil;

import esptouch.EsptouchTask;
import esptouch.IEsptouchResult;
import esptouch.IEsptouchTask;

public class SmartLinkConfigimpl implements SmartLinkConfig {
    private final Object mLock = new Object();
    private IEsptouchTask mEsptouchTask;
    /**
     * Reset in onPreExecute for each run and set by the dialog's cancel listener, both on the main
     * thread. Cancelling only hides the outcome; executeForResult still runs until it finishes.
     */
    private boolean isCance;

    @Override
    public void startConfig(String ssid,String bssid,String psw, PresnenterCallBack callBack, Activity activity) {
        new AsyncTask<String, Void, IEsptouchResult>() {
            @Override
            protected void onPreExecute() {
                isCance=false;
                DialogUtil.instance().showLoadingDialog(activity,activity.getResources().getString(R.string.label_wificonfig_title) ,true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        DialogUtil.dismissDialog();
                        isCance=true;
                    }
                });
            }

            @Override
            protected IEsptouchResult doInBackground(String... params) {

                // The lock guards only the creation of the task field; executeForResult runs
                // outside it.
                synchronized (mLock) {
                    String ssid = params[0];
                    String bssid = params[1];
                    String pwd = params[2];
                    mEsptouchTask = new EsptouchTask(ssid, bssid, pwd,false,activity);
                }

                return mEsptouchTask.executeForResult();
            }

            @Override
            protected void onPostExecute(IEsptouchResult result) {
                if(isCance){
                    return;
                }
                DialogUtil.dismissDialog();
                String bssid=result.getBssid();
                // A null BSSID means no device took the settings.
                if (bssid == null) {
                    Toast.makeText(activity, R.string.config_wifi_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                callBack.onAcivityResult(bssid);
            }
        }.execute(ssid,bssid,psw);
    }
}
