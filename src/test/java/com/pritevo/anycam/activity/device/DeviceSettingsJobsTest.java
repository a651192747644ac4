/*
 * Drives each device-settings screen through Robolectric the way a user reaches it: the test opens
 * the settings menu with the device extras, clicks a row, and follows the started intent into the
 * next screen. The camera is played by ShadowGlnkChannel: a test waits for the request of a given
 * type, checks its body, then replies and checks the toasts, views, stored device list or
 * finishing state that follow. JSON bodies pass through RC4_Base64_encode_decode with a key built
 * from the device id, while clock, SD card, password and key bodies are checked as raw
 * little-endian bytes. Before every test, setUp resets the shadow channel and the app and puts one
 * camera into Constants.listServer, which the screens read and some tests check afterwards.
 */
package com.pritevo.anycam.activity.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.test.core.app.ApplicationProvider;

import com.pritevo.anycam.AppTestSupport;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.DeviceInfo2;
import com.pritevo.anycam.utils.RC4_Base64_encode_decode;

import com.lidroid.xutils.DbUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The device-settings jobs, each opened the way the app opens it: the settings menu of a device,
 * then its row. The camera's side is played through the app's own
 * channel listener: every request it sends is checked and answered with type + 1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGlnkChannel.class, instrumentedPackages = "glnk.client")
public class DeviceSettingsJobsTest {
    /**
     * Device id of the test camera. It is passed as the "gid" extra and is also part of the cipher
     * key in decode and encode, so every encoded body is tied to this value.
     */
    private static final String GID = "abcd1234";

    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Built fresh in setUp and added to Constants.listServer. Some tests change its fields before
     * opening a screen, so the change is seen both through the extras and through the shared list.
     */
    private DeviceInfo camera;

    @Before
    public void setUp() {
        // The shadow channel is reset before the app, so no listener, login or request from an
        // earlier test can satisfy an await in this one.
        ShadowGlnkChannel.reset();
        AppTestSupport.freshApp();
        camera = new DeviceInfo();
        camera.setDid("7");
        camera.setDevno(GID);
        camera.setDevname("Hall");
        camera.setDevuser("admin");
        camera.setDevpwd("pw1");
        camera.setChanums("1");
        camera.setGidtype("1");
        camera.setPushflag("1");
        camera.setOpenflag("0");
        // The screens that get only a "gid" extra, such as the firmware screen, can show this
        // device's name only because it is in this shared list.
        Constants.listServer.add(camera);
        // The edit-screen tests whose names say "without account" run with this flag set.
        Constants.NoLogin = true;
    }

    /**
     * Runs the tasks posted to the main looper. Tests call it after clicks whose work, such as a
     * login or a request, is posted rather than done at once.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks that the last click started the expected screen. It then builds that screen from the
     * same intent, so the extras reach the new activity exactly as the app put them.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " was not started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The settings menu, with the extras the device's edit screen gives it. */
    private DeviceSettingActivity openSettings() {
        // Uses the same two extras, "gid" and the serialized camera, that DeviceEditActivity sends
        // when it opens the menu.
        Intent settings = new Intent(context, DeviceSettingActivity.class)
                .putExtra("gid", GID).putExtra("device", camera);
        return Robolectric.buildActivity(DeviceSettingActivity.class, settings).setup().get();
    }

    /**
     * The row is a view id in the settings menu. The helper clicks it and returns the screen it
     * starts, failing if a different one opens.
     */
    private <T extends Activity> T openRow(int row, Class<T> screen) {
        DeviceSettingActivity settings = openSettings();
        settings.findViewById(row).performClick();
        return next(settings, screen);
    }

    /**
     * Turns a request body into text with the same helper and key the app uses. A wrong GID would
     * give text the JSON parser rejects.
     */
    private static String decode(byte[] body) {
        return new RC4_Base64_encode_decode().decode3(new String(body), "GLOPT" + GID);
    }

