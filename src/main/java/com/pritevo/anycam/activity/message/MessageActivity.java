/*
 * Full-screen alarm screen that wakes and unlocks the device, shows the newest alarm's text, and
 * starts a sound or vibration after a short delay. onCreate registers a screen-off receiver and
 * calls MiUIinit, which starts the SDK and reads the alarm from the launching Intent. initMessage
 * then queues that alarm through addMessage and wires the view and cancel buttons. Pending alarms
 * live in the static alarList, newest first, and are copied into the application's alarm list,
 * which the message list screen reads. The main-thread handler carries both the delayed signal
 * start and the wake-lock timeout.
 */
package com.pritevo.anycam.activity.message;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.video.GlnkPlayActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.notification.NotifiyUtils;
import com.pritevo.anycam.notification.SoundNotify;
import com.pritevo.anycam.notification.VibrateNotify;
import com.pritevo.anycam.utils.ExitApplication;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.pritevo.anycam.utils.ULog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import glnk.client.GlnkClient;

import java.util.LinkedList;

public class MessageActivity extends BaseActivity {
    // 静态单例对象
    public static MessageActivity mInstance = null;
    /**
     * Handler message codes. Code 0, which has no constant, marks the 20-second wake lock as
     * lapsed.
     */
    private static final int IS_SHOW_MESSAGE = 1;
    private static final int INIT_MESSAGE = 2;
    private static final int PLAY = 3;
    private static Vibrator vibrator;
    /**
     * Static, so a signal started by one instance can be stopped by another. onStop stops it
     * before onDestroy drops the reference.
     */
    private static NotifiyUtils notifiyUtils = null;
    private static GlnkApplication mMyApplication;
    /**
     * Set in init and cleared in onDestroy, so it reads true while an alarm screen is live.
     */
    public static boolean showMessage = false;
    private final String TAG = "MessageActivity";
    /**
     * Pending alarms with the newest at index 0, capped at eight by addMessage; both buttons pop
     * from the front. Being static, the queue outlives one screen, so a later alarm screen still
     * holds the earlier alarms.
     */
    public static LinkedList<AlarmMessage> alarList = new LinkedList<AlarmMessage>();
    /**
     * The alarm currently shown; the delayed PLAY message reads it when it fires.
     */
    AlarmMessage alarmMessage;
    boolean isShowMessage = false;
    private PowerManager.WakeLock wl;
    private KeyguardManager.KeyguardLock kl;
    /**
     * True once the 20-second timed wake lock has lapsed, so onDestroy skips releasing it.
     */
    private boolean isrelease;
    private MessageKeyPauseReceiver receiver2;
    MediaPlayer alarmAudio;
    private boolean isMiUiInit;
    private TextView mPushType;

    /**
     * Built while the activity is constructed on the main thread, so its messages run there. The
     * isDestroyed check drops delayed work for a screen that is gone, for example a PLAY due 3 s
     * after an alarm that was already dismissed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case IS_SHOW_MESSAGE:
                    isShowMessage = false;
                    break;
                case INIT_MESSAGE:
                    MiUIinit();
                    break;
                case PLAY:
                    play(alarmMessage);
                    break;
                case 0:
                    isrelease = true;
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().add(this);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 窗口全屏
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 点亮屏幕并在锁屏上显示
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.layout_message2);
        findViewById(R.id.id_layout_msg).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mPushType = (TextView) this.findViewById(R.id.push_type);
        // getInstance returns this screen as long as it is the last one created and not yet destroyed.
        mInstance = this;
        mMyApplication = ((GlnkApplication) getApplication());
        // Created on demand, so addMessage can size and insert into the application list without a
        // null check.
        if (mMyApplication.getAlarmMessageList() == null) {
            mMyApplication.setAlarmMessageList(new LinkedList<AlarmMessage>());
        }
        //注册屏幕熄灭广播
        receiver2 = new MessageKeyPauseReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // Unregistered in onDestroy; turning the screen off silences the alarm.
        registerReceiver(receiver2, filter);
        MiUIinit();
    }

    /**
     * The SDK is initialised before init runs, because init may register the alarm's gid with the
     * client. The INIT_MESSAGE handler code also reaches this method.
     */
    private void MiUIinit() {
        SDKinitUtil.initGlnkSDK();
        init();
    }

