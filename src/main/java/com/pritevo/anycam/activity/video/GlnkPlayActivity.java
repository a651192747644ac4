/*
 * Plays live video from one camera device inside a MultiVideoView and surrounds it with controls
 * for listening, push-to-talk, snapshots, recording, stream quality, PTZ movement, door unlock and
 * remote switches (music, feeding, fisheye). The device id comes from the launch intent. onResume
 * posts a delayed VIDEO_PLAY message to MyHandler, and the handler calls play(). The first decoded
 * frame sets imgisCallback, which unlocks capture, record, talk and unlock. Requests go to the
 * device as TLV frames through sendData2Device, and each one arms a timeout message. A matching
 * reply in onVideoIoCtrl cancels that timeout; otherwise MyHandler turns the timeout into a
 * failure prompt. Cloud-record status comes from HTTP posts whose bodies are RC4-encrypted and
 * Base64-encoded. changeLayout rebuilds the portrait or landscape layout and resizes the video
 * window.
 */
package com.pritevo.anycam.activity.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.example.topnewgrid.tools.DataTools;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.cloudrecord.CloudRecordDevice;
import com.pritevo.anycam.activity.cloudrecord.CloudRecordFormActivity;
import com.pritevo.anycam.activity.cloudrecord.GetStorageFreeActivity;
import com.pritevo.anycam.activity.device.DeviceEditActivity;
import com.pritevo.anycam.activity.message.AlarmMessage;
import com.pritevo.anycam.activity.message.DeviceAlarmMessageActivity;
import com.pritevo.anycam.activity.video.playstate.IFocusViewChange;
import com.pritevo.anycam.activity.video.playstate.IRecordState;
import com.pritevo.anycam.activity.video.playstate.IVideoViewState;
import com.pritevo.anycam.activity.welcome.ViewPagerAdapter;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.Base64;
import com.pritevo.anycam.utils.DeviceStatusManager;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.RC4Test;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.utils.saveBitmaptoPng;
import com.pritevo.anycam.utils.savePicture;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.protocol.TLV_Control_Stream_Req;
import com.pritevo.protocol.TLV_Control_Stream_Rsp;
import com.pritevo.protocol._TLV_T_REMOTE_CONTROL_SWITCH_RSP;
import com.pritevo.protocol._TLV_V_Lock_Req;
import com.pritevo.protocol._TLV_V_Lock_Rsp;
import com.pritevo.protocol._TLV_V_RCSwitchRequest;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.stripe.example.dialog.CustomFragmentDialog;
import com.viewpagerindicator.CirclePageIndicator;

import glnk.media.GlnkDataSource;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "UseSparseArrays", "HandlerLeak" })
public class GlnkPlayActivity extends BaseActivity implements OnClickListener, SingleVideoView.IGetChannels, SingleVideoView.IOnGetDeviceResponse, IFocusViewChange, IVideoViewState, SensorEventListener {
	// Request code used to start DeviceEditActivity from the protection button; when that screen
	// returns, onActivityResult re-reads the device password from Constants.listServer.
	public static final int REQUEST_CODE_EDIT = 0xCB;

	private static final String TAG = "GlnkPlayActivity";

	// Written into Switch_Type of a remote-control switch request; sendSwitchReq stores the type
	// in mSwitchType so the SWITCH_SUCCESSED message knows which panel to flip.
	public interface SwitchType {
		int MUSIC_SWITCH = 0X01;// 音乐开关
		int FEEDING_SWITCH = 0X02;// 喂食开关
		int FISHEYE_SWITCH = 0X03;// 鱼眼视角
	}

	// Switch_Value for the music and feeding switches; the current local state (isBabyPlay,
	// isGiveFood) decides which of the two is sent.
	public interface SwitchOCValue {
		int OPEN_VALUE = 0X01;// 打开
		int CLOSE_VALUE = 0X00;// 关闭
	}

	// Switch_Value for FISHEYE_SWITCH, one per fisheye button in onClick; fisheye keeps no local
	// state, so a success reply changes no UI.
	public interface FishEyeValue {
		int CRUISE_VALUE = 0X01; // 巡航
		int HORIZONTAL180_VALUE = 0X02;// 180度水平
		int VERTICAL180_VALUE = 0X03; // 180度垂直

	}

	static final int TLV_T_SETSCREENALARM_REQ = 1231;// 设置报警开关请求
	static final int TLV_T_SETSCREENALARM_RSP = 1232;// 设置报警开关请求应答
	public static boolean isChoice = true;
	private ViewPager viewPager;

	ImageView img_audio, img_talk, img_swith_land;
	private ImageView iv_cloud;
	private ImageView img_straam;
	private ImageView ivcapture;
	private ImageView img_talk2;
	// Audio/talk source of the focused player, re-read from videoRelativeLayout.getSource() in
	// play() and before each audio or talk action, because the focused view can change between
	// calls.
	GlnkDataSource source;
	// True while a stream-quality switch waits for the 432 reply; it blocks a second switch until
	// the reply's UI runnable clears it.
	private boolean isUpDate;
	private ImageView img_straam2;
	private ImageView img_capture2;
	private ImageView img_audio2;
	// Flipped as soon as a quality switch is requested and flipped back if no record state exists;
	// the 432 reply picks the HD or normal icon from it.
	private boolean isHD;
	private TextView tv_vod;
	private View lltalk;
	private ImageView ivtalk;
	private ImageView img_swith_land2;
	private ImageView ivrecord;
	private ImageView img_record2;
	String comid = "";
	private String path;
	private Bitmap bitMap;
	// Set by onVideoDisconnect; onChanged clears it and replays when the device reports online
	// again. setIconFunctionEnable also clears it on every call.
	private boolean isDisconnect;
	TextView tv_connect_status;
	private View videoPanrent;

	boolean flag_user_pswd = false;
	// Static so the static MyHandler can read it directly in the TURN and FRESH_CHANNEL cases; it
	// holds the intent "gid" extra and can be null, so lookups fall back to the "_gid" extra.
	public static String gid;
	// True between onResume and onPause; onChanged will not restart a stopped stream while it is
	// false.
	public static boolean isPlaying = false;
	String deviceaccount;
	String devicepswd;
	// Drag gestures show the direction text only when this equals 1; onPause resets it to 0 in a
	// finally block after the snapshot attempt.
	int onauth = 0;
	private MultiVideoView videoRelativeLayout = null;
	// Read from the "status" shared preferences under the gid key, with -1 when no entry exists;
	// the history button refuses to open while it is negative.
	int status = -1;
	String dname;
	TitleBarView titleBar;

	// Reused for the computed video window size: left and top stay 0, right holds the width and
	// bottom holds the height, and setVideoWindowLayoutParams copies them into the view.
	private Rect rect = new Rect();
	private int screenWidth;
	private int screenHeight;
	Bitmap bitmap_capture;
	private CustomFragmentDialog dialogFragment;
	boolean recording = false;
	// Set to true when the cloud status query finds this device with status 1; the cloud button
	// then opens cloud playback directly instead of querying cloud record info.
	private boolean isCloudRecordEnable = false;
	RelativeLayout rela_baby = null;
	RelativeLayout rela_dog = null;
	LinearLayout linear_fisheye = null;
	// Local mirrors of the device switches; only SWITCH_SUCCESSED changes them, and the next click
	// sends CLOSE when the mirror is true and OPEN when it is false.
	boolean isBabyPlay, isGiveFood;     //喂食状态 播放状态
	TextView tv_givefood, tv_babyplay;   //喂食文本  播放文本
	ImageView img_babyplay, img_givefood;  //儿童视角 宠物首页的播放图标  喂食图标
	DialogAllCueUtils dialogAllCueUtils;

	// Sound id returned by pool.load for the snap sound; a successful capture plays it at full
	// volume on both channels.
	private int sourceid;
	private SoundPool pool;
	// False until the first onConfigurationChanged; while false, the landscape layout hides
	// img_swith_land2.
	private boolean isChanged;
	private int mSwitchType;

	// Cleared on each resume and set by the first-frame callback; unlock, talk, capture and record
	// clicks return early while it is false, and onPause saves a thumbnail only when it is true.
	private boolean imgisCallback = false;

	// Holds the activity only through a WeakReference, so delayed messages queued here do not keep
	// a finished activity alive.
	private MyHandler handler = new MyHandler(this);
	static Message msg;

	// Result of the cloud status query; while true, the cloud button shows an in-use prompt
	// instead of opening anything.
	private boolean isUseing = false;
	// Set when the cloud entry carries message id 8; it is forwarded as the "noConintue" extra to
	// cloud playback.
	private boolean noConintue = false;
	// Storage id taken from the matching cloud entry and passed as "rentid" to
	// CloudRecordFormActivity when it is known.
	private String mRentId = null;
	// Overlay holding the channel and PTZ controls; in landscape it hides 3 s after the last
	// touch, and in portrait it stays visible below the video.
	private View mFrameParent;

	// Main-thread dispatcher for every UI change that comes from device callbacks, timeouts or
	// delayed steps. Message codes are instance fields, so callers write handler.X;
	// WHAT_SET_ORIENTATION_SENSOR is static and is reached through the class name. A message that
	// arrives after the activity has been collected is dropped.
	@SuppressLint("HandlerLeak")
	private static class MyHandler extends Handler {
		final int LAYOUT_INIT = 0x01; 
		final int VIDEO_PLAY = 0x02;  // 播放视频
		final int STATUS_ZERO = 0x00;
		final int SHOW_CONNECT = 0x05;
		final int PSWD_FAULT = 0x06;
		final int TURN = 0x07;
		final int TALK_TIMEOUT = 0x08;
		final int TALK_OPEN = 0X09;
		final int OPEN_MICRO = 0X0A;
		final int STOP_PLAY = 0x0B;
		final int FRESH_CHANNEL = 0x0C;
		final int STOP_PTZ = 0x0D;
		final int FRESS_CLOUD_STATUS = 0x0E;
		final int FRESS_ICON_STATUS = 0x0F;   // 刷新下功能按钮
		final int FRESH_ICON_CLOUD = 0x10;
		private final int SWITCH_TIME_OUT=0X11;
		final int DIMISS_CTRL_ICON = 0x13;
		private final int SWITCH_SUCCESSED=0X12; 
		final int LOCK_TIMEOUT = 0x14;

		private static final int WHAT_SET_ORIENTATION_SENSOR = 0x16;
		private final int CONFIG_TIME_OUT = 0x15;
		WeakReference<Activity> mActivity;

