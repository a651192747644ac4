/*
 * Pairs a 433 sensor with a gateway and then registers it with the server. After the user picks a
 * sensor type, learning opens a GlnkChannel to the gateway. Once authorized, a start request goes
 * out, a one-second counter drives a 50-second countdown dialog, and the address code the gateway
 * returns is offered in a result dialog. Confirming posts the sensor to sen_devadd.php, then sends
 * the sen_info.php reply to the gateway over a new channel. The UI thread, pool threads and SDK
 * callbacks share TIME_FLAG, STOP_FLAG and LOGIN_AGAIN_FLAG, which pick what each new connection
 * sends.
 */
package com.pritevo.anycam.activity.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.DialogUtil;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.NetWorkUtils;
import com.pritevo.anycam.utils.RC4_Base64_encode_decode;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.protocol.MyUtil;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 433位置设置界面
 */
public class Device433LearnActivity extends Activity implements
		View.OnClickListener {

	private String TAG = "Device433LearnActivity";
	private EditText deviceName_ET;
	private EditText deviceCode_TV;
	private Spinner deviceType_SP;
	private ImageView deviceCode_IV;
	/**
	 * Taken in initView before any recolouring, so a code already in device433List can be shown in
	 * red and a new code can get the normal colours back.
	 */
	private ColorStateList deviceCodeColors;

	/**
	 * Set from switchFlag: 1 for the left choice, 0 for the right. It is sent as the "pushflag"
	 * value, and its starting 1 matches the switchFlag(true) call in initView.
	 */
	private int pushFlag = 1;
	/**
	 * Each connectTo replaces this with a new channel; stop() stops, releases and clears it.
	 */
	private GlnkChannel channel;
	/**
	 * Written as the first int of the get433Byte payload, ahead of the sensor type.
	 */
	private static final int OPERATE_TYPE_STOP = 0x00;
	private static final int OPERATE_TYPE_START = 0x01;
	/**
	 * The request carries the get433Byte payload; the reply's bytes are read as the address code
	 * text in onIOCtrl.
	 */
	private static final int TLV_T_GET_433DEVICE_ADDRCODE_REQ = 1067;// 获取类型为433传感器的设备地址代码的协议
	private static final int TLV_T_GET_433DEVICE_ADDRCODE_RSP = 1068;// 获取类型为433传感器的设备地址代码的协议
	/**
	 * The request carries deviceOrderJson with a NUL terminator; any reply with this response tag
	 * counts as a completed registration.
	 */
	private static final int TLV_T_CODE_REQ = 1016;
	private static final int TLV_T_CODE_RSP = 1017;

	/**
	 * A key from type433Keys, sent as "tcode"; getDevicType reads only its last character, so the
	 * default "0x05" gives type 5.
	 */
	private String TypeStr = "0x05";
	private String[] type433Keys;
	private String[] type433Values;
	
	/**
	 * The what codes handled by handler. TIMER_STATE carries the counter value, ADDRESS_CODE_STATE
	 * the code and NETWORK_REQUEST_STATE the server's result string.
	 */
	private static final int LOGIN_STATE = 0;
	private static final int TIMER_STATE = 1;// 倒计时
	private static final int ADDRESS_CODE_STATE = 3;
	private static final int NETWORK_REQUEST_STATE = 4;
	private static final int NETWORK_INIT_LIST433 = 5;
	private static final int NETWORK_SUCCESSFUL = 6;
	private static final int ADD_DEVIC_STATE = 7;
	private static final int LOGIN_OVER_TIME_STATE = 10;

	/**
	 * Delay of the ADD_DEVIC_STATE message posted by getPostJson; handler removes it with
	 * removeMessages(7) once a server or gateway answer arrives.
	 */
	private static final int ADD_DEVICE_TIME = 50000;// 50秒超时

	/**
	 * Delay of the LOGIN_OVER_TIME_STATE message posted by reLearn433Device; onAuthorized removes
	 * it when learning starts.
	 */
	private static final int LOGIN_OVER_TIME = 30000;// 30秒超时

	/**
	 * Keeps the counter thread looping; cleared on the 50-second timeout, on cancel, and when an
	 * address code arrives.
	 */
	private boolean TIME_FLAG = true;
	/**
	 * When true, a login sends a start request and address replies are shown. When false, a login
	 * sends a stop request and address replies are ignored.
	 */
	private boolean STOP_FLAG = true;
	/**
	 * True for learn and stop connections. False only for the registration connection, which is
	 * the only one where a disconnect counts as success.
	 */
	private boolean LOGIN_AGAIN_FLAG = true;

	private TextView time_TV;
	private Dialog dialogStartCue;
	private Dialog dialogAgainCue;
	private Dialog dialogImgDialog;// 学习过程对话框
	private Dialog dialogResult;// 学习成功界面
	private DeviceInfo info;
	private MyDataSource myDataSource;
	private String gid;
	/**
	 * addressCode holds the gateway's raw code; address_Code holds the code the user picked, with
	 * prefix in front.
	 */
	private String addressCode;
	private String address_Code;
	private RelativeLayout left_RL, right_RL;
	/**
	 * Put in front of the learned code for display. It is removed by length before the code is
	 * compared or sent as "acode", and it is sent as "comname".
	 */
	private String prefix = "01";
	private TitleBarView title;
	/**
	 * Each entry is one sensor object from slist kept as JSON text; showResultDialgo parses it
	 * again to read "acode".
	 */
	private List<String> device433List;// 所有添加的433传感器数组
	/**
	 * Raw sen_info.php reply fetched after a successful add; it is sent unchanged to the gateway
	 * in the registration session.
	 */
	private String deviceOrderJson = null;// 通过协议获取的返回的json

	/**
	 * Built while the activity is constructed, so it runs on the main looper; pool threads and SDK
	 * callbacks post here to touch views.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@SuppressWarnings("deprecation")
		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			// Authorization did not arrive within 30 s, so the pending channel is released.
			case LOGIN_OVER_TIME_STATE:
				DialogUtil.dismissDialog();
				stop();
				Toast.makeText(Device433LearnActivity.this, getString(R.string.login_over_time), Toast.LENGTH_SHORT).show();
				break;
				
			// Authorization succeeded; the learning dialog also starts the counter thread.
			case LOGIN_STATE:
				DialogUtil.dismissDialog();
				handler.removeMessages(LOGIN_STATE);
				showIngCudeDialog();
				break;

			case TIMER_STATE:
				// At counter values 10, 20, 30 and 40 a keep-alive goes over the channel so it
				// stays open while the gateway waits for the sensor.
				int time = (Integer) msg.obj;
				if (time == 10 || time == 20 || time == 30 || time == 40) {
					channel.keepliveReq();
				}

				// At 50 the counter stops, the channel is released and the user is offered a
				// retry. Other values are padded to two digits, so 7 shows "(07/50)".
				if (time == 50) {
					TIME_FLAG = false;

					dialogImgDialog.dismiss();
					stop();
					showAgainCueDialog();

				} else {
					String strTime = "";
					if (time < 10) {
						strTime = "0" + time + "";
					} else {
						strTime = time + "";
					}
					String str = "(" + strTime + "/50)";
					time_TV.setText(str);
				}

				break;

			case ADDRESS_CODE_STATE:

				// The code is shown with prefix, so a reply "1234" is listed as "011234".
				dialogImgDialog.dismiss();
				addressCode = (String) msg.obj;
				showResultDialgo(prefix + addressCode);
				break;
			case NETWORK_REQUEST_STATE:
				// 如果已经添加该地址码

				handler.removeMessages(7);
				String result = (String) msg.obj;
				if (Integer.parseInt(result) == 6) {
					DialogUtil.dismissDialog();
					Toast.makeText(Device433LearnActivity.this,
							getString(R.string.already_add_433_alarm), Toast.LENGTH_SHORT)
							.show();
				}

				int resultCode = Integer.parseInt(result);

				if (resultCode == -1 || resultCode == 2 || resultCode == 3
						|| resultCode == 4 || resultCode == 5 || resultCode ==8||resultCode==7) {
					DialogUtil.dismissDialog();
					Toast.makeText(Device433LearnActivity.this, getString(R.string.unknow_erro),
							Toast.LENGTH_SHORT).show();

				}

				break;

			case NETWORK_SUCCESSFUL:
				// Cancels the add timeout, releases the channel and closes the activity.
				handler.removeMessages(7);
				stop();
				DialogUtil.dismissDialog();
				Toast.makeText(Device433LearnActivity.this, getString(R.string.add_433_alarm_success),
						Toast.LENGTH_SHORT).show();

				finish();
				Log.v(TAG, "finish");
				break;

			case NETWORK_INIT_LIST433:
				// Sent only after get433tDeviceList has filled device433List; it closes that
				// method's loading dialog.
				DialogUtil.dismissDialog();
				break;
			
			case ADD_DEVIC_STATE:
				// No answer came within 50 s of submitting.
				DialogUtil.dismissDialog();
				Toast.makeText(Device433LearnActivity.this, getString(R.string.operatetimeout), Toast.LENGTH_SHORT).show();
				
				break;
			}

			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_433_learn);
		// The SDK is set up before any channel can exist. initView must run before initData,
		// because initData binds the spinner that initView finds.
		SDKinitUtil.initGlnkSDK();
		initView();
		initData();
	}

	private void initView() {

		left_RL = (RelativeLayout) findViewById(R.id.left_layout);
		right_RL = (RelativeLayout) findViewById(R.id.right_layout);
		deviceName_ET = (EditText) findViewById(R.id.device_433_name_et);
		deviceCode_TV = (EditText) findViewById(R.id.address_code_et);
		deviceCodeColors = deviceCode_TV.getTextColors();
		deviceType_SP = (Spinner) findViewById(R.id.spinner_type_code);
		deviceCode_IV = (ImageView) findViewById(R.id.search_code_img);
		title = (TitleBarView) findViewById(R.id.titlebar);
		// Shows the right layout and matches the starting pushFlag of 1.
		switchFlag(true);
		deviceCode_IV.setOnClickListener(this);
		left_RL.setOnClickListener(this);
		right_RL.setOnClickListener(this);
		title.setTitle(R.string.title_adddevice);
		title.setRightIncon(R.drawable.ok);
		title.setTitleBarClickListener(new TitleBarHandler() {

			@Override
			public void ClickRight() {
				// Checks the form and submits it.
				getPostJson();
			}

			@Override
			public void ClickLeft() {
				finish();
			}
		});

	}

	private void initData() {

		Intent intent = getIntent();
		// gid names the gateway; it goes into every request and is used to look up info.
		gid = intent.getStringExtra("gid");
		ArrayList<String> list = intent.getStringArrayListExtra("list");

		// A list passed by the caller avoids a server call; otherwise the list loads in the
		// background.
		if (list != null) {
			device433List = list;
		} else {
			get433tDeviceList();
		}

		// The type table is one JSON object. Each key becomes a hidden type code and each value a
		// spinner label, stored at the same index so a spinner position maps to its key.
		String types433 = ((GlnkApplication) getApplication()).getTypes433();
		if (null != types433) {
			JSONObject json = JsonGenerator.castStringToJson(types433);
			if (json != null) {
				JSONArray jsonArray = json.names();
				type433Keys = new String[jsonArray.length()];
				type433Values = new String[jsonArray.length()];
				try {
					for (int i = 0; i < jsonArray.length(); i++) {
						String key = jsonArray.get(i).toString();
						String value = json.optString(key);
						type433Keys[i] = key;
						type433Values[i] = value;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// With no table, or with text that does not parse, both arrays are empty, so the adapter
		// still gets a non-null array.
		if (type433Values == null) {
			type433Keys = new String[0];
			type433Values = new String[0];
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, type433Values);

		deviceType_SP.setAdapter(adapter);
		deviceType_SP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The same position indexes type433Keys, giving the code that is sent.
				TypeStr = type433Keys[position];
				Log.v(TAG, TypeStr);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// info supplies the device user and password for every connectTo; it stays null if no
		// server entry has this devno.
		for (int i = 0; i < Constants.listServer.size(); i++) {
			if (gid.equals(Constants.listServer.get(i).getDevno())) {
				info = Constants.listServer.get(i);
				break;
			}
		}
	}

	/**
	 * Posts gwdevno and ua, encoded by JsonGenerator.encode_decode, to sen_info.php on a pool
	 * thread. The list is replaced with an empty one at once, so a comparison made before the
	 * reply sees no known codes.
	 */
	public void get433tDeviceList() {
		
		DialogUtil.instance().showLoadingDialog(this, getString(R.string.get_alarm_433));
		
		String keys[] = new String[] { "gwdevno", "ua" };
		String values[] = new String[] { gid, Constants.USER_NAME };
		device433List = new ArrayList<String>();

		JSONObject json = JsonGenerator.getInstance().create(keys, values);
		final String postcode = new String(JsonGenerator.encode_decode
				.encode(json.toString().trim()));
		final String url = Constants.ServerURL + "/sen_info.php";

		MyThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String return_json = HttpUtil.getInstance().post(url, postcode);
				Log.v(TAG, return_json);
				JsonGenerator.getInstance().device_edit_response(return_json);
				String slist = JsonGenerator.getInstance().getString(
						return_json, "slist");

				try {
					// A missing or "null" slist becomes an empty array, so parsing continues and
					// the dialog is still dismissed.
					if (slist == null || slist.toLowerCase().equals("null"))
						slist = "[]";
					Log.v(TAG, slist.toString());
					JSONArray jarr = new JSONArray(slist);
					if (jarr.length() > 0) {

						for (int i = 0; i < jarr.length(); i++) {
							JSONObject jss = (JSONObject) jarr.opt(i);
							device433List.add(jss.toString());
							Log.v(TAG, jss.toString());
						}
					}
					handler.sendEmptyMessage(NETWORK_INIT_LIST433);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	@Override
	public void onClick(View v) {

		// Handles both the activity's views and the dialog buttons, since every dialog registers
		// this activity as its listener.
		switch (v.getId()) {
		case R.id.left_layout:
			pushFlag = switchFlag(true);
			break;
		case R.id.right_layout:
			pushFlag = switchFlag(false);
			break;
		// 搜索地址码
		case R.id.search_code_img:

			showStartCueDialog();
			break;

		case R.id.start_learn_bt:
			// Both start and retry go through reLearn433Device, which resets all three flags for a
			// start session.
			dialogStartCue.dismiss();
			reLearn433Device();
			break;

		case R.id.cancel_start_leanr_bt:
			dialogStartCue.dismiss();
			stop();
			break;

		case R.id.learn_again_bt:
			dialogAgainCue.dismiss();
			reLearn433Device();
			break;

		case R.id.cancel_again_bt:
			dialogAgainCue.dismiss();
			stop();
			break;

		case R.id.cancel_learn_bt:
			// TIME_FLAG is cleared first so the counter thread ends; then a stop request is sent
			// on a new connection.
			TIME_FLAG = false;
			stopLearn433Device();
			dialogImgDialog.dismiss();
			break;

		case R.id.sing_out_learn_bt:
			// Leaves without choosing a code, but still tells the gateway to stop learning.
			stopLearn433Device();
			dialogResult.dismiss();
			break;

		case R.id.research_code_iv:
			dialogResult.dismiss();
			reLearn433Device();
			break;

		}
	}

	/**
	 * Shows one of the two layouts and returns the matching pushFlag: true hides left and gives 1,
	 * false hides right and gives 0.
	 */
	public int switchFlag(boolean isLeft) {

		if (isLeft) {
			left_RL.setVisibility(View.GONE);
			right_RL.setVisibility(View.VISIBLE);
			return 1;
		} else {
			left_RL.setVisibility(View.VISIBLE);
			right_RL.setVisibility(View.GONE);
			return 0;
		}

	}

	/**
	 * 停止学习退出
	 */
	public void stopLearn433Device() {

		// Releases the current channel first. The pool thread then sets STOP_FLAG false and
		// LOGIN_AGAIN_FLAG true before connecting, so onAuthorized sends OPERATE_TYPE_STOP.
		stop();
		MyThreadPool.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				STOP_FLAG = false;
				LOGIN_AGAIN_FLAG = true;
				connectTo(gid, info.getDevuser(), info.getDevpwd());
			}
		});

	}

	/**
	 * 重新学习
	 */

	public void reLearn433Device() {

		// Sets the flags for a start session and drops any old channel. It shows a loading dialog
		// and arms the 30-second login timeout before the connection is made on a pool thread.
		TIME_FLAG = true;
		STOP_FLAG = true;
		LOGIN_AGAIN_FLAG = true;
		stop();
		DialogUtil.instance().showLoadingDialog(Device433LearnActivity.this, "");
		handler.sendEmptyMessageDelayed(LOGIN_OVER_TIME_STATE, LOGIN_OVER_TIME);
		MyThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				connectTo(gid, info.getDevuser(), info.getDevpwd());
			}
		});

	}

	/**
	 * 开始学习Dialog
	 */
	public void showStartCueDialog() {

		dialogStartCue = new Dialog(this, R.style.custom2dialog);
		// Outside touches and Back cannot close it, so only its buttons close it, through onClick.
		dialogStartCue.setCanceledOnTouchOutside(false);
		dialogStartCue.setCancelable(false);

		View v = View.inflate(this, R.layout.dialog_433learn_start_cue, null);
		dialogStartCue.setContentView(v);
		dialogStartCue.show();

		View learn_again = v.findViewById(R.id.start_learn_bt);
		View cancel = v.findViewById(R.id.cancel_start_leanr_bt);
		learn_again.setOnClickListener(this);
		cancel.setOnClickListener(this);

	}

	/**
	 * 再次学习Dialog
	 */

	public void showAgainCueDialog() {

		dialogAgainCue = new Dialog(this, R.style.custom2dialog);
		dialogAgainCue.setCanceledOnTouchOutside(false);
		dialogAgainCue.setCancelable(false);

		View v = View.inflate(this, R.layout.dialog_433learn_agian_cue, null);
		View learn_again = v.findViewById(R.id.learn_again_bt);
		View cancel = v.findViewById(R.id.cancel_again_bt);

		learn_again.setOnClickListener(this);
		cancel.setOnClickListener(this);
		dialogAgainCue.setContentView(v);
		dialogAgainCue.show();
	}

	/**
	 * 学习中Dialog
	 */
	public void showIngCudeDialog() {
		// Opens the countdown dialog and starts the counter thread.
		dialogImgDialog = new Dialog(this, R.style.custom2dialog);
		View v = View
				.inflate(this, R.layout.dialog_device_433learn_ing, null);
		View cancel_textview = v
				.findViewById(R.id.cancel_learn_bt);
		cancel_textview.setOnClickListener(this);
		time_TV = (TextView) v.findViewById(R.id.time_tv);
		dialogImgDialog.setContentView(v);
		dialogImgDialog.setCanceledOnTouchOutside(false);
		dialogImgDialog.setCancelable(false);
		dialogImgDialog.show();

		MyThreadPool.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// Each message is filled with count before the one-second sleep and sent after it.
				// The first arrives after 1 s carrying 0, and value 50 arrives after about 51 s.
				int count = 0;
				while (TIME_FLAG) {
					Message msg = new Message();
					try {
						msg.what = TIMER_STATE;
						msg.obj = count;
						Thread.sleep(1000);
						count++;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.sendMessage(msg);
				}

			}
		});

	}

	/**
	 * 学习结果对话框
	 * 
	 * @param code
	 */
	public void showResultDialgo(String code) {

		// The result list always holds one code, so the count label reads 1.
		final List<String> list = new ArrayList<String>();
		list.add(code);

		final Adapter433Learn adapter = new Adapter433Learn(this, list);

		dialogResult = new Dialog(this, R.style.custom2dialog);

		View view = View
				.inflate(this, R.layout.dialog_device_433learn_result, null);

		View sing_out = view.findViewById(R.id.sing_out_learn_bt);
		View research_iv = view
				.findViewById(R.id.research_code_iv);
		sing_out.setOnClickListener(this);
		research_iv.setOnClickListener(this);

		TextView count_tv = (TextView) view
				.findViewById(R.id.address_code_count_tv);

		count_tv.setText("" + list.size());
		ListView listview = (ListView) view.findViewById(R.id.learn_433_listview);
		listview.setAdapter(adapter);
		dialogResult.setContentView(view);
		dialogResult.setCanceledOnTouchOutside(false);
		dialogResult.setCancelable(false);
		dialogResult.show();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Compares the picked code without its prefix against every stored "acode":
				// "011234" becomes "1234", and a match turns the field red.
				address_Code = list.get(position);

				dialogResult.dismiss();

				List<String> arr = new ArrayList<String>();
				for (int i = 0; i < device433List.size(); i++) {
					String all = device433List.get(i);
					try {
						JSONObject json = new JSONObject(all);
						arr.add(json.optString("acode"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				if (arr.contains(address_Code.substring(prefix.length(),
						address_Code.length()))) {
					deviceCode_TV.setTextColor(getResources().getColor(
							R.color.RED));
				} else {
					deviceCode_TV.setTextColor(deviceCodeColors);
				}

				deviceCode_TV.setText(address_Code);
				// stopLearn433Device calls stop() itself; by then channel is already null, so that
				// call only logs.
				stop();

				stopLearn433Device();

			}

		});

	}

	/**
	 * 连接到服务器
	 * 
	 * @param devno_str
	 */
	public void connectTo(String devno_str, String username, String password) {

		// Each call builds a new listener and channel and passes mode 3, codec 0 and group 0
		// unchanged. The login result comes back asynchronously in MyDataSource.onAuthorized.
		myDataSource = new MyDataSource();
		int SERVICE_GROUP = 0;

		channel = new GlnkChannel(myDataSource);
		int mode;
		int codec;

		mode = 3;
		codec = 0;
		channel.setMetaData(devno_str.getBytes(), username.getBytes(),
				password.getBytes(), SERVICE_GROUP, mode, codec);
		channel.setModeChangeable(false);
		channel.start();

	}

	/**
	 * 释放资源
	 */
	private void stop() {

		// Can be called any number of times: once channel is cleared, later calls only log.
		if (channel != null) {

			channel.stop();
			channel.release();
			channel = null;
		} else {
			Log.v(TAG, "channel is null");
		}

	}

	/**
	 * Builds the learn payload: the operation, then the sensor type. Each int comes from
	 * MyUtil.int2bytes and is then reversed by transArra. If writing fails, the bytes written so
	 * far are returned.
	 */
	public byte[] get433Byte(int modle, int i) {
		ByteArrayOutputStream bArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(
				bArrayOutputStream);
		MyUtil Util = new MyUtil();
		byte[] order = transArra(Util.int2bytes(modle));
		try {
			dataOutputStream.write(order);
			dataOutputStream.write(transArra(Util.int2bytes(i)));
			dataOutputStream.close();
			bArrayOutputStream.close();
		} catch (Exception ex) {
			Log.v(TAG, ex.getMessage());
		}
		return bArrayOutputStream.toByteArray();
	}

	/**
	 * Returns a reversed copy, so {1,2,3} gives {3,2,1}; the input stays unchanged.
	 */
	public byte[] transArra(byte[] array) {
		byte[] array_temp = new byte[array.length];
		for (int i = 0; i < array.length; i++) {
			array_temp[i] = array[array.length - 1 - i];
		}
		return array_temp;
	}

	/**
	 * 设备监听
	 */

	class MyDataSource extends DataSourceListener2 {

		/**
		 * SDK callbacks for every channel this activity opens; which request they send depends on
		 * the flags when login succeeds.
		 */
		@Override
		public void onAuthorized(final int result) {
			super.onAuthorized(result);
			Log.v(TAG, "result_code=" + result);
			MyThreadPool.getInstance().execute(new Runnable() {

				@Override
				public void run() {

					// 登陆成功
					if (result == 1) {
						// Only result 1 acts. A start session cancels the login timeout, opens the
						// countdown and sends the start request; a stop session sends the stop
						// request; the registration session sends deviceOrderJson.
						if (LOGIN_AGAIN_FLAG) {

							if (STOP_FLAG) {
								handler.removeMessages(LOGIN_OVER_TIME_STATE);
								handler.sendEmptyMessage(LOGIN_STATE);
								channel.sendData(
										TLV_T_GET_433DEVICE_ADDRCODE_REQ,
										get433Byte(OPERATE_TYPE_START,
												getDevicType(TypeStr)));
								Log.v(TAG, "return typestr=" + TypeStr);
							} else {
								channel.sendData(
										TLV_T_GET_433DEVICE_ADDRCODE_REQ,
										get433Byte(OPERATE_TYPE_STOP,
												getDevicType(TypeStr)));
							}

						} else {

							channel.sendData(TLV_T_CODE_REQ,
									(deviceOrderJson + "\0").getBytes());

						}

					}
				}
			});
		}

		// 获取设备地址
		@Override
		public void onIOCtrl(int cmd, byte[] data) {
			super.onIOCtrl(cmd, data);
			try {
				// 433配置
				if (cmd == TLV_T_GET_433DEVICE_ADDRCODE_RSP) {

					if (STOP_FLAG) {

						// trim also removes trailing NUL padding, since String.trim strips every
						// char up to space. Clearing TIME_FLAG ends the countdown.
						String return_Str = new String(data).trim();
						Message msg = new Message();
						msg.what = ADDRESS_CODE_STATE;
						msg.obj = return_Str;
						handler.sendMessage(msg);
						TIME_FLAG = false;
					}

				}
				// 433注册
				if (cmd == TLV_T_CODE_RSP) {
					// A registration reply means success.
					handler.sendEmptyMessage(NETWORK_SUCCESSFUL);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		// channel 关闭
		@Override
		public void onDisconnected(int stateCode) {
			super.onDisconnected(stateCode);
			// Only in the registration session does disconnect code -2 also count as success.
			if (!LOGIN_AGAIN_FLAG) {
				if (stateCode == -2) {
					handler.sendEmptyMessage(NETWORK_SUCCESSFUL);
				}

			}

		}

		public void onRecvDevRecVersion(int result, int version) {

		}

		@Override
		public void onPermision(int arg0) {
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any open channel is stopped and released together with the activity.
		stop();
	}

	/**
	 * Reads only the last character as a digit. "0x05" gives 5, digits 2 to 7 are kept, and any
	 * other digit, such as "0x09" or "0x00", gives 1. A non-digit last character makes parseInt
	 * throw.
	 */
	public int getDevicType(String device_string) {
		int type = 0;
		type = Integer.parseInt(device_string.substring(
				device_string.length() - 1, device_string.length()));
		switch (type) {
		case 2:
			type = 2;
			break;
		case 3:
			type = 3;
			break;
		case 4:
			type = 4;
			break;
		case 5:
			type = 5;
			break;
		case 6:
			type = 6;
			break;
		case 7:
			type = 7;
			break;
		default:
			type = 1;
			break;
		}
		return type;

	}

	/**
	 * 获取提交的json
	 */
	public void getPostJson() {
		final String name = deviceName_ET.getText().toString();

		final String addressCode = deviceCode_TV.getText().toString();

		// Checks run in order: network, a non-blank name, then an address of at least 3
		// characters, which is the 2-character prefix plus one more.
		if (!NetWorkUtils.isNetworkAvailableCue(Device433LearnActivity.this)) {
			return;
		}

		if (name.trim().equals("")) {
			Toast.makeText(this,
					getResources().getString(R.string.device_name_cannot_null),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (addressCode.length() < 3) {
			Toast.makeText(this,
					getResources().getString(R.string.address_code_3),
					Toast.LENGTH_SHORT).show();
			return;
		}

		DialogUtil.instance().showLoadingDialog(this, getString(R.string.adding_alarm_433));
		// Arms the 50-second timeout before the background post, so a silent server still closes
		// the loading dialog.
		handler.sendEmptyMessageDelayed(ADD_DEVIC_STATE, ADD_DEVICE_TIME);
		MyThreadPool.getInstance().execute(new Runnable() {

			@Override
			public void run() {

				// "acode" drops the first prefix.length characters whatever they are, so "011234"
				// is sent as "1234".
				String keys[] = new String[] { "ua", "gwdevno", "comname",
						"acode", "tcode", "senname", "pushflag" };
				String values[] = new String[] { Constants.USER_NAME, gid,
						prefix,
						addressCode.substring(prefix.length(),
								addressCode.length()), TypeStr, name,
						"" + pushFlag };

				JSONObject json = JsonGenerator.getInstance().create(keys,
						values);

				String postcode = new String(
						JsonGenerator.encode_decode.encode(json.toString()
								.trim()));

				String url = Constants.ServerURL + "/sen_devadd.php";

				String return_json = HttpUtil.getInstance().post(url, postcode);
				RC4_Base64_encode_decode encode_decode = new RC4_Base64_encode_decode();
				Log.v(TAG, encode_decode.decode(return_json));

				String result = JsonGenerator.getInstance().getString(
						return_json, "re");
				JsonGenerator.getInstance().getString(return_json,
						"sendevid");
				Message msg = new Message();

				// Result "1" fetches sen_info.php into deviceOrderJson, releases the old channel
				// and reconnects with LOGIN_AGAIN_FLAG false, so onAuthorized sends the
				// registration. Any other result goes to NETWORK_REQUEST_STATE.
				if (Integer.parseInt(result) == 1) {

					String keys2[] = new String[] { "gwdevno", "ua" };
					String values2[] = new String[] { gid, Constants.USER_NAME };
					JSONObject json2 = JsonGenerator.getInstance().create(
							keys2, values2);
					Log.v(TAG, "json2=" + json2);

					String postcode2 = new String(
							JsonGenerator.encode_decode.encode(json2.toString()
									.trim()));
					String url2 = Constants.ServerURL + "/sen_info.php";
					deviceOrderJson = HttpUtil.getInstance().post(url2,
							postcode2);
					Log.v(TAG, "return_json2=" + encode_decode.decode(return_json));
					stop();
					LOGIN_AGAIN_FLAG = false;

					connectTo(gid, info.getDevuser(), info.getDevpwd());

				} else {

					msg.what = NETWORK_REQUEST_STATE;
					msg.obj = result;
					handler.sendMessage(msg);
				}

			}
		});

	}

}
