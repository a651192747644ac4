/*
 * Drives the gateway's 433 sensor screens end to end under Robolectric. Each test signs up a fresh
 * account holding a gateway, adds sensors at the server through its HTTP endpoints, opens the
 * list, edit, learn or add screen, and checks what the app pushes over the shadowed channel. A
 * push is read back with awaitRequest and answered with reply. An OK body leads to the success
 * toast; a FAILED body leads to the rollback at the server. The field name holds the account, so
 * logInWithGateway must run before addSensor or sensors.
 */
package com.pritevo.anycam.activity.device;

import static com.pritevo.anycam.AppTestSupport.click;
import static com.pritevo.anycam.AppTestSupport.clickTitleRight;
import static com.pritevo.anycam.AppTestSupport.logIn;
import static com.pritevo.anycam.AppTestSupport.nextStarted;
import static com.pritevo.anycam.AppTestSupport.open;
import static com.pritevo.anycam.AppTestSupport.request;
import static com.pritevo.anycam.AppTestSupport.signUp;
import static com.pritevo.anycam.AppTestSupport.type;
import static com.pritevo.anycam.AppTestSupport.waitForToast;
import static com.pritevo.anycam.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pritevo.anycam.AppServerTest;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.api.network.JsonGenerator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The 433 sensors of a gateway, against the server stand-in; the gateway's
 * answers come through the app's own channel listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGlnkChannel.class, instrumentedPackages = "glnk.client")
public class Sensor433JobsTest extends AppServerTest {
    /** The push of the sensor list to the gateway, 0x3F8 = 1016 (answered as 0x3F9 = 1017). */
    private static final int PUSH_LIST = 0x3F8;
    /**
     * Request type sent when learning starts; reply adds one to the type, so the app's listener
     * receives the answer as 1068.
     */
    private static final int LEARN = 1067;
    /**
     * Reply body the tests pair with a success toast and a finishing screen.
     */
    private static final byte[] OK = {1, 0};
    /**
     * Reply body after which the app shows the rollback toast and restores the sensor's earlier
     * state at the server.
     */
    private static final byte[] FAILED = {0, 0};

    /**
     * Account e-mail of the current test, set by logInWithGateway and sent as ua by addSensor and
     * sensors.
     */
    private String name;

    /**
     * The shadow keeps its requests, listener and login in static fields that outlive a test;
     * without this reset, awaitRequest could return a push sent by an earlier test.
     */
    @Before
    public void noChannels() {
        ShadowGlnkChannel.reset();
    }

    /** Signs up an account holding the gateway, and logs in with it on the login page. */
    private void logInWithGateway(String gateway) throws Exception {
        // nanoTime gives each call its own address, so a sign-up does not collide with accounts
        // made by earlier runs.
        name = "sensor" + System.nanoTime() + "@mail.example";
        signUp(name, "Secret123", "Pet?", "Rex");
        // Registers the gateway with device login admin/gwpass; the learn test later checks that
        // the channel logs in with this gwpass. A "1" in re is taken as success.
        assertEquals("1", request(Constants.DEVICE_ADD, JsonGenerator.getInstance().device_add(name, gateway, gateway,
                "admin", "gwpass", "1", "1", "1", "6")).getString("re"));
        // logIn returns the Intent started after the login page; landing on MainActivity means the
        // login passed.
        assertEquals(MainActivity.class.getName(), logIn(name, "Secret123").getComponent().getClassName());
    }

    /**
     * Adds a sensor straight at the server with tcode 1 and pushflag 1, and returns the sendevid
     * the server gave it. The list test relies on pushflag 1 when it expects the row's switch to
     * be on.
     */
    private String addSensor(String gateway, String comname, String acode, String senname) throws Exception {
        return request("/sen_devadd.php", new String[]{"ua", "gwdevno", "comname", "acode", "tcode", "senname",
                "pushflag"}, new String[]{name, gateway, comname, acode, "1", senname, "1"}).getString("sendevid");
    }

