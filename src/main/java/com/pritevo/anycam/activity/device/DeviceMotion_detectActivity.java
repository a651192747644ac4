/*
 * Shows and edits a camera's motion-detection settings: whether detection is on and whether it
 * stores photos and video locally. onCreate reads the device id and credentials from the Intent
 * and opens a GlnkChannel in read mode; once authorized, MySettingDataSource sends a get request
 * and fills mdo and the checkboxes from the reply. Tapping the title bar's right icon toggles edit
 * mode, and leaving it reconnects in write mode, so the same authorization callback copies the UI
 * flags into mdo and sends one set request. The handler turns channel events into dialogs and
 * toasts, and a set reply closes the screen.
 */
package com.pritevo.anycam.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.setting.MotionDetectList;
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

public class DeviceMotion_detectActivity extends BaseActivity implements
		View.OnClickListener {
	// 显示设备的信息
	String gid = "";
	/**
	 * Starts empty and is replaced by the entry in Constants.listServer whose device number equals
	 * gid, if there is one.
	 */
	DeviceInfo dinfo = new DeviceInfo();
	TitleBarView titlebar;
	/**
	 * True while the title bar shows the ok icon and the motion controls are enabled.
	 */
	boolean editting = false;

	private RelativeLayout remberLayout;
	public static final int REQUEST_CODE_CHANGE_PASS = 0xcb;
	private GlnkChannel settingChannel = null;
	private MySettingDataSource settingSource = null;
	/**
	 * Holds the last authority value from onAuthorized and starts at -1.
	 */
	private int authorized = -1;
	String name;
	String devicepswd;
	String deviceuser;
	String user;
	String passwd;
	private TextView sensitive_TV;
	/**
	 * Message types on the setting channel; each request type is paired with the response type one
	 * above it.
	 */
	final int TLV_T_SET_OPT_REQ = 0x03fc;
	final int TLV_T_SET_OPT_RSP = 0x03fd;
	final int TLV_T_GET_OPT_REQ = 0x03fe;
	final int TLV_T_GET_OPT_RSP = 0x03ff;
	int trueCount = 0;
	/**
	 * Chosen in connectTo: true makes onAuthorized write settings, false makes it read them.
	 */
	boolean isSetting;
	private CheckBox all_CB;
	private CheckBox sun_CB;
	private CheckBox mon_CB;
	private CheckBox tue_CB;
	private CheckBox wen_CB;
	private CheckBox thu_CB;
	private CheckBox fri_CB;
	private CheckBox sat_CB;
	/**
	 * Whether motion detection is on; it picks which of right_layout or left_layout is visible and
	 * is written into mdo on save.
	 */
	private boolean isOpen;

	private TextView sunStartTime_TV;// 星期日 开始时间
	private TextView monStartTime_TV;
	private TextView tueStartTime_TV;
	private TextView wenStartTime_TV;
	private TextView thuStartTime_TV;
	private TextView friStartTime_TV;
	private TextView satStartTime_TV;

	private TextView sunEndTime_TV;// 星期日 结束时间
	private TextView monEndTime_TV;
	private TextView tueEndTime_TV;
	private TextView wenEndTime_TV;
	private TextView thuEndTime_TV;
	private TextView friEndTime_TV;
	private TextView satEndTime_TV;

	/**
	 * Handler message codes; TIMEOUT (10) is queued 40 seconds after authorization, and code 1 is
	 * sent on disconnect.
	 */
	private final int SYNC_SUC = 27;
	private final int SYNC_FAIL = 28;
	private final int SYNC = 29;
	private final int DATA_FAIL = 30;
	private final int DATA_SUC = 31;
	public final int TIMEOUT = 10;
	MotionDetectOpt mdo;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message, this one included, drops any pending TIMEOUT, so any handled event
			// cancels the 40 second timeout toast.
			DeviceMotion_detectActivity.this.handler.removeMessages(10);
			switch (msg.what) {
			case SYNC_SUC:
				Toast.makeText(getApplicationContext(),
						R.string.sync_success, Toast.LENGTH_SHORT).show();
				break;
			case SYNC_FAIL:
				Toast.makeText(getApplicationContext(),
						R.string.sync_fail, Toast.LENGTH_SHORT).show();
				break;
			case SYNC:
				DialogUtil.instance().showLoadingDialog(
						DeviceMotion_detectActivity.this, R.string.syncing);
				DialogUtil.instance().showDialog();
				// Treats a loading dialog still showing after 5 seconds as a failed sync.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (DialogUtil.instance().getIsShowing()) {
							DialogUtil.dismissDialog();
							DeviceMotion_detectActivity.this.handler
									.sendEmptyMessage(SYNC_FAIL);
						}
					}
				}, 5000);
				break;
			case DATA_FAIL:
				DialogUtil.dismissDialog();
				Toast.makeText(getApplicationContext(),
						R.string.obtain_data_fail, Toast.LENGTH_SHORT).show();
				break;
			// A set response closes the dialog, shows success and ends the activity.
			case DATA_SUC:
				DialogUtil.dismissDialog();
				Toast.makeText(getApplicationContext(), R.string.config_device_suc,
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case TIMEOUT:
				DialogUtil.dismissDialog();
				Toast.makeText(getApplicationContext(), R.string.operatetimeout,
						Toast.LENGTH_LONG).show();
				break;
			// Sent from onDisconnected, so a dropped link closes the dialog and clears the pending
			// timeout.
			case 1:
				DeviceMotion_detectActivity.this.handler
						.removeMessages(TIMEOUT);
				DialogUtil.dismissDialog();

				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().add(this);
		setContentView(R.layout.layout_motion_detectdevice);
		SDKinitUtil.initGlnkSDK();
		titlebar = (TitleBarView) findViewById(R.id.titlebar);

		Intent intent = getIntent();
		gid = intent.getStringExtra("gid");
		titlebar.setTitle(gid);
		titlebar.setRightIncon(R.drawable.edit);
		titlebar.setTitleBarClickListener(new TitleBarHandler() {
			@Override
			public void ClickRight() {
				// Leaving edit mode saves by opening a new channel with isSetting true instead of
				// sending on the current one.
				editting = !editting;
				if (editting) {
					titlebar.setRightIncon(R.drawable.ok);
					setEnable(true);
					// The photo and video boxes are enabled only when detection is on.
					if (isOpen) {
						setEnableStep2(true);
					}
				} else {
					titlebar.setRightIncon(R.drawable.edit);
					setEnable(false);
					setEnableStep2(false);
					// 保存时重新连接并写入设置
					connectTo(gid, user, passwd, true);
				}
			}

			@Override
			public void ClickLeft() {
				finish();
			}
		});
		// Linear search by device number; if nothing matches, dinfo stays the empty DeviceInfo.
		if (Constants.listServer != null) {
			Log.v("test",
					"------------------>listserver local---------->"
							+ Constants.listServer.toString());
			for (int i = 0; i < Constants.listServer.size(); ++i) {
				if (gid.equals(Constants.listServer.get(i).getDevno())) {
					dinfo = Constants.listServer.get(i);
					break;
				}
			}
		}

		Log.v("test", "dinfo------------------------------>" + dinfo.toString());

		initListener();
		remberLayout = (RelativeLayout) findViewById(R.id.rember_layout);
		// isOpen still has its default false here, so the left layout shows until the device reply
		// sets the real state.
		if (isOpen) {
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
		// Flips detection on or off and swaps the two layouts; the layout only takes clicks while
		// setEnable(true) holds it enabled in edit mode.
		remberLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				isOpen = !isOpen;
				if (isOpen) {

					((RelativeLayout) findViewById(R.id.right_layout))
							.setVisibility(View.VISIBLE);
					((RelativeLayout) findViewById(R.id.left_layout))
							.setVisibility(View.GONE);
					setEnableStep2(true);

				} else {
					((RelativeLayout) findViewById(R.id.left_layout))
							.setVisibility(View.VISIBLE);
					((RelativeLayout) findViewById(R.id.right_layout))
							.setVisibility(View.GONE);
					setEnableStep2(false);
				}

			}
		});

		// Starts read-only, then connects with isSetting false to load the current settings.
		setEnable(false);
		user = intent.getStringExtra("user");
		passwd = intent.getStringExtra("pswd");
		connectTo(gid, user, passwd, false);

	}

	/**
	 * Sends all three settings in one request, so the two local setters must run first;
	 * onAuthorized calls them in that order.
	 */
	public void setMotionChannelOpen() {

		if (mdo == null) {
			handler.sendEmptyMessage(DATA_FAIL);
			return;
		}
		// Only the first entry of the motion detect list is read or changed.
		mdo.getMotionDetectList().get(0).setChannelOpen(isOpen);
		reqandreps = false;
		// 1020 is the same value as TLV_T_SET_OPT_REQ (0x03fc).
		settingChannel
				.sendData(
						1020,
						JsonGenerator_setting.getInstance()
								.setMotionDetectJsonStr(mdo, gid).getBytes());
	}

	/**
	 * Mirrors of the two checkboxes, kept in sync by the listeners and copied into mdo on save.
	 */
	boolean LocalPhotoisChecked, LocalVideoisChecked;

	/**
	 * 设置本地图片参数
	 */
	private void setMotionLocalPhoto() {
		// Without a prior successful read there is nothing to edit, so a data failure toast is
		// shown instead.
		if (mdo == null) {
			handler.sendEmptyMessage(DATA_FAIL);
			return;
		}
		System.out.println("LocalPhotoisChecked" + LocalPhotoisChecked);
		// Changes only the local copy; nothing is sent until setMotionChannelOpen.
		mdo.getMotionDetectList().get(0).setLocalPhoto(LocalPhotoisChecked);
		reqandreps1 = false;

	}

	private void setMotionLocalVideo() {
		// Same guard as the photo setter; with mdo null all three setters post DATA_FAIL.
		if (mdo == null) {
			handler.sendEmptyMessage(DATA_FAIL);
			return;
		}
		System.out.println("LocalVideoisChecked" + LocalVideoisChecked);
		mdo.getMotionDetectList().get(0).setLocalVideo(LocalVideoisChecked);
		reqandreps2 = false;
	}

	CheckBox takepic, reco;
	/**
	 * Parsed from the same get response as mdo.
	 */
	VideoRecordOpt vro;

	@Override
	protected void initListener() {
		// Both boxes stay disabled until edit mode turns detection on; their listeners only copy
		// the checked state into the mirror fields.
		takepic = (CheckBox) findViewById(R.id.takepic);
		reco = (CheckBox) findViewById(R.id.reco);
		takepic.setEnabled(false);
		reco.setEnabled(false);
		takepic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				LocalPhotoisChecked = isChecked;
			}
		});
		reco.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				LocalVideoisChecked = isChecked;
			}
		});
	}

	/**
	 * Enables only the on/off toggle; the checkboxes are handled by setEnableStep2.
	 */
	public void setEnable(boolean enable) {

		remberLayout.setEnabled(enable);

	}

	public void setEnableStep2(boolean enable) {
		takepic.setEnabled(enable);
		reco.setEnabled(enable);
	}
	boolean reqandreps, reqandreps1, reqandreps2;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CHANGE_PASS && resultCode == RESULT_OK) {
			for (DeviceInfo device : Constants.listServer) {
				device.getDevno().equals(gid);
			}
		}
	}

	/**
	 * Channel callbacks: authorization starts the read or write, responses are handled in onIOCtrl
	 * and a disconnect is passed to the handler as message 1.
	 */
	class MySettingDataSource extends DataSourceListener2 {

		@Override
		public void onConnecting() {

		}

		@Override
		public void onDisconnected(int error) {
			String str = "\nonDisconnected (" + error + ")";
			System.out.println(str);
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onReConnecting() {
		}

		/**
		 * The dialog text is set per mode before the request, and both paths arm the 40 second
		 * timeout.
		 */
		@Override
		public void onAuthorized(int authority) {
			authorized = authority;
			// 设置模式下写入参数，否则读取当前参数
			if (isSetting) {
				DialogUtil.instance().showLoadingDialog(
						DeviceMotion_detectActivity.this, R.string.configing);
				DialogUtil.instance().showDialog();
				setMotionLocalPhoto();
				setMotionLocalVideo();
				setMotionChannelOpen();

			} else {
				DialogUtil.instance().showLoadingDialog(
						DeviceMotion_detectActivity.this, R.string.obtain_data);
				DialogUtil.instance().showDialog();
				settingChannel
						.sendData(
								TLV_T_GET_OPT_REQ,
								JsonGenerator_setting.getInstance()
										.getmotionJsonStr(gid).getBytes());
			}
			handler.sendEmptyMessageDelayed(TIMEOUT, 40000);
		}

		@Override
		public void onIOCtrl(int type, byte[] vdata) {
			switch (type) {
			case TLV_T_SET_OPT_RSP:
				// Logs the decoded reply, using a key built from a fixed prefix and gid, then
				// reports success.
				reqandreps = true;
				Log.v("test",
						"set_rsp:"
								+ new RC4_Base64_encode_decode().decode3(
										new String(vdata), "GLOPT" + gid));
				handler.sendEmptyMessage(DATA_SUC);
				break;
			case TLV_T_GET_OPT_RSP:
				// 读成功
				trueCount = 3;
				// The dialog closes before parsing, so a reply that yields no mdo leaves no
				// dialog, and the pending timeout later shows the timeout toast.
				DialogUtil.dismissDialog();
				mdo = JsonGenerator_setting.getInstance().getMotionDetectOpt(
						vdata, gid);
				vro = JsonGenerator_setting.getInstance().getVideoRecordOpt(
						vdata, gid);
				if (mdo == null) {
					return;
				}

				// The reply updates the views inside runOnUiThread, setting isOpen, the visible
				// layout, both checkboxes and their mirror fields.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MotionDetectList mdl = mdo.getMotionDetectList().get(0);

						boolean channelOpened = mdl.isChannelOpen();
						isOpen = channelOpened;
						if (isOpen) {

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

						boolean pl = mdl.isLocalPhoto();
						boolean vl = mdl.isLocalVideo();
						System.out.println("pl:" + pl + "\tvl:" + vl);
						takepic.setChecked(pl);
						LocalPhotoisChecked = pl;
						reco.setChecked(vl);
						LocalVideoisChecked = vl;

					}
				});

				break;
			default:
				break;
			}
			// Passed on to the SDK listener after handling, except when the get reply has no mdo.
			super.onIOCtrl(type, vdata);
		}

		@Override
		public void onIOCtrlByManu(byte[] data) {
			new String(data);
		}

		public void onRecvDevRecVersion(int main_version, int sub_version) {
		}

		@Override
		public void onConnected(int connect_mode, String ip, int net) {
		}

		@Override
		public void onModeChanged(int isforward, String appid, int lanip) {
		}

		@Override
		public void onPermision(int permision) {
		}

		@Override
		public void onDataRate(int flow) {
		}

	}

	/**
	 * A click on layout1 opens LockPasswordActivity with the current name and gid and waits for
	 * REQUEST_CODE_CHANGE_PASS.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout1:
			Intent intent = new Intent(this, LockPasswordActivity.class);
			intent.putExtra("current", name);
			intent.putExtra("gid", gid);
			startActivityForResult(intent, REQUEST_CODE_CHANGE_PASS);
			break;

		default:
			break;
		}

	}

	/**
	 * Each call replaces any open channel, so a save always runs on a fresh connection and a fresh
	 * authorization.
	 */
	private void connectTo(String gid, String userMT, String passMT,
			boolean isSetting) {
		System.out.println("connect: " + gid);
		stop();
		settingSource = new MySettingDataSource();
		settingChannel = new GlnkChannel(settingSource);
		// Binds the channel to the device id and the credentials from the Intent.
		settingChannel.setMetaData(gid, userMT, passMT, 0, 3, 0);
		settingChannel.start();
		trueCount = 0;
		this.isSetting = isSetting;
	}

	/**
	 * Stops and releases the channel and clears the field, so calling it twice or with no channel
	 * is harmless.
	 */
	private void stop() {
		if (settingChannel != null) {
			settingChannel.stop();
			settingChannel.release();
			settingChannel = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Clears queued messages first so no dialog or toast runs for the destroyed activity.
		handler.removeCallbacksAndMessages(null);
		stop();
		super.onDestroy();
		ExitApplication.getInstance().remove(this);
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		sensitive_TV = (TextView) findViewById(R.id.sensitive);
		all_CB = (CheckBox) findViewById(R.id.cb_all);
		sun_CB = (CheckBox) findViewById(R.id.cb_sun);
		mon_CB = (CheckBox) findViewById(R.id.cb_mon);
		tue_CB = (CheckBox) findViewById(R.id.cb_tue);
		wen_CB = (CheckBox) findViewById(R.id.cb_wen);
		thu_CB = (CheckBox) findViewById(R.id.cb_thu);
		fri_CB = (CheckBox) findViewById(R.id.cb_fri);
		sat_CB = (CheckBox) findViewById(R.id.cb_sat);
		sunStartTime_TV = (TextView) findViewById(R.id.start_time);
		monStartTime_TV = (TextView) findViewById(R.id.start_mon_time);
		tueStartTime_TV = (TextView) findViewById(R.id.start_time_thu);
		wenStartTime_TV = (TextView) findViewById(R.id.start_time_wen);
		thuStartTime_TV = (TextView) findViewById(R.id.start_time_thu);
		friStartTime_TV = (TextView) findViewById(R.id.start_time_fri);
		satStartTime_TV = (TextView) findViewById(R.id.start_time_sat);

		sunEndTime_TV = (TextView) findViewById(R.id.end_time);
		monEndTime_TV = (TextView) findViewById(R.id.end_mon_time);
		tueEndTime_TV = (TextView) findViewById(R.id.end_time_tue);
		wenEndTime_TV = (TextView) findViewById(R.id.end_time_wen);
		thuEndTime_TV = (TextView) findViewById(R.id.end_time_thu);
		friEndTime_TV = (TextView) findViewById(R.id.end_time_fri);
		satEndTime_TV = (TextView) findViewById(R.id.end_time_sat);
	}
}
