/*
 * Drives MainActivity end to end through the app's own HTTP requests: each test signs up a fresh
 * account, adds devices by posting JSON built by JsonGenerator, logs in through
 * AppTestSupport.logIn and opens the main screen it returns. The controller and activity fields
 * hold that screen so closeScreen can tear it down and the helpers can read its views. Server
 * replies, status changes and pictures arrive after the screen opens, so most checks go through
 * waitUntil, which advances the main looper in 200 ms steps for at most 20 s. Rows are read by
 * building a fresh view from the list adapter at a device's index, so they reflect the adapter's
 * data at that moment.
 */
package com.pritevo.anycam.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.viewpager.widget.ViewPager;

import com.pritevo.anycam.AppServerTest;
import com.pritevo.anycam.AppTestSupport;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.TestServer;
import com.pritevo.anycam.activity.RingtoneActivity;
import com.pritevo.anycam.activity.SoftAboutActivity;
import com.pritevo.anycam.activity.device.ChoosetoAddActivity;
import com.pritevo.anycam.activity.device.DeviceEditActivity;
import com.pritevo.anycam.activity.localfile.LocalFileGridViewActivity;
import com.pritevo.anycam.activity.user.AccountActivity;
import com.pritevo.anycam.activity.user.ResetPswdActivity;
import com.pritevo.anycam.activity.video.GlnkPlayActivity;
import com.pritevo.anycam.activity.welcome.WelcomeActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.model.impl.RegisteredModel;
import com.pritevo.anycam.notification.LTFBMessageServiceImpl;
import com.pritevo.anycam.utils.DeviceStatusManager;
import com.pritevo.anycam.utils.HttpUtil;
import com.pritevo.anycam.utils.PackageUtil;
import com.pritevo.anycam.views.FragmentDeviceList;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.CloudServer;

