/*
 * Drives a start of the app under Robolectric with native graphics. It starts the cloud server,
 * grants the listed permissions and builds the activity named by the package's launcher intent.
 * Then, for a set number of steps, it builds each activity that the last one starts, tapping "no"
 * on a dialog that has that button. It prints the texts of the last activity's window and writes a
 * picture of that window to a file.
 */
package com.pritevo.anycam;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the start (README): starts the cloud server stand-in, launches the app through
 * its launcher intent with the permissions it asks for granted, follows each activity it starts
 * (at most -Dlaunch.steps of them; on the first-open notice it taps "no"), then prints the activity shown with its visible texts and
 * writes a PNG of its window to target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.RECEIVE_BOOT_COMPLETED);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = null;
        // The launch.steps system property sets how many activities are built, with 2 as the
        // default: the launcher activity, then the one it starts. The loop also ends when no next
        // intent arrives.
        for (int step = Integer.getInteger("launch.steps", 2); intent != null && step > 0; step--) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("Shown: " + type.getName());
            // Advances the main looper by three seconds so that posted work and timers run, such
            // as the showing of a dialog.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog:");
                printTexts(dialog.getWindow().getDecorView());
                // Dialogs without a no button are only printed.
                View no = dialog.findViewById(R.id.no);
                if (no != null) { // the first-open notice: a person goes on without the settings
                    no.performClick();
                    shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                }
            }
            // Cleared so that the loop's check below stops once the wait finds no new activity.
            intent = null;
            // Up to 100 rounds, each advancing the looper 50 ms and sleeping 50 ms of real time,
            // so the app's background threads get about five seconds to start the next activity.
            for (int wait = 0; intent == null && wait < 100; wait++) { // the app's timers and threads
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
        // Needs at least one step to have run, since shown is set only inside the loop.
        View window = shown.getWindow().getDecorView();
        System.out.println("Activity: " + shown.getClass().getName());
        printTexts(window);
        // The window is measured and laid out at exactly 1080×1920, the size of the bitmap it is
        // drawn into, so the whole window fills the picture.
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory has to exist for
        // the file to open.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window picture: target/launch.png");
    }

    private static void printTexts(View view) {
        // isShown is false for a view inside a hidden parent too, so this cuts off whole hidden
        // subtrees.
        if (!view.isShown()) {
            return;
        }
        // TextView subclasses such as buttons and edit fields are printed too; empty texts are
        // skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
