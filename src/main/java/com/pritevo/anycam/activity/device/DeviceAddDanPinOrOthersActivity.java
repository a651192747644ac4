/*
 * Lets the user choose how to add a device: one entry opens DeviceSmartAdd and the other opens
 * DeviceAddSmartWifiActivity, each through a plain Intent with no extras.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pritevo.anycam.R;
import com.pritevo.anycam.views.TitleBarView;

public class DeviceAddDanPinOrOthersActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_add_danpinorothers);
		initView();
	}
	private void initView() {
		final TitleBarView titleBar = (TitleBarView) findViewById(R.id.titlebar);
		titleBar.setTitle(getString(R.string.title_adddevice));
		// The ap_smart_item_ap row leads to DeviceSmartAdd, and this activity stays on the back
		// stack.
		findViewById(R.id.ap_smart_item_ap).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DeviceAddDanPinOrOthersActivity.this,
						DeviceSmartAdd.class);
				startActivity(intent);
			}
		});
		// The others_bt button starts DeviceAddSmartWifiActivity without the "gidadd" extra that
		// the hotspot flow supplies.
		findViewById(R.id.others_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DeviceAddDanPinOrOthersActivity.this,
						DeviceAddSmartWifiActivity.class);
				startActivity(intent);
			}
		});

	}
}
