/*
 * Shows the experience layout under a title bar whose left button closes the screen; the right
 * button does nothing. The activity registers with ExitApplication in onCreate and removes itself
 * in onDestroy.
 */
package com.pritevo.anycam.activity.user;

import android.os.Bundle;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.views.TitleBarView;

public class ExperienceActivity extends BaseActivity {

	
	TitleBarView titleBar;

	@Override
	protected void onCreate(Bundle arg0) {
		super
				.onCreate(arg0);
		ExitApplication.getInstance().add(this);
		setContentView(R.layout.layout_experience);
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		titleBar.setTitle(R.string.experience);
		titleBar.setTitleBarClickListener(new TitleBarHandler() {

			@Override
			public void ClickRight() {
			}

			@Override
			public void ClickLeft() {
				ExperienceActivity.this.finish();
			}
		});
	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void onDestroy() {
		super
				.onDestroy();
		// Pairs with the add in onCreate.
		ExitApplication.getInstance().remove(this);
	}


}
