/*
 * Lets the user view and change a camera channel's motion-detection schedule over a GlnkChannel
 * link. onCreate binds the views, then initData opens the channel and arms a 30-second timeout.
 * When the channel authorizes, MyDataSourcListener starts a keepalive loop and sends an encoded
 * configuration request; replies and disconnects are posted to handler, which parses the JSON into
 * the shared info field and fills the week grid. ClickRight copies the edited views back into that
 * same object, serializes it in the shape anaJson reads and sends it, and the acknowledgement
 * releases the channel and finishes the activity. Time pickers keep each day's start no later than
 * its end.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pritevo.anycam.R;
import com.pritevo.anycam.api.bean.MotionDetectInfo;
import com.pritevo.anycam.api.bean.WeekDayInfo;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.customview.timepicker.ArrayWheelAdapter;
import com.pritevo.anycam.customview.timepicker.OnWheelChangedListener;
import com.pritevo.anycam.customview.timepicker.WheelView;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.NetWorkUtils;
import com.pritevo.anycam.utils.RC4_Base64_encode_decode;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.TitleBarView;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 移动侦测设置
 */
public class DeviceMotion_detecUpActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,TitleBarHandler {
	private String TAG = "DevMot_detecUpActivity";
	/**
	 * Handler message codes. onDisconnected also posts 20 and 21, so these must stay distinct from
	 * those values.
	 */
	private static final int GETDATASTATES = 0;
	private static final int RETURNDATASTATES = 1;
	private static final int GETDATATIME = 2;
	private static final int CONFIGTIME = 3;
	/**
	 * Timeout in milliseconds for both the initial load (GETDATATIME) and a save (CONFIGTIME). The
	 * matching reply message removes the pending timeout before it can fire.
	 */
	private static final int TIMEDELAY = 30 * 1000;
	/**
	 * Two-digit labels currently chosen in the time-picker wheels. setTimePicker seeds them from
	 * the edited view, and its confirm button joins them as HH:MM:SS, so they belong to whichever
	 * picker is open.
	 */
	private String hourStr = "00";
	private String minuteStr = "00";
	private String secondStr = "00";
	private TitleBarView titleBar;
	/**
	 * Shorter screen side in pixels, set when the unsupported-device dialog is built; that dialog
	 * is sized to this value divided by 1.3.
	 */
	private int dialogWidth;
	private CheckBox all_CB;// 全选
	private CheckBox sun_CB;// 星期日
	private CheckBox mon_CB;// 星期一
	private CheckBox tue_CB;// 星期二
	private CheckBox wen_CB;// 星期三
	private CheckBox thu_CB;// 星期四
	private CheckBox fri_CB;// 星期五
	private CheckBox sat_CB;// 星期六

	private TextView sensitive_TV;
	private TextView sunStartTime_TV;
	private TextView monStartTime_TV;
	private TextView tueStartTime_TV;
	private TextView wenStartTime_TV;
	private TextView thuStartTime_TV;
	private TextView friStartTime_TV;
	private TextView satStartTime_TV;

	private TextView sunEndTime_TV;
	private TextView monEndTime_TV;
	private TextView tueEndTime_TV;
	private TextView wenEndTime_TV;
	private TextView thuEndTime_TV;
	private TextView friEndTime_TV;
	private TextView satEndTime_TV;

	private CheckBox Image_CB;// 拍图
	private CheckBox video_CB;// 录像

	private String gid;
	private ToggleButton toggleButton;
	/**
	 * Mirrors the toggle button; getMotionDeInfo writes it to ChannelOpen, not to EnablePush.
	 */
	private boolean pushFlag = true;// 推送开关

	/**
	 * Null until connectTo runs and again after stop(); ClickRight sends nothing while it is null.
	 */
	private GlnkChannel channel;
	private String user;
	private String password;

	/**
	 * Configuration last received from the device, null until the first reply is parsed. On save
	 * it is edited in place, so fields the screen does not show go back to the device unchanged.
	 */
	private MotionDetectInfo info;

	private int TIMEWHAT = GETDATASTATES;

	private MyDataSourcListener myDataSoureListener;

	/**
	 * Null when initData returned early because no network was available.
	 */
	private ChannelAlive alive;

