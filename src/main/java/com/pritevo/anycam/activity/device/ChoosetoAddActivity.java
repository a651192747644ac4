/*
 * A screen that offers two ways to add a device: the item_ap row opens DeviceAddApActivity and the
 * item_online row opens IntranetSearchActivity. Each choice registers this screen with
 * ReturnMainPage. The title bar's left button and the back key both call
 * ReturnMainPage.killAllActivity and finish. A gidtype extra, when present, overwrites the static
 * type field.
 */
package com.pritevo.anycam.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.ReturnMainPage;
import com.pritevo.anycam.views.TitleBarView;

public class ChoosetoAddActivity extends BaseActivity implements
		View.OnClickListener {

	private TitleBarView titlebar;
	/**
	 * Static, so a value set by one launch stays for later instances whose intent carries no
	 * gidtype. The default is "6".
	 */
	static String type = "6";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().add(this);
		setContentView(R.layout.layout_addadvice);
		initData();
		initView();
		// Must run after initView, because it attaches a listener to titlebar.
		initListener();
	}

	private void initView(){
		titlebar=(TitleBarView) findViewById(R.id.titlebar);
	}
	
	private void initData() {
		Intent intent = getIntent();
		if (intent.getStringExtra("gidtype") != null)
			type = intent.getStringExtra("gidtype");
	}

	@Override
	protected void initListener() {
		findViewById(R.id.item_ap).setOnClickListener(this);
		findViewById(R.id.item_online).setOnClickListener(this);
	titlebar.setTitleBarClickListener(new TitleBarHandler() {
			@Override
			public void ClickRight() {
			}
			@Override
			public void ClickLeft() {
				ChoosetoAddActivity.this.finish();
				ReturnMainPage.getInstance().killAllActivity();
			}
		});	
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first press, not auto-repeats. Returning true keeps the default back
		// handling from also running.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN&& event.getRepeatCount() == 0) {
			
			ReturnMainPage.getInstance().killAllActivity();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_ap:

			Intent intent111 = new Intent(ChoosetoAddActivity.this,DeviceAddApActivity.class);
			startActivity(intent111);
			// Adds this screen to ReturnMainPage, the same registry whose killAllActivity the back
			// paths of this screen call.
			ReturnMainPage.getInstance().addActivity(this);
			break;
		case R.id.item_online:

			nextActivity(IntranetSearchActivity.class);
			ReturnMainPage.getInstance().addActivity(this);
			break;
		}

	}
}
