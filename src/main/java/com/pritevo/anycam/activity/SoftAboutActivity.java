/*
 * Shows the app's version on an about screen, built from the version label string and the
 * package's versionName.
 */
package com.pritevo.anycam.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.pritevo.anycam.R;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.views.TitleBarView;

public class SoftAboutActivity extends BaseActivity {

	TitleBarView titlebar;
	TextView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ExitApplication.getInstance().add(this);
		setContentView(R.layout.layout_software_about);
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle(R.string.about);
		tv = (TextView) findViewById(R.id.about_appversion);
		tv.setText(getVersion());
	}

	@Override
	protected void initListener() {

	}

	/**
	 * Reads versionName from the package manager and puts the localized version label in front of
	 * it. On any exception it logs the trace and returns an empty string, which leaves the text
	 * view blank.
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			return this.getResources().getString(R.string.version_name)
					+ version;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

}