	/**
	 * Created while the activity is constructed, so messages posted from the channel callbacks are
	 * handled on the UI thread, where views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Config arrived: the load timeout is cancelled before parsing so it cannot fire later
			// and tear down the channel.
			case GETDATASTATES:
				handler.removeMessages(GETDATATIME);
				DialogUtil.dismissDialog();
				final String string = (String) msg.obj;
				Log.d(TAG, "string = " + string);
				info = anaJson(string);
				initDataForView(info);

				break;
			// Save acknowledged: stops the keepalive loop, cancels the save timeout, then closes
			// the screen and releases the channel.
			case RETURNDATASTATES:
				alive.setAliveFalg(false);
				handler.removeMessages(CONFIGTIME);
				DialogUtil.dismissDialog();
				finish();
				Toast.makeText(DeviceMotion_detecUpActivity.this, getString(R.string.config_device_suc), Toast.LENGTH_SHORT).show();
				stop();

				break;
			// No reply within TIMEDELAY: the keepalive stops and the channel is released, but the
			// activity stays open; a later save then just finishes it if nothing was loaded.
			case GETDATATIME:
				alive.setAliveFalg(false);
				DialogUtil.dismissDialog();
				stop();
				Toast.makeText(DeviceMotion_detecUpActivity.this, getString(R.string.operatetimeout), Toast.LENGTH_SHORT).show();
				break;
			case CONFIGTIME:
				alive.setAliveFalg(false);
				DialogUtil.dismissDialog();
				stop();
				Toast.makeText(DeviceMotion_detecUpActivity.this, getString(R.string.operatetimeout), Toast.LENGTH_SHORT).show();
				break;
			// Any other disconnect. Both timeouts are removed so they cannot also fire, and a
			// non-cancelable dialog leaves closing the screen as the only way on.
			case 21:// 其他原因断开
				handler.removeMessages(GETDATATIME);
				handler.removeMessages(CONFIGTIME);
				alive.setAliveFalg(false);
				DialogUtil.dismissDialog();
				DialogAllCueUtils dialogAllCueUtils = new DialogAllCueUtils(DeviceMotion_detecUpActivity.this,getString(R.string.status_zero), new DialogAllCueUtils.onSureListener() {

					@Override
					public void showDialogSure(Dialog v) {
						DeviceMotion_detecUpActivity.this.finish();
						v.dismiss();
					}
				});
				dialogAllCueUtils.setContentTextCenter();
				dialogAllCueUtils.setCancelable(false);
				dialogAllCueUtils.setCanceledOnTouchOutside(false);
				dialogAllCueUtils.showDialog();
				break;
			// Posted for reason -20. Same teardown as above, but the dialog shows the
			// user_pswd_wrong message.
			case 20:// 断开原因 -20
				handler.removeMessages(GETDATATIME);
				handler.removeMessages(CONFIGTIME);
				alive.setAliveFalg(false);
				DialogUtil.dismissDialog();
				DialogAllCueUtils dialogAllCueUtils2 = new DialogAllCueUtils(DeviceMotion_detecUpActivity.this,getString(R.string.user_pswd_wrong), new DialogAllCueUtils.onSureListener() {

					@Override
					public void showDialogSure(Dialog v) {
						DeviceMotion_detecUpActivity.this.finish();
						v.dismiss();
					}
				});
				dialogAllCueUtils2.setContentTextCenter();
				dialogAllCueUtils2.setCancelable(false);
				dialogAllCueUtils2.setCanceledOnTouchOutside(false);
				dialogAllCueUtils2.showDialog();
				break;
			}

		}
	};

	/**
	 * Copies the parsed configuration into the views. A null schedule list means anaJson failed
	 * somewhere before setList, so the device is treated as unsupported and a blocking dialog only
	 * lets the user close the screen.
	 */
	public void initDataForView(MotionDetectInfo info) {
		// pushFlag is set directly because setChecked fires the check listener only when the state
		// actually changes.
		pushFlag = info.isChannelOpen();
		toggleButton.setChecked(info.isChannelOpen());// 开关
		sensitive_TV.setText(info.getSensitivity() + "");// 灵敏度
		Image_CB.setChecked(info.isLocalPhoto());// 拍图
		video_CB.setChecked(info.isLocalVideo());// 录像
		List<WeekDayInfo> list = info.getList();
		if (list != null) {
			setTextViewValues(sunStartTime_TV, sunEndTime_TV, sun_CB, list, 0);
			setTextViewValues(monStartTime_TV, monEndTime_TV, mon_CB, list, 1);
			setTextViewValues(tueStartTime_TV, tueEndTime_TV, tue_CB, list, 2);
			setTextViewValues(wenStartTime_TV, wenEndTime_TV, wen_CB, list, 3);
			setTextViewValues(thuStartTime_TV, thuEndTime_TV, thu_CB, list, 4);
			setTextViewValues(friStartTime_TV, friEndTime_TV, fri_CB, list, 5);
			setTextViewValues(satStartTime_TV, satEndTime_TV, sat_CB, list, 6);
			// The master box is ticked only when every day carries the default start and end
			// times.
			all_CB.setChecked(isInitAll(list));

		} else {
			
			DialogUtil.dismissDialog();
			// Dialog width comes from the shorter screen side so it fits in either orientation,
			// e.g. 1080x1920 gives 1080/1.3 = 830 pixels.
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			int width = displayMetrics.widthPixels;
			int hight = displayMetrics.heightPixels;
			if (width > hight) {
				dialogWidth = hight;
			} else {
				dialogWidth = width;
			}
			String str = getString(R.string.no_support_device);
			DialogAllCueUtils dialogAllCueUtils = new DialogAllCueUtils(DeviceMotion_detecUpActivity.this,str,(int)(dialogWidth/1.3), new DialogAllCueUtils.onSureListener() {
				@Override
				public void showDialogSure(Dialog v) {
					DeviceMotion_detecUpActivity.this.finish();
					v.dismiss();
				}
			});
			dialogAllCueUtils.setContentTextCenter();
			dialogAllCueUtils.setCancelable(false);
			dialogAllCueUtils.setCanceledOnTouchOutside(false);
			dialogAllCueUtils.showDialog((int)(dialogWidth/1.3));
			
		}

	}
	
	/**
	 * Device times carry no colons, so the default resource strings are stripped of theirs before
	 * comparing. An empty list yields true.
	 */
	private boolean isInitAll(List<WeekDayInfo> list){
		for (WeekDayInfo info : list) {
			if(!info.getStartTime().equals(getString(R.string.StartTime).replace(":", ""))){
				return false;
			}else if(!info.getEndTime().equals(getString(R.string.EndTime).replace(":", ""))){
				return false;
			}
		}
		return true;
	}

	/**
	 * Rows past the end of the device's list are left as they are. A reply with fewer than seven
	 * ArmTime entries therefore fills only the first days, in Sunday-first order.
	 */
	public void setTextViewValues(TextView startTV, TextView endTV,
			CheckBox cb, List<WeekDayInfo> list, int index) {
		if(list != null){
			if(index >= list.size()){
				return;
			}
		}else{
			return;
		}
		
		if(list.get(index) != null){
			startTV.setText(pinValues(list.get(index).getStartTime()));
			endTV.setText(pinValues(list.get(index).getEndTime()));
			cb.setChecked(list.get(index).isIsEnable());
		
		}
		
	}

