/*
 * Checks that a smart device saved in the local database leads to its Cordova page, and that the
 * page's JaldeZoPlugin logs in at a device over a socket. The device is saved through DbUtils,
 * listed by SmartDeviceFragment inside a plain FragmentActivity, and clicked to start
 * HelloActivity. The test then checks the web view's URL and plugin. initConnect runs on its own
 * thread against a local ServerSocket that plays the device. Both directions use the same framing:
 * a 50-byte header "ContentLength:N" padded with spaces, then N bytes of JSON. The
 * bindRealServices system property is set only for the socket part and is cleared in finally.
 */
package com.pritevo.anycam.activity.service;

import static com.pritevo.anycam.AppTestSupport.nextStarted;
import static com.pritevo.anycam.AppTestSupport.open;
import static com.pritevo.anycam.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.jaldezo.plugin.JaldeZoPlugin;
import com.lidroid.xutils.DbUtils;
import com.pritevo.anycam.AppTestSupport;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.api.bean.SmartSwithWifiDevice;
import com.pritevo.anycam.views.SmartDeviceFragment;

import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

/** A smart device's page, its plugin and the plugin's socket service. */
@RunWith(RobolectricTestRunner.class)
public class DevicePageTest {

    @Test
    public void devicePageLoadsItsPluginWhoseActionsReachTheDevice() throws Exception {
        GlnkApplication app = AppTestSupport.freshApp();
        // Cleared so that no device list from an earlier test carries over.
        Constants.smartDeviceList = null;
        SmartSwithWifiDevice lamp = new SmartSwithWifiDevice();
        lamp.setDid("sw000001");
        lamp.setDevno("sw000001");
        lamp.setDevname("Lamp");
        DbUtils db = DbUtils.create(app);
        // Empties the table before saving, so the fragment lists exactly the one lamp.
        db.deleteAll(SmartSwithWifiDevice.class);
        db.save(lamp);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SmartDeviceFragment.newInstance("Smart Item", host)).commitNow();
        final ListView rows = (ListView) host.findViewById(R.id.listView);
        waitUntil("the device listed", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        // Clicks row 0 with a view built by the adapter, as a tap on the list would.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        HelloActivity page = open(nextStarted("the device page"));

        SystemWebView web = (SystemWebView) page.findViewById(100); // the id CordovaActivity gives its web view
        assertEquals("https://localhost/index.html", shadowOf(web).getLastLoadedUrl());
        final PluginManager plugins = web.getCordovaWebView().getPluginManager();
        assertTrue(plugins.getPlugin("JaldeZoPlugin") instanceof JaldeZoPlugin);

        // the page's initConnect, on the bridge's thread as the page calls it, logs in at the device;
        // the host binds the real service as Android does
        System.setProperty("robolectric.bindRealServices", "true");
        // Port 0 takes any free port, which is passed to initConnect. The 20 s timeout bounds
        // accept, so a login that never connects fails the test instead of hanging it.
        try (ServerSocket device = new ServerSocket(0)) {
            device.setSoTimeout(20000);
            final String args = "[\"127.0.0.1\",\"" + device.getLocalPort() + "\",\"code1\",\"token1\"]";
            // exec is called off the main thread, where the bridge thread would normally call it.
            // The test waits for it to end before accepting, since the connection can already sit
            // in the socket's backlog.
            Thread bridge = new Thread(() -> plugins.exec("JaldeZoPlugin", "initConnect", "cb1", args));
            bridge.start();
            waitUntil("the login sent", () -> !bridge.isAlive());
            Socket connection = device.accept();
            DataInputStream in = new DataInputStream(connection.getInputStream());
            // Reads the fixed 50-byte header, trims the padding and strips "ContentLength:" to get
            // the body length.
            byte[] head = new byte[50];
            in.readFully(head);
            String length = new String(head, "UTF-8").trim().substring("ContentLength:".length());
            byte[] body = new byte[Integer.parseInt(length)];
            in.readFully(body);
            JSONObject login = new JSONObject(new String(body, "UTF-8"));
            // The login carries action_code 2 and the access code passed as the third argument.
            assertEquals(2, login.getInt("action_code"));
            assertEquals("code1", login.getString("access_code"));

            // the device's answer reaches the page
            String answer = "{\"device_attr\":{\"switch\":\"1\"},\"schedule\":[]}";
            // The answer here is 44 characters, so "ContentLength:44" is 16 characters and 34
            // spaces pad the header to 50.
            char[] pad = new char[50 - ("ContentLength:" + answer.length()).length()];
            Arrays.fill(pad, ' ');
            OutputStream out = connection.getOutputStream();
            out.write(("ContentLength:" + answer.length() + new String(pad) + answer).getBytes("UTF-8"));
            out.flush();
            // The answer counts as reached once the web view loads a javascript: URL that calls
            // setSchedule.
            waitUntil("the schedule shown", () -> String.valueOf(shadowOf(web).getLastLoadedUrl())
                    .startsWith("javascript:wlw.timescheduleObj.setSchedule("));
            connection.close();
        } finally {
            System.clearProperty("robolectric.bindRealServices");
        }
    }
}
