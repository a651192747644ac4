/*
 * Plays back recorded alarm video for one device, either from the device through GlnkDataSource or
 * from cloud storage through AliOSSDataSource, chosen by whether the file name contains
 * TestSplit.CLOUD_FILE_EX. onCreate reads the file name and device id from the intent, looks up
 * the device's credentials in Constants.listServer and fills the timeline panel with every file
 * name passed in. Picking a file on the timeline posts to MyHandler, which tears down the previous
 * window and sources, rebuilds them and starts playback. Device files are then requested in
 * onAuthorized and started in onRemoteFileResp. End-of-file and disconnect callbacks advance the
 * timeline to its next file.
 */
package com.pritevo.anycam.activity.message;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.video.VideoWindow;
import com.pritevo.anycam.activity.video.ViewTouchListener;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.handle.FourIconHandler;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.utils.saveBitmaptoPng;
import com.pritevo.anycam.views.FourIconView;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.anycam.views.timeline.ScalePanel;
import com.pritevo.anycam.views.timeline.TVideoFile;
import com.pritevo.anycam.views.timeline.utilsforTL.TestSplit;

import glnk.client.GlnkClient;
import glnk.client.RecPlayCtrl;
import glnk.media.AView;
import glnk.media.AViewRenderer;
import glnk.media.AliOSSDataSource;
import glnk.media.GlnkDataSource;
import glnk.media.GlnkDataSourceListener;
import glnk.media.VideoRenderer;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the listener for the renderer and for both data sources, so every SDK callback for the
 * current playback lands here; many of them are left empty.
 */