		public MyHandler(Activity activity) {
			mActivity = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GlnkPlayActivity activity = (GlnkPlayActivity) mActivity.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			// Re-reads the display size and recomputes the video window.
			case LAYOUT_INIT:
				activity.initVideoWindowLayout();
				break;
			// Posted from onStop; clears the connection text, stops every video and hides the talk
			// panel.
			case STOP_PLAY:
				activity.tv_connect_status.setText("");
				activity.stopPlay();
				activity.updateTalkView(View.GONE);
				break;
			// Posted by onVideoTalkResponse. Marks talk as active, re-enables the press-to-talk
			// controls that openTalk disabled, and cancels the 8 s TALK_TIMEOUT that openTalk
			// armed.
			case TALK_OPEN:
				activity.updateTalkView(View.VISIBLE);
				activity.speaking = true;
				activity.setTouchPressEnable(true);
				activity.freshAudioIconState(false);
				activity.freshTalkIconState(false);
				activity.videoRelativeLayout.setPressTalk(false);
				removeMessages(TALK_TIMEOUT);
				break;
			// Posted 500 ms after the finger lifts or slides off a talk control; it ends
			// press-to-talk. ACTION_DOWN removes a pending one, so pressing again within 500 ms
			// keeps the microphone open.
			case OPEN_MICRO:
				if (activity.videoRelativeLayout == null) {
					break;
				}
				activity.videoRelativeLayout.setPressTalk(false);
				break;
			// Shows the PTZ direction text, then posts SHOW_CONNECT 500 ms later to put the device
			// id back in the status line.
			case TURN:
				activity.tv_connect_status.setText(msg.obj.toString());
				Message message = obtainMessage();
				message.what = SHOW_CONNECT;
				message.obj = gid;
				sendMessageDelayed(message, 500);
				break;
			case SHOW_CONNECT:
				activity.tv_connect_status.setText(msg.obj.toString());
				break;
			// Fires 5 s after an unlock request when no TLV_T_LOCK_RSP cancelled it.
			case LOCK_TIMEOUT:
				activity.showToast(activity.getString(R.string.result_unlock_fail));
				break;
			case PSWD_FAULT:
				Toast.makeText(activity, R.string.user_pswd_wrong,
						Toast.LENGTH_SHORT).show();
				break;
			case DIMISS_CTRL_ICON:
				activity.mFrameParent.setVisibility(View.GONE);
				break;
			// Posted 5 s after a switch-land button forced an orientation; it hands orientation
			// back to the sensor.
			case WHAT_SET_ORIENTATION_SENSOR:
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				break;
			case STATUS_ZERO:
				Toast.makeText(activity, R.string.status_zero,
						Toast.LENGTH_SHORT).show();
				break;
			// arg1 carries a drawable resource id for the cloud record button background.
			case FRESH_ICON_CLOUD:
				activity.findViewById(R.id.id_img_cloud_record).setBackgroundResource(msg.arg1);
				break;
			case FRESS_ICON_STATUS:
				activity.fressIconStatus();
				break;
			// arg1 is the channel to play; sendPlayMsg always sends 0.
			case VIDEO_PLAY:
				activity.play(msg.arg1);
				break;
			// Fires 8 s after openTalk succeeded when no TALK_OPEN arrived; it stops listening and
			// talking and reports the failure.
			case TALK_TIMEOUT:
				if (activity.source != null) {
					activity.source.stopTracking();
					activity.stoptalking();
					Toast.makeText(activity, "talk failed", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			// arg1 is the channel count reported by the video view; playback is pointed at that
			// channel and the stored count is synced with the server.
			case FRESH_CHANNEL:
				activity.videoRelativeLayout.setAutoPlayChannel(gid, msg.arg1);
				activity.freshChannelViews(msg.arg1);
				break;
			case FRESS_CLOUD_STATUS:
				activity.freshDeviceCloudStatus();
				break;
			// Posted by sendPTZ after its delay; ptz(0, 0) halts the camera, so one button press
			// moves it for a fixed time.
			case STOP_PTZ:
				if (activity.videoRelativeLayout != null
						&& activity.videoRelativeLayout.isPlaying()) {
					activity.videoRelativeLayout.ptz(0, 0);
				}
				break;
			// Removed by the switch reply; if none arrives in time, a failure dialog appears.
			case SWITCH_TIME_OUT:
				activity.showToast("失败！");
				break;	
			// Flips the mirror of whichever switch mSwitchType names. Example: isBabyPlay false
			// and a music success reply sets it true, shows playing_music and the playing icon. A
			// fisheye success matches neither branch and changes nothing.
			case SWITCH_SUCCESSED:
				if(activity.mSwitchType==SwitchType.MUSIC_SWITCH){
					if(!activity.isBabyPlay){
						activity.isBabyPlay=true;
						activity.tv_babyplay.setText(activity.getResources().getString(R.string.playing_music));
						activity.img_babyplay.setImageResource(R.drawable.baby_music_palying);
					}else{
						activity.isBabyPlay=false;
						activity.tv_babyplay.setText(activity.getResources().getString(R.string.stop_music));
						activity.img_babyplay.setImageResource(R.drawable.baby_music_stop);
					}
				}else if(activity.mSwitchType==SwitchType.FEEDING_SWITCH){
					if(!activity.isGiveFood){
						activity.isGiveFood=true;
						activity.tv_givefood.setText(activity.getResources().getString(R.string.giveing_food));
						activity.img_givefood.setImageResource(R.drawable.pet_feeding_on);
					}else{
						activity.isGiveFood=false;
						activity.tv_givefood.setText(activity.getResources().getString(R.string.stop_food));
						activity.img_givefood.setImageResource(R.drawable.pet_feeding_stop);
					}
				}
			default:
				break;
			}
		}
	}
	
	private showDiaglogReceiver showReceiver;

	// Order matters: inivViewPager sets Constants.GIDTYPE before initView reads it, and for types
	// 6 and 15 it also assigns ivtalk and lltalk from the pager page that initView otherwise finds
	// in the main layout.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().add(this);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the screen on during playback, and lets the window show over the lock screen and
		// wake the display.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.activity_glnk_play);

		SDKinitUtil.initGlnkSDK();
		inivViewPager();
		initView();
		// Pool of up to 10 concurrent streams on the system stream, used here only for the capture
		// sound.
		pool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		sourceid = pool.load(GlnkPlayActivity.this, R.raw.snap, 0);

		initReceiver();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	// Each resume re-arms the first-frame gate, schedules playback of channel 0 after 300 ms,
	// refreshes the unread-alarm badge and feature panels, and re-enables the alarm button that
	// ClickRight disabled.
	@Override
	protected void onResume() {
		super.onResume();
		imgisCallback = false;
		isPlaying = true;
		initAlarmMsgBtnStatus();
		sendPlayMsg();
		handler.sendEmptyMessage(handler.FRESS_ICON_STATUS);

		titleBar.setRightEnable(true);
		
	}

	// When video is playing and a frame has been seen, the current frame is compressed and saved
	// as a JPG under the lowercased device id, with Constants.updatepic set first. Then all video
	// and listening stop, and volume and speaking are cleared so the next first frame reopens
	// audio.
	@Override
	protected void onPause() {
		super.onPause();
		isPlaying = false;
		if (videoRelativeLayout != null) {
			if (videoRelativeLayout.isPlaying() && imgisCallback) {
				try {
					if ((bitmap_capture = videoRelativeLayout.getFrame()) != null) {
						bitmap_capture = saveBitmaptoPng.compressImage(saveBitmaptoPng.comp(bitmap_capture));

						Constants.updatepic = true;
						savePicture.saveBitmaptoJpgLocal2(bitmap_capture, gid.toLowerCase(), this);
					}
					if (bitmap_capture != null) {
						if (bitmap_capture.isRecycled()) {
							bitmap_capture.recycle();
						}
					}
					bitmap_capture = null;
				} catch (Exception e) {
					Log.v(TAG, "vwin is null");
				} finally {
					// Runs whether or not grabbing or saving the frame throws.
					onauth = 0;
				}
			}
		}
		if (bitmap_capture != null) {
			bitmap_capture.recycle();
			bitmap_capture = null;
		}
		videoRelativeLayout.stopAllVideo();
		if (source != null && source.isTracking()) {
			source.stopTracking();
		}
		volume = false;
		speaking = false;
	}

	// Stopping goes through the handler, so it runs after any messages already queued.
	@Override
	protected void onStop() {
		super.onStop();
		handler.sendEmptyMessage(handler.STOP_PLAY);
	}

	// Pending messages are removed first so no delayed timeout or play step touches views during
	// teardown; both receivers from initReceiver are unregistered here.
	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		pool.release();
		if (bitMap != null) {
			if (bitMap.isRecycled()) {
				bitMap.recycle();
			}
		}
		unregisterReceiver();
		super.onDestroy();
	}

	// Reads the device type from the "gidtype" extra into the global Constants.GIDTYPE, defaulting
	// to a string that matches no case in fressIconStatus. The first control page joins the pager
	// only for types 6 and 15; the second page is inflated and its history and cloud buttons are
	// wired, and iv_cloud keeps a reference to it.
	private void inivViewPager() {
		Constants.GIDTYPE = getIntent().getStringExtra("gidtype");
		if (Constants.GIDTYPE == null) {
			Constants.GIDTYPE = "fxck";
		}
		viewPager = (ViewPager) this.findViewById(R.id.viewpage);// 左右打开 门 功能界面
		ArrayList<View> views = new ArrayList<View>();
		LayoutInflater inflater = this.getLayoutInflater();
		final LinearLayout linearLayout = (LinearLayout) inflater.inflate(
				R.layout.layout_play_control1, null);// linearLayout控制层1

		linearLayout.findViewById(R.id.img_unlock2).setOnClickListener(this);

		final LinearLayout linearLayout2 = (LinearLayout) inflater.inflate(
				R.layout.layout_play_control2, null); // 控制层2
		linearLayout2.findViewById(R.id.history).setOnClickListener(this);
		iv_cloud = (ImageView) linearLayout2
				.findViewById(R.id.id_img_cloud_record);
		iv_cloud.setOnClickListener(this);

		// For types 6 and 15 the talk button and panel come from the pager page; initView takes
		// them from the main layout for every other type, so ivtalk and lltalk are set either way
		// before addTalkPressView uses lltalk.
		if (Constants.GIDTYPE.equals("6") || Constants.GIDTYPE.equals("15")) {
			ivtalk =  (ImageView) linearLayout.findViewById(R.id.img_talk);
			ivtalk.setOnTouchListener(talkTouchListener);
			ivtalk.setEnabled(false);
			lltalk = linearLayout.findViewById(R.id.lltalk);
			lltalk.setVisibility(View.GONE);
			views.add(linearLayout);
		}

		ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(views, this);
		viewPager.setAdapter(viewPagerAdapter);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// For types 6 and 15 the pager holds a single page, so the dots are hidden.
		if (Constants.GIDTYPE.equals("6") || Constants.GIDTYPE.equals("15")) {
			indicator.setVisibility(View.GONE);
		}
		indicator.setViewPager(viewPager);
		// The dot radius is 5 dp converted to pixels, e.g. density 2.0 gives 10 px.
		final float density = getResources().getDisplayMetrics().density;
		indicator.setFillColor(getResources().getColor(R.color.channel_focus));
		indicator.setRadius(5 * density);
		indicator.setPadding(40, 20, 40, 20);

		viewPager.setVisibility(View.VISIBLE);
	}

