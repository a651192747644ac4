package com.pritevo.anycam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.jaldezo.ltfbapush.main.LTFBAPushService;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.activity.user.ForgotPasswordActivity;
import com.pritevo.anycam.activity.user.LoginActivity;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.model.impl.RegisteredModel;
import com.pritevo.anycam.utils.HttpUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import server.CloudServer;

/** What the tests share: the server stand-in, requests to it as the app makes them, and driving the app's screens. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Starts the cloud server stand-in where the anycam.server setting points, unless it answers there. */
    public static synchronized void startServer() {
        int port = TestServer.port();
        try (java.net.Socket running = new java.net.Socket("127.0.0.1", port)) {
            return;
        } catch (java.io.IOException notRunning) {
            CloudServer.start(port);
        }
    }

    /** Sends one request to the server as the app builds it, and returns the decoded reply. */
    public static JSONObject request(int key, String body) throws Exception {
        String reply = HttpUtil.getInstance().post(Constants.ServerURL + Constants.addrMap.get(key), body);
        return new JSONObject(JsonGenerator.getInstance().getDecodeString(reply));
    }

    /** Sends keys and values to a path of the server in the app's encoding, and returns the decoded reply. */
    public static JSONObject request(String path, String[] keys, String[] values) throws Exception {
        String body = new String(JsonGenerator.encode_decode.encode(
                JsonGenerator.getInstance().create(keys, values).toString()));
        return new JSONObject(JsonGenerator.getInstance().getDecodeString(
                HttpUtil.getInstance().post(Constants.ServerURL + path, body)));
    }

    /** Makes an account through the app's own sign-up request. */
    public static void signUp(String name, String password, String question, String answer) throws Exception {
        assertEquals("5", request(Constants.USER_REGISTER, JsonGenerator.getInstance().getRegisteredJson(
                new RegisteredModel(name, password, "token", "2", "3", question, answer))).getString("re"));
    }

    /** Logs in on the login page; returns the intent of the screen it opens. */
    public static Intent logIn(String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username, name);
        type(login, R.id.password, password);
        click(login, R.id.userlogin);
        return nextStarted("the main screen");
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

    /** Asks the forgot-password page for the account's security question and waits until it shows it. */
    public static void askQuestion(final ForgotPasswordActivity forgot, String name, final String question) {
        type(forgot, R.id.username, name);
        click(forgot, R.id.next);
        waitUntil("the question", new Condition() {
            @Override
            public boolean holds() {
                return question.equals(((TextView) forgot.findViewById(R.id.tv_question)).getText().toString());
            }
        });
    }

    /** Taps the right icon of a screen's title bar. */
    public static void clickTitleRight(Activity screen) {
        ViewGroup right = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.titlebar)).getChildAt(2);
        right.getChildAt(right.getChildCount() - 1).performClick();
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

    /**
     * The main screen asks the push services for tokens on its own timers, also once it is gone,
     * and each ask turns the FCM channel off where Play services are missing. After each test this
     * rule waits until the running push registrations and timer ticks have ended, then stops the
     * timers of the main screens that the test opened, so that no push work runs into the next test.
     */
    public static TestRule endsPushWork() {
        return new ExternalResource() {
            private final List<Activity> mainScreens = new ArrayList<Activity>();
            private final Application.ActivityLifecycleCallbacks opened = new Application.ActivityLifecycleCallbacks() {
                public void onActivityCreated(Activity activity, Bundle state) {
                    if (activity instanceof MainActivity) {
                        mainScreens.add(activity);
                    }
                }

                public void onActivityStarted(Activity activity) {
                }

                public void onActivityResumed(Activity activity) {
                }

                public void onActivityPaused(Activity activity) {
                }

                public void onActivityStopped(Activity activity) {
                }

                public void onActivitySaveInstanceState(Activity activity, Bundle state) {
                }

                public void onActivityDestroyed(Activity activity) {
                }
            };

            @Override
            protected void before() {
                RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(opened);
                // neither push service gives a token here: the wait for one is kept short
                LTFBAPushService.getSingleton().setSubscribeTimeoutMS(300);
            }

            @Override
            protected void after() {
                waitUntil("the push work", new Condition() {
                    public boolean holds() {
                        return !pushWorkRunning();
                    }
                });
                for (Activity main : mainScreens) {
                    for (String timer : new String[] {"pushQueryTimer", "pushQueryTimer2"}) {
                        Timer running = ReflectionHelpers.getField(main, timer);
                        if (running != null) {
                            running.cancel();
                        }
                    }
                }
                // a tick that had begun ends; the main looper is left alone, so that nothing starts new timers
                while (pushWorkRunning()) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        };
    }

    /** Whether a main screen's timer is in a tick, or a push registration waits for tokens or is sent. */
    private static boolean pushWorkRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            String name = thread.getKey().getName();
            if (name.startsWith("OkHttp http")) {
                return true;
            }
            for (StackTraceElement frame : thread.getValue()) {
                String type = frame.getClassName();
                if (name.startsWith("Timer-") && type.startsWith(MainActivity.class.getName())
                        || type.equals(LTFBAPushService.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
