/*
 * Drives the scene tab of the main screen and the custom scene editor under Robolectric, checking
 * each change both in the app and at the server. Each test builds its own account and cameras
 * through server requests and may set the active scene there first. It then logs in and waits for
 * the scene tab to be laid out before tapping it. Waits poll conditions because replies arrive
 * asynchronously. Helpers read server state directly (active scene, custom-scene flags) and app
 * state from the static device list the main screen fills; scene switches go through the tab's
 * confirmation dialog.
 */
package com.pritevo.anycam.views;

import static com.pritevo.anycam.AppTestSupport.clickTitleRight;
import static com.pritevo.anycam.AppTestSupport.logIn;
import static com.pritevo.anycam.AppTestSupport.nextStarted;
import static com.pritevo.anycam.AppTestSupport.open;
import static com.pritevo.anycam.AppTestSupport.request;
import static com.pritevo.anycam.AppTestSupport.signUp;
import static com.pritevo.anycam.AppTestSupport.waitForToast;
import static com.pritevo.anycam.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pritevo.anycam.AppServerTest;
import com.pritevo.anycam.AppTestSupport;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.network.JsonGenerator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The scene tab and the custom scene editor, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SceneJobsTest extends AppServerTest {
    /** An account made through the app's sign-up request, with the cameras given. */
    private static String account(String... cameras) throws Exception {
        // nanoTime makes each call's address different, so the tests in this class never share an
        // account at the server.
        String name = "scene" + System.nanoTime() + "@mail.example";
        signUp(name, "Secret123", "Pet?", "Rex");
        JsonGenerator json = JsonGenerator.getInstance();
        for (String gid : cameras) {
            // Each camera is added in its own request; a reply whose re is not "1" fails the setup
            // here rather than later in the UI.
            assertEquals("1", request(Constants.DEVICE_ADD, json.device_add(name, gid, gid, "admin", "admin",
                    "1", "0", "1", "6")).getString("re"));
        }
        return name;
    }

    /** The scene the server holds as active for the account ("1" home, "2" outside, "3" custom). */
    private static String activeScene(String name) {
        try {
            // The reply carries scenelist as a string holding a JSON array, so it is parsed a
            // second time; the first entry whose status is "1" gives the answer.
            JSONArray list = new JSONArray(request("/scene_status.php", new String[]{"ua"}, new String[]{name})
                    .getString("scenelist"));
            for (int i = 0; i < list.length(); i++) {
                if ("1".equals(list.getJSONObject(i).getString("status"))) {
                    return list.getJSONObject(i).getString("srid");
                }
            }
            // With no active entry the result is null, which the equality checks below treat as a
            // mismatch, so a wait keeps polling.
            return null;
        } catch (Exception e) {
            // Rethrown unchecked so the helper can sit inside wait conditions without handling
            // checked exceptions.
            throw new AssertionError(e);
        }
    }

    private static void setScene(String name, String srid) throws Exception {
        // Switches the scene at the server directly, bypassing the app, with an empty scene name;
        // used to set the state the app must show when it loads.
        assertEquals("1", request(Constants.addrMap.get(Constants.CAMERA_SCENE_SWITCH),
                new String[]{"ua", "sname", "srid", "apns2_flag"}, new String[]{name, "", srid, "1"})
                .getString("re"));
    }

    /** Logs in on the login page and opens the main screen it starts. */
    private static MainActivity mainScreen(String name) {
        // logIn returns the intent the login page starts; checking its target before opening it
        // makes a wrong landing screen fail here.
        Intent main = logIn(name, "Secret123");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return open(main);
    }

    private static SceneFragment sceneTab(final MainActivity main) {
        // A one-element array carries the result out of the anonymous condition, which can only
        // capture final locals.
        final SceneFragment[] tab = new SceneFragment[1];
        waitUntil("the scene tab", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                    // A fragment whose view is null is not laid out yet, so waiting for the view
                    // keeps the later findViewById calls from running on null.
                    if (f instanceof SceneFragment && f.getView() != null) {
                        tab[0] = (SceneFragment) f;
                    }
                }
                return tab[0] != null;
            }
        });
        return tab[0];
    }

    private static boolean shown(SceneFragment tab, int enableId) {
        TextView label = (TextView) tab.getView().findViewById(enableId);
        // A mode counts as shown only when its label reads the isenabled string; any other text
        // counts as not shown.
        return label.getText().toString().equals(tab.getString(R.string.isenabled));
    }

    /** Taps a mode on the scene tab and confirms the dialog. */
    private static void switchTo(SceneFragment tab, int layoutId) {
        tab.getView().findViewById(layoutId).performClick();
        // The tap is expected to open the confirmation at once; the latest dialog is that one, and
        // only its yes button sends the switch.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.yes).performClick();
    }

    /** Push flag per camera once the main screen has applied the mode. */
    private static String pushFlag(String gid) {
        // Constants.listServer is static and filled by the main screen, so this reads the app's
        // copy, not the server's; a camera not listed gives null.
        for (DeviceInfo d : Constants.listServer) {
            if (gid.equals(d.getDevno())) {
                return d.getPushOpenFlag();
            }
        }
        return null;
    }

    /** The custom scene's push flag of each camera and sensor at the server, by devno or senid. */
    private static JSONObject customFlags(String name) throws Exception {
        JSONObject flags = new JSONObject();
        // srid "3" asks for the custom scene; sdlist arrives as a JSON string and is parsed again.
        JSONObject sdlist = new JSONObject(request(Constants.addrMap.get(Constants.CAMERA_SCENE_INFO),
                new String[]{"flag", "ua", "srid", "apns2_flag"}, new String[]{"2", name, "3", "1"})
                .getString("sdlist"));
        JSONArray cameras = sdlist.getJSONArray("dlist");
        for (int i = 0; i < cameras.length(); i++) {
            // Cameras and sensors share one object keyed by devno or senid, so a sensor id equal
            // to a camera's devno would overwrite that entry.
            flags.put(cameras.getJSONObject(i).getString("devno"), cameras.getJSONObject(i).getString("flag"));
            JSONArray sensors = cameras.getJSONObject(i).getJSONArray("slist");
            for (int j = 0; j < sensors.length(); j++) {
                flags.put(sensors.getJSONObject(j).getString("senid"), sensors.getJSONObject(j).getString("flag"));
            }
        }
        return flags;
    }

    @Test
    public void sceneTabShowsTheServerModeAndSwitchesItAfterConfirmation() throws Exception {
        final String name = account("scam0001");
        // Set before login so the tab's first load must show outside, proving it reads the server
        // rather than a default.
        setScene(name, "2");
        final MainActivity main = mainScreen(name);
        final SceneFragment tab = sceneTab(main);

        waitUntil("outside shown", () -> shown(tab, R.id.outsideenable));

        switchTo(tab, R.id.homelayout);

        waitUntil("home at the server", () -> "1".equals(activeScene(name)));
        // Besides the label, the app's copy of the camera's push flag is expected to turn "0" in
        // home mode.
        waitUntil("home shown", () -> shown(tab, R.id.homeenable) && "0".equals(pushFlag("scam0001")));
        // The switch also reaches the main screen's field, the second pager title, the stored
        // preference and the category bar colour.
        assertEquals("home", main.homeMode);
        assertEquals(app.getString(R.string.homemode),
                ((ViewPager) main.findViewById(R.id.noscroll_pager)).getAdapter().getPageTitle(1).toString());
        assertEquals("home", app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getString("homemodes", null));
        assertEquals(app.getResources().getColor(R.color.indicator1),
                ((ColorDrawable) main.findViewById(R.id.category_layout).getBackground()).getColor());
    }

    @Test
    public void customSceneEditorLoadsTheCamerasAndSensorsAndSavesTheToggles() throws Exception {
        String name = account("gw000001");
        // The sensor is added under the camera with pushflag "1", so its toggle starts checked;
        // the reply's sendevid is the key the custom flags use later.
        String senid = request("/sen_devadd.php", new String[]{"ua", "gwdevno", "comname", "acode", "tcode", "senname",
                "pushflag"}, new String[]{name, "gw000001", "01", "112233", "1", "Front door", "1"}).getString("sendevid");
        MainActivity main = mainScreen(name);
        SceneFragment tab = sceneTab(main);

        // Tapping the custom layout opens the editor instead of switching; the switch in the last
        // test taps custombg.
        tab.getView().findViewById(R.id.customlayout).performClick();
        Intent edit = nextStarted("the scene editor");
        assertEquals("custom", edit.getStringExtra("mode"));
        final SceneActivity editor = open(edit);
        final ListView rows = (ListView) editor.findViewById(R.id.lv_device);
        // Two rows are expected: the camera gw000001 and the one sensor under it.
        waitUntil("cameras and sensors listed", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        assertEquals("gw000001", ((TextView) rows.getAdapter().getView(0, null, rows)
                .findViewById(R.id.horizontal_name1)).getText().toString());
        ToggleButton sensor = (ToggleButton) rows.getAdapter().getView(1, null, rows).findViewById(R.id.button_toggle);
        assertEquals("Front door", ((TextView) ((ViewGroup) sensor.getParent())
                .findViewById(R.id.horizontal_name2)).getText().toString());
        assertTrue(sensor.isChecked());

        // Unchecking the sensor and then pressing the title bar's right button saves the edit.
        sensor.performClick();
        clickTitleRight(editor);

        waitUntil("the editor closed", editor::isFinishing);
        // After saving, the editor finishes with result code 1; the server then holds the sensor
        // off while the camera keeps "1".
        assertEquals(1, shadowOf(editor).getResultCode());
        JSONObject flags = customFlags(name);
        assertEquals("0", flags.getString(senid));
        assertEquals("1", flags.getString("gw000001"));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void modeDecidesEachCamerasPushSwitch() throws Exception {
        final String name = account("scam0002", "scam0003");
        // The custom scene is stored at the server first, scam0002 on and scam0003 off, so custom
        // mode has a pattern unlike outside's.
        assertEquals("1", request(Constants.addrMap.get(Constants.CAMERA_SCENE_EDIT),
                new String[]{"ua", "srid", "dlist", "smartlist"}, new String[]{name, "3",
                        "[{\"devno\":\"scam0002\",\"flag\":\"1\"},{\"devno\":\"scam0003\",\"flag\":\"0\"}]", ""})
                .getString("re"));
        // Starting at home gives both later switches a change to make.
        setScene(name, "1");
        MainActivity main = mainScreen(name);
        final SceneFragment tab = sceneTab(main);
        waitUntil("home shown", () -> shown(tab, R.id.homeenable));

        // outside: every camera pushes
        switchTo(tab, R.id.outsidelayout);
        // Outside turns every listed camera's push flag to "1", whatever the custom pattern says.
        waitUntil("outside applied", () -> "1".equals(pushFlag("scam0002")) && "1".equals(pushFlag("scam0003"))
                && "2".equals(activeScene(name)));

        // custom: as the custom scene holds each camera
        switchTo(tab, R.id.custombg);
        // Custom copies the stored pattern: "1" for scam0002, "0" for scam0003; the bar then takes
        // indicator3.
        waitUntil("custom applied", () -> "1".equals(pushFlag("scam0002")) && "0".equals(pushFlag("scam0003"))
                && "3".equals(activeScene(name)));
        assertEquals(app.getResources().getColor(R.color.indicator3),
                ((ColorDrawable) main.findViewById(R.id.category_layout).getBackground()).getColor());

        // a switch the server refuses leaves the mode as it was
        Constants.USER_NAME = "nobody@mail.example";
        // The switch request is sent for this static user name, so pointing it at an unknown
        // account makes the server refuse it.
        switchTo(tab, R.id.homelayout);
        waitForToast(app.getString(R.string.err_result_faild));
        // After the error toast, the server still has custom active and the tab still marks custom
        // enabled.
        assertEquals("3", activeScene(name));
        assertTrue(shown(tab, R.id.customenable));
    }
}
