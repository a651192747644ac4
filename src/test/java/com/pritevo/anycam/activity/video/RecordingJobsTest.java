/*
 * Robolectric tests for the camera's SD-card playback screen, the cloud playback screen and the
 * cloud-plan screens. Shadows replace a few GlnkChannel, GlnkDataSource and GlnkPlayer methods and
 * only record their arguments in static fields, which setUp clears. Each test feeds the camera's
 * or the cloud's answers straight into listener fields read by reflection, then checks what the
 * app asked for and what it shows. Every screen opens through start(), which keeps its controller
 * so tearDown can end it. The plan tests first register an account and a camera over HttpUtil at
 * the server that AppTestSupport.startServer brings up, then poll with waitUntil for the screens'
 * network results.
 */
package com.pritevo.anycam.activity.video;

import static com.pritevo.anycam.AppTestSupport.waitForToast;
import static com.pritevo.anycam.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.pritevo.anycam.AppTestSupport;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.cloudrecord.CloudRecordFormActivity;
import com.pritevo.anycam.activity.cloudrecord.GetStorageFreeActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.v9.wxapi.PaySelectActivity;
import com.pritevo.anycam.views.timeline.ScalePanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.RecPlayCtrl;
import glnk.cloud.AliOSSMgrCb;
import glnk.media.BaseDataSource;
import glnk.media.GlnkDataSource;
import glnk.media.GlnkPlayer;