public class AlarmMediaPlay extends BaseActivity implements
		VideoRenderer.OnVideoSizeChangedListener, GlnkDataSourceListener,
		AliOSSDataSource.AliOSSDataSourceListener, View.OnClickListener {

	private LinearLayout lin = null;
	/**
	 * 视频窗口
	 */
	private VideoWindow vwin;
	/**
	 * Container the VideoWindow is placed into; it is looked up inside lin in onCreate and passed
	 * to VideoWindow by initVwin.
	 */
	private RelativeLayout layout = null;
	/**
	 * Reused bounds for the video window, recomputed by initVideoWindowLayout on each LAYOUT_INIT.
	 */
	private Rect rect = new Rect();
	private int screenWidth;
	private int screenHeight;
	/**
	 * 设备屏幕方向：1 横屏，2 竖屏
	 */
	int orientationMode = 1;
	private final String TAG = AlarmMediaPlay.class.getSimpleName();
	/** 设备id：ttxxxxxxxxxx */
	String devicegid = "tt01c60b7b";
	/** 设备登陆名 */
	String deviceaccount = "admin";
	/** 设备登陆密码 */
	String devicepswd = "admin";
	/** 设备通信模式 */
	String mDeviceComid = "";
	/** 消息中心传递过来的文件名 */
	String mFileName = null;
	/** 消息中心传递过来的多文件名 */
	List<String> allfilename = null;
	/** 截屏的位图数据 */
	Bitmap bitmap_capture = null;
	/** 监听标志 */
	boolean volume = false;
	/** 录像标志 */
	boolean recording = false;
	/**
	 * Device name from DeviceInfo, passed to saveBitmaptoPng for screenshot and recording names;
	 * it is set to empty when the device is not found.
	 */
	String dname;
	TitleBarView titlebar;
	FourIconView fourIconView;

	ImageView v1;
	ImageView v2;
	ImageView v3;
	ImageView v4;
	/**
	 * Device playback source, created lazily by PLAY_FROM_TIME or play() and released and nulled
	 * by stop(), so any code using it must expect null between files and during cloud playback.
	 */
	GlnkDataSource source;

	/**
	 * These start-time fields are filled by parseLocalFileName and read by the VOD_PLAY branch of
	 * MyHandler for time-based requests.
	 */
	private Integer nStartYear;
	private Integer nStartMonth;
	private Integer nStartDay;
	private Integer nStartHour;
	private Integer nStartMinth;
	private Integer nStartSec;
	public String Tpye;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		ExitApplication.getInstance().add(this);
		// The window feature and flags are set before setContentView because requestWindowFeature
		// throws once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

		setContentView(R.layout.layout_alarmmedia);

		// The SDK is initialised here, before any GlnkDataSource is created by play() or the
		// handler.
		SDKinitUtil.initGlnkSDK();
		// 设置标题
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle(R.string.title_history);
		// 四合一控制面板，设置截屏、录像、监听的点击事件
		fourIconView = (FourIconView) findViewById(R.id.four_icon);
		// Some panel controls start disabled until VOD_PLAY or playCloudFile calls setSomeEnable.
		fourIconView.setSomeUnEnable();
			
		// The landscape overlay panel mirrors the ima_1 to ima_4 buttons handled in onClick and
		// shares the recording and volume flags with them, so both icon sets are updated together.
		fourIconView.setFourIconClickListener(new FourIconHandler() {

			@Override
			public void takephoto() {
              // A null frame is reported as a failed screenshot instead of being saved.
              bitmap_capture = vwin.getFrame();
				
				if (bitmap_capture != null) {
					saveBitmaptoPng.save(getApplicationContext(), bitmap_capture, dname, Constants.userName);
					if (bitmap_capture != null) {
						if (bitmap_capture.isRecycled()) {
							bitmap_capture.recycle();
						}
					}
					// The reference is cleared after saving so onPause finds nothing left to
					// recycle.
					bitmap_capture = null;
				} else {
					Toast.makeText(
							getApplicationContext(), R.string.screenshot_fail,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void record() {
				// The flag is flipped first and both icon sets updated; the new state then decides
				// whether recording starts or stops on the device source.
				if (recording) {
					fourIconView.setrecordImage(R.drawable.video_small_grey);
					ImageView v2 = (ImageView) findViewById(R.id.ima_2);
					v2.setImageResource(R.drawable.video_small_grey);
					Toast.makeText(getApplicationContext(), R.string.stop_record,
							Toast.LENGTH_SHORT).show();

					recording = false;
				} else {
					fourIconView.setrecordImage(R.drawable.video_small_grey_off);
					ImageView v2 = (ImageView) findViewById(R.id.ima_2);
					v2.setImageResource(R.drawable.video_small_grey_off);
					Toast.makeText(getApplicationContext(), R.string.start_record,
							Toast.LENGTH_SHORT).show();
					recording = true;
				}

				// Recording only goes through the device source; when source is null, as after
				// playCloudFile's stop(), only the flag and icons toggle.
				if (recording && source != null) {
					String fileName = saveBitmaptoPng.getName(getApplicationContext(), dname, Constants.userName);
					if (fileName != "") {
						source.startRecordVideo(5, fileName + ".mp4");
					}
				} else if (source != null) {
					source.stopRecordVideo();
				}

			}

			@Override
			public void listen() {
				if (volume) {
					fourIconView.setlistenImage(R.drawable.volume_small_grey_off);
					ImageView v3 = (ImageView) findViewById(R.id.ima_3);
					v3.setImageResource(R.drawable.volume_small_grey_off);
					volume = false;

				} else {
					fourIconView.setlistenImage(R.drawable.volume_small_grey_on);
					ImageView v3 = (ImageView) findViewById(R.id.ima_3);
					v3.setImageResource(R.drawable.volume_small_grey_on);
					volume = true;
				}

				// Audio goes to the source that matches the current file: device files use source,
				// cloud files use mAliOSSDataSource.
				if (!mFileName.contains(TestSplit.CLOUD_FILE_EX)) {

					if(volume){
						// Returns without tracking while the source reports talking; the flag and
						// icons above have already switched on.
						if(source.isTalking()){
							System.out.println("tracking or talking");
							return;
						}
						int res = source.startTracking();
						System.out.println("startTracking: " + res);
					}else{
						source.stopTracking();
					}

				} else {// 云文件
					if (volume) {
						int res = mAliOSSDataSource.startTracking();
						System.out.println("startTracking: " + res);
					} else {
						mAliOSSDataSource.stopTracking();
					}

				}
			}

			@Override
			public void fullscreen() {

				// from Landscape to Portrait
				if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
						|| getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
					// Only landscape or sensor requests are changed; in portrait this callback
					// leaves the orientation as it is.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		});

		// 取得下一步Activity的传值
		Intent myIntent = getIntent();
		// The name is used right below, and a local name must have the underscore layout
		// parseLocalFileName reads.
		mFileName = myIntent.getStringExtra("alarmmedia");// 取得文件名
		Log.e(TAG, "onCreate mfileName = " + mFileName);

		// Cloud names skip this, so Tpye and the start fields stay null for them until a local
		// file is picked on the timeline.
		if(!mFileName.contains(TestSplit.CLOUD_FILE_EX)){
			parseLocalFileName(mFileName);
		}
		
		

		devicegid = myIntent.getStringExtra("gid");// 取得设备id
		DeviceInfo deviceInfo = getDeviceInfoByGid(devicegid);

		// Without a matching device, setup stops here, so no timeline, window, button listeners or
		// playback are initialised.
		if (deviceInfo == null) {
			dname = "";
			return;
		} else {
			dname = deviceInfo.getDevname();
			deviceaccount = deviceInfo.getDevuser();
			devicepswd = deviceInfo.getDevpwd();
			// The communication mode is only used as metadata for the cloud source in
			// playCloudFile.
			mDeviceComid = deviceInfo.getComid();// 得到当前设备的通信模式
		}

		// The timeline must exist before changeLayout, whose relocateTimeScale touches mScalePanel
		// in portrait, and before getVideoTimeDataAndDraw fills it.
		initTimeScaleTable();

		// changeLayout posts LAYOUT_INIT; that message runs after onCreate returns, by which time
		// layout has been found on the lines below.
		changeLayout(getResources().getConfiguration());
		// getVideoTimeDataAndDraw iterates this list, so the intent is expected to carry it.
		allfilename = myIntent.getStringArrayListExtra("allfilename");
		lin = (LinearLayout) findViewById(R.id.linall);
		layout = (RelativeLayout) lin.findViewById(R.id.video_window1);
		initListener();

		v1 = (ImageView) findViewById(R.id.ima_1);
		v2 = (ImageView) findViewById(R.id.ima_2);
		v3 = (ImageView) findViewById(R.id.ima_3);
		v4 = (ImageView) findViewById(R.id.ima_4);
		// Screenshot, record and listen stay disabled until VOD_PLAY or playCloudFile enables
		// them; ima_4 stays usable.
		v1.setEnabled(false);
		v2.setEnabled(false);
		v3.setEnabled(false);
		getVideoTimeDataAndDraw();
	}

	/**
	 * The timeline drives playback through its change listener and is advanced by playNextFile.
	 */
	private ScalePanel mScalePanel;// 那个进度条控件

	/**
	 * Hooks the timeline's file-selection callback to playback and, when a file name is known,
	 * moves the timeline to the time encoded at the start of that name.
	 */
	private void initTimeScaleTable() {
		mScalePanel = (ScalePanel) findViewById(R.id.scalepanel);

		/**
		 * 进度条数据变化改变后的监听，在这里进行播放功能
		 */
		mScalePanel.setValueChangeListener(new ScalePanel.OnPannelValueChangeListener() {
			@Override
			public void onValueChangeEnd(Calendar calendar) {

			}

			@Override
			public void onValueChange(float value) {
			}

			@Override
			public void onValueChangeAndGetFileName(String filename) {
				Log.e(TAG, "from  value change " + filename);

				if(filename.contains(TestSplit.CLOUD_FILE_EX)){ 
					//云
					mFileName = filename;
					// The cloud path needs no parsing; playCloudFile builds the object path from
					// devicegid and mFileName.
					handler.sendEmptyMessage(handler.PLAY_CLOUD_FILE);
				} else {
					//本地


					Message msg = handler.obtainMessage(handler.PLAY_FROM_TIME,
							filename);
					// mFileName and the parsed start fields are updated before the message is
					// handled, because onAuthorized and VOD_PLAY read them later.
					mFileName = filename;
					parseLocalFileName(filename);
					handler.sendMessage(msg);
				}

			}
		});

		if (mFileName == null) {
			return;
		}
		String tempFileName;
		// Keeps the last path segment, then cuts it at the first '-' or, if there is none, the
		// first '_'; for example dir/AAAA_BBBB becomes AAAA, which is then parsed as
		// yyyyMMddHHmmss.
		tempFileName = mFileName.substring(mFileName.lastIndexOf("/") + 1);

		if (tempFileName.contains("-")) {
			tempFileName = tempFileName.substring(0,
					tempFileName.indexOf("-"));
		} else if (tempFileName.contains("_")) {
			tempFileName = tempFileName.substring(0,
					tempFileName.indexOf("_"));
		}

		Calendar instance = Calendar.getInstance();
		SimpleDateFormat myFmt2 = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.getDefault());

		// When the prefix does not parse, the exception is only printed and the timeline keeps its
		// previous calendar.
		try {
			Log.d(TAG, tempFileName);
			instance.setTime(myFmt2.parse(tempFileName));
			mScalePanel.setCalendar(instance);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private void parseLocalFileName(String fileName) {
		// A name with fewer than four '_' fields makes the index below throw
		// ArrayIndexOutOfBoundsException; cloud names are never passed here by either caller.
		String[] sourceStrArray = fileName.split("_");
		// The name is split on "_": field 1 holds the start time as yyyyMMddHHmmss and the first
		// character of field 3 is the request type used by VOD_PLAY.
		Tpye =sourceStrArray[3].substring(0,1);
		String time =sourceStrArray[1]; 
		// Fixed offsets need field 1 to have at least 14 characters: 0-4 year, 4-6 month, 6-8 day,
		// 8-10 hour, 10-12 minute, 12-14 second; a shorter field throws
		// StringIndexOutOfBoundsException and non-digits throw NumberFormatException.
		nStartYear = Integer.valueOf( time.substring( 0, 4 ) );
		nStartMonth = Integer.valueOf( time.substring( 4, 6 ) );
		nStartDay = Integer.valueOf( time.substring( 6, 8 ) );
		nStartHour =  Integer.valueOf( time.substring( 8, 10 ) );
		nStartMinth = Integer.valueOf( time.substring( 10, 12 ) );
		nStartSec = Integer.valueOf( time.substring( 12, 14 ) );
	}

	/**
	 * One map per file name with the keys fileName and gid, the input TestSplit splits into
	 * TVideoFile entries.
	 */
	private ArrayList<HashMap<String, Object>> list0 = new ArrayList<HashMap<String, Object>>();
	private ArrayList<TVideoFile> mVIdeoFiles = new ArrayList<TVideoFile>();

	/**
	 * Builds timeline entries for every file passed in, local and cloud, sorts them by
	 * TVideoFile's natural order, points the timeline at the entry matching mFileName ignoring
	 * case, and then hands the whole list over.
	 */
	private void getVideoTimeDataAndDraw() {

		for (int i = 0; i < allfilename.size(); i++) {
			HashMap<String, Object> map0 = new HashMap<String, Object>();
			map0.put("fileName", allfilename.get(i));
			map0.put("gid", devicegid);
			list0.add(map0);
		}
		mVIdeoFiles = TestSplit.getTimeVideo_FileBothLocalAndCloud(list0,
				"_");
		// With no entries the timeline gets no data and keeps whatever calendar initTimeScaleTable
		// set.
		if(!mVIdeoFiles.isEmpty()){
			Collections.sort(mVIdeoFiles);

			int size = mVIdeoFiles.size();
			for (int i = 0; i < size; i++) {
				TVideoFile file = mVIdeoFiles.get(i);
				// Only the first match is used; if none matches, the timeline still receives the
				// data but no current file is set.
				if (mFileName.equalsIgnoreCase(file.fileName)) {
					mScalePanel.setCalendar(file.getStartTimeInMills());
					mScalePanel.setCurrentFile(file);
					break;
				}
			}
			mScalePanel.setTimeData(mVIdeoFiles);

		}
		Log.d(TAG, "size = " + mVIdeoFiles.size());

	}

	/**
	 * Creates the window at most once per playback; stop() nulls vwin so the next play path builds
	 * a fresh one.
	 */
	private void initVwin() {
		if (vwin == null) {// 没初始化过
			vwin = new VideoWindow(AlarmMediaPlay.this, 0, layout,
					2);
			vwin.setOnVideoSizeChangedListener(this);

		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		changeLayout(newConfig);
	}

	/**
	 * Landscape shows the overlay panel and hides the title bar, portrait does the reverse;
	 * orientationMode records which for initVideoWindowLayout, reached later through LAYOUT_INIT.
	 * Any other orientation value keeps the previous mode.
	 */
	private void changeLayout(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			fourIconView.setVisibility(View.VISIBLE);
			titlebar.setVisibility(View.GONE);
			orientationMode = 1;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			fourIconView.setVisibility(View.GONE);
			titlebar.setVisibility(View.VISIBLE);
			orientationMode = 2;
		}
		handler.sendEmptyMessage(handler.LAYOUT_INIT);
		relocateTimeScale(newConfig.orientation);
	}

	/**
	 * 方向切换时重新设置时间轴位置
	 */
	private void relocateTimeScale(int orientation) {
		// The timeline container is aligned to the top in landscape and to the bottom in portrait;
		// the timeline is made visible only in the portrait branch.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else {
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mScalePanel.setVisibility(View.VISIBLE);
		}
		findViewById(R.id.paintView_rela).setLayoutParams(lp);
	}

	/**
	 * Holds the activity weakly so queued messages do not keep a finished activity reachable;
	 * onDestroy also removes pending messages.
	 */
	private static class MyHandler extends Handler {

		WeakReference<AlarmMediaPlay> mActivity = null;

		public MyHandler(AlarmMediaPlay activity) {
			super();
			mActivity = new WeakReference<AlarmMediaPlay>(activity);
		}

		/**
		 * The device chain runs PLAY_FROM_TIME, LAYOUT_INIT, VIDEO_PLAY, then VOD_PLAY from
		 * onAuthorized and START_PLAY from onRemoteFileResp; PLAY_CLOUD_FILE starts the cloud
		 * path.
		 */
		final int LAYOUT_INIT = 23;
		final int VIDEO_PLAY = 24;
		final int VOD_PLAY = 25;
		final int PLAY_FROM_TIME = 26;
		final int START_PLAY = 27;
		final int PLAY_CLOUD_FILE = 28;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AlarmMediaPlay act = mActivity.get();

			if (mActivity == null) {
				return;
			}

			switch (msg.what) {
	
			case VOD_PLAY:
				if (act.vwin != null) {
					// The source is read from the window, and msg.obj is the mFileName sent by
					// onAuthorized.
					GlnkDataSource source = (GlnkDataSource) act.vwin
							.getDataSource();
					
					// Type "0" requests the file by name. Type "1" requests it by the start time
					// parsed from the file's name. Any other type sends no request but still
					// enables the controls.
					if(act.Tpye.equals("0")){
						source.remoteFileRequest(msg.obj + "");
					}else if(act.Tpye.equals("1")){
						source.remoteFileRequest2( act.nStartYear,
								act.nStartMonth,act. nStartDay,
								act.nStartHour, act.nStartMinth, act.nStartSec);
					}
					act.v1.setEnabled(true);
					act.v2.setEnabled(true);
					act.v3.setEnabled(true);
					act.fourIconView.setSomeEnable();
					
				} else {
					Log.e(act.TAG, "vwin = null ");
				}
				break;
			case LAYOUT_INIT:
				act.initVideoWindowLayout();
				break;
			case VIDEO_PLAY:
				act.play();

				break;

			// Tears down any previous playback, then rebuilds the source and window; the queued
			// order LAYOUT_INIT then VIDEO_PLAY sizes the window before play() attaches the
			// source.
			case PLAY_FROM_TIME: {

				act.stop();

				// stop() has just nulled source, so a new one is created here and play() reuses
				// it.
				if (act.source == null) {
					act.source = new GlnkDataSource(GlnkClient.getInstance());
				}
				
				act.initVwin();
				sendEmptyMessage(LAYOUT_INIT);

				// A zero delay still queues VIDEO_PLAY behind LAYOUT_INIT rather than running it
				// now.
				sendEmptyMessageDelayed(VIDEO_PLAY, 0);
			}
				break;
			case PLAY_CLOUD_FILE:
				act.playCloudFile();
				break;
			case START_PLAY:

				// Sends Play_Ctrl_Start on the device channel after onRemoteFileResp reports a
				// successful request; the result is only logged.
				GlnkDataSource source = (GlnkDataSource) act.vwin
						.getDataSource();
				
				int res2 = source.getGlnkChannel().remoteFileCtrlRequest(
						RecPlayCtrl.Play_Ctrl_Start, 0, 0, msg.arg1);
				
				Log.v(act.TAG, "Play_Ctrl_Start  = " + res2);

				break;

			default:
				break;
			}
		}

	}

	/**
	 * 视频界面画面显示大小和位置处理
	 */
	private void initVideoWindowLayout() {

		// Width is always the screen width; height is 3/7 of the screen height in portrait, e.g.
		// 1080x1920 gives 5760/7 = 822, and in landscape screenWidth times
		// screenHeight/screenWidth, e.g. 1920x1080 gives 1920 * 0.5625 = 1080.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		float height = 0.0f;

		// Landscape goes fullscreen and portrait clears it, so the status bar returns along with
		// the title bar.
		if (orientationMode == 1) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if (orientationMode == 2) {
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		if (orientationMode == 2) {
			height = (float) screenWidth / screenHeight;
		}
		if (orientationMode == 1) {
			height = (float) screenHeight / screenWidth;
		}

		rect.left = 0;
		rect.top = 0;
		rect.right = screenWidth;
		if (orientationMode == 2) {
			rect.bottom = (screenHeight * 3 / 7);

		} else {
			rect.bottom = (int) (screenWidth * height);

		}

		// LAYOUT_INIT can arrive before any playback, as from onCreate's changeLayout, so the
		// window is created here when needed.
		if (vwin == null) {// 没初始化过
			initVwin();
		}

		vwin.setLayoutParams(rect, 0);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// 防止内存溢出
		if (bitmap_capture != null) {
			bitmap_capture.recycle();
			bitmap_capture = null;
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		stop();
		// Pending messages are removed so none runs after teardown and rebuilds a window for this
		// activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Attaches the device source to the window and starts it; the chosen file is requested later
	 * in onAuthorized, which reaches this activity as the source's listener. The setMetaData
	 * result is only logged.
	 */
	private void play() {
		if (source == null) {
			source = new GlnkDataSource(GlnkClient.getInstance());
		}
		int dd = source.setMetaData("" + devicegid, "" + deviceaccount, ""
				+ devicepswd, 0, 2, 2);
		// The listener is set before start so onAuthorized, onRemoteFileResp and the end-of-file
		// callbacks reach this activity.
		source.setGlnkDataSourceListener(this);
		if (vwin != null) {
			vwin.setDataSource(source);
		}
		Log.d(TAG, "play re = " + dd + mFileName);

		if (vwin != null) {
			// The touch listener gets no window array; it reads the target VideoWindow from each
			// view's tag instead.
			vwin.setViewTouchListener(new WindowTouchListener(null));
			vwin.start();
		}
	}

	/**
	 * Cloud source; like source it is nulled by stop(), so it exists from playCloudFile until the
	 * next stop().
	 */
	private AliOSSDataSource mAliOSSDataSource = null;

	/**
	 * 播放云端录像文件
	 */
	private void playCloudFile() {
		stop();
		this.initVwin();

		// LAYOUT_INIT is only queued, so the window is sized after start() below rather than
		// before it.
		handler.sendEmptyMessage(handler.LAYOUT_INIT);
		if (mAliOSSDataSource == null) {
			mAliOSSDataSource = new AliOSSDataSource();
		}
		mAliOSSDataSource.setAliOSSDataSourceListener(this);
		// The object path is devicegid, a slash, then mFileName, e.g. gid G and file F give G/F;
		// the result is only logged.
		int result = mAliOSSDataSource.setMetaData(mDeviceComid, devicegid,devicegid + "/" + mFileName);
        // Unlike the device path, the controls are enabled right away without waiting for an
        // authorization callback.
        v1.setEnabled(true);
        v2.setEnabled(true);
        v3.setEnabled(true);
		fourIconView.setSomeEnable();
		
		if (vwin != null) {
			vwin.setDataSource(mAliOSSDataSource);
		}
		Log.d(TAG, "play re = " + result + mFileName);

		if (vwin != null) {
			vwin.setViewTouchListener(new WindowTouchListener(null));
			vwin.start();
		}
		
	}

	/**
	 * 根据gid得到设备信息对象
	 */
	private DeviceInfo getDeviceInfoByGid(String gid) {
		// Linear search comparing device numbers ignoring case; the first match wins, and null
		// covers a missing list, an empty list or no match.
		if (Constants.listServer == null) {
			return null;
		} else if (Constants.listServer.isEmpty()) {
			return null;
		}
		int size = Constants.listServer.size();
		DeviceInfo deviceInfo = null;
		for (int i = 0; i < size; i++) {
			if (Constants.listServer.get(i).getDevno().equalsIgnoreCase(gid)) {
				deviceInfo = Constants.listServer.get(i);
				return deviceInfo;
			}
		}
		return null;
	}

	/**
	 * Releases the window, then the device source, then the cloud source, nulling each so the next
	 * play path rebuilds them; with nothing playing it does nothing.
	 */
	private void stop() {
		if (vwin != null) {
			vwin.stop();
			vwin.release();
			vwin = null;
		}

		if (source != null) {
			source.stop();
			source.release();
			source = null;
		}

		if (mAliOSSDataSource != null) {
			mAliOSSDataSource.stop();
			mAliOSSDataSource.release();
			mAliOSSDataSource = null;
		}
	}

	@Override
	public void onVideoSizeChanged(VideoRenderer renderer, int width, int height) {
		// Lets the window fit itself to the reported video size; ignored once stop() has cleared
		// the window.
		if (vwin != null)
			vwin.winSizeReset(width, height);
	}

	@Override
	protected void initListener() {
		findViewById(R.id.ima_1).setOnClickListener(this);
		findViewById(R.id.ima_2).setOnClickListener(this);
		findViewById(R.id.ima_3).setOnClickListener(this);
		findViewById(R.id.ima_4).setOnClickListener(this);
	}

	/**
	 * 播放下一个文件
	 */
	private void playNextFile() {
		// The choice of the next file is left to the timeline panel.
		if (mScalePanel != null) {
			mScalePanel.playNextVideoFile();
		}
	}

	@Override
	public void onAuthorized(int arg0) {
		// Runs once the device source is authorized; the file request needs mFileName.
		if (mFileName == null) {
			return;
		}

		// If the window has no renderer, a black AView-backed renderer is attached first; either
		// way VOD_PLAY carries mFileName to the file request.
		if (vwin != null && vwin.mRenderer != null) {
			Message msg = handler.obtainMessage(handler.VOD_PLAY, mFileName);
			handler.sendMessage(msg);
		} else {
			AView aView = new AView(getApplicationContext());
			aView.setBackgroundColor(Color.BLACK);

			initVwin();
			vwin.mRenderer = new AViewRenderer(getApplicationContext(), aView);

			Message msg = handler.obtainMessage(handler.VOD_PLAY, mFileName);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onReConnecting() {

	}

	@Override
	public void onConnecting() {

	}

	@Override
	public void onConnected(int arg0, String fwdAddr, int fwdPort) {

	}

	@Override
	public void onDisconnected(int arg0) {
		Log.d(TAG, "onDisconnected");
		// A dropped device connection is handled like end of file and moves to the next timeline
		// file.
		playNextFile();
	}

	@Override
	public void onTalkingResp(int arg0) {

	}

	@Override
	public void onIOCtrl(int arg0, byte[] arg1) {

	}

	@Override
	public void onIOCtrlByManu(byte[] arg0) {

	}

	@Override
	public void onVideoData(byte[] arg0, int arg1, int arg2, boolean arg3) {

	}

	@Override
	public void onVideoFrameRate(int arg0) {

	}

	@Override
	public void onAppVideoFrameRate(int arg0) {

	}

	@Override
	public void onAudioData(byte[] arg0, int arg1) {

	}

	@Override
	public void onDataRate(int arg0) {

	}

	public void onLocalFileOpenResp(int arg0) {

	}

	public void onRecvDevRecVersion(int majorVersion, int minorVersion) {

	}

	@Override
	public void onLocalFileOpenResp(int arg0, int arg1) {

	}

	@Override
	public void onOpenVideoProcess(int arg0) {

	}

	@Override
	public void onLocalFilePlayingStamp(int arg0) {

	}

	@Override
	public void onLocalFileEOF() {

	}

	@Override
	public void onPermision(int arg0) {

	}

	@Override
	public void onModeChanged(int arg0, String arg1, int arg2) {

	}

	@Override
	public void onJsonDataRsp(byte[] arg0) {

	}

	@Override
	public void onGetFwdAddr(int arg0, String content, int arg1) {

	}

	@Override
	public void onRemoteFileEOF() {
		Log.d(TAG, "onRemoteFileEOF");
		playNextFile();
	}

	@Override
	public void onRemoteFileResp(int cmd, int play_result, int play_stamp) {
		Log.d(TAG, "onRemoteFileResp = " + cmd + " arg1" + play_result
				+ " arg2" + play_stamp);
		// Play_Ctrl_Start
		if (play_result == 0 && cmd == 2) {
			// Other commands and any nonzero result are only logged.
			Message msg = handler.obtainMessage(handler.START_PLAY,
					Integer.valueOf(play_stamp));
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onEndOfFileCtrl(int arg0) {

	}

	@Override
	public void onEnds(AliOSSDataSource arg0, int arg1) {
		// The end of cloud playback advances the timeline the same way onRemoteFileEOF does.
		playNextFile();
	}

	

	@Override
	public void onClick(View v) {
		// The ima_1 to ima_4 buttons do the same as the FourIconHandler callbacks, except that
		// ima_4 requests landscape where the panel's fullscreen requests portrait.
		switch (v.getId()) {
		case R.id.ima_1:
			
             		bitmap_capture = vwin.getFrame();
			
			if (bitmap_capture != null) {
				saveBitmaptoPng.save(this, bitmap_capture, dname,
						Constants.userName);
				if (bitmap_capture != null) {
					if (bitmap_capture.isRecycled()) {
						bitmap_capture.recycle();
					}
					bitmap_capture = null;
				}

			} else {
				Toast.makeText(
						getApplicationContext(),
						R.string.screenshot_fail,
						Toast.LENGTH_SHORT).show();
			}

			break;

		case R.id.ima_2:
			ImageView v2 = (ImageView) findViewById(R.id.ima_2);
			if (recording) {
				v2.setImageResource(R.drawable.video_small_grey);
				fourIconView.setrecordImage(R.drawable.video_small_grey);
				Toast.makeText(getApplicationContext(), R.string.stop_record,
						Toast.LENGTH_SHORT).show();

				recording = false;
			} else {
				v2.setImageResource(R.drawable.video_small_grey_off);
				fourIconView.setrecordImage(R.drawable.video_small_grey_off);
				Toast.makeText(getApplicationContext(), R.string.start_record,
						Toast.LENGTH_SHORT).show();
				recording = true;
			}

			if (recording && source != null) {
				String fileName = saveBitmaptoPng.getName(getApplicationContext(), dname, Constants.userName);
				if (fileName != "") {
					source.startRecordVideo(5, fileName + ".mp4");
				}
			} else if (source != null) {
				source.stopRecordVideo();
			}
			break;
		case R.id.ima_3:

			ImageView v3 = (ImageView) findViewById(R.id.ima_3);
			if (volume) {
				v3.setImageResource(R.drawable.volume_small_grey_off);
				fourIconView.setlistenImage(R.drawable.volume_small_grey_off);
				volume = false;
			} else {
				v3.setImageResource(R.drawable.volume_small_grey_on);
				fourIconView.setlistenImage(R.drawable.volume_small_grey_on);
				volume = true;
			}

			// The current file decides the source: device files need source and cloud files need
			// mAliOSSDataSource, each set by its own play path.
			if (!mFileName.contains(TestSplit.CLOUD_FILE_EX)) {

                if(volume){
                	if(source.isTalking()){
						System.out.println("tracking or talking");
					return;
					}
                	int res = source.startTracking();
                	System.out.println("startTracking: " + res);
                }else{
    				source.stopTracking();
                }
			} else {// 云端文件
				if (volume) {
                  int res = mAliOSSDataSource.startTracking();
                  System.out.println("startTracking: " + res);
				} else {
					mAliOSSDataSource.stopTracking();
				}
			}

			break;
		case R.id.ima_4:

			System.out.println("getRequestedOrientation():"+getRequestedOrientation());
			// 竖屏切换到横屏
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					|| getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
				// Once landscape is requested this button changes nothing; the back key or the
				// panel's fullscreen icon returns to portrait.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}

			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("getRequestedOrientation()------->" + getRequestedOrientation());
		// 横屏时按键先切回竖屏
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// Only Back is consumed after the switch; other keys still reach the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Turns a single-finger swipe on a window that is neither dragable nor zoomed into one PTZ
	 * command per gesture, and toggles the landscape panel on a tap.
	 */
	private class WindowTouchListener extends ViewTouchListener {

		public WindowTouchListener(VideoWindow[] layoutWins) {
			super(layoutWins);
		}

		/**
		 * point1 is the swipe origin, x1/y1 and x2/y2 the down and up positions used for tap
		 * detection, and isSendConnand marks that a command is active until the finger lifts.
		 */
		int[] point1 = { 0, 0 };
		int x1, y1;
		int x2, y2;
		boolean isSendConnand = false;

		@Override
		protected void onActionDown(View view, MotionEvent event) {
			super.onActionDown(view, event);
			x1 = (int) event.getX();
			y1 = (int) event.getY();
			VideoWindow v_ = (VideoWindow) view.getTag();
			// The origin is only recorded under the same conditions onActionMove checks before
			// sending commands.
			if (!v_.isDragable()) {
				if (!hasZoomIn()) {// 没有放大
					point1[0] = (int) event.getX();
					point1[1] = (int) event.getY();
				}
			}
		}

		@Override
		protected void onActionPointerDown(View view, MotionEvent event) {
			super.onActionPointerDown(view, event);
		}

		@Override
		protected void onActionMove(View view, MotionEvent event) {
			super.onActionMove(view, event);

			VideoWindow vi = (VideoWindow) view.getTag();
			if (!vi.isDragable()) {
				if (!hasZoomIn()) {// 没有放大
					if (event.getPointerCount() != 1)
						return;

					if (isSendConnand)
						return;

					int endX = (int) event.getX();
					int endY = (int) event.getY();
					int cX = Math.abs(endX - point1[0]);
					int cY = Math.abs(endY - point1[1]);
					// Movement under 100 pixels on both axes is ignored; the larger axis picks the
					// direction, e.g. moving 150 right and 40 down passes 11 to changeImage.
					if (cX < 100 && cY < 100) {
						return;
					}
					if (cX > cY) {
						if (endX > point1[0]) {
							changeImage(vi, 11);
						} else {
							changeImage(vi, 12);
						}
					} else {
						if (endY > point1[1]) {
							changeImage(vi, 9);
						} else {
							changeImage(vi, 10);
						}
					}

					// The origin moves here and isSendConnand blocks further commands until
					// onActionUp stops PTZ.
					point1[0] = endX;
					point1[1] = endY;
					isSendConnand = true;
				}

			}

		}

		@Override
		protected void onActionPointerUp(View view, MotionEvent event) {
			super.onActionPointerUp(view, event);
		}

		@Override
		protected void onActionUp(View view, MotionEvent event) {
			super.onActionUp(view, event);

			x2 = (int) event.getX();
			y2 = (int) event.getY();

			// Any command sent during the gesture is stopped when the finger lifts, before the tap
			// check.
			if (isSendConnand) {
				VideoWindow v_ = (VideoWindow) view.getTag();
				v_.stopPTZ();
				isSendConnand = false;
			}
			// 当手指移动距离小于10时
			if ((Math.abs(x2 - x1) < 10) && (Math.abs(y2 - y1) < 10)) {
				// 如果是横屏，点击显示或隐藏控制菜单
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

					if (fourIconView.getVisibility() == View.VISIBLE) {
						fourIconView.setVisibility(View.GONE);
					} else if (fourIconView.getVisibility() == View.GONE) {
						fourIconView.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		/**
		 * 发送云台控制命令
		 */
		private void changeImage(VideoWindow vi, int cmd) {
			vi.ptz(cmd, 4);

		}

	}

	/**
	 * Created with the activity, so its no-argument Handler constructor binds it to the main
	 * thread's looper, where the handler code touches views.
	 */
	private MyHandler handler = new MyHandler(this);

}
