/*
 * Opened with a "gid" extra, this screen fills name, password and user fields from the matching
 * Constants.listServer entry and lets the user open the lock password screen. Returning from that
 * screen with OK refreshes the password field from listServer. onClick also holds a save path for
 * any view other than the password button. Logged-in users get a duplicate-name check against
 * listServer and a background returnCodeResolve.deviceedit call; others get a duplicate check and
 * a local database update before returning to MainActivity. A Handler created in onCreate turns
 * message 999 into a network-failure toast.
 */
package com.pritevo.anycam.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.views.TitleBarView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

public class DeviceFirmwareUpdateActivity extends BaseActivity implements View.OnClickListener{

	TitleBarView titlebar;
	EditText et_name, et_devicepswd,et_deviceuser;
	String name, devicepswd,deviceuser;
	String gid = "";
	/**
	 * Empty until replaced by the matching listServer element itself, so its setters change that
	 * shared entry.
	 */
	DeviceInfo dinfo = new DeviceInfo();
	public static final int REQUEST_CODE_CHANGE_PASS = 203;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().add(this);
		setContentView(R.layout.layout_firmwareupdate);
		
		et_name = (EditText) findViewById(R.id.et_name);
		et_devicepswd = (EditText) findViewById(R.id.et_devicepswd);
		et_deviceuser = (EditText) findViewById(R.id.et_deviceuser);
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		gid = getIntent().getStringExtra("gid");
		titlebar.setTitle(R.string.updatefirmware);
		
		// Created before any click can post to it. The overridden dispatchMessage calls super
		// first, then shows the toast for 999.
		handler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				switch (msg.what) {
				case 999:
					Toast.makeText(DeviceFirmwareUpdateActivity.this.getApplicationContext(), R.string.network_fail, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			};
		};
		
		// With no list, the fields stay empty and the password button gets no listener.
		if (null == Constants.listServer) {
			return;
		}

		Log.v("test", "------------------>listserver local----------"+"->"+Constants.listServer.toString());
		// First entry with this device number wins; with no match, dinfo stays empty.
		for (int i = 0; i < Constants.listServer.size(); i ++) {
			if (gid.equals(Constants.listServer.get(i).getDevno())) {
				dinfo = Constants.listServer.get(i);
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
		
		initListener();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().remove(this);
	}
	
	
	@Override
	protected void initListener() {
		// Only the password button is wired to onClick here.
		findViewById(R.id.bt_editdevicepw).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CHANGE_PASS && resultCode == RESULT_OK) {
			// Every listServer entry with this gid overwrites the field, so the last match wins.
			for (DeviceInfo info: Constants.listServer) {
				if (info.getDevno().equals(gid)) {
					et_devicepswd.setText(info.getDevpwd());
				}
			}
		}
	}

	private Handler handler;
	
	public void onClick(View v) {
		name = et_name.getText().toString().trim();
		devicepswd = et_devicepswd.getText().toString().trim();
		deviceuser = et_deviceuser.getText().toString().trim();
		
		if (v.getId() == R.id.bt_editdevicepw) {
			Intent intent = new Intent(this, LockPasswordActivity.class);
			intent.putExtra("current", name);
			intent.putExtra("gid", gid);
			startActivityForResult(intent, REQUEST_CODE_CHANGE_PASS);
		} else {
			if (GlnkApplication.HAS_LOGIN) {
				if (Constants.listServer != null && Constants.listServer.size() > 0) {
					// A name equal to another device's name blocks the save; the same name on this
					// gid passes.
					for (int i = 0; i < Constants.listServer.size(); i ++) {
						if (Constants.listServer.get(i).getDevname().equals(name)) {
							if (!Constants.listServer.get(i).getDevno().equals(gid)) {
								Toast.makeText(DeviceFirmwareUpdateActivity.this, R.string.device_name_same, Toast.LENGTH_SHORT).show();
								return;
							}
						}
					}
				}
				
				MyThreadPool.getInstance().execute(new Runnable() {
					
					@Override
					public void run() {
						returnCodeResolve.deviceedit(DeviceFirmwareUpdateActivity.this, dinfo, name, devicepswd, deviceuser, handler);
					}
				});
				
				return;
			}

			
			// Offline save: only the three edited columns are written.
			DbUtils dbUtils = DbUtils.create(getApplicationContext());
			try {
				DeviceInfo backD = dbUtils.findFirst(Selector.from(DeviceInfo.class).where("devname", "=", name));
				if (backD != null && !backD.getDevno().equals(gid)) {
					Toast.makeText(DeviceFirmwareUpdateActivity.this, R.string.device_name_same, Toast.LENGTH_SHORT).show();
					return;
				}
				
				dinfo.setDevname(name);
				dinfo.setDevuser(deviceuser);
				dinfo.setDevpwd(devicepswd);
				dbUtils.update(dinfo, "devname","devuser", "devpwd");
				
			} catch (DbException e1) {
				e1.printStackTrace();
				// Returns after finally closes the database, so no success toast or navigation
				// follows an error.
				return;
			} finally {
				dbUtils.close();
			}
			Toast.makeText(getApplicationContext(), R.string.edit_device_success, Toast.LENGTH_SHORT).show();
			startActivity(new Intent(DeviceFirmwareUpdateActivity.this, MainActivity.class));
		}

	}
}