	// Looks up the views and wires their listeners, sizes the video window for the current
	// orientation, then reads the device id, credentials and picture path from the intent and
	// titles the screen with the device name found in Constants.listServer.
	private void initView() {
		rela_baby=(RelativeLayout) findViewById(R.id.rela_baby);
		rela_dog=(RelativeLayout) findViewById(R.id.rela_dog);
		linear_fisheye=(LinearLayout) findViewById(R.id.linear_fisheye);
		tv_givefood=(TextView) findViewById(R.id.tv_givefood);
		tv_babyplay=(TextView) findViewById(R.id.tv_babyplay);
		img_babyplay= (ImageView) findViewById(R.id.img_babyplay);
		img_givefood= (ImageView) findViewById(R.id.img_givefood);
		
		if (!Constants.GIDTYPE.equals("6") && !Constants.GIDTYPE.equals("15")) {

			ivtalk = (ImageView) findViewById(R.id.img_talk);
			ivtalk.setOnTouchListener(talkTouchListener);

			ivtalk.setEnabled(false);
			lltalk = findViewById(R.id.lltalk);
			lltalk.setVisibility(View.GONE);
		}
		// The 1 s timeout posted here is replaced right away, because sendSwitchReq removes
		// SWITCH_TIME_OUT and re-posts it with 2 s.
		img_babyplay.setOnClickListener(new OnClickListener() {    
			
			@Override
			public void onClick(View arg0) {
				handler.sendEmptyMessageDelayed(handler.SWITCH_TIME_OUT, 1000);
				if (!isBabyPlay){
					sendSwitchReq(SwitchType.MUSIC_SWITCH,SwitchOCValue.OPEN_VALUE,0);
				}else{
					sendSwitchReq(SwitchType.MUSIC_SWITCH,SwitchOCValue.CLOSE_VALUE,0);
				}
			}
		});
		img_givefood.setOnClickListener(new OnClickListener() {   
			
			@Override
			public void onClick(View arg0) {
				handler.sendEmptyMessageDelayed(handler.SWITCH_TIME_OUT, 1000);
				if (!isGiveFood){
					Log.i("", "img_givefood click");
					sendSwitchReq(SwitchType.FEEDING_SWITCH,SwitchOCValue.OPEN_VALUE,0);
				}else{
					sendSwitchReq(SwitchType.FEEDING_SWITCH,SwitchOCValue.CLOSE_VALUE,0);
				}
			}
		});
		videoPanrent = findViewById(R.id.video_panrent);
		tv_connect_status = (TextView) findViewById(R.id.tv_connect_status);

		img_audio = (ImageView) findViewById(R.id.ima_audio);
		img_talk = (ImageView) findViewById(R.id.ima_talk);
		img_swith_land = (ImageView) findViewById(R.id.ima_switch_land);
		img_straam = (ImageView) findViewById(R.id.ima_straam);
		img_capture2 = (ImageView) findViewById(R.id.ima_capture2);
		img_record2 = (ImageView) findViewById(R.id.ima_record2);
		img_audio2 = (ImageView) findViewById(R.id.ima_audio2);
		img_talk2 = (ImageView) findViewById(R.id.ima_talk2);
		img_swith_land2 = (ImageView) findViewById(R.id.ima_switch_land2);
		img_straam2 = (ImageView) findViewById(R.id.ima_straam2);

		ivcapture = (ImageView) findViewById(R.id.img_capture);
		ivrecord = (ImageView) findViewById(R.id.img_record);

		ivcapture.setOnClickListener(this);
		ivrecord.setOnClickListener(this);

		img_straam.setOnClickListener(this);
		img_capture2.setOnClickListener(this);
		img_record2.setOnClickListener(this);
		img_audio2.setOnClickListener(this);
		img_talk2.setOnClickListener(this);
		img_swith_land2.setOnClickListener(this);
		img_straam2.setOnClickListener(this);

		// Feature icons stay disabled until onVideoAuthed reports 1.
		setIconFunctionEnable(false);

		titleBar = (TitleBarView) this.findViewById(R.id.titlebar);
		titleBar.setRightIncon(R.drawable.alarm);
		// The right button opens the alarm list for this device and disables itself until
		// onResume; the left button pins orientation with NOSENSOR before finishing.
		titleBar.setTitleBarClickListener(new TitleBarHandler() {
			@Override
			public void ClickRight() {
				Intent intent = new Intent(getApplicationContext(),
						DeviceAlarmMessageActivity.class);// 显示报警信息
				intent.putExtra("gid", gid);
				startActivity(intent);
				titleBar.setRightEnable(false);
			}
			@Override
			public void ClickLeft() {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
				finish();
			}
		});

		// The activity receives channel counts, device TLV replies, view-count changes and focus
		// changes from this view through the listeners set below.
		videoRelativeLayout = (MultiVideoView) findViewById(R.id.video_window0);
		videoRelativeLayout.setChannelUpdateListener(this);
		videoRelativeLayout.setOnGetDeviceResponse(this);

		videoRelativeLayout.addViewNumStateObserver(this);

		tv_vod = (TextView) findViewById(R.id.tv_vod);

		mFrameParent = findViewById(R.id.test_ptz_p);

		// The window is sized once here; changeLayout then sets orientationMode from the real
		// configuration and sizes it again.
		initVideoWindowLayout();
		changeLayout(getResources().getConfiguration());

		initListener();
		Intent intent = getIntent();
		

		if (Constants.GIDTYPE.equals("6") || Constants.GIDTYPE.equals("15")) {
			findViewById(R.id.img_unlock).setVisibility(View.VISIBLE);
		}
		// May end up null when the intent lacks "gid"; later lookups fall back to the "_gid"
		// extra.
		gid = "";
		gid = intent.getStringExtra("gid");

		status = getApplicationContext()
				.getSharedPreferences("status", Context.MODE_APPEND)
				.getInt(gid, -1);
		deviceaccount = intent.getStringExtra("user");
		devicepswd = intent.getStringExtra("pswd");
		path = intent.getStringExtra("pic");
		videoRelativeLayout.setFocusVideoChangeListener(this);

		// In landscape a touch on the video shows the control overlay and restarts the 3 s hide
		// timer, so repeated touches keep it visible.
		videoRelativeLayout.setOnTouchCallBack(new MultiVideoView.onTouchCallBack() {

			@Override
			public void callBack() {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					handler.removeMessages(handler.DIMISS_CTRL_ICON);
					mFrameParent.setVisibility(View.VISIBLE);
					handler.sendEmptyMessageDelayed(handler.DIMISS_CTRL_ICON, 3000);
				}
			}
		});
		addTalkPressView();

		// Cached for actionUnlock and startSendUnlockCommand; a missing entry leaves the title
		// empty.
		deviceInfo = getDeviceInfoByGid(gid);
		if (deviceInfo == null) {
			dname = "";
		} else {
			dname = deviceInfo.getDevname();
			comid = deviceInfo.getComid();
			deviceInfo.getChanums();
		}

