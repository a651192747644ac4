/*
 * Account management screen that lets the user reset the password or security question, log out,
 * or delete the account. Clicks go to onClick, which either starts another screen or makes a
 * server call. Logout posts a JSON request and reads the error code in the callback. Deletion runs
 * on the thread pool after a confirmation dialog, and its results come back as messages to the
 * handler. Both success paths end in logoutSuccess, which clears stored credentials and login
 * state, unbinds push, and opens the welcome screen.
 */
package com.pritevo.anycam.activity.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.welcome.WelcomeActivity;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.MessageInfo;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.UserInfo;
import com.pritevo.anycam.views.RoundImageView;
import com.pritevo.anycam.views.TitleBarView;
import com.jaldezo.ltfbapush.main.LTFBACallback;
import com.jaldezo.ltfbapush.main.LTFBAPushService;

/**
 * 帐号管理页面 基本信息 密码、重置密保问题、注销账号、注销用户
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Log tag for every Log call in this class.
	 */
	private String TAG = "AccountActivity";
	private Handler handler;
	Button logout;
	RoundImageView headview;
	TitleBarView titleBar;
	/**
	 * Labels for picking a local photo or taking one, filled in onCreate from string resources.
	 */
	private String[] items;

	private Bitmap head;
	TextView tView;

	/**
	 * Message codes for avatar upload results; the handler shows a success or failure toast for
	 * each.
	 */
	public static final int UPLOAD_SUC = 7;
	public static final int UPLOAD_FAIL = 8;

	/**
	 * Message codes for account deletion: the handler treats 101 as success and logs out, and
	 * treats 102 to 104 alike as failure.
	 */
	public static final int DEL_ACCOUNT_RESULT_1 = 101;
	public static final int DEL_ACCOUNT_RESULT_2 = 102;
	public static final int DEL_ACCOUNT_RESULT_3 = 103;
	public static final int DEL_ACCOUNT_RESULT_4 = 104;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		ExitApplication.getInstance().add(this);
		setContentView(R.layout.layout_account);

		View v = findViewById(R.id.reset);
		String pubFlag = UserInfo.getLastSignflag(AccountActivity.this);
		// When the last sign flag is "1" the reset control is hidden with INVISIBLE, so it still
		// keeps its space in the layout.
		if (pubFlag.equals("1")) {
			v.setVisibility(View.INVISIBLE);
		}

		this.initListener();
		items = new String[] { getResources().getString(R.string.local_photo),
				getResources().getString(R.string.take_photo) };
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		titleBar.setTitle(R.string.title_account);
		// Created in onCreate, so messages from worker threads are dispatched on the main thread,
		// where toasts and logoutSuccess can touch the UI. What 999 means is a network failure, as
		// the toast shows.
		handler = new Handler() {
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				switch (msg.what) {
				// 网络异常没有连接至服务器
				case 999:
					Toast.makeText(getApplicationContext(), R.string.network_fail, Toast.LENGTH_SHORT).show();
					break;
				case UPLOAD_SUC:
					Toast.makeText(getApplicationContext(), R.string.uploadhead_success, Toast.LENGTH_SHORT).show();
					break;

				case UPLOAD_FAIL:
					Toast.makeText(getApplicationContext(), R.string.uploadhead_fail, Toast.LENGTH_SHORT).show();
					break;
				case DEL_ACCOUNT_RESULT_1:
					Toast.makeText(getApplicationContext(), R.string.result_buy_suc, Toast.LENGTH_SHORT).show();
					logoutSuccess();
					break;
				case DEL_ACCOUNT_RESULT_2:
				case DEL_ACCOUNT_RESULT_3:
				case DEL_ACCOUNT_RESULT_4:
					Toast.makeText(getApplicationContext(), R.string.err_result_faild, Toast.LENGTH_SHORT).show();
					break;
				}

			}
		};
		titleBar.setTitleBarClickListener(new TitleBarHandler() {

			@Override
			public void ClickRight() {
			}

			@Override
			public void ClickLeft() {
				finish();
			}
		});
		headview = (RoundImageView) findViewById(R.id.head_Image);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().remove(this);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.reset_pswd).setOnClickListener(this);
		findViewById(R.id.reset_answer).setOnClickListener(this);
		findViewById(R.id.logout).setOnClickListener(this);
		findViewById(R.id.tvDelAccount).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// Started for a result with request code 4, so onActivityResult can close this screen once
		// the reset reports RESULT_OK.
		case R.id.reset_pswd:
			Intent intent1 = new Intent(this, ResetPswdActivity.class);
			startActivityForResult(intent1, 4);
			break;

		case R.id.reset_answer:
			nextActivity(ResetQuestionActivity.class);
			break;

		case R.id.logout:
			// The loading dialog opened here is closed by dismissDialog1 in the callback before
			// the response is parsed.
			DialogUtil.instance().showLoadingDialog(AccountActivity.this, R.string.logout);
			final String logoutJson = JsonGenerator.getInstance().login_out_system(Constants.userName);
			Log.d(TAG, "logout === " + logoutJson);
			HttpUtil.getInstance().postLogout(Constants.ServerURL + Constants.addrMap.get(Constants.USER_LOGOUT),
					logoutJson, new HttpUtil.IGetHttpResult() {

						@Override
						public void onGetHttpResult(String result) {
							Log.d(TAG, "onGetHttpResultc =====");
							DialogUtil.dismissDialog1();
							Log.d(TAG, "onGetHttpResultc result ===" + result);
							MessageInfo messageInfo = JsonGenerator.getInstance().login_out_response(result);
							Log.d(TAG, "info.getErrCode() ===" + messageInfo.getErrCode());
							// A null error code, or any code other than "1" or "5", ends in
							// logoutError. For example "5" sets flag2, so the user is logged out;
							// "2" sets neither flag and only shows the error toast.
							if (null != messageInfo.getErrCode()) {
								boolean login_out_flag = TextUtils.equals(messageInfo.getErrCode(), "1");
								boolean flag2 = TextUtils.equals(messageInfo.getErrCode(), "5");
								if (login_out_flag | flag2) {
									logoutSuccess();
								} else {
									logoutError();
								}
							} else {
								logoutError();
							}

						}
					});
			break;
		case R.id.tvDelAccount:
			handleDelAccount();
			break;
		}
	}

	/**
	 * Asks for confirmation in a dialog that can't be cancelled by touch or back, so only its
	 * buttons close it. On confirm, delAccount runs on the thread pool with the stored user name,
	 * password and handler.
	 */
	private void handleDelAccount() {
		DialogAllCueUtils dialogAllCueUtils = new DialogAllCueUtils(AccountActivity.this,
				getString(R.string.operation_with_caution), new DialogAllCueUtils.onPositiveListener() {

					@Override
					public void showDialogPositive(Dialog dialog) {
						MyThreadPool.getInstance().execute(new Runnable() {

							@Override
							public void run() {
								returnCodeResolve.delAccount(getApplicationContext(), Constants.userName,
										Constants.passWord, handler);
							}
						});
						// The dialog closes right after the task is queued; the outcome arrives
						// later as a handler message.
						dialog.dismiss();
					}
				}, new DialogAllCueUtils.onNegativeListener() {

					@Override
					public void showDialogNegative(Dialog dialog) {
						dialog.dismiss();
					}
				});
		dialogAllCueUtils.setCanceledOnTouchOutside(false);
		dialogAllCueUtils.setCancelable(false);
		dialogAllCueUtils.showDialog();
	}

	private void logoutError() {
		showToast(getString(R.string.logout_error_message));
	}

	/**
	 * 成功注销，跳转至欢迎页面
	 */
	private void logoutSuccess() {
		Log.d(TAG, "logoutSuccess");
		// Sets isFirstIn back to true in the first_pref preferences before clearing the session.
		SharedPreferences preferences = getSharedPreferences("first_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isFirstIn", true);
		editor.commit();
		// Called before Constants.userName is cleared, because logout() passes that name to the
		// push service; clearing it first would unbind a null account.
		logout();
		Constants.userName = null;
		Constants.passWord = null;
		// Clears the saved last user and both the in-memory and persisted login state, so the next
		// start does not log in with the old account.
		UserInfo.saveLastUser("", "", this);
		GlnkApplication.HAS_LOGIN = false;
		UserInfo.saveLoginState(false, AccountActivity.this);
		Intent intent = new Intent();
		intent.setClass(AccountActivity.this, WelcomeActivity.class);
		// NEW_TASK flag is added to the welcome intent.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		Constants.USER_NAME = "";
		finish();
		// Broadcasts the "com.pritevo.anycam.finsh" action after finishing, for any registered
		// receivers to react to the logout.
		sendBroadcast(new Intent("com.pritevo.anycam.finsh"));
	}

	/**
	 * Sets up the push service singleton with the device IMEI, the current account, the saved
	 * language ("2" when none is stored) and a system id, then cancels push for this device. Both
	 * callbacks only log the result.
	 */
	public void logout() {
		LTFBAPushService service = LTFBAPushService.getSingleton();
		service.setLTImeiToken(GlnkApplication.IMEI);
		service.setUserAccount(Constants.userName);
		SharedPreferences shar = getSharedPreferences("share_file", Context.MODE_PRIVATE);

		String language = shar.getString("language", "2");
		service.setPhoneLang(language);
		// 设置系统识别标识
		service.setLtSystemID("ControlCam2");
		// 解绑
		service.cancelDevicesPushService(this, new LTFBACallback() {
			@Override
			public void onLTFBACallbackFailed(String errCode, String errMsg) {
				Log.i(TAG, "onFailure code:" + errCode + "    msg:" + errMsg);
			}

			@Override
			public void onLTFBACallbackSuccess(String msg) {
				Log.i(TAG, "result:" + msg);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful password reset (request code 4) closes this screen; other results
		// leave it open.
		if (requestCode == 4 && resultCode == RESULT_OK) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
