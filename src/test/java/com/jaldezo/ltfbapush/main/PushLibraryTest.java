/*
 * Robolectric tests that drive the push library through the shared singletons LTFBAPushService and
 * FcmPushService. Before each test, setUp reapplies the same account and system settings. The
 * first test checks the side effects of start-up: the cache database and a heartbeat alarm whose
 * receiver broadcasts and leaves an alarm scheduled. The second sends cancel, register and modify
 * requests to TestServer and compares the "re" code of each JSON reply. The third checks that a
 * message whose id has been seen before is dropped.
 */
package com.jaldezo.ltfbapush.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.jaldezo.ltfbapush.heartbeatFixer.HeartbeatReceiver;
import com.jaldezo.ltfbapush.main.fcm.FcmPushService;
import com.jaldezo.ltfbapush.util.BeanCollection.DeviceBean;
import com.pritevo.anycam.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The push library as the app starts and calls it: its cache and heartbeat at start, the
 * push-setting requests to the alarm server (the stand-in), and the rule that drops a message
 * already seen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushLibraryTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() {
        // The singleton outlives each test, so whatever a test changes on it stays unless setUp
        // sets it again.
        LTFBAPushService service = LTFBAPushService.getSingleton();
        service.setLTImeiToken("ca2/phone-1");
        service.setUserAccount("alice");
        service.setLtSystemID("ControlCam2");
        // No push service answers here: the token wait is kept short.
        service.setSubscribeTimeoutMS(300);
    }

    @Test
    public void startOpensThePushCacheAndKeepsTheConnectionAlive() {
        // Nothing is started in this test, so these checks rely on the application object that
        // Robolectric creates before each test.
        assertNotNull(LTFBAPushApplication.getDaoInstance());
        assertTrue(app.getDatabasePath("LTPushCache.db").exists());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm heartbeat = alarms.getNextScheduledAlarm();
        assertNotNull(heartbeat);
        // The saved intent of the alarm's PendingIntent shows which receiver the alarm will run.
        Intent wake = shadowOf(heartbeat.operation).getSavedIntent();
        assertEquals(HeartbeatReceiver.class.getName(), wake.getComponent().getClassName());

        new HeartbeatReceiver().onReceive(app, wake);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the most recent broadcast is checked, so the heartbeat must be the receiver's last
        // broadcast.
        assertEquals("com.google.android.intent.action.MCS_HEARTBEAT", sent.get(sent.size() - 1).getAction());
        assertNotNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void devicesAreRegisteredChangedAndCancelledAtTheAlarmServer() throws Exception {
        TestServer.start();
        LTFBAPushService service = LTFBAPushService.getSingleton();

        // The order matters: a cancel with nothing registered answers "4"; registering and then
        // modifying the same camera each answer "1"; and a cancel after that answers "1".
        assertEquals("4", answer(service, "2", null));
        DeviceBean camera = new DeviceBean();
        camera.gid = "cam00001";
        camera.gid_name = "Door";
        camera.switch_state = "1";
        List<DeviceBean> devices = new ArrayList<DeviceBean>();
        devices.add(camera);
        assertEquals("1", answer(service, "5", devices));
        assertEquals("1", answer(service, "3", devices));
        assertEquals("1", answer(service, "2", null));
    }

    @Test
    public void aMessageIsHandedOnOnlyTheFirstTimeItsIdIsSeen() {
        FcmPushService fcm = FcmPushService.getSingleton();
        // A new id returns the body; a repeated id returns null, even with a different body.
        assertEquals("body-1", fcm.filterFCMNotification(app, push("m1", "body-1"), true));
        assertNull(fcm.filterFCMNotification(app, push("m1", "body-1 again"), true));
        assertEquals("body-2", fcm.filterFCMNotification(app, push("m2", "body-2"), true));
        // Messages without an id can't be told apart: each of them passes.
        assertEquals("body-3", fcm.filterFCMNotification(app, push(null, "body-3"), true));
        assertEquals("body-4", fcm.filterFCMNotification(app, push(null, "body-4"), true));
        // Without the check every message passes.
        assertEquals("body-1", fcm.filterFCMNotification(app, push("m1", "body-1"), false));
    }

    /**
     * When the id is null the extra is left out entirely, which exercises the path for messages
     * without an id.
     */
    private static Intent push(String id, String body) {
        Intent intent = new Intent();
        if (id != null) {
            intent.putExtra("LTMessageID", id);
        }
        intent.putExtra("message_content", body);
        return intent;
    }

    /** Sends one push-setting request and returns the server's "re". */
    private String answer(LTFBAPushService service, String actType, List<DeviceBean> devices) throws Exception {
        // The callback may arrive on another thread: the latch lets the test wait for it, and the
        // one-element array carries the reply out of the anonymous class.
        final CountDownLatch done = new CountDownLatch(1);
        final String[] body = new String[1];
        LTFBACallback callback = new LTFBACallback() {
            @Override
            public void onLTFBACallbackFailed(String errorCode, String errorMessage) {
                // a token that never came is reported here first; the request is still sent
                if (!"-100".equals(errorCode)) {
                    // The "failed" prefix makes the JSON parse at the end throw, so a failure
                    // shows up as an exception and not as a wrong code.
                    body[0] = "failed " + errorCode;
                    done.countDown();
                }
            }

            @Override
            public void onLTFBACallbackSuccess(String response) {
                body[0] = response;
                done.countDown();
            }
        };
        // "5" registers and "3" modifies; "2", or any other value, cancels.
        if (actType.equals("5")) {
            service.registerDevicesPushService(app, devices, callback);
        } else if (actType.equals("3")) {
            service.modifyDevicesPushService(app, devices, callback);
        } else {
            service.cancelDevicesPushService(app, callback);
        }
        // The 20-second bound is far longer than the 300 ms token wait set in setUp, so the
        // request has time to follow the token report.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return new JSONObject(body[0]).getString("re");
    }
}
