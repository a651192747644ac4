package com.pritevo.anycam.activity.device;

import static com.pritevo.anycam.AppTestSupport.click;
import static com.pritevo.anycam.AppTestSupport.nextStarted;
import static com.pritevo.anycam.AppTestSupport.open;
import static com.pritevo.anycam.AppTestSupport.type;
import static com.pritevo.anycam.AppTestSupport.waitForToast;
import static com.pritevo.anycam.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.pritevo.anycam.AppTestSupport;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.DeviceInfo2;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.utils.HttpUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import server.CloudServer;

/**
 * The device-add jobs, each through the app's own screens: the cloud server stand-in at the
 * address setting, camera answers through the app's listener methods, and a UDP socket on this
 * machine answering as the device (anycam.udp.broadcast points the app's broadcasts here).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGlnkChannel.class, instrumentedPackages = "glnk.client")
public class DeviceAddJobsTest {
    /**
     * The one account every test here registers and logs in as; DeviceAddRulesTest reuses it for
     * its logged-in checks.
     */
    static final String ACCOUNT = "dan@example.com";

    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Null until a test calls openDeviceSocket; tearDown closes it only when set, so port 6000 is
     * free for the next test.
     */
    private DatagramSocket device;
    @Rule
    public final TestRule pushWork = AppTestSupport.endsPushWork();

    @Before
    public void setUp() throws Exception {
        // Clears app statics before the server and login steps below, so no list or login flag
        // carries over from an earlier test.
        AppTestSupport.freshApp();
        ShadowGlnkChannel.reset();
        // Points the app's UDP broadcasts at loopback, where the socket from deviceSocket listens.
        System.setProperty("anycam.udp.broadcast", "127.0.0.1");
        // The server takes the port from the app's own server URL, so every request the screens
        // make reaches it unchanged.
        CloudServer.start(new URL(Constants.ServerURL).getPort());
        // Registers ACCOUNT through the same HttpUtil and JsonGenerator calls the app uses, so
        // later device adds under ACCOUNT have an owner.
        HttpUtil.getInstance().post(Constants.ServerURL + Constants.addrMap.get(Constants.USER_REGISTER),
                JsonGenerator.getInstance().user_register(ACCOUNT, "secret"));
    }

    @After
    public void tearDown() {
        // Tests that never open the device socket leave this null.
        if (device != null) {
            device.close();
        }
        CloudServer.stop();
        AppTestSupport.freshApp();
    }

    /**
     * Marks the app as logged in as ACCOUNT by setting the login flag and both user-name fields,
     * without going through a login screen.
     */
    static void logIn() {
        GlnkApplication.HAS_LOGIN = true;
        Constants.userName = ACCOUNT;
        Constants.USER_NAME = ACCOUNT;
    }

    /** The server's answer to adding gid once more: "6" when the account already holds it. */
    static String addAgainAtServer(String gid) {
        // Sends the same add request with fixed account, password and flag arguments; only the
        // error code of the parsed answer matters to the callers.
        JsonGenerator json = JsonGenerator.getInstance();
        String answer = HttpUtil.getInstance().post(Constants.ServerURL + Constants.addrMap.get(Constants.DEVICE_ADD),
                json.device_add(ACCOUNT, gid, gid, "admin", "", "1", "0", "1", "1"));
        return json.device_add_response(answer).getErrCode();
    }

    static boolean listed(String gid) {
        // Matches the exact, case-sensitive device number, so a caller must pass the lower-cased
        // form the app stores (for example "abcd1234" for a typed "AbCd1234").
        for (DeviceInfo d : Constants.listServer) {
            if (gid.equals(d.getDevno())) {
                return true;
            }
        }
        return false;
    }

    static Dialog shownDialog() {
        // Runs the main-looper tasks already posted first, since screens often post the dialog
        // rather than showing it at once; the assert fails the test if nothing is showing.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    static String dialogText(Dialog dialog) {
        // Every dialog read here carries its message in a TextView with id content.
        return ((TextView) dialog.findViewById(R.id.content)).getText().toString();
    }

    /** Joins the phone to ssid; it sees that network alone. */
    static void setSsid(String ssid) {
        // Sets the connection info and a single WPA2 scan result, so the SSID the screen reads and
        // the scan list agree.
        WifiManager wifi = (WifiManager) ApplicationProvider.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(wifi).setScanResults(Arrays.asList(scanResult(ssid, "[WPA2-PSK-CCMP][ESS]")));
    }

    static ScanResult scanResult(String ssid, String capabilities) {
        // The public ScanResult constructor leaves every field empty; only SSID and capabilities
        // are filled, as those are what the test's scan lists need.
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.capabilities = capabilities;
        return result;
    }

    /** Next UDP datagram the device socket gets whose JSON (after the 50-byte header) has this action code. */
    JSONObject receive(String actionCode) throws Exception {
        // One 1024-byte buffer is reused for every packet, which is enough for the app's short
        // JSON datagrams.
        byte[] buf = new byte[1024];
        // Skips datagrams with other action codes; if none arrives, the socket's 10-second timeout
        // ends the loop with an exception instead of hanging.
        while (true) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            device.receive(packet);
            String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
            // Every datagram from the app must start with the ContentLength header; the JSON body
            // begins at byte 50.
            assertTrue(text, text.startsWith("ContentLength:"));
            JSONObject json = new JSONObject(text.substring(50));
            if (actionCode.equals(json.optString("action_code"))) {
                return json;
            }
        }
    }

    /** Answers as the device on the app's reply port 6002. */
    void answer(String json) throws Exception {
        // Pads the header with spaces to exactly 50 characters to match the app's framing: a
        // 60-character body gives "ContentLength:60" (16 characters) plus 34 spaces.
        StringBuilder header = new StringBuilder("ContentLength:" + json.length());
        while (header.length() < 50) {
            header.append(' ');
        }
        byte[] data = (header + json).getBytes(StandardCharsets.US_ASCII);
        // Sent from port 6000 to the port where the app listens for device replies.
        device.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), 6002));
    }

    void openDeviceSocket() throws Exception {
        device = deviceSocket();
    }

    /** The device's side: UDP port 6000 on this machine (waits while another run holds it). */
    static DatagramSocket deviceSocket() throws Exception {
        // Retries the bind every 200 ms for up to 30 seconds, then rethrows the last
        // BindException.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try {
                DatagramSocket socket = new DatagramSocket(6000, InetAddress.getByName("127.0.0.1"));
                // Bounds each receive to 10 seconds, so a datagram that never comes fails the test
                // instead of blocking it.
                socket.setSoTimeout(10000);
                return socket;
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    @Test
    public void mainScreenAddButtonLeadsToApSetupAndLanSearch() {
        // Runs the add flow without an account, which the add menu accepts.
        Constants.NoLogin = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.addDevice();
        // item1 of the add menu dialog opens the choose screen, and the app asks for gidtype "15"
        // there.
        shownDialog().findViewById(R.id.item1).performClick();
        Intent choose = nextStarted("choose screen");
        assertEquals(ChoosetoAddActivity.class.getName(), choose.getComponent().getClassName());
        assertEquals("15", choose.getStringExtra("gidtype"));

        // The same choose screen starts both the AP setup and the LAN search, one click each.
        ChoosetoAddActivity screen = open(choose);
        click(screen, R.id.item_ap);
        assertEquals(DeviceAddApActivity.class.getName(), nextStarted("AP setup").getComponent().getClassName());
        click(screen, R.id.item_online);
        assertEquals(IntranetSearchActivity.class.getName(), nextStarted("LAN search").getComponent().getClassName());
        // An add screen opened with no extras also ends up with type "15".
        assertEquals("15", Robolectric.buildActivity(DeviceAddActivity.class).setup().get().type);
    }

    @Test
    public void cameraAddedByIdWhileLoggedInIsKeptByTheServer() {
        logIn();
        DeviceAddActivity screen = Robolectric.buildActivity(DeviceAddActivity.class).setup().get();
        // The mixed-case ID is typed on purpose; the wait below looks for the lower-case form, so
        // the app lower-cases IDs before adding.
        type(screen, R.id.device_gid, "AbCd1234");
        type(screen, R.id.device_name, "Garden");
        type(screen, R.id.device_passwd, "pw1");
        screen.toAdd();
        // Adding at the server runs off the main thread, so the test polls until the refreshed
        // server list holds the camera.
        waitUntil("camera listed", () -> listed("abcd1234"));

        assertEquals("Garden", Constants.listServer.get(0).getDevname());
        // Error code "6" from a second add proves the server kept the camera under ACCOUNT.
        assertEquals("6", addAgainAtServer("abcd1234"));
    }

    @Test
    public void cameraAddedByIdWithoutAccountGoesToTheLocalList() throws Exception {
        // With NoLogin set, the add never goes to the server; the camera goes to the in-memory
        // list and to the local DeviceInfo2 table.
        Constants.NoLogin = true;
        DeviceAddActivity screen = Robolectric.buildActivity(DeviceAddActivity.class).setup().get();
        type(screen, R.id.device_gid, "efgh5678");
        type(screen, R.id.device_passwd, "pw1");
        screen.toAdd();

        assertTrue(listed("efgh5678"));
        DbUtils db = DbUtils.create(app);
        DeviceInfo2 row = db.findFirst(Selector.from(DeviceInfo2.class).where("devno", "=", "efgh5678"));
        db.close();
        // No name was typed, so the stored name falls back to the device ID.
        assertEquals("efgh5678", row.getDevname());
        assertEquals("pw1", row.getDevpwd());
    }

    @Test
    public void scannedQrCodeFillsTheId() {
        DeviceAddActivity screen = Robolectric.buildActivity(DeviceAddActivity.class).setup().get();
        click(screen, R.id.QRcode);
        // The QR button starts ScanQRCode for a result; the shadow keeps that request so it can be
        // delivered back.
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ScanQRCode.class.getName(), scan.intent.getComponent().getClassName());

        ScanQRCode scanner = Robolectric.buildActivity(ScanQRCode.class, scan.intent).setup().get();
        // Feeds the decoded text straight to the scanner's callback. The scanner finishes with a
        // result that receiveResult below hands back to the add screen.
        scanner.onScanQRCodeSuccess("qr5566aa");
        assertTrue(scanner.isFinishing());
        shadowOf(screen).receiveResult(scan.intent, shadowOf(scanner).getResultCode(),
                shadowOf(scanner).getResultIntent());
        assertEquals("qr5566aa", ((EditText) screen.findViewById(R.id.device_gid)).getText().toString());
    }

    @Test
    public void lanSearchResultOpensTheAddScreen() {
        IntranetSearchActivity search = Robolectric.buildActivity(IntranetSearchActivity.class).setup().get();
        // Reports one found camera by ID and address, then ends the search, as the LAN searcher's
        // callbacks would.
        search.onSearched2("lan7788", "192.168.1.20:6000");
        search.onSearchFinish();
        shadowOf(Looper.getMainLooper()).idle();

        ListView results = (ListView) search.findViewById(R.id.search_result_list);
        assertEquals(1, results.getAdapter().getCount());
        View row = results.getAdapter().getView(0, null, results);
        // The row shows only the host part; the port after the colon is dropped.
        assertEquals("192.168.1.20", ((TextView) row.findViewById(R.id.right_text)).getText().toString());
        results.performItemClick(row, 0, 0);
        Intent add = nextStarted("add screen");
        assertEquals(DeviceAddActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("lan7788", add.getStringExtra("gidadd"));
    }


    /** AP setup up to the password page: home Wi-Fi first, then the camera's AP. */
    static DeviceAddApActivity reachPasswordPage(String home, String cameraAp) {
        // The AP screen checks location permission, location services and Wi-Fi state, so all
        // three are set up before the activity is built.
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The phone is on the home network when page 2 is left, so that SSID is the one saved for
        // the camera.
        setSsid(home);

        final DeviceAddApActivity screen = Robolectric.buildActivity(DeviceAddApActivity.class).setup().get();
        click(screen, R.id.page2_bt);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.appage6).getVisibility());
        // Switching the joined SSID to the camera's AP before leaving page 6 is how the screen
        // sees the phone has joined the camera.
        setSsid(cameraAp);
        click(screen, R.id.page6_bt);
        // The scan result list is filled off the main thread; once the field is non-null, idling
        // the looper lets the switch to page 5 run.
        waitUntil("Wi-Fi scan of the AP screen", () -> ReflectionHelpers.getField(screen, "wifiSSIdList") != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.appage5).getVisibility());
        assertEquals(home, ((TextView) screen.findViewById(R.id.text_wifi_name)).getText().toString());
        return screen;
    }

    /** The camera's answer to 0x1B3: a little-endian short status and a reserved short. */
    static void cameraAnswers(int status) {
        // Splits status into its low byte and its high byte: 0x30 gives {0x30, 0x00, 0, 0} and 1
        // gives {1, 0, 0, 0}.
        ShadowGlnkChannel.reply(0x1B3, new byte[]{(byte) status, (byte) (status >> 8), 0, 0});
    }

    @Test
    public void apSetupSendsTheHomeWifiToTheCameraThenOpensTheAddScreen() throws Exception {
        DeviceAPIllustrationActivity guide = Robolectric.buildActivity(DeviceAPIllustrationActivity.class).setup().get();
        // Checks that the illustration guide's next button leads to the AP screen; the screen
        // itself is then built directly by reachPasswordPage.
        click(guide, R.id.next_bt);
        assertEquals(DeviceAddApActivity.class.getName(), nextStarted("AP screen").getComponent().getClassName());

        // The camera's AP name ends in "-ab12cd", and that suffix is the device ID used in the
        // config packet and passed on to the add screen.
        DeviceAddApActivity screen = reachPasswordPage("HomeNet", "cctvp2p-ab12cd");
        type(screen, R.id.edt_ssid_psw, "homepass");
        click(screen, R.id.page5_bt);
        ShadowGlnkChannel.Request config = ShadowGlnkChannel.awaitRequest(0x1B3);
        // The packet the camera receives must be exactly what getByte builds from the ID, home
        // SSID and password (see the packet-layout test in DeviceAddRulesTest).
        assertArrayEquals(screen.getByte("ab12cd", "HomeNet", "homepass"), config.body);

        cameraAnswers(1);
        // The success dialog comes only after delayed main-looper work, hence three seconds of
        // idle time before looking for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Dialog done = shownDialog();
        assertEquals(screen.getString(R.string.network_is_successful2), dialogText(done));
        done.findViewById(R.id.sure_bt).performClick();
        Intent add = nextStarted("add screen");
        assertEquals(DeviceAddActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("ab12cd", add.getStringExtra("gidadd"));
        // isConfig tells the add screen the camera was just configured.
        assertTrue(add.getBooleanExtra("isConfig", false));
    }

    @Test
    public void espTouchResultLeadsToTheSmartWifiAddScreen() {
        // The smart config screen reads the joined SSID, so it must be set before the chooser
        // opens it.
        setSsid("HomeNet");
        DeviceSmartAdd chooser = Robolectric.buildActivity(DeviceSmartAdd.class).setup().get();
        click(chooser, R.id.smark_bt);
        SmartConfigNetworkActivity config = open(nextStarted("smart config"));
        assertEquals("HomeNet", ((TextView) config.findViewById(R.id.SSID)).getText().toString());
        type(config, R.id.Password, "homepass");
        click(config, R.id.startV1);
        // No real device answers under Robolectric, so the first attempt is expected to end in the
        // config-failed toast.
        waitForToast(config.getString(R.string.config_wifi_failed));

        // Delivers a found-device result by hand to the screen's result callback; its only element
        // becomes the ID passed to the add screen.
        config.onAcivityResult(new Object[]{"18fe34a1b2c3"});
        Dialog done = shownDialog();
        assertEquals(config.getString(R.string.config_device_suc), dialogText(done));
        done.findViewById(R.id.sure_bt).performClick();
        Intent add = nextStarted("smart Wi-Fi add");
        assertEquals(DeviceAddSmartWifiActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("18fe34a1b2c3", add.getStringExtra("gidadd"));
    }

    /** From the reset guide to a started Elian setup for the joined network "HomeNet". */
    private ConfigNetworkActivity startElianSetup() throws Exception {
        setSsid("HomeNet");
        ResetDeviceActivity guide = Robolectric.buildActivity(ResetDeviceActivity.class).setup().get();
        click(guide, R.id.next);
        ConfigNetworkActivity config = open(nextStarted("Elian setup"));
        type(config, R.id.Password, "homepass");
        click(config, R.id.startV1);
        // The short sleep lets the setup that the click started run before the test calls the
        // search callbacks.
        Thread.sleep(200);
        return config;
    }

    @Test
    public void elianSetupFindsTheNewCameraByLanSearch() throws Exception {
        ConfigNetworkActivity config = startElianSetup();

        // The first search round records the cameras already on the LAN; only an ID first seen in
        // a later round counts as new.
        config.onSearched("old0001", "1");
        config.onSearchFinish();
        config.onSearched("old0001", "1");
        config.onSearched("new0002", "1");
        config.onSearchFinish();
        // new0002 did not answer in the first round, so the second round ends in the success
        // dialog.
        Dialog done = shownDialog();
        assertEquals(config.getString(R.string.config_device_suc), dialogText(done));
        done.findViewById(R.id.sure_bt).performClick();
        Intent add = nextStarted("add screen");
        assertEquals(DeviceAddActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("new0002", add.getStringExtra("gidadd"));
    }

    @Test
    public void elianSetupOffersARetryWhenNoNewCameraShowsUp() throws Exception {
        ConfigNetworkActivity config = startElianSetup();

        config.onSearched("old0001", "1");
        config.onSearchFinish();
        // the camera already there answers twice
        config.onSearched("old0001", "1");
        // Duplicate answers from an already-known camera still add nothing new.
        config.onSearched("old0001", "1");
        config.onSearchFinish();
        // The screen shows this hard-coded text, not a string resource, so the assertion compares
        // the literal.
        assertEquals("配置失败，是否重新配置", dialogText(shownDialog()));
    }

    @Test
    public void danPinSetupSendsTheWifiOverUdpAndTakesTheDeviceAnswer() throws Exception {
        // The socket must be bound before the click that sends the config datagram, or the packet
        // would be lost.
        openDeviceSocket();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // One open AP named after the device and one secured home network; the screen takes
        // "dp0001" from the first name.
        shadowOf(wifi).setScanResults(Arrays.asList(scanResult("IoT-dp0001", "[ESS]"),
                scanResult("HomeNet", "[WPA2-PSK-CCMP][ESS]")));
        DeviceAddDanPinOrOthersActivity start = Robolectric.buildActivity(DeviceAddDanPinOrOthersActivity.class).setup().get();
        click(start, R.id.ap_smart_item_ap);
        DeviceSmartAdd chooser = open(nextStarted("set network"));
        click(chooser, R.id.ap_bt);
        final DeviceAddDanPinApActivity screen = open(nextStarted("DanPin AP"));
        waitUntil("device AP chosen", () -> "dp0001".equals(ReflectionHelpers.getField(screen, "device_idStr")));

        // One broadcast saying Wi-Fi is connected is used twice: first it brings up the Wi-Fi
        // dialog, and later, after the config is sent, it starts the check.
        Intent joined = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(joined);
        Dialog dialog = shownDialog();
        Spinner ssids = (Spinner) dialog.findViewById(R.id.ssid_spinner);
        // Of the two scanned networks, the dialog's spinner offers only one SSID.
        assertEquals(1, ssids.getAdapter().getCount());
        // The listener is called directly because performing a spinner selection does not notify
        // it here.
        ssids.getOnItemSelectedListener().onItemSelected(ssids, null, 0, 0);
        ((EditText) dialog.findViewById(R.id.et_password)).setText("homepass");
        dialog.findViewById(R.id.bt_ap_yes).performClick();

        JSONObject config = receive("1002");
        assertEquals("dp0001", config.getString("device_id"));
        assertEquals("HomeNet", config.getString("wifi_ssid"));
        assertEquals("homepass", config.getString("wifi_pw"));
        // The check step needs the screen's listening object, so the test waits until that field
        // is set before rejoining.
        waitUntil("listening for the device", () -> ReflectionHelpers.getField(screen, "dsServic") != null);

        app.sendBroadcast(joined);
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject check = receive("1003");
        // The check request gives the reply port as a string, while the LAN search in the next
        // test sends it as a number.
        assertEquals("6002", check.getString("client_port"));
        // The answer must echo the request's rand_num, or the app would not take it as the reply
        // to its own request.
        answer("{\"action_code\":0,\"rand_num\":" + check.getString("rand_num") + ",\"device_id\":\"dp0001\"}");
        Intent add = nextStarted("smart Wi-Fi add");
        assertEquals(DeviceAddSmartWifiActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("dp0001", add.getStringExtra("gidadd"));
    }

    @Test
    public void smartSwitchFoundOnTheLanIsAddedAtTheServer() throws Exception {
        logIn();
        openDeviceSocket();
        final DeviceAddSmartWifiActivity screen = Robolectric.buildActivity(DeviceAddSmartWifiActivity.class).setup().get();
        click(screen, R.id.lan_search);
        // Clicking LAN search sends action 1005 and waits for device answers on port 6002.
        JSONObject search = receive("1005");
        assertEquals(6002, search.getInt("client_port"));
        Thread.sleep(100);
        answer("{\"action_code\":0,\"rand_num\":" + search.getInt("rand_num") + ",\"device_id\":\"sw0001\"}");
        Thread.sleep(300);
        // Four seconds of idle time let the search window end so that the collected results are
        // delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent found = null;
        // Drains every started activity and keeps the last one carrying a "dp" extra, which is the
        // device list screen.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.hasExtra("dp")) {
                found = next;
            }
        }
        assertNotNull(found);

        DeviceListActivity list = open(found);
        ListView rows = (ListView) list.findViewById(R.id.searchitem_listview);
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // Hands the list screen's result back to the add screen, as the system would after the
        // list finishes.
        shadowOf(screen).receiveResult(found, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("sw0001", ((EditText) screen.findViewById(R.id.device_gid)).getText().toString());

        type(screen, R.id.device_name, "Lamp");
        click(screen, R.id.ok_to_add);
        // The add at the server is asynchronous, so the test waits until the smart device list
        // holds exactly one entry.
        waitUntil("switch listed", () -> Constants.smartDeviceList != null && Constants.smartDeviceList.size() == 1);
        assertEquals("sw0001", Constants.smartDeviceList.get(0).getDevno());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cameraWithDefaultPasswordOffersThePasswordChange() {
        logIn();
        DeviceAddActivity screen = Robolectric.buildActivity(DeviceAddActivity.class).setup().get();
        // No password is typed, which leaves the camera on its default password and makes the
        // screen offer the change.
        type(screen, R.id.device_gid, "ijkl9012");
        screen.toAdd();
        waitUntil("camera listed", () -> listed("ijkl9012"));
        Dialog ask = shownDialog();
        assertEquals(screen.getString(R.string.change_default_pass_work), dialogText(ask));
        // The dialog's "no" button is the one that opens the password screen, with the camera's ID
        // as the gid extra.
        ask.findViewById(R.id.no).performClick();
        Intent change = nextStarted("password screen");
        assertEquals(LockPasswordUpActivity.class.getName(), change.getComponent().getClassName());
        assertEquals("ijkl9012", change.getStringExtra("gid"));
    }

    @Test
    public void nameScreenAddsTheCameraAtTheServer() {
        logIn();
        // Passes in the extras the name screen reads: ID, user, password and a preset name, which
        // it shows for editing.
        Intent intent = new Intent(app, InputDeviceName.class).putExtra("gid", "mnop3456")
                .putExtra("account", "admin").putExtra("pswd", "pw1").putExtra("name", "Porch");
        InputDeviceName screen = Robolectric.buildActivity(InputDeviceName.class, intent).setup().get();
        assertEquals("Porch", ((EditText) screen.findViewById(R.id.devicename)).getText().toString());
        click(screen, R.id.finish);
        waitForToast(screen.getString(R.string.add_device_success));
        // Error code "6" on a repeat add proves the name screen's request stored the camera under
        // ACCOUNT.
        assertEquals("6", addAgainAtServer("mnop3456"));
    }
}
