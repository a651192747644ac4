/*
 * Checks the rules the add flows depend on. The add screen's ID and name checks are each tied to
 * their own toast, in the order they run. The QR scanner rejects an ID that is already added, the
 * AP config packet has a fixed layout, and the camera's reply status decides between success and
 * failure. The UDP search keeps only the answers that echo its own rand_num, each device once.
 * setUp clears app state and points the UDP broadcast at loopback, and tearDown clears app state
 * again, so the lists seeded here do not reach other tests.
 */
package com.pritevo.anycam.activity.device;

import static com.pritevo.anycam.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.pritevo.anycam.AppTestSupport;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.api.bean.DeviceInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the add jobs rest on: ID and name checks, the Wi-Fi config packet, reply handling. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGlnkChannel.class, instrumentedPackages = "glnk.client")
public class DeviceAddRulesTest {

    @Before
    public void setUp() {
        AppTestSupport.freshApp();
        ShadowGlnkChannel.reset();
        System.setProperty("anycam.udp.broadcast", "127.0.0.1");
    }

    @After
    public void tearDown() {
        AppTestSupport.freshApp();
    }

    /**
     * Resets the toast record first, so the text returned belongs to this add attempt and not an
     * earlier one.
     */
    private static String toastAfterAdd(DeviceAddActivity screen, String gid, String name) {
        ShadowToast.reset();
        type(screen, R.id.device_gid, gid);
        type(screen, R.id.device_name, name);
        screen.toAdd();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void idAndNameChecksShowTheirOwnMessages() {
        // Seeds the server list with one camera so that both the duplicate-ID check and the
        // duplicate-name check have something to match.
        DeviceInfo listed = new DeviceInfo();
        listed.setDevno("abcd1234");
        listed.setDevname("Garden");
        Constants.listServer.add(listed);
        DeviceAddActivity screen = Robolectric.buildActivity(DeviceAddActivity.class).setup().get();

        // Checks run in this order: blank ID, ID already listed, then no login. An ID that is only
        // spaces counts as blank.
        assertEquals(screen.getString(R.string.gid_blank), toastAfterAdd(screen, "  ", "x"));
        // Spaces and upper case do not hide a listed ID: " ABCD1234 " matches "abcd1234".
        assertEquals(screen.getString(R.string.already_add), toastAfterAdd(screen, " ABCD1234 ", "x"));
        assertEquals(screen.getString(R.string.please_login), toastAfterAdd(screen, "efgh5678", "Porch"));

        // The name checks are reached only once the app counts as logged in.
        GlnkApplication.HAS_LOGIN = true;
        Constants.userName = DeviceAddJobsTest.ACCOUNT;
        assertEquals(screen.getString(R.string.name_null_toast), toastAfterAdd(screen, "efgh5678", ""));
        // A 21-character name is refused as too long.
        assertEquals(screen.getString(R.string.name_limt_toast),
                toastAfterAdd(screen, "efgh5678", "123456789012345678901"));
        assertEquals(screen.getString(R.string.device_name_same), toastAfterAdd(screen, "efgh5678", "Garden"));
        // None of the refused attempts added anything; the list still holds only the seeded
        // camera.
        assertEquals(1, Constants.listServer.size());
    }

    @Test
    public void scanningAnAddedIdKeepsScanning() {
        DeviceInfo listed = new DeviceInfo();
        listed.setDevno("qr5566aa");
        Constants.listServer.add(listed);
        ScanQRCode scanner = Robolectric.buildActivity(ScanQRCode.class).setup().get();
        // The scanned text is upper case, so matching the listed "qr5566aa" shows the comparison
        // ignores case.
        scanner.onScanQRCodeSuccess("QR5566AA");
        Dialog shown = DeviceAddJobsTest.shownDialog();
        assertEquals(scanner.getString(R.string.device_exists2), DeviceAddJobsTest.dialogText(shown));
        // After the duplicate dialog the scanner stays open, ready for another scan.
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void wifiConfigPacketHoldsThreeZeroEndedFieldsOf32Bytes() throws Exception {
        DeviceAddApActivity screen = Robolectric.buildActivity(DeviceAddApActivity.class).setup().get();
        // The 40-character password overflows its field: the first 31 characters are kept and byte
        // 95 stays zero.
        byte[] packet = screen.getByte("ab12cd", "HomeNet", "0123456789012345678901234567890123456789");
        // There are three 32-byte fields, each ending in a zero byte: ID at 0, SSID at 32 and
        // password at 64, for 96 bytes in all.
        assertEquals(96, packet.length);
        assertEquals("ab12cd", new String(packet, 0, 6, StandardCharsets.US_ASCII));
        assertEquals(0, packet[6]);
        assertEquals("HomeNet", new String(packet, 32, 7, StandardCharsets.US_ASCII));
        assertEquals(0, packet[39]);
        assertEquals("0123456789012345678901234567890", new String(packet, 64, 31, StandardCharsets.US_ASCII));
        assertEquals(0, packet[95]);
    }

    @Test
    public void cameraReplyStatus0x30CountsAsSuccessAndOthersAsFailure() {
        DeviceAddApActivity screen = DeviceAddJobsTest.reachPasswordPage("HomeNet", "LID77aa");
        type(screen, R.id.edt_ssid_psw, "homepass");
        screen.findViewById(R.id.page5_bt).performClick();
        // Status 2 ends in the failure dialog; dismissing it leaves the password page ready for a
        // second try.
        DeviceAddJobsTest.cameraAnswers(2);
        Dialog failed = DeviceAddJobsTest.shownDialog();
        assertEquals(screen.getString(R.string.failed_apconfig), DeviceAddJobsTest.dialogText(failed));
        failed.dismiss();

        screen.findViewById(R.id.page5_bt).performClick();
        // Status 0x30 arrives as the byte pair {0x30, 0x00}, and the success dialog follows after
        // three seconds of idle time.
        DeviceAddJobsTest.cameraAnswers(0x30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Dialog done = DeviceAddJobsTest.shownDialog();
        assertEquals(screen.getString(R.string.network_is_successful2), DeviceAddJobsTest.dialogText(done));
    }

    @Test
    public void udpSearchKeepsOnlyAnswersToItsOwnRequestOnce() throws Exception {
        // Binds port 6000 as the device, waiting if another run still holds it.
        DatagramSocket device = DeviceAddJobsTest.deviceSocket();
        try {
            final List<String> found = new ArrayList<String>();
            DeviceDPLearnSearch search = new DeviceDPLearnSearch();
            search.start();
            search.setSearchResultListener(new DeviceDPLearnSearch.OnSearchResultListener() {
                @Override
                public void SearchDPFinish(ArrayList<String> list) {
                    found.addAll(list);
                }
            });
            byte[] buf = new byte[1024];
            DatagramPacket request = new DatagramPacket(buf, buf.length);
            device.receive(request);
            String text = new String(request.getData(), 0, request.getLength(), StandardCharsets.US_ASCII);
            // The first 50 bytes, once trimmed, are exactly "ContentLength:" followed by the body
            // length; for example, a 40-byte body gives "ContentLength:40".
            assertTrue(text.substring(0, 50).trim().equals("ContentLength:" + (text.length() - 50)));
            int rand = new JSONObject(text.substring(50)).getInt("rand_num");
            Thread.sleep(100);
            // Sends three replies: one with rand_num off by one, which must be ignored, and the
            // same device twice, which must be kept once.
            for (String reply : Arrays.asList(
                    "{\"action_code\":0,\"rand_num\":" + (rand + 1) + ",\"device_id\":\"other1\"}",
                    "{\"action_code\":0,\"rand_num\":" + rand + ",\"device_id\":\"sw0001\"}",
                    "{\"action_code\":0,\"rand_num\":" + rand + ",\"device_id\":\"sw0001\"}")) {
                // %-50s left-justifies the header and pads it with spaces to 50 characters, the
                // same framing the search reads.
                String padded = String.format("%-50s", "ContentLength:" + reply.length()) + reply;
                byte[] data = padded.getBytes(StandardCharsets.US_ASCII);
                device.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), 6002));
                Thread.sleep(100);
            }
            // Idling past the search window makes the search report what it collected to the
            // listener.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertEquals(Arrays.asList("sw0001"), found);
        } finally {
            device.close();
        }
    }
}
