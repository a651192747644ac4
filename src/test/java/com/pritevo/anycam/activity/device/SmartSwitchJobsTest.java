/*
 * Tests the smart Wi-Fi switch list and its edit screen. logInWithSwitch signs up a fresh account
 * holding one switch at the server, and smartList hosts SmartDeviceFragment in a bare
 * FragmentActivity until one row shows. editScreen then opens the edit screen from that row's
 * swipe menu. Changes are checked at the server through serverSwitch and in the static
 * Constants.smartDeviceList; with no login, they are checked in the local xUtils database instead.
 * The field name holds the account, so logInWithSwitch must run before serverSwitch.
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.pritevo.anycam.AppServerTest;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.activity.service.HelloActivity;
import com.pritevo.anycam.api.bean.SmartSwithWifiDevice;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.views.SmartDeviceFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The smart Wi-Fi switch list and edit screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SmartSwitchJobsTest extends AppServerTest {
    /**
     * Account e-mail of the current test; serverSwitch sends it to the server.
     */
    private String name;

    @Before
    public void noSwitches() {
        // The static list outlives a test, so clearing it keeps an earlier test's switches out of
        // the list.
        Constants.smartDeviceList = null;
    }

    /** Signs up an account holding the switch sw000001 "Lamp", and logs in with it on the login page. */
    private void logInWithSwitch() throws Exception {
        // nanoTime gives each call its own address, so the sign-up does not collide with earlier
        // accounts.
        name = "switch" + System.nanoTime() + "@mail.example";
        signUp(name, "Secret123", "Pet?", "Rex");
        // Adds switch sw000001, named Lamp, with device login admin/pw1; a "1" in re is taken as
        // success.
        assertEquals("1", request(Constants.SMART_ADD, JsonGenerator.getInstance().device_add_smart_wifi(name,
                "sw000001", "Lamp", "admin", "pw1", "1", "1")).getString("re"));
        assertEquals(MainActivity.class.getName(), logIn(name, "Secret123").getComponent().getClassName());
    }

    /** The switch as the server holds it. */
    private JSONObject serverSwitch() {
        try {
            JSONArray list = request(Constants.SMART_INFO, JsonGenerator.getInstance().user_info(name))
                    .getJSONArray("smartlist");
            // Each account holds a single switch, so any other count fails the test.
            assertEquals(1, list.length());
            return list.getJSONObject(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The smart-device list, hosted as a tab would host it, once it shows one row. */
    private static ListView smartList() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment at once, so its list view can be found on the next line.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SmartDeviceFragment.newInstance("Smart Item", host)).commitNow();
        final ListView rows = (ListView) host.findViewById(R.id.listView);
        // The adapter is set only once the list has loaded, hence the null check.
        waitUntil("the switch listed", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        return rows;
    }

    /** Opens the edit screen from the list's swipe menu. */
    private static DeviceEditSmartWifiActivity editScreen(ListView rows) {
        // Child 1 of the row is its swipe menu, and button 0 opens the edit screen.
        ViewGroup row = (ViewGroup) rows.getAdapter().getView(0, null, rows);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        Intent edit = nextStarted("the edit screen");
        assertEquals(DeviceEditSmartWifiActivity.class.getName(), edit.getComponent().getClassName());
        // The edit screen receives the switch's devno as gid.
        assertEquals("sw000001", edit.getStringExtra("gid"));
        return open(edit);
    }

    @Test
    public void smartDeviceRowOpensTheDevicePage() throws Exception {
        logInWithSwitch();
        ListView rows = smartList();

        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);

        Intent page = nextStarted("the device page");
        assertEquals(HelloActivity.class.getName(), page.getComponent().getClassName());
        // The device page gets the server's did as gid, not the devno the edit screen gets, and
        // gets the switch name as alias_name.
        assertEquals(serverSwitch().getString("did"), page.getStringExtra("gid"));
        assertEquals("Lamp", page.getStringExtra("alias_name"));
    }

    @Test
    public void switchNameAndLoginAreEditedAtTheServer() throws Exception {
        logInWithSwitch();
        DeviceEditSmartWifiActivity screen = editScreen(smartList());
        // et_name is read straight from the activity's field and starts with the current name.
        assertEquals("Lamp", screen.et_name.getText().toString());

        // The title's right button is pressed before typing and again after; the save follows the
        // second press.
        clickTitleRight(screen);
        type(screen, R.id.et_name, "Desk lamp");
        clickTitleRight(screen);
        waitForToast(app.getString(R.string.edit_device_success));

        // The new name appears both in the server's record and in the app's static list.
        assertEquals("Desk lamp", serverSwitch().getString("devname"));
        assertEquals("Desk lamp", Constants.smartDeviceList.get(0).getDevname());
        assertTrue(screen.isFinishing());

        // the device fields, by the edit button
        DeviceEditSmartWifiActivity again = editScreen(smartList());
        // The device password is changed through bt_edit instead of the title button.
        type(again, R.id.et_devicepswd, "pw2");
        // Clears the toasts recorded so far, so the first save's success toast cannot satisfy the
        // wait for this one.
        ShadowToast.reset();
        click(again, R.id.bt_edit);
        waitForToast(app.getString(R.string.edit_device_success));
        assertEquals("pw2", serverSwitch().getString("dpwd"));
        // This save goes on to MainActivity.
        assertEquals(MainActivity.class.getName(), nextStarted("the main screen").getComponent().getClassName());
    }

    @Test
    public void withoutLoginTheSwitchIsEditedInTheLocalDatabase() throws Exception {
        // No login here; the switch exists only in the local database, and the list shows it from
        // there.
        SmartSwithWifiDevice lamp = new SmartSwithWifiDevice();
        lamp.setDid("7");
        lamp.setDevno("sw000001");
        lamp.setDevname("Lamp");
        lamp.setDevuser("admin");
        lamp.setDevpwd("pw1");
        DbUtils db = DbUtils.create(app);
        // Clearing the table first leaves Lamp as the only row, so the list shows exactly one
        // switch.
        db.deleteAll(SmartSwithWifiDevice.class);
        db.save(lamp);
        DeviceEditSmartWifiActivity screen = editScreen(smartList());

        type(screen, R.id.et_name, "Hall lamp");
        // Only bt_edit saves here; the title button is not pressed.
        click(screen, R.id.bt_edit);

        waitForToast(app.getString(R.string.edit_device_success));
        // The saved record is found by devno and carries the new name.
        SmartSwithWifiDevice saved = db.findFirst(Selector.from(SmartSwithWifiDevice.class).where("devno", "=", "sw000001"));
        assertEquals("Hall lamp", saved.getDevname());
        assertEquals(MainActivity.class.getName(), nextStarted("the main screen").getComponent().getClassName());
    }
}
