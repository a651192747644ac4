/*
 * Dialog-style activity whose intent extras choose one of two actions: asking about a shared
 * device, or reporting that device info changed. initAction falls back to the last user and reads
 * the action. With no user or no action, onCreate finishes at once. Otherwise it cancels the given
 * notification, schedules a sound, and then either finds the shared device in the cached or stored
 * list or broadcasts the change. initView then wakes the screen, disables the keyguard and fills
 * the title, text and buttons. onDestroy re-enables the keyguard if it was disabled.
 */
package com.pritevo.anycam.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.utils.ULog;
import com.pritevo.anycam.utils.UserInfo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

public class DialogActivity extends Activity{
    private static final int PLAY = 100;
    static public final String TITLE ="title";
    static public final String CONTENT ="content";
    static public final String YES ="yes";
    static public final String NO ="no";
    static public final String SURE ="sure";
    static public final String ACTION ="action";
    static public final String ACTION_SHOW_ASK_SHARE ="actionShowAskShare";
    static public final String ACTION_DEVICE_INFO_CHANGE ="actionDeviceInfoChange";
    static public final String REQUEST_CODE ="REQUEST_CODE";

    private static final String TAG = "DialogActivity";
    static public final int SURE_RESULT =444;
    static public final int YES_OR_NO_RESULT =555;
    private String action;
    DeviceInfo shareinfo;
    private String email;
    private PowerManager.WakeLock wl;
    private KeyguardManager.KeyguardLock kl;
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PLAY:
                    // Drops any PLAY messages still queued, then builds an android.resource URI
                    // from the package name and a fixed resource ID and plays it once as a
                    // ringtone.
                    removeMessages(100);
                    Uri uri = Uri.parse("android.resource://"+ getPackageName() +"/2131558404");
                    Ringtone rt = RingtoneManager.getRingtone(getApplicationContext(),uri);
                    rt.play();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the window show above the lock screen and turn the screen on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                 | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.dialog_all_cue);
        initAction();
        // action stays null when no user name could be found, because initAction returns before
        // reading the extras.
        if (action == null) {
            finish();
            return;
        }
        initShareDevicePresenter();
        initView();
    }

    private void initAction(){
        if(TextUtils.isEmpty(Constants.userName)){
            // Falls back to the first entry of the last stored user when no user name is set in
            // memory.
            Constants.userName = (String) UserInfo.getLastUser(this).get(0);
        }
        if(TextUtils.isEmpty(Constants.userName))return;
        Bundle bundle  = getIntent().getExtras();
        action = bundle.getString(ACTION);
        boolean needSound = getIntent().getBooleanExtra("needSound", false);
        // 999 means no channel was given; any other value is the ID of a notification to cancel.
        int channelId = getIntent().getIntExtra("channel_id", 999);
        if(channelId!=999){
            ULog.d(TAG, " onCreate 取消通知 = " + channelId);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.cancel(channelId);
        }
        // When needSound is absent or false the sound plays at once; when it is true the sound
        // plays after 3000 ms.
        if(!needSound){
            mHandler.sendEmptyMessage(PLAY);
        }else {
            mHandler.sendEmptyMessageDelayed(PLAY, 3000);
        }
        if(action.equals(ACTION_SHOW_ASK_SHARE)) {
            // An empty or null cache is refilled with every DeviceInfo row from the database. On a
            // DbException the trace is printed and the cache is left as it was.
            if (Constants.listServer == null || Constants.listServer.size() == 0) {
                DbUtils dbUtils = DbUtils.create(getApplicationContext());
                try {
                    Constants.listServer = dbUtils.findAll(DeviceInfo.class);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            String deivceID = bundle.getString("gid");
            email = bundle.getString("email");
            if (Constants.listServer != null) {
            // Linear search that takes the first device whose devno equals the gid extra;
            // shareinfo stays null when nothing matches.
            for (DeviceInfo info : Constants.listServer) {
                if (info.getDevno().equals(deivceID)) {
                    shareinfo = info;
                    break;
                }
            }
            }
        }else if(action.equals(ACTION_DEVICE_INFO_CHANGE)){
            sendBroadcast(new Intent("com.pritevo.controlcam2.deivceinfochange"));

        }
    }

    public void dialogIsShow(boolean isShow){
        if(isShow){
            findViewById(R.id.footer_view).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.footer_view).setVisibility(View.GONE);
        }
    }


    /**
     * The keyguard lock is kept in kl so onDestroy can re-enable it. The wake lock wakes the
     * screen and times out by itself after 20000 ms, so nothing releases it.
     */
    public void wakeUpAndUnlock(Context ctx) {
        //获取键盘锁管理器对象
        KeyguardManager km;
        km= (KeyguardManager)ctx.getSystemService(Context.KEYGUARD_SERVICE);
        kl=km.newKeyguardLock("unLock");
        kl.disableKeyguard();//解锁
        //获取PowerManager.WakeLock对象,后面的参数|表示同时传入两个值,最后的是LogCat里用的Tag
         PowerManager pm = (PowerManager)ctx.getSystemService(Context.POWER_SERVICE);
        wl= pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
        wl.acquire(20000);
    }

    private void initView(){
        wakeUpAndUnlock(this);
        // Touching outside the dialog does not close it.
        setFinishOnTouchOutside(false);
        Bundle bundle  = getIntent().getExtras();
        String title = bundle.getString(TITLE);
        String content = bundle.getString(CONTENT);
        String yes = bundle.getString(YES);
        String no = bundle.getString(NO);
        String sure = bundle.getString(SURE);
        // A device info change shows only the single confirm button; a share request shows the
        // yes/no pair.
        if(action.equals(ACTION_DEVICE_INFO_CHANGE)){
            findViewById(R.id.sure_rl).setVisibility(View.VISIBLE);
            findViewById(R.id.yes_or_no_rl).setVisibility(View.GONE);
        }else {
            findViewById(R.id.yes_or_no_rl).setVisibility(View.VISIBLE);
            findViewById(R.id.sure_rl).setVisibility(View.GONE);
        }
        Button sureBt = (Button) findViewById(R.id.sure_bt);
        TextView cotent = (TextView) findViewById(R.id.content);
        Button yesBt = (Button) findViewById(R.id.yes);
        Button noBt = (Button) findViewById(R.id.no);
        TextView titleTv = (TextView)findViewById(R.id.title);
        // An empty title falls back to the notification string. Empty button labels leave the
        // layout's own text in place.
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }else {
            titleTv.setText(getText(R.string.notification));
        }
        if (!TextUtils.isEmpty(sure)){
            sureBt.setText(sure);
        }
        if (!TextUtils.isEmpty(yes)){
            yesBt.setText(yes);
        }
        if (!TextUtils.isEmpty(no)){
            noBt.setText(no);
        }
        cotent.setText(content);
        // Each button acts only for its own action: confirm closes a device info change, and yes
        // or no close a share request. Yes hides the footer first.
        sureBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(action.equals(ACTION_DEVICE_INFO_CHANGE)){
                    finish();
                }
            }
        });

        yesBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(action.equals(ACTION_SHOW_ASK_SHARE))
                {
                    dialogIsShow(false);
                    finish();
                }
            }
        });
        noBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 if(action.equals(ACTION_SHOW_ASK_SHARE))
                {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // kl is null when the activity finished before initView ran.
        if (kl != null) {
            kl.reenableKeyguard();
        }
    }

    private void initShareDevicePresenter() {
    }
}