    /**
     * The inverse of decode. Replies built this way are read by the app as if the camera had
     * encrypted them.
     */
    private static byte[] encode(JSONObject json) {
        return new RC4_Base64_encode_decode().encode3(json.toString(), "GLOPT" + GID).getBytes();
    }

    static void clickText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
    }

    /**
     * Depth-first search that returns the first visible TextView whose text equals the given
     * string. contentEquals lets styled text match a plain string. Only the view's own visibility
     * is tested, not its parents', and null means no match.
     */
    private static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())
                && root.getVisibility() == View.VISIBLE) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Builds seven day entries from Sun to Sat that share one start and end time in HHmmss form.
     * Only Monday (i == 1) is enabled, which the motion test checks through cb_mon.
     */
    private static JSONArray week(String start, String end) throws Exception {
        String[] days = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
        JSONArray week = new JSONArray();
        for (int i = 0; i < 7; i++) {
            week.put(new JSONObject().put("WeekDay", days[i]).put("IsEnable", i == 1)
                    .put("StartTime", start).put("EndTime", end));
        }
        return week;
    }

    /**
     * A reply for request 1022 holding one motion channel and one record channel. The flags set
     * ChannelOpen on each, and the other values are distinct enough to be traced back through the
     * screens, for example Sensitivity 3 and StreamLvl 1.
     */
    private static JSONObject cameraSchedules(boolean motionOn, boolean recordOn) throws Exception {
        JSONObject motion = new JSONObject().put("Channel", 1).put("ChannelOpen", motionOn)
                .put("EnablePush", true).put("Sensitivity", 3).put("PhotoNum", 2).put("PhotoItvMs", 500)
                .put("PreRecVideoSec", 5).put("RecVideoDurSec", 30).put("LocalPhoto", true)
                .put("LocalVideo", false).put("CloudPhoto", false).put("CloudVideo", false)
                .put("IsAllTheTime", true).put("ArmTime", week("080000", "180000"));
        JSONObject record = new JSONObject().put("Channel", 1).put("ChannelOpen", recordOn)
                .put("StreamLvl", 1).put("IsAllTheTime", false).put("ArmTime", week("070000", "200000"));
        return new JSONObject()
                .put("MotionDetectOpt", new JSONObject().put("MDetectClose", false)
                        .put("MotionDetectList", new JSONArray().put(motion)))
                .put("VideoRecordOpt", new JSONObject().put("VideoRecClose", false)
                        .put("VideoRecordList", new JSONArray().put(record)));
    }

    @Test
    public void settingsRowSyncsTheCameraClock() throws Exception {
        DeviceSettingActivity settings = openSettings();
        // The clock row asks for confirmation in a dialog first. The request is sent only after
        // its yes button is clicked.
        settings.findViewById(R.id.layout4).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        idle();

        ShadowGlnkChannel.Request sync = ShadowGlnkChannel.awaitRequest(1007);
        assertNotNull(sync);
        // The clock body is 20 little-endian bytes. Offset 4 holds the zone's raw offset in
        // seconds (3600 for UTC+1), and the int at offset 8 is skipped. Offset 12 holds the
        // current epoch seconds, checked against the test's own clock with a 60 s margin.
        assertEquals(20, sync.body.length);
        ByteBuffer body = ByteBuffer.wrap(sync.body).order(ByteOrder.LITTLE_ENDIAN);
        body.position(4);
        assertEquals(TimeZone.getDefault().getRawOffset() / 1000, body.getInt());
        body.getInt();
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - body.getInt()) < 60);

        // Any reply whose first int is 1 must produce the success toast.
        ShadowGlnkChannel.reply(1007, new byte[]{1, 0, 0, 0, 0, 0, 0, 0});
        assertEquals(settings.getString(R.string.sync_success), latestToast());
    }

    @Test
    public void motionScheduleShowsTheCameraSettingsAndSavesThemBack() throws Exception {
        DeviceMotion_detecUpActivity motion = openRow(R.id.layout2, DeviceMotion_detecUpActivity.class);
        idle();
        // The motion screen logs into the camera with the stored user and password, admin and pw1,
        // taken from the camera extra.
        assertEquals("admin", ShadowGlnkChannel.loginUser());
        assertEquals("pw1", ShadowGlnkChannel.loginPassword());
        ShadowGlnkChannel.Request read = ShadowGlnkChannel.awaitRequest(1022);
        assertTrue(new JSONObject(decode(read.body)).has("MotionDetectReq"));

        ShadowGlnkChannel.reply(1022, encode(cameraSchedules(false, true)));
        // The reply has motion off, so the toggle is unchecked. "080000" is shown as 08:00:00 and
        // Monday is ticked, as set up in week().
        assertFalse(((ToggleButton) motion.findViewById(R.id.button_toggle)).isChecked());
        assertEquals("3", ((TextView) motion.findViewById(R.id.sensitive)).getText().toString());
        assertEquals("08:00:00", ((TextView) motion.findViewById(R.id.start_mon_time)).getText().toString());
        assertTrue(((CheckBox) motion.findViewById(R.id.cb_mon)).isChecked());

        ((CheckBox) motion.findViewById(R.id.reco)).setChecked(true);
        // ClickRight sends the save request 1020. Only LocalVideo was changed through the reco
        // box, and every other field must go back as the camera gave it.
        motion.ClickRight();
        JSONObject saved = new JSONObject(decode(ShadowGlnkChannel.awaitRequest(1020).body))
                .getJSONObject("MotionDetectOpt").getJSONArray("MotionDetectList").getJSONObject(0);
        // the camera's "off" and "all the time" go back as the camera gave them
        assertFalse(saved.getBoolean("ChannelOpen"));
        assertTrue(saved.getBoolean("IsAllTheTime"));
        assertTrue(saved.getBoolean("LocalVideo"));
        assertEquals(3, saved.getInt("Sensitivity"));
        assertEquals(7, saved.getJSONArray("ArmTime").length());
        // Monday's end time goes back in the camera's HHmmss form, not in the HH:mm:ss form shown
        // on screen.
        assertEquals("180000", saved.getJSONArray("ArmTime").getJSONObject(1).getString("EndTime"));

        // Once ReSuc is true, the screen shows the success toast and finishes.
        ShadowGlnkChannel.reply(1020, encode(new JSONObject().put("ReSuc", true)));
        assertEquals(motion.getString(R.string.config_device_suc), latestToast());
        assertTrue(motion.isFinishing());
    }

    @Test
    public void plannedRecordingShowsTheCameraScheduleAndSavesTheStream() throws Exception {
        // This screen reads the same 1022 schedule but asks for the record part, not the motion
        // part.
        DevicePlaned_recordUpActivity record = openRow(R.id.layout3, DevicePlaned_recordUpActivity.class);
        idle();
        JSONObject request = new JSONObject(decode(ShadowGlnkChannel.awaitRequest(1022).body));
        assertTrue(request.has("VideoRecordReq"));

        ShadowGlnkChannel.reply(1022, encode(cameraSchedules(false, true)));
        assertEquals(View.VISIBLE, record.findViewById(R.id.right_layout).getVisibility());
        // Saturday's end "200000" from the record list is shown as 20:00:00.
        assertEquals("20:00:00", ((TextView) record.findViewById(R.id.end_time_sat)).getText().toString());

        // A click on main_stream_ll changes StreamLvl from the camera's 1 to 0. A click on the
        // visible right_layout turns recording off, so ChannelOpen goes from true to false.
        record.findViewById(R.id.main_stream_ll).performClick();
        record.findViewById(R.id.right_layout).performClick();
        record.ClickRight();
        JSONObject saved = new JSONObject(decode(ShadowGlnkChannel.awaitRequest(1020).body))
                .getJSONObject("VideoRecordOpt").getJSONArray("VideoRecordList").getJSONObject(0);
        assertEquals(0, saved.getInt("StreamLvl"));
        assertFalse(saved.getBoolean("ChannelOpen"));
        // Saturday, index 6, keeps the camera's start time through the save.
        assertEquals("070000", saved.getJSONArray("ArmTime").getJSONObject(6).getString("StartTime"));

        ShadowGlnkChannel.reply(1020, encode(new JSONObject().put("ReSuc", true)));
        assertTrue(record.isFinishing());
    }

    @Test
    public void imageSettingsFlipAndMirrorTheCameraPicture() throws Exception {
        DeviceVideoSetActivity image = openRow(R.id.layout5, DeviceVideoSetActivity.class);
        idle();
        // The image read request body decodes to the bare type number, not to a JSON object.
        assertEquals("1038", decode(ShadowGlnkChannel.awaitRequest(1038).body));

        JSONObject current = new JSONObject().put("HorizontalRotation", true).put("VerticalRotation", false)
                .put("Lightness", 50).put("Color", 40).put("Contrast", 30).put("Saturation", 20)
                .put("SceneMode", "auto").put("Infrared", "auto");
        // The current picture values come inside ImageGetOpt, with a horizontal flip on and a
        // vertical flip off.
        ShadowGlnkChannel.reply(1038, encode(new JSONObject().put("ReSuc", true).put("ImageGetOpt", current)));
        assertEquals(View.VISIBLE, image.findViewById(R.id.right_layout).getVisibility());
        assertEquals(View.VISIBLE, image.findViewById(R.id.left_layout1).getVisibility());

        // A click on left_layout1 turns the vertical flip on. The save must keep the horizontal
        // flip and the other values the camera gave, such as Lightness 50.
        image.findViewById(R.id.left_layout1).performClick();
        image.ClickRight();
        idle();
        JSONObject saved = new JSONObject(decode(ShadowGlnkChannel.awaitRequest(1036).body))
                .getJSONObject("ImageSetOpt");
        assertTrue(saved.getBoolean("VerticalRotation"));
        assertTrue(saved.getBoolean("HorizontalRotation"));
        assertEquals(50, saved.getInt("Lightness"));

        // An empty reply body to the set request is enough for the success toast and for the
        // screen to finish.
        ShadowGlnkChannel.reply(1036, new byte[0]);
        assertEquals(image.getString(R.string.config_sucess), latestToast());
        assertTrue(image.isFinishing());
    }

    @Test
    public void sdCardRowListsTheCardsAndFormatsOne() throws Exception {
        SDcardActivity sd = openRow(R.id.layout7, SDcardActivity.class);
        idle();
        // The card list is asked for with a single zero byte.
        assertArrayEquals(new byte[]{0}, ShadowGlnkChannel.awaitRequest(1222).body);

        ByteBuffer cards = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
        // The reply is five little-endian ints: 20, 1 card, 30720 and 10240. The screen shows them
        // as 30.00Gb and 10.00Gb, which is the values divided by 1024, with the smaller one first
        // in the capacity text.
        cards.putInt(20).putInt(1).putInt(30720).putInt(10240).putInt(0);
        ShadowGlnkChannel.reply(1222, cards.array());
        ListView list = (ListView) sd.findViewById(R.id.lv_sd);
        assertEquals(1, list.getAdapter().getCount());
        // With at least one card listed, the "no SD card" text is hidden.
        assertEquals(View.GONE, sd.findViewById(R.id.tv_no_sdcare).getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(sd.getString(R.string.SD_capacity, "10.00Gb", "30.00Gb"),
                ((TextView) row.findViewById(R.id.tv_SD_capacity)).getText().toString());

        row.findViewById(R.id.bt_SD).performClick();
        // Formatting sends eight bytes whose first int is 1. A reply with a first int of 1 gives
        // the format-success toast.
        assertArrayEquals(new byte[]{1, 0, 0, 0, 0, 0, 0, 0}, ShadowGlnkChannel.awaitRequest(1224).body);
        ShadowGlnkChannel.reply(1224, new byte[]{1, 0, 0, 0, 0, 0, 0, 0});
        assertEquals(sd.getString(R.string.SD_format_success), latestToast());
    }

    @Test
    public void initRowRestartsTheCamera() throws Exception {
        DeviceInitSetActivity init = openRow(R.id.layout6, DeviceInitSetActivity.class);
        // Restart needs the same yes confirmation as the clock sync. Its body again decodes to the
        // bare type number.
        init.findViewById(R.id.reboot_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        ShadowGlnkChannel.Request reboot = ShadowGlnkChannel.awaitRequest(1046);
        assertNotNull(reboot);
        assertEquals("1046", decode(reboot.body));

        // An empty reply is enough for the restarting toast.
        ShadowGlnkChannel.reply(1046, new byte[0]);
        assertEquals(init.getString(R.string.restarting), latestToast());
    }

    @Test
    public void passwordRowChangesTheAccessPasswordOnTheCameraAndInTheList() throws Exception {
        // This screen is shared with other password jobs. Reached from the settings menu, it hides
        // the name field and its own OK button and saves from the title bar.
        LockPasswordUpActivity password = openRow(R.id.layout1, LockPasswordUpActivity.class);
        // the device-name field and OK button of the other password screen are not shown here
        assertFalse(password.findViewById(R.id.record_name).isShown());
        // set_oldpass, set_newpass and set_newpass_confirm are filled in order: old, new, then
        // confirmation.
        assertFalse(password.findViewById(R.id.button_sett).isShown());
        ((EditText) password.findViewById(R.id.set_oldpass)).setText("pw1");
        ((EditText) password.findViewById(R.id.set_newpass)).setText("pw2");
        ((EditText) password.findViewById(R.id.set_newpass_confirm)).setText("pw2");
        clickText(password.findViewById(R.id.titlebar), password.getString(R.string.save_));
        // The login uses the typed old password, not the stored one, so a wrong old password fails
        // at login.
        idle();
        // the camera is logged into with the password the user typed as the old one
        assertEquals("pw1", ShadowGlnkChannel.loginPassword());
        // The body is 65 bytes. The user name starts at offset 0, the old password at 32 and the
        // new one at 48, so each password has a 16-byte field. Byte 51, just after "pw2", is zero.
        byte[] body = ShadowGlnkChannel.awaitRequest(449).body;
        assertEquals(65, body.length);
        assertEquals("admin", new String(body, 0, 5));
        assertEquals("pw1", new String(body, 32, 3));
        assertEquals("pw2", new String(body, 48, 3));
        assertEquals(0, body[51]);

        // After this success reply, the new password is written into the shared device list and
        // the screen returns RESULT_OK.
        ShadowGlnkChannel.reply(449, new byte[]{1, 0});
        assertEquals(password.getString(R.string.modify_password_success), latestToast());
        assertEquals("pw2", Constants.listServer.get(0).getDevpwd());
        assertEquals(Activity.RESULT_OK, shadowOf(password).getResultCode());
    }

    @Test
    public void passwordRetypedAfterAWrongOneIsNotReportedFailedByTheFirstTry() throws Exception {
        LockPasswordUpActivity password = openRow(R.id.layout1, LockPasswordUpActivity.class);
        ((EditText) password.findViewById(R.id.set_oldpass)).setText("pw0");
        ((EditText) password.findViewById(R.id.set_newpass)).setText("pw2");
        ((EditText) password.findViewById(R.id.set_newpass_confirm)).setText("pw2");
        clickText(password.findViewById(R.id.titlebar), password.getString(R.string.save_));
        idle();
        // the camera refuses the wrong old password; the user confirms and types the right one
        ShadowGlnkChannel.listener().onDisconnected(-20);
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_bt).performClick();
        // Thirty seconds pass before the retry, so any timer started by the first attempt is still
        // pending when the second one begins.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        ((EditText) password.findViewById(R.id.set_oldpass)).setText("pw1");
        clickText(password.findViewById(R.id.titlebar), password.getString(R.string.save_));
        idle();
        // The retry logs in again, now with the corrected old password pw1.
        assertEquals("pw1", ShadowGlnkChannel.loginPassword());

        // 50 s after the first try, the camera is still at the second
        shadowOf(Looper.getMainLooper()).idleFor(25, TimeUnit.SECONDS);
        // No failure toast may appear while the second attempt is waiting, even though time has
        // passed since the first one. The late success reply must still be applied.
        assertFalse(ShadowToast.showedToast(password.getString(R.string.modify_password_fail)));
        ShadowGlnkChannel.reply(449, new byte[]{1, 0});
        assertEquals(password.getString(R.string.modify_password_success), latestToast());
        assertEquals("pw2", Constants.listServer.get(0).getDevpwd());
    }

    @Test
    public void passwordLongerThanItsFieldIsRefusedBeforeConnecting() throws Exception {
        LockPasswordUpActivity password = openRow(R.id.layout1, LockPasswordUpActivity.class);
        ((EditText) password.findViewById(R.id.set_oldpass)).setText("pw1");
        ((EditText) password.findViewById(R.id.set_newpass)).setText("0123456789abcdef");
        ((EditText) password.findViewById(R.id.set_newpass_confirm)).setText("0123456789abcdef");
        clickText(password.findViewById(R.id.titlebar), password.getString(R.string.save_));
        idle();
        assertEquals(password.getString(R.string.devicepswlength16), latestToast());
        assertNull(ShadowGlnkChannel.listener());

        // the same on the password screen of the device's edit screen
        DeviceEditActivity edit = Robolectric.buildActivity(DeviceEditActivity.class,
                new Intent(context, DeviceEditActivity.class).putExtra("gid", GID).putExtra("device", camera)).setup().get();
        edit.findViewById(R.id.bt_editdevicepw).performClick();
        LockPasswordActivity change = next(edit, LockPasswordActivity.class);
        ((EditText) change.findViewById(R.id.set_oldpass)).setText("pw1");
        ((EditText) change.findViewById(R.id.set_newpass)).setText("0123456789abcdef");
        ((EditText) change.findViewById(R.id.set_newpass_confirm)).setText("0123456789abcdef");
        change.findViewById(R.id.button_sett).performClick();
        assertEquals(change.getString(R.string.devicepswlength16), latestToast());
        assertNull(ShadowGlnkChannel.listener());
    }

    @Test
    public void protectionScreenStartedByItsIntentReadsAndSwitchesTheSchedules() throws Exception {
        // Started directly with gid, user and pswd extras instead of a device object, this screen
        // asks for the motion schedule first.
        Intent intent = new Intent(context, ProtectionActivity.class)
                .putExtra("gid", GID).putExtra("user", "admin").putExtra("pswd", "pw1");
        ProtectionActivity protection = Robolectric.buildActivity(ProtectionActivity.class, intent).setup().get();
        assertTrue(new JSONObject(decode(ShadowGlnkChannel.awaitRequest(1022).body)).has("MotionDetectReq"));

        ShadowGlnkChannel.reply(1022, encode(cameraSchedules(true, true)));
        assertTrue(((ToggleButton) protection.findViewById(R.id.togglebutton_motion)).isChecked());
        // With both channels on and StreamLvl 1, the secordma radio button is checked.
        assertTrue(((android.widget.RadioButton) protection.findViewById(R.id.secordma)).isChecked());

        ((ToggleButton) protection.findViewById(R.id.togglebutton_record)).setChecked(false);
        JSONObject saved = new JSONObject(decode(ShadowGlnkChannel.awaitRequest(1020).body))
                .getJSONObject("VideoRecordOpt").getJSONArray("VideoRecordList").getJSONObject(0);
        assertFalse(saved.getBoolean("ChannelOpen"));
        assertEquals(1, saved.getInt("StreamLvl"));
        assertEquals(7, saved.getJSONArray("ArmTime").length());
    }

    @Test
    public void timePickerConfirmedUnmovedKeepsTheTimeOfItsOwnField() throws Exception {
        // The reply has motion on, and cb_all sets the day fields, Monday's start to 00:00:00
        // among them.
        DeviceMotion_detecUpActivity motion = openRow(R.id.layout2, DeviceMotion_detecUpActivity.class);
        ShadowGlnkChannel.awaitRequest(1022);
        ShadowGlnkChannel.reply(1022, encode(cameraSchedules(true, true)));
        motion.findViewById(R.id.cb_all).performClick();
        TextView sundayEnd = (TextView) motion.findViewById(R.id.end_time);
        TextView mondayStart = (TextView) motion.findViewById(R.id.start_mon_time);
        assertEquals("00:00:00", mondayStart.getText().toString());

        // Each picker is confirmed without moving it. The Sunday end field must keep 23:59:59 and
        // the Monday start field must keep 00:00:00, so the value from one picker does not carry
        // over into the next field.
        sundayEnd.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        mondayStart.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertEquals("23:59:59", sundayEnd.getText().toString());
        assertEquals("00:00:00", mondayStart.getText().toString());
    }

    @Test
    public void unlockKeyRowChangesTheDoorKeyOfALockCamera() throws Exception {
        // Gidtype 6 with a stored open key is set before the menu is built, so the menu can offer
        // the unlock-key row to click.
        camera.setGidtype("6");
        camera.setOpenkey("1234");
        LockPasswordUpActivity key = openRow(R.id.layout_modify_lockpwd, LockPasswordUpActivity.class);
        ((EditText) key.findViewById(R.id.set_oldpass)).setText("1234");
        ((EditText) key.findViewById(R.id.set_newpass)).setText("5678");
        ((EditText) key.findViewById(R.id.set_newpass_confirm)).setText("5678");
        clickText(key.findViewById(R.id.titlebar), key.getString(R.string.save_));
        // The request is sent straight after the click, without idle(). It logs in with the stored
        // password pw1, while the old and new keys travel in the request itself.
        byte[] body = ShadowGlnkChannel.awaitRequest(477).body;
        // the camera is logged into with its stored password, the keys travel in the request
        assertEquals("pw1", ShadowGlnkChannel.loginPassword());
        // The key body is 32 bytes: the old key at offset 0 and the new one at 16, so each key has
        // a 16-byte field.
        assertEquals(32, body.length);
        assertEquals("1234", new String(body, 0, 4));
        assertEquals("5678", new String(body, 16, 4));

        ShadowGlnkChannel.reply(477, new byte[]{1, 0, 0, 0});
        assertEquals(key.getString(R.string.result_chg_unlock_suc), latestToast());
        // After a reply whose first int is 1, the new key replaces the open key in the shared
        // device list.
        assertEquals("5678", Constants.listServer.get(0).getOpenkey());
    }

    @Test
    public void editScreenWithoutAccountSavesTheDeviceInTheLocalList() throws Exception {
        // A DeviceInfo2 is saved to the local database and then loaded through
        // Constants.getListInInfo2. The edit screen is given the device taken from that list.
        DbUtils db = DbUtils.create(context);
        DeviceInfo2 stored = new DeviceInfo2();
        stored.setDevno(GID);
        stored.setDevname("Hall");
        stored.setDevuser("admin");
        stored.setDevpwd("pw1");
        stored.setGidtype("1");
        stored.setOpenflag("0");
        db.save(stored);
        db.close();
        Constants.getListInInfo2(context);

        Intent intent = new Intent(context, DeviceEditActivity.class)
                .putExtra("gid", GID).putExtra("device", Constants.listServer.get(0));
        DeviceEditActivity edit = Robolectric.buildActivity(DeviceEditActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.et_name)).setText("Garden");
        clickText(edit.findViewById(R.id.titlebar), edit.getString(R.string.save_));
        idle();
        // After the rename the list must still hold one device, so saving replaces the entry
        // rather than adding a second one.
        assertEquals(1, Constants.listServer.size());
        assertEquals("Garden", Constants.listServer.get(0).getDevname());
    }

    @Test
    public void alarmSwitchOnTheEditScreenWithoutAccountFlipsAtEachTap() {
        Intent intent = new Intent(context, DeviceEditActivity.class).putExtra("gid", GID).putExtra("device", camera);
        DeviceEditActivity edit = Robolectric.buildActivity(DeviceEditActivity.class, intent).setup().get();
        // right_layout and left_layout show the two states of the alarm switch. Each tap on
        // rember_layout swaps which one is visible.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.right_layout).getVisibility());
        edit.findViewById(R.id.rember_layout).performClick();
        idle();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.left_layout).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.right_layout).getVisibility());
        edit.findViewById(R.id.rember_layout).performClick();
        idle();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.right_layout).getVisibility());
    }

    @Test
    public void resetGuideAndFirmwareEditScreensLeadOnWhenStartedByTheirIntent() {
        // The reset guide is built with no extras at all, and its next button leads to
        // ConfigNetworkActivity.
        ResetDeviceActivity reset = Robolectric.buildActivity(ResetDeviceActivity.class).setup().get();
        reset.findViewById(R.id.next).performClick();
        assertEquals(ConfigNetworkActivity.class.getName(),
                shadowOf(reset).getNextStartedActivity().getComponent().getClassName());

        Intent intent = new Intent(context, DeviceFirmwareUpdateActivity.class).putExtra("gid", GID);
        DeviceFirmwareUpdateActivity firmware = Robolectric.buildActivity(DeviceFirmwareUpdateActivity.class, intent).setup().get();
        // Only the gid extra is given, so the name "Hall" must come from the camera in
        // Constants.listServer. The password button then passes the same gid to
        // LockPasswordActivity.
        assertEquals("Hall", ((EditText) firmware.findViewById(R.id.et_name)).getText().toString());
        firmware.findViewById(R.id.bt_editdevicepw).performClick();
        Intent password = shadowOf(firmware).getNextStartedActivity();
        assertEquals(LockPasswordActivity.class.getName(), password.getComponent().getClassName());
        assertEquals(GID, password.getStringExtra("gid"));
    }

    @Test
    public void everyChannelOfATwoChannelCameraGoesBackAsTheCameraGaveIt() throws Exception {
        Intent intent = new Intent(context, ProtectionActivity.class)
                .putExtra("gid", GID).putExtra("user", "admin").putExtra("pswd", "pw1");
        ProtectionActivity protection = Robolectric.buildActivity(ProtectionActivity.class, intent).setup().get();
        ShadowGlnkChannel.awaitRequest(1022);
        // The second motion channel is a copy of the first with Channel 2 and Sensitivity 1, so
        // only those two fields tell the channels apart.
        JSONObject schedules = cameraSchedules(true, true);
        JSONArray motionList = schedules.getJSONObject("MotionDetectOpt").getJSONArray("MotionDetectList");
        motionList.put(new JSONObject(motionList.getJSONObject(0).toString()).put("Channel", 2).put("Sensitivity", 1));
        ShadowGlnkChannel.reply(1022, encode(schedules));

        ((ToggleButton) protection.findViewById(R.id.togglebutton_motion)).setChecked(false);
        // Switching motion off turns off only the first channel. The second must go back
        // unchanged, still open and still at Sensitivity 1.
        JSONArray saved = new JSONObject(decode(ShadowGlnkChannel.awaitRequest(1020).body))
                .getJSONObject("MotionDetectOpt").getJSONArray("MotionDetectList");
        assertEquals(2, saved.length());
        assertFalse(saved.getJSONObject(0).getBoolean("ChannelOpen"));
        assertEquals(2, saved.getJSONObject(1).getInt("Channel"));
        assertEquals(1, saved.getJSONObject(1).getInt("Sensitivity"));
        assertTrue(saved.getJSONObject(1).getBoolean("ChannelOpen"));
    }
}
