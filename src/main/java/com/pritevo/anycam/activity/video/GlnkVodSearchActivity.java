/*
 * Plays back recordings from a remote camera, or a local video file, with a time scale or a seek
 * bar. For a device, connectTo opens a search channel. Its MyGlnkVodSearchDataSource callbacks
 * learn the recording version and collect one day's result strings in list, and the VODFILE
 * message parses them into mVideoFiles for mScalePanel. Playback runs reConnectPlay, a VIDEO_PLAY
 * message into play(), the data source's onAuthorized choosing a file, and a VOD_PLAY message into
 * playRemoteFile. Most SDK callbacks post MyHandler messages so views change on the main thread,
 * and the static nVersion picks the name-based (0) or time-based (1) request form throughout.
 */
package com.pritevo.anycam.activity.video;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.FourIconHandler;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.utils.saveBitmaptoPng;
import com.pritevo.anycam.views.FourIconView;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.anycam.views.timeline.ScalePanel;
import com.pritevo.anycam.views.timeline.TVideoFile;
import com.pritevo.anycam.views.timeline.utilsforTL.TestSplit;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;
import glnk.client.RecPlayCtrl;
import glnk.media.GlnkDataSource;
import glnk.media.GlnkDataSourceListener;
import glnk.media.GlnkPlayer;
import glnk.media.VideoRenderer;
import glnk.utils.DateUtil;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the playback data source's SDK listener, as the click handler for the ima_1 to ima_4
 * and play_pause views, and as listener and formatter for the date NumberPicker.
 */
