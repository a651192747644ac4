/*
 * Shows and edits a device's weekly recording schedule: a box and a start and end time for each
 * weekday, an on/off switch, and a choice of main or sub stream. initData opens a GlnkChannel with
 * the gid, user and password from the intent. On authorization the listener starts the keepalive
 * and requests the current settings. The reply goes through handler to anaJson and
 * initDataForView, and the parsed MotionDetectInfo is kept in info. Saving writes the widgets back
 * into that same object, sends seven weekday JSON objects, and closes the screen on
 * acknowledgement. Loading and saving each arm a 30-second timeout that a reply cancels.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.R;
import com.pritevo.anycam.api.bean.MotionDetectInfo;
import com.pritevo.anycam.api.bean.WeekDayInfo;
import com.pritevo.anycam.api.network.JsonGenerator_setting;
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
 * 计划录像
 */
public class DevicePlaned_recordUpActivity extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener, TitleBarHandler {
	private String TAG = "DevicePlaned_recordUpActivity";
	
	private TitleBarView titleBar;

	/**
	 * all_CB acts as a select-all box: clicking it sets every weekday box, and clicking any single
	 * weekday box in onClick unchecks it.
	 */
	private CheckBox all_CB, sun_CB, mon_CB, tue_CB, wen_CB, thu_CB, fri_CB,
			sat_CB;

	/**
	 * Each view holds a time as "HH:mm:ss". setTimePicker and showOverValueCue read it by fixed
	 * character positions, and setPostTime strips the colons to get the device's six-digit
	 * "HHmmss" form.
	 */
	private TextView sunStartTime_TV, monStartTime_TV, tueStartTime_TV,
			wenStartTime_TV, satStartTime_TV, thuStartTime_TV, friStartTime_TV,
			sunEndTime_TV, monEndTime_TV, tueEndTime_TV, wenEndTime_TV,
			thuEndTime_TV, friEndTime_TV, satEndTime_TV;

	/**
	 * Only one of the two layouts is visible at a time, chosen by setSwitch. Tapping the visible
	 * one flips the switch.
	 */
	private RelativeLayout left_RL, right_RL;
	

	/**
	 * Both boxes are read only when saving, into the local photo and local video fields; loading
	 * device data never sets them.
	 */
	private CheckBox Image_CB;
	private CheckBox video_CB;


	/**
	 * The current two-digit values of the open picker's wheels. They are seeded from the edited
	 * view and then overwritten by the wheel listeners. All pickers share them, so only one picker
	 * dialog should be open at a time.
	 */
	private String hourStr =  "00";
	private String minuteStr = "00";
	private String secondStr = "00";
	
	/**
	 * The channel-open value that will be saved. It is set only through setSwitch, from device
	 * data or from taps.
	 */
	private boolean pushFlag = true;
	
	private GlnkChannel channel;
	private MyDataSourcListener myDataSoureListener;
	
	private String gid,user,password;
	/**
	 * Timeout in milliseconds for both the initial load and a save.
	 */
	private static final int TIMEDELAY = 30000;

	private LinearLayout mainStream_LL,subStream_LL;
	private TextView mainStream_TV,subStream_TV;
	/**
	 * Stream level sent as StreamLvl: 1 selects the sub stream, and 0 or any other value is shown
	 * as the main stream.
	 */
	private int streamFlag = 0;
	
	/**
	 * Message codes for handler: settings received, save acknowledged, load timed out, and save
	 * timed out.
	 */
	private static final int GETDATASTATES 	= 0;
	private static final int RETURNDATASTATES = 1;
	private static final int GETDATATIME = 2;
	private static final int CONFIGTIME = 3;
	/**
	 * Shorter side of the screen in pixels. isInitAll computes it and sizes its dialog from it.
	 */
	private int dialogWidth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().add(this);  
		setContentView(R.layout.layout_planed_recorddevice_up);
		
		// The SDK is initialized before initData, because initData creates a GlnkChannel.
		SDKinitUtil.initGlnkSDK();
		
