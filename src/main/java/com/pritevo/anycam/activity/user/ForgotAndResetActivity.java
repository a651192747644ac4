/*
 * Screen for setting a new password. The current password and user name come in the intent extras,
 * and initData copies them into the global Constants fields. On Done the three passwords are
 * checked, then a thread-pool task fetches the user and requests the reset, with results reported
 * as handler messages. Back and the title bar's left button both open a dialog that closes the
 * screen only on its positive button.
 */
package com.pritevo.anycam.activity.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.bean.User;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.RE;
import com.pritevo.anycam.views.TitleBarView;

/**
 * 重置密码
 */
public class ForgotAndResetActivity extends BaseActivity implements
		View.OnClickListener {

	TitleBarView titleBar;
	EditText new_pswd;
	EditText confirm_pswd;
	private Handler handler;
	User user = null;
	/**
	 * Posted from the worker when the fetched user has no id; the handler shows the reset-failure
	 * toast.
	 */
	private static final int RESET_FAIL = 1;
	public static final int EDIT_PSWD_SUC = 2;
	public static final int EDIT_PSWD_FAIL = 3;
	/**
	 * Intent extra keys for the current password and user name read in initData.
	 */
	public static final String CURPSWD = "curPwd";
	public static final String CURUSER = "curUser";
	private String curpswd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().add(this);
		setContentView(R.layout.layout_forgotandreset);
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		titleBar.setTitle(R.string.title_reset_pswd);
		titleBar.setTitleBarClickListener(new TitleBarHandler() {
			@Override
			public void ClickRight() {

			}

			@Override
			public void ClickLeft() {
				showMessage();
			}
		});
		// Views are looked up before listeners are attached. The handler is assigned at the end of
		// onCreate, before any click can start the background task that uses it.
		init();
		initData();
		initListener();
		handler = new Handler() {

			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				switch (msg.what) {
				case 999:
					ForgotAndResetActivity.this.showToast(R.string.network_fail);
					break;
				case EDIT_PSWD_SUC:
					ForgotAndResetActivity.this
							.showToast(R.string.edit_pswd_success);
					ForgotAndResetActivity.this.finish();
					break;
				case EDIT_PSWD_FAIL:
					ForgotAndResetActivity.this
							.showToast(R.string.edit_pswd_fail);
					break;
				case RESET_FAIL:
					ForgotAndResetActivity.this
							.showToast(R.string.resetpswd_fail);
					break;
				default:
					break;
				}
			}
		};
	}

	private void showMessage() {
		new DialogAllCueUtils(ForgotAndResetActivity.this,
				getResources().getString(R.string.pswisforgot),
				new DialogAllCueUtils.onPositiveListener() {

					@Override
					public void showDialogPositive(Dialog dialog) {
						dialog.dismiss();
						finish();
					}
				}, new DialogAllCueUtils.onNegativeListener() {

					@Override
					public void showDialogNegative(Dialog dialog) {
						dialog.dismiss();
					}
				}, getResources().getString(R.string.exit), getString(R.string.iknow))
				.showDialog();

	}

	/**
	 * Overwrites the global Constants.passWord and Constants.userName with the extras;
	 * getStringExtra gives null for a missing extra.
	 */
	private void initData() {
		Intent intent = getIntent();
		curpswd = intent.getStringExtra(CURPSWD);
		Constants.passWord = curpswd;
		Constants.userName = intent.getStringExtra(CURUSER);

	}

	public void init() {
		new_pswd = (EditText) findViewById(R.id.new_pswd);
		confirm_pswd = (EditText) findViewById(R.id.confirm_pswd);
	}

	@Override
	protected void initListener() {
		this.findViewById(R.id.done).setOnClickListener(this);
	}

	/**
	 * Back goes through the same confirmation dialog as the title bar, so leaving always needs the
	 * positive button.
	 */
	@Override
	public void onBackPressed() {
		showMessage();
	}

	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only while the input method is active, using the title bar's
		// window token.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(titleBar.getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.done) {
			hideSoftInput();
			// 当前密码
			if (!RE.isProperPswd(curpswd, getApplicationContext())) {
				return;
			}
			// 新密码
			final String newpswd = new_pswd.getText().toString().trim();
			if (!RE.isProperPswd(newpswd, getApplicationContext())) {
				return;
			}
			// 重复密码
			String cu_pswd = confirm_pswd.getText().toString().trim();
			if (!RE.isProperPswd(cu_pswd, getApplicationContext())) {
				return;
			}
			// curpswd was copied into Constants.passWord in initData, so this fails only if that
			// global has changed since.
			if (!curpswd.equals(Constants.passWord)) {
				ForgotAndResetActivity.this.showToast(R.string.correct_pswd);
				return;
			}
			// For example new "abc123" with confirm "abc124" shows the must-match toast and stops
			// before any network call.
			if (!newpswd.equals(cu_pswd)) {
				ForgotAndResetActivity.this
						.showToast(R.string.resetpswd_bethesame);
				return;
			}

			MyThreadPool.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					// Runs on the worker thread. A user with a non-empty id gets resetPassword1
					// with the current and new password and empty strings for the other fields; an
					// empty or null id posts RESET_FAIL instead.
					user = returnCodeResolve.getuserInfo(
							getApplicationContext(), Constants.userName,
							handler);
					if (user.getUserId() != null
							&& !user.getUserId().equals("")) {
						returnCodeResolve.resetPassword1(
								getApplicationContext(), Constants.passWord,
								newpswd, "", "", "", "", "", "", "", user,
								handler);
					} else {
						handler.obtainMessage(RESET_FAIL).sendToTarget();
					}
				}
			});
		}
	}

}
