/*
 * Plays a device's cloud-stored recordings for one chosen day and keeps a time-scale panel in step
 * with playback. A file-list search through GlnkAliOSSMgr delivers names to MyAliOSSMgrCb, which
 * posts them as a VODFILE message so MyHandler can turn them into sorted TVideoFile entries for
 * the ScalePanel. Choosing a spot on the panel, or reaching the end of a file, posts VOD_PLAY;
 * play(String) then rebuilds the VideoWindow and an AliOSSDataSource seeked to that file's start
 * time, while a Timer moves the panel every ten seconds. The name lists, window, sources and
 * touch/seek flags are activity fields shared by the handler, UI callbacks and timer, and stop()
 * releases them together.
 */
package com.pritevo.anycam.activity.video;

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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnScrollListener;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.cloudrecord.CloudRecordDevice;
import com.pritevo.anycam.activity.cloudrecord.CloudRecordFormActivity;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.handle.FourIconHandler;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.Log;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.utils.saveBitmaptoPng;
import com.pritevo.anycam.views.FourIconView;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.anycam.views.timeline.ScalePanel;
import com.pritevo.anycam.views.timeline.TVideoFile;
import com.pritevo.anycam.views.timeline.utilsforTL.TestSplit;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;
import glnk.cloud.AliOSSMgrCb;
import glnk.cloud.GlnkAliOSSMgr;
import glnk.media.AliOSSDataSource;
import glnk.media.AliOSSDataSource.AliOSSDataSourceListener;
import glnk.media.GlnkDataSource;
import glnk.media.GlnkDataSourceListener;
import glnk.media.GlnkPlayer;
import glnk.media.VideoRenderer;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements many SDK listener interfaces; most of those callbacks have empty bodies, and the work
 * happens in onVideoSizeChanged, onEnds, onClick, format and onScrollStateChange.
 */
