/*
 * Sends the phone's current Wi-Fi name and a typed password to a nearby device through ElianNative
 * smart connection, then watches the LAN for a new device id that confirms it joined. onCreate
 * reads the connected SSID and derives an auth mode from the matching scan result. The start
 * button launches the broadcast and arms a 40-second timeout. LanSearcher callbacks fill gidsList,
 * and onSearchFinish compares each round with a baseline taken from the first round after
 * starting. MyHanlder receives success or timeout as a message, shows the result dialog, and then
 * opens an add-device screen or finishes; isCance silences both after the user cancels the loading
 * dialog.
 */
package com.pritevo.anycam.activity.device;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.ReturnMainPage;
import com.pritevo.anycam.views.TitleBarView;
import com.mediatek.elian.ElianNative;

import glnk.client.GlnkClient;
import glnk.client.LanSearcher;
import glnk.client.OnLanSearchListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConfigNetworkActivity extends BaseActivity implements
		View.OnClickListener, OnLanSearchListener {

	private String TAG = "ConfigNetworkActivity";
	TitleBarView titlebar;
	String mConnectedSsid;
	WifiManager mWifiManager;
	ArrayList<String> list1 = new ArrayList<String>();
	ArrayList<String> list = new ArrayList<String>();
	/**
	 * Auth mode codes passed to StartSmartConnection. onCreate picks one of them from the
	 * capabilities text of the scan result.
	 */
	private byte AuthModeOpen = 0;
	private byte AuthModeShared = 1;
	private byte AuthModeAutoSwitch = 2;
	private byte AuthModeWPA = 3;
	private byte AuthModeWPAPSK = 4;
	private byte AuthModeWPANone = 5;
	private byte AuthModeWPA2 = 6;
	private byte AuthModeWPA2PSK = 7;
	private byte AuthModeWPA1WPA2 = 8;
	private byte AuthModeWPA1PSKWPA2PSK = 9;
	/**
	 * Set in onCreate from the security of the connected network; AuthModeOpen (0) otherwise.
	 */
	byte mAuthMode = AuthModeOpen;
	GlnkClient gClient;
	private LanSearcher lanSearcherUp;
	/**
	 * Static and refilled in every onCreate. MyHanlder reads its addLanType entry when the user
	 * confirms the success dialog.
	 */
	private static Bundle extras;
	private List<String> gidsList = new ArrayList<String>();

	// 保存配网前局域网内设备
	private List<String> gidsListBefore = new ArrayList<String>();
	/**
	 * While true, the next onSearchFinish only records a baseline. Every start click sets it again
	 * from the pool thread.
	 */
	private boolean firstEntryFlag = true;
	String type = "1";

	/**
	 * In milliseconds: 40 seconds from the start click until CONFIG_LAN_OVERTIME is handled.
	 */
	private int CONFIG_OVERTIME = 40 * 1000;

	/**
	 * Both overloads show an alert whose single button finishes the activity. This one takes
	 * literal text; the other takes resource ids and is used when the native library fails to
	 * load.
	 */
	private void showDialog(Context context, String msg1, String msg2) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(msg1);
		builder.setMessage(msg2);
		builder.setPositiveButton("exit",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ConfigNetworkActivity.this.finish();
					}
				});
		builder.show();
	}

	private void initData() {
		// Results from this searcher reach gidsList through onSearched.
		lanSearcherUp = new LanSearcher(GlnkClient.getInstance(), this);

	}

	private void showDialog(Context context, int v, int m) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(v);
		builder.setMessage(m);
		builder.setPositiveButton(R.string.exit,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ConfigNetworkActivity.this.finish();
					}
				});
		builder.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().add(this);
		setContentView(R.layout.layout_configure_network);
		initData();
		initListener();
		Log.v(TAG, "oncreate");
		Intent intent = getIntent();
		// ResetDeviceActivity starts this screen without extras; the success dialog reads them.
		extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
		if (intent.getStringExtra("gidtype") != null)
			type = intent.getStringExtra("gidtype");
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle(R.string.label_wificonfig_title);
		TextView ssid = (TextView) findViewById(R.id.SSID);

		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		// UNKNOWN_SSID is what getSSID reports when no network name is available, so the block
		// below runs only with Wi-Fi on and a named connection.
		boolean isWifiConnected = mWifiManager.isWifiEnabled()
				&& !WifiManager.UNKNOWN_SSID.equals(mWifiManager.getConnectionInfo().getSSID());
		if (isWifiConnected) {

			WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
			mConnectedSsid = wifiInfo.getSSID();
			int len = mConnectedSsid.trim().length();
			if (len == 0)
				return;
			// getSSID wraps a UTF-8 name in double quotes. "\"Home\"" (length 6) becomes "Home"
			// through substring(1, 5), so it can match ScanResult.SSID.
			if (mConnectedSsid.startsWith("\"")
					&& mConnectedSsid.endsWith("\""))
				mConnectedSsid = mConnectedSsid.substring(1, len - 1);

			ssid.setText(mConnectedSsid);
			boolean isOpen = true, isWPA = false, isWPA2 = false, isExWPA = false, isExWPA2 = false;

			List<ScanResult> results = mWifiManager.getScanResults();
			for (int i = 0, size = results.size(); i < size; i++) {
				ScanResult sr = results.get(i);

				// Only the first scan result with the same SSID is used. If none matches,
				// mAuthMode keeps AuthModeOpen.
				if (sr.SSID.equals(mConnectedSsid)) {
					isWPA = sr.capabilities.contains("WPA-PSK");
					isWPA2 = sr.capabilities.contains("WPA2-PSK");
					isExWPA = sr.capabilities.contains("WPA-EAP");
					isExWPA2 = sr.capabilities.contains("WPA2-EAP");
					isOpen = !(sr.capabilities.contains("WEP") || (isWPA && isWPA2)
							|| isWPA2 || isWPA || (isExWPA && isExWPA2)
							|| isExWPA2 || isExWPA);
					// PSK outranks EAP. "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" sets both flags and gives
					// AuthModeWPA1PSKWPA2PSK (9), and "[WPA2-PSK-CCMP]" gives AuthModeWPA2PSK (7).
					// Text with neither PSK nor EAP gives AuthModeOpen (0).
					if (isWPA && isWPA2)
						mAuthMode = AuthModeWPA1PSKWPA2PSK;
					else if (isWPA2)
						mAuthMode = AuthModeWPA2PSK;
					else if (isWPA)
						mAuthMode = AuthModeWPAPSK;
					else if (isExWPA && isExWPA2)
						mAuthMode = AuthModeWPA1WPA2;
					else if (isExWPA2)
						mAuthMode = AuthModeWPA2;
					else if (isExWPA)
						mAuthMode = AuthModeWPA;
					else
						mAuthMode = AuthModeOpen;
					break;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the broadcast and the searcher and drops queued messages, so a pending timeout or
		// success dialog cannot appear after the screen is gone.
		stopElian();
		stopLanSearch();
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
		ExitApplication.getInstance().remove(this);
	}

	@Override
	public void onSearchFinish() {

		// Each finished round tears down the searcher. A fresh one is built below or in the retry
		// dialog for the next round.
		stopLanSearch();
		if (isSucessForConfig(gidsList)) {
			// 配网成功，选取新的列表跟旧的列表不同部分

			String gid = selectGidForList(gidsList, gidsListBefore);
			Log.v(TAG, "gid=" + gid);
			// Null means the count grew without a new id. For example, the baseline is [A, B] and
			// the new round is [A, A, B], because onSearched keeps duplicates. The user then
			// chooses between retry and quit.
			if (gid != null) {
				Message message = handler.obtainMessage();
				message.what = CONFIG_LAN_SUCCESS;
				message.obj = gid;
				handler.sendMessage(message);
			} else {

				// Posting through the handler builds the dialog on its looper thread, whichever
				// thread delivers onSearchFinish.
				handler.post(new Runnable() {

					@Override
					public void run() {
				DialogAllCueUtils failDialog = new DialogAllCueUtils(ConfigNetworkActivity.this, "系统提示", "配置失败，是否重新配置",
						new DialogAllCueUtils.onPositiveListener() {

							@Override
							public void showDialogPositive(Dialog dialog) {
								dialog.dismiss();
								gidsList.clear();
								if (lanSearcherUp == null) {
									lanSearcherUp = new LanSearcher(GlnkClient.getInstance(), ConfigNetworkActivity.this);
								}
							}
						}, new DialogAllCueUtils.onNegativeListener() {

							@Override
							public void showDialogNegative(Dialog dialog) {
								dialog.dismiss();
								DialogUtil.dismissDialog();
								ConfigNetworkActivity.this.finish();
							}
						});
				failDialog.showDialog();
					}
				});
			}
		} else {
			// No success yet. isSucessForConfig has already moved this round's ids into the
			// baseline, so the next round starts from an empty list and a new searcher.
			gidsList.clear();
			if (lanSearcherUp == null) {
				lanSearcherUp = new LanSearcher(GlnkClient.getInstance(), this);
			}
		}

	}

	@Override
	public void onSearched(String gid, String ver) {
		// Duplicates are kept, so a device reported twice counts twice in isSucessForConfig.
		gidsList.add(gid);
	}

	@Override
	public void onSearched2(String gid, String ver) {

	}

	/***************************************************************************************
	 * 判断是否配网成功
	 */
	private boolean isSucessForConfig(List<String> gidList) {

		Log.v(TAG, "gidList=" + gidList.size() + "===gidListBefore="
				+ gidsListBefore.size());

		// The first round after a start click only becomes the baseline. With 3 ids,
		// gidsListBefore receives them, gidList is emptied and the result is false.
		if (firstEntryFlag) {
			firstEntryFlag = false;
			for (String gid : gidList) {

				gidsListBefore.add(gid);
			}
			gidList.clear();
			return false;
		}

		// Success is only a larger count than the baseline, such as 4 against 3, and gidList then
		// stays filled for selectGidForList. Otherwise the current round replaces the baseline, so
		// rounds of 3, 2 and then 3 ids succeed on the third.
		if (gidList.size() > gidsListBefore.size()) {
			Log.v(TAG, "true");
			return true;
		} else {
			Log.v(TAG, "false=" + gidList.size());
			gidsListBefore.clear();
			for (String gid : gidList) {

				gidsListBefore.add(gid);
			}

			gidList.clear();
			Log.v(TAG, "false");
			return false;
		}
	}

	/**
	 * Returns the last id in gidListNowF that gidListBeforeF lacks, or null if all are present.
	 * With a baseline of [A, B] and a current list of [C, A, D], the result is D.
	 */
	private String selectGidForList(List<String> gidListNowF,
			List<String> gidListBeforeF) {
		String Gid = null;
		String gid_not_has = null;
		for (String gidAfter : gidListNowF) {

			if (!gidListBeforeF.contains(gidAfter)) {
				gid_not_has = gidAfter;
				Log.v(TAG, "gidList=" + gid_not_has);
				Gid = gid_not_has;
			}

		}
		return Gid;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.startV1:
			// isCance is static, so clearing it here also re-enables result handling after an
			// earlier cancel.
			isCance = false;
			// Ends any broadcast from an earlier click and drops its timer, so only one run and
			// one timeout are active.
			stopElian();
			handler.removeMessages(CONFIG_LAN_OVERTIME);
			elian = new ElianNative();
			// If the native library fails to load, no broadcast starts. Dismissing the error
			// dialog finishes the activity.
			if (ElianNative.LoadLib() == false) {
				showDialog(this, R.string.error, R.string.error_msg);
				elian = null;
				break;
			}
			// Sends whatever the SSID field shows, which onCreate filled from the connected
			// network.
			TextView ssidView = (TextView) findViewById(R.id.SSID);
			String mSSID = ssidView.getText().toString();
			TextView pwdView = (TextView) findViewById(R.id.Password);
			String mPassword = pwdView.getText().toString();
			if (mPassword == null) {
				mPassword = "";
			}
			byte AuthMode = AuthModeOpen;
			// Converts mAuthMode to its decimal text and back, so AuthMode equals mAuthMode: 7
			// becomes "7" and then 7 again.
			try {
				AuthMode = (byte) Integer
						.parseInt(String.valueOf(mAuthMode));
			} catch (NumberFormatException e) {

			}
			list1.clear();
			elian.InitSmartConnection(null, 1, 0);

			elian.StartSmartConnection(mSSID, mPassword, "", AuthMode);
			// Cancelling the loading dialog sets isCance, which makes MyHanlder drop both the
			// timeout and the success message. The broadcast itself runs until stopElian.
			DialogUtil.instance().showLoadingDialog(
					ConfigNetworkActivity.this,
					getResources().getString(R.string.label_wificonfig_title),
					true, new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface arg0) {
							DialogUtil.dismissDialog();
							isCance = true;
						}
					});
			MyThreadPool.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					// Arms the timeout and sets firstEntryFlag, so the next finished round becomes
					// a fresh baseline taken after the broadcast began.
					handler.sendEmptyMessageDelayed(CONFIG_LAN_OVERTIME, CONFIG_OVERTIME);
					firstEntryFlag = true;
				}
			});
			break;
		}
	}

	@Override
	protected void initListener() {
		findViewById(R.id.startV1).setOnClickListener(this);
		
	}

	private void stopLanSearch() {
		// Does nothing when the searcher is already gone. The null tells onSearchFinish and the
		// retry path to build a new one.
		if (lanSearcherUp != null) {

			lanSearcherUp.stop();
			lanSearcherUp.release();
			lanSearcherUp = null;
		}

	}

	private void stopElian() {
		if (elian != null) {
			elian.StopSmartConnection();
			elian = null;
		}
	}

	private ElianNative elian;

	private static boolean isCance = false;
	private static final int CONFIG_LAN_SUCCESS = 6;

	private static final int CONFIG_LAN_OVERTIME = 7;

	/**
	 * Static, with a weak reference, so queued delayed messages do not hold a closed activity.
	 * Messages for a missing or finishing activity are dropped.
	 */
	private static class MyHanlder extends Handler {

		WeakReference<ConfigNetworkActivity> mActivity = null;

		public MyHanlder(ConfigNetworkActivity activit) {
			mActivity = new WeakReference<ConfigNetworkActivity>(activit);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			final ConfigNetworkActivity activity = mActivity.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}

			switch (msg.what) {
			case CONFIG_LAN_OVERTIME:
				// After a user cancel, the timeout is ignored entirely.
				if (isCance) {
					return;
				}
				// On timeout, the run stops and a dialog the user cannot cancel leads to finishing
				// the activity.
				activity.stopElian();
				activity.stopLanSearch();
				DialogUtil.dismissDialog();
				DialogAllCueUtils dialog = new DialogAllCueUtils(activity, activity
						.getString(R.string.dialog_system_tip), activity
						.getString(R.string.config_overtime),
						new DialogAllCueUtils.onSureListener() {

							@Override
							public void showDialogSure(Dialog dialog) {
								dialog.dismiss();
								activity.finish();

							}
						});
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.showDialog();

				break;
			case CONFIG_LAN_SUCCESS:
				if (isCance) {
					return;
				}
				// Removes the pending timeout so its dialog cannot follow the success dialog.
				removeMessages(CONFIG_LAN_OVERTIME);
				final String gid = (String) msg.obj;
				DialogUtil.dismissDialog();
				activity.stopElian();

				dialog = new DialogAllCueUtils(activity,
						activity.getString(R.string.dialog_system_tip),
						activity.getString(R.string.config_device_suc),
						new DialogAllCueUtils.onSureListener() {

							@Override
							public void showDialogSure(Dialog dialog) {
								dialog.dismiss();
								// A missing addLanType counts as addLanDevice, which sends the id
								// to DeviceAddActivity unless Constants.listServer already has it.
								// Any other value sends it to DeviceAddSmartWifiActivity.
								if (extras.getString("addLanType",
										"addLanDevice").equals("addLanDevice")) {
									// 设备尚未添加时才跳转
									if (!activity.gidHaveAdded(gid)) {
										Intent intent = new Intent(
												activity,
												DeviceAddActivity.class);
										intent.putExtra("gidadd", gid);
										activity.startActivity(intent);
									}
								} else {
									Intent intent = new Intent(
											activity,
											DeviceAddSmartWifiActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("gidadd", gid);
									intent.putExtras(bundle);
									activity.startActivity(intent);

								}

								// Runs in every branch, including when the id was already added
								// and no new screen opens.
								activity.finish();
								ReturnMainPage.getInstance().killAllActivity();
							}
						});
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.showDialog();
				break;
			}
		}
	}

	/**
	 * Built while the activity is constructed on the main thread, so the Handler uses that
	 * thread's looper.
	 */
	MyHanlder handler = new MyHanlder(this);

	/**
	 * Compares the gid, ignoring case, with each entry's getDevno. A null server list counts as no
	 * device added.
	 */
	private boolean gidHaveAdded(String gid) {
		if (Constants.listServer == null) {
			return false;
		}
		int len = Constants.listServer.size();
		for (int i = 0; i < len; i++) {
			if (gid.equalsIgnoreCase(Constants.listServer.get(i).getDevno()))
				return true;
		}
		return false;
	}

}
