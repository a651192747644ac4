/*
 * Shows the activity_device_ap_illustration layout under the ap_illustration title. Its next
 * button opens DeviceAddApActivity and registers this screen with ReturnMainPage, while this
 * screen stays open underneath.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pritevo.anycam.R;
import com.pritevo.anycam.utils.ReturnMainPage;
import com.pritevo.anycam.views.TitleBarView;

public class DeviceAPIllustrationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_ap_illustration);
		findViewById(R.id.next_bt).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeviceAPIllustrationActivity.this,DeviceAddApActivity.class);
				startActivity(intent);
				// Registered after starting the next screen, so ReturnMainPage holds this screen
				// for a later killAllActivity call.
				ReturnMainPage.getInstance().addActivity(DeviceAPIllustrationActivity.this);
			}
		});
		TitleBarView titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle(getString(R.string.ap_illustration));
	}

}