public class GlnkCloudRecordPlayActivity extends BaseActivity implements
        VideoRenderer.OnVideoSizeChangedListener, GlnkDataSourceListener,
        OnClickListener, OnValueChangeListener,
        NumberPicker.Formatter, OnScrollListener, AliOSSDataSourceListener {

    private LinearLayout lin = null;
    /**
     * Container every VideoWindow is created in; play(int) and play(String) reuse it when they
     * build a new window.
     */
    private RelativeLayout layout = null;
    private VideoWindow vwin;

    /**
     * used to keep track of the visible state of the icons, toggle icon views'
     * visibility by single click
     */
    FourIconView fourIconView;

    /**
     * control buttons below the video: capture, record, listen and full screen
     */
    ImageView ima1View, ima2View, ima3View,ima_fullscreen;

    /**
     * screen size for setting rect of the video view
     */
    private int screenWidth, screenHeight;

    /**
     * Reused by initVideoWindowLayout, which overwrites all four bounds on each layout pass before
     * handing the rect to the window.
     */
    private Rect rect = new Rect();
    /**
     * entries (file name and gid) of the files found by the cloud search
     */
    private ArrayList<HashMap<String, Object>> list0 = new ArrayList<HashMap<String, Object>>();

    /**
     * Drag-end events seen in the current panel gesture; only the first may start a seek, and the
     * delayed ACTION_UP reset puts it back to 0.
     */
    private int count;
    /**
     * True from ACTION_DOWN on the panel until 3 s after ACTION_UP; while set, onEnds does not
     * move to the next file and drag-end events may seek.
     */
    private boolean isTouching;
    /**
     * Set once a seek has begun in this gesture so later drag-end events in the same gesture do
     * nothing.
     */
    private boolean isSeeking;
    /**
     * Read from the intent; when false, the reorder screen is opened with cloud_continue set.
     */
    private boolean noConintue;
    /**
     * Lets VODFILE decide whether to build the panel now or fetch one more result page first;
     * reset to 0 whenever a new day is picked.
     */
    private int Seachtimes;

    NumberPicker datepicker;
    ScalePanel mScalePanel;// 时间刻度表
    TextView time;
    /**
     * Drives the ten-second panel refresh; replaced by starTimer and cancelled when a day is
     * picked and in stop().
     */
    private Timer timer;
    /**
     * Device name taken from Constants.listServer and passed when naming captures and recordings;
     * set to "" when the server list is null.
     */
    String dname;
    /**
     * Chosen day shown as yyyy-MM-dd; the SEARCH case strips the hyphens before sending it to the
     * search.
     */
    String endTime;
    boolean haveDate = false;
    Bitmap bitmap_capture = null;
    private GlnkPlayer player;
    /**
     * Set by playNextVideoFile so play(String) moves the panel to the new file's start time even
     * when the file is not of record type 04.
     */
    private boolean isNextFile;

    private boolean isrePlay;

    /**
     * GlnkDataSource that only the record buttons call into; stop() releases and nulls it.
     */
    GlnkDataSource source;
    /**
     * Listen state; while true, AliOSSDataSource tracking is started once a new file draws its
     * first image and is stopped and restarted around each seek.
     */
    boolean volume = false;
    boolean recording = false;
    /** 标题布局 */
    TitleBarView titlebar;
    // 1: landscape, 2: portrait
    int orientationMode = 1;
    String devicegid, devicepswd, deviceaccount;
    /**
     * Company id of the matching device, sent with the gid to the file search and to every
     * AliOSSDataSource; onCreate finishes the activity when it is null or blank.
     */
    private String mCompany_ID = "";

    /**
     * Time ranges built from list in VODFILE and sorted; playNextVideoFile walks it in order and
     * play(int) uses its first entry. It stays null until the first page has been processed.
     */
    ArrayList<TVideoFile> mVideoFiles;

    /**
     * Source of the file now playing; play(String) discards it through stopAliSource and builds a
     * fresh one for each file.
     */
    private AliOSSDataSource mAliOSSDataSource;
    /**
     * Year, zero-based month and day of the file started by play(String); the timer task adds the
     * player position to this date.
     */
    private Integer nStartYear;
    private Integer nStartMonth;
    private Integer nStartDay;
    /**
     * Active file-list search; each SEARCH releases the previous one first, and
     * sendPlayMsgToHandler asks it for the next page.
     */
    private GlnkAliOSSMgr mAliOSSSearchFile;

    /**
     * Size of mVideoFiles after the last VODFILE build.
     */
    static int timeListSize;

    /**
     * Built while the activity is constructed, so its messages run on the main thread; SDK
     * callbacks and delayed steps reach the UI through it.
     */
    private MyHandler handler = new MyHandler(this);
    private GlnkChannel vodChannel;

    private final String TAG = "GlnkCloudRecordPlayActivity";

    /**
     * Collects one page of search results: onFileListResp announces how many names the page holds
     * and onFileListItem gathers them until that count is reached. A new instance is created for
     * every SEARCH, and nextList pages reuse it.
     */
    class MyAliOSSMgrCb extends AliOSSMgrCb {
        private ArrayList<String> listSource;
        int fileCount = 0;

        @Override
        public void onFileListResp(int result, int listSize, String fileListName) {

            Log.d(TAG, "onFileListResp = " + result + " listSize = "
                    + listSize);
            // Only a 200 result with at least one file opens a page; any other result, including
            // 200 with zero files, posts VOD_COUNT_ZERO instead.
            if (result == 200 && listSize > 0) {
                fileCount = listSize;
                // Clearing here keeps names from the previous page out of this page's count.
                if (listSource != null) listSource.clear();
            } else {
                handler.sendEmptyMessage(handler.VOD_COUNT_ZERO);
                System.out.println("result: " + result + ", msg: "
                        + fileListName);
            }
        }

        @Override
        public void onFileListItem(String fileName, int count) {
            Log.d(TAG, "onFileListItem = " + count);
            if (listSource == null) {
                listSource = new ArrayList<String>();
            }
            listSource.add(fileName);
            // Example: for a page of 3 names the message goes out after the third item, when size
            // equals fileCount. The names are appended to the activity's list, and the message
            // carries that whole list, so VODFILE sees every page received so far, not only this
            // one.
            if (listSource.size() == fileCount) {
                Log.v("handler",
                        "i am in the onRemoteFileSearchItem handler----------------->");
                list.addAll(listSource);
                Message msg = handler.obtainMessage(handler.VODFILE,
                        fileCount, 0, list);
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so the app-wide exit helper can close it; onDestroy removes it again.
        ExitApplication.getInstance().add(this);
        Log.v(TAG, "oncreat");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        setContentView(R.layout.layout_history_cloud);
        // The SDK is initialised before any GlnkDataSource or search is created further down.
        SDKinitUtil.initGlnkSDK();
        // 视频底部的4个按钮
        fourIconView = (FourIconView) findViewById(R.id.four_icon);
        // Some controls stay disabled until VOD_PLAY calls setSomeEnable after a file starts.
        fourIconView.setSomeUnEnable();
        fourIconView.setFourIconClickListener(new FourIconHandler() {

            @Override
            public void takephoto() {
                // Tapping any control cancels the pending auto-hide of the controls.
                handler.removeMessages(handler.DIMISS_CTRL_ICON);
                // getFrame can return null, for example before any image is shown, which leads to
                // the failure toast instead of a save.
                bitmap_capture = vwin.getFrame();
                if (bitmap_capture != null) {
                    saveBitmaptoPng.save(getApplicationContext(), bitmap_capture, dname, Constants.userName);
                    if (bitmap_capture != null && bitmap_capture.isRecycled()) {
                        bitmap_capture.recycle();
                    }
                    bitmap_capture = null;
                } else {
                    Toast.makeText(getApplicationContext(), R.string.screenshot_fail, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void record() {
                handler.removeMessages(handler.DIMISS_CTRL_ICON);
                // The flag is flipped first and the icon, toast and start/stop all follow the new
                // value; starting passes a generated name plus .mp4 to the recording source.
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
                if (recording) {
                    String fileName = saveBitmaptoPng.getName(getApplicationContext(), dname, Constants.userName);
                    if (fileName != "")
                        source.startRecordVideo(5, fileName + ".mp4");
                } else {
                    source.stopRecordVideo();
                }
            }

            @Override
            public void listen() {
                handler.removeMessages(handler.DIMISS_CTRL_ICON);
                // Flips listening, updates both listen icons, then starts or stops tracking on the
                // data source that is playing now.
                if (volume) {
                    fourIconView.setlistenImage(R.drawable.volume_small_grey_off);
                    ((ImageView) findViewById(R.id.ima_3))
                            .setImageResource(R.drawable.volume_small_grey_off);
                    volume = false;
                } else {
                    fourIconView.setlistenImage(R.drawable.volume_small_grey_on);
                    ((ImageView) findViewById(R.id.ima_3))
                            .setImageResource(R.drawable.volume_small_grey_on);
                    volume = true;
                }
                if (volume) {
                    int res = mAliOSSDataSource.startTracking();
                    System.out.println("startTracking: " + res);
                } else {
                    mAliOSSDataSource.stopTracking();
                }
            }

            @Override
            public void fullscreen() {
                // Only leaves landscape or sensor mode, forcing portrait; the ima_fullscreen
                // button in onClick goes the other way.
                boolean landscape = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                boolean sensor = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                if (landscape | sensor) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
        titlebar = (TitleBarView) findViewById(R.id.titlebar);
        titlebar.setTitle(R.string.title_history);
        titlebar.setTitleBarClickListener(new TitleBarHandler() {

            @Override
            public void ClickLeft() {
                // stop() releases the player, sources, search and timer before the activity
                // finishes.
                stop();
                if (vodChannel != null) {

                    vodChannel.stop();
                    vodChannel.release();
                }
                finish();
            }

            @Override
            public void ClickRight() {
            }
        });
        initTimeScaleTable();
        // Applies the starting orientation; it touches titlebar, fourIconView and mScalePanel, so
        // it must run after those are found and after initTimeScaleTable.
        changeLayout(getResources().getConfiguration());
        lin = (LinearLayout) findViewById(R.id.linall);
        layout = (RelativeLayout) lin.findViewById(R.id.video_window1);
        // First video window; play(String) replaces it with a new one for every file.
        vwin = new VideoWindow(this, 0, layout, 2);
        vwin.setOnVideoSizeChangedListener(this);

        source = new GlnkDataSource(GlnkClient.getInstance());
        Intent intent = getIntent();
        devicegid = intent.getStringExtra("gid");
        deviceaccount = intent.getStringExtra("user");
        devicepswd = intent.getStringExtra("pswd");
        noConintue = intent.getBooleanExtra("noConintue", false);
        // With no server list the method returns here, so the date picker, search, control buttons
        // and cloud info below are never set up.
        if (Constants.listServer == null) {
            dname = "";
            return;
        } else {

            // Finds the entry whose device number equals the gid; a null company id finishes and
            // returns at once, while a blank one calls finish() and the setup below still runs.
            for (int i = 0; i < Constants.listServer.size(); i++) {
                if (devicegid.equals(Constants.listServer.get(i).getDevno())) {
                    dname = Constants.listServer.get(i).getDevname();
                    mCompany_ID = Constants.listServer.get(i).getComid();
                    if (mCompany_ID == null) {
                        finish();
                        return;
                    }
                    if (mCompany_ID.trim().length() < 1) {
                        finish();
                    }
                }
            }

        }
        // Today's date is the first day searched and shown.
        final Date date = new Date();
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
                Locale.getDefault());
        final String nowtime = sdf.format(date);

        datepicker = (NumberPicker) findViewById(R.id.datepicker);
        endTime = nowtime.toString();
        time = (TextView) findViewById(R.id.textviewtime);
        time.setText(endTime);
        time.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DatePickerDialog dateDlg = new DatePickerDialog(v.getContext(),
                        android.R.style.Theme_Holo_Light_Panel,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                // Cancelling the timer stops the old day's ticks from moving the
                                // panel while the new day loads.
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }

                                // Back to 0 so VODFILE treats the new day's first page like the
                                // first page after launch.
                                Seachtimes = 0;
                                Calendar c = Calendar.getInstance();
                                // Midnight of the chosen day; the dialog's month is zero-based,
                                // the same as Calendar's.
                                c.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                                mScalePanel.setCalendar(c);
                                SimpleDateFormat format = new SimpleDateFormat(
                                        "yyyy-MM-dd", Locale.getDefault());
                                endTime = format.format(c.getTime());
                                time.setText(endTime);
                                mScalePanel.freshPlayingProgress(false);
                                Log.v("test", "endTime:------------->"
                                        + endTime);
                                // All three lists are emptied before searching, because
                                // MyAliOSSMgrCb appends to list instead of replacing it.
                                list0.clear();
                                if (mVideoFiles != null) mVideoFiles.clear();
                                list.clear();
                                // CLOSE and SEARCH go through the same handler, so the channel is
                                // released before the new search starts.
                                handler.sendEmptyMessage(handler.CLOSE);
                                Message msg = handler.obtainMessage(handler.SEARCH);
                                handler.sendMessage(msg);
                            }
                        }, Calendar.getInstance().get(Calendar.YEAR), Calendar
                        .getInstance().get(Calendar.MONTH), Calendar
                        .getInstance().get(Calendar.DAY_OF_MONTH));
                dateDlg.show();

            }
        });

        // LAYOUT_INIT sizes the window. VIDEO_PLAY is queued ahead of SEARCH, so play(0) runs
        // while mVideoFiles is still null and returns; playback begins when a VOD_PLAY arrives.
        handler.sendEmptyMessage(handler.LAYOUT_INIT);
        handler.sendEmptyMessageDelayed(handler.VIDEO_PLAY, 0);
        list0.clear();
        Message msg = handler.obtainMessage(handler.SEARCH);
        handler.sendMessage(msg);
        Toast.makeText(getApplicationContext(), R.string.searching_file, Toast.LENGTH_SHORT).show();
        ima1View = (ImageView) findViewById(R.id.ima_1);
        ima3View = (ImageView) findViewById(R.id.ima_3);
        ima_fullscreen = (ImageView) findViewById(R.id.ima_fullscreen);
        ima2View = (ImageView) findViewById(R.id.ima_2);

        // Capture, record and listen stay off until VOD_PLAY enables them.
        ima1View.setEnabled(false);
        ima3View.setEnabled(false);
        ima2View.setEnabled(false);

        initListener();
        // Fills the cloud-plan panel from the local database and starts a refresh in the
        // background.
        initCloudComboInfo();

    }

    private void initTimeScaleTable() {
        // The touch listener only tracks the gesture and returns false, so the panel still handles
        // every event itself.
        mScalePanel = (ScalePanel) findViewById(R.id.scalepanel);
        mScalePanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isTouching = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        // The 3 s delay keeps isTouching set after release, so onEnds won't jump
                        // files while the panel settles, and drag-end events that arrive late
                        // still count as this gesture.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isTouching = false;
                                isSeeking = false;
                                count = 0;
                            }
                        }, 3000);
                        break;
                }
                return false;
            }
        });
        mScalePanel.setValueChangeListener(new ScalePanel.OnPannelValueChangeListener() {
            @Override
            public void onValueChangeAndGetFileName(final String fileName) {
                // Playback of the picked file starts 500 ms later on the main thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isrePlay = true;
                        sendPlayMsgToHandler(fileName);
                        Log.v(TAG, "fileName=" + fileName);
                    }
                }, 500);
            }

            @Override
            public void onValueChange(float offset) {
            }
            //滑动时间轴结束调用
            @Override
            public void onValueChangeEnd(final Calendar c) {
                // Drag end is ignored while the current file has record type 04.
                if (mScalePanel.getCurrentFile().recordType != null)
                    if (mScalePanel.getCurrentFile().recordType.equals("04"))     //04比对录像不能拖动
                        return;
                if (isTouching) {
                    if (!isSeeking) {
                        if (mAliOSSDataSource != null) {
                            // Caps each gesture at one seek: a second drag-end before the reset
                            // sees count 2 and returns.
                            count++;
                            Log.e("AliCloudFileSource", "count" + count);
                            if (count > 1) {
                                return;
                            }
                            isSeeking = true;
                            final int HOUR = c.get(Calendar.HOUR_OF_DAY);
                            final int MINUTE = c.get(Calendar.MINUTE);
                            final int SECOND = c.get(Calendar.SECOND);
                            // A seek is only issued while listening: tracking stops now, the seek
                            // goes out 500 ms later and tracking restarts at 1000 ms, so the
                            // source receives the three calls in that order.
                            if (volume) {
                                if (mAliOSSDataSource == null)
                                    return;
                                mAliOSSDataSource.stopTracking();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAliOSSDataSource.seekTo(HOUR, MINUTE, SECOND);
                                    }
                                }, 500);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAliOSSDataSource.startTracking();
                                    }
                                }, 1000);
                            }
                        }
                    }
                }
            }
        });
    }

    private void sendPlayMsgToHandler(String fileName) {
        // Stops the running player before the new file is queued.
        if (vwin != null && vwin.isPlaying()) {
            vwin.getPlayer().stop();
        }
        Message msg = handler.obtainMessage(handler.VOD_PLAY, fileName);
        handler.sendMessage(msg);
        // Prefetches the next page when fewer than 5 names follow this file in list. Example: with
        // 20 names and the file at index 16, 20 − 16 = 4 < 5, so nextList() is called; a name not
        // found in list requests nothing.
        if (mAliOSSSearchFile == null || list.isEmpty()) return;
        int index = list.indexOf(fileName);
        if (index == -1) return;
        if ((list.size() - index) < 5) mAliOSSSearchFile.nextList();
    }

    /**
     * Moves to the entry after the panel's current file in the sorted mVideoFiles; nothing plays
     * when the current file is missing, not in the list or the last one.
     */
    private void playNextVideoFile() {
        if (mVideoFiles == null) return;
        if (mVideoFiles != null && !mVideoFiles.isEmpty()) {
            TVideoFile currentFile = mScalePanel.getCurrentFile();
            // Cleared so a later onEnds is not ignored as if the user were dragging.
            isTouching = false;
            if (currentFile != null) {
                int index = mVideoFiles.indexOf(currentFile);
                if (index >= 0 && index < mVideoFiles.size() - 1) {
                    TVideoFile nextVideo = mVideoFiles.get(index + 1);
                    mScalePanel.setCurrentFile(nextVideo);
                    Log.e(TAG, " onEnds play next file = "
                            + nextVideo.fileName);
                    isNextFile = true;
                    sendPlayMsgToHandler(nextVideo.fileName);
                }
            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeLayout(newConfig);
    }

    private void changeLayout(Configuration newConfig) {


        // Landscape hides the title bar, shows the controls and hides them again in 5 s; portrait
        // reverses that and cancels the pending hide.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationMode = 1;
            titlebar.setVisibility(View.GONE);
            fourIconView.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(handler.DIMISS_CTRL_ICON,
                    5000);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientationMode = 2;
            titlebar.setVisibility(View.VISIBLE);
            fourIconView.setVisibility(View.GONE);
            handler.removeMessages(handler.DIMISS_CTRL_ICON);
        }

        // Both orientations resize the video window and then move the panel's container.
        handler.sendEmptyMessage(handler.LAYOUT_INIT);

        relocateTimeScale(newConfig.orientation);
    }

    /**
     * @param orientation
     *            方向
     */
    private void relocateTimeScale(int orientation) {

        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Landscape pins the panel's container to the top; portrait pins it to the bottom and
        // makes the panel visible again, since landscape may have hidden it.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        } else {// 竖屏
            layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mScalePanel.setVisibility(View.VISIBLE);
        }

        View paintLayout = findViewById(R.id.paintView_rela);
        paintLayout.setLayoutParams(layout);
    }

    /**
     * Releases timer, video window, recording source, channel, search and playback source, nulling
     * each one, so a second call (back key and then onDestroy) finds nothing left to release.
     */
    private void stop() {
        Log.v(TAG, "Stop");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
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

            vodChannel.stop();
            vodChannel.release();
            vodChannel = null;

        }
        stopAliSearch();
        stopAliSource();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Releases everything before the default back handling closes the activity.
            stop();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending message and posted Runnable first, so none of them runs against the
        // released objects.
        handler.removeCallbacksAndMessages(null);
        mScalePanel.freshPlayingProgress(false);
        // Nulled here; FRESH_PROGRESS, play(int), play(String) and the toggle check for null
        // before using it.
        mScalePanel = null;
        if (mVideoFiles != null) {
            mVideoFiles.clear();
            mVideoFiles = null;
        }
        stop();
        ExitApplication.getInstance().remove(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Every file name the search returned for the current day, page after page in arrival order;
     * emptied only when a new day is picked.
     */
    private ArrayList<String> list = new ArrayList<String>();

    private void play(int timeIndex) {

        // Returns while mVideoFiles is null or list is empty; otherwise plays list[timeIndex] in a
        // window created on demand and marks the first TVideoFile as current. Its only caller,
        // VIDEO_PLAY, passes index 0.
        if (mVideoFiles == null) return;
        if (devicegid == null)
            return;

        if (vwin == null) {
            vwin = new VideoWindow(this, 0, layout, 2);
            vwin.setOnVideoSizeChangedListener(this);
            vwin.setInvalidateCallBack(new VideoWindow.ViewInvalidateImgCallback() {

                @Override
                public void imgCallback() {
                    // When listening, tracking starts 500 ms after the first image, and the
                    // callback then removes itself so this happens once per window.
                    if (volume) {
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                int res = mAliOSSDataSource.startTracking();
                                System.out.println("startTracking: " + res);
                                vwin.setInvalidateCallBack(null);
                            }
                        }, 500);
                    }
                }
            });
            handler.sendEmptyMessage(handler.LAYOUT_INIT);
        }
        if (list.size() < 1) {
            return;
        }
        // An existing source is stopped and reused here, unlike play(String), which always builds
        // a new one.
        if (mAliOSSDataSource == null) {
            mAliOSSDataSource = new AliOSSDataSource();
        } else {
            mAliOSSDataSource.stop();
        }
        System.out.println("gid: play(int) " + devicegid + ", fileName: "
                + list.get(0));
        String fileName = list.get(timeIndex);
        mAliOSSDataSource.setMetaData(mCompany_ID, devicegid, fileName + "");

        mAliOSSDataSource.setAliOSSDataSourceListener(this);
        vwin.setDataSource(mAliOSSDataSource);

        vwin.setViewTouchListener(new WindowTouchListener(null));
        vwin.start();
        if (mScalePanel != null) {
            isTouching = false;
            mScalePanel.setCurrentFile(mVideoFiles.get(0));
        }
        // The panel learns whether the window is playing 3 s after the start.
        handler.sendEmptyMessageDelayed(handler.FRESH_PROGRESS, 3000);
    }

    /**
     * Replaces any running Timer with one whose task first runs after 10 s and then every 10 s.
     * The task runs off the main thread, so it only reads the player and hands the panel change to
     * runOnUiThread.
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
                if (vwin.isPlaying()) {
                    player = vwin.getPlayer();
                    long hour;
                    long min;
                    long sec;

                    long startTime = 0;
                    // A position of 0 or below is treated as 0.
                    if (player.getCurrentPosition() > 0) {
                        startTime = player.getCurrentPosition();
                    }

                    // The position in ms is split into clock fields on the file's start day.
                    // Example: 3,723,000 ms gives 3723000 / 3600000 = 1 h, (3723000 / 60000) % 60
                    // = 2 min and (3723000 / 1000) % 60 = 3 s, so the panel moves to 01:02:03.
                    hour = startTime / (1000 * 60 * 60);

                    min = (startTime / (60 * 1000)) % 60;

                    sec = (startTime / 1000) % 60;
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, nStartYear.intValue());
                    calendar.set(Calendar.MONTH, nStartMonth.intValue());
                    calendar.set(Calendar.DAY_OF_MONTH, nStartDay.intValue());
                    calendar.set(Calendar.HOUR_OF_DAY, (int) hour);
                    calendar.set(Calendar.MINUTE, (int) min);
                    calendar.set(Calendar.SECOND, (int) sec);
                    Log.e(TAG, hour + ":" + min + ":" + sec);
                    final long nLastPlayLocation = calendar.getTimeInMillis();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mScalePanel.isinit = true;
                            mScalePanel.setCalendar(nLastPlayLocation);

                        }
                    });
                }
            }
        }, 10 * 1000, 10 * 1000);
    }

    private void play(String fileName) {
        // Tears down the old window and source, then builds new ones for fileName and seeks to the
        // clock time written in the name. The name is split on "--" and its second part parsed
        // with the pattern yyyyMMdd|HH:mm:ss; if parsing fails, c1 keeps the current time.
        if (devicegid == null)
            return;

        if (list.size() < 1) {
            return;
        }
        if (vwin != null) {
            vwin.stop();
            vwin.release();
            if (mScalePanel != null) {
                mScalePanel.freshPlayingProgress(false);
            }
        }
        vwin = new VideoWindow(this, 0, layout, 2);
        vwin.setOnVideoSizeChangedListener(this);
        handler.sendEmptyMessage(handler.LAYOUT_INIT);

        // stopAliSource leaves mAliOSSDataSource null, so the branch below runs and each file gets
        // a fresh source.
        stopAliSource();

        if (mAliOSSDataSource == null) {
            mAliOSSDataSource = new AliOSSDataSource();

            System.out.println("gid: play(string) " + devicegid + ", fileName: "
                    + fileName);
            String[] fileNames = new TestSplit.GetResult("--", fileName).invoke()
                    .getResult();

            DateFormat format = new SimpleDateFormat("yyyyMMdd|HH:mm:ss");
            Calendar c1 = Calendar.getInstance();
            try {
                c1.setTime(format.parse(fileNames[1]));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // && binds tighter than ||, so the panel jumps to the file's start when the file has
            // record type 04 or when playNextVideoFile chose it; isNextFile is cleared here once
            // used.
            if (mScalePanel.getCurrentFile().recordType != null
                    && mScalePanel.getCurrentFile().recordType.equals("04") || isNextFile) {
                mScalePanel.isinit = true;
                mScalePanel.setCalendar(c1);
                if (isNextFile) {
                    isNextFile = false;
                }
            }
            // Saved so the timer task can place the player position on the file's day.
            nStartYear = c1.get(Calendar.YEAR);
            nStartMonth = c1.get(Calendar.MONTH);
            nStartDay = c1.get(Calendar.DAY_OF_MONTH);

            mAliOSSDataSource.setMetaData(mCompany_ID, devicegid, fileName );

            int hour = c1.get(Calendar.HOUR_OF_DAY);
            int min = c1.get(Calendar.MINUTE);
            int sec = c1.get(Calendar.SECOND);
            // The source starts at the time of day taken from the name, not at zero.
            mAliOSSDataSource.seekTo(hour, min, sec);
            mAliOSSDataSource.setAliOSSDataSourceListener(this);
            vwin.setDataSource(mAliOSSDataSource);
            vwin.setViewTouchListener(new WindowTouchListener(null));

            // When listening, tracking starts on the first image callback, which then removes
            // itself.
            vwin.setInvalidateCallBack(new VideoWindow.ViewInvalidateImgCallback() {

                @Override
                public void imgCallback() {
                    if (volume) {
                        int res = mAliOSSDataSource.startTracking();
                        System.out.println("startTracking: " + res);
                        vwin.setInvalidateCallBack(null);
                    }

                }
            });

            // start's result is passed to the panel so its progress shows the actual playing
            // state.
            final boolean playing = vwin.start();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mScalePanel != null) {
                        mScalePanel.freshPlayingProgress(playing);
                    }
                }
            });
        }
    }

    private void initVideoWindowLayout() {
        // Sizes the video rectangle from the screen. Portrait (mode 2) keeps the status bar and
        // uses 3/7 of the height, e.g. 1920 × 3 / 7 = 822 px; landscape (mode 1) goes full screen
        // and uses width × height / width, e.g. 1920 × 1080 / 1920 = 1080 px.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        if (this.orientationMode == 1) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (this.orientationMode == 2) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        float ratio = 0;
        if (this.orientationMode == 2) {
            ratio = (float) (screenWidth / (float) screenHeight);
        }
        if (this.orientationMode == 1) {
            ratio = (float) (screenHeight / (float) screenWidth);
        }
        rect.left = 0;
        rect.top = 0;
        rect.right = screenWidth;
        if (this.orientationMode == 2) {
            rect.bottom = screenHeight * 3 / 7;
        } else {
            rect.bottom = (int) (screenWidth * ratio);
        }

        if (vwin != null) {
            vwin.setLayoutParams(rect, 0);
        }
    }

    @Override
    public void onVideoSizeChanged(VideoRenderer renderer, int videoWidth,
                                   int videoHeight) {
        // The window is laid out here only if its rect was never set; then the picture is fitted
        // to the new video size.
        if (vwin != null) {
            if (vwin.rect == null) {
                initVideoWindowLayout();
            }
            vwin.winSizeReset(videoWidth, videoHeight);
        }
    }

    /**
     * Runs each queued step on the main thread. It keeps the activity only through a weak
     * reference so queued messages don't hold a finished activity, and any message that arrives
     * after it is gone is dropped.
     */
    private static class MyHandler extends Handler {
        final int CLOSE = 3;
        final int SHOW_TEXT = 5;
        final int SEARCH = 7;
        final int UPDATE = 8;
        final int VODFILE = 9;
        final int LAYOUT_INIT = 10;
        final int VIDEO_PLAY = 11;
        final int VOD_PLAY = 12;
        final int VOD_COUNT_ZERO = 14;
        final int JUMP_CHECK = 15;
        final int REQUEST_NEWDAY = 16;
        final int FRESH_PROGRESS = 17;
        final int DIMISS_CTRL_ICON = 18;

        WeakReference<GlnkCloudRecordPlayActivity> mActivity = null;

        public MyHandler(GlnkCloudRecordPlayActivity activity) {
            mActivity = new WeakReference<GlnkCloudRecordPlayActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            final GlnkCloudRecordPlayActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case DIMISS_CTRL_ICON:
                    // Auto-hide of the landscape controls, queued 5 s after switching to
                    // landscape.
                    activity.mScalePanel.setVisibility(View.GONE);
                    activity.fourIconView.setVisibility(View.GONE);
                    break;
                case CLOSE:
                    if (activity.vodChannel != null) {

                        activity.vodChannel.stop();

                        activity.vodChannel.release();
                        activity.vodChannel = null;

                    }
                    break;
                case SEARCH:
                    // The search takes the day without hyphens, e.g. yyyy-MM-dd becomes yyyyMMdd.
                    if (activity.endTime != null) {
                        activity.endTime = activity.endTime.replaceAll("-", "").trim();
                    }
                    Log.e("endtime", activity.endTime);
                    // The earlier search is stopped and released before a new one starts, and a
                    // fresh callback object begins with an empty page.
                    activity.stopAliSearch();
                    activity.mAliOSSSearchFile = new GlnkAliOSSMgr(activity.new MyAliOSSMgrCb());
                    int res = activity.mAliOSSSearchFile.requestFileList(activity.mCompany_ID, activity.devicegid,
                            activity.endTime, 999);
                    Log.d(activity.TAG, "cloud search result " + res + "gid=" + activity.devicegid + "comId = " + activity.mCompany_ID);
                    // A negative return means the request did not start; only a toast is shown.
                    if (res < 0) {
                        Toast.makeText(activity, R.string.searching_fail,
                                Toast.LENGTH_SHORT).show();
                    }

                    break;
                case FRESH_PROGRESS:
                    if (activity.mScalePanel != null) {
                        if (activity.vwin != null)
                            activity.mScalePanel.freshPlayingProgress(activity.vwin
                                    .isPlaying());
                        else
                            activity.mScalePanel.freshPlayingProgress(false);
                    }
                    break;
                case VODFILE:
                    // Example: a first page that leaves list under 499 names raises Seachtimes to
                    // 1 and the panel is built at once. If list holds 499 or more, Seachtimes
                    // stays 0, so one more page is requested and the counter set to 1; that next
                    // VODFILE sees 1 and builds from every name gathered.
                    if (activity.list.size() < 499) {
                        activity.Seachtimes++;
                    }

                    if (activity.Seachtimes == 0) {

                        activity.Seachtimes++;
                        activity.mAliOSSSearchFile.nextList();
                    } else {

                        if (msg.obj == null) {
                            Log.e("GlnkCloudRecordPlayActivity", "file == null");
                            return;
                        }
                        ArrayList<String> ss = (ArrayList<String>) msg.obj;
                        // Each name becomes a map with the name and the device gid, the form
                        // TestSplit reads.
                        activity.list0.clear();
                        for (int i = 0; i < ss.size(); i++) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("fileName", ss.get(i));
                            map.put("gid", activity.devicegid);
                            activity.list0.add(map);
                        }
                        // Each name is split on "--" into a TVideoFile; after sorting, the panel
                        // is set to the earliest start and given all ranges, and the progress
                        // timer is started. An empty result leaves the panel and timer unchanged.
                        activity.mVideoFiles = TestSplit.getTimeVideo_CloudFile(activity.list0, "--");
                        if (!activity.mVideoFiles.isEmpty()) {
                            Collections.sort(activity.mVideoFiles);
                            activity.isTouching = false;
                            activity.mScalePanel.isinit = true;
                            activity.mScalePanel.setCalendar(activity.mVideoFiles.get(0)
                                    .getStartTimeInMills());
                            activity.mScalePanel.setTimeData(activity.mVideoFiles);
                            activity.starTimer();
                        }
                        timeListSize = activity.mVideoFiles.size();
                        activity.haveDate = true;
                    }
                    break;
                case LAYOUT_INIT:
                    activity.initVideoWindowLayout();
                    break;
                case VIDEO_PLAY:
                    activity.play(0);
                    break;
                case VOD_PLAY:
                    activity.play((String) msg.obj);
                    // Controls are enabled only once a file has been handed to play(String).
                    activity.ima1View.setEnabled(true);
                    activity.ima3View.setEnabled(true);
                    activity.ima2View.setEnabled(true);
                    activity.fourIconView.setSomeEnable();
                    break;
                case VOD_COUNT_ZERO:
                    Toast.makeText(activity, "Vod file is null", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onGetFwdAddr(int arg0, String arg1, int arg2) {
    }

    @Override
    public void onConnected(int arg0, String arg1, int arg2) {
    }

    @Override
    public void onConnecting() {
    }

    @Override
    public void onReConnecting() {
    }

    @Override
    public void onAuthorized(int arg0) {
    }

    @Override
    public void onDisconnected(int arg0) {
    }

    @Override
    public void onIOCtrlByManu(byte[] arg0) {
    }

    @Override
    public void onPermision(int arg0) {
    }

    @Override
    public void onTalkingResp(int arg0) {
    }

    @Override
    public void onJsonDataRsp(byte[] arg0) {
    }

    @Override
    public void onAudioData(byte[] arg0, int arg1) {

    }

    public void onRecvDevRecVersion(int majorVernum, int minorVernum) {

    }

    public void onLocalFileOpenResp(int openResult) {

    }

    @Override
    public void onLocalFilePlayingStamp(int currentPlayStamp) {

    }

    @Override
    public void onLocalFileEOF() {

    }

    @Override
    public void onRemoteFileResp(int respType, int httpRespCode,
                                 int VHErrorCode) {

    }

    @Override
    public void onRemoteFileEOF() {

    }

    @Override
    public void onIOCtrl(int arg0, byte[] arg1) {
    }

    @Override
    public void onModeChanged(int arg0, String arg1, int arg2) {
    }

    @Override
    public void onValueChange(NumberPicker datepicker2, int arg1, int arg2) {
    }

    @Override
    public void onScrollStateChange(NumberPicker view, int scrollState) {

        // The picker is hidden 2 s after each scroll state change; the new Handler posts to the
        // main thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                datepicker.setVisibility(View.GONE);
            }
        }, 2000);
    }

    @Override
    public String format(int value) {
        String tmpStr = String.valueOf(value);
        if (value < 10) {
            tmpStr = "0" + tmpStr;
        }
        return tmpStr;
    }

    @Override
    public void onVideoData(byte[] arg0, int arg1, int arg2, boolean arg3) {
    }

    @Override
    public void onOpenVideoProcess(int arg0) {
    }

    @Override
    public void onEndOfFileCtrl(int arg0) {
    }

    @Override
    public void onVideoFrameRate(int arg0) {
    }

    @Override
    public void onAppVideoFrameRate(int arg0) {
    }

    @Override
    public void onRemoteFileCtrlResp2(int arg0, int arg1) {
    }

    @Override
    public void onDataRate(int arg0) {
    }

    @Override
    public void onLocalFileOpenResp(int arg0, int arg1) {
    }

    @Override
    protected void initListener() {
        // Called from onCreate after the views exist; these clicks land in onClick.
        findViewById(R.id.ima_1).setOnClickListener(this);
        findViewById(R.id.ima_3).setOnClickListener(this);
        findViewById(R.id.ima_fullscreen).setOnClickListener(this);
        findViewById(R.id.ima_2).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ima_fullscreen:
                System.out.println("getRequestedOrientation():" + getRequestedOrientation());
                // Forces landscape from portrait or sensor mode; the fourIconView fullscreen
                // button goes back to portrait.
                boolean portrait = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                boolean sensor = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                if (portrait | sensor) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

                break;
            case R.id.ima_1:
                // Same capture as takephoto, but without the null check and failure toast.
                bitmap_capture = vwin.getFrame();
                saveBitmaptoPng.save(this, bitmap_capture, dname, Constants.userName);
                if (bitmap_capture != null && bitmap_capture.isRecycled()) {
                    bitmap_capture.recycle();
                }
                bitmap_capture = null;
                break;
            case R.id.ima_2:
                // Same record toggle as the fourIconView handler, with the two icons updated in
                // the other order.
                ImageView last = (ImageView) findViewById(R.id.ima_2);
                if (recording) {
                    last.setImageResource(R.drawable.video_small_grey);
                    fourIconView.setrecordImage(R.drawable.video_small_grey);
                    Toast.makeText(getApplicationContext(), R.string.stop_record, Toast.LENGTH_SHORT).show();
                    recording = false;
                } else {
                    last.setImageResource(R.drawable.video_small_grey_off);
                    fourIconView.setrecordImage(R.drawable.video_small_grey_off);
                    Toast.makeText(getApplicationContext(), R.string.start_record, Toast.LENGTH_SHORT).show();
                    recording = true;
                }

                if (recording) {
                    String fileName = saveBitmaptoPng.getName(getApplicationContext(), dname, Constants.userName);
                    if (fileName != "")
                        source.startRecordVideo(5, fileName + ".mp4");
                } else {
                    source.stopRecordVideo();
                }
                break;
            case R.id.ima_3:
                // Same listen toggle as the fourIconView handler.
                ImageView ima3View = (ImageView) findViewById(R.id.ima_3);
                if (volume) {
                    ima3View.setImageResource(R.drawable.volume_small_grey_off);
                    fourIconView.setlistenImage(R.drawable.volume_small_grey_off);
                    volume = false;
                } else {
                    ima3View.setImageResource(R.drawable.volume_small_grey_on);
                    fourIconView.setlistenImage(R.drawable.volume_small_grey_on);
                    volume = true;
                }
                if (volume) {
                    int res = mAliOSSDataSource.startTracking();
                    System.out.println("startTracking: " + res);
                } else {
                    mAliOSSDataSource.stopTracking();
                }
                break;
            case R.id.txt_reorder:
                // Opens the plan screen for this device, passing the rent id received by this
                // activity.
                Intent it = new Intent(this, CloudRecordFormActivity.class);

                it.putExtra("flag", "2");
                it.putExtra("gid", devicegid);
                if (!noConintue)
                    it.putExtra("cloud_continue", true);
                it.putExtra("rentid", getIntent().getStringExtra("rentid"));

                startActivity(it);
                break;
            default:
                break;
        }
    }

    /**
     * Turns a one-finger drag on a window that is neither draggable nor zoomed into one ptz
     * command per gesture, stopped on release, and turns a short tap in landscape into a toggle of
     * the controls.
     */
    private class WindowTouchListener extends ViewTouchListener {

        public WindowTouchListener(VideoWindow[] windows) {
            super(windows);
        }

        /**
         * Drag anchor; reset to the last position after each command.
         */
        int[] point1 = {0, 0};
        boolean isSendConnand = false;

        @Override
        protected void onActionDown(View view, MotionEvent event) {
            super.onActionDown(view, event);
            // The down point is always kept for tap detection, even when no drag is possible.
            x1 = (int) event.getX();
            y1 = (int) event.getY();

            VideoWindow window = (VideoWindow) view.getTag();
            if (!window.isDragable() && !hasZoomIn()) {
                point1[0] = (int) event.getX();
                point1[1] = (int) event.getY();
            }
        }

        @Override
        protected void onActionPointerDown(View view, MotionEvent event) {
            super.onActionPointerDown(view, event);
        }

        /**
         * Sends the given direction code through the window's ptz call.
         */
        private void changeImage(VideoWindow window, int value) {
            /**
             * ptz 云台 方向
             */

            window.ptz(value, 4);

        }

        @Override
        protected void onActionMove(View view, MotionEvent event) {
            super.onActionMove(view, event);
            VideoWindow window = (VideoWindow) view.getTag();
            if (!window.isDragable() && !hasZoomIn()) {
                if (event.getPointerCount() == 1) {
                    // Only one command goes out per gesture; onActionUp clears the flag.
                    if (isSendConnand) return;
                    int x = (int) event.getX();
                    int y = (int) event.getY();


                    int offsetX = Math.abs(x - point1[0]);
                    int offsetY = Math.abs(y - point1[1]);
                    // Needs 100 px on one axis; the larger axis picks the direction. Example: down
                    // at (200,300) and move to (320,330) gives offsetX 120 and offsetY 30, so x >
                    // 200 sends code 11.
                    if (offsetX >= 100 || offsetY >= 100) {
                        if (offsetX > offsetY) {

                            if (x > point1[0]) {
                                changeImage(window, 11);

                            } else {
                                changeImage(window, 12);
                            }

                        } else {
                            if (y > point1[1]) {
                                changeImage(window, 9);
                            } else {
                                changeImage(window, 10);
                            }
                        }

                        point1[0] = x;
                        point1[1] = y;
                        isSendConnand = true;
                    }
                }
            }
        }

        int x1, x2, y1, y2;

        @Override
        protected void onActionPointerUp(View view, MotionEvent event) {
            super.onActionPointerUp(view, event);
        }

        @Override
        protected void onActionUp(View view, MotionEvent event) {
            super.onActionUp(view, event);
            x2 = (int) event.getX();
            y2 = (int) event.getY();
            if (isSendConnand) {
                ((VideoWindow) view.getTag()).stopPTZ();
                isSendConnand = false;
            }
            // Moves under 10 px on both axes count as a tap.
            if (Math.abs(x2 - x1) < 10 && Math.abs(y2 - y1) < 10)
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    toggleIconOnSingleClick();
                }
        }
    }

    /**
     * Tracking is stopped before the source is stopped and released, then the field is nulled so
     * later calls skip it.
     */
    private void stopAliSource() {
        if (mAliOSSDataSource != null) {
            mAliOSSDataSource.stopTracking();
            mAliOSSDataSource.stop();
            mAliOSSDataSource.release();
            mAliOSSDataSource = null;
        }
    }

    /**
     * Ends any running file-list request before releasing the search object.
     */
    private void stopAliSearch() {
        if (mAliOSSSearchFile != null) {
            mAliOSSSearchFile.stopFileListReq();
            mAliOSSSearchFile.release();
            mAliOSSSearchFile = null;
        }

    }

    @Override
    public void onEnds(AliOSSDataSource source, int result) {
        // Ignored while the user is touching the panel; otherwise playback moves to the next file.
        if (isTouching) return;
        playNextVideoFile();
    }

    View cloud_combo_info;

    /**
     * 1.初始化数据库，从数据库读取数据，设置相应的控件内容
     * 2.后台进程发起请求，查询该设置的购买信息
     */
    private void initCloudComboInfo() {
        // txt_reorder clicks go to onClick, which opens CloudRecordFormActivity.
        findViewById(R.id.txt_reorder).setOnClickListener(this);
        cloud_combo_info = findViewById(R.id.id_combo_info);

        // Cached rows are read and shown first, then the network query runs on the thread pool; db
        // is closed in finally whether the reads succeed or throw DbException.
        DbUtils db = DbUtils.create(getApplicationContext());
        try {
            ArrayList<CloudRecordDevice> infos = (ArrayList<CloudRecordDevice>) db.findAll(CloudRecordDevice.class);
            Log.d("tag", "" + infos.size());
            // First cached row whose devno equals this device's gid; null when there is none.
            CloudRecordDevice d = db.findFirst(Selector.from(CloudRecordDevice.class).where("devno", "=", this.devicegid));
            freshCloudRecordInfos(d);
            //发起网络请求进行更新
            MyThreadPool.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    returnCodeResolve.queryDeviceCloudStorageInfo(devicegid);
                }
            });
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

    }

    private void freshCloudRecordInfos(CloudRecordDevice d) {
        // No cached row hides the whole plan panel.
        if (d == null) {
            findViewById(R.id.id_combo_info).setVisibility(View.GONE);
        } else {
            findViewById(R.id.id_combo_info).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txt_available_time_content))
                    .setText(convertToLocalTime(d.getRegtime()));
            ((TextView) findViewById(R.id.txt_invailable_time_content))
                    .setText(convertToLocalTime(d.getExptimeString()));
            ((TextView) findViewById(R.id.txt_combo_content))
                    .setText(d.getStorageName());
        }
    }

    /**
     * toggles the visibility of FourIconView and ScalePanel on a single click
     * in landscape orientation.
     */
    private void toggleIconOnSingleClick() {
        // Shows or hides the controls and the panel together, each time keyed on the controls'
        // current visibility.
        if (fourIconView.getVisibility() == View.VISIBLE) {

            fourIconView.setVisibility(View.GONE);
            if (mScalePanel != null)
                mScalePanel.setVisibility(View.GONE);


        } else if (fourIconView.getVisibility() == View.GONE) {
            fourIconView.setVisibility(View.VISIBLE);
            if (mScalePanel != null)
                mScalePanel.setVisibility(View.VISIBLE);

        }
    }

    private String convertToLocalTime(String orginString) {
        // Reads a yyyy-MM-dd HH:mm:ss string as GMT+8 and rewrites it in the device's zone. Null
        // or blank gives "", and text that can't be parsed is returned unchanged. Example: on a
        // device set to GMT, 10:00:00 becomes 02:00:00 of the same day.
        if (orginString == null) return "";
        if (orginString.trim().length() < 1) return "";

        TimeZone sourceTimeZone = TimeZone.getTimeZone("GMT+8");
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        sdf.setTimeZone(sourceTimeZone);

        TimeZone timeZone = Calendar.getInstance().getTimeZone();
        SimpleDateFormat sdf_local = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sdf_local.setTimeZone(timeZone);

        String sl_time = "";

        try {
            Date date = sdf.parse(orginString);
            sl_time = sdf_local.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            sl_time = orginString;
        }

        return sl_time;
    }

}
