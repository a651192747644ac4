/*
 * Exercises the recording timeline under Robolectric: the ruler panel that turns horizontal drags
 * into a time and reports the file found there, and the TestSplit parsers that turn name lists
 * into timed files. Times are written as yyyyMMddHHmmss text and converted in the default time
 * zone both ways, so expectations are compared as the same text. The panel test drives touch
 * events straight into a panel laid out 1200 pixels wide; the parser tests feed maps holding a
 * fileName and gid.
 */
package com.pritevo.anycam.views.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.test.core.app.ApplicationProvider;

import com.pritevo.anycam.views.timeline.bean.Data;
import com.pritevo.anycam.views.timeline.utilsforTL.TestSplit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/** The recording timeline: where on the ruler a time stands, files found there, and days that end. */
@RunWith(RobolectricTestRunner.class)
public class TimelineRulesTest {

    /**
     * Parses in the default time zone, the same one text uses, so round trips match wherever the
     * test runs.
     */
    private static long at(String yyyyMMddHHmmss) throws Exception {
        return new SimpleDateFormat("yyyyMMddHHmmss").parse(yyyyMMddHHmmss).getTime();
    }

    private static String text(long millis) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(millis);
    }

    private static TVideoFile file(String name, String start, String end) throws Exception {
        TVideoFile f = new TVideoFile();
        f.fileName = name;
        f.setStartTimeInMills(at(start));
        f.setEndTimeTnMills(at(end));
        return f;
    }

    /**
     * Down, one move and up with the same timestamp, so the panel sees the whole distance as a
     * single step and is released at the end point.
     */
    private static void drag(ScalePanel panel, float from, float to) {
        long now = SystemClock.uptimeMillis();
        panel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 10, 0));
        panel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to, 10, 0));
        panel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to, 10, 0));
    }

    /**
     * Every entry carries gid G1, matching the camera named in the cloud file names below.
     */
    private static ArrayList<HashMap<String, Object>> names(String... names) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        for (String n : names) {
            HashMap<String, Object> item = new HashMap<>();
            item.put("fileName", n);
            item.put("gid", "G1");
            list.add(item);
        }
        return list;
    }

    @Test
    public void draggingTheRulerMovesTheTimeAndTheFileUnderTheCentreIsChosen() throws Exception {
        final List<String> chosen = new ArrayList<>();
        final List<Long> released = new ArrayList<>();
        ScalePanel panel = new ScalePanel(ApplicationProvider.getApplicationContext());
        panel.layout(0, 0, 1200, 100);
        panel.setValueChangeListener(new ScalePanel.OnPannelValueChangeListener() {
            public void onValueChangeEnd(Calendar c) {
                released.add(c.getTimeInMillis());
            }

            public void onValueChange(float offset) {
            }

            public void onValueChangeAndGetFileName(String fileName) {
                chosen.add(fileName);
            }
        });
        panel.setCalendar(at("20261217095000")); // first, so that the clock's own time never lands on a file
        panel.setTimeData(new ArrayList<>(Arrays.asList(file("a", "20261217100000", "20261217101000"),
                file("b", "20261217110000", "20261217113000"), file("c", "20261217113000", "20261217114000"))));
        // 09:50 lies before a, so loading the files reports nothing.
        assertTrue(chosen.isEmpty());

        // the whole width is two hours: a quarter of it to the left is half an hour on
        drag(panel, 600, 300);
        // 300 px left is a quarter of 1200 px, so 30 minutes on: 09:50 becomes 10:20, after a ends
        // at 10:10 and before b, so nothing is chosen but the release is reported.
        assertEquals("20261217102000", text(panel.mCalendar.getTimeInMillis()));
        assertEquals(Arrays.asList(at("20261217102000")), released);
        assertTrue(chosen.isEmpty());

        drag(panel, 600, 0);
        // 600 px left is an hour on: 10:20 becomes 11:20, inside b.
        assertEquals("20261217112000", text(panel.mCalendar.getTimeInMillis()));
        assertEquals(Arrays.asList("b"), chosen);
        assertEquals("b", panel.getCurrentFile().fileName);

        // back into the first file, to the right; staying in it tells nothing new
        drag(panel, 0, 730);
        drag(panel, 600, 610);
        // 730 px right is 73 minutes back, 11:20 to 10:07, into a; the next 10 px is one minute
        // more, to 10:06, still in a, so "a" is reported once.
        assertEquals("20261217100600", text(panel.mCalendar.getTimeInMillis()));
        assertEquals(Arrays.asList("b", "a"), chosen);

        // playing on goes file after file, also into c, which begins where b ends
        panel.playNextVideoFile();
        panel.playNextVideoFile();
        // From a the next file is b, then c, which starts the same second b ends; each step adds
        // its name.
        assertEquals(Arrays.asList("b", "a", "b", "c"), chosen);
        assertEquals("c", panel.getCurrentFile().fileName);
    }

    @Test
    public void recordingsThatCrossMidnightEndOnTheNextDay() throws Exception {
        // Adding 20 seconds to 23:59:50 on the last day of the year carries into the day, month
        // and year.
        assertEquals("20270101000010", TestSplit.getEndTime("20261231235950", "20"));
        assertEquals(20, new Data(2026, 12, 31, 23, 59, 50).getMuch(new Data(2027, 1, 1, 0, 0, 10)));

        // a camera's file from 23:50 to 00:10 covers midnight
        ArrayList<TVideoFile> files = TestSplit.getTimeVideo_File(
                names("night.h264,1,2026-12-31 23:50:00,2027-1-1 0:10:00", "broken,1,yesterday,today"), "_");
        // The entry whose times do not parse is left out, so one file remains.
        assertEquals(1, files.size());
        Calendar midnight = Calendar.getInstance();
        midnight.setTimeInMillis(at("20270101000000"));
        assertTrue(files.get(0).isWithinTime(midnight));
        // 23:50 to 00:10 is 20 minutes, 1,200,000 ms.
        assertEquals(20 * 60000, files.get(0).getEndTimeTnMills() - files.get(0).getStartTimeInMills());

        // the last cloud file lasts 30 s, into the next day
        ArrayList<TVideoFile> cloud = TestSplit.getTimeVideo_CloudFile(
                names("G1/20261231|23:59:45--20261231|23:59:45--G1--01--0.owsp"), "--");
        // A lone last cloud file gets 30 seconds: 23:59:45 plus 30 s is 00:00:15 the next day.
        assertEquals("20270101000015", text(cloud.get(0).getEndTimeTnMills()));
    }

    @Test
    public void aCloudFileEndsWhereTheNextBeginsWithinItsLimits() throws Exception {
        // "too--short.owsp" splits into too few parts and is dropped, leaving four files.
        ArrayList<TVideoFile> cloud = TestSplit.getTimeVideo_CloudFile(names(
                "too--short.owsp",
                "G1/20261217|08:00:00--20261217|08:00:00--G1--04--0.owsp",
                "G1/20261217|08:04:00--20261217|08:04:00--G1--01--0.owsp",
                "G1/20261217|08:20:00--20261217|08:20:00--G1--04--0.owsp",
                "G1/20261217|08:40:00--20261217|08:40:00--G1--04--0.owsp"), "--");
        assertEquals(4, cloud.size());
        // continuous recording runs to the next file
        assertEquals("20261217080400", text(cloud.get(0).getEndTimeTnMills()));
        // 08:00 to the next file at 08:04 is 4 minutes, under the cap, so the span runs to 08:04.
        assertEquals("04", cloud.get(0).recordType);
        // an alarm clip more than 5 minutes before the next one lasts 30 s
        assertEquals("20261217080430", text(cloud.get(1).getEndTimeTnMills()));
        // The next file is 16 minutes after 08:04, so this alarm clip stops at 08:04:30.
        assertEquals("01", cloud.get(1).recordType);
        // no span is longer than 10 minutes
        assertEquals("20261217083000", text(cloud.get(2).getEndTimeTnMills()));
        // 08:20's next file is 20 minutes away, so its span is cut to 08:30; the last file, though
        // type 04, gets 30 s.
        assertEquals("20261217084030", text(cloud.get(3).getEndTimeTnMills()));
    }

    @Test
    public void eachCloudRecordingInAMixedListKeepsItsOwnName() throws Exception {
        String first = "G1/20261217|08:00:00--20261217|08:00:00--G1--04--0.owsp";
        String second = "G1/20261217|09:00:00--20261217|09:00:00--G1--01--0.owsp";
        // The mixed parser gets "_" as separator, yet each cloud name must come back whole; the
        // files are told apart by start time.
        ArrayList<TVideoFile> files = TestSplit.getTimeVideo_FileBothLocalAndCloud(names(first, second), "_");
        assertEquals(2, files.size());
        for (TVideoFile f : files) {
            String start = text(f.getStartTimeInMills());
            assertEquals(start.equals("20261217080000") ? first : second, f.fileName);
        }
    }
}
