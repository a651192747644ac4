/*
 * Shows and edits the name, user and password of one smart Wi-Fi switch device, found by the "gid"
 * intent extra in the shared Constants.smartDeviceList. The title bar's right icon toggles edit
 * mode, and leaving edit mode sends the fields to the server on a pool thread through editToSerer.
 * On success, every matching list entry is updated and the screen closes. In onCreate a
 * GlnkChannel is opened with the shown user and password; its listener sets authorized and
 * connect, which onClick reads to gate the settings screen, and onDestroy stops the channel. Other
 * buttons open related device screens, or save edits through returnCodeResolve when logged in and
 * through the local database otherwise.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.SmartSwithWifiDevice;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.MessageInfo;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.Base64;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.RC4Test;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.TitleBarView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.ran.loggerutils.Logger;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

public class DeviceEditSmartWifiActivity extends BaseActivity implements View.OnClickListener{

	TitleBarView titlebar;
	EditText et_name, et_devicepswd,et_deviceuser;
	String name, devicepswd,deviceuser;
	
	/**
	 * Device number from the "gid" extra; it is used to find this device in the lists and as the
	 * key into the "status" and "comid" preferences.
	 */
	String gid = "";
	/**
	 * Starts as an empty device so its getters can be called when no list entry matches; once a
	 * match is found it is that list element itself, so setters on dinfo change the shared entry.
	 */
	SmartSwithWifiDevice dinfo = new SmartSwithWifiDevice();
	
	/**
	 * True while the fields are editable; each right title bar click flips it.
	 */
	boolean editting = false;
	public static final int REQUEST_CODE_CHANGE_PASS = 203;
	public static final int REQUEST_CODE_SETTING = 204;
	
	private RelativeLayout remberLayout;
	private boolean alarmIsOpen;
	
	private GlnkChannel settingChannel=null;
	private MySettingDataSource settingSource=null;
	
	/**
	 * Read from the "status" preferences under gid, with -1 when absent; initListener hides the
	 * firmware and setting buttons when it is 0 or less.
	 */
	int status = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().add(this);
		setContentView(R.layout.activity_edit_smartwifi_device);
		
		SDKinitUtil.initGlnkSDK();
		
		et_name = (EditText) findViewById(R.id.et_name);
		et_devicepswd = (EditText) findViewById(R.id.et_devicepswd);
		et_deviceuser = (EditText) findViewById(R.id.et_deviceuser);
		
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setRightIncon(R.drawable.edit);
		titlebar.setTitleBarClickListener(new TitleBarHandler() {
			@Override
			public void ClickRight() {
				// The first click enables the fields and shows the ok icon; the next click locks
				// them again and submits them to the server.
				editting = !editting;
				if (editting) {
					titlebar.setRightIncon(R.drawable.ok);
					setEnable(true);
				} else {
					titlebar.setRightIncon(R.drawable.edit);
					setEnable(false);
					editToSerer();
				}
			}

			@Override
			public void ClickLeft() {
				DeviceEditSmartWifiActivity.this.finish();
			}
		});
		gid = getIntent().getStringExtra("gid");
		titlebar.setTitle(gid);
		
		// With no smart device list the screen stops here: fields stay empty, no click listeners
		// are set and no device connection is opened.
		if (null == Constants.smartDeviceList) {
			return;
		}

		Log.v("test", "------------------>listserver local----------"+"->"+Constants.smartDeviceList.toString());
		// Linear search by device number; the first match wins, and dinfo keeps its empty default
		// when nothing matches.
		for (int i = 0; i < Constants.smartDeviceList.size(); i ++) {
			if (gid.equals(Constants.smartDeviceList.get(i).getDevno())) {
				dinfo = Constants.smartDeviceList.get(i);
				break;
			}
		}
		
		Log.v("test", "dinfo------------------------------>"+ dinfo.toString());
		
		try {
			et_name.setText(dinfo.getDevname());
			et_devicepswd.setText(dinfo.getDevpwd());
			et_deviceuser.setText(dinfo.getDevuser());
			
		} catch (Exception e) {
			Log.v("test", "编辑设备信息缺省信息出错");
		}
		
		// Only the exact push flag "1" counts as alarm on; null or any other value shows the off
		// layout.
		String openornot = dinfo.getPushflag();
		if (openornot != null && openornot.equals("1")) {
			alarmIsOpen = true;
		} else {
			alarmIsOpen = false;
		}

		remberLayout = (RelativeLayout) findViewById(R.id.rember_layout);
		if (alarmIsOpen) {
			((RelativeLayout) findViewById(R.id.right_layout))
					.setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.left_layout))
					.setVisibility(View.GONE);
		} else {
			((RelativeLayout) findViewById(R.id.left_layout))
					.setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.right_layout))
					.setVisibility(View.GONE);
		}
		
		// Fields start read-only until the edit toggle unlocks them.
		setEnable(false);
		
		SharedPreferences preferences = getApplicationContext().getSharedPreferences("status", Context.MODE_APPEND);
		// Must be read before initListener, which chooses button visibility from it.
		status = preferences.getInt(gid, -1);
		
		initListener();
		findViewById(R.id.bt_updatefirmware).setVisibility(View.GONE);
		findViewById(R.id.bt_updatefirmware).setVisibility(View.GONE);

		// 获取当前的用户名以及密码
		passwd = et_devicepswd.getText().toString().trim();
		user = et_deviceuser.getText().toString().trim();
		// 连接设备
		connectTo(gid, user, passwd);

		// Runs after initListener, so when not logged in this hides the 433 list button even for
		// "gw" devices.
		if (!GlnkApplication.HAS_LOGIN) {
			findViewById(R.id.bt_list433).setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the device channel opened in onCreate.
		stop();
		ExitApplication.getInstance().remove(this);
	}
	
	
	private void setEnable(boolean enable) {
		et_name.setEnabled(enable);
		et_devicepswd.setEnabled(enable);
		et_deviceuser.setEnabled(enable);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.bt_edit).setOnClickListener(this);
		if (status <= 0) {
			findViewById(R.id.bt_updatefirmware).setVisibility(View.GONE);
			findViewById(R.id.bt_setting).setVisibility(View.GONE);
		} else {
			findViewById(R.id.bt_updatefirmware).setOnClickListener(this);
			findViewById(R.id.bt_setting).setOnClickListener(this);
		}
		
		// This hides the setting button in every case, after the status check above.
		findViewById(R.id.bt_setting).setVisibility(View.GONE);
		findViewById(R.id.bt_editdevicepw).setOnClickListener(this);
		
		// Devices whose number starts with "gw" in any case get the 433 list button; for example
		// "GW12" lowercases to "gw12" and matches.
		if (dinfo != null && dinfo.getDevno() != null 
				&& dinfo.getDevno().toLowerCase().startsWith("gw")) {
			findViewById(R.id.bt_list433).setVisibility(View.VISIBLE);
			findViewById(R.id.bt_list433).setOnClickListener(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The password field is refreshed from every listServer entry with this gid, so the last
		// match wins.
		if (requestCode == REQUEST_CODE_CHANGE_PASS && resultCode == RESULT_OK) {
			for (DeviceInfo info: Constants.listServer) {
				if (info.getDevno().equals(gid)) {
					et_devicepswd.setText(info.getDevpwd());
				}
			}
		}
		
		if (requestCode == REQUEST_CODE_SETTING && resultCode == RESULT_OK) {
			for (DeviceInfo info: Constants.listServer) {
				if (info.getDevno().equals(gid)) {
					et_devicepswd.setText(info.getDevpwd());
				}
			}
		}
	}

	
	public void onClick(View v) {
		// All three fields are read on every click, so each branch sees the current text.
		name = et_name.getText().toString().trim();
		devicepswd = et_devicepswd.getText().toString().trim();
		deviceuser = et_deviceuser.getText().toString().trim();
		
		if (v.getId() == R.id.bt_list433) {
			Intent intent = new Intent(DeviceEditSmartWifiActivity.this, DeviceList433Activity.class);
			intent.putExtra("gid", gid);
			startActivity(intent);
		} else if (v.getId() == R.id.bt_add433) {
			Intent intent = new Intent(DeviceEditSmartWifiActivity.this, Device433LearnActivity.class);
			intent.putExtra("gid", gid);
			startActivity(intent);
		} else if(v.getId() == R.id.bt_setting) {
			// authorized comes from the channel callback. A value of 1 opens settings. Otherwise,
			// connect tells whether the device already answered (wrong user/password message) or
			// has not yet answered (please-wait message).
			if(authorized == 1) {
				Intent intent = new Intent(DeviceEditSmartWifiActivity.this, DeviceSettingActivity.class);
				intent.putExtra("gid", gid);
				startActivityForResult(intent, REQUEST_CODE_SETTING);
			} else {
				if (connect) {
					Toast.makeText(getApplicationContext(), R.string.wronguserpass, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), R.string.pleasewait, Toast.LENGTH_SHORT).show();
				}
			}
			
		} else if (v.getId() == R.id.bt_updatefirmware) {
			Intent intent = new Intent(DeviceEditSmartWifiActivity.this, UpdateFirmwareActivity.class);
			intent.putExtra("gid", gid);
			startActivity(intent);
		} else if (v.getId() == R.id.bt_editdevicepw) {
			Intent intent = new Intent(this, LockPasswordActivity.class);
			intent.putExtra("current", name);
			intent.putExtra("gid", gid);
			startActivityForResult(intent, REQUEST_CODE_CHANGE_PASS);
		} else {
			// Any other click saves the form. When logged in, a name already used by a different
			// device in listServer is rejected, then returnCodeResolve.deviceedit runs on a pool
			// thread and reports through handler.
			if (GlnkApplication.HAS_LOGIN) {
				if (Constants.listServer != null && Constants.listServer.size() > 0) {
					for (int i = 0; i < Constants.listServer.size(); i ++) {
						if (Constants.listServer.get(i).getDevname().equals(name)) {
							if (!Constants.listServer.get(i).getDevno().equals(gid)) {
								Toast.makeText(DeviceEditSmartWifiActivity.this, R.string.device_name_same, Toast.LENGTH_SHORT).show();
								return;
							}
						}
					}
				}
				
				MyThreadPool.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						returnCodeResolve.deviceedit(DeviceEditSmartWifiActivity.this, dinfo, name, devicepswd,deviceuser, handler);
					}
				});
				return;
			}
			
			// Offline path: the same duplicate-name check runs against the local database, and
			// only the three edited columns of dinfo are written.
			DbUtils dbUtils = DbUtils.create(getApplicationContext());
			try {
				DeviceInfo backD = dbUtils.findFirst(Selector.from(DeviceInfo.class).where("devname", "=", name));
				if (backD != null && !backD.getDevno().equals(gid)) {
					Toast.makeText(DeviceEditSmartWifiActivity.this, R.string.device_name_same, Toast.LENGTH_SHORT).show();
					return;
				}
				
				dinfo.setDevname(name);
				dinfo.setDevuser(deviceuser);
				dinfo.setDevpwd(devicepswd);
				dbUtils.update(dinfo, "devname","devuser", "devpwd");
				
			} catch (DbException e1) {
				e1.printStackTrace();
			} finally {
				// Closed in finally, so the database is released on the duplicate-name return as
				// well.
				dbUtils.close();
			}
			// Reached after the database block whether or not it threw.
			Toast.makeText(getApplicationContext(), R.string.edit_device_success, Toast.LENGTH_SHORT).show();
			startActivity(new Intent(DeviceEditSmartWifiActivity.this, MainActivity.class));
		}

	}
	
	/**
	 * Receives codes from background work: 999 shows a network-failure toast, 0 opens the
	 * committing loading dialog, 1 dismisses it, and other codes are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 999:
				Toast.makeText(DeviceEditSmartWifiActivity.this.getApplicationContext(), R.string.network_fail, Toast.LENGTH_SHORT).show();
				break;
			case 0:
				DialogUtil.instance().showLoadingDialog(DeviceEditSmartWifiActivity.this, R.string.commiting);
				DialogUtil.instance().showDialog();
				break;
			case 1:
				DialogUtil.dismissDialog();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Writes the name, user, password and push-flag columns of dinfo to the local database, then
	 * sends 1 so the loading dialog is dismissed.
	 */
	void localLogin() {
		DbUtils dbUtils = DbUtils.create(getApplicationContext());
		try {
			DeviceInfo backD = dbUtils.findFirst(Selector.from(DeviceInfo.class).where("devname", "=", name));	
			
			dbUtils.update(dinfo, "devname","devuser", "devpwd",
					"pushflag");
		} catch (DbException e1) {
			e1.printStackTrace();
		} finally {
			dbUtils.close();
		}
		
		handler.sendEmptyMessage(1);
	}
	
	/**
	 * Registers (with "open") or clears push alarms for this device with the server, and returns
	 * whether the reply contains "2" or "4". When not logged in and dinfo has no comid, the comid
	 * is taken from the "comid" preferences under gid; if none is stored, a toast is shown and
	 * false is returned.
	 */
	public boolean setAlarmOpenOrNot(String openornot) {
		if (!GlnkApplication.HAS_LOGIN) {
			String comid = dinfo.getComid();
			if (null == comid || comid.equals("")) {
				SharedPreferences preferences = getApplicationContext().getSharedPreferences("comid", Context.MODE_APPEND);
				comid = preferences.getString(gid,  "");
				if (comid == null || comid.equals("")) {
					Toast.makeText(this, R.string.localneedoperate, Toast.LENGTH_LONG).show();
					return false;
				} else {
					dinfo.setComid(comid);
				}
			}
		}	
				
		StringBuilder okSb = new StringBuilder();
		// The open message is comid|devno|devname|IMEI|3|language|1| with an empty last field. Any
		// other value, null included, builds comid|devno|IMEI|0.
		if (null != openornot && openornot.equals("open")) {
			okSb.append(dinfo.getComid());
			okSb.append("|");
			okSb.append(dinfo.getDevno());
			okSb.append("|");
			okSb.append(dinfo.getDevname());
			okSb.append("|");
			okSb.append(GlnkApplication.IMEI);
			okSb.append("|");
			okSb.append("3");
			okSb.append("|");
			okSb.append(DeviceEditActivity.getLanguageType(this));
			okSb.append("|");
			okSb.append("1");
			okSb.append("|");
			okSb.append("");
		} else{
			okSb.append(dinfo.getComid());
			okSb.append("|");
			okSb.append(dinfo.getDevno());
			okSb.append("|");
			okSb.append(GlnkApplication.IMEI);
			okSb.append("|");
			okSb.append("0");
		}
		
		
		String sss = new String(okSb); 
		System.out.println(sss.trim());
		// The message is RC4-encrypted with the key literal, Base64-encoded, and sent as the c
		// query parameter to pd.php on ServerHost.
		String puthttp = "c="
				+ new String(Base64.encode(RC4Test.RC4(sss.trim().getBytes(), "RC4_KEY_PLACEHOLDER")));
		String sendUrl = Constants.ServerHost + "/pd.php?" + puthttp;
		System.out.println(sendUrl);

		HttpUtil httpUtil = HttpUtil.getInstance();
		String result = httpUtil.get(sendUrl);
		
		// 服务器返回的码流是base64的东东
		byte[] oker = Base64.decode(result.getBytes());
		// 对接受到的数据进行处理
		byte[] kok = RC4Test.RC4(oker, "RC4_KEY_PLACEHOLDER");
		// The reply is reversed with the same key. Success is any "2" or "4" anywhere in the text,
		// so "12" counts as success.
		String okS = new String(kok);
		System.out.println(okS);
		if (okS.indexOf("2") != -1 || okS.indexOf("4") != -1) 
			return true;
		else
			return false;
	}
	
	/**
	 * Maps the locale language, compared upper-cased, to a code: "zh" or "cn" gives 1, "tw" gives
	 * 3, "ru" gives 4, and anything else gives 2; a null language gives null.
	 */
	public static String getLanguageType(Context mContext) {
		// 语言
		String language = mContext.getResources().getConfiguration().locale.getLanguage();
		if (language == null)
			return null;
		String lan = language.toUpperCase();
		if (lan.equals("CN") || lan.equals("ZH")) {
			return "1"; // 简体汉语
		} else if (lan.equals("TW")) {
			return "3"; // 繁体汉语
		}
		else if (lan.equals("RU")) {
			return "4"; // 俄语
		}
		 else
			return "2"; // 英文
	}

	/**
	 * Reads the fields on the calling thread. Then, on a pool thread, it builds the request with
	 * JsonGenerator.device_delete_smart_wifi, posts it to ServerURL plus the SMART_EDIT path,
	 * parses the reply and sends 1 to dismiss the loading dialog. The toast and list updates run
	 * back on the UI thread.
	 */
	public void editToSerer() 
	{
		name = et_name.getText().toString().trim();
		devicepswd = et_devicepswd.getText().toString().trim();
		deviceuser = et_deviceuser.getText().toString().trim();
		
		MyThreadPool.getInstance().execute(new Runnable() {
		@Override
		public void run() {
		String http = JsonGenerator.getInstance().device_delete_smart_wifi(Constants.userName, dinfo.getDid(), name, deviceuser,devicepswd,
				dinfo.getStrDtype(),dinfo.getStrSwitch());
		String ret = HttpUtil.getInstance().post(Constants.ServerURL+Constants.addrMap.get(Constants.SMART_EDIT), http); 
		final MessageInfo info = JsonGenerator.getInstance().device_edit_response(ret);
		handler.sendEmptyMessage(1);
		
		DeviceEditSmartWifiActivity.this.runOnUiThread(new Runnable() {

			@Override
			public void run() 
			{
				if (null != info.getErrCode()) 
				{
					Logger.v("--errcode-->" + info.getErrCode());
					// Code "1" means success: every smartDeviceList entry with this gid takes the
					// new values, then the screen finishes. Code "2" means the edit failed, "4"
					// means the device does not exist, and any other code shows a generic failure;
					// a null code is treated as a network failure.
					switch (info.getErrCode()) {
						case "1":
							Toast.makeText(DeviceEditSmartWifiActivity.this, R.string.edit_device_success, Toast.LENGTH_LONG).show();
							
							for (SmartSwithWifiDevice smartDevice:Constants.smartDeviceList) {
								if(smartDevice.getDevno().equals(gid)) {
									smartDevice.setDevname(name);
									smartDevice.setDevpwd(devicepswd);
									smartDevice.setDevuser(deviceuser);
								}
							}
							
							DeviceEditSmartWifiActivity.this.finish();
							break;
						case "2":
							Toast.makeText(DeviceEditSmartWifiActivity.this, R.string.edit_device_fail, Toast.LENGTH_SHORT).show();
							break;
						case "4":
							Toast.makeText(DeviceEditSmartWifiActivity.this, R.string.device_not_exist, Toast.LENGTH_SHORT).show();
							break;
						default:
							Toast.makeText(DeviceEditSmartWifiActivity.this, R.string.edit_device_fail_other, Toast.LENGTH_SHORT).show();
							break;
					}
				} else {
					Toast.makeText(DeviceEditSmartWifiActivity.this, R.string.network_fail, Toast.LENGTH_SHORT).show();
				}
			}
		});
		}
		});
	}
	/**
	 * Set true by onAuthorized; connectTo resets it to false until the device answers.
	 */
	boolean connect = false;

	Dialog mCustomDialog ;
	/**
	 * Inflates custom_dialog with the given text and shows it in a Dialog that does not close on
	 * an outside touch. It is kept in mCustomDialog so dismissCustomDialog can close it.
	 */
	public void showCustomDialog(String resId,Activity contex){

	    View view = View.inflate(contex, R.layout.custom_dialog, null);
	    // Construct an AlertDialog here.
	    ((TextView) view.findViewById(R.id.textview)).setText(resId);
	    AlertDialog.Builder builder = new AlertDialog.Builder(contex);
	    builder.setView(view);
	    
	    mCustomDialog = new Dialog(contex,R.style.customdialog);
	    mCustomDialog.setContentView(view);
	    mCustomDialog.setCanceledOnTouchOutside(false);
	    mCustomDialog.show();
	}
	public void dismissCustomDialog() 
	{
		if (null != mCustomDialog) {
			mCustomDialog.dismiss();
		}
	}

	/**
	 * Authorization result from the channel; stays -1 until onAuthorized runs.
	 */
	private int authorized = -1;
	String user, passwd;
	// 连接到设备
	private void connectTo(String uuid, String mUser,String mPassWord) {

		System.out.println("connect: " + uuid);

		// A new listener and channel are made on each call, and metadata is set before start.
		// Resetting connect makes onClick show the please-wait message until onAuthorized arrives.
		settingSource = new MySettingDataSource();
		settingChannel = new GlnkChannel(settingSource);
		settingChannel.setMetaData(uuid, mUser, mPassWord, 0, 3, 0);
		settingChannel.start();
		connect = false;
	}

	// 这是回调函数
	class MySettingDataSource extends DataSourceListener2
	{
		@Override
		public void onAuthorized(int number) {
			authorized = number;
			connect = true;
			System.out.println("authorized:" + authorized);
			super.onAuthorized(number);
		}

		@Override
		public void onPermision(int arg0) {
		}

		public void onRecvDevRecVersion(int devtype, int version) {
		}
	}
	/**
	 * Stops, then releases the channel and clears the field, so a second call does nothing.
	 */
	private void stop() {
		if (null != settingChannel) {
			settingChannel.stop();
			settingChannel.release();
			settingChannel = null;
		}
	}

	
	
}