    /** The gateway's sensors at the server, senid → the sensor. */
    private JSONObject sensors(String gateway) {
        try {
            JSONArray slist = request("/sen_info.php", new String[]{"gwdevno", "ua"}, new String[]{gateway, name})
                    .getJSONArray("slist");
            // Re-keys the array by senid, so tests can look up a sensor by the id addSensor
            // returned, or check its absence with has.
            JSONObject byId = new JSONObject();
            for (int i = 0; i < slist.length(); i++) {
                byId.put(slist.getJSONObject(i).getString("senid"), slist.getJSONObject(i));
            }
            return byId;
        } catch (Exception e) {
            // Wrapping every exception lets this method declare none, so it can be called inside
            // the waitUntil lambdas.
            throw new AssertionError(e);
        }
    }

    /**
     * The screens read the gateway's id from the extra gid.
     */
    private static Intent intent(Class<? extends Activity> type, String gateway) {
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("gid", gateway);
    }

    /** Presses a button of a row's swipe menu. */
    private static void swipeMenu(ListView list, int position, int index) {
        // Builds a fresh view for the row. Its child 1 holds the swipe menu, whose buttons are
        // picked by index; 0 is the delete button, as the list test shows.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
        ((ViewGroup) row.getChildAt(1)).getChildAt(index).performClick();
    }

