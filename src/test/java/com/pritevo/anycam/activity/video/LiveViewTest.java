/*
 * Drives GlnkPlayActivity as a device-list tap opens it, with the glnk packages instrumented so
 * that two shadows can replace parts of them. Camera records every sendData and sendPTZCmd the app
 * makes to the channel, and Microphone records the last mute setting. setUp clears those static
 * captures and registers one device in Constants. open starts the activity and idles 500 ms for
 * the connection, and firstFrame then fires the video's image callback. Camera replies are
 * delivered by calling onIOCtrl, onTalkingResp and similar listener methods directly. The first
 * group of tests checks user actions; the second checks packet layouts, time-outs and file naming.
 */
package com.pritevo.anycam.activity.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.lidroid.xutils.DbUtils;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.message.AlarmMessage;
import com.pritevo.anycam.activity.message.DeviceAlarmMessageActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.utils.PackageUtil;
import com.pritevo.anycam.utils.saveBitmaptoPng;
import com.pritevo.anycam.views.FragmentDeviceList;
import com.pritevo.anycam.views.TitleBarView;
import com.pritevo.protocol.OWSP_StreamType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import glnk.client.GlnkChannel;
import glnk.media.GlnkPlayer;

/**
 * Live view of a camera, opened as the device list opens it. The camera stand-in connects and
 * authorizes; what a camera would send (its first picture, replies) is fed to the app's own listener
 * methods, and what the app sends to the camera is caught at the channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"glnk.client", "glnk.media"},
        shadows = {LiveViewTest.Camera.class, LiveViewTest.Microphone.class})
public class LiveViewTest {

    // The device number, also used as the gid extra and checked in the packets and the preview
    // file name.
    private static final String GID = "ABCD1234";
    // a folder of this run's own, as the app keeps files under the machine's /sdcard
    private static final String USER = "alice-" + System.nanoTime() + "@example.com";
    // The device name becomes the folder for snapshots and recordings, and shows in the title bar.
    private static final String NAME = "Front door";
    // The whole user folder is removed in tearDown.
    private static final File USER_DIR = new File("/sdcard/DCIM/ControlCam2/file/" + USER);

    /** What the app sends to the camera over its channel. */
    @Implements(GlnkChannel.class)
    public static class Camera {
        /**
         * Each entry is {command, speed}, in call order.
         */
        static final List<int[]> ptz = new ArrayList<>();
        /**
         * Each entry is {type, bytes}, in send order. all and last filter it by type.
         */
        static final List<Object[]> data = new ArrayList<>();

        @Implementation
        protected int sendData(int type, byte[] bytes) {
            data.add(new Object[] {type, bytes});
            return 0;
        }

        @Implementation
        protected int sendPTZCmd(int command, int speed) {
            ptz.add(new int[] {command, speed});
            return 0;
        }

        static List<byte[]> all(int type) {
            List<byte[]> out = new ArrayList<>();
            for (Object[] d : data) {
                if ((Integer) d[0] == type) {
                    out.add((byte[]) d[1]);
                }
            }
            return out;
        }

        /**
         * Returns null when nothing of that type was sent.
         */
        static byte[] last(int type) {
            List<byte[]> sent = all(type);
            return sent.isEmpty() ? null : sent.get(sent.size() - 1);
        }
    }

    /** Whether the phone's microphone is open for the camera. */
    @Implements(GlnkPlayer.class)
    public static class Microphone {
        /**
         * Stays null until setMicrophoneMute is called, then holds the opposite of mute.
         */
        static Boolean open;

        @Implementation
        protected void setMicrophoneMute(boolean mute) {
            open = !mute;
        }
    }

    private final Application app = ApplicationProvider.getApplicationContext();
    private ActivityController<GlnkPlayActivity> controller;
    private GlnkPlayActivity activity;
    private DeviceInfo device;

    @Before
    public void setUp() {
        // the phone's storage is there
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The captures are static, so they are cleared for each test to show only what that test
        // caused.
        Camera.ptz.clear();
        Camera.data.clear();
        Microphone.open = null;
        Constants.userName = USER;
        // Reset because one test turns NoLogin on to change where files go.
        Constants.NoLogin = false;
        device = new DeviceInfo();
        device.setDevno(GID);
        device.setDevname(NAME);
        device.setDevuser("admin");
        device.setDevpwd("secret");
        // One channel. Openflag "0" means no stored unlock key, so unlocking asks for a password.
        // A delay of 3 shows up as 3 in the unlock packet.
        device.setChanums("1");
        device.setOpenflag("0");
        device.setOpenDelay("3");
        Constants.listServer = new ArrayList<DeviceInfo>(Arrays.asList(device));
    }

    @After
    public void tearDown() {
        // controller is null when a test has already destroyed the activity and cleared it.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        deleteTree(USER_DIR);
        Constants.userName = null;
    }

    /** Opens the live view with the Intent of a device-list tap, and lets the camera connect. */
    private GlnkPlayActivity open(String gidtype) {
        Intent in = new Intent(app, GlnkPlayActivity.class);
        // The same extras a device-list tap sets: gid, user, pswd, gidtype and the DeviceInfo
        // itself.
        in.putExtra("gid", device.getDevno());
        in.putExtra("user", device.getDevuser());
        in.putExtra("pswd", device.getDevpwd());
        in.putExtra("gidtype", gidtype);
        in.putExtra("device", device);
        // setup runs create, start, resume and visible. idle(500) then lets the connection and
        // authorization posted to the main looper run.
        controller = Robolectric.buildActivity(GlnkPlayActivity.class, in).setup();
        activity = controller.get();
        idle(500);
        return activity;
    }

    private MultiVideoView video() {
        return (MultiVideoView) activity.findViewById(R.id.video_window0);
    }

    /** The camera's first picture reaches the screen. */
    private void firstFrame() {
        // Calling the invalidate callback acts as the camera's first picture arriving.
        video().mFocusVideo.getInvalidateCallBack().imgCallback();
        idle(50);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis, running every task posted to fall due within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until a file appears in dir (the app writes on a pool thread). */
    private static File[] waitForFiles(File dir, String suffix) throws InterruptedException {
        // Up to 200 rounds of 20 ms looper time plus 20 ms real sleep, so at least 4 s of wall
        // time before it gives up. A file counts only once it is non-empty.
        for (int i = 0; i < 200; i++) {
            File[] files = dir.listFiles((d, n) -> n.endsWith(suffix));
            if (files != null && files.length > 0 && files[0].length() > 0) {
                return files;
            }
            idle(20);
            Thread.sleep(20);
        }
        throw new AssertionError("no " + suffix + " file in " + dir);
    }

    private static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The app's dialogs keep their message in the R.id.content TextView.
        return ((TextView) dialog.findViewById(R.id.content)).getText().toString();
    }

    private static void deleteTree(File f) {
        // listFiles is null for a plain file or a missing path, so the recursion stops there;
        // children go before their parent so directories are empty when deleted.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same; the pointer is a single one with meta state 0.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void tapInTheDeviceListConnectsAndShowsTheCamera() {
        // Gidtype "6" is the value the door-device tests use.
        open("6");

        SingleVideoView focus = video().mFocusVideo;
        assertTrue(focus.isPlaying());
        assertNotNull(focus.getSource());
        assertEquals(GID, focus.getPlayingInfos().gid);
        assertTrue(activity.findViewById(R.id.ima_audio).isEnabled());
        boolean hasPlayerView = false;
        for (int i = 0; i < focus.getChildCount(); i++) {
            // A player view counts only if it has been laid out with a width.
            hasPlayerView |= focus.getChildAt(i) instanceof glnk.media.AView && focus.getChildAt(i).getWidth() > 0;
        }
        assertTrue(hasPlayerView);
        // Opening records 2 under the gid in the "status" preferences.
        assertEquals(2, app.getSharedPreferences("status", 0).getInt(GID, -1));
        TitleBarView title = (TitleBarView) activity.findViewById(R.id.titlebar);
        assertTrue(texts(title).contains(NAME));
    }

    @Test
    public void snapshotIsSavedAsPngUnderTheUsersDeviceFolder() throws Exception {
        open("6");
        firstFrame();

        activity.findViewById(R.id.img_capture).performClick();

        File[] files = waitForFiles(new File(USER_DIR, NAME), ".png");
        // The name is 14 digits then ".png".
        assertTrue(files[0].getName().matches("\\d{14}\\.png"));
        // The first four bytes must be the PNG signature.
        byte[] head = Arrays.copyOf(Files.readAllBytes(files[0].toPath()), 4);
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, head);
        assertEquals(app.getString(R.string.screenshot_success), ShadowToast.getTextOfLatestToast());
        // the local files screen lists it
        boolean listed = false;
        // The local files screen lists files through getLocalFile, so the snapshot must be among
        // its paths.
        for (com.pritevo.anycam.activity.localfile.LocalFile f : saveBitmaptoPng.getLocalFile(app)) {
            listed |= files[0].getPath().equals(f.getPath());
        }
        assertTrue(listed);
    }

    @Test
    public void recordingStartsWithItsThumbnailAndStops() throws Exception {
        open("6");
        firstFrame();
        SingleVideoView focus = video().mFocusVideo;

        activity.findViewById(R.id.img_record).performClick();

        assertTrue(focus.getSource().isRecordingVideo());
        // Recording writes a 14-digit ".ngp" thumbnail into the same folder.
        File[] thumbs = waitForFiles(new File(USER_DIR, NAME), ".ngp");
        assertTrue(thumbs[0].getName().matches("\\d{14}\\.ngp"));

        activity.findViewById(R.id.img_record).performClick();
        assertFalse(focus.getSource().isRecordingVideo());
    }

    @Test
    public void listenTalkAndPushToTalk() {
        // Gidtype "1" gives the talk layout without the door controls.
        open("1");
        firstFrame();
        SingleVideoView focus = video().mFocusVideo;
        // listening starts by itself with the first picture; the button turns it off and on
        assertTrue(focus.isTracking());
        activity.findViewById(R.id.ima_audio).performClick();
        assertFalse(focus.isTracking());
        activity.findViewById(R.id.ima_audio).performClick();
        assertTrue(focus.isTracking());

        activity.findViewById(R.id.ima_talk).performClick();
        assertTrue(focus.isTalking());
        // A response of 0 acts as the camera accepting talk, which shows the lltalk panel.
        focus.onTalkingResp(0);
        idle(10);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lltalk).getVisibility());

        View pushToTalk = activity.findViewById(R.id.img_talk);
        // Holding the button opens the microphone. After release the mute comes only after a
        // delay, so 600 ms is idled before checking.
        pushToTalk.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        assertEquals(Boolean.TRUE, Microphone.open);
        pushToTalk.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
        idle(600);
        assertEquals(Boolean.FALSE, Microphone.open);

        activity.findViewById(R.id.ima_talk).performClick();
        assertFalse(focus.isTalking());
        assertEquals(View.GONE, activity.findViewById(R.id.lltalk).getVisibility());

        // a door device shows its hold-to-talk label on the control page under the picture
        controller.pause().stop().destroy();
        open("6");
        firstFrame();
        activity.findViewById(R.id.ima_talk).performClick();
        video().mFocusVideo.onTalkingResp(0);
        idle(10);
        // The label is looked up inside the view pager, and it has to be visible there.
        View label = activity.findViewById(R.id.viewpage).findViewById(R.id.label_txt_touchtalk);
        assertTrue(label.isShown());
        label.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
        assertEquals(Boolean.TRUE, Microphone.open);
    }

    @Test
    public void swipeTurnsTheCameraPinchZoomsAndHdSwitches() throws Exception {
        open("6");
        firstFrame();
        SingleVideoView focus = video().mFocusVideo;
        // a swipe to the right turns the camera, lifting the finger stops it
        video().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, 20));
        // The move goes 200 px right and 10 px down. PTZ command 11 at speed 4 is sent first, and
        // command 0 at speed 4 is sent last when the finger lifts.
        video().dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 220, 30));
        video().dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 220, 30));
        assertArrayEquals(new int[] {11, 4}, Camera.ptz.get(0));
        assertArrayEquals(new int[] {0, 4}, Camera.ptz.get(Camera.ptz.size() - 1));

        // two fingers moving apart zoom the picture in
        java.lang.reflect.Field render = SingleVideoView.class.getDeclaredField("mRender");
        render.setAccessible(true);
        focus.onVideoSizeChanged((glnk.media.VideoRenderer) render.get(focus), 640, 360);
        float fitted = focus.lastRatio;
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The second pointer needs id 1; both PointerProperties start with id 0.
        props[1].id = 1;
        MotionEvent.PointerCoords[] near = {coords(100, 100), coords(120, 100)};
        MotionEvent.PointerCoords[] far = {coords(60, 100), coords(200, 100)};
        long t = SystemClock.uptimeMillis();
        // Pointer index 1 goes down, encoded in the action bits. The fingers then move from 20 px
        // apart to 140 px apart, so the ratio must grow.
        focus.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, near, 0, 0, 1, 1, 0, 0, 0, 0));
        focus.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 2, props, near, 0, 0, 1, 1, 0, 0, 0, 0));
        focus.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 2, props, far, 0, 0, 1, 1, 0, 0, 0, 0));
        assertTrue(focus.lastRatio > fitted);

        // HD asked for with 431, the icon follows the camera's 432
        activity.findViewById(R.id.ima_straam).performClick();
        // After the click the stream type is already HD and tv_vod shows while waiting. The 432
        // reply hides it and sets the newhd icon.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_vod).getVisibility());
        assertEquals(OWSP_StreamType.OWSP_VIEWMODE_HD, focus.getStreamType());
        focus.onIOCtrl(432, new byte[8]);
        idle(10);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_vod).getVisibility());
        assertEquals(R.drawable.newhd, shadowOf(((ImageView) activity.findViewById(R.id.ima_straam)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void landscapeShowsTheFullscreenControlsThenHidesThem() {
        open("6");
        firstFrame();
        activity.findViewById(R.id.ima_switch_land).performClick();
        // The button only requests landscape; the test then applies the configuration change
        // itself, with qualifiers and orientation both set to landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        RuntimeEnvironment.setQualifiers("+land");
        Configuration land = new Configuration(activity.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(land);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.landview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.portview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.titlebar).getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.test_ptz_p).getVisibility());
        // The PTZ controls hide within 3.1 s of the change.
        idle(3100);
        assertEquals(View.GONE, activity.findViewById(R.id.test_ptz_p).getVisibility());
    }

    @Test
    public void doorUnlocksWithThePasswordAskedFor() {
        open("6");
        firstFrame();

        activity.findViewById(R.id.img_unlock).performClick();
        idle(10);
        // no stored unlock key: the password is asked for
        androidx.fragment.app.DialogFragment asked = (androidx.fragment.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("lock");
        assertNotNull(asked);
        // Sends the password as if it were typed. The app sends a packet of type 0x01a9, and a
        // reply of 0x01aa whose first byte is 1 shows the success text.
        activity.startSendUnlockCommand("1234");

        assertNotNull(Camera.last(0x01a9));
        video().mFocusVideo.onIOCtrl(0x01aa, new byte[] {1, 0, 0, 0});
        idle(10);
        assertEquals(app.getString(R.string.result_unlock_suc), latestDialogText());
    }

    @Test
    public void babyMusicSwitchesOnWhenTheCameraAgrees() {
        open("7");
        firstFrame();

        // no answer: one failure notice after 2 s, the music stays off
        activity.findViewById(R.id.img_babyplay).performClick();
        idle(2100);
        // The failure notice appears only once, even though 2.1 s passed.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("失败！", latestDialogText());
        ShadowDialog.getLatestDialog().dismiss();

        activity.findViewById(R.id.img_babyplay).performClick();
        // The 12-byte payload of the 0x0427 packet. The 0x0428 reply with first byte 1 turns the
        // music on and shows the success notice.
        assertArrayEquals(new byte[] {0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0}, Camera.last(0x0427));
        video().mFocusVideo.onIOCtrl(0x0428, new byte[] {1, 0, 0, 0, 0, 0, 0, 0});
        idle(10);
        assertEquals(app.getString(R.string.playing_music),
                ((TextView) activity.findViewById(R.id.tv_babyplay)).getText().toString());
        assertEquals("成功！", latestDialogText());
        // The success notice is still shown 2.5 s later.
        idle(2500);
        assertEquals("成功！", latestDialogText());
    }

    @Test
    public void unseenAlarmsShowOnTheBadgeAndOpenTheAlarmList() throws Exception {
        DbUtils db = DbUtils.create(app);
        // Two alarms belong to this camera and one to another, so the badge must count only 2.
        db.save(new AlarmMessage("motion", "r1", "0", "2026-12-17 08:00:00", GID, "1", "1"));
        db.save(new AlarmMessage("motion", "r2", "0", "2026-12-17 08:01:00", GID, "1", "1"));
        db.save(new AlarmMessage("motion", "r3", "0", "2026-12-17 08:02:00", "OTHER999", "1", "1"));
        open("6");

        TitleBarView title = (TitleBarView) activity.findViewById(R.id.titlebar);
        assertTrue(texts(title).contains("2"));
        // The right icon opens DeviceAlarmMessageActivity with this gid.
        clickRight(title);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DeviceAlarmMessageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(GID, next.getStringExtra("gid"));
    }

    @Test
    public void alarmOfAnotherCameraWhileWatchingOffersToConnect() {
        DeviceInfo other = new DeviceInfo();
        other.setDevno("OTHER999");
        other.setDevuser("admin");
        other.setDevpwd("pw");
        other.setGidtype("6");
        // The other camera must be in listServer for its alarm to offer a connection.
        Constants.listServer.add(other);
        open("6");

        Intent alarm = new Intent("com.pritevo.anycam.showdialog");
        // setPackage keeps the broadcast inside the app so its registered receiver gets it.
        alarm.setPackage(app.getPackageName());
        alarm.putExtra("alarmMessage", new AlarmMessage("motion", "r", "0", "2026-12-17 08:00:00", "OTHER999", "1", "1"));
        alarm.putExtra("showdialogcontent", "Motion at OTHER999");
        app.sendBroadcast(alarm);
        idle(10);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Motion at OTHER999", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        // Yes starts GlnkPlayActivity for the other gid, with _com_from set to "alarm".
        dialog.findViewById(R.id.yes).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(GlnkPlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("alarm", next.getStringExtra("_com_from"));
        assertEquals("OTHER999", next.getStringExtra("gid"));
    }

    @Test
    public void leavingSavesThePreviewTheDeviceListShows() {
        open("6");
        firstFrame();
        // Previews are kept in a folder under the app's save cache dir.
        File dir = new File(PackageUtil.getSaveCacheDir() + Constants.JALDEZO_LASTPICTURE);

        // Leaving writes exactly one preview, named after the lowercased gid, and sets
        // Constants.updatepic.
        controller.pause().stop().destroy();
        controller = null;

        File[] previews = dir.listFiles();
        assertNotNull(previews);
        assertEquals(1, previews.length);
        assertEquals(GID.toLowerCase(), FragmentDeviceList.getFileNameNoEx(previews[0].getName()));
        assertTrue(Constants.updatepic);
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void recordingsAndSnapshotsShareTheTimestampNameInTheUsersFolder() {
        // The base path is the user folder, then the device name, then 14 digits, with no
        // extension; snapshots and recordings add theirs to it.
        String base = saveBitmaptoPng.getName(app, NAME, USER);
        assertTrue(base, base.matches("/sdcard/DCIM/ControlCam2/file/" + USER + "/" + NAME + "/\\d{14}"));
        // With NoLogin on, recording uses a fixed folder instead of the user's; NoLogin is turned
        // off right after the click, and that folder is removed at the end.
        Constants.NoLogin = true;
        open("6");
        firstFrame();
        activity.findViewById(R.id.img_record).performClick();
        Constants.NoLogin = false;
        assertTrue(video().mFocusVideo.getSource().isRecordingVideo());
        assertTrue(new File("/sdcard/DCIM/ControlCam2/file/log@localby.hy762458/" + NAME).isDirectory());
        deleteTree(new File("/sdcard/DCIM/ControlCam2/file/log@localby.hy762458/" + NAME));
        new File("/sdcard/DCIM/ControlCam2/file/log@localby.hy762458").delete();
    }

    @Test
    public void streamSwitchPacketsToggleBetweenHdAndSd() {
        open("6");
        firstFrame();
        SingleVideoView focus = video().mFocusVideo;

        // Two switches send two 431 packets, first for HD and then for SD.
        focus.actionSwitchStream();
        focus.actionSwitchStream();

        List<byte[]> sent = Camera.all(431);
        assertEquals(2, sent.size());
        // Each packet is 12 bytes, little-endian: int 0 at offset 0, short 0 at 4, and the stream
        // type as an int at 8.
        ByteBuffer hd = ByteBuffer.wrap(sent.get(0)).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer sd = ByteBuffer.wrap(sent.get(1)).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(12, hd.capacity());
        assertEquals(0, hd.getInt(0));
        assertEquals(0, hd.getShort(4));
        assertEquals(OWSP_StreamType.OWSP_VIEWMODE_HD, hd.getInt(8));
        assertEquals(OWSP_StreamType.OWSP_VIEWMODE_SD, sd.getInt(8));
    }

    @Test
    public void unlockPacketCarriesKeyDelayAndAction() {
        // With openflag "1" and a stored key, the click sends at once without asking.
        device.setOpenflag("1");
        device.setOpenkey("8642");
        open("6");
        firstFrame();

        activity.findViewById(R.id.img_unlock).performClick();
        // The 44-byte layout is: int 0 at 0, the key zero-padded to 32 bytes at 4 to 35, the delay
        // as an int at 36, and bytes 0 and 1 at 40 and 41.
        ByteBuffer b = ByteBuffer.wrap(Camera.last(0x01a9)).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(44, b.capacity());
        assertEquals(0, b.getInt(0));
        byte[] key = new byte[32];
        System.arraycopy("8642".getBytes(), 0, key, 0, 4);
        assertArrayEquals(key, Arrays.copyOfRange(b.array(), 4, 36));
        assertEquals(3, b.getInt(36));
        assertEquals(0, b.get(40));
        assertEquals(1, b.get(41));

        // a key of one character falls back to the device password; a delay of 0 becomes 1 s
        device.setOpenkey("x");
        device.setOpenDelay("0");
        activity.findViewById(R.id.img_unlock).performClick();
        b = ByteBuffer.wrap(Camera.last(0x01a9)).order(ByteOrder.LITTLE_ENDIAN);
        // The six bytes of "secret" replace the key at offset 4.
        assertEquals("secret", new String(b.array(), 4, 6));
        assertEquals(1, b.getInt(36));

        // more than 32 characters: nothing is sent
        int sent = Camera.data.size();
        // 33 characters is one over the 32-byte key field.
        activity.startSendUnlockCommand("123456789012345678901234567890123");
        assertEquals(sent, Camera.data.size());
        // no answer within 5 s: unlocking failed
        idle(5100);
        assertEquals(app.getString(R.string.result_unlock_fail), latestDialogText());
    }

    @Test
    public void talkWithoutTheCamerasAnswerTimesOut() {
        open("1");
        firstFrame();
        activity.findViewById(R.id.ima_talk).performClick();
        // With no answer, talking ends within 8.1 s with a "talk failed" toast.
        idle(8100);
        assertEquals("talk failed", ShadowToast.getTextOfLatestToast());
        assertFalse(video().mFocusVideo.isTalking());
    }

    @Test
    public void aFailedRegistrationShowsAlsoAfterAnEarlierWrongPassword() {
        open("6");
        MultiVideoView video = video();
        // the camera once refused the password; the channel is played again
        video.mFocusVideo.onAuthorized(2);
        video.play(video.getFocusPlayingInfos());
        idle(500);

        // A disconnect of -20 must still show the registration failure text despite the earlier
        // refusal.
        video.mFocusVideo.onDisconnected(-20);
        assertTrue(texts(video.mFocusVideo).contains(app.getString(R.string.register_the_failure_in_the_equipment)));
    }

    @Test
    public void reconnectingWindowReplacesItsVideoView() {
        android.widget.RelativeLayout parent = new android.widget.RelativeLayout(app);
        android.widget.RelativeLayout layout = new android.widget.RelativeLayout(app);
        parent.addView(layout);
        // Two windows are built on the same layout; the second must replace the first one's video
        // view, not add to it.
        new VideoWindow(app, 0, layout, 2);
        VideoWindow second = new VideoWindow(app, 0, layout, 2);

        assertEquals(1, layout.getChildCount());
        assertTrue(layout.getChildAt(0) == second.mAview);
    }

    private static MotionEvent.PointerCoords coords(float x, float y) {
        MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
        c.x = x;
        c.y = y;
        // Pressure and size are 1, like a real touch; PointerCoords starts them at 0.
        c.pressure = 1;
        c.size = 1;
        return c;
    }

    // Collects the text of visible TextViews depth-first. Only TextViews are checked for
    // visibility, so children of a hidden ViewGroup are still read.
    private static List<String> texts(ViewGroup group) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
                out.add(((TextView) v).getText().toString());
            } else if (v instanceof ViewGroup) {
                out.addAll(texts((ViewGroup) v));
            }
        }
        return out;
    }

    /** Clicks the title bar's right icon: the last clickable image in it. */
    private static void clickRight(ViewGroup bar) {
        List<View> images = new ArrayList<>();
        collectImages(bar, images);
        images.get(images.size() - 1).performClick();
    }

    // Depth-first in child order, so the last image found is the last one in layout order.
    private static void collectImages(ViewGroup group, List<View> out) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof ViewGroup) {
                collectImages((ViewGroup) v, out);
            } else if (v instanceof ImageView && v.getVisibility() == View.VISIBLE && v.hasOnClickListeners()) {
                out.add(v);
            }
        }
    }
}