    private void initSDK() {
        try {
            //初始化sdk
            GlnkClient client = GlnkClient.getInstance() ;
            client.init(GlnkApplication.getApp(), "YOUR_VENDOR_ID", "YOUR_VENDOR_DATE", "YOUR_VENDOR_KEY",
                    101, 1);
            client.setStatusAutoUpdate(true);
            client.setAppKey(Constants.GlnkSDKKey);
            client.start();
        } catch (Exception e) {
        }
    }

    private void init() {
        showMessage = true;
        if (!isMiUiInit) {
            // While isMiUiInit is false, the alarm must come from the launching Intent. If that
            // extra is missing, init returns before initMessage, so nothing is queued and no
            // signal is scheduled.
            AlarmMessage intentAlarmMessage = (AlarmMessage) getIntent()
                    .getSerializableExtra("alarmMessage");
            try {
                String push_type = getIntent().getStringExtra("pushType");
                mPushType.setText(push_type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (intentAlarmMessage == null) {
                return;
            } else {
                alarmMessage = intentAlarmMessage;
            }
        }
        // True makes addMessage start the signal after 1 s instead of 3 s.
        boolean isJpushMessage = getIntent().getBooleanExtra("needSound",
                false);
        //通知id有效时，取消对应通知
        int channel_id = getIntent().getIntExtra("channel_id", 999);
        if (channel_id != 999) {
            ULog.d(TAG, " onCreate 取消通知 = " + channel_id);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(channel_id);
        }
        // The volume keys on this screen act on the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // When MainisStart is false, the device list is read from the database so the view button
        // can find the alarm's device, and the gid is registered with the client. The finally
        // block closes the database even on DbException, which leaves listServer unchanged.
        if (!Constants.MainisStart) {
            DbUtils dbUtils = DbUtils.create(getApplicationContext());
            try {
                Constants.listServer = dbUtils.findAll(DeviceInfo.class);
            } catch (DbException e) {
                e.printStackTrace();
            } finally {
                dbUtils.close();
            }
            GlnkClient client = GlnkClient.getInstance();
            if (alarmMessage != null) {
                client.addGID(alarmMessage.gid());
            }
        }
        initMessage(alarmMessage, isJpushMessage);
    }

    /**
     * @param needSound 是否播放报警音
     */
    public void initMessage(final AlarmMessage alarmMessage,
                            boolean needSound) {
        if (alarmMessage == null) {
            finish();
        }
        addMessage(alarmMessage, needSound);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stored here so that the delayed PLAY message signals the alarm being shown.
                MessageActivity.this.alarmMessage = alarmMessage;
                if (alarmMessage == null) {
                    return;
                }
                String JBInfo = alarmMessage.alarminfo();
                final TextView JBInfoText = (TextView) findViewById(R.id.JBInfo2);
                JBInfoText.setText(JBInfo);

                View seeJB = findViewById(R.id.seeJB);
                seeJB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlarmMessage alarmMessage;
                        try {
                            // removeFirst throws NoSuchElementException on an empty queue; the
                            // catch turns that click into a no-op.
                            alarmMessage = alarList.removeFirst();
                        } catch (Exception e) {
                            return;
                        }
                        MessageActivity.this.decreaseNoSeeCount(alarmMessage
                                .gid());
                        String gid = alarmMessage.gid();
                        Intent in = new Intent(MessageActivity.this,
                                GlnkPlayActivity.class);
                        in.putExtra("_com_from", "alarm");
                        in.putExtra("_gid", alarmMessage.gid());
                        DeviceInfo deviceInfo = null;
                        // This is a linear match of the device number against the gid. When
                        // nothing matches, no playback screen opens, but the alarm has still been
                        // popped.
                        for (int j = 0; j < Constants.listServer.size(); j++) {
                            if (Constants.listServer.get(j).getDevno()
                                    .equals(gid)) {
                                deviceInfo = Constants.listServer.get(j);
                                break;
                            }
                        }
                        if (deviceInfo != null) {
                            try {
                                in.putExtra("gid", deviceInfo.getDevno());
                                in.putExtra("user", deviceInfo.getDevuser());
                                in.putExtra("pswd", deviceInfo.getDevpwd());
                                in.putExtra("gidtype",
                                        deviceInfo.getGidtype());
                                // Integer.valueOf throws NumberFormatException for a non-numeric
                                // channel id. The catch then leaves the "device" extra out while
                                // the extras put before it stay.
                                deviceInfo.setAlarmChannel(Integer
                                        .valueOf(alarmMessage.channelId()));
                                in.putExtra("device", deviceInfo);
                            } catch (Exception e) {
                            }
                            // If GlnkPlayActivity is already in the task, the activities above it
                            // are cleared instead of a second copy being stacked.
                            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(in);
                        }

                            // This runs whether or not a device was found: silence the signal,
                            // then advance the queue.
                            stopNotify();
                            if (alarList == null || alarList.size() == 0) {
                                finish();
                                return;
                            }
                            // The new head is the next-newest alarm, because addMessage inserts at
                            // index 0.
                            JBInfoText.setText(alarList.getFirst()
                                    .alarminfo());
                            MessageActivity.this.alarmMessage = alarList
                                    .getFirst();
                    }
                });
                View caneJB = findViewById(R.id.caneJB);
                caneJB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlarmMessage alarmMessage;
                        try {
                            // Same pop as the view button, but without opening playback.
                            alarmMessage = alarList.removeFirst();
                        } catch (Exception e) {
                            return;
                        }
                        MessageActivity.this.decreaseNoSeeCount(alarmMessage
                                .gid());
                        stopNotify();
                        if (alarList == null || alarList.size() == 0) {
                            finish();
                            return;
                        }
                        JBInfoText.setText(alarList.getFirst().alarminfo());
                        MessageActivity.this.alarmMessage = alarList.getFirst();
                    }
                });
            }
        });
    }

    /**
     * Either signal source may be null; each is stopped only if present.
     */
    private void stopNotify() {
        if (notifiyUtils != null) {
            notifiyUtils.stop();
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    /**
     * 亮屏
     *
     * @param context
     */
    @SuppressWarnings("deprecation")
    public void wakeUpAndUnlock(Context context) {
        // Resets the expiry flag and drops a pending expiry from an earlier alarm. Example: alarms
        // at t=0 s and t=15 s; without removeMessages, the first timer at 20 s would flag the
        // second lock, which is held until 35 s, as released.
        isrelease = false;
        handler.removeMessages(0);
        KeyguardManager km = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        // 解锁，(解锁以后才能亮屏)
        if (kl == null) {
            // One keyguard lock is created and reused across alarms, then re-enabled in onDestroy.
            kl = km.newKeyguardLock("unLock");
        }
        kl.disableKeyguard();

        // 获取电源管理器对象
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        // 点亮屏幕, Deprecation
        wl = pm.newWakeLock(
                PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
        wl.acquire(20000);// 保持常亮状态20s
        // Same 20 s as the acquire timeout, so isrelease turns true when the lock lapses.
        handler.sendEmptyMessageDelayed(0, 20000);
    }

    public static MessageActivity getInstance() {
        if (mInstance != null) {
            return mInstance;
        }
        // The fallback is built with new and cached. onCreate has not run on such an instance, so
        // it has no window or views.
        return mInstance = new MessageActivity();
    }

    public void addMessage(AlarmMessage alarmMessage,
                           boolean needSound) {
        // Waking is posted to the UI thread, and addMessage goes on without waiting for it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wakeUpAndUnlock(MessageActivity.this);
            }
        });
        // Dropping the pending PLAY collapses a burst of alarms into one signal, timed from the
        // last alarm. Example: two alarms 2 s apart with needSound false; the first PLAY, due at 3
        // s, is cancelled, and the second fires at 5 s.
        handler.removeMessages(PLAY);
        if (needSound) {
            handler.sendEmptyMessageDelayed(PLAY, 1000);
        } else {
            handler.sendEmptyMessageDelayed(PLAY, 3000);
        }
        if (alarmMessage == null) {
            return;
        }
        if (alarList == null) {
            alarList = new LinkedList<AlarmMessage>();
        }
        // This caps the queue at eight. At size 8, the oldest is removed (leaving 7) and the new
        // alarm goes in front (back to 8). At size 7 nothing is removed and the insert makes 8.
        if (alarList.size() > 7) {
            alarList.remove(alarList.size() - 1);
        }
        alarList.add(0, alarmMessage);
        // Same cap of eight on the application list, which onCreate guarantees is non-null.
        if (mMyApplication.getAlarmMessageList().size() > 7) {
            mMyApplication.getAlarmMessageList().remove(mMyApplication.getAlarmMessageList().size() - 1);
        }
        mMyApplication.getAlarmMessageList().add(0, alarmMessage);
    }

    public void decreaseNoSeeCount(String gid) {

    }

    /**
     * Type code "14" or a null alarm takes the doorbell branch; every other type uses the motion
     * sound. When the matching vibrate setting is on, the phone vibrates instead.
     */
    private void play(AlarmMessage alarm) {
        // Any running signal is stopped before the new one starts.
        if (notifiyUtils != null) stopNotify();
        if (alarm == null || (alarm.getTypeCode() != null && alarm.getTypeCode().equals("14"))) {// 门铃
            if (!Constants.doorbellVibrator) {
                // The doorbell ring is picked by the stored index into Constants.rings; the other
                // branch uses Constants.motions the same way.
                SoundNotify soundNotify = SoundNotify.getInstance(getApplication(),
                        Constants.rings.get(Constants.getRingsNum(this)));
                if (notifiyUtils != null) {
                    stopNotify();
                } else {
                    notifiyUtils = new NotifiyUtils();
                }
                notifiyUtils.setNotifyType(soundNotify);
                notifiyUtils.startNotify();
            } else {
                vibrate();
            }
        } else {
            if (!Constants.isVibrator) {//不震动时播放报警音
                SoundNotify soundNotify = SoundNotify.getInstance(getApplication(),
                        Constants.motions.get(Constants.getMotionNum(this)));
                if (notifiyUtils != null) {
                    stopNotify();
                } else {
                    notifiyUtils = new NotifiyUtils();
                }
                notifiyUtils.setNotifyType(soundNotify);
                notifiyUtils.startNotify();
            } else {
                vibrate();
            }
        }
    }

    /**
     * Reuses or creates the shared notifier and switches it to vibration, so stopNotify stops
     * vibration through notifiyUtils.stop.
     */
    private void vibrate() {
        if (notifiyUtils == null) {
            notifiyUtils = new NotifiyUtils();
        }
        notifiyUtils.setNotifyType(VibrateNotify.getInstanace(getApplication()));
        notifiyUtils.startNotify();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both the music and DTMF streams move together, with the system volume UI shown only for
        // music. Volume keys then still fall through to super, since only the back key is
        // consumed.
        AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_DTMF,
                        AudioManager.ADJUST_RAISE,
                        0);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_DTMF,
                        AudioManager.ADJUST_LOWER,
                        0);
                break;
        }
        // Back silences the signal and closes the screen, consuming the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopNotify();
            this.finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static notifier and vibrator are dropped so the next alarm screen builds fresh ones.
        notifiyUtils = null;
        vibrator = null;
        Log.d(TAG, "onDestroy");
        showMessage = false;
        // Only the live instance clears itself, since a newer screen may already have replaced it.
        if (mInstance == this) {
            mInstance = null;
        }
        if (kl != null) {
            kl.reenableKeyguard();
        }
        unregisterReceiver(receiver2);
        try {
            // When isrelease is true, the timed lock has already lapsed, so release is skipped.
            if (!isrelease) {
                wl.release();// null release
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the foreground silences any sound or vibration.
        stopNotify();
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        // Only the vibrator field is cancelled here; a sound in notifiyUtils keeps playing until
        // onStop.
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    class MessageKeyPauseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                stopNotify();
            }
        }
    }

    class MessageFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
