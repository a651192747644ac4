package com.pritevo.anycam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.pritevo.anycam.api.bean.DeviceInfo;

import java.time.Duration;
import java.util.ArrayList;

import server.CloudServer;

/** What the account tests share: the server stand-in, and driving the app's screens. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Starts the cloud server stand-in where the anycam.server setting points, unless it answers there. */
    public static synchronized void startServer() {
        String host = System.getProperty("anycam.server");
        int port = Integer.parseInt(host.substring(host.lastIndexOf(':') + 1));
        try (java.net.Socket running = new java.net.Socket("127.0.0.1", port)) {
            return;
        } catch (java.io.IOException notRunning) {
            CloudServer.start(port);
        }
    }

    /**
     * The app as a new process finds it (its static session state from earlier tests cleared),
     * with the phone identity that GlnkApplication reads once READ_PHONE_STATE is allowed.
     */
    public static GlnkApplication freshApp() {
        GlnkApplication.HAS_LOGIN = false;
        Constants.NoLogin = false;
        Constants.loginFail = false;
        Constants.isAutoLogin = false;
        Constants.userName = null;
        Constants.USER_NAME = null;
        Constants.passWord = null;
        Constants.listServer = new ArrayList<DeviceInfo>();
        GlnkApplication app = (GlnkApplication) RuntimeEnvironment.getApplication();
        app.getPhoneimei();
        return app;
    }

    /** Runs the main looper (and lets the app's background threads work) until done holds. */
    public static void waitUntil(String what, Condition done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public interface Condition {
        boolean holds();
    }

    /** Waits for the next activity the app starts, and returns its intent. */
    public static Intent nextStarted(String what) {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] next = new Intent[1];
        waitUntil(what, new Condition() {
            @Override
            public boolean holds() {
                next[0] = shadowOf(app).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Creates and shows the activity that an intent started by the app names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** Waits until the given string resource is the latest toast. */
    public static void waitForToast(final String text) {
        waitUntil("toast \"" + text + "\"", new Condition() {
            @Override
            public boolean holds() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
