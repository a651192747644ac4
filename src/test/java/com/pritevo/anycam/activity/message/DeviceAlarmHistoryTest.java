/*
 * Drives one camera's alarm history screen against a CloudServer started on the test port with a
 * JSON file of alarm records. setUp puts a single camera in Constants.listServer and derives
 * yesterday's 08:00:00 twice: as the time a list row shows, and inside the recording's file name.
 * Each test calls startServer before open, so the activity's first load finds the records.
 * waitForRows and rowAt poll the list and lay it out so its rows can be read. tearDown stops the
 * server and resets the shared Constants so no camera or user carries into the next test.
 */
package com.pritevo.anycam.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.pritevo.anycam.AppTestSupport;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.TestServer;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.views.timeline.ScalePanel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import glnk.media.AliOSSDataSource;
import server.CloudServer;

/**
 * The alarm history of one camera (opened from live view with its gid and login): counts, list
 * and files from the alarm server (the stand-in, loaded with records), a picture, and playback
 * of the alarm's recording.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAlarmHistoryTest {

    /**
     * Used as devId in every record, as the gid extra, and as a folder in the cached picture path.
     */
    private static final String GID = "cam00001";

    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Formatted as "yyyy-MM-dd HH:mm:ss" so it equals the text a row shows in time_alarm; rowAt
     * matches rows on it.
     */
    private String morning;
    /**
     * "0_" + yyyyMMddHHmmss + "_01_0_30.mp4". For 08:00:00 the middle part is the eight date
     * digits then 080000, so the day can later be cut back out with substring(2, 10).
     */
    private String video;

    @Before
    public void setUp() throws Exception {
        // Reports storage as mounted; the asserted picture path and the file the first test
        // creates both sit under /sdcard.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The user name becomes a folder in the cached picture path checked below.
        Constants.userName = "alice";
        DeviceInfo camera = new DeviceInfo();
        camera.setDevno(GID);
        camera.setDevname("Door");
        camera.setDevuser("admin");
        camera.setDevpwd("pw");
        // A fresh list holding only this camera, so none from another test is found.
        Constants.listServer = new ArrayList<DeviceInfo>();
        Constants.listServer.add(camera);

        // Yesterday at 08:00:00. Milliseconds are left as they are, but neither format prints
        // them.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        day.set(Calendar.HOUR_OF_DAY, 8);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        morning = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(day.getTime());
        video = "0_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(day.getTime()) + "_01_0_30.mp4";
    }

    @After
    public void tearDown() {
        CloudServer.stop();
        Constants.userName = null;
        Constants.listServer = new ArrayList<DeviceInfo>();
    }

    @Test
    public void alarmsAreListedWithPictureAndRecording() throws Exception {
        // Two records: the 08:00 alarm with a picture and a recording, and a 09:00 alarm with no
        // files.
        startServer(true);
        final DeviceAlarmMessageActivity history = open();
        final ListView list = (ListView) history.findViewById(R.id.refreListView);
        // One row per record.
        waitForRows(list, 2);
        // The movie button in the 08:00 row is enabled only once that alarm's files have arrived,
        // which can come after the rows.
        AppTestSupport.waitUntil("the files of the alarm", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                View row = rowAt(list, morning);
                return row != null && row.findViewById(R.id.his_mv).isEnabled();
            }
        });

        // Fetched again because rowAt measures and lays the list out anew, which can rebind its
        // child views.
        View row = rowAt(list, morning);
        row.findViewById(R.id.his_mv).performClick();
        // getNextStartedActivity removes the intent it returns, so the picture intent below is the
        // next one in line.
        Intent play = shadowOf(history).getNextStartedActivity();
        assertEquals(AlarmMediaPlay.class.getName(), play.getComponent().getClassName());
        assertEquals(video, play.getStringExtra("alarmmedia"));

        row.findViewById(R.id.alarm_pic1).performClick();
        Intent picture = shadowOf(history).getNextStartedActivity();
        assertEquals(ImageShower.class.getName(), picture.getComponent().getClassName());
        // The cache path uses the user, the gid and only the last part of the record's
        // "alarmpic/p1.jpg".
        assertEquals("/sdcard/DCIM/ControlCam2/testalarm/alice/" + GID + "/p1.jpg", picture.getStringExtra("url"));

        // clearing the history, once confirmed, deletes the camera's cached pictures
        File cached = new File(picture.getStringExtra("url"));
        // The file must exist before clearing, so that its removal can be observed.
        cached.getParentFile().mkdirs();
        cached.createNewFile();
        // The title bar's right button asks for confirmation. The positive button confirms, and
        // idling the main looper runs whatever the confirmation posted.
        AppTestSupport.clickTitleRight(history);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cached.exists());

        // the recording plays: once the camera has the file request the controls come on
        final AlarmMediaPlay player = Robolectric.buildActivity(AlarmMediaPlay.class, play).setup().get();
        AppTestSupport.waitUntil("playback", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return player.findViewById(R.id.ima_1).isEnabled();
            }
        });
        // below the video, the time bar to choose the files in is shown
        assertTrue(player.findViewById(R.id.scalepanel).getHeight() > 0);
    }

    // an alarm's recordings in the cloud and on the camera: each one picked on the time bar plays
    @Test
    public void theRecordingPickedOnTheTimeBarPlays() throws Exception {
        // Skips the leading "0_" and keeps the yyyyMMdd digits of the alarm's day.
        String day = video.substring(2, 10);
        // Cloud file names take the form day|time--day|time--gid--04--0.owsp. This one starts at
        // 07:00, an hour before the camera file.
        String cloud = day + "|07:00:00--" + day + "|07:00:00--" + GID + "--04--0.owsp";
        String later = day + "|09:00:00--" + day + "|09:00:00--" + GID + "--04--0.owsp";
        ArrayList<String> files = new ArrayList<String>();
        files.add(cloud);
        // The camera's recording at 08:00, with "_01_1_" in place of "_01_0_".
        files.add(video.replace("_01_0_", "_01_1_"));
        files.add(later);
        Intent play = new Intent(app, AlarmMediaPlay.class).putExtra("alarmmedia", cloud).putExtra("gid", GID)
                .putStringArrayListExtra("allfilename", files);
        final AlarmMediaPlay player = Robolectric.buildActivity(AlarmMediaPlay.class, play).setup().get();
        ScalePanel timeBar = (ScalePanel) player.findViewById(R.id.scalepanel);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);

        // Picking 08:00:10 on the time bar lands just after the camera file's 08:00:00 start, so
        // playback is expected to come from the camera.
        timeBar.setCalendar(format.parse(day + "080010").getTime());
        AppTestSupport.waitUntil("playback from the camera", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return player.findViewById(R.id.ima_1).isEnabled();
            }
        });

        // Picking 09:00:10 lies just past the later cloud file's 09:00 start. The main looper is
        // idled so that the pick takes effect.
        timeBar.setCalendar(format.parse(day + "090010").getTime());
        shadowOf(Looper.getMainLooper()).idle();
        // Both fields are private. They are read to check which cloud file the player's data
        // source was pointed at, expected as "gid/" + file name.
        Field source = AlarmMediaPlay.class.getDeclaredField("mAliOSSDataSource");
        source.setAccessible(true);
        Field name = AliOSSDataSource.class.getDeclaredField("fileName");
        name.setAccessible(true);
        assertEquals(GID + "/" + later, name.get(source.get(player)));
    }

    @Test
    public void aRefreshAfterAnEmptyAnswerAsksAgain() throws Exception {
        // An empty JSON array, so the first load gets no alarms.
        startServer(false);
        DeviceAlarmMessageActivity history = open();
        ListView list = (ListView) history.findViewById(R.id.refreListView);
        // The screen shows the no_newdata toast when the answer holds no alarms.
        final String noAlarms = app.getString(R.string.no_newdata);
        AppTestSupport.waitUntil("the empty answer", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return noAlarms.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // the list's own time-out ends the first load
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // Rewrites the records file with two alarms and starts the server again before the manual
        // refresh.
        startServer(true);
        // The refresh must reach the server again instead of keeping the empty result.
        history.onRefresh();
        waitForRows(list, 2);
    }

    private DeviceAlarmMessageActivity open() {
        // Extra keys are gid, user and pwd, matching the camera registered in setUp.
        Intent intent = new Intent(app, DeviceAlarmMessageActivity.class)
                .putExtra("gid", GID).putExtra("user", "admin").putExtra("pwd", "pw");
        return Robolectric.buildActivity(DeviceAlarmMessageActivity.class, intent).setup().get();
    }

    private void startServer(boolean withAlarms) throws Exception {
        // The records file lives in the app's cache dir and is overwritten on each call.
        File records = new File(app.getCacheDir(), "alarms.json");
        FileWriter out = new FileWriter(records);
        if (withAlarms) {
            // fileType 0 marks the picture and 1 the recording. The second record's time swaps "
            // 08:" for " 09:", giving 09:00:00 on the same day.
            out.write("[{\"devId\":\"" + GID + "\",\"alarmTime\":\"" + morning + "\",\"files\":["
                    + "{\"fileName\":\"alarmpic/p1.jpg\",\"fileType\":0},"
                    + "{\"fileName\":\"" + video + "\",\"fileType\":1}]},"
                    + "{\"devId\":\"" + GID + "\",\"alarmTime\":\"" + morning.replace(" 08:", " 09:") + "\"}]");
        } else {
            out.write("[]");
        }
        out.close();
        // CloudServer serves the records from this file on the port TestServer.port() returns.
        CloudServer.start(TestServer.port(), records.getPath());
    }

    /**
     * Polls until the data rows number exactly rows; a count that passes the target and stays
     * there never satisfies it.
     */
    private static void waitForRows(final ListView list, final int rows) {
        AppTestSupport.waitUntil(rows + " alarms", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // The ListView wraps its adapter in a HeaderViewListAdapter, so the count is taken
                // from the wrapped adapter, which leaves header and footer rows out.
                return ((BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getCount() == rows;
            }
        });
    }

    private static View rowAt(ListView list, String time) {
        // The list is measured at 480x1600 exactly and laid out so it creates child views, which
        // an unattached list in Robolectric otherwise has none of.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        // Only rows currently laid out are searched. The result is null when none shows the time,
        // for example before the data arrives.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView when = (TextView) list.getChildAt(i).findViewById(R.id.time_alarm);
            if (when != null && time.equals(when.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
