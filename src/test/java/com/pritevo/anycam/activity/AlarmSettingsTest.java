/*
 * Tests the alarm settings screen and the older alarm list, each built with Robolectric from its
 * Intent. setUp stores one camera in Constants.listServer and one saved AlarmInfo for it in the
 * xUtils database, and reports no memory card. The alarm switch test starts CloudServer at the
 * configured port. It waits a fixed time for the server to accept the switch, then stops the
 * server to force the failure toast. tearDown stops the server and resets the static user and
 * camera list.
 */
package com.pritevo.anycam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ToggleButton;

import androidx.test.core.app.ApplicationProvider;

import com.lidroid.xutils.DbUtils;
import com.pritevo.anycam.AppTestSupport;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.TestServer;
import com.pritevo.anycam.activity.message.AlarmItemActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.alarm.AlarmInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import server.CloudServer;

/**
 * The alarm settings screen (alarms of all cameras on or off at the alarm server, the alarm cache
 * cleared) and the older alarm list, each started by its Intent.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() throws Exception {
        // no memory card: nothing is written outside the app's own folders
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // The alarm screens need a signed-in user name; tearDown clears it.
        Constants.userName = "alice";
        DeviceInfo camera = new DeviceInfo();
        camera.setDevno("cam00001");
        camera.setDevname("Door");
        camera.setComid("C01");
        // A new list holding only one camera, so the switch reaches exactly one device.
        Constants.listServer = new ArrayList<DeviceInfo>();
        Constants.listServer.add(camera);
        AlarmInfo alarm = new AlarmInfo();
        alarm.setGid("cam00001");
        alarm.setAlarmId(11);
        alarm.setAlarmTime("2026-12-16 08:00:00");
        // One stored alarm gives the cache test something to delete and the list test one row.
        DbUtils.create(app).save(alarm);
    }

    @After
    public void tearDown() {
        CloudServer.stop();
        Constants.userName = null;
        Constants.listServer = new ArrayList<DeviceInfo>();
    }

    @Test
    public void alarmSwitchReachesTheServerAndAFailureIsShown() {
        // Only this test needs the server; the others run without it.
        TestServer.start();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ToggleButton alarms = (ToggleButton) settings.findViewById(R.id.togglebutton);
        // The switch starts unchecked, so this click turns alarms on.
        alarms.performClick();
        // the server takes the switch: no failure notice follows
        final long answered = System.currentTimeMillis() + 1500;
        AppTestSupport.waitUntil("the server's answer", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return System.currentTimeMillis() > answered;
            }
        });
        assertNull(ShadowToast.getTextOfLatestToast());
        // the screen opens again with the switch as it was left
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((ToggleButton) again.findViewById(R.id.togglebutton)).isChecked());

        // With the server stopped, the next click can only fail. The network-failure toast must
        // then appear.
        CloudServer.stop();
        alarms.performClick();
        final String failed = app.getString(R.string.network_fail);
        AppTestSupport.waitUntil("the failure notice", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return failed.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void clearingTheCacheDropsTheStoredAlarms() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Tapping the cache amount asks for confirmation; the positive button clears the cache.
        settings.findViewById(R.id.tv_cache_amount).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the confirmation posts before the database is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Clearing the cache removes every stored AlarmInfo row, the one saved in setUp included.
        assertEquals(0, DbUtils.create(app).findAll(AlarmInfo.class).size());
    }

    @Test
    public void olderAlarmListShowsTheStoredAlarmsOfTheCamera() {
        // The gid selects the camera whose stored alarms are listed.
        Intent intent = new Intent(app, AlarmItemActivity.class).putExtra("gid", "cam00001");
        AlarmItemActivity list = Robolectric.buildActivity(AlarmItemActivity.class, intent).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.refreListView);
        // The list wraps its adapter with header and footer views. Unwrapping it counts only data
        // rows: one, for the single saved alarm.
        BaseAdapter adapter = (BaseAdapter) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
        assertEquals(1, adapter.getCount());
    }
}
