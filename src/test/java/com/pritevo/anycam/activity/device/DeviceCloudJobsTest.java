/*
 * Runs the camera-settings screens that change the camera through ShadowGlnkChannel and then
 * update the test CloudServer. These are the password and access-password screens, the firmware
 * screen and the device edit screen. setUp registers a new account, adds camera efgh5678 to it
 * with app requests, and places the matching DeviceInfo into Constants.listServer as a logged-in
 * user. Each test then drives one screen and answers the camera requests it sends. Server refusals
 * are brought about by switching the account name to one that was never registered, and the tests
 * check that the list keeps whatever password the camera holds.
 */
package com.pritevo.anycam.activity.device;

import static com.pritevo.anycam.AppTestSupport.waitForToast;
import static com.pritevo.anycam.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.pritevo.anycam.AppTestSupport;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.utils.HttpUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import server.CloudServer;


/**
 * The settings jobs that go on to the cloud server after the camera: the stand-in server runs
 * at the address setting, and the account and camera are made there by the app's own requests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGlnkChannel.class, instrumentedPackages = "glnk.client")
public class DeviceCloudJobsTest {
    private static final String GID = "efgh5678";
    /**
     * A new account name on each setUp, so registering it does not run into one left on the server
     * by earlier tests.
     */
    private String account;
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = ApplicationProvider.getApplicationContext();
    private DeviceInfo camera;

    @Before
    public void setUp() throws Exception {
        ShadowGlnkChannel.reset();
        // The server is started before freshApp clears the app's statics.
        AppTestSupport.startServer();
        AppTestSupport.freshApp();
        account = "settings" + System.nanoTime() + "@example.com";
        HttpUtil http = HttpUtil.getInstance();
        JsonGenerator json = JsonGenerator.getInstance();
        http.post(Constants.ServerURL + Constants.addrMap.get(Constants.USER_REGISTER),
                json.user_register(account, "secret"));
        String added = http.post(Constants.ServerURL + Constants.addrMap.get(Constants.DEVICE_ADD),
                json.device_add(account, GID, "Porch", "admin", "pw1", "1", "0", "1", "1"));
        camera = new DeviceInfo();
        // The camera's server-side ID comes from the add answer; later update requests need it to
        // name this camera.
        camera.setDid((String) json.device_add_response(added).getBean1());
        camera.setDevno(GID);
        camera.setDevname("Porch");
        camera.setDevuser("admin");
        camera.setDevpwd("pw1");
        camera.setChanums("1");
        camera.setGidtype("1");
        camera.setPushflag("1");
        // The screens find the camera by its ID in this list, so it must be there before any
        // screen opens.
        Constants.listServer.add(camera);
        Constants.userName = account;
        Constants.USER_NAME = account;
        GlnkApplication.HAS_LOGIN = true;
    }

    @Test
    public void oldPasswordScreenChangesTheCameraThenTheServer() throws Exception {
        Intent intent = new Intent(context, LockPasswordActivity.class).putExtra("gid", GID);
        final LockPasswordActivity screen = Robolectric.buildActivity(LockPasswordActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.set_oldpass)).setText("pw1");
        ((EditText) screen.findViewById(R.id.set_newpass)).setText("pw2");
        ((EditText) screen.findViewById(R.id.set_newpass_confirm)).setText("pw2");
        screen.findViewById(R.id.button_sett).performClick();
        // Request 449 is what the password screen sends to the camera; its body holds the new
        // password from byte 48 onward.
        ShadowGlnkChannel.Request change = ShadowGlnkChannel.awaitRequest(449);
        assertNotNull(change);
        // The screen logs into the camera with the old password before asking for the change.
        assertEquals("pw1", ShadowGlnkChannel.loginPassword());
        assertEquals("pw2", new String(change.body, 48, 3));

        // A reply of {1, 0} means the camera took the new password, after which the screen goes on
        // to the server.
        ShadowGlnkChannel.reply(449, new byte[]{1, 0});
        waitUntil("the screen to close", new AppTestSupport.Condition() {
            public boolean holds() {
                return screen.isFinishing();
            }
        });
        assertEquals(screen.getString(R.string.modify_password_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The list entry takes the new password only after both the camera and the server accepted
        // it.
        assertEquals("pw2", Constants.listServer.get(0).getDevpwd());
    }

    @Test
    public void passwordTheServerRefusesIsUndoneAndTheListKeepsWhatTheCameraHolds() throws Exception {
        Intent intent = new Intent(context, LockPasswordActivity.class).putExtra("gid", GID);
        LockPasswordActivity screen = Robolectric.buildActivity(LockPasswordActivity.class, intent).setup().get();
        // The server request uses USER_NAME, which now names an account that does not exist there,
        // so the server refuses.
        Constants.USER_NAME = "nobody@example.com";

        // the server refuses pw2, and the camera refuses to go back to pw1
        changeAndUndo(screen, "pw1", "pw2", new byte[]{0, 0});
        // The camera took pw2 but the undo failed, so the list keeps pw2, the password the camera
        // holds, and the progress dialog is closed.
        waitForToast(screen.getString(R.string.modify_password_servrfailfail));
        assertEquals("pw2", Constants.listServer.get(0).getDevpwd());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        // a second try from pw2 to pw3: the server refuses again, and the camera goes back to pw2
        changeAndUndo(screen, "pw2", "pw3", new byte[]{1, 0});
        waitForToast(screen.getString(R.string.modify_password_servrfailsuc));
        assertEquals("pw2", Constants.listServer.get(0).getDevpwd());
    }

    /** Asks for the new password, which the camera takes; the undo that follows gets undoReply. */
    private void changeAndUndo(LockPasswordActivity screen, String oldPassword, final String newPassword,
            byte[] undoReply) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.set_oldpass)).setText(oldPassword);
        ((EditText) screen.findViewById(R.id.set_newpass)).setText(newPassword);
        ((EditText) screen.findViewById(R.id.set_newpass_confirm)).setText(newPassword);
        screen.findViewById(R.id.button_sett).performClick();
        // The first 449 request is the change itself, and the camera accepts it.
        assertNotNull(ShadowGlnkChannel.awaitRequest(449));
        ShadowGlnkChannel.reply(449, new byte[]{1, 0});
        // the undo logs into the camera with the new password
        waitUntil("the undo", new AppTestSupport.Condition() {
            public boolean holds() {
                return newPassword.equals(ShadowGlnkChannel.loginPassword());
            }
        });
        // The second 449 request is the undo; its reply decides which failure toast follows.
        assertNotNull(ShadowGlnkChannel.awaitRequest(449));
        ShadowGlnkChannel.reply(449, undoReply);
    }

    /** Opens the access password screen, asks for pw3 in place of pw1, and has the camera take it. */
    private LockPasswordUpActivity changeAccessPassword() throws InterruptedException {
        Intent intent = new Intent(context, LockPasswordUpActivity.class).putExtra("gid", GID);
        LockPasswordUpActivity screen = Robolectric.buildActivity(LockPasswordUpActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.set_oldpass)).setText("pw1");
        ((EditText) screen.findViewById(R.id.set_newpass)).setText("pw3");
        ((EditText) screen.findViewById(R.id.set_newpass_confirm)).setText("pw3");
        // Calls the screen's config method directly instead of clicking a button.
        screen.config();
        assertNotNull(ShadowGlnkChannel.awaitRequest(449));

        // The camera accepts, so the outcome depends only on the server's answer.
        ShadowGlnkChannel.reply(449, new byte[]{1, 0});
        return screen;
    }

    @Test
    public void accessPasswordRowSavesTheNewPasswordAtTheServer() throws Exception {
        final LockPasswordUpActivity screen = changeAccessPassword();
        waitUntil("the screen to close", new AppTestSupport.Condition() {
            public boolean holds() {
                return screen.isFinishing();
            }
        });
        assertEquals(screen.getString(R.string.modify_password_success), ShadowToast.getTextOfLatestToast());
        assertEquals("pw3", Constants.listServer.get(0).getDevpwd());
    }

    @Test
    public void accessPasswordIsReportedFailedWhenTheServerRefusesIt() throws Exception {
        // This screen's server request uses userName, not USER_NAME, so that is the field changed
        // here to make the server refuse.
        Constants.userName = "nobody@example.com";
        LockPasswordUpActivity screen = changeAccessPassword();
        waitForToast(screen.getString(R.string.modify_password_fail));
        assertTrue(!screen.isFinishing());
        // The camera changed but the server refused, and the list entry keeps pw1.
        assertEquals("pw1", Constants.listServer.get(0).getDevpwd());
    }

    /** Opens the firmware screen as the edit screen's firmware button does; the camera reports V1.2.3.7.20240101. */
    private UpdateFirmwareActivity2 openFirmwareScreen() throws InterruptedException {
        Intent intent = new Intent(context, UpdateFirmwareActivity2.class).putExtra("gid", GID);
        UpdateFirmwareActivity2 screen = Robolectric.buildActivity(UpdateFirmwareActivity2.class, intent).setup().get();
        // Opening the screen sends request 469 with a 4-byte body to ask the camera for its
        // version.
        ShadowGlnkChannel.Request version = ShadowGlnkChannel.awaitRequest(469);
        assertEquals(4, version.body.length);

        // The camera's answer is a 256-byte buffer holding the JSON text, zero-filled after it.
        byte[] reply = new byte[256];
        byte[] text = "{\"AppCom\":\"V1.2\",\"SolCom\":\"3\",\"ReleaseTime\":\"20240101\",\"HDVersion\":\"7\"}".getBytes();
        System.arraycopy(text, 0, reply, 0, text.length);
        ShadowGlnkChannel.reply(469, reply);
        // The shown version joins the fields with dots in the order AppCom, SolCom, HDVersion,
        // ReleaseTime.
        assertEquals("V1.2.3.7.20240101",
                ((TextView) screen.findViewById(R.id.current_version_detail)).getText().toString());
        return screen;
    }

    @Test
    public void firmwareScreenShowsTheCameraVersionAndTheServerAnswer() throws Exception {
        UpdateFirmwareActivity2 screen = openFirmwareScreen();
        final String newest = screen.getString(R.string.newest_version);
        // When the server has no newer build than the camera reports, an AlertDialog with the
        // newest-version message appears.
        waitUntil("the server's answer", new AppTestSupport.Condition() {
            public boolean holds() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof AlertDialog && dialog.isShowing()
                        && newest.contentEquals(shadowOf((AlertDialog) dialog).getMessage());
            }
        });
    }

    @Test
    public void firmwareScreenOffersAPublishedBuildAndHasTheCameraUpdate() throws Exception {
        // A file to publish as the newer build; its content does not matter to the test.
        File build = folder.newFile("fw-20240301.bin");
        Files.write(build.toPath(), "a newer firmware".getBytes());
        CloudServer.stop(); // a fresh server in this test's class loader, so that it can be given a build
        AppTestSupport.startServer();
        // Publishes a build whose version differs from the camera's only in the release part, so
        // the server offers it as newer.
        CloudServer.publishFirmware("V1.2.3.7.20240301", build.getPath());
        try {
            UpdateFirmwareActivity2 screen = openFirmwareScreen();
            final String upgrade = screen.getString(R.string.please_upgrade_device);
            waitUntil("the offer", new AppTestSupport.Condition() {
                public boolean holds() {
                    TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.content);
                    return content != null && upgrade.contentEquals(content.getText());
                }
            });
            assertEquals("V1.2.3.7.20240301",
                    ((TextView) screen.findViewById(R.id.newest_version_detail)).getText().toString());
            // Accepting the offer makes the screen send request 1220 to the camera.
            ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
            assertNotNull(ShadowGlnkChannel.awaitRequest(1220));
        } finally {
            CloudServer.stop(); // the offered build must not reach other tests
        }
    }

    private DeviceEditActivity openEdit() {
        // The edit screen gets both the ID and the DeviceInfo set up in setUp.
        Intent intent = new Intent(context, DeviceEditActivity.class)
                .putExtra("gid", GID).putExtra("device", camera);
        return Robolectric.buildActivity(DeviceEditActivity.class, intent).setup().get();
    }

    @Test
    public void editScreenSavesTheDeviceAtTheServer() throws Exception {
        final DeviceEditActivity edit = openEdit();
        ((EditText) edit.findViewById(R.id.et_name)).setText("Garden");
        ((EditText) edit.findViewById(R.id.et_devicepswd)).setText("pw9");
        // Save is a text item in the title bar, found by its text.
        DeviceSettingsJobsTest.clickText(edit.findViewById(R.id.titlebar), edit.getString(R.string.save_));
        waitUntil("the screen to close", new AppTestSupport.Condition() {
            public boolean holds() {
                return edit.isFinishing();
            }
        });
        assertEquals(edit.getString(R.string.edit_device_success), ShadowToast.getTextOfLatestToast());
        // The list entry takes the new name and password once the server has accepted the edit.
        assertEquals("Garden", Constants.listServer.get(0).getDevname());
        assertEquals("pw9", Constants.listServer.get(0).getDevpwd());
    }

    @Test
    public void editScreenSwitchesTheAlarmPushAtTheServer() throws Exception {
        DeviceEditActivity edit = openEdit();
        // With the push flag "1" set in setUp, the right-hand side of the push switch is the one
        // showing.
        assertEquals(android.view.View.VISIBLE, edit.findViewById(R.id.right_layout).getVisibility());
        // Tapping the row turns push off at the server; the success toast and the switch now
        // showing its left side confirm it.
        edit.findViewById(R.id.rember_layout).performClick();
        waitForToast(edit.getString(R.string.offalasucc));
        assertEquals(android.view.View.VISIBLE, edit.findViewById(R.id.left_layout).getVisibility());
        assertEquals(android.view.View.GONE, edit.findViewById(R.id.right_layout).getVisibility());
    }
}