	/**
	 * Inserts colons into a six-digit device time, e.g. "083000" becomes "08:30:00". Shorter input
	 * throws StringIndexOutOfBoundsException.
	 */
	public String pinValues(String s) {
		String str = s.substring(0, 2) + ":" + s.substring(2, 4) + ":"+ s.substring(4, 6);
		return str;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().add(this);
		setContentView(R.layout.layout_motion_detectdevice);
		// The Glnk SDK is initialised before initData constructs a GlnkChannel.
		SDKinitUtil.initGlnkSDK();

		// initView must run first because initData writes to titleBar and initListener registers
		// on the views it finds.
		initView();// 初始化界面控件
		initData();
		initListener();
	}

	private void initData() {
		// Without a network nothing is loaded: alive and channel stay null and no timeout is
		// armed.
		if (!NetWorkUtils.isNetworkAvailableCue(this)) {
			return;
		}
		alive = new ChannelAlive();
		titleBar.setTitle(getResources().getString(R.string.motion_detect));// 标题名称
		titleBar.setRightText(getString(R.string.save_));
		Intent intent = getIntent();
		gid = intent.getStringExtra("gid");
		user = intent.getStringExtra("user");
		password = intent.getStringExtra("pswd");
		DialogUtil.instance().showLoadingDialog(this,getString(R.string.loading1));
		// The timeout is armed before connecting. Only a GETDATASTATES reply or a disconnect
		// removes it.
		handler.sendEmptyMessageDelayed(GETDATATIME, TIMEDELAY);
		connectTo(gid, user, password);

	}

	@SuppressWarnings("deprecation")
	private void setAllSelect() {
		sun_CB.setChecked(all_CB.isChecked());
		mon_CB.setChecked(all_CB.isChecked());
		thu_CB.setChecked(all_CB.isChecked());
		wen_CB.setChecked(all_CB.isChecked());
		tue_CB.setChecked(all_CB.isChecked());
		fri_CB.setChecked(all_CB.isChecked());
		sat_CB.setChecked(all_CB.isChecked());
	}

	@SuppressWarnings("deprecation")
	private void setInitSelect() {
		setStartTime(satStartTime_TV);
		setStartTime(monStartTime_TV);
		setStartTime(tueStartTime_TV);
		setStartTime(wenStartTime_TV);
		setStartTime(thuStartTime_TV);
		setStartTime(friStartTime_TV);
		setStartTime(sunStartTime_TV);
		

		setEndTime(monEndTime_TV);
		setEndTime(tueEndTime_TV);
		setEndTime(wenEndTime_TV);
		setEndTime(thuEndTime_TV);
		setEndTime(friEndTime_TV);
		setEndTime(sunEndTime_TV);
		setEndTime(satEndTime_TV);

	}

	private void setStartTime(TextView textview) {
		textview.setText(getString(R.string.StartTime));
	}

	private void setEndTime(TextView textview) {
		textview.setText(getString(R.string.EndTime));
	}

	/**
	 * Each call builds a fresh listener and channel. Callbacks from that channel drive the rest of
	 * the flow, starting with onAuthorized.
	 */
	private void connectTo(String id, String username, String password) {
		myDataSoureListener = new MyDataSourcListener();
		channel = new GlnkChannel(myDataSoureListener);

		channel.setMetaData(id, username, password, 0, 3, 0);

		channel.start();
	}

	/**
	 * Stops and releases the channel, then nulls it so that later calls from the handler or
	 * onDestroy do nothing.
	 */
	private void stop() {
		if (channel != null) {
			channel.stop();
			channel.release();
			channel = null;
		}
	}

	/**
	 * Channel callbacks. They only post to handler, which leaves all view work to the UI thread.
	 */
	class MyDataSourcListener extends DataSourceListener2 {