/**
 * Recordings on the camera's SD card and in the cloud, and the cloud plans, each screen started by
 * its Intent. The camera stand-in connects; its answers are fed to the app's own listeners, and
 * what the app asks of the camera is caught at the channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"glnk.client", "glnk.media"},
        shadows = {RecordingJobsTest.Camera.class, RecordingJobsTest.Source.class, RecordingJobsTest.Player.class})
public class RecordingJobsTest {

    /** What the app asks of the camera. */
    @Implements(GlnkChannel.class)
    public static class Camera {
        /**
         * One entry per searchRemoteFile call, holding start year, month, day, hour and then the
         * same four for the end. The channel and type arguments are dropped.
         */
        static final List<int[]> searches = new ArrayList<>();
        /**
         * One entry per remoteFileCtrlRequest call, holding the control code and its first
         * argument. b and c are not kept.
         */
        static final List<int[]> controls = new ArrayList<>();

        /**
         * Records the range and returns 0 without reaching any camera, so the screen waits for
         * answers that the test delivers by hand.
         */
        @Implementation
        protected int searchRemoteFile(long channel, int type, int y, int m, int d, int h, int y2, int m2, int d2,
                int h2) {
            searches.add(new int[] {y, m, d, h, y2, m2, d2, h2});
            return 0;
        }

        /**
         * Records the control and returns 0, so a seek from the timeline can be checked without a
         * real stream.
         */
        @Implementation
        protected int remoteFileCtrlRequest(int ctrl, int a, int b, int c) {
            controls.add(new int[] {ctrl, a});
            return 0;
        }
    }

    @Implements(GlnkDataSource.class)
    public static class Source {
        /**
         * File names the screen requests from the camera, in call order. The list is static, so
         * setUp must clear it or an earlier test's requests would remain.
         */
        static final List<String> requested = new ArrayList<>();

        @Implementation
        protected int remoteFileRequest(String fileName) {
            requested.add(fileName);
            return 0;
        }
    }

    @Implements(GlnkPlayer.class)
    public static class Player {
        /**
         * Path handed to LocalFilePlay, or null if nothing was opened since setUp.
         */
        static String opened;
        /**
         * Last value passed to seekTo, in milliseconds.
         */
        static int position;

        @Implementation
        protected int LocalFilePlay(String path) {
            opened = path;
            return 0;
        }

        @Implementation
        protected void seekTo(int millis) {
            position = millis;
        }
    }

    // Serves as the device number of the listed camera, the "gid" extra and the prefix of every
    // cloud file name built by cloudFile.
    private static final String GID = "VOD12345";
    private final Application app = ApplicationProvider.getApplicationContext();
    // Every controller built by start(), so that tearDown can pause, stop and destroy each one.
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private DeviceInfo device;

    // The shadow records are static and outlive a test, so they are cleared before the app is
    // reset. The server list is then replaced by a one-element list holding this camera.
    @Before
    public void setUp() {
        Camera.searches.clear();
        Camera.controls.clear();
        Source.requested.clear();
        Player.opened = null;
        AppTestSupport.freshApp();
        device = new DeviceInfo();
        device.setDevno(GID);
        device.setDevname("Garden");
        device.setDevuser("admin");
        device.setDevpwd("pw1");
        device.setChanums("1");
        device.setComid("7");
        Constants.listServer = new ArrayList<DeviceInfo>(Arrays.asList(device));
    }

    @After
    public void tearDown() {
        // Runs each screen through pause, stop and destroy in that order.
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start, resume and becoming visible, so its
        // views are laid out before the test touches them.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward by millis and runs every task that falls due,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static MotionEvent touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. y stays at 10, because only the horizontal
        // position moves the timeline.
        return MotionEvent.obtain(now, now, action, x, 10, 0);
    }

    private Intent cameraIntent(Class<?> screen) {
        // Opens a camera screen with the camera's number, user and password as extras.
        return new Intent(app, screen).putExtra("gid", GID).putExtra("user", "admin").putExtra("pswd", "pw1");
    }

    @Test
    public void searchOfADayShowsTheCamerasFilesOnTheTimelineAndPlaysFromTheChosenTime() {
        GlnkVodSearchActivity screen = start(GlnkVodSearchActivity.class, cameraIntent(GlnkVodSearchActivity.class));
        // Gives the screen 3.5 s of main-looper time before exactly one search is expected.
        idle(3500);
        // today's files, hour 0 to 23, are asked for
        Calendar today = Calendar.getInstance();
        // Arrays.toString compares all eight fields at once and prints them on mismatch. MONTH
        // gets +1 because Calendar months count from zero.
        assertEquals(1, Camera.searches.size());
        assertEquals(Arrays.toString(new int[] {today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH), 0, today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH), 23}), Arrays.toString(Camera.searches.get(0)));

        // the camera answers two files: 10:00-10:10 and 11:00-11:30
        DataSourceListener2 camera = ReflectionHelpers.getField(screen, "vodSource");
        // The same date is used for both answer items so that they fall on the searched day.
        int y = today.get(Calendar.YEAR), m = today.get(Calendar.MONTH) + 1, d = today.get(Calendar.DAY_OF_MONTH);
        // Announces two items, then sends the 11:00 file before the 10:00 one. The asserts below
        // show that the earliest file is picked whatever the order of arrival.
        camera.onRemoteFileSearchResp(0, 2);
        camera.onRemoteFileSearchItem("rec_b.h264", 1, y, m, d, 11, 0, 0, 0, y, m, d, 11, 30, 0, 0);
        camera.onRemoteFileSearchItem("rec_a.h264", 1, y, m, d, 10, 0, 0, 0, y, m, d, 10, 10, 0, 0);
        // Lets the screen build the timeline and start playback from the answers.
        idle(1000);

        // the timeline stands at the first file, which is requested from the camera and plays
        ScalePanel panel = (ScalePanel) screen.findViewById(R.id.scalepanel);
        // 10:00:00.000 today, the start of rec_a, is the base against which the drag's time is
        // measured.
        Calendar ten = (Calendar) today.clone();
        ten.set(Calendar.HOUR_OF_DAY, 10);
        ten.set(Calendar.MINUTE, 0);
        ten.set(Calendar.SECOND, 0);
        ten.set(Calendar.MILLISECOND, 0);
        assertEquals("rec_a.h264", panel.getCurrentFile().fileName);
        assertEquals(ten.getTimeInMillis(), panel.getCurrentFile().getStartTimeInMills());
        // Only the file under the timeline is fetched, not rec_b.
        assertEquals(Arrays.asList("rec_a.h264"), Source.requested);
        assertTrue(screen.findViewById(R.id.ima_1).isEnabled());

        // dragging the timeline 5 minutes on and letting go seeks within the playing file
        int width = panel.getWidth();
        // A zero width would make the drag below move by zero pixels and prove nothing.
        assertTrue(width > 0);
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, width / 2f));
        // A leftward drag of width/24 moves time forward. The check below expects about 5 minutes,
        // so at this scale the full width spans about two hours. With a width of 480 the drag is
        // 20 px.
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, width / 2f - width / 24f));
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, width / 2f - width / 24f));
        // Offset of the chosen time from the file's start, in milliseconds.
        long chosen = panel.mCalendar.getTimeInMillis() - ten.getTimeInMillis();
        assertTrue(chosen > 4 * 60000 && chosen < 6 * 60000);
        assertEquals(1, Camera.controls.size());
        assertEquals(RecPlayCtrl.Play_Ctrl_SeekTo, Camera.controls.get(0)[0]);
        // The seek is sent as a percentage of rec_a's 10 minutes (600000 ms). A 5-minute choice
        // (300000 ms) gives 300000 * 100 / 600000 = 50.
        assertEquals((int) (chosen * 100 / 600000.0), Camera.controls.get(0)[1]);
    }

    @Test
    public void localFileModePlaysTheFileWithAProgressBarToSeek() {
        String path = "/sdcard/DCIM/ControlCam2/file/u/Garden/20261201101500.mp4";
        GlnkVodSearchActivity screen = start(GlnkVodSearchActivity.class,
                new Intent(app, GlnkVodSearchActivity.class).putExtra("lordinglocal", true).putExtra("localpath", path));
        // Enough looper time for the screen to open the local file.
        idle(100);
        assertEquals(path, Player.opened);

        // the player tells the length (2 min) and then where it is (30 s)
        screen.onLocalFileOpenResp(0, 120000);
        screen.onLocalFilePlayingStamp(30000);
        SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
        assertEquals(25, bar.getProgress());
        assertEquals("0:30", ((TextView) screen.findViewById(R.id.tv_progress1)).getText().toString());
        assertEquals("-1:30", ((TextView) screen.findViewById(R.id.tv_progress2)).getText().toString());

        // A user move to 50 % of the 2-minute file must seek the player to 60000 ms.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 50, true);
        assertEquals(60000, Player.position);
    }

    /** A new account with a new camera at the server; with a free trial running when asked. */
    private String account(boolean trial) throws Exception {
        // nanoTime makes the camera number and the user name new on every call, so repeated runs
        // never meet an earlier registration.
        String gid = "CLD" + System.nanoTime();
        // The server must be up before the posts below.
        AppTestSupport.startServer();
        String user = "cloud" + System.nanoTime() + "@example.com";
        HttpUtil http = HttpUtil.getInstance();
        JsonGenerator json = JsonGenerator.getInstance();
        http.post(Constants.ServerURL + Constants.addrMap.get(Constants.USER_REGISTER), json.user_register(user, "secret"));
        http.post(Constants.ServerURL + Constants.addrMap.get(Constants.DEVICE_ADD),
                json.device_add(user, gid, "Garden", "admin", "pw1", "1", "0", "1", "1"));
        // The app's user is set only after registration, to the new account.
        Constants.userName = user;
        // The trial is requested by user and camera number, after the camera has been added to
        // that user.
        if (trial) {
            http.post(Constants.ServerURL + Constants.addrMap.get(Constants.FREE_STORAGE),
                    json.gen_jsonobject_bykeys(new String[] {"ua", "devno"}, new String[] {user, gid}));
        }
        return gid;
    }

    @Test
    public void cloudPlansComeFromTheServerAndBuyingEndsUnpaid() throws Exception {
        // The listed camera takes the new number so that it matches the account's camera.
        String gid = account(true);
        device.setDevno(gid);
        Intent intent = new Intent(app, CloudRecordFormActivity.class).putExtra("gid", gid)
                .putExtra("device_account", "admin").putExtra("device_psw", "pw1");
        final CloudRecordFormActivity screen = start(CloudRecordFormActivity.class, intent);
        final Button pay = (Button) screen.findViewById(R.id.id_btn_car_form);
        // Plans and the camera check arrive asynchronously; this polls until the form is shown and
        // the pay button is enabled.
        waitUntil("the plans and the camera", new AppTestSupport.Condition() {
            public boolean holds() {
                return screen.findViewById(R.id.scrl_view).isShown() && pay.isEnabled();
            }
        });
        GridView storage = (GridView) screen.findViewById(R.id.grid_order_storage);
        assertTrue(storage.getAdapter().getCount() > 0);
        TextView sum = (TextView) screen.findViewById(R.id.txt_pay_sum);
        // The sum's first character is dropped before parsing, so the text is a one-character
        // prefix followed by the price.
        String single = sum.getText().toString();

        // two of the chosen plan cost twice its price
        screen.findViewById(R.id.btn_add_num).performClick();
        assertEquals("2", ((TextView) screen.findViewById(R.id.txt_num)).getText().toString());
        float price = Float.parseFloat(single.substring(1));
        assertEquals(price * 2, Float.parseFloat(sum.getText().toString().substring(1)), 0.001f);

        pay.performClick();
        // The payment screen is only recorded as started, not run; start() builds it from the same
        // Intent.
        Intent payment = shadowOf(app).getNextStartedActivity();
        assertEquals(PaySelectActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals(gid, payment.getStringExtra("gid"));
        // renttime carries the chosen count.
        assertEquals("2", payment.getStringExtra("renttime"));
        // a running trial is renewed
        assertEquals("2", payment.getStringExtra("flag"));

        PaySelectActivity paySelect = start(PaySelectActivity.class, payment);
        // Right after setup, and with no payment made, the screen's result is still
        // RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(paySelect).getResultCode());
    }

    @Test
    public void freeTrialChecksTheCameraThenStartsAtTheServer() throws Exception {
        String gid = account(false);
        Intent intent = new Intent(app, GetStorageFreeActivity.class).putExtra("gid", gid)
                .putExtra("device_account", "admin").putExtra("device_psw", "pw1");
        GetStorageFreeActivity screen = start(GetStorageFreeActivity.class, intent);
        // With no trial posted for this account, the activation button is expected to be offered.
        final Button activate = (Button) screen.findViewById(R.id.btn_active_freestorage);
        // the camera took the password
        assertTrue(activate.isEnabled());
        assertEquals(screen.getString(R.string.label_btn_active_free), activate.getText().toString());

        activate.performClick();
        // Activation answers asynchronously; the test waits until any alert dialog exists.
        waitUntil("the answer", new AppTestSupport.Condition() {
            public boolean holds() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog must show the second entry of the result_status array.
        assertEquals(screen.getResources().getStringArray(R.array.result_status)[1],
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void cloudPlaybackOfADayWithoutFilesSaysSo() {
        GlnkCloudRecordPlayActivity screen = start(GlnkCloudRecordPlayActivity.class,
                cameraIntent(GlnkCloudRecordPlayActivity.class));
        // No search answer is fed, so the screen reports an empty day with this toast.
        waitForToast("Vod file is null");
        assertNull(((ScalePanel) screen.findViewById(R.id.scalepanel)).getCurrentFile());
        assertFalse(screen.findViewById(R.id.ima_1).isEnabled());
    }

    @Test
    public void cloudPlaybackGoesOnToEachNextRecordingOnce() {
        GlnkCloudRecordPlayActivity screen = start(GlnkCloudRecordPlayActivity.class,
                cameraIntent(GlnkCloudRecordPlayActivity.class));
        // Runs the tasks already due on the main looper before the search callback is read.
        idle(0);
        // Reads the callback of the screen's cloud file search so the test can answer as the cloud
        // would.
        AliOSSMgrCb search = ReflectionHelpers.getField(
                ReflectionHelpers.getField(screen, "mAliOSSSearchFile"), "callback");
        // Three recordings that start at 06:30:00, 06:34:20 and 06:38:00; the first has type 04
        // and the others 01.
        String[] names = {cloudFile("06:30:00", "04"), cloudFile("06:34:20", "01"), cloudFile("06:38:00", "01")};
        // Status 200 with a count of 3, then each name with the same total.
        search.onFileListResp(200, names.length, "");
        for (String name : names) {
            search.onFileListItem(name, names.length);
        }
        idle(600);
        ScalePanel panel = (ScalePanel) screen.findViewById(R.id.scalepanel);
        assertEquals(names[0], panel.getCurrentFile().fileName);

        // when a recording ends the next one plays, and it is not started over once the panel has moved to it
        for (int i = 1; i < 3; i++) {
            // Ends the current recording; the panel should then move to names[i].
            screen.onEnds(null, 0);
            idle(0);
            VideoWindow window = ReflectionHelpers.getField(screen, "vwin");
            // Captured right after the switch; after another second the screen must still hold
            // this very object, so moving the panel did not start the file again.
            BaseDataSource playing = window.getDataSource();
            idle(1000);
            assertEquals(names[i], panel.getCurrentFile().fileName);
            assertTrue(playing == ((VideoWindow) ReflectionHelpers.getField(screen, "vwin")).getDataSource());
        }
    }

    @Test
    public void cloudRecordingsOfASecondPageJoinTheTimeBarOnce() {
        GlnkCloudRecordPlayActivity screen = start(GlnkCloudRecordPlayActivity.class,
                cameraIntent(GlnkCloudRecordPlayActivity.class));
        idle(0);
        AliOSSMgrCb search = ReflectionHelpers.getField(
                ReflectionHelpers.getField(screen, "mAliOSSSearchFile"), "callback");
        // The first page carries two names and the second carries one. The panel must end with
        // three entries, none added twice.
        search.onFileListResp(200, 2, "");
        search.onFileListItem(cloudFile("06:30:00", "01"), 2);
        search.onFileListItem(cloudFile("06:34:20", "01"), 2);
        idle(600);
        search.onFileListResp(200, 1, "");
        search.onFileListItem(cloudFile("06:38:00", "01"), 1);
        idle(600);

        // Reads the panel's private files list, which backs the time bar.
        List<?> shown = ReflectionHelpers.getField(screen.findViewById(R.id.scalepanel), "files");
        assertEquals(3, shown.size());
    }

    /** A cloud recording's name as the search gives it: gid/start--start--gid--type--0.owsp */
    private static String cloudFile(String start, String type) {
        // Start and end carry the same time. cloudFile("06:30:00", "04") gives
        // "VOD12345/20261217|06:30:00--20261217|06:30:00--VOD12345--04--0.owsp".
        return GID + "/20261217|" + start + "--20261217|" + start + "--" + GID + "--" + type + "--0.owsp";
    }
}
