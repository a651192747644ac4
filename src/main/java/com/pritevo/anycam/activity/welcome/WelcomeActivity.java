/*
 * Welcome screen that shows a one-page image slider with a dot indicator and buttons for login,
 * sign-up, adding a device and a trial mode. On the first launch it shows a permissions prompt
 * after a 500 ms delay, and it keeps showing that prompt on each launch until the user confirms
 * it; the confirmation is stored in the "first_pref" preferences. When started with the "logout"
 * extra, it shows a repeated-login notice on resume. Adding a device may first run an automatic
 * registration through RegAutoPresenter, which reports back through the PresnenterCallBack method.
 * Pressing back twice within two seconds exits the app.
 */
package com.pritevo.anycam.activity.welcome;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.device.ChoosetoAddActivity;
import com.pritevo.anycam.activity.device.PresnenterCallBack;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.activity.registered.GetVerifyCodeActivity;
import com.pritevo.anycam.activity.user.ExperienceActivity;
import com.pritevo.anycam.activity.user.LoginActivity;
import com.pritevo.anycam.presenter.impl.RegAutoPresenter;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.Log;
import com.pritevo.anycam.utils.ReturnMainPage;
import com.pritevo.anycam.utils.UserInfo;
import com.lidroid.xutils.BitmapUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, PresnenterCallBack {
	private static String TAG = "WelcomeActivity";
	/**
	 * Used as the request code for sign-up and also as the result code that makes onActivityResult
	 * finish this screen.
	 */
	public static int resultCode = 1;
	public static final String FIRST_TIME_INSTALL = "firstTimeInstall";
	// Whether to log off, log off when returning to the interface
	private boolean isLogout;

	private ViewPager mPager;
	private List<View> views;
	/**
	 * Caches inflated slide pages by index, so rebuilding the pager reuses the same View objects
	 * instead of inflating and loading again.
	 */
	private Map<Integer, View> viewMap = new HashMap<Integer, View>();
	private ViewPagerAdapter vpAdapter;
	private BitmapUtils bitmapUtils;

	private CirclePageIndicator mIndicator;

	private RegAutoPresenter presenter;
	/** Width used to size the first-run dialog **/
	private int dialogWidth;
	/**
	 * Set only in onConfigurationChanged; it picks which display dimension becomes dialogWidth.
	 */
	private int orientation;

	/** Welcome page slideshow **/
	private static final int[] images_slidePath = { R.drawable.launch_image_1 };
	/** Whether it is launched **/
	public static boolean isInit;
	// Time of the last back press, for the press-twice-to-exit check
	private long lastTime = 0;

	/**
	 * Clears the static isInit flag that onCreate set, so isInit is true only while an instance
	 * exists between create and destroy.
	 */
	protected void onDestroy() {
		super.onDestroy();
		isInit = false;
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// switch to landscape
			this.orientation = Configuration.ORIENTATION_PORTRAIT;
		} else {// Switch to portrait mode
			this.orientation = Configuration.ORIENTATION_LANDSCAPE;
		}
		// dialogWidth stays 0 until this runs, and showFirstMessage falls back to the screen's
		// shorter side while it is 0.
		if (this.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			dialogWidth = metric.widthPixels;
		} else {
			dialogWidth = metric.heightPixels;
		}
		// Redoes the same pager, listener and indicator setup as onCreate, but without
		// setContentView.
		initViews();
		initListener();
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		final float density = getResources().getDisplayMetrics().density;
		mIndicator.setRadius(5 * density);
		mIndicator.setPadding(40, 20, 40, 20);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isInit = true;
		ReturnMainPage.getInstance().addActivity(this);
		setContentView(R.layout.layout_welcome);
		initViews();
		initListener();
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		final float density = getResources().getDisplayMetrics().density;
		mIndicator.setRadius(5 * density);
		mIndicator.setPadding(40, 20, 40, 20);
		// The delay lets the first-run prompt appear after the layout has been shown.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showFirstMessage();
			}
		}, 500);
	}

	/**
	 * Shows the permissions prompt while the first-run flag is missing or true, sizing the dialog
	 * from dialogWidth.
	 */
	private void showFirstMessage() {
		final SharedPreferences sharedPreferences = getSharedPreferences("first_pref", Context.MODE_PRIVATE);
		final boolean isFirstRun = sharedPreferences.getBoolean(FIRST_TIME_INSTALL, true);
		if (isFirstRun) {
			// Example: on a 1080x1920 screen the shorter side 1080 is chosen, and the dialog gets
			// (int)(1080/1.3) = 830 pixels.
			if (dialogWidth == 0) {
				DisplayMetrics metric = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metric);
				int width = metric.widthPixels;
				int height = metric.heightPixels;
				// Use the shorter side of the screen
				if (width > height)
					dialogWidth = height;
				else
					dialogWidth = width;
			}
			// The flag is written only on confirm, and the dialog cannot be cancelled, so the
			// prompt returns on later launches until it is confirmed.
			DialogAllCueUtils.onSureListener listener = new DialogAllCueUtils.onSureListener() {
				@Override
				public void showDialogSure(Dialog dialog) {
					dialog.dismiss();
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean(FIRST_TIME_INSTALL, false);
					editor.commit();
				}
			};
			DialogAllCueUtils cueUtils = new DialogAllCueUtils(this, getString(R.string.permissions_prompt),
					(int) (dialogWidth / 1.3), listener);
			cueUtils.setCancelable(false);
			cueUtils.setCanceledOnTouchOutside(false);
			cueUtils.showDialog((int) (dialogWidth / 1.3));
		}
	}

	private void initViews() {
		// Reads the logout extra again on every call, including calls from onConfigurationChanged.
		isLogout = getIntent().getBooleanExtra("logout", false);
		ArrayList<View> pages = new ArrayList<View>();
		for (int i = 0; i < images_slidePath.length; i++) {
			pages.add(getView(i, images_slidePath[i]));
		}
		views = pages;
		vpAdapter = new ViewPagerAdapter(pages, this);
		mPager = (ViewPager) findViewById(R.id.viewpager);
		mPager.setAdapter(vpAdapter);
		// Removing the listener before adding it keeps repeated initViews calls from registering
		// this activity twice on the same pager.
		mPager.removeOnPageChangeListener(this);
		mPager.addOnPageChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Force logout when returning to this interface
		DialogUtil.dismissDialog();
		// The flag is cleared before the dialog is built, so later resumes do not show the notice
		// again unless initViews re-reads the extra.
		if (isLogout) {
			isLogout = false;
			DialogAllCueUtils dialog = new DialogAllCueUtils(WelcomeActivity.this,
					getString(R.string.dialog_system_tip), getString(R.string.repeated_login),
					new DialogAllCueUtils.onSureListener() {
						@Override
						public void showDialogSure(Dialog dialog) {
							dialog.dismiss();
						}
					});
			dialog.showDialog();
			dialog.setCancelable(false);
		}
	}

	/**
	 * Returns the cached page for key, or inflates guide_item and loads value into its image
	 * through the lazily created BitmapUtils.
	 */
	public View getView(int key, String value) {
		View view = viewMap.get(key);
		if (view == null) {
			view = getLayoutInflater().inflate(R.layout.guide_item, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.image);
			if (bitmapUtils == null) {
				bitmapUtils = new BitmapUtils(this);
			}
			bitmapUtils.display(imageView, value);
			viewMap.put(key, view);
		}
		return view;
	}

	public View getView(int key, int value) {
		View view = viewMap.get(key);
		if (view == null) {
			view = getLayoutInflater().inflate(R.layout.guide_item, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.image);
			if (bitmapUtils == null)
				bitmapUtils = new BitmapUtils(this);
			bitmapUtils.display(imageView, "drawable://" + value);
			viewMap.put(key, view);
		}
		return view;
	}

	/**
	 * Example: a press at 10000 ms shows the toast and stores 10000; a press at 11500 ms (1500 ≤
	 * 2000) exits; a press after that at 14000 ms shows the toast again, because lastTime is
	 * updated on every press.
	 */
	private void exit() {
		long now = java.lang.System.currentTimeMillis();
		if (now - lastTime > 2000) {
			Toast.makeText(this, R.string.confirm_exit, Toast.LENGTH_SHORT).show();
		} else {
			ExitApplication.getInstance().exit();
			finish();
		}
		lastTime = now;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a press counts, so holding the key does not trigger the
		// exit as a second press.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			Constants.NoLogin = false;
			// The login result is matched only by result code in onActivityResult; the request
			// code 0 is not checked.
			startActivityForResult(new Intent(this, LoginActivity.class), 0);
			break;
		case R.id.signup:
			Intent it = new Intent(this, GetVerifyCodeActivity.class);
			startActivityForResult(it, resultCode);
			break;
		case R.id.adddevice:
			List<String> list = UserInfo.getAuthRegUser(this);
			// The first stored auto-registration entry decides the path: if it is empty, the
			// presenter registers first and this activity, passed as the callback, opens the add
			// screen from onAcivityResult; otherwise the add screen opens at once.
			if(TextUtils.isEmpty(list.get(0))){// No auto-registered user saved yet: register one first
				presenter = new RegAutoPresenter(this, this);
				presenter.authReg();
			}else{
				ReturnMainPage.getInstance().addActivity(this);
				Intent intent = new Intent();
				intent.setClass(this, ChoosetoAddActivity.class);
				intent.putExtra("isFirstIn",true);
				startActivity(intent);
			}
			break;
		// Enters the main screen in no-login mode, clears the login state and closes this screen;
		// initListener hides this button but still wires it.
		case R.id.btn_loacal_login:
			Constants.NoLogin = true;
			GlnkApplication.HAS_LOGIN = false;
			UserInfo.saveLoginState(false, this);
			startActivity(new Intent(this, MainActivity.class));
			finish();
			break;
		case R.id.btn_experience:
			startActivity(new Intent(this, ExperienceActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child that returns result code 1 closes the welcome screen, whatever the request
		// code was.
		if (resultCode == WelcomeActivity.resultCode) {
			Log.v(TAG, "resultCode");
			finish();
		}

	}

	@Override
	protected void initListener() {
		findViewById(R.id.login).setOnClickListener(this);
		View register = findViewById(R.id.signup);
		View addDevice = findViewById(R.id.adddevice);
		register.setOnClickListener(this);
		addDevice.setOnClickListener(this);
		findViewById(R.id.btn_loacal_login).setVisibility(View.GONE);
		findViewById(R.id.btn_loacal_login).setOnClickListener(this);
		findViewById(R.id.btn_experience).setOnClickListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {

	}


	/**
	 * Callback from RegAutoPresenter; the results are ignored and the same add-device screen as
	 * the registered path is opened, with isFirstIn set.
	 */
	@Override
	public void onAcivityResult(Object[] results) {
		ReturnMainPage.getInstance().addActivity(this);
		Intent intent = new Intent();
		intent.setClass(this, ChoosetoAddActivity.class);
		intent.putExtra("isFirstIn",true);
		startActivity(intent);
	}
}
