/*
 * Reads and edits a device's scheduled recording settings (channel on or off, and main or
 * secondary stream) over a GlnkChannel. onCreate opens the channel in read mode; once authorized,
 * it sends a get-options request and shows a loading dialog guarded by a 40-second timeout. The
 * get response fills mdo and vro, and a UI-thread runnable uses them to pick the visible layout
 * and the checked radio button. The title bar's right button toggles edit mode, and leaving edit
 * mode reconnects in setting mode, which sends the edited vro on authorization. The set response
 * finishes the activity, and a single Handler turns the channel callbacks into dialogs and toasts.
 */
package com.pritevo.anycam.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.setting.MotionDetectOpt;
import com.pritevo.anycam.api.bean.setting.VideoRecordOpt;
import com.pritevo.anycam.api.network.JsonGenerator_setting;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.RC4_Base64_encode_decode;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.TitleBarView;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

/**
 * 计划录像界面
 */
public class DevicePlaned_recordActivity extends BaseActivity implements
		OnClickListener {
	
	private String TAG = DevicePlaned_recordActivity.class.getSimpleName();
	/**
	 * Both option objects come from the same get response and stay null until it arrives, which is
	 * why the click handlers check them first.
	 */
	MotionDetectOpt mdo;
	/**
	 * The UI edits this in place, and setVideoRecord serializes it on save.
	 */
	VideoRecordOpt vro;
	public static final int REQUEST_CODE_CHANGE_PASS = 0xcb;
	String gid = "";
	/*保存时传递过来的用户名密码*/
	String user;
	String passwd;
	
	DeviceInfo dinfo = new DeviceInfo();
	TitleBarView titlebar;
	String name, deviceuser, devicepswd;
	/**
	 * Set to true when a set response arrives, and cleared by each local edit of vro.
	 */
	boolean reqandreps;
	boolean editting = false;
	private RelativeLayout remberLayout;
	/**
	 * Mirrors the first record entry's channel-open flag and decides whether right_layout or
	 * left_layout is visible.
	 */
	private boolean isOpen;
	RadioButton main_Radio;
	RadioButton secord_Radio;
	RadioGroup magroud;
	
	private GlnkChannel settingChannel = null;
	private MySettingDataSource settingSource = null;
	private int authorized = -1;
	
	/**
	 * A request with id 1020 is answered with 1021, and a request with 1022 is answered with 1023;
	 * onIOCtrl switches on the response ids.
	 */
	final int TLV_T_SET_OPT_REQ = 1020;
	final int TLV_T_SET_OPT_RSP = 1021;
	final int TLV_T_GET_OPT_REQ = 1022;
	final int TLV_T_GET_OPT_RSP = 1023;
	
	/**
	 * Fixed by each connectTo call, then read in onAuthorized to choose between sending vro and
	 * requesting the current options.
	 */
	boolean isSetting = false;
	/**
	 * The handler's switch uses the literals 27, 28 and 29, so these values must stay in step with
	 * it.
	 */
	private final int SYNC_SUC = 27;
	private final int SYNC_FAIL = 28;
	private final int SYNC = 29;
	
	private final int DATA_FAIL = 30;
	private final int DATA_SUC = 31;
	/**
	 * Used both as a message code and as the delayed message posted 40 seconds after
	 * authorization.
	 */
	public final int TIMEOUT = 10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "can run");
		ExitApplication.getInstance().add(this);
		setContentView(R.layout.layout_planed_recorddevice);
		SDKinitUtil.initGlnkSDK();
		titlebar = (TitleBarView) findViewById(R.id.titlebar);

		Intent intent = getIntent();
		gid = intent.getStringExtra("gid");
		titlebar.setTitle(gid);
		titlebar.setRightIncon(R.drawable.edit);
		titlebar.setTitleBarClickListener(new TitleBarHandler() {

			@Override
			public void ClickRight() {
				// Edit mode is refused until a get response has produced a record list.
				if (vro == null || vro.getVideoRecordList() == null)
				{
					Toast.makeText(getApplicationContext(), R.string.obtain_data_fail, Toast.LENGTH_SHORT).show();
					return;
				}
				editting = !editting;
				if (editting) {
					titlebar.setRightIncon(R.drawable.ok);
					setEnable(true);
					// The stream radios are enabled only when recording is switched on.
					if(isOpen == true ) {
						setEnableStep2(true);
					}
				} else {
					titlebar.setRightIncon(R.drawable.edit);
					setEnable(false);
					setEnableStep2(false);
					// Saving reconnects in setting mode; connectTo stops the current channel
					// first, and onAuthorized then sends vro.
					connectTo(gid, user, passwd,true);					
				}
			}

			@Override
			public void ClickLeft() {
				finish();
			}
		});

		// If no server entry matches gid, dinfo stays the empty DeviceInfo created at the field.
		if (Constants.listServer != null){
			for (int i = 0; i < Constants.listServer.size(); i++) {
				if (gid.equals(Constants.listServer.get(i).getDevno())) {
					dinfo = Constants.listServer.get(i);
					break;
				}
			}
		}
		this.initListener();

		
		remberLayout = (RelativeLayout) findViewById(R.id.rember_layout);
		
		// isOpen is still false here, so left_layout shows until the get response sets the real
		// state.
		if(isOpen == true) {
			((RelativeLayout) findViewById(R.id.right_layout)).setVisibility(RelativeLayout.VISIBLE);
			((RelativeLayout) findViewById(R.id.left_layout)).setVisibility(RelativeLayout.GONE);		
		} else {
			((RelativeLayout) findViewById(R.id.left_layout)).setVisibility(RelativeLayout.VISIBLE);
			((RelativeLayout) findViewById(R.id.right_layout)).setVisibility(RelativeLayout.GONE);			
		}
		remberLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The guard checks mdo, while the edit goes to vro; both are parsed from the same
				// response.
				if(mdo == null) {
					Toast.makeText(getApplicationContext(), R.string.obtain_data_fail, Toast.LENGTH_SHORT).show();
					return;
				}
				isOpen = !isOpen;
				if (isOpen == true) {
					((RelativeLayout) findViewById(R.id.right_layout)).setVisibility(RelativeLayout.VISIBLE);
					((RelativeLayout) findViewById(R.id.left_layout)).setVisibility(RelativeLayout.GONE);
					setEnableStep2(true);
				} else {
					((RelativeLayout) findViewById(R.id.left_layout)).setVisibility(RelativeLayout.VISIBLE);
					((RelativeLayout) findViewById(R.id.right_layout)).setVisibility(RelativeLayout.GONE);
					setEnableStep2(false);
				}
				if (vro != null)
				{
					// Only the first entry of the record list is changed, matching the entry that
					// is read back in onIOCtrl.
					vro.getVideoRecordList().get(0).setChannelOpen(isOpen);
				}
				reqandreps = false;
			}
		});
		
		magroud = (RadioGroup)findViewById(R.id.magroup);
		magroud.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (vro == null || vro.getVideoRecordList() == null){
					Toast.makeText(getApplicationContext(), R.string.obtain_data_fail, Toast.LENGTH_SHORT).show();
					return;
				}
				// 如果选中主码流，则编码值改为0
				if (checkedId == main_Radio.getId()) { 
					vro.getVideoRecordList().get(0).setStreamLv1(0);
					
				} else if (checkedId == secord_Radio.getId()) {// 如果选中为次码流，则编码值改为1
					vro.getVideoRecordList().get(0).setStreamLv1(1);
				}
				reqandreps = false;
			}

		});
		// Editing stays off until the title bar enters edit mode.
		setEnable(false);
		user = intent.getStringExtra("user");
		passwd = intent.getStringExtra("pswd");
		// Initial read-mode connection; user and passwd must be read from the intent before this
		// call because the later reconnect reuses them.
		connectTo(gid, user, passwd,false);
	}
	


	// 设置计划录像
	private void setVideoRecord(){
		
		if (vro == null)
			return;
		
		// The JSON is built from vro together with gid. It is called only from onAuthorized, so
		// settingChannel is live at that point.
		String vroStr = JsonGenerator_setting.getInstance().setVideoRecordJsonStr(vro, gid);
		settingChannel.sendData(TLV_T_SET_OPT_REQ, vroStr.getBytes());
		
	}
	
	@Override
	protected void initListener() {
		main_Radio = (RadioButton) findViewById(R.id.mainma);
		secord_Radio = (RadioButton) findViewById(R.id.secordma);
		
		// The radios stay disabled until edit mode is on and the channel is open.
		main_Radio.setEnabled(false);
		secord_Radio.setEnabled(false);
	}

	// 设置布局中的内容是否可点击
	public void setEnable(boolean flag) {
		
		// Only the on/off row is toggled; the stream radios are handled by setEnableStep2.
		remberLayout.setEnabled(flag); 
	}
	
	// 设置最终的孙布局是否可点击
	public void setEnableStep2(boolean flag) {
		magroud.setEnabled(flag);
		main_Radio.setEnabled(flag);
		secord_Radio.setEnabled(flag);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CHANGE_PASS && resultCode == RESULT_OK) {
			for (DeviceInfo dev : Constants.listServer) {
				dev.getDevno().equals(gid);
			}
		}
	}
	
	
	@Override
	public void onClick(View v) {
		// The lock-password screen is opened for a result, using REQUEST_CODE_CHANGE_PASS.
		if(v.getId()==R.id.layout1){
			Intent intent = new Intent(DevicePlaned_recordActivity.this ,LockPasswordActivity.class);
			intent.putExtra("current", name);
			intent.putExtra("gid", gid);
			startActivityForResult(intent, REQUEST_CODE_CHANGE_PASS);
		}
	}

	
	// Opens a GlnkChannel to the device; isSetting selects sending the settings instead of reading them.
	private void connectTo(String gid, String user, String passwd, boolean isSetting) {
		System.out.println("connect: " + gid);
		// Tearing down the previous channel first keeps at most one channel and data source alive
		// at a time.
		stop();
		settingSource = new MySettingDataSource();
		settingChannel = new GlnkChannel(settingSource);
		settingChannel.setMetaData(gid, user, passwd, 0, 3, 0);
		settingChannel.start();
		this.isSetting = isSetting;
		
	}

	// stop...
	private void stop() {
		// The field is nulled after release, so a repeated call, as from onDestroy, does nothing.
		if (settingChannel != null) {
			settingChannel.stop();
			settingChannel.release();
			settingChannel = null;
		}
	}

	// ioctrl && authentication. 
	class MySettingDataSource extends DataSourceListener2 {

		@Override
		public void onDisconnected(int reason) {// GlnkChannel断开
			// Code 1 dismisses any loading dialog and cancels the pending timeout.
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onAuthorized(int retcode) {
			authorized = retcode;
			if (isSetting){
				DialogUtil.instance().showLoadingDialog(
						DevicePlaned_recordActivity.this,
						R.string.configing);
				DialogUtil.instance().showDialog();
				setVideoRecord();
			}
			else {
				// request the current options from the device
				settingChannel.sendData(TLV_T_GET_OPT_REQ,
						JsonGenerator_setting.getInstance()
								.getmotionJsonStr(gid).getBytes());
				DialogUtil.instance().showLoadingDialog(
						DevicePlaned_recordActivity.this,
						R.string.obtain_data);
				DialogUtil.instance().showDialog();
			}
			
			// Any message the handler processes removes this timeout, so a response or a
			// disconnect arriving within 40 seconds cancels it.
			handler.sendEmptyMessageDelayed(TIMEOUT, 40 * 1000);
		}

		@Override
		public void onIOCtrl(int ctrlMsg, byte[] data) {
			// The payload is decoded with a key made from a fixed prefix plus gid; here the result
			// is only logged, and parsing below works from the raw bytes.
			String jsonRes = new RC4_Base64_encode_decode().decode3(new String(data),"GLOPT" + gid);
			Log.v(TAG, "计划录像获取的数据=" + jsonRes);
			switch (ctrlMsg) {
			case TLV_T_SET_OPT_RSP:{ // 设置回调消息
				reqandreps = true;
				Log.v("test", "set_rsp:" + new RC4_Base64_encode_decode().decode3(new String(data),"GLOPT" + gid));
				// DATA_SUC dismisses the dialog, shows a success toast and closes the screen.
				handler.sendEmptyMessage(DATA_SUC);
				break;
			}
			case TLV_T_GET_OPT_RSP:{ // 获取回调消息
				// The timeout is cleared here directly, because this branch sends no handler
				// message of its own.
				handler.removeMessages(TIMEOUT);
				DialogUtil.dismissDialog();
				mdo = JsonGenerator_setting.getInstance().getMotionDetectOpt(
						data, gid);
				vro = JsonGenerator_setting.getInstance().getVideoRecordOpt(
						data, gid);
				// Channel callbacks do not arrive on the UI thread, so view changes are posted to
				// it.
				runOnUiThread(new Runnable() {
					public void run() {
						if ( vro == null || vro.getVideoRecordList() == null){
							Toast.makeText(getApplicationContext(), R.string.obtain_data_fail, Toast.LENGTH_SHORT).show();
							return;
						}
						// For example, if isChannelOpen is true, right_layout is shown and
						// left_layout is hidden.
						boolean flag = vro.getVideoRecordList().get(0).isChannelOpen();
						isOpen = flag;
						if (flag == true) {
							((RelativeLayout) findViewById(R.id.right_layout))
									.setVisibility(RelativeLayout.VISIBLE);
							((RelativeLayout) findViewById(R.id.left_layout))
									.setVisibility(RelativeLayout.GONE);
						} else {
							((RelativeLayout) findViewById(R.id.left_layout))
									.setVisibility(RelativeLayout.VISIBLE);
							((RelativeLayout) findViewById(R.id.right_layout))
									.setVisibility(RelativeLayout.GONE);
						}
						
						int temp = vro.getVideoRecordList().get(0).getStreamLv1();
						// Any nonzero level selects the secondary stream. Checking a radio fires
						// the group listener, which writes 0 or 1 back into vro, so a device value
						// of 2 becomes 1.
						if (temp != 0) {
							secord_Radio.setChecked(true);
						} else {
							main_Radio.setChecked(true);
						}
						
					}
				});
				break;
			}
			default:
				break;
			}
			super.onIOCtrl(ctrlMsg, data);
		}

		public void onRecvDevRecVersion(int errcode, int version){
		}
		
		@Override
		public void onModeChanged(int mode, String ip, int port) {
			
		}

		@Override
		public void onReConnecting() {
			
		}

		@Override
		public void onConnecting() {
			
		}

		@Override
		public void onConnected(int resultcode, String ip, int port) {
			
		}

		@Override
		public void onDataRate(int bps) {
			
		}

		@Override
		public void onPermision(int arg0) {
			
		}

		@Override
		public void onIOCtrlByManu(byte[] data) {
			new String(data);
		}

	}
	
	

	
	
	@Override
	protected void onDestroy() {
		// Pending messages are dropped first so that no dialog or toast follows the destroyed
		// activity.
		handler.removeCallbacksAndMessages(null);
		stop();
		super.onDestroy();
		ExitApplication.getInstance().remove(this);
	}
	
	
	
	/**
	 * Created during construction on the main thread, so messages are handled on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message cancels the 40-second timeout, including the TIMEOUT message itself.
			handler.removeMessages(TIMEOUT);
			switch (msg.what) {
			case 1:{
				handler.removeMessages(TIMEOUT);
				DialogUtil.dismissDialog();
			}break;
			
			case 27:{
				Toast.makeText(getApplicationContext(),R.string.sync_success, Toast.LENGTH_SHORT).show();
			}break;
			
			case 28 :{
				Toast.makeText(getApplicationContext(),R.string.sync_fail, Toast.LENGTH_SHORT).show();
			}break;

			// A syncing dialog is shown; if it is still showing after 5 seconds, it is closed and
			// SYNC_FAIL is posted.
			case 29:{
				DialogUtil.instance().showLoadingDialog(DevicePlaned_recordActivity.this, R.string.syncing);
				DialogUtil.instance().showDialog();
				Handler hand = new Handler();
				hand.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (DialogUtil.instance().getIsShowing()) {
							DialogUtil.dismissDialog();
							handler.sendEmptyMessage(SYNC_FAIL);
						}
					}
				}, 5000);
			}break;
			case DATA_FAIL:{
				DialogUtil.dismissDialog();
				Toast.makeText(getApplicationContext(), R.string.obtain_data_fail, Toast.LENGTH_SHORT).show();
			}break;
			case DATA_SUC:{
				DialogUtil.dismissDialog();
				Toast.makeText(getApplicationContext(), R.string.config_device_suc, Toast.LENGTH_SHORT).show();
				finish();
			}break;	
			
			// Reached only if neither a get response nor any other message arrived within 40
			// seconds of authorization.
			case TIMEOUT:{
				DialogUtil.dismissDialog();
				Toast.makeText(getApplicationContext(), R.string.operatetimeout, Toast.LENGTH_LONG).show();
			}break;		
			default:
				break;
			}
			
		}

	};
	

}
