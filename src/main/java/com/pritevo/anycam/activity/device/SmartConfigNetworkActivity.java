/*
 * Shows the SSID of the currently connected Wi-Fi network. On the start button it passes that
 * SSID, the BSSID and the typed password to a SmartLinkConfig implementation, with this activity
 * as both context and callback. When configuration reports a device id through onAcivityResult, a
 * non-cancelable dialog confirms it. Its button opens DeviceAddSmartWifiActivity with the id as
 * "gidadd", finishes this screen and calls ReturnMainPage's killAllActivity.
 */
package com.pritevo.anycam.activity.device;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.device.presenter.impl.SmartLinkConfigimpl;
import com.pritevo.anycam.activity.device.presenter.interfaces.SmartLinkConfig;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.ReturnMainPage;
import com.pritevo.anycam.views.TitleBarView;

import esptouch.demo_activity.EspWifiAdminSimple;

/**
 * Smart_config配置WiFi活动
 *
 */
public class SmartConfigNetworkActivity extends BaseActivity implements View.OnClickListener, PresnenterCallBack {
	
	private TitleBarView titlebar;
	private WifiManager mWifiManager;
	private EspWifiAdminSimple mWifiAdmin;
	private String mConnectedSsid;
	private String type;
	private SmartLinkConfig config;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().add(this);
		setContentView(R.layout.layout_configure_network);
		config = new SmartLinkConfigimpl();
		initListener();
		mWifiAdmin = new EspWifiAdminSimple(this);
		Intent intent = getIntent();
		if(intent.getStringExtra("gidtype")!=null){
			
			type = intent.getStringExtra("gidtype");
		}
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle(R.string.label_wificonfig_title);
		TextView SSID = (TextView) findViewById(R.id.SSID);
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// The SSID is read only when Wi-Fi is on and the system reports a known SSID; otherwise
		// the field keeps its layout text.
		if (mWifiManager.isWifiEnabled()
				&& !WifiManager.UNKNOWN_SSID.equals(mWifiManager.getConnectionInfo().getSSID())) {
			//wifi启用
			WifiInfo connectionInfo = mWifiManager.getConnectionInfo();
			mConnectedSsid = connectionInfo.getSSID();
			int length = mConnectedSsid.trim().length();
			if (length == 0) {
				return;
			} else {
				// 去掉SSID两端的引号
				if (mConnectedSsid.startsWith("\"") && mConnectedSsid.endsWith("\"")) {
					// A quoted SSID is unwrapped: "\"Home\"" has length 6, so substring(1, 5)
					// yields Home.
					mConnectedSsid = mConnectedSsid.substring(1, length - 1);
				}
			}
			SSID.setText(mConnectedSsid);
		} else {
			return;	
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().remove(this);
	}
	
	@Override
	public void onClick(View v) {
		// The SSID is taken from the text view, not from mConnectedSsid, so the value sent is
		// whatever the field shows.
		if (v.getId() == R.id.startV1) {
			String ssidS = ((TextView) findViewById(R.id.SSID)).getText().toString();
			String pass = ((TextView) findViewById(R.id.Password)).getText().toString();
			String bssidS = mWifiAdmin.getWifiConnectedBssid();
			if(pass == null){
				pass = "";
			}
			// The outcome arrives later through onAcivityResult on this activity.
			config.startConfig(ssidS, bssidS,pass, this, this);
		}
	}

	@Override
	protected void initListener() {
		findViewById(R.id.startV1).setOnClickListener(this);
	}


	@Override
	public void onAcivityResult(Object[] data) {
		// data[0] must hold the configured device id as a String, or the cast throws.
		final String gid = (String) data[0];
		DialogAllCueUtils dialogAllCueUtils = new DialogAllCueUtils(SmartConfigNetworkActivity.this, getString(R.string.dialog_system_tip), getString(R.string.config_device_suc), new DialogAllCueUtils.onSureListener() {
			
			@Override
			public void showDialogSure(Dialog dialog) {
				dialog.dismiss();
				Intent intent = new Intent(SmartConfigNetworkActivity.this, DeviceAddSmartWifiActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("gidadd", gid);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
				ReturnMainPage.getInstance().killAllActivity();
			}
		});
		// Both settings keep the dialog up until its button is pressed, so the move to the
		// add-device screen cannot be skipped by dismissing it.
		dialogAllCueUtils.setCancelable(false);
		dialogAllCueUtils.setCanceledOnTouchOutside(false);
		dialogAllCueUtils.showDialog();
		
	}
}
