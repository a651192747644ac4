/*
 * Robolectric tests for alarm and notice pushes, delivered as FCM through
 * LTFBMessageServiceImpl.onMessageReceived and as Ali through LTAliMessageReceiverImpl. Each test
 * then checks the AlarmMessage rows stored by DbUtils, the activities started, the broadcasts
 * sent, the notifications shown, and the sound or vibration. setUp logs "alice" in, saves the one
 * camera with its push flag on, switches on the FCM channel and creates the service. tearDown
 * resets the static flags and lists that the app or the tests change. The pushWork rule from
 * AppTestSupport wraps every test.
 */
package com.pritevo.anycam.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.google.firebase.messaging.RemoteMessage;
import com.jaldezo.ltfbapush.main.LTFBAPushService;
import com.jaldezo.ltfbapush.main.ali.AliPush;
import com.lidroid.xutils.DbUtils;
import com.pritevo.anycam.AppTestSupport;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.TestServer;
import com.pritevo.anycam.activity.DialogActivity;
import com.pritevo.anycam.activity.message.AlarmMessage;
import com.pritevo.anycam.activity.message.MessageActivity;
import com.pritevo.anycam.activity.video.GlnkPlayActivity;
import com.pritevo.anycam.activity.welcome.WelcomeActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.utils.BroadCastAction;
import com.pritevo.anycam.utils.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Alarm pushes as the push services hand them to the app (FCM's service and Ali's receiver),
 * with a user logged in and the camera "cam00001" in the app's device list.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmPushJobsTest {

    /**
     * Matches the single camera saved by saveCamera; alarms for any other number count as unknown.
     */
    private static final String GID = "cam00001";
    /**
     * A pipe-separated camera alarm with type field 1 and a bracketed part
     * [name][0][event][yyyyMMddHHmmss]. The test reads it as name Door, type PIR, time 2026-12-17
     * 08:00:00.
     */
    private static final String MOTION = "C01|" + GID + "|0|1|90|cert[Door][0][PIR][20261217080000]";
    /**
     * The same shape with type field 14 and the event Ring, five minutes later.
     */
    private static final String DOORBELL = "C01|" + GID + "|0|14|90|cert[Door][0][Ring][20261217080500]";

    private final Application app = ApplicationProvider.getApplicationContext();
    private LTFBMessageServiceImpl fcm;
    @Rule
    public final TestRule pushWork = AppTestSupport.endsPushWork();

    @Before
    public void setUp() throws Exception {
        // Every sound source reports a length of 300 ms with no preparation delay, so
        // ShadowMediaPlayer can prepare and start any tone.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(300, 0);
            }
        });
        // The login is kept in three places: the saved user, the saved login state and the static
        // flags.
        UserInfo.saveLastUser("alice", "secret", app);
        UserInfo.saveLoginState(true, app);
        GlnkApplication.HAS_LOGIN = true;
        Constants.userName = "alice";
        // Push flag "1" leaves alarms of this camera switched on; saveCamera("0") silences them.
        saveCamera("1");
        // the main screen turns the FCM channel on while it runs
        LTFBAPushService.getSingleton().setFcmChannelEnable(true);
        // create() runs the service's onCreate before any message is handed to it.
        fcm = Robolectric.buildService(LTFBMessageServiceImpl.class).create().get();
    }

    @After
    public void tearDown() {
        // Drops the media info provider set in setUp.
        ShadowMediaPlayer.resetStaticState();
        // Static state survives between tests, so every flag a test can set is put back here.
        GlnkApplication.HAS_LOGIN = false;
        GlnkPlayActivity.isPlaying = false;
        GlnkPlayActivity.gid = null;
        MessageActivity.showMessage = false;
        MessageActivity.alarList.clear();
        Constants.userName = null;
        Constants.doorbellVibrator = false;
    }

    // ---- one test a job ----

    @Test
    public void fcmAlarmIsStoredAndOpensTheAlarmScreen() throws Exception {
        // The push's text travels in the data key message_content, as built by fcmMessage.
        fcm.onMessageReceived(fcmMessage(MOTION));

        List<AlarmMessage> stored = DbUtils.create(app).findAll(AlarmMessage.class);
        assertEquals(1, stored.size());
        assertEquals(GID, stored.get(0).getGid());
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), screen.getComponent().getClassName());
        // FCM alarms carry pushType "G"; Ali alarms carry "A".
        assertEquals("G", screen.getStringExtra("pushType"));
        AlarmMessage alarm = (AlarmMessage) screen.getSerializableExtra("alarmMessage");
        // The screen receives the same alarm that was stored.
        assertEquals(stored.get(0), alarm);
        assertEquals("Door", alarm.recordName());
        // 20261217080000 becomes a date and a time separated by two spaces.
        assertEquals("2026-12-17  08:00:00", alarm.alarmTime());
        assertEquals("PIR", alarm.type());
    }

    @Test
    public void aliAlarmOpensTheAlarmScreenOnlyOnce() {
        LTAliMessageReceiverImpl ali = new LTAliMessageReceiverImpl();
        // Sends the alarm with id ali-1.
        AliPush.notify(ali, app, "ali-1", MOTION);
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("A", screen.getStringExtra("pushType"));

        // the same message once more (Ali repeats a notification) is dropped
        AliPush.notify(ali, app, "ali-1", MOTION);
        // A second delivery with the same id starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        // a message with too few fields for a camera alarm is dropped
        ali.onMessage(app, new CPushMessage("ali-2", "Alarm", "0|" + GID + "[Hall]"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void alarmScreenShowsTheAlarmAndRingsTheChosenDoorbellTone() throws Exception {
        // Tone number 1 is expected to play R.raw.ring2 for a doorbell alarm.
        Constants.setRingsNum(app, 1);
        // Fields in order: text shown, camera name, "0", time, camera number, event and type 14.
        AlarmMessage alarm = new AlarmMessage("Ring\n\nfrom  Door", "Door", "0", "2026-12-17  08:05:00", GID, "Ring", "14");
        Intent intent = new Intent(app, MessageActivity.class).putExtra("alarmMessage", alarm);
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        assertEquals("Ring\n\nfrom  Door", ((TextView) screen.findViewById(R.id.JBInfo2)).getText().toString());

        // The tone starts only after some delay; three seconds of looper time are given.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(R.raw.ring2, playingSound());

        // Opening the live view passes the camera's number and closes the alarm screen.
        screen.findViewById(R.id.seeJB).performClick();
        Intent live = shadowOf(screen).getNextStartedActivity();
        assertEquals(GlnkPlayActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(GID, live.getStringExtra("gid"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void viewingAnAlarmOfACameraNoLongerListedGoesOnToTheNextAlarm() {
        AlarmMessage door = new AlarmMessage("PIR\n\nfrom  Door", "Door", "0", "2026-12-17  08:00:00", GID, "PIR", "1");
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class,
                new Intent(app, MessageActivity.class).putExtra("alarmMessage", door)).setup().get();
        AlarmMessage removed = new AlarmMessage("PIR\n\nfrom  Gate", "Gate", "0", "2026-12-17  08:01:00", "cam09999", "PIR", "1");
        // Queues a second alarm, from a camera that is not in the saved list.
        screen.initMessage(removed, true);
        shadowOf(Looper.getMainLooper()).idle();

        // The first press starts nothing and the screen goes back to the Door alarm; the second
        // press opens the live view for GID.
        screen.findViewById(R.id.seeJB).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("PIR\n\nfrom  Door", ((TextView) screen.findViewById(R.id.JBInfo2)).getText().toString());
        screen.findViewById(R.id.seeJB).performClick();
        assertEquals(GID, shadowOf(screen).getNextStartedActivity().getStringExtra("gid"));
    }

    @Test
    public void forcedLogoutClearsTheUserAndReturnsToTheStart() {
        // The server must be running before the logout push arrives.
        TestServer.start();
        // A braced text whose last field is 3 is handled as a forced logout.
        fcm.onMessageReceived(fcmMessage("{Door|x|3}"));

        // The saved user name is blanked, not removed.
        assertEquals("", UserInfo.getLastUser(app).get(0));
        assertFalse(GlnkApplication.HAS_LOGIN);
        assertTrue(sentActions().contains(BroadCastAction.loginout));
        // peekNextStartedActivity leaves the Intent queued, so the welcome screen can still be
        // taken and checked after the wait.
        AppTestSupport.waitUntil("the start screen", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                Intent next = shadowOf(app).peekNextStartedActivity();
                return next != null && WelcomeActivity.class.getName().equals(next.getComponent().getClassName());
            }
        });
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("logout", false));
    }

    @Test
    public void deviceInfoChangeOpensTheNotice() {
        // Last field 4 marks a notice that the camera's details changed. Its first field becomes
        // the dialog's content.
        fcm.onMessageReceived(fcmMessage("{Camera Door was shared|x|4}"));

        Intent notice = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("Camera Door was shared", notice.getStringExtra("content"));
        assertEquals("actionDeviceInfoChange", notice.getStringExtra("action"));
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void alarmsOfThe433SensorsAndPromptsAreReadByTheirShape() throws Exception {
        // A bracket-only alarm: [name][1][event][time][sensor label][camera number]. Its text
        // joins label, event, time and "from  name" with blank lines.
        fcm.onMessageReceived(fcmMessage("[Window][1][Open][20261217081000][Kitchen sensor][" + GID + "]"));
        AlarmMessage sensor = (AlarmMessage) shadowOf(app).getNextStartedActivity().getSerializableExtra("alarmMessage");
        assertEquals(GID, sensor.getGid());
        assertEquals("Window", sensor.recordName());
        assertEquals("Kitchen sensor\n\nOpen\n\n2026-12-17  08:10:00\n\nfrom  Window", sensor.alarminfo());

        // a prompt (token|type|message|remark|name) is read without harm but is no alarm to show
        fcm.onMessageReceived(fcmMessage("tok|2|Battery low|note|Door"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, DbUtils.create(app).findAll(AlarmMessage.class).size());
    }

    @Test
    public void alarmsOfUnknownOrSilencedCamerasAreDropped() throws Exception {
        // First an unknown camera, then the known camera with its flag saved as "0". Neither may
        // start a screen or store a row.
        fcm.onMessageReceived(fcmMessage(MOTION.replace(GID, "cam09999")));
        saveCamera("0");
        fcm.onMessageReceived(fcmMessage(MOTION));

        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, DbUtils.create(app).findAll(AlarmMessage.class).size());
    }

    @Test
    public void inTheBackgroundAlarmsBecomeNotificationsOnTheirChannel() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), new String[]{app.getPackageName()});
        // A cached process importance puts the app in the background as the app sees it.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));

        fcm.onMessageReceived(fcmMessage(MOTION));
        fcm.onMessageReceived(fcmMessage(DOORBELL));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        List<String> channels = new ArrayList<String>();
        for (Notification n : shown) {
            channels.add(n.getChannelId());
        }
        // Motion alarms go to channel 1001 and doorbell alarms to 1002.
        assertTrue(channels.contains("1001") && channels.contains("1002"));
        NotificationChannel doorbell = manager.getNotificationChannel("1002");
        // The doorbell channel's sound is the app's alarm_ring resource.
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.alarm_ring, doorbell.getSound().toString());
        // In the background only notifications are shown; no screen is started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anAlarmWhileWatchingGoesToTheLiveView() throws Exception {
        // The app is marked as playing this same camera, so alarms go out as showdialog broadcasts
        // instead of opening the alarm screen.
        GlnkPlayActivity.isPlaying = true;
        GlnkPlayActivity.gid = GID;
        fcm.onMessageReceived(fcmMessage(MOTION));
        AliPush.notify(new LTAliMessageReceiverImpl(), app, "ali-2", MOTION);
        List<Intent> popups = new ArrayList<Intent>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.pritevo.anycam.showdialog".equals(sent.getAction())) {
                popups.add(sent);
            }
        }
        assertEquals(2, popups.size()); // one from FCM, one from Ali
        for (Intent popup : popups) {
            assertEquals(GID, ((AlarmMessage) popup.getSerializableExtra("alarmMessage")).getGid());
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withTheVibrationSwitchOnTheAlarmScreenVibratesInsteadOfRinging() {
        // With this switch on, the alarm screen must vibrate after the same three-second wait.
        Constants.doorbellVibrator = true;
        AlarmMessage ring = new AlarmMessage("Ring", "Door", "0", "2026-12-17  08:05:00", GID, "Ring", "14");
        Robolectric.buildActivity(MessageActivity.class,
                new Intent(app, MessageActivity.class).putExtra("alarmMessage", ring)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    /**
     * Deletes every DeviceInfo row first, so the table always holds this one camera with the given
     * push flag.
     */
    private void saveCamera(String pushFlag) throws Exception {
        DeviceInfo camera = new DeviceInfo();
        camera.setDevno(GID);
        camera.setDevname("Door");
        camera.setDevuser("admin");
        camera.setDevpwd("pw");
        camera.setPushOpenFlag(pushFlag);
        DbUtils db = DbUtils.create(app);
        db.deleteAll(DeviceInfo.class);
        db.save(camera);
    }

    private static RemoteMessage fcmMessage(String content) {
        // Builds an FCM message whose data carries the text under message_content.
        return new RemoteMessage.Builder("alarm@fcm.googleapis.com").addData("message_content", content).build();
    }

    /**
     * Actions of every broadcast sent so far, in the order sent.
     */
    private List<String> sentActions() {
        List<String> actions = new ArrayList<String>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            actions.add(sent.getAction());
        }
        return actions;
    }

    /** The sound the alarm screen plays; fails unless it is playing. */
    private static int playingSound() throws Exception {
        // Reads SoundNotify's static instance, then its player and sound id, by reflection. The
        // player must be STARTED before the id is returned.
        Field last = SoundNotify.class.getDeclaredField("soundNotify");
        last.setAccessible(true);
        Object notify = last.get(null);
        Field player = SoundNotify.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((MediaPlayer) player.get(notify)).getState());
        Field resId = SoundNotify.class.getDeclaredField("resId");
        resId.setAccessible(true);
        return (Integer) resId.get(notify);
    }
}