/**
 * The main screen as the app opens it after logging in against the cloud server stand-in: title
 * bar, tabs, side menu, the account's devices with their status and last pictures, scene mode,
 * add-device entry, alarm deep link and the weak-password prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppServerTest {
    /**
     * The password most tests log in with. The weak-password test uses "abcdefg1" instead to get
     * the prompt.
     */
    private static final String STRONG = "Abcdef12";
    /**
     * The device numbers that the tests register and then match against DeviceInfo.getDevno().
     */
    private static final String GID_A = "AAAA-000001-ABCDE";
    private static final String GID_B = "BBBB-000002-ABCDE";
    private static final String GID_C = "CCCC-000003-ABCDE";

    private String user;
    /**
     * Null until a test opens the main screen, which is how closeScreen knows whether there is one
     * to tear down.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void newUser() {
        // nanoTime keeps each test's account apart from accounts that earlier tests registered on
        // the same server.
        user = "main" + System.nanoTime() + "@mail.example";
    }

    @After
    public void closeScreen() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void mainScreenShowsTitleTabsAndSideMenu() throws Exception {
        // The account and scene are set on the server first, so the screen opened from the saved
        // account has them to load.
        logIn(STRONG, GID_A);
        switchScene("在家", "1");
        startWithSavedAccount();
        // setPackage limits the scene broadcast to this app. Receiving it makes the screen reload
        // the scene tab's title.
        activity.sendBroadcast(new Intent("scenischange").setPackage(activity.getPackageName()));

        TextView title = findText(activity.findViewById(R.id.titlebar), activity.getString(R.string.soft_name));
        assertNotNull(title);
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.noscroll_pager);
        // Two pages: the doorbell tab, and the scene tab whose title depends on the account's
        // mode.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.tab_doorbell), pager.getAdapter().getPageTitle(0));
        // the scene tab is named after the account's current mode once the server has told it
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getString(R.string.homemode).equals(pager.getAdapter().getPageTitle(1));
            }
        });

        final TextView account = (TextView) activity.findViewById(R.id.local_to_network);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return user.equals(account.getText().toString());
            }
        });
        View menuRow = activity.findViewById(R.id.storage);
        // The side-menu rows are not shown until the menu button in the title bar opens the menu.
        assertFalse(menuRow.isShown());
        findImage(activity.findViewById(R.id.titlebar), R.drawable.menu).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.storage).isShown();
            }
        });
        ToggleButton doorbellVibrator = (ToggleButton) activity.findViewById(R.id.button_doorbell_vibrator);
        // The toggle's new value should be copied into Constants.doorbellVibrator as soon as it is
        // clicked.
        boolean vibrate = !doorbellVibrator.isChecked();
        doorbellVibrator.performClick();
        assertEquals(vibrate, Constants.doorbellVibrator);
        // rows and screens are parallel arrays: the menu row at each index must start the activity
        // at the same index.
        int[] rows = { R.id.storage, R.id.rl_call_setting, R.id.slidemenu_about, R.id.head_Image };
        Class<?>[] screens = { LocalFileGridViewActivity.class, RingtoneActivity.class, SoftAboutActivity.class,
                AccountActivity.class };
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            // Each click is checked before the next one, so the intent taken from the queue
            // belongs to this row.
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        activity.findViewById(R.id.slidemenu_logout).performClick();
        assertEquals(WelcomeActivity.class.getName(),
                AppTestSupport.nextStarted("the guide after logging out").getComponent().getClassName());
        // Logging out must also clear the app-wide logged-in flag, not only open the guide.
        assertFalse(GlnkApplication.HAS_LOGIN);
    }

    @Test
    public void deviceListShowsLoginDevicesOpensAndDeletesThem() throws Exception {
        startLoggedIn(STRONG, GID_A, GID_B);
        ListView list = deviceList();
        assertEquals(2, list.getAdapter().getCount());
        View rowA = row(GID_A);
        // logIn() names each device "cam " plus its number, which the row's name field shows.
        assertEquals("cam " + GID_A, ((TextView) rowA.findViewById(R.id.dname)).getText().toString());

        // Passes the row view and its position, as a real tap would. The intent that follows opens
        // the live view for that device.
        list.performItemClick(rowA, indexOf(GID_A), 0);
        Intent play = nextStarted();
        assertEquals(GlnkPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(GID_A, play.getStringExtra("gid"));

        rowA.findViewById(R.id.item_set).performClick();
        Intent edit = nextStarted();
        assertEquals(DeviceEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(GID_A, edit.getStringExtra("gid"));

        // The delete button only opens a dialog; nothing is removed until its "yes" is pressed.
        row(GID_B).findViewById(R.id.item_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return deviceList().getAdapter().getCount() == 1;
            }
        });
        assertEquals(GID_A, ((DeviceInfo) deviceList().getAdapter().getItem(0)).getDevno());
        // loginDevices() logs in again, so this checks that the server also dropped the device,
        // not only the screen.
        assertEquals(1, loginDevices(STRONG).size());
    }

    @Test
    public void twoDevicesWithTheSameNameAreBothListed() throws Exception {
        // Posts directly instead of using logIn(), because logIn() gives each device a different
        // name and this test needs both named "cam".
        JsonGenerator json = JsonGenerator.getInstance();
        post(Constants.USER_REGISTER, json.getRegisteredJson(
                new RegisteredModel(user, STRONG, "token", "2", "3", "Pet?", "Rex")));
        post(Constants.DEVICE_ADD, json.device_add(user, GID_A, "cam", "admin", "pw", "1", "0", "1", "6"));
        post(Constants.DEVICE_ADD, json.device_add(user, GID_B, "cam", "admin", "pw", "1", "0", "1", "6"));
        controller = Robolectric.buildActivity(MainActivity.class, AppTestSupport.logIn(user, STRONG)).setup();
        activity = controller.get();
        assertEquals(2, Constants.listServer.size());
        // Runs the main looper for 2 s of simulated time in place of open()'s wait, then expects
        // both rows despite their equal names.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ListView list = deviceList();
        assertEquals(2, list.getAdapter().getCount());
        // indexOf throws an AssertionError when a row is missing, so these calls are the check.
        indexOf(GID_A);
        indexOf(GID_B);
    }

    @Test
    public void deviceGoesOnlineWhenItsChannelConnects() throws Exception {
        startLoggedIn(STRONG, GID_A);
        // The status drawable starts as the offline icon; its resource is spelled "offine".
        assertEquals(R.drawable.offine, statusIcon(GID_A));

        // Starting a GlnkChannel for GID_A with the credentials the device was added with should
        // change the row's icon to online. release() ends the channel after the check.
        GlnkChannel channel = new GlnkChannel(new DataSourceListener2());
        channel.setMetaData(GID_A, "admin", "pw", 0, 0, 2);
        channel.start();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return statusIcon(GID_A) == R.drawable.online;
            }
        });
        channel.release();
    }

    @Test
    public void sceneModeFromServerShownInTabAndTitleArea() throws Exception {
        startLoggedIn(STRONG, GID_A);
        switchScene("离家", "2");

        activity.sendBroadcast(new Intent("scenischange").setPackage(activity.getPackageName()));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                ViewPager pager = (ViewPager) activity.findViewById(R.id.noscroll_pager);
                return activity.getString(R.string.outsidemode).equals(pager.getAdapter().getPageTitle(1));
            }
        });
        // The scene set on the server as "2" is expected to colour the tab strip with indicator2
        // and use the outside-mode title icon.
        int color = ((ColorDrawable) activity.findViewById(R.id.category_layout).getBackground()).getColor();
        assertEquals(activity.getResources().getColor(R.color.indicator2), color);
        assertEquals(R.drawable.maintitle_outside,
                shadowOf(((ImageView) activity.findViewById(R.id.alarm_mode_icon)).getDrawable()).getCreatedFromResId());

        // a device added while a new main screen (as the edit screen's Save opens one) has no mode yet
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        again.get().sendBroadcast(new Intent("com.pritevo.anycam.addvice").putExtra("gid", GID_A).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GID_A, MainActivity.devices.get(MainActivity.devices.size() - 1).gid);
        // The controller field tracks only the first screen, so this one is torn down here.
        again.pause().stop().destroy();
    }

    @Test
    public void addDeviceFromTitleBarOpensChooser() throws Exception {
        startLoggedIn(STRONG, GID_A);
        findImage(activity.findViewById(R.id.titlebar), R.drawable.adddevice).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.add_kind_door_1_0), ((TextView) dialog.findViewById(R.id.item1)).getText().toString());
        assertEquals(activity.getString(R.string.add_kind_door), ((TextView) dialog.findViewById(R.id.item2)).getText().toString());
        dialog.findViewById(R.id.item1).performClick();
        Intent chooser = nextStarted();
        assertEquals(ChoosetoAddActivity.class.getName(), chooser.getComponent().getClassName());
        // Choosing the first kind passes "15" as the device type to the chooser.
        assertEquals("15", chooser.getStringExtra("gidtype"));
    }

    @Test
    public void alarmDeepLinkOpensThatDevicesLiveView() throws Exception {
        startLoggedIn(STRONG, GID_A, GID_B);
        // an alarm that starts the main screen
        Intent alarm = new Intent(app, MainActivity.class).putExtra("_gid", GID_B);
        // The alarm screen is created and destroyed at once, yet the live view it started is
        // expected in the started-activity queue.
        Robolectric.buildActivity(MainActivity.class, alarm).create().destroy();
        expectLiveView(GID_B);
        // an alarm that reaches the running main screen (SINGLE_TOP | CLEAR_TOP)
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("_gid", GID_A));
        expectLiveView(GID_A);
    }

    /**
     * Uses AppTestSupport.nextStarted rather than the local nextStarted, which reads only the
     * intents started by the field's activity. The first alarm here comes from another screen
     * instance.
     */
    private void expectLiveView(String gid) {
        Intent play = AppTestSupport.nextStarted("the live view");
        assertEquals(GlnkPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(gid, play.getStringExtra("gid"));
        assertEquals("alarm", play.getStringExtra("_com_from"));
    }

    @Test
    public void weakPasswordPromptsForANewOne() throws Exception {
        // Logging in with "abcdefg1" should make the screen show the weak-password dialog once
        // login finishes.
        startLoggedIn("abcdefg1", GID_A);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Dialog shown = ShadowDialog.getLatestDialog();
                return shown != null && shown.isShowing() && findText(shown.getWindow().getDecorView(),
                        activity.getString(R.string.psw_weak)) != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sure_bt).performClick();
        assertEquals(ResetPswdActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void devicesRegisterForAlarmPushAndAGivenTokenIsUploaded() throws Exception {
        TestServer.start();
        startLoggedIn(STRONG, GID_C);
        // the registration is sent from the push service's own thread: it is awaited
        final JSONObject[] registration = new JSONObject[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The server keys push registrations by the app's IMEI and "ControlCam2". This
                // returns null until one has arrived, so each poll parses the reply again.
                String json = CloudServer.pushRegistration(GlnkApplication.IMEI, "ControlCam2");
                registration[0] = json == null ? null : new JSONObject(json);
                return json != null && json.contains(GID_C);
            }
        });
        // The registration must carry act_type "5", the account name, and one entry in dev_list
        // for the account's only device.
        assertEquals("5", registration[0].getString("act_type"));
        assertEquals(user, registration[0].getString("account"));
        JSONArray devices = registration[0].getJSONArray("dev_list");
        assertEquals(1, devices.length());
        assertEquals(GID_C, devices.getJSONObject(0).getString("gid"));

        // a token that Firebase gives later is uploaded to the account
        Robolectric.buildService(LTFBMessageServiceImpl.class).create().get().onNewToken("fcm-token-1");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "fcm-token-1".equals(CloudServer.pushToken(user));
            }
        });
    }

    // The rules the jobs rest on.

    @Test
    public void statusValuesShowOnlineOrOffline() throws Exception {
        startLoggedIn(STRONG, GID_A);
        // The status values the list should show as online: 1, 2 and 3. Zero, the negative values
        // and 7 should show as offline.
        int[] online = { 1, 2, 3 };
        int[] offline = { 0, -1, -2, -5400, 7 };
        for (final int status : online) {
            expectIcon(status, R.drawable.online);
        }
        for (final int status : offline) {
            expectIcon(status, R.drawable.offine);
        }
    }

    @Test
    public void snapshotNamedGidUnderscoreTimeIsShownAndDeletedWithItsDevice() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The folder where the list looks for each device's last picture, under the app's
        // save-cache directory.
        File dir = new File(PackageUtil.getSaveCacheDir() + Constants.JALDEZO_LASTPICTURE);
        dir.mkdirs();
        // Named gid_millis.jpg: getFileNameNoEx turns "BBBB-000002-ABCDE_1700000000000.jpg" into
        // GID_B, which links the picture to that device.
        File snapshot = new File(dir, GID_B + "_1700000000000.jpg");
        FileOutputStream out = new FileOutputStream(snapshot);
        // A real 4 × 4 JPEG, so the picture can be decoded and replace the placeholder.
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.RGB_565)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        assertEquals(GID_B, FragmentDeviceList.getFileNameNoEx(snapshot.getName()));

        startLoggedIn(STRONG, GID_A, GID_B);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                ImageView picture = (ImageView) row(GID_B).findViewById(R.id.picture);
                // Polls until GID_B's picture is no longer the testlist2 placeholder. GID_A, which
                // has no saved picture, keeps the placeholder.
                return shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.testlist2;
            }
        });
        ImageView other = (ImageView) row(GID_A).findViewById(R.id.picture);
        assertEquals(R.drawable.testlist2, shadowOf(other.getDrawable()).getCreatedFromResId());

        row(GID_B).findViewById(R.id.item_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return deviceList().getAdapter().getCount() == 1;
            }
        });
        // Deleting the device also removes its saved last picture.
        assertFalse(snapshot.exists());
    }

    /**
     * Signs the account up with its devices through the app's own sign-up and add-device requests,
     * logs in on the login page and opens the main screen it starts; returns once the screen shows
     * the account's devices.
     */
    private void startLoggedIn(String password, String... gids) throws Exception {
        open(logIn(password, gids));
    }

    /**
     * As a new process with the account saved by logging in (SplashActivity): the main screen logs
     * in by itself.
     */
    private void startWithSavedAccount() throws Exception {
        // freshApp() replaces the application, as a new process would. The screen then has to log
        // in from the saved account, so the test waits for HAS_LOGIN.
        app = AppTestSupport.freshApp();
        open(new Intent(app, MainActivity.class));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return GlnkApplication.HAS_LOGIN;
            }
        });
    }

    /** Returns the intent of the main screen that logging in starts. */
    private Intent logIn(String password, String... gids) throws Exception {
        JsonGenerator json = JsonGenerator.getInstance();
        post(Constants.USER_REGISTER, json.getRegisteredJson(
                new RegisteredModel(user, password, "token", "2", "3", "Pet?", "Rex")));
        for (String gid : gids) {
            post(Constants.DEVICE_ADD, json.device_add(user, gid, "cam " + gid, "admin", "pw", "1", "0", "1", "6"));
        }
        // The login must lead to the main screen; the returned intent is then used to open it.
        Intent main = AppTestSupport.logIn(user, password);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    /** Opens the main screen; returns once it shows the account's devices. */
    private void open(Intent main) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        activity = controller.get();
        // The device count that login left in Constants.listServer is read now, and open() returns
        // only when the visible list shows that many rows.
        final int count = Constants.listServer.size();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = deviceList();
                return list.getAdapter() != null && list.getAdapter().getCount() == count
                        && list.getVisibility() == View.VISIBLE;
            }
        });
    }

    /** Switches the account's scene on the server as the scene tab does. */
    private void switchScene(String name, String srid) {
        // keys and values are parallel arrays sent as the request's parameters: account, scene
        // name, scene id and a flag set to "1".
        String[] keys = { "ua", "sname", "srid", "apns2_flag" };
        String[] values = { user, name, srid, "1" };
        returnCodeResolve.getPostServerResponse(app, Constants.CAMERA_SCENE_SWITCH, keys, values);
    }

    private static String post(int key, String body) {
        // The URL is ServerURL plus the path that addrMap holds for the request key; the reply
        // body is returned.
        return HttpUtil.getInstance().post(Constants.ServerURL + Constants.addrMap.get(key), body);
    }

    private List<DeviceInfo> loginDevices(String password) {
        String reply = post(Constants.USER_LOGIN,
                JsonGenerator.getInstance().user_login(user, password, JsonGenerator.LoginFlag.LOGIN, "2"));
        // The response handler fills Constants.listServer, which is copied into a new list before
        // later logins change it.
        JsonGenerator.getInstance().user_login_response(reply);
        return new ArrayList<DeviceInfo>(Constants.listServer);
    }

    private ListView deviceList() {
        return (ListView) activity.findViewById(R.id.listView);
    }

    private int indexOf(String gid) {
        ListView list = deviceList();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((DeviceInfo) list.getAdapter().getItem(i)).getDevno().equals(gid)) {
                return i;
            }
        }
        // Thrown instead of returning -1, so a missing device fails the test where it is looked
        // up.
        throw new AssertionError("no row for " + gid);
    }

    /** The row view of a device, laid out as the list shows it. */
    private View row(String gid) {
        ListView list = deviceList();
        // A new view from getView with no view to reuse: it shows the adapter's current data, not
        // whatever row is on screen.
        return list.getAdapter().getView(indexOf(gid), null, list);
    }

    private int statusIcon(String gid) {
        ImageView status = (ImageView) row(gid).findViewById(R.id.status);
        // Compares drawables by the resource they were created from, as Robolectric's shadow
        // records it.
        return shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    private void expectIcon(int status, final int icon) throws Exception {
        // Feeds the status to the shared status manager as if the device had reported it, then
        // waits for the row's icon to follow.
        DeviceStatusManager.getInstance().onDevStatusChanged(GID_A, status);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return statusIcon(GID_A) == icon;
            }
        });
    }

    private Intent nextStarted() {
        // Idling first lets posted work start its activity before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    /** Runs the main looper (and its delayed messages) until the condition holds, 20 s at most. */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The 20 s limit is wall-clock time. Each round also advances the main looper by 200 ms of
        // simulated time, so delayed messages run.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                if (condition.call()) {
                    return;
                }
            } catch (RuntimeException notYet) {
                // views not there yet
            }
            if (System.currentTimeMillis() > end) {
                // At the deadline the condition is called once more inside the assert, so a
                // failure or exception is reported instead of swallowed.
                assertTrue("condition not met in time", condition.call());
            }
            // The short sleep gives other threads, such as network replies, real time to finish
            // between rounds.
            Thread.sleep(20);
        }
    }

    /** The view under root that shows the drawable resource. */
    private static ImageView findImage(View view, int drawable) {
        // ImageViews without a drawable are skipped. The search is depth first and returns null
        // when no view matches.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == drawable) {
            return (ImageView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ImageView found = findImage(group.getChildAt(i), drawable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView findText(View view, String text) {
        // Unlike the check for the visible "edit" label in LocalFilesTest, this also matches
        // hidden views, so callers must check visibility themselves.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