    private static Dialog shownDialog() {
        // Runs pending main-thread work first, so a dialog that the click posted is shown before
        // it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    /** The sensor list the app pushed to the gateway, decoded. */
    private static String pushedList() throws Exception {
        // awaitRequest yields the newest push of the list, so after several pushes the latest one
        // is decoded.
        ShadowGlnkChannel.Request push = ShadowGlnkChannel.awaitRequest(PUSH_LIST);
        assertNotNull(push);
        String body = new String(push.body);
        // The body is text ended by a NUL, and only the part before the first NUL is decoded. A
        // body without a NUL makes substring throw.
        return JsonGenerator.encode_decode.decode(body.substring(0, body.indexOf('\0')));
    }

    private static ListView rows(Activity list) {
        return (ListView) list.findViewById(R.id.listView);
    }

    // ------------------------------------------------------------------ list and delete

    @Test
    public void gatewaySensorsAreListedAndDeletedWithTheNewListPushedToTheGateway() throws Exception {
        logInWithGateway("gw000010");
        // the edit screen offers the sensor list of a gateway only
        request(Constants.DEVICE_ADD, JsonGenerator.getInstance().device_add(name, "cam00010", "cam00010", "admin", "pw", "1", "0", "1", "6"));
        logIn(name, "Secret123");
        // cam00010 was added with "0" where the gateway has "1" in the sixth argument, and its
        // edit screen hides the sensor list button.
        assertFalse(open(intent(DeviceEditActivity.class, "cam00010")).findViewById(R.id.bt_list433).isShown());
        // The gateway's edit screen opens the sensor list through bt_list433; nextStarted returns
        // the Intent it started.
        click(open(intent(DeviceEditActivity.class, "gw000010")), R.id.bt_list433);
        assertEquals(DeviceList433Activity.class.getName(), nextStarted("the sensor list").getComponent().getClassName());
        // Both sensors share vendor code 01 and differ in address and name, so the pushed list can
        // tell them apart by name.
        final String door = addSensor("gw000010", "01", "112233", "Door");
        addSensor("gw000010", "01", "445566", "Hall");
        final DeviceList433Activity list = Robolectric.buildActivity(DeviceList433Activity.class,
                intent(DeviceList433Activity.class, "gw000010")).setup().get();
        // The adapter exists only after the server's answer has arrived, hence the null check
        // before the count.
        waitUntil("two sensors listed", () -> rows(list).getAdapter() != null && rows(list).getAdapter().getCount() == 2);
        // a row shows the sensor's push switch as the server holds it (on)
        View row = rows(list).getAdapter().getView(0, null, rows(list));
        assertTrue(((ToggleButton) row.findViewById(R.id.button_toggle)).isChecked());
        assertEquals(View.VISIBLE, row.findViewById(R.id.right_layout).getVisibility());
        // and the name takes the row's free room
        View name = row.findViewById(R.id.horizontal_name1);
        ((View) name.getParent()).measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertTrue(name.getMeasuredWidth() > 500);

        // Button 0 of row 0's swipe menu asks for confirmation in a dialog, and yes deletes the
        // sensor. Row 0 is Door, as the pushed list shows.
        swipeMenu(rows(list), 0, 0);
        shownDialog().findViewById(R.id.yes).performClick();

        // The pushed list must hold Hall and not Door, so the deleted sensor is already left out
        // of what the gateway gets.
        String pushed = pushedList();
        assertTrue(pushed, pushed.contains("Hall"));
        assertFalse(pushed, pushed.contains("Door"));
        // The OK answer reaches the listener as 0x3F9; the success toast and the finishing screen
        // follow it.
        ShadowGlnkChannel.reply(PUSH_LIST, OK);
        waitForToast(app.getString(R.string.delete_device_success));
        assertTrue(list.isFinishing());
        // Door is gone at the server as well.
        assertFalse(sensors("gw000010").has(door));
    }

    @Test
    public void sensorDeleteTheGatewayRefusesIsUndoneAtTheServer() throws Exception {
        logInWithGateway("gw000011");
        addSensor("gw000011", "01", "112233", "Door");
        final DeviceList433Activity list = Robolectric.buildActivity(DeviceList433Activity.class,
                intent(DeviceList433Activity.class, "gw000011")).setup().get();
        waitUntil("sensor listed", () -> rows(list).getAdapter() != null && rows(list).getAdapter().getCount() == 1);

        swipeMenu(rows(list), 0, 0);
        shownDialog().findViewById(R.id.yes).performClick();
        // The push content is not checked here; the call only waits until the push was sent, so
        // that it can be refused.
        pushedList();
        // FAILED makes the app undo the delete by adding the sensor back at the server.
        ShadowGlnkChannel.reply(PUSH_LIST, FAILED);

        waitForToast(app.getString(R.string.nowrollbacksuc));
        // A second toast tells the user that the sensor is being added back.
        assertTrue(ShadowToast.showedToast("The gateway did not take the change; adding the sensor back…"));
        JSONObject back = sensors("gw000011");
        assertEquals(1, back.length());
        // The restored sensor is read through the only key, not through its old id; the checks
        // rely on its name and acode alone.
        JSONObject sensor = back.getJSONObject(back.keys().next());
        assertEquals("Door", sensor.getString("senname"));
        assertEquals("112233", sensor.getString("acode"));
    }

    // ------------------------------------------------------------------ edit

    @Test
    public void sensorRenamedOnTheEditScreenAndRolledBackWhenTheGatewayRefuses() throws Exception {
        logInWithGateway("gw000012");
        final String door = addSensor("gw000012", "01", "112233", "Door");
        final DeviceList433Activity list = Robolectric.buildActivity(DeviceList433Activity.class,
                intent(DeviceList433Activity.class, "gw000012")).setup().get();
        waitUntil("sensor listed", () -> rows(list).getAdapter() != null && rows(list).getAdapter().getCount() == 1);
        ListView rows = rows(list);
        // Clicking a row opens the sensor's edit screen.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent edit = nextStarted("the sensor screen");
        assertEquals(DeviceEdit433Activity.class.getName(), edit.getComponent().getClassName());

        DeviceEdit433Activity screen = open(edit);
        assertEquals("Door", ((EditText) screen.findViewById(R.id.device_name)).getText().toString());
        // The title's right button is pressed once before typing and once after; the save follows
        // the second press.
        clickTitleRight(screen);
        type(screen, R.id.device_name, "Front door");
        clickTitleRight(screen);
        // The rename shows at the server before the gateway answers, so this wait needs no reply.
        // The push then carries the new name.
        waitUntil("renamed at the server", () -> "Front door".equals(sensors("gw000012").optJSONObject(door).optString("senname")));
        assertTrue(pushedList().contains("Front door"));
        ShadowGlnkChannel.reply(PUSH_LIST, OK);
        waitForToast(app.getString(R.string.edit_device_success));
        assertTrue(screen.isFinishing());

        // the same edit, refused by the gateway, is undone
        ShadowGlnkChannel.reset();
        // The same Intent opens a fresh screen, and reset cleared the first push, so awaitRequest
        // below can only find this edit's push.
        DeviceEdit433Activity again = open(edit);
        clickTitleRight(again);
        type(again, R.id.device_name, "Back door");
        clickTitleRight(again);
        ShadowGlnkChannel.awaitRequest(PUSH_LIST);
        ShadowGlnkChannel.reply(PUSH_LIST, FAILED);
        waitForToast(app.getString(R.string.nowrollbacksuc));
        // After FAILED, the server holds Door again, the name from before this edit.
        assertEquals("Door", sensors("gw000012").getJSONObject(door).getString("senname"));
    }

    // ------------------------------------------------------------------ learn and add

    @Test
    public void sensorLearntThroughTheGatewayIsAddedAndPushedToIt() throws Exception {
        logInWithGateway("gw000013");
        Device433LearnActivity screen = Robolectric.buildActivity(Device433LearnActivity.class,
                intent(Device433LearnActivity.class, "gw000013")).setup().get();

        // The search icon opens a dialog whose start button sends the LEARN request.
        click(screen, R.id.search_code_img);
        shownDialog().findViewById(R.id.start_learn_bt).performClick();
        ShadowGlnkChannel.Request learn = ShadowGlnkChannel.awaitRequest(LEARN);
        assertNotNull(learn);
        // Only the first four bytes of the request body are checked.
        assertArrayEquals(new byte[]{1, 0, 0, 0}, Arrays.copyOf(learn.body, 4));
        // The channel logs in with the gateway password given at registration in logInWithGateway.
        assertEquals("gwpass", ShadowGlnkChannel.loginPassword());
        // The answer carries the learnt address as NUL-ended text.
        ShadowGlnkChannel.reply(LEARN, "A1B2C3\0".getBytes());

        Dialog result = shownDialog();
        ListView codes = (ListView) result.findViewById(R.id.learn_433_listview);
        // The result list shows the learnt code as 01 followed by the address.
        assertEquals("01A1B2C3", codes.getAdapter().getItem(0));
        codes.performItemClick(codes.getAdapter().getView(0, null, codes), 0, 0);
        // Picking the code copies it into the address field.
        assertEquals("01A1B2C3", ((TextView) screen.findViewById(R.id.address_code_et)).getText().toString());

        // Reset also drops the kept listener, so the reply below can reach the app only through a
        // channel created after this point.
        ShadowGlnkChannel.reset();
        type(screen, R.id.device_433_name_et, "Window");
        clickTitleRight(screen);
        assertTrue(pushedList().contains("Window"));
        ShadowGlnkChannel.reply(PUSH_LIST, OK);
        waitForToast(app.getString(R.string.add_433_alarm_success));
        assertTrue(screen.isFinishing());
        JSONObject sensors = sensors("gw000013");
        JSONObject window = sensors.getJSONObject(sensors.keys().next());
        // The server gets vendor code 01 and the address as the hex text A1B2C3, while the add
        // screen sends the address as a decimal number.
        assertEquals("01", window.getString("comname"));
        assertEquals("A1B2C3", window.getString("acode"));
    }

    @Test
    public void learnScreenOpensWhenTheServerGaveNoSensorTypes() throws Exception {
        logInWithGateway("gw000016");
        // Even with no sensor types at all, the screen must open, with an empty type spinner.
        app.setTypes433(null);
        Device433LearnActivity screen = Robolectric.buildActivity(Device433LearnActivity.class,
                intent(Device433LearnActivity.class, "gw000016")).setup().get();
        assertEquals(0, ((Spinner) screen.findViewById(R.id.spinner_type_code)).getCount());
    }

    // ------------------------------------------------------------------ add by code

    /** The add screen as its Intent opens it, with the type field filled as the spinner fills it. */
    private static DeviceAdd433Activity addScreen(String gateway) {
        DeviceAdd433Activity screen = Robolectric.buildActivity(DeviceAdd433Activity.class,
                intent(DeviceAdd433Activity.class, gateway)).setup().get();
        // Runs the work the spinner posted, so the type field is filled before the test types.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void sensorAddedByItsCodeIsPushedToTheGateway() throws Exception {
        logInWithGateway("gw000014");
        DeviceAdd433Activity screen = addScreen("gw000014");
        // The gateway id field is prefilled from the gid extra.
        assertEquals("gw000014", ((EditText) screen.findViewById(R.id.device_gid)).getText().toString());
        // Code 01A1B2 splits into vendor code 01 and hex address A1B2.
        type(screen, R.id.device_code, "01A1B2");
        type(screen, R.id.device_name, "Garage");
        type(screen, R.id.et_device_type_code, "2");
        clickTitleRight(screen);

        assertNotNull(ShadowGlnkChannel.awaitRequest(PUSH_LIST));
        ShadowGlnkChannel.reply(PUSH_LIST, OK);
        waitForToast(app.getString(R.string.add_device_success));
        assertTrue(screen.isFinishing());
        JSONObject sensors = sensors("gw000014");
        JSONObject garage = sensors.getJSONObject(sensors.keys().next());
        assertEquals("01", garage.getString("comname"));
        // A1B2 in hex is 10·4096 + 1·256 + 11·16 + 2 = 41394, stored as decimal text.
        assertEquals("41394", garage.getString("acode"));
        assertEquals("2", garage.getString("tcode"));
    }

    // ------------------------------------------------------------------ rules: 433 codes

    @Test
    public void codeIsTwoVendorCharactersThenTheAddressInHex() throws Exception {
        logInWithGateway("gw000015");
        DeviceAdd433Activity screen = addScreen("gw000015");
        type(screen, R.id.device_name, "Gate");

        // Two characters leave no address, which gives the empty-address message.
        type(screen, R.id.device_code, "10");
        clickTitleRight(screen);
        waitForToast(app.getString(R.string.error_device_address_code_null));

        // X and Y are not hex digits, which gives the hex message.
        type(screen, R.id.device_code, "10XY12");
        clickTitleRight(screen);
        waitForToast(app.getString(R.string.error_device_address_code_is_hexnumber));
        // Neither refused code reached the server.
        assertEquals(0, sensors("gw000015").length());

        // the code's own example: an address above 32 bits
        type(screen, R.id.device_code, "103311223344");
        clickTitleRight(screen);
        // The add reaches the server with no reply to the push, so the test waits on the server
        // instead.
        waitUntil("sensor added", () -> sensors("gw000015").length() == 1);
        JSONObject sensors = sensors("gw000015");
        JSONObject gate = sensors.getJSONObject(sensors.keys().next());
        assertEquals("10", gate.getString("comname"));
        // Address 3311223344 in hex is 0x33·2^32 + 0x11223344 = 219043332096 + 287454020 =
        // 219330786116, which is beyond 32 bits.
        assertEquals("219330786116", gate.getString("acode"));
    }

    @Test
    public void addressOfMoreThanSixteenHexDigitsIsRefusedWithTheHexMessage() throws Exception {
        logInWithGateway("gw000017");
        DeviceAdd433Activity screen = addScreen("gw000017");
        type(screen, R.id.device_name, "Gate");
        // After vendor code 10 come 17 hex digits, one more than 64 bits hold. The code is refused
        // with the hex message, and nothing is added.
        type(screen, R.id.device_code, "1011223344556677889");
        clickTitleRight(screen);
        waitForToast(app.getString(R.string.error_device_address_code_is_hexnumber));
        assertEquals(0, sensors("gw000017").length());
    }
}
