/*
 * Shows the device reset screen, whose next button opens ConfigNetworkActivity through
 * nextActivity. The activity registers with ExitApplication on create and removes itself on
 * destroy.
 */
package com.pritevo.anycam.activity.device;

import android.os.Bundle;
import android.view.View;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.views.TitleBarView;

public class ResetDeviceActivity extends BaseActivity implements View.OnClickListener{
	TitleBarView titlebar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().add(this);
		setContentView(R.layout.layout_reset_device);
		// Runs after setContentView so that findViewById can find the next button.
		initListener();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().remove(this);
		
	}
	@Override
	protected void initListener() {
		findViewById(R.id.next).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			nextActivity(ConfigNetworkActivity.class);
			break;
		}
	}
	
}