public class GlnkVodSearchActivity extends BaseActivity implements VideoRenderer.OnVideoSizeChangedListener, GlnkDataSourceListener,
		View.OnClickListener, NumberPicker.OnScrollListener, NumberPicker.OnValueChangeListener, NumberPicker.Formatter {

	private LinearLayout lin = null;
	public View progressBar;
	private RelativeLayout layout = null;
	ImageView v1;
	private ImageView view3;
	ImageView v3;
	ImageView v4;
	ImageView v2;
	private SeekBar seekbar;
	private TextView tvProgress1;
	private TextView tvProgress2;
	/**
	 * Current playback window; reConnectPlay, stop and stopPlayLocal release it and set it to
	 * null, so each later use checks for null first.
	 */
	private VideoWindow vwin;
	/**
	 * Playback data source for remote and local files; stop() nulls it, and play() and playLocal()
	 * create a new one when it is null.
	 */
	GlnkDataSource source;
	/**
	 * Listener for the search-only channel; vodChannel lists recordings, while playback goes
	 * through source.
	 */
	private MyGlnkVodSearchDataSource vodSource;
	private GlnkChannel vodChannel;
	private Rect rect = new Rect();
	private int screenWidth;
	private int screenHeight;

	/**
	 * Holds maps built by VODFILE from the raw result strings; it is cleared right after TestSplit
	 * parses them.
	 */
	private ArrayList<HashMap<String, Object>> list0 = new ArrayList<HashMap<String, Object>>();
	String dname;
	String devicegid;
	String deviceaccount;
	String devicepswd;
	boolean haveDate = false;
	Bitmap bitmap_capture = null;
	boolean volume = false;
	boolean recording = false;

	NumberPicker datepicker;
	String endTime;

	/**
	 * Time scale that shows the day's recordings; its current file and calendar drive which file
	 * and position get requested.
	 */
	ScalePanel mScalePanel;
	private TVideoFile playFile;
	/**
	 * Parsed recordings for the chosen day, sorted by start on the first VODFILE of a search; the
	 * panel, onAuthorized and playNextVideoFile all index into it.
	 */
	private ArrayList<TVideoFile> mVideoFiles;

	private final String TAG = GlnkVodSearchActivity.class.getSimpleName();
	/**
	 * Name of the last file requested with a result of 0; onAuthorized compares it with the
	 * panel's current file to decide whether to move to the next one.
	 */
	private String mCurrentPlayFile = null;
	/**
	 * Built on the main thread in the field initializer, so the messages it handles run on that
	 * thread.
	 */
	private MyHandler handler = new MyHandler(this);

	/**
	 * Cleared by reConnectPlay and set only when playRemoteFile gets result 0; onDisconnected uses
	 * it to choose between retrying the same file and moving on after an end of file.
	 */
	private boolean isPlayingCurFile = false;// 是否正在播放选择的文件

	/**
	 * Last file name the panel reported; repeats are ignored, and onEndOfFileCtrl replays this
	 * name.
	 */
	private String fileName = "";
	TitleBarView titlebar;
	/**
	 * True from a finger-down on the panel until 2 s after finger-up; onValueChangeEnd seeks only
	 * while it is set, and clears it once it has run.
	 */
	private boolean isTouching = false;
	FourIconView fourIconView;
	TextView time;
	TextView tv_connect_status;
	/**
	 * Date parts of the last version-1 request or seek; starTimer combines them with the player
	 * position to rebuild a calendar time.
	 */
	private Integer nStartYear;
	private Integer nStartMonth;
	private Integer nStartDay;
	/**
	 * Seek target as a percentage of the current file, computed in onValueChangeEnd for version 0.
	 */
	private int needseek;

	/**
	 * Static, so it is shared by every instance and outlives the activity; it starts from
	 * VersionManager and onDevRecVersion overwrites it.
	 */
	private static int nVersion = VersionManager.getInstance().getVersionType();

	private int totaltime;
	private boolean lordingLocal;
	private GlnkPlayer player;
	private String totalminandsec;
	private String localpath;
	/**
	 * Reset on each SEARCH; in version 1 only the first file-name report after a search starts
	 * playback.
	 */
	private boolean ifFristPlay;
	/**
	 * Start time in ms that playRemoteFile sends for version 1; onAuthorized sets it before
	 * posting VOD_PLAY.
	 */
	private long mPlayStartime;

	/**
	 * Static result of the last remote file request; playRemoteFile treats 0 as success and any
	 * other value as a reason to reconnect.
	 */
	static int result_vodfile_request = -99;
	static int timeListSize = 0;

	private int Count;

	/**
	 * Mirrors the last configuration seen by changeLayout; initVideoWindowLayout uses it to size
	 * the window and toggle fullscreen.
	 */
	int orientationMode = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Registers with ExitApplication; onDestroy removes the same instance.
		ExitApplication.getInstance().add(this);
		// Window features must be requested before setContentView adds content, so these lines
		// stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

		setContentView(R.layout.layout_history);
		// The SDK is initialised before the first GlnkDataSource is built from GlnkClient further
		// down.
		SDKinitUtil.initGlnkSDK();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		tv_connect_status = (TextView) findViewById(R.id.tv_connect_status);
		fourIconView = (FourIconView) findViewById(R.id.four_icon);
		// Capture and record stay disabled until playRemoteFile succeeds or the first local
		// playing stamp arrives.
		fourIconView.setSomeUnEnable();
		fourIconView.setFourIconClickListener(new FourIconHandler() {
			@Override
			public void takephoto() {
				// Each overlay action cancels the pending DIMISS_CTRL_ICON message, so the icons
				// are not hidden right after use.
				handler.removeMessages(18);
				// A null frame means nothing has been rendered yet, which leads to the failure
				// toast.
				bitmap_capture = vwin.getFrame();
				if (bitmap_capture != null) {
					Toast.makeText(getApplicationContext(), R.string.screenshot_success, Toast.LENGTH_SHORT).show();

					// The file is saved under the device name, with a fixed folder owner when not
					// logged in and the user name otherwise.
					if (Constants.NoLogin) {
						saveBitmaptoPng.save(getApplication(), bitmap_capture, dname, "log@localby.hy762458");
					} else {
						saveBitmaptoPng.save(getApplication(), bitmap_capture, dname, Constants.userName);
					}
					if (bitmap_capture != null && bitmap_capture.isRecycled())
						bitmap_capture.recycle();
					bitmap_capture = null;
				} else {
					Toast.makeText(getApplicationContext(), R.string.screenshot_fail, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void record() {
				handler.removeMessages(18);
				// The flag flips first and both record icons, the overlay one and ima_2, are kept
				// in step; the actual start or stop follows from the new value.
				if (recording) {
					fourIconView.setrecordImage(R.drawable.video_small_grey);
					((ImageView) findViewById(R.id.ima_2)).setImageResource(R.drawable.video_small_grey);
					Toast.makeText(getApplicationContext(), R.string.stop_record, Toast.LENGTH_SHORT).show();
					recording = false;
				} else {
					fourIconView.setrecordImage(R.drawable.video_small_grey_off);
					((ImageView) findViewById(R.id.ima_2)).setImageResource(R.drawable.video_small_grey_off);
					Toast.makeText(getApplicationContext(), R.string.start_record, Toast.LENGTH_SHORT).show();
					recording = true;
				}

				// The file name is built from the device and user names, and the recording is
				// written with an .mp4 suffix.
				if (recording) {
					String name = saveBitmaptoPng.getName(getApplicationContext(), dname, Constants.userName);
					if (name != "")
						source.startRecordVideo(5, name + ".mp4");
				} else {
					source.stopRecordVideo();
				}
			}

			@Override
			public void listen() {
				handler.removeMessages(18);
				// Toggles the listen flag and both speaker icons; onVolumeClick repeats the same
				// logic for the ima_3 button.
				if (volume) {
					fourIconView.setlistenImage(R.drawable.volume_small_grey_off);
					((ImageView) findViewById(R.id.ima_3)).setImageResource(R.drawable.volume_small_grey_off);
					volume = false;
				} else {
					fourIconView.setlistenImage(R.drawable.speaker);
					((ImageView) findViewById(R.id.ima_3)).setImageResource(R.drawable.speaker);
					volume = true;
				}

				// On enable, tracking starts only when the source is not talking; on disable it is
				// stopped.
				if (volume) {
					if (source.isTalking()) {
						System.out.println("tracking or talking");
						return;
					}

					int startTracking = source.startTracking();
					System.out.println("startTracking: " + startTracking);
				} else {
					source.stopTracking();
				}
			}

			@Override
			public void fullscreen() {
				// Despite its name this returns to portrait when landscape or sensor was
				// requested, the reverse of the ima_4 button.
				boolean b = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
						| getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR;
				if (b) {
					handler.removeMessages(MyHandler.WHAT_SET_ORIENTATION_SENSOR);
					//halfscreen
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					// After 5 s the orientation is released to the sensor again; the earlier
					// pending release is removed first so only one is queued.
					handler.sendEmptyMessageDelayed(MyHandler.WHAT_SET_ORIENTATION_SENSOR, 5000);
				}
			}
		});
		titlebar = (TitleBarView) findViewById(R.id.titlebar);
		titlebar.setTitle(R.string.title_history);
		titlebar.setTitleBarClickListener(new TitleBarHandler() {
			@Override
			public void ClickLeft() {
				// Back releases the search channel on the main thread, then stop() tears down
				// playback before the activity finishes.
				if (vodChannel != null) {
					vodChannel.stop();
					vodChannel.release();
					vodChannel = null;
				}
				stop();
				finish();
			}

			@Override
			public void ClickRight() {
			}
		});

		// Must run before changeLayout, because relocateTimeScale and the DIMISS_CTRL_ICON handler
		// both use mScalePanel.
		initTimeScaleTable();

		// lordingLocal still holds its default false here, so the time scale is placed even for
		// local playback; the local branch hides it later.
		changeLayout(getResources().getConfiguration());

		lin = (LinearLayout) findViewById(R.id.linall);
		layout = (RelativeLayout) lin.findViewById(R.id.video_window1);
		// Window placed in the video_window1 layout; initVideoWindowLayout gives it its size when
		// LAYOUT_INIT runs.
		vwin = new VideoWindow(this, 0, layout, 2);
		vwin.setOnVideoSizeChangedListener(this);

		source = new GlnkDataSource(GlnkClient.getInstance());

		// Device id, credentials and the local-file switch come from the launching intent;
		// localpath is only read on the local branch.
		Intent i = getIntent();
		devicegid = i.getStringExtra("gid");
		lordingLocal = i.getBooleanExtra("lordinglocal", false);
		deviceaccount = i.getStringExtra("user");
		devicepswd = i.getStringExtra("pswd");
		localpath = i.getStringExtra("localpath");

		v1 = (ImageView) findViewById(R.id.ima_1);
		v3 = view3 = (ImageView) findViewById(R.id.ima_3);
		v4 = (ImageView) findViewById(R.id.ima_4);
		v2 = (ImageView) findViewById(R.id.ima_2);
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		tvProgress1 = (TextView) findViewById(R.id.tv_progress1);
		tvProgress2 = (TextView) findViewById(R.id.tv_progress2);
		// Remote branch: shows the recording area, finds the device name, sets up the date label
		// and disables the action icons.
		if (!lordingLocal) {
			findViewById(R.id.recordfatherView).setVisibility(View.VISIBLE);
			// Scans the server list for the device id; if several entries match, the last one
			// wins.
			if (Constants.listServer != null) {
				for (int g = 0; g < Constants.listServer.size(); g++) {
					if (devicegid.equals(Constants.listServer.get(g).getDevno())) {
						dname = Constants.listServer.get(g).getDevname();
					}
				}
			} else {
				// With no server list, onCreate returns here, before the listeners are set and
				// before any connection is queued.
				dname = "";
				return;
			}

			// The search date starts as today in yyyy-MM-dd form; SEARCH parses endTime back with
			// the same pattern.
			Date currentTime = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
					Locale.getDefault());
			String dateString = formatter.format(currentTime);

			datepicker = (NumberPicker) findViewById(R.id.datepicker);
			endTime = dateString.toString();
			time = (TextView) findViewById(R.id.textviewtime);
			time.setText(endTime);
			channelCount = getDeviceChannelCount(devicegid);
			time.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// With more than two channels the option dialog is shown; otherwise a plain
					// date picker changes the day directly.
					if (channelCount > 2) {
						showSelectOptionDialog();
					} else {
						DatePickerDialog dialog = new DatePickerDialog(
								v.getContext(),
								android.R.style.Theme_Holo_Light_Panel,
								new DatePickerDialog.OnDateSetListener() {
									@Override
									public void onDateSet(DatePicker view,
											int year, int monthOfYear,
											int dayOfMonth) {
										// Picking a day resets the search state: isSetTime is
										// cleared so the next VODFILE sorts and recentres, and the
										// raw and parsed file lists are emptied.
										isSetTime = false;
										list.clear();
										Calendar c = Calendar.getInstance();
										c.set(year, monthOfYear, dayOfMonth, 0,
												0, 0);
										mScalePanel.setCalendar(c);
										DateFormat format = new SimpleDateFormat(
												"yyyy-MM-dd",
												Locale.getDefault());
										endTime = format.format(c.getTime());
										time.setText(endTime);
										Log.v("test", "endTime:------------->"
												+ endTime);
										list0.clear();
										if (mVideoFiles != null)
											mVideoFiles.clear();
										// Stops the position timer of the previous day before a
										// new search starts.
										if (timer != null) {
											timer.cancel();
											timer = null;
										}
										// CLOSE and CONNECT are queued in this order, so the old
										// search channel is released before connectTo opens one
										// for the new day.
										handler.sendEmptyMessage(handler.CLOSE);
										Message msg = handler.obtainMessage(handler.CONNECT);
										handler.sendMessage(msg);
									}
								}, Calendar.getInstance().get(Calendar.YEAR),
								Calendar.getInstance().get(Calendar.MONTH),
								Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
						dialog.show();
					}

				}
			});
			// Capture, listen and record stay disabled until a remote file request returns 0.
			v1.setEnabled(false);
			v3.setEnabled(false);
			v2.setEnabled(false);
		} else {
			// The device name is the file name's prefix before the first underscore, e.g.
			// "cam_001.mp4" gives "cam"; names without an underscore use "local".
			String fileall = localpath.substring(localpath.lastIndexOf("/") + 1);
			dname = fileall.contains("_") ? fileall.split("_")[0] : "local";
			mScalePanel.setVisibility(View.GONE);
			findViewById(R.id.recordfatherView).setVisibility(View.GONE);
			findViewById(R.id.ima_2).setVisibility(View.GONE);
			fourIconView.setLocal();
			// No window array is passed; the listener reads each window from the touched view's
			// tag.
			vwin.setViewTouchListener(new WindowTouchListener(null));
			seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					if (fromUser) {
						// Progress is a percentage, e.g. 25 with totaltime 200000 ms seeks to
						// 50000 ms and shows "0:50" and "-2:30".
						int position = (int) (progress / 100.0f * totaltime);
						String curminandsec = getTimeString(position);
						tvProgress1.setText(curminandsec);
						tvProgress2.setText("-" + getTimeString(totaltime
								- position));
						player.seekTo(position);
					}

				}
			});
		}
		// Queued after the LAYOUT_INIT from changeLayout; together they decide whether the loading
		// spinner is added.
		handler.sendEmptyMessage(handler.LAYOUT_INIT);
		list0.clear();
		initListener();
		// Several channels need a choice in the dialog first, whose search button queues CONNECT;
		// otherwise CONNECT is queued at once.
		if (channelCount > 1) {
			showSelectOptionDialog();
		} else {
			Message msg = handler.obtainMessage(handler.CONNECT);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Centres a new spinner in the video layout; the search channel's disconnect and VOD_PLAY hide
	 * it, and while it is visible the ima_4 button does nothing.
	 */
	private void AddProgressBar() {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		layoutParams.leftMargin = 0;
		layoutParams.topMargin = 0;

		progressBar = new ProgressBar(this);
		layout.addView(progressBar, layoutParams);
	}

	/**
	 * Wires the time scale: touches mark user activity, and the two callbacks turn panel movement
	 * into a seek or into a new playback.
	 */
	private void initTimeScaleTable() {
		mScalePanel = (ScalePanel) findViewById(R.id.scalepanel);
		mScalePanel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					// The flag is kept for 2 s after finger-up because the panel reports the final
					// value after the gesture ends.
					isTouching = true;
					break;
				case MotionEvent.ACTION_UP:
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							isTouching = false;
						}
					}, 2000);
					break;

				}
				// Returns false so the panel still gets the event and can scroll.
				return false;
			}
		});
		mScalePanel.setValueChangeListener(new ScalePanel.OnPannelValueChangeListener() {

			@Override

			public void onValueChangeEnd(Calendar calendar) {

				// Ignores panel changes with no recordings loaded or not started by a touch, so
				// timer-driven calendar updates never seek.
				if (mVideoFiles == null)
					return;
				if (mVideoFiles.size() == 0)
					return;
				if (!isTouching)
					return;
				isTouching = false;

				// Seeks only when the chosen time falls inside some recording's start and end,
				// inclusive; gaps between files do nothing.
				boolean hasVideos = false;
				long time = calendar.getTimeInMillis();
				for (TVideoFile videoFile : mVideoFiles) {
					if ((videoFile.getStartTimeInMills() <= time)
							&& (time <= videoFile.getEndTimeTnMills())) {
						hasVideos = true;
						break;
					}
				}
				if (!hasVideos)
					return;

				Log.d(TAG, "mCalendar.getTimeInMillis()"
						+ calendar.getTimeInMillis());

				// Version 0 seeks by percentage of playFile, e.g. a 10:00 to 10:10 file touched at
				// 10:04 gives need 240000 of total 600000, so needseek is 40.
				if (nVersion == 0) {
					if (playFile != null) {
						long total = playFile.getEndTimeTnMills()
								- playFile.getStartTimeInMills();
						long need = total
								- (playFile.getEndTimeTnMills() - calendar
										.getTimeInMillis());
						needseek = (int) (((need / (double) total)) * 100);

						// A time at or before the file start gives 0 or less and sends no seek.
						if (needseek > 0) {
							source.getGlnkChannel().remoteFileCtrlRequest(
									RecPlayCtrl.Play_Ctrl_SeekTo, needseek, 0,
									0);
							needseek = 0;
						}
					}
				} else if (nVersion == 1) {
					// Version 1 seeks by absolute time packed into two ints, e.g. month 3 and day
					// 15 fill the low 16 bits as 783, and 14:30:05 packs as 925189.
					Date date1 = new Date(calendar.getTimeInMillis());
					DateFormat formatter = new SimpleDateFormat(
							"yyyy:MM:dd:HH:mm:ss");
					String time1 = formatter.format(date1);
					String[] st = time1.split(":");
					nStartYear = Integer.valueOf(st[0]);
					nStartMonth = Integer.valueOf(st[1]);
					nStartDay = Integer.valueOf(st[2]);
					int nStartHour = Integer.valueOf(st[3]);
					int nStartMinute = Integer.valueOf(st[4]);
					int nStartSecond = Integer.valueOf(st[5]);

					int date = ((nStartYear & 0xffff) << 16)
							| ((nStartMonth & 0xff) << 8)
							| (nStartDay & 0xff);
					int time2 = ((nStartHour & 0xffff) << 16)
							| ((nStartMinute & 0xff) << 8)
							| (nStartSecond & 0xff);

					source.getGlnkChannel().remoteFileCtrlRequest2(
							RecPlayCtrl.Play_Ctrl_SeekTo, 0, date, time2);
				}

			}

			@Override
			public void onValueChange(float value) {
			}

			@Override
			public void onValueChangeAndGetFileName(String fileName) {

				// The panel reports the file under its cursor repeatedly; only a change of name
				// starts playback.
				if (GlnkVodSearchActivity.this.fileName.equals(fileName))
					return;
				GlnkVodSearchActivity.this.fileName = fileName;

				// In version 1 only the first report after a search starts playback; later moves
				// seek through onValueChangeEnd instead.
				if (nVersion == 1) {
					if (ifFristPlay)
						return;
					ifFristPlay = true;
				}

				Log.d(TAG, "onValueChange --> " + fileName);
				if (mVideoFiles == null)
					return;
				if (mVideoFiles.isEmpty())
					return;
				isTouching = false;
				sendPlayMsgToHandler(fileName);

			}

		});
	}

	/**
	 * Always restarts through reConnectPlay; the file actually requested is chosen later in
	 * onAuthorized from the panel's current file.
	 */
	private void sendPlayMsgToHandler(String fileName) {
		if (vwin != null)
			vwin.isPlaying();
		reConnectPlay();
	}

	/**
	 * 停止当前播放，重新新的连接、并播放选择的视频文件
	 */
	private void reConnectPlay() {
		if (vwin != null) {
			vwin.stop();
			vwin.release();
			vwin = null;
		}
		// Progress is marked stopped and isPlayingCurFile cleared until playRemoteFile confirms
		// the new request.
		if (mScalePanel != null)
			mScalePanel.freshPlayingProgress(false);
		isPlayingCurFile = false;

		// A fresh window is built, LAYOUT_INIT sizes it, and VIDEO_PLAY is queued after that with
		// a 500 ms delay, so play() starts an already sized window.
		initVWindow();
		handler.sendEmptyMessage(handler.LAYOUT_INIT);
		handler.sendEmptyMessageDelayed(handler.VIDEO_PLAY, 500);
	}

	private void initVWindow() {

		// Same arguments and size listener as the window built in onCreate.
		vwin = new VideoWindow(this, 0, layout, 2);
		vwin.setOnVideoSizeChangedListener(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The manifest has to declare orientation changes handled for this callback to fire
		// instead of a restart; the layout is then redone in place.
		changeLayout(newConfig);
	}

	/**
	 * Set by changeLayout so the next LAYOUT_INIT skips adding a spinner; initVideoWindowLayout
	 * clears it.
	 */
	private boolean change;

	private void changeLayout(Configuration configuration) {
		change = true;
		// Landscape hides the title bar, shows the overlay icons and hides them after 5 s;
		// portrait reverses this and cancels the pending hide.
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientationMode = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
			titlebar.setVisibility(View.GONE);
			fourIconView.setVisibility(View.VISIBLE);
			handler.sendEmptyMessageDelayed(handler.DIMISS_CTRL_ICON, 5000);
		} else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			orientationMode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			titlebar.setVisibility(View.VISIBLE);
			fourIconView.setVisibility(View.GONE);
			handler.removeMessages(handler.DIMISS_CTRL_ICON);
		}
		if (!lordingLocal)
			relocateTimeScale(configuration.orientation);
		handler.sendEmptyMessage(handler.LAYOUT_INIT);
	}

	/**
	 * Places the time scale's parent at the top in landscape, over the video, and at the bottom in
	 * portrait, where it is also made visible.
	 */
	private void relocateTimeScale(int orientation) {

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mScalePanel.setVisibility(View.VISIBLE);
		}
		findViewById(R.id.paintView_rela).setLayoutParams(layoutParams);

	}

	/**
	 * Tears down window and data source at once, while the search channel is stopped and released
	 * on a pool thread.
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
		if (vodChannel != null) {
			// vodChannel stays non-null until the pool task runs; the task checks the field again
			// because other code may null it first.
			MyThreadPool.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					if (vodChannel != null)
						vodChannel.stop();
					if (vodChannel != null)
						vodChannel.release();
					vodChannel = null;

				}
			});
		}

	}

	@Override
	protected void onDestroy() {
		// Cancels both timers and clears the message queue, so no pending message or TimerTask
		// reaches the destroyed activity.
		super.onDestroy();
		Log.d(TAG, "on onDestroy");
		stop();
		mScalePanel.freshPlayingProgress(false);
		mScalePanel = null;
		if (mVideoFiles != null) {
			mVideoFiles.clear();
			mVideoFiles = null;
		}
		if (timer != null)
			timer.cancel();
		if (timer2 != null) {
			timer2.cancel();
		}
		if (lordingLocal)
			stopPlayLocal();

		// Removes every pending message, including delayed VIDEO_PLAY, DIMISS_CTRL_ICON and
		// orientation messages.
		handler.removeCallbacksAndMessages(null);
		ExitApplication.getInstance().remove(this);
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "on stop");
		super.onStop();
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
	}

	/**
	 * Each connect replaces the search channel and its listener; once started, its callbacks drive
	 * the version query and the search.
	 */
	private void connectTo(String gid, String ac, String pswd) {
		if (vodChannel != null) {
			vodChannel.stop();
			vodChannel.release();
		}
		vodSource = new MyGlnkVodSearchDataSource();
		vodChannel = new GlnkChannel(vodSource);
		vodChannel.setMetaData(gid, ac, pswd, 0, 2, 0);
		vodChannel.start();
	}

	/**
	 * Plays localpath through a GlnkPlayer bound to the window's renderer; progress comes back
	 * through onLocalFileOpenResp and onLocalFilePlayingStamp.
	 */
	private void playLocal() {
		if (source == null)
			source = new GlnkDataSource(GlnkClient.getInstance());
		// Lets the first playing stamp enable the icons and audio once.
		first = true;
		source.setGlnkDataSourceListener(this);
		// Reconnection is turned off for local playback.
		source.getGlnkChannel().setReconnectable(false);
		vwin.setDataSource(source);
		player = new GlnkPlayer();
		player.prepare();
		player.setPlayerType(1);
		player.setDisplay(vwin.mRenderer);
		player.setDataSource(source);
		player.LocalFilePlay(localpath);
	}

	/**
	 * LocalFileStop runs on a pool thread while the window is released right away on the calling
	 * thread.
	 */
	private void stopPlayLocal() {
		MyThreadPool.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				if (player != null)
					player.LocalFileStop();
			}
		});
		if (vwin != null) {
			vwin.stop();
			vwin.release();
			vwin = null;
		}
	}

	/**
	 * Sets the remote credentials on the data source and starts the window; the file request
	 * follows once the source reports authorisation.
	 */
	private void play() {

		if (source == null)
			source = new GlnkDataSource(GlnkClient.getInstance());
		source.setMetaData("" + devicegid, "" + deviceaccount, "" + devicepswd,
				0, 2, 2);
		source.getGlnkChannel().setReconnectable(false);
		source.setGlnkDataSourceListener(this);
		if (vwin != null) {
			// Runs once on the first rendered image: starts tracking unless already tracking,
			// releases the orientation lock and unregisters itself.
			vwin.setInvalidateCallBack(new VideoWindow.ViewInvalidateImgCallback() {
				@Override
				public void imgCallback() {
					if (source.isTracking()) {
						System.out.println("tracking or talking");
						return;
					}

					int startTracking = source.startTracking();
					System.out.println("startTracking: " + startTracking);
					handler.sendEmptyMessage(MyHandler.WHAT_SET_ORIENTATION_SENSOR);
					vwin.setInvalidateCallBack(null);
				}
			});
			vwin.setDataSource(source);
			vwin.setViewTouchListener(new WindowTouchListener(null));

			// The start result is shown as playing progress on the panel before any file is
			// requested.
			boolean isPlaySuccess = vwin.start();
			if (mScalePanel != null)
				mScalePanel.freshPlayingProgress(isPlaySuccess);
		}
	}

	/**
	 * A tap in landscape shows or hides the overlay icons together with the time scale; showing
	 * them queues an auto-hide after 5 s.
	 */
	private void toggleIconOnSingleClick() {

		handler.removeMessages(handler.DIMISS_CTRL_ICON);
		if (fourIconView.getVisibility() == View.VISIBLE) {
			fourIconView.setVisibility(View.GONE);
			if (!lordingLocal)
				if (mScalePanel != null)
					mScalePanel.setVisibility(View.GONE);
		} else if (fourIconView.getVisibility() == View.GONE) {
			fourIconView.setVisibility(View.VISIBLE);
			handler.sendEmptyMessageDelayed(handler.DIMISS_CTRL_ICON, 5000);
			if (!lordingLocal)
				if (mScalePanel != null)
					mScalePanel.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sizes the video area from the screen, e.g. portrait 1080x1920 gives a height of 1920*3/7 =
	 * 822, and landscape 1920x1080 gives s = 0.5625 and a full height of 1080.
	 */
	private void initVideoWindowLayout() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;
		screenHeight = outMetrics.heightPixels;

		if (orientationMode == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if (orientationMode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		float s = 0;
		if (orientationMode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			s = screenWidth / (float) screenHeight;
		}
		if (orientationMode == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
			s = screenHeight / (float) screenWidth;
		}
		rect.left = 0;
		rect.top = 0;
		rect.right = screenWidth;
		if (orientationMode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			rect.bottom = screenHeight * 3 / 7;
		} else {
			rect.bottom = (int) (screenWidth * s);
		}

		if (vwin != null)
			vwin.setLayoutParams(rect, 0);

		// The spinner is added only for remote playback and only when this run does not directly
		// follow a configuration change.
		if (!lordingLocal) {
			if (!change)
				AddProgressBar();
			else
				change = false;
		}
	}

	/**
	 * Requests a remote file, by name in version 0 or by mPlayStartime in version 1; success
	 * enables the icons, and any other result restarts the whole connection.
	 */
	private void playRemoteFile(String fileName) {
		if (source == null)
			return;
		if (mScalePanel != null)
			mScalePanel.freshPlayingProgress(false);
		// playFile keeps its previous value when no loaded recording has this name; the version-0
		// seek uses it as its range.
		for (TVideoFile videoFile : mVideoFiles) {
			if (videoFile.fileName.equals(fileName)) {
				playFile = videoFile;
				break;
			}
		}
		if (nVersion == 0) {
			result_vodfile_request = source.remoteFileRequest(fileName);
		} else if (nVersion == 1) {
			mCurrentPlayFile = fileName;
			// The start time is split into calendar fields in the device's default time zone, and
			// the date parts are kept for starTimer.
			Date date1 = new Date(mPlayStartime);

			DateFormat formatter = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
			String time = formatter.format(date1);
			String[] st = time.split(":");
			nStartYear = Integer.valueOf(st[0]);
			nStartMonth = Integer.valueOf(st[1]);
			nStartDay = Integer.valueOf(st[2]);
			int nStartHour = Integer.valueOf(st[3]);
			int nStartMinute = Integer.valueOf(st[4]);
			int nStartSecond = Integer.valueOf(st[5]);

			result_vodfile_request = source.remoteFileRequest2(nStartYear,
					nStartMonth, nStartDay, nStartHour, nStartMinute,
					nStartSecond);
		}

		if (result_vodfile_request == 0) {

			Log.v("test", "result_vodfile_request = "
					+ result_vodfile_request + " " + fileName);

			mCurrentPlayFile = fileName;
			v1.setEnabled(true);
			v3.setEnabled(true);
			v2.setEnabled(true);
			fourIconView.setSomeEnable();
			isPlayingCurFile = true;
			if (mScalePanel != null)
				mScalePanel.freshPlayingProgress(true);
		} else {
			// Any non-zero result tears down and reopens the connection, and onAuthorized then
			// requests a file again.
			reConnectPlay();
		}
	}

	/**
	 * Position timer for version 1; it is replaced on each start and cancelled when the day
	 * changes or the activity is destroyed.
	 */
	private Timer timer;
	/**
	 * Raw search result strings; SEARCH replaces the list object, and callbacks lock the list they
	 * add to.
	 */
	private ArrayList<String> list = new ArrayList<String>();

	/**
	 * Every 10 s after a 10 s delay, moves the panel to the player's position in version 1;
	 * version 0 returns at once.
	 */
	private void starTimer() {
		if (timer == null)
			timer = new Timer();
		else {
			timer.cancel();
			timer = new Timer();
		}
		timer.schedule(new TimerTask() {
			@Override
			public void run() {

				if (nVersion == 0) {
					return;
				}

				// Copies the field to a local, since the main thread may null or replace vwin
				// while this task runs.
				VideoWindow win = vwin;
				if (win == null)
					return;
				if (win.isPlaying()) {
					player = win.getPlayer();
					long position = 0;
					if (player.getCurrentPosition() > 0) {
						position = player.getCurrentPosition();
					}
					// The position is read as a time of day, e.g. 3723000 ms gives 1:02:03 on the
					// requested date.
					long hour = position / (60 * 60 * 1000); // 计算单位为时
					long min = position / (60 * 1000) % 60; // 计算单位为分
					long sec = position / 1000 % 60; // 计算单位为秒
					Calendar mCalendar = Calendar.getInstance();
					mCalendar.set(Calendar.YEAR, nStartYear);
					mCalendar.set(Calendar.MONTH, nStartMonth - 1);
					mCalendar.set(Calendar.DAY_OF_MONTH, nStartDay);
					mCalendar.set(Calendar.HOUR_OF_DAY, (int) hour);
					mCalendar.set(Calendar.MINUTE, (int) min);
					mCalendar.set(Calendar.SECOND, (int) sec);
					Log.e(TAG, hour + ":" + min + ":" + sec);
					final long nLastPlayLocation = mCalendar.getTimeInMillis();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mScalePanel.setCalendar(nLastPlayLocation);
						}
					});
				}
			}
		}, 10 * 1000, 10 * 1000);
	}

	private boolean isSetTime;
	private Timer timer2;

	/**
	 * Every 3 s after a 3 s delay, posts whatever results have arrived, so partial results reach
	 * the panel before the count is complete.
	 */
	private void TimertoRun() {
		timer2.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {

				if (list.size() > 0) {
					Message msg = handler.obtainMessage(handler.VODFILE,
							fileCount, 0, list);
					handler.sendMessage(msg);
				}
			}
		}, 3000, 3000);

	}

	/**
	 * Moves the panel to the recording after the current one and restarts playback; it does
	 * nothing on the last file or when the current file is not in the list.
	 */
	private void playNextVideoFile() {
		if (mVideoFiles == null)
			return;
		if (mVideoFiles.isEmpty())
			return;
		TVideoFile currentFile = mScalePanel.getCurrentFile();
		if (currentFile == null)
			return;
		int currentFileIndex = mVideoFiles.indexOf(currentFile);
		if (currentFileIndex < 0)
			return;
		if (currentFileIndex >= mVideoFiles.size() - 1)
			return;
		TVideoFile nextFile = mVideoFiles.get(currentFileIndex + 1);
		mScalePanel.setCurrentFile(nextFile);
		Log.e(TAG, " onRemoteFileEOF play next file = " + nextFile.fileName);
		sendPlayMsgToHandler(nextFile.fileName);

	}

	/**
	 * Expected number of results from the search response; reaching it cancels timer2 and posts
	 * the final VODFILE.
	 */
	private int fileCount = 0;

	/**
	 * Callbacks of the search channel: query the recording version, run the search and gather
	 * result strings into list.
	 */
	class MyGlnkVodSearchDataSource extends DataSourceListener2 {

		@Override
		public void onConnected(int arg0, String arg1, int arg2) {
			String msg = "onConnected:  mode: " + arg0 + ", ip: " + arg1
					+ ", port: " + arg2;
			Message msg1 = handler.obtainMessage(handler.SHOW_TEXT, 0, 0, msg);
			handler.sendMessage(msg1);
		}

		@Override
		public void onAuthorized(int arg0) {
			// Once authorised, searches after 10 ms when the version is known; otherwise asks for
			// the version and searches after 3 s. Any other value closes the channel.
			if (arg0 == 1) {
				if (isGetVersion) {
					handler.sendEmptyMessageDelayed(handler.SEARCH, 10);
				} else {
					vodChannel.getPlayBackVersion();
					handler.sendEmptyMessageDelayed(handler.SEARCH, 3000);
				}
			} else {
				handler.sendEmptyMessage(handler.CLOSE);
			}
		}

		@Override
		public void onDisconnected(int arg0) {
			// The spinner is hidden on the UI thread, and results that fall short of the expected
			// count are still posted, so a partial list still reaches the panel.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressBar.setVisibility(View.GONE);
				}
			});
			String msg = "\nonDisconnected: " + arg0;
			Message msg1 = handler.obtainMessage(handler.SHOW_TEXT, 0, 0, msg);
			handler.sendMessage(msg1);
			if (fileCount != list.size() && list.size() != 0) {
				Log.d(TAG, "file size = " + list.size());
				Message msg2 = handler.obtainMessage(handler.VODFILE,
						list.size(), 0, list);
				handler.sendMessage(msg2);
			}
		}

		@Override
		public void onRemoteFileSearchItem(String arg0, int arg1, int arg2,
				int arg3, int arg4, int arg5, int arg6, int arg7, int arg8,
				int arg9, int arg10, int arg11, int arg12, int arg13, int arg14,
				int arg15) {
			// Builds "name,channel,start,end" with dates as Y-M-D h:m:s; arg8 is left out of the
			// string.
			String result = String.format(Locale.getDefault(),
					"%s,%d,%d-%d-%d %d:%d:%d,%d-%d-%d %d:%d:%d", arg0, arg1,
					arg2, arg3, arg4, arg5, arg6, arg7, arg9, arg10, arg11,
					arg12, arg13, arg14);
			// Locks the list because timer2 and VODFILE read it on other threads.
			synchronized (list) {
				list.add(result);
			}

			// Reaching the expected count stops the periodic posting and sends the full list once.
			if (list.size() == fileCount) {
				timer2.cancel();
				Log.v("handler",
						"i am in the onRemoteFileSearchItem handler----------------->");
				Message msg = handler.obtainMessage(handler.VODFILE, fileCount,
						0, list);
				handler.sendMessage(msg);
			}
		}

		@Override
		protected void onRemoteFileSearchItem2(int channel, int start_year,
				int start_month, int start_day, int start_hour, int start_min,
				int start_sec, int start_reserved, int end_year,
				int end_month, int end_day, int end_hour, int end_min,
				int end_sec, int end_reserved) {
			super.onRemoteFileSearchItem2(channel, start_year, start_month,
					start_day, start_hour, start_min, start_sec, start_reserved,
					end_year, end_month, end_day, end_hour, end_min, end_sec,
					end_reserved);
			// Each item waits 200 ms on the callback thread before it is added.
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Version-1 items carry no name, so the running Count becomes the first field, e.g.
			// the third item starts "3,".
			Count++;
			String result = String.format(Locale.getDefault(),
					"%s,%d,%d-%d-%d %d:%d:%d,%d-%d-%d %d:%d:%d", Count + "",
					channel, start_year, start_month, start_day, start_hour,
					start_min, start_sec, end_year, end_month, end_day,
					end_hour, end_min, end_sec);
			String threadname = Thread.currentThread().getName();
			Log.d(TAG, "list.size()=========" + list.size() + "fileCount======="
					+ fileCount + "ThreadName======" + threadname);
			synchronized (list) {
				list.add(result);
			}

			if (list.size() == fileCount) {
				timer2.cancel();
				Count = 0;
				Log.v("handler",
						"i am in the onRemoteFileSearchItem2 handler----------------->");
				Message msg = handler.obtainMessage(handler.VODFILE, fileCount,
						0, list);
				handler.sendMessage(msg);
			}

		}

		@Override
		public void onRemoteFileSearchResp(int err, int count) {
			System.out.println("onRemoteFileSearchResp: " + err + ", count: "
					+ count);
			// Stores the expected count; a count of 0 shows a toast and posts no VODFILE.
			fileCount = count;
			if (count == 0) {
				handler.sendEmptyMessage(handler.VOD_COUNT_ZERO);
			}

		}

		@Override
		public void onRemoteFileSearchResp2(int channel, int count) {

			String threadname = Thread.currentThread().getName();
			Log.d(TAG, "onRemoteFileSearchResp2: " + channel + ", count: "
					+ count + "ThreadName==========" + threadname);

			// Resets the numbering used for version-1 item names.
			Count = 0;
			fileCount = count;
			if (count == 0) {
				handler.sendEmptyMessage(handler.VOD_COUNT_ZERO);
			}

		}

		@Override
		protected void onDevRecVersion(int recVersion, int channel) {
			super.onDevRecVersion(recVersion, channel);

			Log.e("", recVersion + "   ++++++++++++++++++");

			// Stores the device's version in the static field and in VersionManager; version 1
			// reschedules SEARCH after 100 ms, replacing any pending one.
			nVersion = recVersion;

			if (recVersion == 1) {
				// reSearch V2 file , frush the list of Files
				VersionManager.getInstance().setVersionType(1);
				handler.removeMessages(handler.SEARCH);
				handler.sendEmptyMessageDelayed(handler.SEARCH, 100);

			} else {
				VersionManager.getInstance().setVersionType(0);
			}

		}

		@Override
		public void onIOCtrlByManu(byte[] buffer) {

		}

		@Override
		public void onPermision(int IFLimitUser) {

		}

		public void onRecvDevRecVersion(int result, int version) {

		}

	}

	// --------------------------------------glnkclient
	// api------------------------------------------//
	@Override
	public void onAppVideoFrameRate(int rate) {
	}

	private boolean first;

	/**
	 * Chooses which file to play once the playback source is authorised, then posts VOD_PLAY; it
	 * returns early when there is no panel file or no recording.
	 */
	@Override
	public void onAuthorized(int err) {
		if (err == 1) {
			if (mScalePanel == null)
				return;
			if (mScalePanel.getCurrentFile() == null)
				return;
			if (mVideoFiles == null)
				return;
			if (mVideoFiles.size() < 1)
				return;
			String fileName = mScalePanel.getCurrentFile().fileName;

			// When the panel still shows the file already played, it moves to the next one,
			// wrapping from the last to the first, with that file's start time.
			if (fileName.equalsIgnoreCase(mCurrentPlayFile)) {
				int i = mVideoFiles.indexOf(mScalePanel.getCurrentFile());
				if (i == mVideoFiles.size() - 1) {
					mScalePanel.setCurrentFile(mVideoFiles.get(0));
					fileName = mVideoFiles.get(0).fileName;
					mPlayStartime = mVideoFiles.get(0).getStartTimeInMills();
				} else {
					mScalePanel.setCurrentFile(mVideoFiles.get(i + 1));
					fileName = mVideoFiles.get(i + 1).fileName;
					mPlayStartime = mVideoFiles.get(i + 1).getStartTimeInMills();
				}

			}
			// For version 1 the start time is the panel's calendar time, and the last file's index
			// wraps the panel back to the first file.
			if (nVersion == 1) {
				int i = mVideoFiles.indexOf(mScalePanel.getCurrentFile());
				if (i == mVideoFiles.size() - 1) {
					mScalePanel.setCurrentFile(mVideoFiles.get(0));
					fileName = mVideoFiles.get(0).fileName;
					mPlayStartime = mScalePanel.mCalendar.getTimeInMillis();
				} else {
					mScalePanel.setCurrentFile(mVideoFiles.get(i));
					fileName = mVideoFiles.get(i).fileName;
					mPlayStartime = mScalePanel.mCalendar.getTimeInMillis();
				}
			}

			Message msg2 = handler.obtainMessage(handler.VOD_PLAY, fileName);
			handler.sendMessage(msg2);
		}
	}

	@Override
	public void onConnected(int mode, String ip, int port) {
		// Shows "connected" and clears the label after 1 s with a message whose arg1 is 0.
		handler.sendMessage(handler.obtainMessage(handler.FRESH_UPDATE_CONNECT,
				R.string.onConnected, 0));
		handler.sendEmptyMessageDelayed(handler.FRESH_UPDATE_CONNECT, 1000);
	}

	@Override
	public void onConnecting() {
		handler.sendMessage(handler.obtainMessage(
				handler.FRESH_UPDATE_CONNECT, R.string.onConnecting, 0));
	}

	@Override
	public void onDataRate(int rate) {
		Log.d(TAG, "dataRate = " + rate);
	}

	@Override
	public void onDisconnected(int ecode) {
		// Code -2 shows the offline text; any other code shows the no-network text.
		int statusText = R.string.no_network;
		if (ecode == -2) {
			statusText = R.string.offine;
		}
		handler.sendMessage(handler.obtainMessage(
				handler.FRESH_UPDATE_CONNECT, statusText, 0));

		// Before a file is confirmed, a disconnect retries the panel's current file; after
		// confirmation it moves on only if an end of file was reported.
		if (!isPlayingCurFile) {
			sendPlayMsgToHandler(mScalePanel.getCurrentFile().fileName);
		} else {
			if (hasRemoteEoF) {
				playNextVideoFile();
			}

		}
		mScalePanel.freshPlayingProgress(false);
	}

	@Override
	public void onReConnecting() {
		handler.sendMessage(handler.obtainMessage(
				handler.FRESH_UPDATE_CONNECT, R.string.on_re_Connecting, 0));
	}

	@Override
	public void onIOCtrl(int key, byte[] buf) {
		// Both branches only log these keys.
		if (key == 1002) {
			Log.e(TAG, "debug 1002");
		} else if (key == 48 || key == 49) {
			Log.e(TAG, "heart");
		}
	}

	@Override
	public void onVideoFrameRate(int rate) {

	}

	@Override
	public void onAudioData(byte[] buffer, int channel) {
	}

	@Override
	public void onVideoData(byte[] buffer, int index, int channel, boolean key) {
	}

	public void onLocalFileOpenResp(int err) {
		tvProgress1.setVisibility(View.GONE);
		tvProgress2.setVisibility(View.GONE);
		seekbar.setVisibility(View.GONE);
	}

	@Override
	public void onLocalFileOpenResp(int err, int value) {
		// 进度条设置
		seekbar.setVisibility(View.VISIBLE);
		tvProgress1.setVisibility(View.VISIBLE);
		tvProgress2.setVisibility(View.VISIBLE);
		// Duration in ms; the seek bar and the remaining-time label are computed from it.
		totaltime = value;
		seekbar.setProgress(0);
		totalminandsec = getTimeString(value);
		tvProgress1.setText("0:00");
		tvProgress2.setText("-" + totalminandsec);
	}

	/** 毫秒转*:*格式 */
	private String getTimeString(int ms) {
		String timestamp;
		// Example: 65000 ms gives minute 1 and second 5, shown as "1:05".
		long minute = ms / (60 * 1000);
		long second = ms / 1000 % 60; // 获取秒
		if (second >= 10) {
			timestamp = minute + ":" + second;
		} else {
			timestamp = minute + ":0" + second;
		}
		return timestamp;

	}

	@Override
	public void onLocalFileEOF() {
	}

	@Override
	public void onLocalFilePlayingStamp(int time) {
		// The first stamp enables the icons, turns on audio and frees the orientation lock.
		if (first) {

			v1.setEnabled(true);
			v3.setEnabled(true);
			v2.setEnabled(true);
			fourIconView.setSomeEnable();
			// 音量设置
			onVolumeClick(source);
			handler.sendEmptyMessage(MyHandler.WHAT_SET_ORIENTATION_SENSOR);
			first = false;
		}
		double temp = time;
		double temp1 = totaltime;
		String curminandsec = getTimeString(time);
		tvProgress1.setText(curminandsec);
		tvProgress2.setText("-" + getTimeString(totaltime - time));
		// Progress is elapsed over total times 100, e.g. 45000 of 180000 ms gives 25.
		seekbar.setProgress((int) ((temp / temp1) * 100));

	}

	@Override
	public void onRemoteFileEOF() {
		// Version 1 ignores end-of-file here; for version 0 the next recording is played and the
		// end is noted for onDisconnected.
		if (nVersion == 1)
			return;
		System.out.println("onRemoteFileEOF");

		handler.sendMessage(handler.obtainMessage(
				handler.FRESH_UPDATE_CONNECT, R.string.sd_file_end, 0));
		playNextVideoFile();
		hasRemoteEoF = true;
		mScalePanel.freshPlayingProgress(false);
	}

	@Override
	public void onRemoteFileResp(int err, int arg1, int arg2) {
		// A new file response clears the end-of-file mark, so later disconnects retry instead of
		// advancing.
		haveNext = false;
		hasRemoteEoF = false;
	}

	@Override
	public void onEndOfFileCtrl(int rsult_ctrl) {
		// Replays the last name reported by the panel, or the panel's current file when that name
		// is null.
		if (mVideoFiles == null)
			return;
		if (mVideoFiles.isEmpty())
			return;
		if (fileName != null)
			sendPlayMsgToHandler(fileName);
		else
			sendPlayMsgToHandler(mScalePanel.getCurrentFile().fileName);
	}

	@Override
	public void onRemoteFileCtrlResp2(int channel, int type) {
	}

	@Override
	public void onTalkingResp(int i) {

	}

	@Override
	public void onOpenVideoProcess(int precent) {
	}

	@Override
	public void onIOCtrlByManu(byte[] buffer) {
	}

	@Override
	public void onPermision(int IFLimitUser) {
	}

	@Override
	public void onGetFwdAddr(int result, String ip, int port) {
	}

	@Override
	public void onJsonDataRsp(byte[] data) {
	}

	@Override
	public void onModeChanged(int mode, String ip, int port) {
	}

	/*
	 * handler deal with msg
	 */
	private static class MyHandler extends Handler {
		// 连接视频控制命令
		final int CONNECT = 2, CLOSE = 3, SHOW_TEXT = 5, SEARCH = 7,
				UPDATE = 8, VODFILE = 9, LAYOUT_INIT = 10, VIDEO_PLAY = 11,
				VOD_PLAY = 12, VOD_COUNT_ZERO = 14, NEXTVOD_TURE = 15,
				FRESH_PROGRESS = 16, FRESH_UPDATE_CONNECT = 17,
				DIMISS_CTRL_ICON = 18;
		/**
		 * Holds the activity weakly so queued messages do not keep a destroyed activity alive;
		 * messages are dropped once it is gone.
		 */
		WeakReference<GlnkVodSearchActivity> mActivity;
		final static int WHAT_SET_ORIENTATION_SENSOR = 19;
		public MyHandler(GlnkVodSearchActivity activity) {
			mActivity = new WeakReference<GlnkVodSearchActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GlnkVodSearchActivity theActivity = mActivity.get();
			if (theActivity == null)
				return;
			switch (msg.what) {
			case VOD_COUNT_ZERO:
				Toast.makeText(theActivity, "Vod file is null",
						Toast.LENGTH_SHORT).show();
				break;
			// No break: after clearing haveNext this case falls into CONNECT and connects again.
			case NEXTVOD_TURE:
				theActivity.haveNext = false;

			// Local mode starts the file player; remote mode opens the search channel.
			case CONNECT:
				if (theActivity.lordingLocal) {
					theActivity.playLocal();
				} else {
					theActivity.connectTo(theActivity.devicegid,
							theActivity.deviceaccount, theActivity.devicepswd);
				}
				break;

			case CLOSE:
				if (theActivity.vodChannel != null) {
					theActivity.vodChannel.stop();
					theActivity.vodChannel.release();
					theActivity.vodChannel = null;
				}
				break;

			case LAYOUT_INIT:
				theActivity.initVideoWindowLayout();
				break;
			// Hides the spinner and requests the file named in msg.obj.
			case VOD_PLAY:
				theActivity.progressBar.setVisibility(View.GONE);
				theActivity.playRemoteFile((String) msg.obj);
				break;
			case VIDEO_PLAY:
				theActivity.play();
				break;

			// Restarts timer2, resets search state and searches endTime's day on channel 2 from
			// hour 0 to 23, using the version-0 or version-1 request form.
			case SEARCH:
				if (theActivity.timer2 == null) {
					theActivity.timer2 = new Timer();
				} else {
					theActivity.timer2.cancel();
					theActivity.timer2 = new Timer();
				}

				theActivity.isSetTime = false;
				theActivity.TimertoRun();
				theActivity.ifFristPlay = false;
				// A new list object is used, so callbacks still holding the old list cannot add to
				// it.
				theActivity.list = new ArrayList<String>();

				if (theActivity.list.size() != 0) {
					theActivity.list.clear();
				}

				theActivity.isGetVersion = true;
				// Start and end share the same date; Calendar months are 0-based, hence the +1 in
				// both requests.
				Date bdate = DateUtil.getDateFromString(theActivity.endTime,
						"yyyy-MM-dd");
				Date edate = DateUtil.getDateFromString(theActivity.endTime,
						"yyyy-MM-dd");
				Calendar btime = Calendar.getInstance();
				btime.setTime(bdate);
				Calendar etime = Calendar.getInstance();
				etime.setTime(edate);

				int result = 0;
				long channel = 2;
				Log.d(theActivity.TAG, "channel = 1 result = 2");
				if (nVersion == 0) {
					result = theActivity.vodChannel.searchRemoteFile(
							channel, 255,
							btime.get(Calendar.YEAR),
							btime.get(Calendar.MONTH) + 1,
							btime.get(Calendar.DAY_OF_MONTH), 0,
							etime.get(Calendar.YEAR),
							etime.get(Calendar.MONTH) + 1,
							etime.get(Calendar.DAY_OF_MONTH), 23);
				} else if (nVersion == 1) {
					result = theActivity.vodChannel.searchRemoteFile2(channel,
							255, btime.get(Calendar.YEAR),
							btime.get(Calendar.MONTH) + 1,
							btime.get(Calendar.DAY_OF_MONTH), 0, 0, 0,
							etime.get(Calendar.YEAR),
							etime.get(Calendar.MONTH) + 1,
							etime.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
				}

				// A negative result means the search request was not sent, shown as a toast.
				if (result < 0) {
					Toast.makeText(mActivity.get(), R.string.searching_fail,
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Parses every raw string received so far into TVideoFile objects; since list is not
			// cleared, each message rebuilds mVideoFiles from the full set.
			case VODFILE:
				if (msg.obj != null) {
					ArrayList<String> name = (ArrayList<String>) msg.obj;
					HashMap<String, Object> item = null;
					// Locks the same list the search callbacks add to while copying it.
					synchronized (name) {
						for (int i = 0; i < name.size(); i++) {
							item = new HashMap<String, Object>();
							item.put("fileName", name.get(i));
							item.put("gid", theActivity.devicegid);
							theActivity.list0.add(item);

						}
					}

					// TestSplit splits the entries on "_"; an empty result means no entry could be
					// parsed.
					theActivity.mVideoFiles = TestSplit.getTimeVideo_File(
							theActivity.list0, "_");
					theActivity.list0.clear();

					if (!theActivity.mVideoFiles.isEmpty()) {

						// Only the first message of a search sorts the files and jumps the panel
						// to the earliest start; in version 1 it also starts the position timer.
						if (!theActivity.isSetTime) {
							theActivity.isSetTime = true;
							Collections.sort(theActivity.mVideoFiles);
							theActivity.mScalePanel
									.setCalendar(theActivity.mVideoFiles.get(0)
											.getStartTimeInMills());

							if (nVersion == 1)
								theActivity.starTimer();
						}

						theActivity.mScalePanel
								.setTimeData(theActivity.mVideoFiles);

						if (theActivity.mVideoFiles.size() > 0) {

							timeListSize = theActivity.mVideoFiles.size();
							theActivity.haveDate = true;

						}
						// The search channel is no longer needed once all files have arrived.
						if (theActivity.vodChannel != null
								&& theActivity.fileCount > 0
								&& name.size() >= theActivity.fileCount) {
							theActivity.vodChannel.stop();
							theActivity.vodChannel.release();
							theActivity.vodChannel = null;
						}

						// Rotation follows the sensor once recordings are loaded.
						theActivity
								.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					} else {
						// Shown when no file string could be parsed.
						Toast.makeText(theActivity, "录像文件名格式错误",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					return;
				}
				break;

			case FRESH_PROGRESS:
				if (theActivity.mScalePanel != null) {
					if (theActivity.vwin != null) {
						theActivity.mScalePanel.freshPlayingProgress(theActivity.vwin.isPlaying());
					} else {
						theActivity.mScalePanel.freshPlayingProgress(false);
					}
				}
				break;

			case FRESH_UPDATE_CONNECT:
				// arg1 carries a string resource id, and 0 clears the label.
				if (msg.arg1 == 0) {
					theActivity.tv_connect_status.setText("");
				} else {
					theActivity.tv_connect_status.setText(msg.arg1);
				}

				break;

			case WHAT_SET_ORIENTATION_SENSOR://SCREEN_ORIENTATION_SENSOR
				theActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				break;

			// Auto-hide queued 5 s after the overlay appears in landscape or after a tap shows it.
			case DIMISS_CTRL_ICON:
                theActivity.fourIconView.setVisibility(View.GONE);
                theActivity.mScalePanel.setVisibility(View.GONE);
                break;
			}

		}
	}

	@Override
	public void onVideoSizeChanged(VideoRenderer renderer, int width, int height) {
		// The window adapts its size when the renderer reports new video dimensions.
		if (vwin != null) {
			vwin.winSizeReset(width, height);
		}
	}

	@Override
	protected void initListener() {
		findViewById(R.id.ima_1).setOnClickListener(this);
		findViewById(R.id.ima_3).setOnClickListener(this);
		findViewById(R.id.ima_4).setOnClickListener(this);
		findViewById(R.id.ima_2).setOnClickListener(this);
		findViewById(R.id.play_pause).setOnClickListener(this);
	}

	boolean isPause = false;

	/**
	 * All buttons act on the current window's source; nothing happens while vwin is null.
	 */
	@Override
	public void onClick(View v) {
		int vd = v.getId();
		if (null == vwin) {
			return;
		}
		GlnkDataSource source = ((GlnkDataSource) vwin.getDataSource());
		switch (vd) {
		// Same capture and save as the overlay's takephoto, but with no toast when no frame is
		// available.
		case R.id.ima_1:
			bitmap_capture = vwin.getFrame();
			if (bitmap_capture == null) {
				return;
			}
			Toast.makeText(this, R.string.screenshot_success, Toast.LENGTH_SHORT).show();
			if (Constants.NoLogin) {
				saveBitmaptoPng.save(getApplication(), bitmap_capture, dname, "log@localby.hy762458");
			} else {
				saveBitmaptoPng.save(getApplication(), bitmap_capture, dname, Constants.userName);
			}

			if (bitmap_capture != null && bitmap_capture.isRecycled())
				bitmap_capture.recycle();
			bitmap_capture = null;
			break;
		case R.id.ima_3:
			onVolumeClick(source);
			break;
		case R.id.ima_4:
			// Fullscreen is refused while the loading spinner is visible.
			if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
				return;
			}
			System.out.println("getRequestedOrientation():"
					+ getRequestedOrientation());
			// From portrait or sensor mode, forces landscape, then releases to the sensor after 5
			// s.
			boolean b = (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
					| (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			if (b) {
				handler.removeMessages(MyHandler.WHAT_SET_ORIENTATION_SENSOR);
				//fullscreen
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				handler.sendEmptyMessageDelayed(MyHandler.WHAT_SET_ORIENTATION_SENSOR, 5000);
			}
			break;
		// Same toggle as the overlay's record action, on the window's current source.
		case R.id.ima_2:
			ImageView ima_2 = (ImageView) findViewById(R.id.ima_2);
			if (recording) {
				ima_2.setImageResource(R.drawable.video_small_grey);
				fourIconView.setrecordImage(R.drawable.video_small_grey);
				Toast.makeText(getApplicationContext(), R.string.stop_record, Toast.LENGTH_SHORT).show();
				recording = false;
			} else {
				ima_2.setImageResource(R.drawable.video_small_grey_off);
				fourIconView.setrecordImage(R.drawable.video_small_grey_off);
				Toast.makeText(getApplicationContext(),R.string.start_record,Toast.LENGTH_SHORT).show();
				recording = true;
			}

			if (recording) {
				String name = saveBitmaptoPng.getName(getApplicationContext(), dname, Constants.userName);
				if (name != "")
					source.startRecordVideo(5, name + ".mp4");
			} else {
				source.stopRecordVideo();
			}
			break;
		// Pauses or resumes the window's player, tracked by isPause.
		case R.id.play_pause:
			if (null != source) {
				if (!isPause) {
					vwin.player.pause();
					isPause = true;
					Log.d(TAG, "pause result =" + -1);
				} else {
					vwin.player.resume();
					isPause = false;
					Log.d(TAG, "resume result =" + -1);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Toggles the speaker icons and starts tracking on enable unless the source is talking; used
	 * by ima_3 and by the first local playing stamp.
	 */
	private void onVolumeClick(GlnkDataSource source) {
		if (null == source) {
			return;
		}
		if (volume) {
			view3.setImageResource(R.drawable.volume_small_grey_off);
			fourIconView.setlistenImage(R.drawable.volume_small_grey_off);
			volume = false;
		} else {
			view3.setImageResource(R.drawable.speaker);
			fourIconView.setlistenImage(R.drawable.speaker);
			volume = true;
		}

		if (volume) {
			if (null == source) {
				return;
			}
			if (source.isTalking()) {
				System.out.println("tracking or talking");
				return;
			}

			int startTracking = source.startTracking();
			System.out.println("startTracking: " + startTracking);
		} else {
			source.stopTracking();
		}
	}

	@Override
	public void onScrollStateChange(NumberPicker view, int scrollState) {
		// Every scroll-state change hides the date picker 2 s later through a new Handler.
		Handler handler = new Handler();
		// 延时2000毫秒执行关闭
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				datepicker.setVisibility(View.GONE);
			}
		}, 2000);

	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

	}

	/**
	 * Pads single digits, e.g. 7 becomes "07".
	 */
	@Override
	public String format(int value) {
		String tmpStr = String.valueOf(value);
		if (value < 10) {
			tmpStr = "0" + tmpStr;
		}
		return tmpStr;

	}

	private int channelCount;
	private boolean isGetVersion;
	int lastPosition;
	boolean haveNext;

	/**
	 * Touch handling for the video window: detects a one-finger swipe direction once per gesture
	 * and treats a short tap in landscape as show/hide.
	 */
	private class WindowTouchListener extends ViewTouchListener {

		public WindowTouchListener(VideoWindow[] tags) {
			super(tags);
		}

		int x1;
		int y1;
		int x2;
		int y2;
		int[] point1 = { 0, 0 };
		/**
		 * Makes one command per gesture; onActionUp calls stopPTZ and clears it.
		 */
		boolean isSendConnand = false;

		@Override
		protected void onActionDown(View view, MotionEvent event) {

			super.onActionDown(view, event);
			// The down position is kept for the tap test; the swipe origin is kept only when the
			// window is not draggable or zoomed.
			x1 = (int) event.getX();
			y1 = (int) event.getY();
			VideoWindow win = (VideoWindow) view.getTag();
			if (!win.isDragable() && !hasZoomIn()) {
				point1[0] = (int) event.getX();
				point1[1] = (int) event.getY();
			}
		}

		@Override
		protected void onActionPointerDown(View view, MotionEvent event) {
			super.onActionPointerDown(view, event);
		}

		@Override
		protected void onActionMove(View view, MotionEvent event) {
			super.onActionMove(view, event);
			VideoWindow win = (VideoWindow) view.getTag();
			if (!win.isDragable() && !hasZoomIn()) {
				if (event.getPointerCount() != 1)
					return;
				if (isSendConnand)
					return;

				int newX = (int) event.getX();
				int newY = (int) event.getY();
				int del_x = Math.abs(newX - point1[0]);
				int del_y = Math.abs(newY - point1[1]);
				// Moves under 100 px on both axes are ignored.
				if (del_x < 100 && del_y < 100)
					return;

				// The larger axis picks the code: right 11, left 12, down 9, up 10.
				if (del_x > del_y) {
					if (newX > point1[0]) {
						changeImage(win, 11);
					} else {
						changeImage(win, 12);
					}
				} else {
					if (newY > point1[1]) {
						changeImage(win, 9);
					} else {
						changeImage(win, 10);
					}
				}
				point1[0] = newX;
				point1[1] = newY;
				isSendConnand = true;
			}
		}

		private void changeImage(VideoWindow win, int type) {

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

			VideoWindow win = (VideoWindow) view.getTag();
			if (isSendConnand) {
				win.stopPTZ();
				isSendConnand = false;
			}

			// Movement under 10 px on both axes counts as a tap, handled only in landscape.
			if (Math.abs(x2 - x1) < 10 && Math.abs(y2 - y1) < 10) {
				int orientation = getResources().getConfiguration().orientation;
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					toggleIconOnSingleClick();
				}
			}
		}
	}

	/**
	 * Dialog for choosing date and channel; picking a date only closes the old channel, and the
	 * search button stops playback and queues CONNECT.
	 */
	private void showSelectOptionDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.title_search).create();
		View rootView = LayoutInflater.from(this).inflate(R.layout.layout_select_option_dialog, null);
		final TextView txt_select_date = (TextView) rootView.findViewById(R.id.txt_select_date);
		Spinner spn_channel = (Spinner) rootView.findViewById(R.id.spn_channel);
		Button btn_sch = (Button) rootView.findViewById(R.id.btn_sch);
		txt_select_date.setText(endTime);
		int len = getDeviceChannelCount(devicegid);
		String[] mItems = new String[len];
		for (int i = 0; i < mItems.length; i++) {
			mItems[i] = getString(R.string.label_channel_item, i+1);
		}
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, R.layout.layout_channel_item, mItems);
		spn_channel.setAdapter(spinnerAdapter);
		spn_channel
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The chosen position is used only for the label, e.g. position 0 shows
						// channel 1 before the date.
						selectChannel = position;
						Log.d(TAG, "select position " + selectChannel);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						selectChannel = -1;
					}
				});
		txt_select_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog pickerDialog = new DatePickerDialog(
						v.getContext(),
						android.R.style.Theme_Holo_Light_Panel,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								Calendar c = Calendar.getInstance();
								c.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
								DateFormat format = new SimpleDateFormat(
										"yyyy-MM-dd", Locale.getDefault());
								endTime = format.format(c.getTime());
								txt_select_date.setText(endTime);
								Log.v("test", "endTime:------------->" + endTime);
								// Clears parsed and raw-map state for the new date; the search
								// itself waits for the search button.
								list0.clear();
								if (mVideoFiles != null)
									mVideoFiles.clear();
								handler.sendEmptyMessage(handler.CLOSE);
							}
						}, Calendar.getInstance().get(Calendar.YEAR), Calendar
								.getInstance().get(Calendar.MONTH), Calendar
								.getInstance().get(Calendar.DAY_OF_MONTH));
				pickerDialog.show();
			}
		});
		btn_sch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectChannel != -1) {
					time.setText(getString(R.string.label_channel_item,selectChannel+1) + " " + endTime);
				} else {
					time.setText(endTime);
				}
				// stop() tears down window, source and search channel before CONNECT reopens the
				// search.
				stop();
				handler.sendMessage(handler.obtainMessage(handler.CONNECT));
				isSend = true;
				dialog.dismiss();
			}
		});
		dialog.setView(rootView);
		dialog.show();
	}

	/**
	 * -1 means no channel selected, and the label then shows only the date.
	 */
	int selectChannel = -1;
	boolean isSend = false;

	private int getDeviceChannelCount(String gid) {

		int count = 1;
		String arg1 = Constants.queryDevice(true, devicegid).getChanums().trim();
		if (arg1.length() < 0) {
		}
		return count;
	}

	private boolean hasRemoteEoF = false;

}