		// initView must run first, because initData sets titleBar text and initListener registers
		// on the views that initView looks up.
		initView();
		initData();
		initListener();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending timeout messages are removed so that none is delivered after the activity is
		// gone.
		handler.removeCallbacksAndMessages(null);
		stop();
		// alive is null when initData returned early for lack of network. Clearing the flag ends
		// the keepalive loop at its next check.
		if(alive!=null){
			alive.setAliveFalg(false);
		}
		ExitApplication.getInstance().remove(this);  
	}
	
	/**
	 * 用设备返回的数据初始化设置
	 */
	public void initDataForView(MotionDetectInfo info) {
		// ChannelOpen picks the visible switch layout, and StreamLvl picks the highlighted stream.
		setSwitch(info.isChannelOpen());
		streamFlag = info.getStreamLvl();
		setStream();
		
		// Indices 0 to 6 are mapped to Sunday through Saturday, the same order that
		// getMotionDeInfo and ClickRight use when saving.
		List<WeekDayInfo> list = info.getList();
		setTextViewValues(sunStartTime_TV, sunEndTime_TV, sun_CB, list, 0);
		setTextViewValues(monStartTime_TV, monEndTime_TV, mon_CB, list, 1);
		setTextViewValues(tueStartTime_TV, tueEndTime_TV, tue_CB, list, 2);
		setTextViewValues(wenStartTime_TV, wenEndTime_TV, wen_CB, list, 3);
		setTextViewValues(thuStartTime_TV, thuEndTime_TV, thu_CB, list, 4);
		setTextViewValues(friStartTime_TV, friEndTime_TV, fri_CB, list, 5);
		setTextViewValues(satStartTime_TV, satEndTime_TV, sat_CB, list, 6);
		// The select-all box ends up checked only when every day has exactly the default start and
		// end times. A null list instead triggers the unsupported-device dialog.
		all_CB.setChecked(isInitAll(list));
	}
	
	
	
	private boolean isInitAll(List<WeekDayInfo> list) {
		// A null day list is treated as an unsupported device. A modal dialog is shown whose OK
		// button finishes the activity, and false is returned.
		if(list == null){
			DialogUtil.dismissDialog();
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);  
			int rtn = 0;
			// The smaller screen dimension is used so the dialog fits in either orientation. For
			// example, a 1080x1920 screen gives 1080, and the dialog is 1080/1.3, about 830 px
			// wide.
			if(metric.widthPixels>metric.heightPixels){
				rtn = metric.heightPixels;
			}else{
				rtn = metric.widthPixels;
			}
			dialogWidth = rtn;
			
			String string = getString(R.string.no_support_device);
			
			DialogAllCueUtils.onSureListener onSureListener = new DialogAllCueUtils.onSureListener() {

				@Override
				public void showDialogSure(Dialog dialog) {
					finish();
					dialog.dismiss();
				}
			};
			DialogAllCueUtils dialogAllCueUtils = new DialogAllCueUtils(DevicePlaned_recordUpActivity.this, string,(int)(dialogWidth/1.3),onSureListener);
			dialogAllCueUtils.setContentTextCenter();
			// The dialog cannot be cancelled, so the only way out is OK, which closes the screen.
			dialogAllCueUtils.setCancelable(false);
			dialogAllCueUtils.setCanceledOnTouchOutside(false);
			dialogAllCueUtils.showDialog((int)(dialogWidth/1.3));
			return false;
		}
		
		if(list!=null){
			for (WeekDayInfo weekDayInfo : list) {
				// The colons are removed from the default time resource so it can be compared with
				// the device's six-digit form. Any single mismatch in any day stops the scan with
				// false.
				boolean equals = weekDayInfo.getStartTime()
						.equals(getString(R.string.StartTime).replace(":", ""));
				if (!equals) {
					return false;
				}
				
				boolean equals2 = weekDayInfo.getEndTime()
						.equals(getString(R.string.EndTime).replace(":", ""));
				if (!equals2) {
					return false;
				}
			}
		}
		return true;
	}

	public void setTextViewValues(TextView startTV, TextView endTV,
			CheckBox checkBox, List<WeekDayInfo> list, int index) {
		// A null list or a null entry leaves that day's views and box unchanged. An index past the
		// list's end throws instead.
		if (list == null || list.get(index) == null) {
			return;
		}
		startTV.setText(pinValues(list.get(index).getStartTime()));
		endTV.setText(pinValues(list.get(index).getEndTime()));
		checkBox.setChecked(list.get(index).isIsEnable());
	}

	/**
	 * "202010" to "20:20:10"
	 */
	public String pinValues(String time) {
		// Requires at least six characters; a shorter string throws
		// StringIndexOutOfBoundsException.
		String startH = time.substring(0, 2);
		String startM = time.substring(2, 4);
		String startS = time.substring(4, 6);

		return startH + ":" + startM + ":" + startS;
	}

	private void initData() {
		// Without a network the method returns before alive, gid and the channel exist. info then
		// stays null, and ClickRight reports a timeout.
		if(!NetWorkUtils.isNetworkAvailableCue(this)){
			return;
		}
		
		alive = new ChannelAlive();
		
		titleBar.setTitle(getResources().getString(R.string.planed_record));
		titleBar.setRightText(getString(R.string.save_));
		Intent intent = getIntent();
		gid = intent.getStringExtra("gid");
		user = intent.getStringExtra("user");
		password = intent.getStringExtra("pswd");

		DialogUtil.instance().showLoadingDialog(this, getString(R.string.loading1));
		// The load timeout is armed before connecting. handler removes it when the GETDATASTATES
		// reply arrives.
		handler.sendEmptyMessageDelayed(GETDATATIME,TIMEDELAY);
		
		connectTo(gid,user,password);
	}
	
	/**
	 * 设置全选
	 */
	private void setAllSelect(){
		// All seven weekday boxes copy the select-all box's new state.
		sun_CB.setChecked(all_CB.isChecked());
		mon_CB.setChecked(all_CB.isChecked());
		thu_CB.setChecked(all_CB.isChecked());
		wen_CB.setChecked(all_CB.isChecked());
		tue_CB.setChecked(all_CB.isChecked());
		fri_CB.setChecked(all_CB.isChecked());
		sat_CB.setChecked(all_CB.isChecked());
	}

	private void setInitSelect(){
		// Resets every start and end view to the default resource times. It is called only when
		// the select-all box becomes checked.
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

	private void setStartTime(TextView textView){
		textView.setText(getString(R.string.StartTime));
	}
	
	private void setEndTime(TextView textView){
		textView.setText(getString(R.string.EndTime));
	}


	private ChannelAlive alive;
	
	/**
	 * The handler is created on the main thread during construction. Channel callbacks post
	 * messages here, so parsing results and UI changes happen on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {	
			switch (msg.what) {
			case GETDATASTATES:
				// Data has arrived, so the pending load timeout is cancelled first.
				handler.removeMessages(GETDATATIME);
				
				DialogUtil.dismissDialog();
				
				String result = (String) msg.obj;
				MotionDetectInfo motionDetectInfo = anaJson(result);
				// The parsed object is kept. A later save writes the edited values into this same
				// object and reuses its day entries.
				info = motionDetectInfo;
				initDataForView(motionDetectInfo);
				break;
			case RETURNDATASTATES:
				// Save acknowledged: the keepalive stops, the save timeout is cancelled, the
				// screen closes and the channel is released.
				alive.setAliveFalg(false);
				handler.removeMessages(CONFIGTIME);
				DialogUtil.dismissDialog();
				finish();
				Toast.makeText(DevicePlaned_recordUpActivity.this, 
						getString(R.string.config_device_suc), 0).show();
				stop();
				break;
			case GETDATATIME:
				// Load timeout: the channel is released and info stays null, so a later save only
				// shows the timeout toast.
				alive.setAliveFalg(false);
				DialogUtil.dismissDialog();
				stop();
				Toast.makeText(DevicePlaned_recordUpActivity.this, getString(R.string.operatetimeout), 0).show();
				break;
			case CONFIGTIME:
				// Save timeout: the channel is released and set to null, so a later save attempt
				// in ClickRight sends nothing.
				alive.setAliveFalg(false);
				DialogUtil.dismissDialog();
				stop();
				Toast.makeText(DevicePlaned_recordUpActivity.this, getString(R.string.operatetimeout), 0).show();
				break;
			default:
				break;
			}
		};
	};

	private void connectTo(String gid,String user,String pswd) {
		// The listener must exist before the channel, because the GlnkChannel constructor takes
		// it. Results arrive through its callbacks.
		myDataSoureListener = new MyDataSourcListener();
		channel = new GlnkChannel(myDataSoureListener);

		channel.setMetaData(gid, user, pswd, 0, 3, 0);
		channel.start();
	}
	
	class MyDataSourcListener extends DataSourceListener2 {

		@Override
		public void onPermision(int permission) {//权限
		}

		@Override
		public void onAuthorized(int mb_status) {//授权状态
			super.onAuthorized(mb_status);
			
			// The keepalive is started before the settings request, so the channel is pinged while
			// the reply is awaited.
			alive.setChannels(channel);
			alive.setAliveFalg(true);
			alive.keepAlive();

			// The settings request for this gid is built as JSON and sent as type 1022.
			String initString = JsonGenerator_setting.getInstance().getmotionJsonStr(gid);
			
			channel.sendData(1022,initString.getBytes());
		}
		
		public void onRecvDevRecVersion(int major, int minor) {
		}

		@Override
		public void onIOCtrl(int nType, byte[] buffer) {//IO控制
			super.onIOCtrl(nType, buffer);
			// A type 1023 reply is turned into a JSON string and handed to the main thread for
			// anaJson.
			if(nType == 1023){
				String result = JsonGenerator_setting.getInstance().getPartForPlaneRecordJson(buffer, gid);
				Log.v(TAG, "result="+result);
				Message msg = new Message();
				msg.what = GETDATASTATES;
				msg.obj = result;
				handler.sendMessage(msg);
			}
			
			// A type 1021 reply is decoded with a key built from a prefix and the gid. The result
			// is only logged; any reply of this type counts as a successful save.
			if(nType == 1021){
				
				RC4_Base64_encode_decode rc4 = new RC4_Base64_encode_decode();
				String string = new String(buffer);
				String string2 = rc4.decode3(string,"GLOPT"+gid);
				
				Log.v(TAG, "result2="+string2); 
				Message msg = new Message();
				msg.what = RETURNDATASTATES;
				handler.sendMessage(msg);
			}
		}
	}
	
	private void stop(){
		// The null check lets stop run more than once, for example from a handler case and again
		// from onDestroy.
		if(channel!=null){
			channel.stop(); 
			channel.release();
			// The channel is cleared so ClickRight does not send on a released channel.
			channel = null;
		}
	}

	private MotionDetectInfo info;
	
	public MotionDetectInfo anaJson(String jsonData){
		
		// On JSONException the stack trace is printed and the partly filled object is returned.
		// Fields not yet read keep their MotionDetectInfo defaults.
		MotionDetectInfo info = new MotionDetectInfo();
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			boolean videoRecClose = jsonObject.getBoolean("VideoRecClose");
			info.setVideoRecClose(videoRecClose);

			JSONArray jsonArray = jsonObject.getJSONArray("VideoRecordList");
			// Only the first entry of VideoRecordList is used.
			JSONObject object = (JSONObject) jsonArray.get(0);

			int channel = object.getInt("Channel");
			info.setChannel(channel);
			boolean channelOpen = object.getBoolean("ChannelOpen");
			info.setChannelOpen(channelOpen);
			int streamLvl = object.getInt("StreamLvl");
			info.setStreamLvl(streamLvl);
			boolean isAllTheTime = object.getBoolean("IsAllTheTime");
			info.setIsAllTheTime(isAllTheTime);

			JSONArray objectArray = object.getJSONArray("ArmTime");

			
			List<WeekDayInfo> list = new ArrayList<WeekDayInfo>();
			
			// One WeekDayInfo is created per ArmTime entry, in array order. Callers treat index 0
			// as Sunday and index 6 as Saturday.
			for (int i = 0; i < objectArray.length(); i++) {
				WeekDayInfo dayInfo = new WeekDayInfo();

				JSONObject jsonObject2 = objectArray.getJSONObject(i);
				String endTime = jsonObject2.getString("EndTime");
				dayInfo.setEndTime(endTime);
				String startTime = jsonObject2.getString("StartTime");
				dayInfo.setStartTime(startTime);
				boolean isEnable = jsonObject2.getBoolean("IsEnable");
				dayInfo.setIsEnable(isEnable);
				String weekDay = jsonObject2.getString("WeekDay");
				dayInfo.setWeekDay(weekDay);
				list.add(dayInfo);
			}
			info.setList(list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return info;
	}
	
	private void initView() {
		titleBar = (TitleBarView) findViewById(R.id.titlebar);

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
		tueStartTime_TV = (TextView) findViewById(R.id.start_tue_time);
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

		left_RL = (RelativeLayout) findViewById(R.id.left_layout);
		right_RL = (RelativeLayout) findViewById(R.id.right_layout);

		Image_CB = (CheckBox) findViewById(R.id.takepic);
		video_CB = (CheckBox) findViewById(R.id.reco);
		
		mainStream_LL = (LinearLayout) findViewById(R.id.main_stream_ll);
		subStream_LL = (LinearLayout) findViewById(R.id.sub_stream_ll);
		
		mainStream_TV = (TextView) findViewById(R.id.main_stream_tv);
		subStream_TV = (TextView) findViewById(R.id.sub_stream_tv);
	}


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

		left_RL.setOnClickListener(this);
		right_RL.setOnClickListener(this);

		mainStream_LL.setOnClickListener(this);
		subStream_LL.setOnClickListener(this);
		
		// 选择日期
		sat_CB.setOnClickListener(this);
		sun_CB.setOnClickListener(this);
		mon_CB.setOnClickListener(this);
		tue_CB.setOnClickListener(this);
		wen_CB.setOnClickListener(this);
		thu_CB.setOnClickListener(this);
		fri_CB.setOnClickListener(this);

		// The select-all box has its own listener, so onClick does not handle it.
		all_CB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setAllSelect();
				if (all_CB.isChecked()) {
					// Checking the box also resets all times to the defaults. Unchecking it only
					// clears the day boxes.
					setInitSelect();
				}
			}
		});

	}

	public void setSwitch(boolean flag) {
		// true hides the left layout and shows the right one; false does the reverse. Either way
		// the value is stored for saving.
		if(flag){
			left_RL.setVisibility(View.GONE);
			right_RL.setVisibility(View.VISIBLE);		
		} else {
			left_RL.setVisibility(View.VISIBLE);
			right_RL.setVisibility(View.GONE);
		}
		pushFlag = flag;
	}
	
	public int subTimeValue(String timeValue){
		// Turns a two-character field into a number by dropping one leading zero. For example,
		// "07" gives 7, "00" gives 0 and "15" gives 15.
		int time = timeValue.indexOf("0")==0?Integer.parseInt(timeValue.substring(1, 2)):Integer.parseInt(timeValue);
		return time;
	}
	
	/**
	 * 
	 * @param id id of the time TextView to edit
	 */
	public void setTimePicker(final int id){
		TextView textView2 = (TextView) findViewById(id);
		String time = textView2.getText().toString();
		
		// The positions 0-2, 3-5 and the last two characters match "HH:mm:ss". For example,
		// "08:30:05" gives 8, 30 and 5, and these are also the wheel indices, because the wheel
		// arrays start at "00".
		int hour = subTimeValue(time.substring(0, 2));
		
		int minute = subTimeValue(time.substring(3, 5));
		
		int second = subTimeValue(time.substring(time.length() -2, time.length()));
		// The strings are seeded from the view so that confirming without moving a wheel keeps the
		// original time.
		hourStr = time.substring(0, 2);
		minuteStr = time.substring(3, 5);
		secondStr = time.substring(time.length() - 2);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);					 
		LayoutInflater li = getLayoutInflater();								 
		View view = li.inflate(R.layout.item_timepicker, null);
		
		final Dialog dialog = new Dialog(this,R.style.custom2dialog);
		dialog.setContentView(view);
		
		WheelView wheelHour = (WheelView) view.findViewById(R.id.hour_wheel);
		WheelView wheelMinute = (WheelView) view.findViewById(R.id.minute_wheel);
		WheelView wheelSecond = (WheelView) view.findViewById(R.id.second_wheel);
		
		/*
		 * 设置dialog
		 */
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);  
		int width = metric.widthPixels;  
		
		// Only the hour wheel's text size is set, scaled from a 480 px base. On a 1080 px wide
		// screen, 1080*26/480 gives 58.
		wheelHour.setTextSize(width*26/480);

		wheelHour.setVisibleItems(5);  
		wheelHour.setCyclic(true);
		wheelMinute.setCyclic(true);
		wheelSecond.setCyclic(true);
		
		wheelHour.setAdapter(new ArrayWheelAdapter<String>(creatDataHour()));
		wheelMinute.setAdapter(new ArrayWheelAdapter<String>(creatData()));
		wheelSecond.setAdapter(new ArrayWheelAdapter<String>(creatData()));

		wheelHour.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				hourStr = creatDataHour()[newValue];
			}
		});

		wheelMinute.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				minuteStr = creatData()[newValue];
			}
		});

		wheelSecond.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				secondStr = creatData()[newValue];
			}
		});
		
		wheelHour.setCurrentItem(hour);
		wheelMinute.setCurrentItem(minute);
		wheelSecond.setCurrentItem(second);

		builder.setView(view);
		
		dialog.show();

		DisplayMetrics metric2 = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric2);  
		double width2 = metric2.widthPixels;  
		
		final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.x = 0;
		params.y = 0;
		// The dialog is 1/1.2 of the screen width; for example, 1080 px gives 900.
		params.width = (int) (width2/1.2);
		dialog.getWindow().setAttributes(params);
		
		Button yesBtn = (Button)view.findViewById(R.id.yes);
		Button noBtn = (Button)view.findViewById(R.id.no);
		
		yesBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// On confirm, the chosen time is assembled and the select-all box is cleared if
				// the time is not a default. The time is then checked against the paired start or
				// end. If the check fails, the view takes the paired time instead of the chosen
				// one.
				TextView startTime_TV = (TextView) findViewById(id);
				String timeTemp = hourStr+":"+minuteStr+":"+secondStr;
				setAllCheckBox(timeTemp);
				String showInfor = showOverValueCue(id, timeTemp);
				if(showInfor == null){
					startTime_TV.setText(timeTemp);
				}else{
					startTime_TV.setText(showInfor);
				}
			}
		});

		noBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	private String[] creatData(){
		// Builds "00" to "59", so each wheel index equals its value.
		String[] str = new String[60];
		for (int i = 0; i < str.length; i++) {
			if(i<10){
				str[i] = "0"+i;
			}else{
				str[i] = i+"";
			}
		}
		return str;
	}
	
	private String[] creatDataHour(){
		// Builds "00" to "23" for the hour wheel.
		String[] str = new String[24];
		for (int i = 0; i < str.length; i++) {
			if(i<10){
				str[i] = "0"+i;
			}else{
				str[i] = i+"";
			}
		}
		return str;
	}

	@Override
	public void onClick(View v) {
		// Time views open the picker for their own id. Weekday boxes clear the select-all box. The
		// stream layouts set streamFlag and refresh the highlight.
		switch (v.getId()) {
		case R.id.left_layout:
			setSwitch(true);
			break;
		case R.id.right_layout:
			setSwitch(false);
			break;
		case R.id.start_time:
			setTimePicker(R.id.start_time);
			break;
		case R.id.end_time:
			setTimePicker(R.id.end_time);
			break;
		case R.id.start_mon_time:
			setTimePicker(R.id.start_mon_time);
			break;
		case R.id.end_mon_time:
			setTimePicker(R.id.end_mon_time);
			break;
		case R.id.start_time_fri:
			setTimePicker(R.id.start_time_fri);
			break;
		case R.id.end_time_fri:
			setTimePicker(R.id.end_time_fri);
			break;
		case R.id.start_tue_time:
			setTimePicker(R.id.start_tue_time);
			break;
		case R.id.end_time_tue:
			setTimePicker(R.id.end_time_tue);
			break;
		case R.id.start_time_wen:
			setTimePicker(R.id.start_time_wen);
			break;
		case R.id.end_time_wen:
			setTimePicker(R.id.end_time_wen);
			break;
		case R.id.start_time_thu:
			setTimePicker(R.id.start_time_thu);
			break;
		case R.id.end_time_thu:
			setTimePicker(R.id.end_time_thu);
			break;
		case R.id.start_time_sat:
			setTimePicker(R.id.start_time_sat);
			break;
		case R.id.end_time_sat:
			setTimePicker(R.id.end_time_sat);
			break;
		case R.id.cb_sun:
			all_CB.setChecked(false);
			break;
		case R.id.cb_mon:
			all_CB.setChecked(false);
			break;
		case R.id.cb_tue:
			all_CB.setChecked(false);
			break;
		case R.id.cb_thu:
			all_CB.setChecked(false);
			break;
		case R.id.cb_fri:
			all_CB.setChecked(false);
			break;
		case R.id.cb_sat:
			all_CB.setChecked(false);
			break;
		case R.id.cb_wen:
			all_CB.setChecked(false);
			break;
		case R.id.sub_stream_ll:
			streamFlag = 1;
			setStream();
			break;
		case R.id.main_stream_ll:
			streamFlag = 0;
			setStream();
			break;
		default:
			break;
		}
	}

	private void setAllCheckBox(String timeTemp) {
		// A time equal to either default start or default end leaves the select-all box alone. Any
		// other time unchecks it.
		boolean equalsStart = timeTemp.equals(getString(R.string.StartTime));
		boolean equalsEnd = timeTemp.equals(getString(R.string.EndTime));
		if(!equalsStart && !equalsEnd){
			all_CB.setChecked(false);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

	}

	public MotionDetectInfo getMotionDeInfo(MotionDetectInfo info) {

		// The passed object is modified in place, and its day list is replaced with the seven
		// entries rebuilt from the widgets.
		info.setStreamLvl(streamFlag);
		info.setChannelOpen(pushFlag);
		info.setLocalPhoto(Image_CB.isChecked());
		info.setLocalVideo(video_CB.isChecked());
		
		List<WeekDayInfo> weekDayInfos = new ArrayList<WeekDayInfo>();

		// setPostTime takes the existing entry at each index, so the device's WeekDay value is
		// kept. info's list needs at least seven entries.
		WeekDayInfo sunWeekDayInfo = setPostTime(info, sun_CB, sunStartTime_TV,sunEndTime_TV, 0);
		weekDayInfos.add(sunWeekDayInfo);

		WeekDayInfo monWeekDayInfo = setPostTime(info, mon_CB, monStartTime_TV,monEndTime_TV, 1);
		weekDayInfos.add(monWeekDayInfo);

		WeekDayInfo tueWeekDayInfo = setPostTime(info, tue_CB, tueStartTime_TV,tueEndTime_TV, 2);
		weekDayInfos.add(tueWeekDayInfo);

		WeekDayInfo wenWeekDayInfo = setPostTime(info, wen_CB, wenStartTime_TV,wenEndTime_TV, 3);
		weekDayInfos.add(wenWeekDayInfo);

		WeekDayInfo thuWeekDayInfo = setPostTime(info, thu_CB, thuStartTime_TV,thuEndTime_TV, 4);
		weekDayInfos.add(thuWeekDayInfo);

		WeekDayInfo friWeekDayInfo = setPostTime(info, fri_CB, friStartTime_TV,friEndTime_TV, 5);
		weekDayInfos.add(friWeekDayInfo);

		WeekDayInfo satWeekDayInfo = setPostTime(info, sat_CB, satStartTime_TV,satEndTime_TV, 6);
		weekDayInfos.add(satWeekDayInfo);
		
		info.setList(weekDayInfos);
		
		return info;
	}

	public WeekDayInfo setPostTime(MotionDetectInfo info, CheckBox checkBox,
			TextView startTime_TV, TextView endTime_TV, int index) {
		// The existing entry is modified, not copied. For example, "08:30:00" is stored as
		// "083000".
		WeekDayInfo weekDayInfo = info.getList().get(index);

		String starTime = startTime_TV.getText().toString().replace(":", "");
		weekDayInfo.setStartTime(starTime);
		String endTime = endTime_TV.getText().toString().replace(":", "");
		weekDayInfo.setEndTime(endTime);
		weekDayInfo.setIsEnable(checkBox.isChecked());
		
		return weekDayInfo;
	}

	@Override
	public void ClickRight() { 
		
		if(!NetWorkUtils.isNetworkAvailableCue(this)){
			return;
		}
		
		// info is null until a load reply has been parsed, such as after a timeout or when there
		// was no network at start.
		if(info == null){
			Toast.makeText(DevicePlaned_recordUpActivity.this, getString(R.string.operatetimeout), 0).show();
			return;
		}
		
		try {
			MotionDetectInfo info2 = getMotionDeInfo(info);
			
			// The seven day objects are added in index order 0 to 6, Sunday to Saturday.
			JSONArray array = new JSONArray();
			JSONObject json1 = getWeekJson(info2,0);
			JSONObject json2 = getWeekJson(info2,1);
			JSONObject json3 = getWeekJson(info2,2);
			JSONObject json4 = getWeekJson(info2,3);
			JSONObject json5 = getWeekJson(info2,4);
			JSONObject json6 = getWeekJson(info2,5);
			JSONObject json7 = getWeekJson(info2,6);

			array.put(json1);
			array.put(json2);
			array.put(json3);
			array.put(json4);
			array.put(json5);
			array.put(json6);
			array.put(json7);

			String initString = JsonGenerator_setting.getInstance().setVideoRecordJsonStr(info2,gid,array);
			// The save timeout and loading dialog are armed only when the channel still exists.
			// The request is sent as type 1020.
			if(this.channel!=null){
				handler.sendEmptyMessageDelayed(CONFIGTIME,TIMEDELAY);
				DialogUtil.instance().showLoadingDialog(this, getString(R.string.configing));
				channel.sendData(1020,initString.getBytes());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void setStream(){
		if(streamFlag==1){
			mainStream_TV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_plan_record_normal));
			subStream_TV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_plan_record_press));
		}else{
			mainStream_TV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_plan_record_press));
			subStream_TV.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_plan_record_normal));
		}
	}

	public JSONObject getWeekJson(MotionDetectInfo ttInfo, int index){
		JSONObject weekJson = new JSONObject();
		try {
			// Uses the same keys that anaJson reads from ArmTime entries.
			weekJson.put("WeekDay", ttInfo.getList().get(index).getWeekDay());
			weekJson.put("IsEnable", ttInfo.getList().get(index).isIsEnable());
			weekJson.put("StartTime", ttInfo.getList().get(index).getStartTime());
			weekJson.put("EndTime", ttInfo.getList().get(index).getEndTime());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return weekJson;
	}
	
	@Override
	public void ClickLeft() {
		// Leaves without saving.
		finish();
	}
	
	/**
	 * Returns null when the chosen time is consistent with its paired time. Otherwise it shows a
	 * toast and returns the paired view's text, which the caller shows instead.
	 */
	private String showOverValueCue(int id,String timeTemp){
		String cueString = null;
		
		TextView startTime_TV = null;
		
		TextView tv = (TextView) findViewById(id);
		// Removing the colons gives comparable numbers because the format is fixed-width "HHmmss".
		// For example, "08:30:00" becomes 83000.
		int endTime = getNumberForInt(timeTemp.replace(":", ""));
		
		switch (id) {
		case R.id.end_time:
			startTime_TV =  (TextView) findViewById(R.id.start_time);
			break;
		case R.id.end_time_fri:
			startTime_TV =  (TextView) findViewById(R.id.start_time_fri);
			break;
		case R.id.end_mon_time:
			startTime_TV =  (TextView) findViewById(R.id.start_mon_time);
			break;
		case R.id.end_time_sat:
			startTime_TV =  (TextView) findViewById(R.id.start_time_sat);
			break;
		case R.id.end_time_thu:
			startTime_TV =  (TextView) findViewById(R.id.start_time_thu);
			break;
		case R.id.end_time_tue:
			startTime_TV =  (TextView) findViewById(R.id.start_tue_time);
			break;
		case R.id.end_time_wen:
			startTime_TV =  (TextView) findViewById(R.id.start_time_wen);
			break;
		default:
			break;
		}
		
		// For an end view, the chosen time must not be before the start. For example, start 80000
		// with end 75959 fails, and the end view is set to "08:00:00".
		if(startTime_TV != null){
			String string1 = startTime_TV.getText().toString().replace(":", "");
			int startTime = getNumberForInt(string1);
			boolean flag = compare2Number(startTime, endTime);
			if(!flag){
				cueString = startTime_TV.getText().toString();
				Toast.makeText(DevicePlaned_recordUpActivity.this, getString(R.string.motion_cue), 0).show();
			}
		}else{
			
			// For a start view, the chosen value becomes the start and is compared with the
			// existing end. Equal times are accepted.
			switch (id) {
			case R.id.start_time:
				startTime_TV =  (TextView) findViewById(R.id.end_time);
				break;
			case R.id.start_time_fri:
				startTime_TV =  (TextView) findViewById(R.id.end_time_fri);
				break;
			case R.id.start_mon_time:
				startTime_TV =  (TextView) findViewById(R.id.end_mon_time);
				break;
			case R.id.start_time_sat:
				startTime_TV =  (TextView) findViewById(R.id.end_time_sat);
				break;
			case R.id.start_time_thu:
				startTime_TV =  (TextView) findViewById(R.id.end_time_thu);
				break;
			case R.id.start_tue_time:
				startTime_TV =  (TextView) findViewById(R.id.end_time_tue);
				break;
			case R.id.start_time_wen:
				startTime_TV =  (TextView) findViewById(R.id.end_time_wen);
				break;
			default:
				break;
			}
			
			if(startTime_TV != null){
				String string2 = startTime_TV.getText().toString().replace(":", "");
				int startTime = endTime;
				int endTime2 = getNumberForInt(string2);
				boolean flag = compare2Number(startTime, endTime2);
				if(!flag){
					cueString = startTime_TV.getText().toString();
					Toast.makeText(DevicePlaned_recordUpActivity.this, getString(R.string.motion_cue), 0).show();
				}
			}
		}
		return cueString;
	}
	
	public static int getNumberForInt(String str){
		// Counts leading '0' characters and parses the rest. For example, "083000" gives 83000,
		// and "000000" or "" gives 0 through the empty-remainder branch.
		int index = 0;
		char[] charArray = str.toCharArray();
		for (int i = 0; i < charArray.length; i++) {
			if(charArray[i]!='0'){
				break;
			}
			index++;
		}
		
		boolean equals = str.substring(index, str.length()).equals("");
		if(equals){
			return 0;
		}else{
			return Integer.parseInt(str.substring(index, str.length()));
		}
	}
	
	/**
	 * Returns true when number2 is greater than or equal to number1.
	 */
	public static boolean compare2Number(int number1,int number2){
		boolean result = true;
		if(number2 < number1){
			result = false;
		}
		return result;
	}
	
	class ChannelAlive{	
		/**
		 * volatile because the main thread writes the flag while a pool thread reads it in the
		 * loop.
		 */
		private volatile boolean aliveFlag;
		/**
		 * Set in onAuthorized before keepAlive starts the loop.
		 */
		private GlnkChannel channels;
		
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
		
		public void keepAlive(){
			// Each call submits a new loop to the shared pool. Exceptions, including a missing
			// channel, are printed and the loop continues.
			MyThreadPool.getInstance().execute(new Runnable() {
				
				@Override
				public void run() {
					// The flag is checked only before each 10-second sleep. After it is cleared,
					// one more keepliveReq can still run when the current sleep ends.
					while (aliveFlag) {
						try {
							Thread.sleep(10*1000);
							channels.keepliveReq();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	
}
