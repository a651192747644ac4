/*
 * Drives the app's start-up under Robolectric and checks which screen SplashActivity starts next.
 * Each test opens the app through its launcher intent with the splash screen's permissions already
 * granted. One test server is started for the whole class. The tests cover three cases: a first
 * run, where the guide follows the first-open dialog; a version check answered late, where the
 * guide opens once; and a saved account, where the main screen opens.
 */
package com.pritevo.anycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.activity.welcome.SplashActivity;
import com.pritevo.anycam.activity.welcome.WelcomeActivity;
import com.pritevo.anycam.utils.SharePrefsUtils;
import com.pritevo.anycam.utils.UserInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The launcher intent → SplashActivity → the guide, or the main screen for a saved account. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs once before any test in the class, so every splash screen below has a server to ask.
     */
    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    /** Opens the app as its launcher icon does, with SplashActivity's permissions allowed. */
    private SplashActivity launch() {
        // Tests that save preferences before calling launch() use this same Application, so the
        // splash screen sees those values when it is created.
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted before the activity is built, so its permission checks pass
        // from the start.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.RECEIVE_BOOT_COMPLETED);
        // The intent is resolved from the package rather than naming SplashActivity. If the
        // launcher entry pointed anywhere else, the cast that open's return value goes through
        // would fail.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return AppTestSupport.open(launcher);
    }

    @Test
    public void withoutSavedAccountTheGuideFollowsTheFirstOpenDialog() {
        // Nothing is saved before launching, so the app sees a first open with no stored account.
        SplashActivity splash = launch();

        // first open on API 28+: the background notice, with only its yes and no buttons
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.sure_rl).getVisibility());
        // the user goes on without the settings
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();

        // Pressing no on the notice leads to the guide. The splash screen then finishes, so
        // pressing back cannot return to it.
        Intent next = AppTestSupport.nextStarted("the guide");
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aVersionAnswerAfterTheWaitOpensTheGuideOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With first open switched off, no notice dialog stands between the splash screen and its
        // next step.
        SharePrefsUtils.setFirstOpen(app, false);
        final List<Runnable> requests = new ArrayList<Runnable>();
        // AsyncTask work is collected in the list instead of being run, so the version request
        // stays unanswered until the test releases it.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);

        launch();
        // the version check has not been answered when the three seconds are up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        // Each held request runs on its own thread and is joined before the next one starts. The
        // requests therefore finish in list order and off the main looper.
        for (Runnable request : requests) {
            Thread answer = new Thread(request);
            answer.start();
            answer.join();
        }

        // After both the timeout and the late answer, exactly one guide start is waiting to be
        // taken.
        assertEquals(WelcomeActivity.class.getName(),
                AppTestSupport.nextStarted("the guide").getComponent().getClassName());
        // Three more seconds of looper time pass with no further start. The late answer must not
        // open the guide a second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withSavedAccountTheMainScreenOpens() {
        Application app = RuntimeEnvironment.getApplication();
        // A stored last user sends the splash screen to the main screen instead of the guide.
        UserInfo.saveLastUser("alice@mail.example", "Secret123", app);
        SharePrefsUtils.setFirstOpen(app, false);

        launch();

        Intent next = AppTestSupport.nextStarted("the main screen");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
