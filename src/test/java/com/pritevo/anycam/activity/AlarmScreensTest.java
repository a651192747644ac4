/*
 * Opens each alarm-related screen with an Intent built in the test and checks what it shows, sends
 * or stores. setUp makes every sound play for 300 ms and sets a user name; tearDown undoes both.
 * Lists are measured and laid out by hand so their rows exist as child views. Buttons without ids
 * are found by their text. The ringtone preview is checked through reflection on SoundNotify2's
 * static fields.
 */
package com.pritevo.anycam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.test.core.app.ApplicationProvider;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.activity.message.AlarmMessage;
import com.pritevo.anycam.activity.message.ImageShower;
import com.pritevo.anycam.activity.message.MessageListActivity;
import com.pritevo.anycam.activity.message.NotificationSoundVibrationActivity;
import com.pritevo.anycam.notification.SoundNotify2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

/**
 * The alarm-related screens, each opened with the Intent the app sends it: the device-information
 * dialog of a control push, the ringtone chooser, the vibration switches, the recent alarms and
 * the picture viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmScreensTest {

    /**
     * Each Intent and each resource read below uses this application context.
     */
    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() {
        // The phone plays any sound it is given for 300 ms.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(300, 0);
            }
        });
        // A stored user name lets the device-information dialog stay open; one test clears it to
        // check the other case.
        Constants.userName = "alice";
    }

    @After
    public void tearDown() {
        ShadowMediaPlayer.resetStaticState();
        Constants.userName = null;
    }

    @Test
    public void deviceInfoChangeDialogShowsTheTextAndTellsTheApp() {
        // The extras use literal keys, matching those the sender of this dialog writes.
        Intent intent = new Intent(app, DialogActivity.class);
        intent.putExtra("content", "Camera 1 was shared with you");
        intent.putExtra("action", "actionDeviceInfoChange");
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();

        assertEquals("Camera 1 was shared with you", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.sure_rl).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.yes_or_no_rl).getVisibility());
        // The last broadcast sent must be the device-information change, so the dialog tells the
        // rest of the app as soon as it opens.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.pritevo.controlcam2.deivceinfochange", sent.get(sent.size() - 1).getAction());

        // Confirming with the single button closes the dialog.
        dialog.findViewById(R.id.sure_bt).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void deviceInfoChangeDialogWithNoUserStoredCloses() {
        // Without a user the dialog closes at once, without waiting for a tap.
        Constants.userName = null;
        Intent intent = new Intent(app, DialogActivity.class);
        intent.putExtra("content", "Camera 1 was shared with you");
        intent.putExtra("action", "actionDeviceInfoChange");
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();

        assertTrue(dialog.isFinishing());
    }

    @Test
    public void theSoundIdsTheCodeWritesAsNumbersAreTones() throws Exception {
        // 2131558400/1/4: the motion channel, doorbell channel and message sounds.
        for (int id : new int[]{2131558400, 2131558401, 2131558404}) {
            // The ids are opened as raw resources. Each must exist and start with a RIFF header,
            // so each is a tone file.
            InputStream in = app.getResources().openRawResource(id);
            byte[] head = new byte[4];
            // read returns 4 only if the resource holds at least four bytes.
            assertEquals(4, in.read(head));
            in.close();
            assertEquals("RIFF", new String(head, "US-ASCII"));
        }
        // Two of the literal ids must equal the generated constants. If the ids shift, this fails
        // here instead of the code playing another sound.
        assertEquals(R.raw.alarm_motion, 2131558400);
        assertEquals(R.raw.alarm_ring, 2131558401);
    }

    @Test
    public void chosenRingtoneIsPreviewedAndSaved() throws Exception {
        RingtoneActivity screen = Robolectric.buildActivity(RingtoneActivity.class).setup().get();
        // Tapping the ring row shows the ringtone list.
        screen.findViewById(R.id.rl_ring).performClick();
        ListView list = (ListView) screen.findViewById(R.id.list2);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Without a measure and layout pass the list creates no child rows, and getChildAt would
        // return null.
        layOut(list);
        assertEquals(Constants.rings.size(), list.getAdapter().getCount());

        // Position 1 is the second entry, so the preview must be ring2.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Runs the posted click handling so the preview has started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.raw.ring2, previewSound());

        findByText(screen.getWindow().getDecorView(), screen.getString(R.string.save_)).performClick();
        // Saving stores index 1, and the label shows it counted from one, as the ringtone word
        // followed by 2.
        assertEquals(1, Constants.getRingsNum(screen));
        assertEquals(screen.getString(R.string.ringtone) + 2,
                ((TextView) screen.findViewById(R.id.tv_ring_num)).getText().toString());
        // After saving, the screen returns to its first page.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.page0).getVisibility());
    }

    @Test
    public void vibrationSwitchesAreKept() {
        NotificationSoundVibrationActivity screen =
                Robolectric.buildActivity(NotificationSoundVibrationActivity.class).setup().get();
        ((ToggleButton) screen.findViewById(R.id.button_doorbell_vibrator)).performClick();

        // Only the doorbell switch turns on; the general vibration flag stays off.
        assertTrue(Constants.doorbellVibrator);
        assertFalse(Constants.isVibrator);
        // Clearing the static and reading it back through getDoorbellVibrator(app) shows the value
        // was stored, not only held in memory.
        Constants.doorbellVibrator = false;
        assertTrue(Constants.getDoorbellVibrator(app));
    }

    @Test
    public void recentAlarmsAreListedOnceEach() {
        LinkedList<AlarmMessage> recent = new LinkedList<AlarmMessage>();
        recent.add(new AlarmMessage("text", "Door", "0", "2026-12-17  08:00:00", "cam00001", "PIR", "1"));
        // the same alarm again, as the second push channel delivers it
        recent.add(new AlarmMessage("text", "Door", "0", "2026-12-17  08:00:00", "cam00001", "PIR", "1"));
        recent.add(new AlarmMessage("text", "Gate", "1", "2026-12-17  08:05:00", "cam00002", "Ring", "14"));
        ((GlnkApplication) app).setAlarmMessageList(recent);

        MessageListActivity screen = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.messagelistView);
        layOut(list);
        // The two identical records give one row, so three records make two rows.
        assertEquals(2, list.getAdapter().getCount());
        String names = "";
        // Names are joined with a trailing ";" so contains() matches whole names only.
        for (int i = 0; i < list.getChildCount(); i++) {
            names += ((TextView) list.getChildAt(i).findViewById(R.id.devicename)).getText() + ";";
        }
        assertTrue(names.contains("Door;") && names.contains("Gate;"));

        // Clear must empty both the list on screen and the application's stored alarm list.
        findByText(screen.getWindow().getDecorView(), screen.getString(R.string.clear)).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(((GlnkApplication) app).getAlarmMessageList().isEmpty());
    }

    @Test
    public void alarmPictureIsShownAndATapClosesIt() throws Exception {
        File picture = new File(app.getCacheDir(), "alarm.png");
        FileOutputStream out = new FileOutputStream(picture);
        // Writes a real 4×3 PNG, so the viewer has a file to decode.
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent intent = new Intent(app, ImageShower.class).putExtra("url", picture.getPath());
        ImageShower shower = Robolectric.buildActivity(ImageShower.class, intent).setup().get();

        ImageView image = (ImageView) shower.findViewById(R.id.image_shower);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // A width of 4 shows the viewer decoded the given file.
        assertEquals(4, shown.getWidth());
        // A tap anywhere on the picture closes the viewer.
        image.performClick();
        assertTrue(shower.isFinishing());
    }

    /** The sound the last preview plays; fails unless it is playing. */
    private static int previewSound() throws Exception {
        // Reads SoundNotify2's static instance, then its player and resource id. The player must
        // be in the STARTED state, or the assertion fails before the id is returned.
        Field last = SoundNotify2.class.getDeclaredField("soundNotify");
        last.setAccessible(true);
        Object notify = last.get(null);
        Field player = SoundNotify2.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((MediaPlayer) player.get(notify)).getState());
        Field resId = SoundNotify2.class.getDeclaredField("resId");
        resId.setAccessible(true);
        return (Integer) resId.get(notify);
    }

    private static void layOut(View view) {
        // Exact 480×800 specs give every list a fixed size, so rows are created the same way each
        // run.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /**
     * Like a text search, but returns the first matching view so the test can click it.
     * contentEquals compares any CharSequence, styled text included.
     */
    private static View findByText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