		@Override
		public void onAuthorized(int statu) {
			super.onAuthorized(statu);
			// The keepalive starts once the channel authorizes, using this activity's channel.
			alive.setChannels(channel);
			alive.setAliveFalg(true);
			alive.keepAlive();
			// Builds {"MotionDetectReq":{"Channels":[1]}} and encodes it with encode3, keyed by
			// "GLOPT" plus the device gid. The reply is handled in onIOCtrl.
			JSONObject json3 = new JSONObject();
			JSONObject json22 = new JSONObject();
			JSONArray jarrayTemp = new JSONArray();
			jarrayTemp.put(1);

			try {
				json3.put("Channels", jarrayTemp);
				json22.put("MotionDetectReq", json3);
				Log.v(TAG, "第一次发送=" + json22.toString());
				String senddata = new RC4_Base64_encode_decode().encode3(
						json22.toString(), "GLOPT" + gid);
				
				// 请求移动侦测配置
				channel.sendData(1022, senddata.getBytes());
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onIOCtrl(int msgID, byte[] msg) {
			super.onIOCtrl(msgID, msg);
			// 移动侦测配置返回
			if (msgID == 1023) {
				// The decoded text is handed to GETDATASTATES, which parses it on the UI thread.
				String result = new String(msg);
				String result2 = new RC4_Base64_encode_decode().decode3(result,
						"GLOPT" + gid);
				Log.v(TAG, "result=" + result2);
				Message message = new Message();
				message.what = GETDATASTATES;
				message.obj = result2;
				handler.sendMessage(message);

			}
			// 设置移动侦测返回
			if (msgID == 1021) {
				// Only the arrival of this reply matters. The decoded body is logged and not
				// passed on.
				String result = new String(msg);
				String result2 = new RC4_Base64_encode_decode().decode3(result,
						"GLOPT" + gid);
				Log.v(TAG, "result2=" + result2);
				Message message3 = new Message();
				message3.what = RETURNDATASTATES;
				handler.sendMessage(message3);
			}

		}

		@Override
		public void onDisconnected(int reason) {
			super.onDisconnected(reason);
			// -20 gets its own message so the user sees a credentials error rather than a generic
			// disconnect.
			if (reason == -20) {
				handler.sendEmptyMessage(20);
			} else {
				handler.sendEmptyMessage(21);
			}
		}

		@Override
		public void onPermision(int reason) {
		}

		public void onRecvDevRecVersion(int v1, int v2) {
		}

	}

	// 解析返回数据
	@SuppressWarnings("unused")
	public MotionDetectInfo anaJson(String result) {

		// Never returns null. A missing required key or a wrong type throws JSONException, which
		// is caught, and the partly filled info is still returned; its list then stays null, which
		// initDataForView treats as an unsupported device.
		MotionDetectInfo info = new MotionDetectInfo();
		try {
			JSONObject json4 = new JSONObject(result);
			JSONObject json5 = json4.getJSONObject("MotionDetectOpt");
			info.setMDetectClose(json5.getBoolean("MDetectClose"));
			JSONArray jsonarray = json5.getJSONArray("MotionDetectList");
			// Only the first entry of MotionDetectList is read. An empty array throws, which ends
			// parsing.
			for (int i = 0; i < 1; i++) {
				WeekDayInfo wInfo = null;
				JSONObject jsonobject = jsonarray.getJSONObject(i);
				info.setChannel(jsonobject.getInt("Channel"));
				info.setChannelOpen(jsonobject.getBoolean("ChannelOpen"));
				info.setEnablePush(jsonobject.getBoolean("EnablePush"));
				info.setSensitivity(jsonobject.getInt("Sensitivity"));
				info.setPhotoNum(jsonobject.getInt("PhotoNum"));
				info.setPhotoItvMs(jsonobject.getInt("PhotoItvMs"));
				info.setPreRecVideoSec(jsonobject.getInt("PreRecVideoSec"));
				info.setRecVideoDurSe(jsonobject.getInt("RecVideoDurSec"));
				info.setLocalPhoto(jsonobject.getBoolean("LocalPhoto"));
				info.setLocalVideo(jsonobject.getBoolean("LocalVideo"));
				info.setCloudPhoto(jsonobject.getBoolean("CloudPhoto"));
				info.setCloudVideo(jsonobject.getBoolean("CloudVideo"));
				// optBoolean makes IsAllTheTime optional, defaulting to false; every other key
				// read here is required.
				info.setIsAllTheTime(jsonobject.optBoolean("IsAllTheTime"));
				JSONArray jsonarray2 = jsonobject.getJSONArray("ArmTime");
				List<WeekDayInfo> list = new ArrayList<WeekDayInfo>();
				// Each ArmTime entry becomes one WeekDayInfo, in the order sent. WeekDay is kept
				// so it can be sent back unchanged on save.
				for (int k = 0; k < jsonarray2.length(); k++) {
					wInfo = new WeekDayInfo();
					JSONObject jsonobject2 = jsonarray2.getJSONObject(k);
					wInfo.setEndTime(jsonobject2.getString("EndTime"));
					wInfo.setStartTime(jsonobject2.getString("StartTime"));
					wInfo.setIsEnable(jsonobject2.getBoolean("IsEnable"));
					wInfo.setWeekDay(jsonobject2.getString("WeekDay"));
					list.add(wInfo);
				}
				info.setList(list);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	private void initView() {

		// Sunday's views use the unsuffixed ids start_time and end_time, which showOverValueCue
		// relies on when pairing a start with its end.
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		sensitive_TV = (TextView) findViewById(R.id.sensitive);
		all_CB = (CheckBox) findViewById(R.id.cb_all);
		sun_CB = (CheckBox) findViewById(R.id.cb_sun);
		mon_CB = (CheckBox) findViewById(R.id.cb_mon);
		tue_CB = (CheckBox) findViewById(R.id.cb_tue);
		wen_CB = (CheckBox) findViewById(R.id.cb_wen);
		thu_CB = (CheckBox) findViewById(R.id.cb_thu);
		fri_CB = (CheckBox) findViewById(R.id.cb_fri);
		sat_CB = (CheckBox) findViewById(R.id.cb_sat);

		sunStartTime_TV = (TextView) findViewById(R.id.start_time);// 日开始时间
		monStartTime_TV = (TextView) findViewById(R.id.start_mon_time);// 星期一开始时间
		tueStartTime_TV = (TextView) findViewById(R.id.start_tue_time);// 星期二开始时间
		wenStartTime_TV = (TextView) findViewById(R.id.start_time_wen);// 星期三开始时间
		thuStartTime_TV = (TextView) findViewById(R.id.start_time_thu);// 星期四开始时间
		friStartTime_TV = (TextView) findViewById(R.id.start_time_fri);// 星期五开始时间
		satStartTime_TV = (TextView) findViewById(R.id.start_time_sat);// 星期六开始时间

		sunEndTime_TV = (TextView) findViewById(R.id.end_time);// 日结束时间
		monEndTime_TV = (TextView) findViewById(R.id.end_mon_time);// 星期一结束时间
		tueEndTime_TV = (TextView) findViewById(R.id.end_time_tue);// 星期二结束时间
		wenEndTime_TV = (TextView) findViewById(R.id.end_time_wen);// 星期三结束时间
		thuEndTime_TV = (TextView) findViewById(R.id.end_time_thu);// 星期四结束时间
		friEndTime_TV = (TextView) findViewById(R.id.end_time_fri);// 星期五结束时间
		satEndTime_TV = (TextView) findViewById(R.id.end_time_sat);// 星期六结束时间

		toggleButton = (ToggleButton) findViewById(R.id.button_toggle);
		Image_CB = (CheckBox) findViewById(R.id.takepic);
		video_CB = (CheckBox) findViewById(R.id.reco);
	}

	@SuppressWarnings("deprecation")
	public void initListener() {
		titleBar.setTitleBarClickListener(this);
		sunStartTime_TV.setOnClickListener(this);
		monStartTime_TV.setOnClickListener(this);
		tueStartTime_TV.setOnClickListener(this);
		wenStartTime_TV.setOnClickListener(this);
		thuStartTime_TV.setOnClickListener(this);
		friStartTime_TV.setOnClickListener(this);
		satStartTime_TV.setOnClickListener(this);

		sunEndTime_TV.setOnClickListener(this);
		monEndTime_TV.setOnClickListener(this);
		tueEndTime_TV.setOnClickListener(this);
		wenEndTime_TV.setOnClickListener(this);
		thuEndTime_TV.setOnClickListener(this);
		friEndTime_TV.setOnClickListener(this);
		satEndTime_TV.setOnClickListener(this);

		toggleButton.setOnCheckedChangeListener(this);
		sensitive_TV.setOnClickListener(this);
		sat_CB.setOnClickListener(this);
		sun_CB.setOnClickListener(this);
		mon_CB.setOnClickListener(this);
		tue_CB.setOnClickListener(this);
		wen_CB.setOnClickListener(this);
		thu_CB.setOnClickListener(this);
		fri_CB.setOnClickListener(this);
		// Checking the master box enables every day and resets all times to the defaults.
		// Unchecking it disables every day but leaves the times as they are.
		all_CB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setAllSelect();
				if (all_CB.isChecked()) {
					setInitSelect();
				}
			}
		});
		
	}

	/**
	 * Parses a two-character field after dropping one leading zero: "07" gives 7, "00" gives 0,
	 * "12" gives 12. A longer string starting with 0 would be cut to its second character.
	 */
	public int subTimeValue(String value){
		
		if(value.indexOf("0") == 0){
			value = value.substring(1,2);
		}
		return Integer.parseInt(value);
	}
	/**
	 * Opens a three-wheel picker seeded from the view's current HH:MM:SS text. The shared hourStr,
	 * minuteStr and secondStr start as that text, so confirming without scrolling keeps the value.
	 * Wheel changes overwrite them, and the confirm button writes the result back after the
	 * start/end check.
	 */
	public void setTimePicker(final int textVewId) {

		String poHor = ((TextView) findViewById(textVewId)).getText().toString();
		int startHour = subTimeValue(poHor.substring(0, 2));
		int startMinutes = subTimeValue(poHor.substring(3, 5));
		// Seconds are taken from the last two characters, so the view text must end in a two-digit
		// field.
		int startSeeds = subTimeValue(poHor.substring(poHor.length() - 2,poHor.length()));
		hourStr = poHor.substring(0, 2);
		minuteStr = poHor.substring(3, 5);
		secondStr = poHor.substring(poHor.length() - 2);
		AlertDialog.Builder customBuilder = new AlertDialog.Builder(DeviceMotion_detecUpActivity.this);// 自定义样式的dialog
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.item_timepicker, null);
		final Dialog dialog2 = new Dialog(DeviceMotion_detecUpActivity.this,R.style.custom2dialog);
		dialog2.setContentView(layout);
		WheelView hour = (WheelView) layout.findViewById(R.id.hour_wheel);
		WheelView min = (WheelView) layout.findViewById(R.id.minute_wheel);
		WheelView seed = (WheelView) layout.findViewById(R.id.second_wheel);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		// Only the hour wheel's text size and visible rows are set. The text scales with screen
		// width, e.g. 720 pixels gives 26*720/480 = 39.
		hour.setTextSize(26 * width / 480);
		hour.setVisibleItems(5);

		hour.setCyclic(true);
		min.setCyclic(true);
		seed.setCyclic(true);

		// Wheel index equals the numeric value because creatDataHour and creatData list labels
		// from "00" upward. This lets setCurrentItem take the parsed numbers directly.
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(creatDataHour());
		hour.setAdapter(adapter);

		ArrayWheelAdapter<String> adapter2 = new ArrayWheelAdapter<String>(
				creatData());
		min.setAdapter(adapter2);

		ArrayWheelAdapter<String> adapter3 = new ArrayWheelAdapter<String>(
				creatData());
		seed.setAdapter(adapter3);

		hour.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				hourStr = creatDataHour()[newValue];

			}
		});
		min.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				minuteStr = creatData()[newValue];

			}
		});
		seed.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				secondStr = creatData()[newValue];

			}
		});

		// Positions are set after the listeners are attached, so any change event they raise only
		// rewrites the same labels.
		hour.setCurrentItem(startHour);
		min.setCurrentItem(startMinutes);
		seed.setCurrentItem(startSeeds);

		customBuilder.setView(layout);
		dialog2.show();
		DisplayMetrics display = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(display);
		int width2 = display.widthPixels;
		double widthd = (double)width2;
		
		WindowManager.LayoutParams lp = dialog2.getWindow().getAttributes();  
        lp.x = 0; // 新位置X坐标  
        lp.y = 0; // 新位置Y坐标  
        // The dialog takes width/1.2 of the screen, e.g. 720 pixels gives 600.
        lp.width = (int) (widthd / 1.2); // 宽度  
  
        dialog2.getWindow().setAttributes(lp);  

		Button yes = (Button) layout.findViewById(R.id.yes);
		Button no = (Button) layout.findViewById(R.id.no);
		yes.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog2.dismiss();
				TextView temp = (TextView) (DeviceMotion_detecUpActivity.this.findViewById(textVewId));
				String timeStr = hourStr + ":" + minuteStr + ":" + secondStr;
				// setAllCheckBox sees the raw picked value, before showOverValueCue may replace
				// it.
				setAllCheckBox(timeStr);
				// A non-null result means the order rule was broken, so the view takes the other
				// end's time instead.
				String timeStr2 = showOverValueCue(textVewId, timeStr);
				if(timeStr2 == null){
					temp.setText(timeStr);
				}else{
					temp.setText(timeStr2);
				}
				
			}
		});
		no.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog2.dismiss();
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		switch (arg0.getId()) {
		case R.id.button_toggle:
			// pushFlag follows the toggle and is read only when saving.
			pushFlag = arg1;
			break;
		default:
			break;
		}
	}

	/**
	 * Sixty two-digit labels, "00" to "59", for minutes and seconds.
	 */
	private String[] creatData() {
		String[] date = new String[60];
		for (int i = 0; i < date.length; i++) {
			if (i < 10) {
				date[i] = "0" + i;
			} else {
				date[i] = i + "";
			}
		}
		return date;
	}

	/**
	 * Twenty-four two-digit labels, "00" to "23".
	 */
	private String[] creatDataHour() {
		String[] date = new String[24];
		for (int i = 0; i < date.length; i++) {
			if (i < 10) {
				date[i] = "0" + i;
			} else {
				date[i] = i + "";
			}
		}
		return date;
	}

	@Override
	public void onClick(View id) {

		// Clicking any single day clears the master box, because the days may no longer all match.
		switch (id.getId()) {
		case R.id.cb_mon:
			all_CB.setChecked(false);

			break;

		case R.id.cb_tue:

			all_CB.setChecked(false);
			break;

		case R.id.cb_wen:

			all_CB.setChecked(false);
			break;

		case R.id.cb_thu:

			all_CB.setChecked(false);
			break;

		case R.id.cb_fri:

			all_CB.setChecked(false);
			break;

		case R.id.start_time:

			setTimePicker(R.id.start_time);

			break;

		case R.id.start_mon_time:

			setTimePicker(R.id.start_mon_time);
			break;

		case R.id.start_tue_time:

			setTimePicker(R.id.start_tue_time);
			break;

		case R.id.start_time_wen:

			setTimePicker(R.id.start_time_wen);
			break;

		case R.id.start_time_thu:

			setTimePicker(R.id.start_time_thu);
			break;

		case R.id.start_time_fri:

			setTimePicker(R.id.start_time_fri);
			break;
		case R.id.start_time_sat:
			setTimePicker(R.id.start_time_sat);
			break;

		case R.id.end_time:

			setTimePicker(R.id.end_time);
			break;

		case R.id.end_mon_time:

			setTimePicker(R.id.end_mon_time);
			break;

		case R.id.end_time_tue:

			setTimePicker(R.id.end_time_tue);
			break;

		case R.id.end_time_wen:

			setTimePicker(R.id.end_time_wen);
			break;

		case R.id.end_time_thu:

			setTimePicker(R.id.end_time_thu);
			break;

		case R.id.end_time_fri:

			setTimePicker(R.id.end_time_fri);

			break;

		case R.id.end_time_sat:
			setTimePicker(R.id.end_time_sat);
			break;
		case R.id.cb_sat:
			all_CB.setChecked(false);
			break;
			
		case R.id.cb_sun:
			all_CB.setChecked(false);
			break;
			
		// The sensitivity choices are 1 to 4, with the first item preselected whatever the current
		// value. getMotionDeInfo later parses the chosen text back to an int.
		case R.id.sensitive:
			final String[] senValues = {"1","2","3","4"};
			new AlertDialog.Builder(this).setTitle(getString(R.string.select)).
			setSingleChoiceItems(senValues, 0, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					sensitive_TV.setText(senValues[which]);
				}
				
			}).setNegativeButton(getString(R.string.dialog_cancel), null).show();
			
			break;
		}
	}
	
	/**
	 * Clears the master box once a picked time differs from both default strings. A time equal to
	 * either default leaves the box unchanged.
	 */
	private void setAllCheckBox(String timeStr){
		
		if(!timeStr.equals(getString(R.string.StartTime)) && 
				!timeStr.equals(getString(R.string.EndTime))){
			
			all_CB.setChecked(false);
			
		}
	}

	/**
	 * Writes the view state into the given object and returns that same object. Each day reuses
	 * the device's WeekDayInfo at the same index, so WeekDay values survive. mInfo's list must
	 * already hold seven entries, or get throws IndexOutOfBoundsException.
	 */
	public MotionDetectInfo getMotionDeInfo(MotionDetectInfo mInfo) {

		mInfo.setChannelOpen(pushFlag);// 设置开关标识
		// Throws NumberFormatException if the sensitivity text is not an integer.
		mInfo.setSensitivity(Integer.parseInt(sensitive_TV.getText()
				.toString())); // 设置灵敏度
		mInfo.setLocalPhoto(Image_CB.isChecked());// 设置拍照

		mInfo.setLocalVideo(video_CB.isChecked());// 设置录像

		List<WeekDayInfo> list = new ArrayList<WeekDayInfo>();

		list.add(setPostTime(mInfo, sun_CB, sunStartTime_TV, sunEndTime_TV, 0));
		list.add(setPostTime(mInfo, mon_CB, monStartTime_TV, monEndTime_TV, 1));
		list.add(setPostTime(mInfo, tue_CB, tueStartTime_TV, tueEndTime_TV, 2));
		list.add(setPostTime(mInfo, wen_CB, wenStartTime_TV, wenEndTime_TV, 3));
		list.add(setPostTime(mInfo, thu_CB, thuStartTime_TV, thuEndTime_TV, 4));
		list.add(setPostTime(mInfo, fri_CB, friStartTime_TV, friEndTime_TV, 5));
		list.add(setPostTime(mInfo, sat_CB, satStartTime_TV, satEndTime_TV, 6));
		mInfo.setList(list);
		return mInfo;
	}

	/**
	 * Colons are stripped so times go back in the device's six-digit form, e.g. "08:30:00" becomes
	 * "083000".
	 */
	public WeekDayInfo setPostTime(MotionDetectInfo mInfo, CheckBox cb,
			TextView TV, TextView TV2, int weekDays) {
		WeekDayInfo mWeekDayInfo = mInfo.getList().get(weekDays);
		mWeekDayInfo.setStartTime(TV.getText().toString().replace(":", ""));
		mWeekDayInfo.setEndTime(TV2.getText().toString().replace(":", ""));
		mWeekDayInfo.setIsEnable(cb.isChecked());
		return mWeekDayInfo;
	}

	@Override
	public void ClickRight() {
		// Builds {"MotionDetectOpt":{"MotionDetectList":[one channel],"MDetectClose":...}}, the
		// same shape anaJson reads. Fields that are not on screen are copied from the loaded info.
		if (!NetWorkUtils.isNetworkAvailableCue(this)) {
			return;
		}
		// Nothing has been loaded, so there is nothing to save.
		if (info == null) {
			finish();
			return;
		}
		MotionDetectInfo postDataInfo = getMotionDeInfo(info);

		JSONObject json0 = new JSONObject();
		JSONObject json2 = new JSONObject();
		JSONObject json3 = new JSONObject();
		JSONArray jsonarray = new JSONArray();
		try {
			json3.put("Channel", postDataInfo.getChannel());
			json3.put("ChannelOpen", postDataInfo.isChannelOpen());// 得到开关标识
			json3.put("EnablePush", postDataInfo.isEnablePush());
			json3.put("Sensitivity", postDataInfo.getSensitivity());
			json3.put("PhotoNum", postDataInfo.getPhotoNum());
			json3.put("PhotoItvMs", postDataInfo.getPhotoItvMs());
			json3.put("PreRecVideoSec", postDataInfo.getPreRecVideoSec());
			json3.put("RecVideoDurSec", postDataInfo.getRecVideoDurSe());
			json3.put("LocalPhoto", postDataInfo.isLocalPhoto());// 是否拍照
			json3.put("LocalVideo", postDataInfo.isLocalVideo());// 是否录像
			json3.put("CloudPhoto", postDataInfo.isCloudPhoto());
			json3.put("CloudVideo", postDataInfo.isCloudVideo());
			json3.put("IsAllTheTime", postDataInfo.isIsAllTheTime());// 是否全天
			JSONArray jsonarray2 = new JSONArray();

			jsonarray2.put(getWeekJson(postDataInfo, 0));
			jsonarray2.put(getWeekJson(postDataInfo, 1));
			jsonarray2.put(getWeekJson(postDataInfo, 2));
			jsonarray2.put(getWeekJson(postDataInfo, 3));
			jsonarray2.put(getWeekJson(postDataInfo, 4));
			jsonarray2.put(getWeekJson(postDataInfo, 5));
			jsonarray2.put(getWeekJson(postDataInfo, 6));

			json3.put("ArmTime", jsonarray2);

			jsonarray.put(json3);

			json2.put("MotionDetectList", jsonarray);
			json2.put("MDetectClose", postDataInfo.isMDetectClose());

			json0.put("MotionDetectOpt", json2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The save timeout and loading dialog are armed only when a channel exists.
		// RETURNDATASTATES or a disconnect removes the timeout.
		if (null != channel) {
			handler.sendEmptyMessageDelayed(CONFIGTIME, TIMEDELAY);
			DialogUtil.instance().showLoadingDialog(this,getString(R.string.configing));
			String data = new RC4_Base64_encode_decode().encode3(json0.toString(), "GLOPT" + gid);
			// 设置移动侦测配置
			channel.sendData(1020, data.getBytes());
		}
	}

	/**
	 * Serialises one day of the schedule; i must be below the list size.
	 */
	public JSONObject getWeekJson(MotionDetectInfo postDataInfo, int i) {
		JSONObject json5 = new JSONObject();
		try {
			json5.put("WeekDay", postDataInfo.getList().get(i).getWeekDay());
			json5.put("IsEnable", postDataInfo.getList().get(i).isIsEnable());
			json5.put("StartTime", postDataInfo.getList().get(i).getStartTime());
			json5.put("EndTime", postDataInfo.getList().get(i).getEndTime());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json5;
	}


	@Override
	public void ClickLeft() {
		finish();
	}

	/**
	 * Runs a background loop that calls keepliveReq every 10 seconds while aliveFlag is true. The
	 * flag is volatile because the handler clears it on the UI thread while the pool thread reads
	 * it.
	 */
	class ChannelAlive {
		private GlnkChannel channels;
		private volatile boolean aliveFlag;

		public boolean isAliveFalg() {
			return aliveFlag;
		}

		public void setAliveFalg(boolean aliveFlag) {
			this.aliveFlag = aliveFlag;
		}

		public GlnkChannel getChannels() {
			return channels;
		}

		public void setChannels(GlnkChannel channels) {
			this.channels = channels;
		}

		public void keepAlive() {

			MyThreadPool.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					// The flag is checked only between sleeps, so the loop can last up to 10
					// seconds after it is cleared. A null channels field ends the loop, and
					// exceptions are logged without ending it.
					while (aliveFlag) {
						try {
							Thread.sleep(10000);

							if (channels == null) {
								break;
							}

							channels.keepliveReq();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	 @Override
	protected void onDestroy() {
		 super.onDestroy();
		 // Pending timeout and reply messages are dropped first so none reaches the handler after
		 // the activity is gone. alive is null when initData found no network.
		 handler.removeCallbacksAndMessages(null);
		 stop();
		 if(alive != null){
			 alive.setAliveFalg(false);
		 }
		 ExitApplication.getInstance().remove(this);
	 }
	 
	 @Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	 
	 // 开始时间不能晚于结束时间，不合法时返回对应的另一端时间
	 private String showOverValueCue(int textVewId,String timeStr){
		 
		 // Pairs an edited time with the other end of the same day: an end view is checked against
		 // its start, and a start view against its end. Returns null when start <= end; otherwise
		 // it shows a toast and returns the other end's text, so both become equal. Example: start
		 // 08:00:00 and a picked end of 07:30:00 compare 80000 with 73000, fail, and the end
		 // becomes 08:00:00.
		 TextView temp2 = null;
		 TextView currentTV = (TextView) (DeviceMotion_detecUpActivity.this.findViewById(textVewId));
		 int currentTime = getNumberForInt(timeStr.replace(":", ""));
		 switch (textVewId) {
		case R.id.end_time:
			temp2 = (TextView) (DeviceMotion_detecUpActivity.this.findViewById(R.id.start_time));
			break;
		case R.id.end_mon_time:
			temp2 = (TextView) (DeviceMotion_detecUpActivity.this.findViewById(R.id.start_mon_time));
			break;
		case R.id.end_time_tue:
			temp2 = (TextView) (DeviceMotion_detecUpActivity.this.findViewById(R.id.start_tue_time));
			break;
		case R.id.end_time_wen:
			temp2 = (TextView) (DeviceMotion_detecUpActivity.this.findViewById(R.id.start_time_wen));
			break;
		case R.id.end_time_thu:
			temp2 = (TextView) (DeviceMotion_detecUpActivity.this.findViewById(R.id.start_time_thu));
			break;
		case R.id.end_time_fri:
			temp2 = (TextView) (DeviceMotion_detecUpActivity.this.findViewById(R.id.start_time_fri));
			break;
		case R.id.end_time_sat:
			temp2 = (TextView) (DeviceMotion_detecUpActivity.this.findViewById(R.id.start_time_sat));
			break;
		}
		// An end view was matched, so the start-view switch below is skipped.
		if(temp2 != null){
			if(!compare2Number(getNumberForInt(temp2.getText().toString().replace(":", "")),currentTime)){
				Toast.makeText(DeviceMotion_detecUpActivity.this, getString(R.string.motion_cue), 0).show();
				return temp2.getText().toString();
			}
			return null;
		}
		
		switch (textVewId) {
		case R.id.start_time:
			temp2 = (TextView) (DeviceMotion_detecUpActivity.this.findViewById(R.id.end_time));
			break;
		case R.id.start_mon_time:
			temp2 = (TextView) (DeviceMotion_detecUpActivity.this.findViewById(R.id.end_mon_time));
			break;
		case R.id.start_tue_time:
			temp2 = (TextView) (DeviceMotion_detecUpActivity.this.findViewById(R.id.end_time_tue));
			break;
		case R.id.start_time_wen:
			temp2 = (TextView) (DeviceMotion_detecUpActivity.this.findViewById(R.id.end_time_wen));
			break;
		case R.id.start_time_thu:
			temp2 = (TextView) (DeviceMotion_detecUpActivity.this.findViewById(R.id.end_time_thu));
			break;
		case R.id.start_time_fri:
			temp2 = (TextView) (DeviceMotion_detecUpActivity.this.findViewById(R.id.end_time_fri));
			break;
		case R.id.start_time_sat:
			temp2 = (TextView) (DeviceMotion_detecUpActivity.this.findViewById(R.id.end_time_sat));
			break;
		}
		if(temp2 != null){
			if(!compare2Number(currentTime,getNumberForInt(temp2.getText().toString().replace(":", "")))){
				Toast.makeText(DeviceMotion_detecUpActivity.this, getString(R.string.motion_cue), 0).show();
				return temp2.getText().toString();
			}
		}
		
		// Reached for a valid start time or for an id with no partner view.
		return null;
	 }
	 
	/**
	 * Strips leading zeros and parses the rest, e.g. "083000" gives 83000 and "000000" gives 0.
	 * With fixed six-digit HHMMSS input, numeric order matches clock order.
	 */
	public static int getNumberForInt(String str) {
		char[] value = str.toCharArray();
		int length = 0;
		for (int i = 0; i < value.length; i++) {
			if (value[i] == '0') {
				length++;
			} else {
				break;
			}
		}
		if (str.substring(length, str.length()).equals("")) {
			return 0;
		}
		return Integer.parseInt(str.substring(length, str.length()));
	}
	 
	 
	 /**
	  * True when value1 is less than or equal to value2, so equal start and end times pass.
	  */
	 public static boolean compare2Number(int value1,int value2){
		 return !(value2 < value1);
	 }
}