		titleBar.setTitle(dname);
	}

	// Posts {"ua","devno"} to the storage query endpoint, RC4-encrypted under a fixed key and
	// Base64-encoded, and decodes the reply the same way. From the reply it sets the cloud icon,
	// isUseing, isCloudRecordEnable, mRentId and noConintue, shows expiry prompts, and stores the
	// matching entry in the local database.
	private void freshDeviceCloudStatus() {
		if (gid == null) {
			return;
		}

		JSONObject jsonGen = JsonGenerator
				.getInstance()
				.create(new String[] { "ua", "devno" },
						new String[] { Constants.userName, gid });

		HttpUtil.getInstance().post(
				Constants.ServerURL
						+ Constants.addrMap.get(Constants.QUERY_STORAGE),
				new String(Base64.encode(RC4Test.RC4(
						jsonGen.toString().getBytes(),
						"RC4_KEY_PLACEHOLDER"))),
				new HttpUtil.IGetHttpResult() {

					@Override
					public void onGetHttpResult(String result) {
						// An empty reply leaves the icon and flags as they were.
						if (result.equals("")) {
							return;
						}
						result = new String(RC4Test.RC4(
								Base64.decode(result.getBytes()),
								"RC4_KEY_PLACEHOLDER"));
						BitmapUtils bitmapUtils = new BitmapUtils(
								getApplicationContext());
						ImageView imageView = iv_cloud;
						try {
							JSONObject jsonres = new JSONObject(result);
							String re = jsonres.optString("re");

							String watch = jsonres.optString("watch");
							String order = jsonres.optString("order");
							// Either flag at "0" marks the device as in use. Example: watch "1"
							// and order "0" sets isUseing true; both "1" sets it false.
							if (watch.equals("0")) {
								isUseing = true;
							} else if (order.equals("0")) {
								isUseing = true;
							} else {
								isUseing = false;
							}

							if (re == null) {
								imageView
										.setImageDrawable(getResources()
												.getDrawable(
														R.drawable.cloud_record_disable));
							} else {
								// optString returns "" for a missing "re", so a reply without it
								// lands here and disables the icon.
								if (re.equals("")) {
									imageView
											.setImageDrawable(getResources()
													.getDrawable(
															R.drawable.cloud_record_disable));
								} else {
									if (re.equals("1")) {
										imageView
												.setImageDrawable(getResources()
														.getDrawable(
																R.drawable.bg_cloud_record));
										// With re "1" the reply carries a device list; entries are
										// matched to this device by devno, ignoring case.
										ArrayList<CloudRecordDevice> cloudRecordDeviceList = JsonGenerator
												.getInstance()
												.getCloudRecordDeviceInfoList(
														jsonres);
										if (cloudRecordDeviceList != null) {
											if (cloudRecordDeviceList.size() >= 1) {
												for (int i = 0; i < cloudRecordDeviceList
														.size(); i++) {
													CloudRecordDevice cloudRecordDevice = cloudRecordDeviceList
															.get(i);
													if (cloudRecordDevice
															.getDevno()
															.equalsIgnoreCase(
																	gid)) {
														Log.d("GlnkPlayActivity",
																"cloud status = "
																		+ cloudRecordDevice
																				.getStatus());
														String status = cloudRecordDevice
																.getStatus();
														mRentId = cloudRecordDevice
																.getStoragerid();

														// Only status 1 enables cloud playback; any other
														// value on the matching entry shows the disabled
														// icon.
														if (Integer
																.valueOf(status) == 1) {
															isCloudRecordEnable = true;
															imageView
																	.setImageDrawable(getResources()
																			.getDrawable(
																					R.drawable.bg_cloud_record));
															// Days are checked only when present, not "-1" and
															// not blank. Message id 7 shows a near-expiry prompt
															// with the days, 8 shows an expired prompt and sets
															// noConintue, and 9 clears isUseing.
															if (cloudRecordDevice
																	.getDays() != null
																	&& !cloudRecordDevice
																			.getDays()
																			.equals("-1")
																	&& cloudRecordDevice
																			.getDays()
																			.trim()
																			.length() > 0) {

																if (cloudRecordDevice
																		.getMsgId()
																		.equals("7")) {
																	Toast.makeText(
																			getApplicationContext(),
																			getString(
																					R.string.cloud_storage_near_exp,
																					cloudRecordDevice
																							.getDays()),
																			Toast.LENGTH_SHORT)
																			.show();
																} else if (cloudRecordDevice
																		.getMsgId()
																		.equals("8")) {
																	Toast.makeText(
																			getApplicationContext(),
																			getString(
																					R.string.cloud_storage_already_exp,
																					cloudRecordDevice
																							.getDays()),
																			Toast.LENGTH_SHORT)
																			.show();
																	noConintue = true;
																} else if (cloudRecordDevice
																		.getMsgId()
																		.equals("9")) {
																	isUseing = false;
																}
															}
															// Deletes every stored row for this device id before
															// saving, so one row per device remains; the
															// database is closed even when either step fails.
															DbUtils db = DbUtils
																	.create(getApplicationContext());
															try {
																db.delete(
																		CloudRecordDevice.class,
																		WhereBuilder
																				.b("devno",
																						"=",
																						gid));
																db.save(cloudRecordDevice);
															} catch (DbException e) {
																e.printStackTrace();
															} finally {
																db.close();
															}
														} else {
															imageView
																	.setImageDrawable(getResources()
																			.getDrawable(
																					R.drawable.cloud_record_disable));
														}
													}
												}
											} else {
												imageView
														.setImageDrawable(getResources()
																.getDrawable(
																		R.drawable.cloud_record_disable));
											}
										} else {
											imageView
													.setImageDrawable(getResources()
															.getDrawable(
																	R.drawable.cloud_record_disable));
										}

									} else {
										// Any re other than "1" disables the icon: "2" shows an
										// expiry prompt, "9" shows an invalid-storage prompt, and
										// "6" clears isUseing.
										imageView
												.setImageDrawable(getResources()
														.getDrawable(
																R.drawable.cloud_record_disable));
										if (re.equals("2")) {
											Toast.makeText(
													getApplicationContext(),
													R.string.cloud_storage_exp,
													Toast.LENGTH_SHORT).show();
										} else if (re.equals("9")) {
											Toast.makeText(
													getApplicationContext(),
													getString(R.string.cloud_storage_invalid),
													Toast.LENGTH_SHORT).show();
										} else if (re.equals("6")) {
											isUseing = false;
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	// Loads every AlarmMessage from the local database and counts the unseen ones whose gid
	// matches this device. The badge is set inside the loop, so it ends on the final count.
	// Example: three rows, two unseen for this gid, gives badge 2. An empty table or a read
	// failure gives 0.
	private void initAlarmMsgBtnStatus() {
		DbUtils db = DbUtils.create(getApplicationContext());
		List<AlarmMessage> alarmMessages = null;
		try {
			alarmMessages = db.findAll(AlarmMessage.class);
		} catch (DbException e) {
			e.printStackTrace();
		}

		if (gid == null) {
			gid = getIntent().getStringExtra("_gid");
		}
		if (alarmMessages != null && alarmMessages.size() > 0) {
			int count = 0;
			for (AlarmMessage msg : alarmMessages) {
				if (TextUtils.equals(gid, msg.getGid())) {	
					if (!msg.issee()) {
						count++;
					}
				}
				if(count > 0){
					titleBar.setAlrmNum(count);
				}else{
					titleBar.setAlrmNum(0);
				}
			}

		} else {
			titleBar.setAlrmNum(0);
		}
	}

	// The portrait label inside lltalk and the landscape label share one listener, so
	// press-to-talk behaves the same in both layouts.
	private void addTalkPressView() {
		lltalk.findViewById(R.id.label_txt_touchtalk).setOnTouchListener(
				talkTouchListener);
		findViewById(R.id.label_txt_touchtalk_land).setOnTouchListener(
				talkTouchListener);
	}

	// Saves the focused frame under the device name and user name, or shows a failure toast when
	// no frame is available.
	private void captureVideoPicture() {
		if ((bitmap_capture = videoRelativeLayout.getFrame()) != null) {
			saveBitmaptoPng.save(getApplicationContext(),
					bitmap_capture, dname, Constants.userName);
			if (bitmap_capture != null) {
				if (bitmap_capture.isRecycled()) {
					bitmap_capture.recycle();
				}
			}
			bitmap_capture = null;
		} else {
			Toast.makeText(getApplicationContext(), R.string.screenshot_fail,
					Toast.LENGTH_SHORT).show();
		}
	}

	// Removing pending VIDEO_PLAY messages before posting collapses several quick calls (resume
	// plus a status change) into one play 300 ms later; any open unlock dialog is closed at the
	// same time.
	private void sendPlayMsg() {
		Message message = handler.obtainMessage();
		message.what = handler.VIDEO_PLAY;
		if (message.arg1 == -1) {
			message.arg1 = 0; // set default play channel =0;
		}
		handler.removeMessages(handler.VIDEO_PLAY);

		handler.sendMessageDelayed(message, 300);
		dismissLockInputDialog();
	}

	private void stopPlay() {
		videoRelativeLayout.stopAllVideo();
	}

	// Builds play arguments from the device id, credentials and channel, and passes them to the
	// channel's current state object, which decides what performAction does. It then takes the new
	// source, resets both icons to their off images and installs the first-frame callback.
	private void play(int channel) {
		videoRelativeLayout.isAllStop = false;
		PlayArguments playArguments = new PlayArguments(gid, deviceaccount,
				devicepswd);
		playArguments.setChannel(channel);
		// Stream mode and data type values passed to the player as they stand.
		playArguments.setStreamModeAndDataType(65537, 2);
		if (videoRelativeLayout != null) {
			videoRelativeLayout.getDeviceChannelState(gid, channel)
					.performAction(videoRelativeLayout, playArguments);
		}
		source = videoRelativeLayout.getSource();
		freshAudioIconState(true);
		freshTalkIconState(true);
		setInvalidateCallBack();
	}

	// Installs a one-shot callback on the focused view. On the first frame, on the UI thread, it
	// sets imgisCallback, removes itself and returns orientation to the sensor. If the activity
	// was launched with "_com_from" = "alarm", it opens talk unless talk is already on. If audio
	// is off, it then opens audio.
	private void setInvalidateCallBack() {
		SingleVideoView.ViewInvalidateImgCallback callback = new SingleVideoView.ViewInvalidateImgCallback() {
			@Override
			public void imgCallback() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						imgisCallback = true;
						videoRelativeLayout.mFocusVideo.setInvalidateCallBack(null);
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						// The gate and orientation are set before this check; once destroyed, talk
						// and audio are not touched.
						if (isDestroyed()) {
							return;
						}
						if (getIntent().getStringExtra("_com_from") != null) {
							if (getIntent().getStringExtra("_com_from")
									.equals("alarm")) {

								if (speaking == true) {
									return;
								}
								openTalk();
							}
						}
						if (volume == false) {
							openAudio();
						}
					}
				});
			}
		};
		if (videoRelativeLayout != null) {
			if (videoRelativeLayout.mFocusVideo != null) {
				videoRelativeLayout.mFocusVideo.setInvalidateCallBack(callback);
			}
		}
	}

	// Turns a one-finger drag on a video window that is neither draggable nor zoomed in into one
	// PTZ command per gesture. Example: down at (200,300) and move to (320,340) gives dx 120 and
	// dy 40; horizontal wins and the finger moved right, so command 11 is sent at speed 4. Lifting
	// the finger calls stopPTZ.
	private class WindowTouchListener extends ViewTouchListener {
		int[] point1 = new int[] { 0, 0 };
		boolean isSendConnand = false;
		int x1, x2, y1, y2;

		public WindowTouchListener(VideoWindow[] videoWindows) {
			super(videoWindows);
		}

		@Override
		protected void onActionDown(View view, MotionEvent me) {
			super.onActionDown(view, me);
			x1 = (int) me.getX();
			y1 = (int) me.getY();
			VideoWindow mVideoWindow = (VideoWindow) view.getTag();
			if (mVideoWindow.isDragable() == false && !hasZoomIn()) {
				point1[0] = (int) me.getX();
				point1[1] = (int) me.getY();
			}
		}

		@Override
		protected void onActionPointerDown(View view, MotionEvent me) {
			super.onActionPointerDown(view, me);
		}

		@Override
		protected void onActionMove(View view, MotionEvent me) {
			super.onActionMove(view, me);
			VideoWindow mVideoWindow = (VideoWindow) view.getTag();
			if (!mVideoWindow.isDragable() && !hasZoomIn()
					&& me.getPointerCount() == 1) {
				if (isSendConnand) {
					return;
				}
				int temp1 = (int) me.getX();
				int temp2 = (int) me.getY();
				int x = Math.abs(temp1 - point1[0]);
				int y = Math.abs(temp2 - point1[1]);
				// Movement below 100 px on both axes is ignored, so small jitters send nothing.
				if (x < 100 && y < 100) {
					return;
				}
				if (x > y) {
					if (temp1 > point1[0]) {
						changeImage(mVideoWindow, 11);
						if (onauth == 1) {
							handler.obtainMessage(
									handler.TURN,
									getResources().getString(R.string.left))
									.sendToTarget();
						}
					} else {
						changeImage(mVideoWindow, 12);
						if (onauth == 1) {
							handler.obtainMessage(
									handler.TURN,
									getResources().getString(R.string.right))
									.sendToTarget();
						}
					}
				} else {
					if (temp2 > point1[1]) {
						changeImage(mVideoWindow, 9);
						if (onauth == 1) {
							handler.obtainMessage(
									handler.TURN,
									getResources().getString(R.string.up))
									.sendToTarget();
						}
					} else {
						changeImage(mVideoWindow, 10);
						if (onauth == 1) {
							handler.obtainMessage(
									handler.TURN,
									getResources().getString(R.string.down))
									.sendToTarget();
						}
					}
				}
				// isSendConnand blocks further commands until the finger lifts, so a long drag
				// still sends only one.
				point1[0] = temp1;
				point1[1] = temp2;
				isSendConnand = true;
			}
		}

		@Override
		protected void onActionPointerUp(View view, MotionEvent me) {
			super.onActionPointerUp(view, me);
		}

		@Override
		protected void onActionUp(View view, MotionEvent me) {
			super.onActionUp(view, me);
			x2 = (int) me.getX();
			y2 = (int) me.getY();
			if (isSendConnand) {
				VideoWindow mVideoWindow = (VideoWindow) view.getTag();
				mVideoWindow.stopPTZ();
				isSendConnand = false;
			}
			if (Math.abs(x2 - x1) < 10 && Math.abs(y2 - y1) < 10) {
				// 单击事件
				int currentOrientation = getResources().getConfiguration().orientation;
			}
		}

		/**
		 * Every drag command uses PTZ speed 4.
		 */
		private void changeImage(VideoWindow mVideoWindow, int direction) {
			mVideoWindow.ptz(direction, 4);
		}
	}

	// The dialog receiver is registered app-wide; on Android 13 and later it is flagged not
	// exported, so it receives only the app's own broadcasts. Device status changes arrive through
	// LocalBroadcastManager under two actions, but deviceStatusListener acts only on the change
	// action.
	private void initReceiver() {
		showReceiver = new showDiaglogReceiver();
		IntentFilter itFilter = new IntentFilter("com.pritevo.anycam.showdialog");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(showReceiver, itFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(showReceiver, itFilter);
		}

		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("com.jaldezo.DeviceStatusManager.OnChanged.CALL");
		filter1.addAction("com.jaldezo.DeviceStatusManager.onPushSvrInfo.CALL");
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		localBroadcastManager.registerReceiver(deviceStatusListener, filter1);
	}

	// Undoes both registrations from initReceiver; it is called from onDestroy.
	private void unregisterReceiver() {
		unregisterReceiver(showReceiver);
		localBroadcastManager.unregisterReceiver(deviceStatusListener);
	}

	private DeviceInfo deviceInfo;

	// In portrait (mode 2) the window spans the full width and 3/7 of the height, and dialogWidth
	// takes the screen width. Example: 1080x2340 gives 1080x1002. In landscape (mode 1) the height
	// is width times height/width, which is about the full screen height: 2340x1080 gives about
	// 2340x1080.
	private void initVideoWindowLayout() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		screenHeight = metric.heightPixels;
		float scale = 0f;
		if (orientationMode == 2) {
			scale = ((float) screenWidth / (float) screenHeight);
			dialogWidth = screenWidth;
		}
		if (orientationMode == 1) {
			scale = ((float) screenHeight / (float) screenWidth);
		}
		rect.left = 0;
		rect.top = 0;
		rect.right = screenWidth;
		if (orientationMode == 2) {
			rect.bottom = screenHeight * 3 / 7; 
		} else {
			rect.bottom = (int) ((float) screenWidth * scale);
		}

		if (videoRelativeLayout != null) {
			setVideoWindowLayoutParams(rect);

		}
	}

	// Copies the rect into the RelativeLayout params: left and top become margins, right becomes
	// the width and bottom becomes the height.
	private void setVideoWindowLayoutParams(Rect rect) {
		LayoutParams params = (LayoutParams) videoRelativeLayout
				.getLayoutParams();
		params.leftMargin = rect.left;
		params.topMargin = rect.top;
		params.width = rect.right;
		params.height = rect.bottom;
		videoRelativeLayout.setLayoutParams(params);
	}

	private int dialogWidth;

	@SuppressLint("NewApi")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// After the first configuration change the landscape layout also shows img_swith_land2.
		isChanged = true;
		changeLayout(newConfig);
	}

	// Landscape hides the portrait views, the title and the status line, goes fullscreen, shows
	// the landscape talk label while talking, and schedules the overlay to hide after 3 s.
	// Portrait reverses all of this and cancels the hide. Both end by resizing the window and
	// re-anchoring the overlay.
	private void changeLayout(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			findViewById(R.id.portview).setVisibility(View.GONE);
			findViewById(R.id.landview).setVisibility(View.VISIBLE);
			if (!isChanged) {
				img_swith_land2.setVisibility(View.GONE);
			} else {
				img_swith_land2.setVisibility(View.VISIBLE);
			}

			orientationMode = 1;
			titleBar.setVisibility(View.GONE);
			tv_connect_status.setVisibility(View.GONE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if(source!=null){
				if(source.isTalking()){
					freshLandTalkView(View.VISIBLE);
				}
			}else{
				freshLandTalkView(View.GONE);
			}
			img_swith_land.setImageResource(R.drawable.selector_port2);
			img_swith_land2.setImageResource(R.drawable.selector_port2);
			handler.sendEmptyMessageDelayed(handler.DIMISS_CTRL_ICON, 3000);

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			findViewById(R.id.portview).setVisibility(View.VISIBLE);
			findViewById(R.id.landview).setVisibility(View.GONE);
			img_swith_land.setImageResource(R.drawable.selector_land2);
			img_swith_land2.setImageResource(R.drawable.selector_land2);
			orientationMode = 2;
			titleBar.setVisibility(View.VISIBLE);
			tv_connect_status.setVisibility(View.VISIBLE); 
			freshLandTalkView(View.GONE);
			if(source!=null){
				if(source.isTalking()){
					updateTalkView(View.VISIBLE);
				}
			}else{
				updateTalkView(View.GONE);
			}
			handler.removeMessages(handler.DIMISS_CTRL_ICON);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		initVideoWindowLayout();
		resetChannelAndPTZlayout(newConfig.orientation);
	}

	// Raw-pixel slop before a move on a talk control counts as sliding off it.
	private static final int MIN_MOVE = 35;
	private float startY;
	private float startX;
	private float endX;
	// 1: landscape layout, 2: portrait layout
	private int orientationMode = 1;

	// In landscape the control overlay is aligned to the bottom of the video parent, laid over the
	// picture, and play-all sits left of the change-view button. In portrait the overlay sits
	// below the video and stays visible, and play-all becomes a 35 dp square below it,
	// right-aligned with 10 dp margins.
	private void resetChannelAndPTZlayout(int orientation) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			LayoutParams layoutParams = (LayoutParams) mFrameParent
					.getLayoutParams();
			// removeRule exists only from API 17; older versions get fresh params, which drop
			// every rule the overlay had before.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				layoutParams.removeRule(RelativeLayout.BELOW);
			} else {
				layoutParams = new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			}
			layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,
					videoPanrent.getId());
			mFrameParent.setLayoutParams(layoutParams);
			
			CheckBox lastChildView = (CheckBox) findViewById(R.id.btn_play_all);
			LayoutParams layoutParams2 = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			layoutParams2.addRule(RelativeLayout.LEFT_OF, R.id.btn_change_view);
			lastChildView.setLayoutParams(layoutParams2);
		} else {
			LayoutParams layoutParams = (LayoutParams) mFrameParent
					.getLayoutParams();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				layoutParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
			} else {
				layoutParams = new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			}
			layoutParams.addRule(RelativeLayout.BELOW, videoPanrent.getId());
			mFrameParent.setLayoutParams(layoutParams);
		
			mFrameParent.setVisibility(View.VISIBLE);
			CheckBox lastChildView = (CheckBox) findViewById(R.id.btn_play_all);
			int margin =DataTools.dip2px(this, 10);
			LayoutParams layoutParams2 = new LayoutParams(
					DataTools.dip2px(this, 35), DataTools.dip2px(this, 35));

			layoutParams2.addRule(RelativeLayout.BELOW, mFrameParent.getId());
			layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams2.setMargins(margin, margin, margin, margin);
			lastChildView.setLayoutParams(layoutParams2);
		}
	}

	// Low-pass filtered accelerometer values and the tilt angles derived from them.
	private float[] gravity = new float[3];
	private float[] angle = new float[2];
	private int counter = 1;

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Sensor events are ignored while no video is playing.
		if (!videoRelativeLayout.isPlaying()) {
			return;
		}
		for (int i = 0; i < 3; i++) {
			// Each reading moves the filter 10% of the way toward the new value, e.g. 0 toward 9.8
			// gives 0.98.
			gravity[i] = (float) (0.9 * gravity[i] + 0.1 * event.values[i]);
		}

		float y = gravity[1] / SensorManager.GRAVITY_EARTH;
		float x = gravity[0] / SensorManager.GRAVITY_EARTH;
		// Once y leaves the [-1, 1] range that acos accepts, both x and y are pinned to that edge.
		if (y > 1.0) {
			x = 1.0f;
			y = 1.0f;
		} else if (y < -1.0) {
			x = -1.0f;
			y = -1.0f;
		}
		angle[1] = (float) Math.toDegrees(Math.acos(y));
		angle[0] = (float) Math.toDegrees(Math.acos(x));

		// Converts an angle from the vertical into a tilt from level; y = 1 gives acos 0°, so the
		// tilt is 90°.
		angle[1] = 90.0f - angle[1];
		angle[0] = 90.0f - angle[0];
		if (Math.abs(angle[1]) > 0.01f && Math.abs(angle[0]) > 0.01f) {
			float pitch = angle[1];
			float roll = angle[0];
			counter = 1;
		}

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private LocalBroadcastManager localBroadcastManager;

	// Picks the extra panel from Constants.GIDTYPE: "7" shows the baby music panel, "8" the pet
	// feeding panel, "9" the fisheye buttons, and "6" or "15" the unlock button. Every other type
	// shows none of them. Any exception is caught and printed.
	private void fressIconStatus() {
		try {
			switch (Constants.GIDTYPE) {
			case "1":
				Log.v("anycam","Gidtype:1");
				rela_baby.setVisibility(View.GONE);
				rela_dog.setVisibility(View.GONE);
				linear_fisheye.setVisibility(View.GONE);
				break;
			case "7":
				//儿童视角
				rela_baby.setVisibility(View.VISIBLE);
				rela_dog.setVisibility(View.GONE);
				linear_fisheye.setVisibility(View.GONE);
				Log.v("anycam","Gidtype:7");
				break;
			case "8":
				rela_baby.setVisibility(View.GONE);
				rela_dog.setVisibility(View.VISIBLE);
				linear_fisheye.setVisibility(View.GONE);
				Log.v("anycam","Gidtype:8");
				break;
			case "9":
				rela_baby.setVisibility(View.GONE);
				rela_dog.setVisibility(View.GONE);
				linear_fisheye.setVisibility(View.VISIBLE);
				Log.v("anycam","Gidtype:9");
				break;
			case "6":
			case "15":
				rela_baby.setVisibility(View.GONE);
				rela_dog.setVisibility(View.GONE);
				linear_fisheye.setVisibility(View.GONE);
				findViewById(R.id.img_unlock).setVisibility(View.VISIBLE);
				break;
			default:
				rela_baby.setVisibility(View.GONE);
				rela_dog.setVisibility(View.GONE);
				linear_fisheye.setVisibility(View.GONE);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Enables or disables the audio, talk, capture and record icons together; it also clears
	// isDisconnect on every call.
	private void setIconFunctionEnable(boolean enabled) {
		isDisconnect = false;
		img_audio.setEnabled(enabled);
		img_talk.setEnabled(enabled);
		img_capture2.setEnabled(enabled);
		img_record2.setEnabled(enabled);
		img_audio2.setEnabled(enabled);
		img_talk2.setEnabled(enabled);
	}

	// Counts below 1 are ignored. A stored empty count counts as one channel. Example: stored "1"
	// and reported 4 sets "4" on the cached DeviceInfo and sends it to the server; stored "4" and
	// reported 4 sends nothing.
	private void freshChannelViews(int ChannelCount) {
		if (ChannelCount < 1) {
			return;
		}
		DeviceInfo deviceInfo = getDeviceInfoByGid(gid);
		if (deviceInfo == null) {
			return;
		}
		String cnum = String.valueOf(ChannelCount);
		String channels = deviceInfo.getChanums();
		Log.e(TAG, "channel old = " + channels + "new Channel = " + cnum);
		if (channels.equals(cnum)) {
			return;
		}

		if (channels.equals("") && cnum.equals("1")) {
			return;
		}

		deviceInfo.setChanums(cnum);
		editChannelToServer(deviceInfo);
	}

	// Sends the whole device record with the new channel count to the device-edit endpoint as
	// plain JSON; the reply is not read.
	private void editChannelToServer(final DeviceInfo deviceInfo) {
		String jsonPram = JsonGenerator.getInstance().device_edit(
				Constants.userName, deviceInfo.getDid(),
				deviceInfo.getDevname(), deviceInfo.getDevuser(),
				deviceInfo.getDevpwd(), deviceInfo.getChanums(),
				deviceInfo.getPushflag(), deviceInfo.getShareflag(),
				deviceInfo.getTalkflag(), deviceInfo.getVoiceflag(),
				deviceInfo.getRecflag(), deviceInfo.getGwflag(),
				deviceInfo.getOpenflag(), deviceInfo.getOpenkey(),
				deviceInfo.getOpenDelay());
		HttpUtil.getInstance().post(
				Constants.ServerURL
						+ Constants.addrMap.get(Constants.DEVICE_EDIT),
				jsonPram, new HttpUtil.IGetHttpResult() {
					@Override
					public void onGetHttpResult(String result) {
					}
				});
	}

	// A null id falls back to the "_gid" extra. The lookup is an exact-match linear scan of
	// Constants.listServer, and a null list also clears dname.
	private DeviceInfo getDeviceInfoByGid(String _gid) {
		if (_gid == null) {
			_gid = getIntent().getStringExtra("_gid");
			if (_gid == null) {
				return null;
			}
		}
		if (Constants.listServer == null) {
			dname = "";
			return null;
		}
		for (int i = 0; i < Constants.listServer.size(); i++) {
			if (_gid.equals(Constants.listServer.get(i).getDevno())) {
				return Constants.listServer.get(i);

			}
		}
		return null;
	}

	// Despite its name it shows a dialog with one confirm button, running on the UI thread so
	// device callbacks can call it. Orientation is locked to the current mode while the dialog is
	// open and handed back to the sensor on confirm. Its width is dialogWidth / 1.3, e.g. 1080
	// gives 830.
	private void showToast(final String StrContent) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (orientationMode == 1) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				DialogAllCueUtils dialogAllCueUtils = new DialogAllCueUtils(
						GlnkPlayActivity.this, StrContent,
						(int) (dialogWidth / 1.3),
						new DialogAllCueUtils.onSureListener() {
							@Override
							public void showDialogSure(Dialog dialog) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
								dialog.dismiss();
							}
						});
				dialogAllCueUtils.showDialog((int) (dialogWidth / 1.3));
			}
		});
	}

	// Overrides the BaseActivity hook and is called from initView after the layout views exist.
	@Override
	protected void initListener() {
		findViewById(R.id.ima_audio).setOnClickListener(this);
		findViewById(R.id.ima_talk).setOnClickListener(this);
		findViewById(R.id.ima_switch_land).setOnClickListener(this);
		findViewById(R.id.bt_fisheye_r).setOnClickListener(this);
		findViewById(R.id.bt_fisheye_p1).setOnClickListener(this);
		findViewById(R.id.bt_fisheye_p2).setOnClickListener(this);
		findViewById(R.id.btn_play_all).setOnClickListener(this);
		findViewById(R.id.btn_change_view).setOnClickListener(this);

		findViewById(R.id.ima_grid).setOnClickListener(this);

		findViewById(R.id.img_unlock).setOnClickListener(this);
	}

	// Toggles listening. The icon is set from the old value, any active talk is stopped first,
	// then volume flips. Example: volume false and no talk sets the speaker icon, turns volume
	// true and starts tracking unless it is already running. Volume true stops tracking instead.
	private void openAudio() { // 是否打开音频
		freshAudioIconState(volume);
		if (source.isTalking()) {
			source.stopTalking();
			speaking = false;
			freshTalkIconState(true); // 设置talk tab图片
			updateTalkView(View.GONE);
		}
		volume = !volume;
		if (volume) {
			if (source.isTracking()) {
				System.out.println("tracking or talking");
				return;
			}
			Log.e(TAG, "startTracking res = " + source.startTracking());

		} else {
			source.stopTracking();
			Log.e(TAG, "auddio stop ");
		}
	}

	// Forces listening on: sets volume, asks the focused player to track with its speaker unmuted,
	// then starts tracking unless it is already running.
	private void openAudio2() {
		freshAudioIconState(false);
		volume = true;
		if (source.isTracking()) {
			System.out.println("tracking or talking");
			return;
		}
		videoRelativeLayout.getFocusPlayer().setTrackFlag(true);
		videoRelativeLayout.getFocusPlayer().setSpeakerMute(false);

		int res = source.startTracking();
		Log.e(TAG, "startTracking res = " + res);
	}

	// true shows the speaker-off drawable and false the speaker drawable, on both the portrait and
	// landscape buttons.
	private void freshAudioIconState(boolean volumeOpen) {
		ImageView img_audio = (ImageView) findViewById(R.id.ima_audio);
		ImageView img_audio2 = (ImageView) findViewById(R.id.ima_audio2);
		if (volumeOpen) {
			img_audio.setImageResource(R.drawable.selector_speaker_off);
			img_audio2.setImageResource(R.drawable.selector_speaker_off);
		} else {
			img_audio.setImageResource(R.drawable.selector_speaker);
			img_audio2.setImageResource(R.drawable.selector_speaker);
		}
	}

	// Toggles two-way talk. When starting, it stops listening, sets talk gain 2, starts talking
	// and restarts tracking. A result of 0 marks talk active, disables the press controls and arms
	// an 8 s TALK_TIMEOUT that TALK_OPEN cancels. Any other result resets the state and shows a
	// failure toast. Stopping hides the talk views and stops talking.
	private void openTalk() {
		if (speaking == false) {

			if (source.isTracking()) {
				source.stopTalking();
			}

			// A talk session that is still open from elsewhere is left alone.
			if (source.isTalking()) {
				System.out.println("tracking or talking");
				return;
			}
			source.stopTracking();

			source.setTalkVolue(2);
			Log.d(TAG, "设置增益 2");
			int res = source.startTalking();
			source.startTracking();
			if (res == 0) {
				if (videoRelativeLayout != null) {
					videoRelativeLayout.setPressTalk(false);
				}
				speaking = true;
				freshTalkIconState(false);
				// 8s 未发送声波请求 timeout
				handler.sendEmptyMessageDelayed(handler.TALK_TIMEOUT, 8000);

				freshTalkIconState(false);
				setTouchPressEnable(false);
			} else {
				Toast.makeText(this, "talk failed", Toast.LENGTH_SHORT).show();
				speaking = false;
				freshTalkIconState(true);
				setTouchPressEnable(true);
 
			}
			Log.e(TAG, "start talk res = " + res);
		} else {

			updateTalkView(View.GONE);
			freshTalkIconState(true);
			speaking = false;
			source.stopTalking();
			findViewById(R.id.label_txt_touchtalk).setVisibility(View.GONE);
			Log.e(TAG, "talk stop");
		}
	}

	// Sets volume to false just before openAudio, which flips it back to true and starts tracking,
	// so listening resumes once talk ends.
	public void stoptalking() {
		freshTalkIconState(true);
		freshAudioIconState(true);
		volume = false;
		speaking = false;
		source.stopTalking();
		videoRelativeLayout.setPressTalk(false);
		openAudio();
	}

	// The landscape talk label can be visible only in landscape; in portrait it is always hidden.
	private void freshLandTalkView(int visible) {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			findViewById(R.id.label_txt_touchtalk_land).setVisibility(
					View.GONE);
		} else {
			findViewById(R.id.label_txt_touchtalk_land).setVisibility(visible);
		}
	}

	// lltalk follows the requested visibility only in portrait. The landscape label is shown only
	// when VISIBLE is requested and the device is in landscape, and is hidden otherwise.
	private void updateTalkView(int visible) {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			lltalk.setVisibility(visible);
		} else {
			lltalk.setVisibility(View.GONE);
		}

		if (visible == View.VISIBLE) {
			freshLandTalkView(visible);
		} else {
			findViewById(R.id.label_txt_touchtalk_land).setVisibility(
					View.GONE);
		}
	}

	// Enables or disables every talk control at once, so a talk request cannot be repeated while
	// one is pending.
	private void setTouchPressEnable(boolean b) {
		findViewById(R.id.label_txt_touchtalk_land).setEnabled(b);
		ivtalk.setEnabled(b);
		findViewById(R.id.img_talk).setEnabled(b);
		findViewById(R.id.img_audio_online).setEnabled(b);
		findViewById(R.id.img_phone).setEnabled(b);

	}

	// false shows the mic-on image and true the mic-off image, on both talk buttons.
	private void freshTalkIconState(boolean TalkOpen) {
		if (!TalkOpen) {
			img_talk.setImageResource(R.drawable.miclang_on);
			img_talk2.setImageResource(R.drawable.miclang_on);
		} else {
			img_talk.setImageResource(R.drawable.miclang_off);
			img_talk2.setImageResource(R.drawable.miclang_off);
		}
	}

	// speaking is true while two-way talk is active and volume is true while listening; onPause
	// clears both.
	boolean speaking = false;
	boolean volume = false;

	// Press-to-talk gesture. DOWN records the raw start, cancels a pending OPEN_MICRO and marks
	// the press. UP schedules OPEN_MICRO in 500 ms when video is playing. Any other action within
	// 35 px of the start on both axes is ignored; beyond that it releases like UP. Example: down
	// at (100,500) and move to (100,540) gives dy 40, which releases.
	OnTouchListener talkTouchListener = new OnTouchListener() {
		float endY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			final int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				startX = event.getRawX();
				startY = event.getRawY();

				handler.removeMessages(handler.OPEN_MICRO); // 取消延时关闭说话消息
				if (videoRelativeLayout != null) {
					videoRelativeLayout.setPressTalk(true);
				}
				Log.e(TAG, "setPressTalk  true");
				if (v.getId() == R.id.img_talk) {
					((ImageView) v).setImageResource(R.drawable.micport_on);
				} else {
					v.setBackgroundResource(R.drawable.ic_talk_press);
				}

				return true;
			case MotionEvent.ACTION_UP:
				if (videoRelativeLayout != null) {
					if (videoRelativeLayout.isPlaying()) {
						handler.sendEmptyMessageDelayed(handler.OPEN_MICRO, 500); // 延时关闭说话
					}
					Log.e(TAG, "setPressTalk  false");
				}
				if (v.getId() == R.id.img_talk) {
					((ImageView) v).setImageResource(R.drawable.micport_off);
				} else {
					v.setBackgroundResource(R.drawable.ic_talk_nm);
				}
				return true;
			default:
				endX = event.getRawX();
				endY = event.getRawY();
				int distanceX = (int) Math.abs(endX - startX);
				int distanceY = (int) Math.abs(endY - startY);
				if (distanceX < MIN_MOVE && distanceY < MIN_MOVE) {
					return false;
				}
				if (videoRelativeLayout != null) {
					if (videoRelativeLayout.isPlaying()) {
						handler.sendEmptyMessageDelayed(handler.OPEN_MICRO, 500); // 延时关闭说话
					}
					Log.e(TAG, "setPressTalk  false");
				}
				if (v.getId() == R.id.img_talk) {
					((ImageView) v).setImageResource(R.drawable.micport_off);
				} else {
					v.setBackgroundResource(R.drawable.ic_talk_nm);
				}
				return false;
			}
		}
	};

	// Dispatches every button wired to this activity by view id.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_fisheye_r:
			sendSwitchReq(SwitchType.FISHEYE_SWITCH, FishEyeValue.CRUISE_VALUE,0);
			Log.v("anycam","fisheyer");
			break;
		case R.id.bt_fisheye_p1:
			sendSwitchReq(SwitchType.FISHEYE_SWITCH,FishEyeValue.HORIZONTAL180_VALUE,0);
			Log.v("anycam","fisheyep1");
			break;
		case R.id.bt_fisheye_p2:
			sendSwitchReq(SwitchType.FISHEYE_SWITCH,FishEyeValue.VERTICAL180_VALUE,0);
			Log.v("anycam","fisheyep2");
			break;
		case R.id.btn_play_all:
			videoRelativeLayout.isAllstop();
			videoRelativeLayout.perFormStopAll();
			break;
		case R.id.btn_change_view:
			videoRelativeLayout.performViewChange();
			break;
		case R.id.img_unlock2:
		// Unlocking is allowed only after the first frame, so a request is never sent before the
		// stream is up.
		case R.id.img_unlock: {
			if (!imgisCallback) {
				return;
			}
			actionUnlock();
			break;
		}
		// Opened for a result so the edited password is re-read in onActivityResult.
		case R.id.protection: {
			Intent intent = new Intent(this, DeviceEditActivity.class);
			intent.putExtra("gid", gid);
			String gi = gid;
			intent.putExtra("device", getDeviceInfoByGid(gi));
			startActivityForResult(intent, REQUEST_CODE_EDIT);
		}
			break;
		case R.id.ima_audio2:
		// The source is re-read because the focused view can change; with no source the click does
		// nothing.
		case R.id.ima_audio: {
			source = videoRelativeLayout.getSource();
			if (source == null) {
				return;
			}
			openAudio();
		}
			break;
		case R.id.ima_talk:
		case R.id.ima_talk2: {
			if (!imgisCallback) {
				return;
			}
			source = videoRelativeLayout.getSource();
			if (source == null) {
				return;
			}

			openTalk();
		}
			break;
		case R.id.ima_switch_land:
		// If the requested orientation is portrait or sensor, landscape is forced; otherwise
		// portrait. Either way the sensor takes over again 5 s later, and removing the earlier
		// message first makes repeated taps restart that 5 s.
		case R.id.ima_switch_land2: {

			boolean flag1 = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			boolean flag2 = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR;
			boolean flag = flag1 | flag2;
			if (flag) {
				handler.removeMessages(MyHandler.WHAT_SET_ORIENTATION_SENSOR);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				handler.sendEmptyMessageDelayed(MyHandler.WHAT_SET_ORIENTATION_SENSOR,
						5000);
			} else {
				handler.removeMessages(MyHandler.WHAT_SET_ORIENTATION_SENSOR);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				handler.sendEmptyMessageDelayed(MyHandler.WHAT_SET_ORIENTATION_SENSOR,
						5000);
			}
		}
			break;
		case R.id.ima_straam:
		// Marks a switch as pending and flips isHD before the request goes out. Without a record
		// state the flag and isHD are undone and nothing is sent. If the focused view reports not
		// recording, actionRecord is called with a null name before the stream switch; the 432
		// reply then updates the icons.
		case R.id.ima_straam2: { // 清晰度转换
			if (isUpDate) {
				return;
			}
			tv_vod.setVisibility(View.VISIBLE);
			isUpDate = true;
			isHD = !isHD;
			IRecordState recordState = videoRelativeLayout
					.getFocusVideoRecordState();
			if (recordState == null) {
				isUpDate = false;
				isHD = !isHD;
				tv_vod.setVisibility(View.INVISIBLE);
				recording = false;
				updateRecordStatus(false);
				break;
			}
			recording = recordState.getRecording();
			if (!recording) {
				updateRecordStatus(recording);
				recordState.actionRecord(videoRelativeLayout, null);
			}
			videoRelativeLayout.actionSwitchStream();
			break;
		}
		case R.id.img_capture:
		// Plays the capture sound and saves the frame under the device name plus either a fixed
		// local account name (when not logged in) or the user name.
		case R.id.ima_capture2: { // 截图
			if (imgisCallback == false) {
				return;
			}
			if ((bitmap_capture = videoRelativeLayout.getFrame()) != null) {
				pool.play(sourceid, 1, 1, 0, 0, 1);
				Toast.makeText(this, R.string.screenshot_success, Toast.LENGTH_SHORT).show();
				if (Constants.NoLogin) {
					saveBitmaptoPng.save(this, bitmap_capture,
							dname, "log@localby.hy762458");
				} else {
					saveBitmaptoPng.save(this, bitmap_capture,
							dname, Constants.userName);
				}

				if (bitmap_capture != null) {
					if (bitmap_capture.isRecycled()) {
						bitmap_capture.recycle();
					}
				}

				bitmap_capture = null;
			}
		}
			break;
		case R.id.img_record:
		// Shows the recording state the focused view reports. When that state is true,
		// actionRecord receives a generated file name with ".mp4" appended; when false, it
		// receives null.
		case R.id.ima_record2: {// 视频录制
			if (imgisCallback == false) {
				return;
			}
			IRecordState recordState = videoRelativeLayout
					.getFocusVideoRecordState();
			if (recordState == null) {
				recording = false;
				updateRecordStatus(false);
				break;
			}
			recording = recordState.getRecording();
			updateRecordStatus(recording);
			if (recording) {
				String vidrc = "";
				if (Constants.NoLogin) {
					vidrc = saveBitmaptoPng.getName(getApplicationContext(),
							dname, "log@localby.hy762458");
				} else {
					vidrc = saveBitmaptoPng.getName(getApplicationContext(),
							dname, Constants.userName);
				}
				if (vidrc != "") {
					recordState.actionRecord(videoRelativeLayout, vidrc
							+ ".mp4");
				}
			} else {
				recordState.actionRecord(videoRelativeLayout, null);
			}
		}
			break;
		// Opens the alarm list with the device credentials and hides the unread badge.
		case R.id.share: {
			findViewById(R.id.alarmnum).setVisibility(View.GONE);
			Intent intent = new Intent(getApplicationContext(), DeviceAlarmMessageActivity.class);
			intent.putExtra("gid", gid);
			intent.putExtra("user", deviceaccount);
			intent.putExtra("pwd", devicepswd);
			startActivity(intent);
		}
			break;
		// Refuses while the stored status is negative or a password fault is flagged; otherwise
		// opens recorded-video search with the device credentials.
		case R.id.history:

			if (status < 0) {
				handler.sendEmptyMessage(handler.STATUS_ZERO);
				return;
			}
			if (flag_user_pswd) {
				handler.sendEmptyMessage(handler.PSWD_FAULT);
				return;
			}

			Intent intent = new Intent();
			intent.setClass(this, GlnkVodSearchActivity.class);
			intent.putExtra("gid", gid);
			intent.putExtra("user", deviceaccount);
			intent.putExtra("pswd", devicepswd);
			startActivity(intent);
			break;

		// Logged-out users get a login prompt, and an in-use device gets a busy prompt. An enabled
		// device opens cloud playback. Otherwise the current time in milliseconds, the user and
		// the device id are posted, encrypted like the status query, and re "6" in the reply opens
		// GetStorageFreeActivity while any other value opens CloudRecordFormActivity.
		case R.id.id_img_cloud_record:
			if (GlnkApplication.HAS_LOGIN) {
				if (isUseing) {
					showToast(getString(R.string.device_cloud_isuseing));
				} else {
					if (isCloudRecordEnable) {
						Intent intent_record = new Intent();
						intent_record.setClass(this,
								GlnkCloudRecordPlayActivity.class);
						if (noConintue) {
							intent_record.putExtra("noConintue", noConintue);
						}
						intent_record.putExtra("gid", gid);
						intent_record.putExtra("user", deviceaccount);
						intent_record.putExtra("pswd", devicepswd);
						startActivity(intent_record);
					} else {
						JSONObject params = new JSONObject();
						try {
							params.put("wtoken", System.currentTimeMillis());
							params.put("ua", Constants.userName);
							params.put("devno", gid);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						HttpUtil.getInstance().post(
								Constants.ServerURL
										+ Constants.addrMap.get(Constants.CLOUD_RECORD_INFO),
								new String(Base64.encode(RC4Test.RC4(
										params.toString().getBytes(),
										"RC4_KEY_PLACEHOLDER"))),
								new HttpUtil.IGetHttpResult() {

									@Override
									public void onGetHttpResult(String result) {
										// The reply is decoded with the same RC4 key and Base64
										// step used for the request.
										String cloudInfos = new String(RC4Test
												.RC4(Base64.decode(result
														.getBytes()),
														"RC4_KEY_PLACEHOLDER"));
										Log.d("GlnkPlayActivity",
												"cloudInfos = " + cloudInfos);
										try {
											JSONObject ret = new JSONObject(
													cloudInfos);
											String re = ret.optString("re");
											if (re.equalsIgnoreCase("6")) {
												// 开通
												Intent intent = new Intent(
														GlnkPlayActivity.this,
														GetStorageFreeActivity.class);

												intent.putExtra("gid", gid);// 设备ID
												intent.putExtra(
														"device_account",
														deviceaccount);// 设备用户名
												intent.putExtra("device_psw",
														devicepswd);// 设备密码

												startActivity(intent);
											} else {
												Intent intent = new Intent(
														GlnkPlayActivity.this,
														CloudRecordFormActivity.class);
												if (mRentId != null) {
													intent.putExtra("rentid",
															mRentId);// 租用ID
												}
												intent.putExtra("gid", gid);// 设备ID
												intent.putExtra(
														"device_account",
														deviceaccount);// 设备用户名
												intent.putExtra("device_psw",
														devicepswd);// 设备密码

												startActivity(intent);
											}
										} catch (JSONException e) {
											e.printStackTrace();
											showToast("失败！");
										}
									}
								});
					}
				}
			} else {
				if (!Constants.loginFail) {
					showToastLong(R.string.please_login);
				} else {
					showToastLong(R.string.please_login_fail);
				}
			}
			break;
		default:
			break;
		}
	}

	// Shows the pressed record image on both buttons while recording and the normal selector
	// otherwise.
	private void updateRecordStatus(boolean recording) {
		if (recording) {
			ivrecord.setImageResource(R.drawable.yyrecord_preese);
			img_record2.setImageResource(R.drawable.yyrecord_preese);
		} else {
			ivrecord.setImageResource(R.drawable.selector_record);
			img_record2.setImageResource(R.drawable.selector_record);
		}
	}

	// A device with openflag "1" is unlocked directly: its openkey is used when it has more than
	// one character after trimming, otherwise its device password. Example: openkey "7" falls back
	// to the device password. Every other case asks for the password in a dialog.
	private void actionUnlock() {
		if (deviceInfo != null && deviceInfo.getOpenflag().equals("1")) {
			String way = deviceInfo.getOpenkey();
			if (way == null || way.trim().length() <= 1) {
				way = deviceInfo.getDevpwd();
			} else {
				way = deviceInfo.getOpenkey();
			}
			startSendUnlockCommand(way);
		} else {
			showLockInputDialog();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	// After DeviceEditActivity returns, the current password for this device is copied from
	// Constants.listServer, so the next play uses it.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_EDIT) {
			for (DeviceInfo deviceInfo : Constants.listServer) {
				if (deviceInfo.getDevno().equals(gid)) {
					devicepswd = deviceInfo.getDevpwd();

				}
			}
		}
	}

	static final int TLV_T_REMOTE_CONTROL_SWITCH_REQ = 0x0427;
	static final int TLV_T_REMOTE_CONTROL_SWITCH_RSP = 0x0428;
	
	// Records the switch type for SWITCH_SUCCESSED, sends the request and re-arms a 2 s
	// SWITCH_TIME_OUT, which the reply in onVideoIoCtrl removes.
	public void sendSwitchReq(int type, int state,int wheretoo) {
		_TLV_V_RCSwitchRequest tlv = new _TLV_V_RCSwitchRequest();
		tlv.Switch_Type = type;
		tlv.Switch_Value = state;
		mSwitchType = type;
		videoRelativeLayout.sendData2Device(
				TLV_T_REMOTE_CONTROL_SWITCH_REQ, tlv.getRawByte());
		handler.removeMessages(handler.SWITCH_TIME_OUT);
		handler.sendEmptyMessageDelayed(handler.SWITCH_TIME_OUT,2000);
	}

	static final int TLV_T_LOCK_REQ = 0x01a9;
	static final int TLV_T_LOCK_RSP = 0x01aa;

	// The open delay comes from the device's openDelay, defaults to 1, and 0 becomes 1; e.g. "3"
	// sends 3. The password bytes (default charset) are copied into a zero-filled 32-byte field,
	// so "1234" gives 4 bytes followed by 28 zeros. A password longer than 32 bytes sends nothing.
	// Each request re-arms a 5 s LOCK_TIMEOUT.
	public void startSendUnlockCommand(String pswd) {
		String delayStr = "1";
		if (deviceInfo != null) {
			delayStr = deviceInfo.getOpenDelay();
		}
		int time = 1;
		if (TextUtils.isEmpty(delayStr) == false) {
			time = Integer.valueOf(delayStr);
		}
		if (time == 0) {
			time = 1;
		}
		int timeout = time;
		_TLV_V_Lock_Req lockRequest = new _TLV_V_Lock_Req();
		lockRequest.deviceId = 0;
		lockRequest.action = 1;
		lockRequest.channel = 0;
		lockRequest.delayTime = timeout;
 
		if (pswd.getBytes().length > 32) {
			return;

		}
		byte[] pwd = new byte[32];

		byte[] src = pswd.getBytes();
		final int count = src.length;
		for (int i = 0; i < count; i++) {
			pwd[i] = src[i];
		}

		if (count < 32) {
			pwd[count] = 0x00;
		}
		lockRequest.lockPwd = pwd;
		videoRelativeLayout.sendData2Device(TLV_T_LOCK_REQ,
				lockRequest.getRawData());

		handler.removeMessages(handler.LOCK_TIMEOUT);
		handler.sendEmptyMessageDelayed(handler.LOCK_TIMEOUT, 5000);
	}

	// Closes any open unlock dialog before showing a new one, so at most one is on screen.
	private void showLockInputDialog() {
		dismissLockInputDialog();
		dialogFragment = CustomFragmentDialog.newInstance(
				R.string.label_unlock_dialog);
		dialogFragment
				.show(getSupportFragmentManager(), "lock");
	}

	// Clears the field afterwards so a later call does not dismiss the same dialog again.
	private void dismissLockInputDialog() {
		if (dialogFragment != null) {
			dialogFragment.dismissAllowingStateLoss();
			dialogFragment.dismiss();
			dialogFragment = null;
		}
	}

	// Handles TLV replies from the device by type code. Lock and switch replies cancel their
	// timeouts before showing the result; a result of 1 means success. The 432 reply ends a
	// stream-quality switch.
	@Override
	public void onVideoIoCtrl(int iochar, byte[] data) {
		switch (iochar) {
		case TLV_T_LOCK_RSP:
			handler.removeMessages(handler.LOCK_TIMEOUT);
			_TLV_V_Lock_Rsp tlv = new _TLV_V_Lock_Rsp();
			tlv.deserialize(data);
			if (tlv.result == 1) {
				showToast(getString(R.string.result_unlock_suc));
			} else {
				Log.d("lock res", "re = " + tlv.result);
				showToast(getString(R.string.result_unlock_fail));

			}
			break;
		// On success SWITCH_SUCCESSED flips the local switch mirror. If parsing throws
		// IOException, the timeout is not removed and fires as a failure later.
		case TLV_T_REMOTE_CONTROL_SWITCH_RSP:
			try{
				_TLV_T_REMOTE_CONTROL_SWITCH_RSP mTLV_T_REMOTE_CONTROL_SWITCH_RSP = _TLV_T_REMOTE_CONTROL_SWITCH_RSP
					.deserialize(data, 0);
			if (mTLV_T_REMOTE_CONTROL_SWITCH_RSP.result == 1) {
				showToast("成功！");
				handler.sendEmptyMessage(handler.SWITCH_SUCCESSED);
			} else {
				Log.i("", "----");
				showToast("失败！");
			}
			handler.removeMessages(handler.SWITCH_TIME_OUT);
			Log.d("switch res", "re = "+ mTLV_T_REMOTE_CONTROL_SWITCH_RSP.result);
			}catch(IOException e){
				e.printStackTrace();
			}
			break;
		case 1072: // control stream response
			TLV_Control_Stream_Rsp tlv_Control_Stream_Rsp = new TLV_Control_Stream_Rsp();
			tlv_Control_Stream_Rsp.deserialize(data);
			int reslt = tlv_Control_Stream_Rsp.resuslt;
			break;
		// This callback may run off the UI thread, so the icon updates are posted there; isUpDate
		// is cleared to allow the next switch.
		case 432: {// 切换码流

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					isUpDate = false;
					img_straam.setImageResource(isHD ? R.drawable.newhd
							: R.drawable.selector_hd);
					img_straam2.setImageResource(isHD ? R.drawable.newhd
							: R.drawable.selector_hd);
					tv_vod.setVisibility(View.INVISIBLE);
				}
			});

		}
		}
	}

	// Only a value of 1 enables the feature icons; anything else disables them.
	@Override
	public void onVideoAuthed(int i) {
		boolean flag = i == 1;
		setIconFunctionEnable(flag);
	}

	@Override
	public void onVideoDisconnect(int i) {
		isDisconnect = true;
	}

	// Posts TALK_OPEN whatever res is, which cancels the talk timeout.
	@Override
	public void onVideoTalkResponse(int res) {
		 handler.sendEmptyMessage(handler.TALK_OPEN);
	}

	// Reacts only to the device named in the intent's "gid" extra (ignoring case) and only for
	// flags above 0. After a disconnect it replays at once; otherwise it replays only when nothing
	// is playing and the activity is in the foreground.
	public void onChanged(String gID, int flag) {
		String gidIntent = getIntent().getStringExtra("gid");
		if (gidIntent == null) {
			return;
		}
		if (gID.equalsIgnoreCase(gidIntent) && flag > 0) {
			if (isDisconnect) {
				isDisconnect = false; 
				sendPlayMsg();
			} else {
 
				if (videoRelativeLayout != null) {
					if (videoRelativeLayout.isPlaying() || !isPlaying) {
						return;
					}
					sendPlayMsg();
				}
			}
		}
	}

	// Passes the count through the handler so view and network work happens on the main thread.
	@Override
	public void onUpdateChannels(int channels) {
		Message msg = handler.obtainMessage();
		msg.what = handler.FRESH_CHANNEL;
		msg.arg1 = channels;
		handler.sendMessage(msg);
	}

	// Handles control-panel operations by code. With all views stopped, only 14 (play or stop all)
	// is accepted. Codes 5 to 10 map to PTZ commands at speed 2 that stop after 500 ms, e.g. 5
	// sends command 6 and 9 sends 0x0D.
	public void onPTZClick(View view, int operate) {
		Log.d("GlnkPlayActivity", "onPTZClick " + operate);
		if (source == null) {
			return;
		}
		if (videoRelativeLayout.isAllStop) {
			if (operate != 14) {
				return;
			}
		}
		switch (operate) {
		case 14: { // play or stop all
			// When isAllstop() is true, open talk and audio are turned off through their toggles
			// and every view is stopped. Otherwise the stopped channels are replayed and focus
			// moves to the first view.
			if (videoRelativeLayout.isAllstop()) {
				if (speaking) {
					openTalk();
				}
				if (volume) {
					openAudio();
				}
				recording = false;
				videoRelativeLayout.perFormStopAll();
			} else {
				playAllStop();
				videoRelativeLayout.isAllStop = false;
				videoRelativeLayout.setFocusView(videoRelativeLayout.mAllVideoViews[0]);
			}
			break;
		}
		case 0: // 拍照
			if ((bitmap_capture = videoRelativeLayout.getFrame()) != null) {
				if (Constants.NoLogin) {
					saveBitmaptoPng.save(this, bitmap_capture,
							dname, "log@localby.hy762458");
				} else {
					saveBitmaptoPng.save(this, bitmap_capture,
							dname, Constants.userName);
				}

				if (bitmap_capture != null) {
					if (bitmap_capture.isRecycled()) {
						bitmap_capture.recycle();
					}
				}

				bitmap_capture = null;
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.screenshot_fail, Toast.LENGTH_SHORT).show();
			}
			break;
		case 1: {// 视频录制
			IRecordState recordState = videoRelativeLayout
					.getFocusVideoRecordState();
			if (recordState == null) {
				recording = false;
				break;
			}
			recording = recordState.getRecording();
			if (recording) {
				String vidrc = "";
				if (Constants.NoLogin) {
					vidrc = saveBitmaptoPng.getName(getApplicationContext(),
							dname, "log@localby.hy762458");
				} else {
					vidrc = saveBitmaptoPng.getName(getApplicationContext(),
							dname, Constants.userName);
				}
				if (vidrc != "") {
					recordState.actionRecord(videoRelativeLayout, vidrc
							+ ".mp4");
				}
			} else {
				recordState.actionRecord(videoRelativeLayout, null);
			}
		}
			break;

		case 12: {// 切换码流
			IRecordState recordState = videoRelativeLayout
					.getFocusVideoRecordState();
			if (recordState == null) {
				recording = false;
				break;
			}
			recording = recordState.getRecording();
			if (!recording) {
				recordState.actionRecord(videoRelativeLayout, null);
			}
			videoRelativeLayout.actionSwitchStream();
		}
			break;
		// Listening is not toggled while two-way talk is active.
		case 2: // audio play
			if (speaking) {
				return;
			}
			openAudio();
			break;
		case 4: // switch screen orientation
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					| getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;
		case 3: // talk start
			openTalk();
			break;
		case 5:
			sendPTZ(6, 0x02, 500);
			break;
		case 6:
			sendPTZ(5, 0x02, 500);
			break;
		case 7:
			sendPTZ(7, 0x02, 500);
			break;
		case 8:
			sendPTZ(8, 0x02, 500);
			break;
		case 9:
			sendPTZ(0x0D, 0x02, 500);
			break;
		case 10:
			sendPTZ(8, 0x02, 500);
			break;
		case 13: // audio / video stream control
			actionControlVideo(((CheckBox) view).isChecked());
			break;
		default:
			break;
		}
	}

	// STOP_PTZ is queued even when nothing is playing; its handler checks again. Cancelling the
	// overlay hide keeps the controls visible while the camera moves.
	private void sendPTZ(int command, int speed, int stopDelay) {
		if (videoRelativeLayout != null && videoRelativeLayout.isPlaying()) {
			videoRelativeLayout.ptz(command, speed);
		}
		handler.sendEmptyMessageDelayed(handler.STOP_PTZ, stopDelay);
		handler.removeMessages(handler.DIMISS_CTRL_ICON);
	}

	// Replays every channel listed in stopchannels, skipping entries equal to 1024.
	public void playAllStop() {
		for (int channel : videoRelativeLayout.stopchannels) {
			if (channel == 1024) {
				continue;
			}
			play(channel);
		}
	}

	@Override
	public void updateOldFocusInfo(SingleVideoView oldFocusVideo,
			boolean oldstarted, boolean oldspeaking, boolean oldvolume) {
	}

	@Override
	public void updateNewFocusInfo(SingleVideoView oldFocusVideo,
			boolean oldstarted, boolean oldspeaking, boolean oldvolume,
			int ChannelNum, int position) {
		// In landscape a focus change restarts the 3 s overlay hide timer.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			handler.removeMessages(handler.DIMISS_CTRL_ICON);
			handler.sendEmptyMessageDelayed(handler.DIMISS_CTRL_ICON, 3000);
		}
		HorizontalScrollView horizontalScrollView = (HorizontalScrollView) this
				.findViewById(R.id.llayout_channel);
		// Scrolls the channel strip 85 dp per position, e.g. position 2 scrolls to 170 dp.
		horizontalScrollView.scrollTo(DataTools.dip2px(this, position * 85), 0);
	}

	// Keeps the two checkboxes in step with the video view: play-all follows isStop, and
	// change-view is checked when videosNumChildBy4 is 4.
	@Override
	public void updateVideoNumbers(int videosNumChildBy4, int videosNum,
			boolean isStop) {
		CheckBox btn_play_all = (CheckBox) findViewById(R.id.btn_play_all);
		btn_play_all.setChecked(isStop);
		CheckBox button = (CheckBox) findViewById(R.id.btn_change_view);
		button.setChecked(videosNumChildBy4 == 4);
	}

	// Sends two frames of type 1071: first a fixed two-byte payload, then the serialized request.
	// Checked sends audio 0 and video 1; unchecked sends audio 1 and video 0.
	private void actionControlVideo(boolean control) {
		videoRelativeLayout.sendData2Device(1071,
				new byte[] { 0x01, 0x00 });
		final TLV_Control_Stream_Req request = new TLV_Control_Stream_Req();
		request.audio = control ? 0 : 1;
		request.video = control ? 1 : 0;
		videoRelativeLayout.sendData2Device(1071,
				request.seriealize());
	}

	// Called for each alarm broadcast; a null message is ignored. The alarm is added to the
	// app-wide list and any previous prompt is closed. An alarm for this device gets a
	// single-button notice; one for another device gets connect and ignore buttons, and connect
	// reopens this screen on that device.
	public void haveMessgeCalling(String show, boolean isPlayingCurrent,
			final AlarmMessage alarmMessage) {
		if (alarmMessage == null) {
			return;
		}
		boolean isSameGID = alarmMessage.getGid().equals(gid);
		add2AppAlarmList(alarmMessage);
		if (dialogAllCueUtils != null) {
			dialogAllCueUtils.dissDialog();
		}
		if (isSameGID) {
			dialogAllCueUtils = new DialogAllCueUtils(GlnkPlayActivity.this,
					getString(R.string.cue_dialog), show,
					(int) (dialogWidth / 1.3), new DialogAllCueUtils.onSureListener() {
						@Override
						public void showDialogSure(Dialog dialog) {
							dialogAllCueUtils.dissDialog();
							dialogAllCueUtils = null;
						}
					});
		} else {
			dialogAllCueUtils = new DialogAllCueUtils(GlnkPlayActivity.this,
					getString(R.string.cue_dialog), show,
					new DialogAllCueUtils.onPositiveListener() {
						@Override
						public void showDialogPositive(Dialog dialog) {
							dialog.dismiss();
							toNewWatch(alarmMessage);
						}
					}, new DialogAllCueUtils.onNegativeListener() {
						@Override
						public void showDialogNegative(Dialog dialog) {
							dialog.dismiss();
						}
					}, getString(R.string.connect),
					getString(R.string.ignore));
		}
		dialogAllCueUtils.setCanceledOnTouchOutside(false);
		dialogAllCueUtils.showDialog((int) (dialogWidth / 1.3));
	}

	// Keeps the newest alarm first in a list created lazily on the application object. A list of
	// more than 7 loses its last element before the insert, so it holds at most 8; e.g. 8 entries
	// become 7, then 8 again.
	private void add2AppAlarmList(AlarmMessage message) {
		GlnkApplication application = (GlnkApplication) getApplication();
		LinkedList<AlarmMessage> linkedList2 = application.getAlarmMessageList();
		if (linkedList2 == null) {
			linkedList2 = new LinkedList<AlarmMessage>();
			application.setAlarmMessageList(linkedList2);
		}
		if (linkedList2.size() > 7) {
			linkedList2.remove(linkedList2.size() - 1);
		}
		linkedList2.add(0, message);
	}

	// Relaunches this activity with CLEAR_TOP for the alarmed device. "_com_from" = "alarm" makes
	// the first frame open talk, and "_gid" serves as the fallback id. When the device is in
	// Constants.listServer, its credentials and type are added and its alarm channel is set from
	// the message.
	private void toNewWatch(AlarmMessage message) {
		Intent intent = new Intent(this, GlnkPlayActivity.class);
		intent.putExtra("_com_from", "alarm");
		intent.putExtra("_gid", message.gid());
		DeviceInfo selectedInfo = null;

		for (DeviceInfo device : Constants.listServer) {
			if (device.getDevno().equals(message.gid())) {
				selectedInfo = device;
				break;
			}
		}

		if (selectedInfo != null) {
			intent.putExtra("gid", selectedInfo.getDevno());
			intent.putExtra("user", selectedInfo.getDevuser());
			intent.putExtra("pswd", selectedInfo.getDevpwd());
			intent.putExtra("gidtype", selectedInfo.getGidtype());
			selectedInfo.setAlarmChannel(Integer.valueOf(message.channelId()));
			intent.putExtra("device", selectedInfo);
		}

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	// 接收弹窗
	class showDiaglogReceiver extends BroadcastReceiver {
		/**
		 * Pulls the alarm payload and dialog text out of the broadcast and hands them to
		 * haveMessgeCalling.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isPlayingCurrentNotify = intent.getBooleanExtra(
					"isPlayingCurrentNotify", false);
			AlarmMessage alarmMessage = (AlarmMessage) intent
					.getSerializableExtra("alarmMessage");
			String show = intent.getStringExtra("showdialogcontent");
			haveMessgeCalling(show, isPlayingCurrentNotify, alarmMessage);
		}
	}

	@Override
	public void onVideoIOCtrlByManu(byte[] data) {
	}

	@Override
	public void onVideoRemoteFileEOF() {
	}

	@Override
	public void onVideoRemoteFileResp(int indexPlaying, int videoRef, int order){
	}

	// Acts only on the device-status change action; the device's status is looked up in
	// DeviceStatusManager's map, and unknown ids are ignored. The status value is passed to
	// onChanged as its flag.
	private BroadcastReceiver deviceStatusListener = new BroadcastReceiver(){
		 
			@Override
			public void onReceive(Context context, Intent intent) {

				if(intent.getAction().equalsIgnoreCase("com.jaldezo.DeviceStatusManager.OnChanged.CALL"))
				{
					String devId =(String) intent.getExtras().get("devId");
					ConcurrentHashMap<String,DeviceStatusManager.DeviceStatusObject> map = DeviceStatusManager.getInstance().getStatusMap();
					if(map.containsKey(devId))
					{
						DeviceStatusManager.DeviceStatusObject obj = map.get(devId);
						onChanged(devId,obj.getDevStatus());
					}
				}
			}
		};

}
