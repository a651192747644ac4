/*
 * Covers the About screen, the update check at start, the web page that posts data, the relay of
 * Wi-Fi broadcasts and the share dialog. Each test gets a fresh app and a freshly started
 * CloudServer. tearDown stops that server and resets the static fields and media player state the
 * tests change. The update tests publish a build one above APP_BUILD, so the splash screen offers
 * it. The third argument to publishApp is true in the forced cases and false in the optional one.
 * The ShadowPostingWebView shadow records what the web page posts, so the test can read it back.
 */
package com.pritevo.anycam.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pritevo.anycam.AppTestSupport;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.activity.welcome.SplashActivity;
import com.pritevo.anycam.activity.welcome.WelcomeActivity;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.utils.BroadCastAction;
import com.pritevo.anycam.utils.RC4_Base64_encode_decode;
import com.pritevo.anycam.utils.SharePrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.CloudServer;

/** About screen, app update check, web page, Wi-Fi relay and share dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingWebView.class)
public class AboutUpdateWebJobsTest {
    /** The build time the app reports for itself (UpDateApkPresenter.getApkVersonCode). */
    private static final long APP_BUILD = 1464685483L;

    /**
     * Holds the APK files the server offers; JUnit removes them after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public final TestRule pushWork = AppTestSupport.endsPushWork();
    private Application app;

    @Before
    public void setUp() {
        // The later steps all build intents from this app and grant permissions on it, including
        // launch().
        app = AppTestSupport.freshApp();
        // a fresh server in this test's class loader, so that it can be given an app build
        CloudServer.stop();
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // the offered build must not reach other tests' splash screens
        CloudServer.stop();
        // Resets the statics these tests set. NoLogin is set by the About test, and userName and
        // the media provider by the share test.
        Constants.NoLogin = false;
        Constants.userName = null;
        ShadowMediaPlayer.resetStaticState();
    }

    @Test
    public void aboutFromTheSideMenuShowsTheInstalledVersion() {
        // Set before MainActivity is built so the side menu can be reached; tearDown clears it
        // again.
        Constants.NoLogin = true;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.slidemenu_about).performClick();
        // The About item only starts an activity, so the test builds that activity itself from the
        // recorded intent.
        SoftAboutActivity about = AppTestSupport.open(AppTestSupport.nextStarted("the about screen"));

        // The About screen must show exactly this version label for the installed build.
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_appversion)).getText().toString());
        // the title bar's back arrow closes the screen
        ((android.view.ViewGroup) about.findViewById(R.id.titlebar)).getChildAt(0).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void forcedUpdateAtStartDownloadsTheApkAndOpensTheInstaller() throws Exception {
        // ISO-8859-1 maps each character to one byte. The file on disk therefore holds exactly
        // these bytes, which are compared with the download later.
        byte[] apk = "PK\3\4 a newer build".getBytes("ISO-8859-1");
        File file = folder.newFile("anycam-2.apk");
        Files.write(file.toPath(), apk);
        // APP_BUILD + 1 is newer than the app's own build, so the start-up check offers it.
        CloudServer.publishApp("atcloud", APP_BUILD + 1, true, file.getPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // launch() switches off the first-open notice, so the first AlertDialog that appears is
        // the update dialog.
        SplashActivity splash = launch();
        AlertDialog dialog = updateDialog();
        assertEquals(splash.getString(R.string.version_upgrade), shadowOf(dialog).getTitle().toString());
        // forced: no way past it but the update
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Accepting the update starts the download of the published file.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent install = AppTestSupport.nextStarted("the installer");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer intent points at the downloaded file, and its bytes must equal those the
        // server published.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // The splash screen stays open behind the installer, because a forced update gives no way
        // forward.
        assertFalse(splash.isFinishing());
    }

    @Test
    public void aFailedDownloadClosesTheProgressAndSaysSo() throws Exception {
        File file = folder.newFile("anycam-2.apk");
        // The offer is published while the file still exists; deleting it afterwards makes the
        // download itself fail.
        CloudServer.publishApp("atcloud", APP_BUILD + 1, true, file.getPath());
        // the server has lost the file it offers
        file.delete();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        SplashActivity splash = launch();
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Failing the download must both show the network-failure toast and close the progress
        // dialog.
        AppTestSupport.waitForToast(splash.getString(R.string.network_fail_try));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void optionalUpdateDeclinedGoesOnToTheGuide() throws Exception {
        // false publishes an optional update, so the dialog keeps its negative button.
        CloudServer.publishApp("atcloud", APP_BUILD + 1, false, folder.newFile("anycam-2.apk").getPath());

        SplashActivity splash = launch();
        // Declining the update lets start-up go on as usual, to the guide.
        updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        assertEquals(WelcomeActivity.class.getName(),
                AppTestSupport.nextStarted("the guide").getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void webPagePostsTheEncodedStringToItsUrl() {
        // The same URL is both handed to the page and expected as the posted address.
        String url = Constants.ServerURL + "/pay.php";
        Intent intent = new Intent(app, WebActvity.class).putExtra(WebActvity.POST_URL, url)
                .putExtra(WebActvity.POST_STRING, "{\"ua\":\"alice\"}").putExtra("title", "Cloud storage");
        WebActvity page = Robolectric.buildActivity(WebActvity.class, intent).setup().get();

        View titlebar = page.findViewById(R.id.titlebar);
        // The title is found by searching the title bar's views for the text, with no view id.
        assertTrue(hasText(titlebar, "Cloud storage"));
        ShadowPostingWebView web = Shadow.extract((WebView) page.findViewById(R.id.webview));
        assertEquals(url, web.postedUrl);
        // The posted body is the RC4_Base64 encoding of POST_STRING, so decoding it must give back
        // the JSON unchanged.
        assertEquals("{\"ua\":\"alice\"}", new RC4_Base64_encode_decode().decode(new String(web.postedData)));
    }

    @Test
    public void wifiStateIsRelayedAndAFailedLoginIsRetriedOnceConnected() {
        // Marks the network as failed before the broadcasts arrive, so a connection has a failure
        // to retry. It is cleared afterwards so later code does not see it.
        returnCodeResolve.isNetError = true;
        // These two system broadcasts act out Wi-Fi being switched on and then connecting.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED)));
        // One second of looper time lets the receivers, and any work they post, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        returnCodeResolve.isNetError = false;

        // Only the actions are compared. The list is also used as the failure message, so every
        // broadcast sent is shown if one is missing.
        List<String> sent = new ArrayList<String>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            sent.add(i.getAction());
        }
        assertTrue(sent.toString(), sent.contains(BroadCastAction.opentWifiAction));
        assertTrue(sent.toString(), sent.contains(BroadCastAction.connectedWifiAction));
        assertTrue(sent.toString(), sent.contains(BroadCastAction.openNetwordConnected));
    }

    @Test
    public void shareQuestionAsksYesOrNoAndCloses() {
        // The share dialog needs a user name; tearDown resets it.
        Constants.userName = "alice";
        // the phone plays the alert tone the dialog starts with
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // Each sound is reported as lasting 300 ms with no preparation delay, so the
                // dialog's tone can play.
                return new ShadowMediaPlayer.MediaInfo(300, 0);
            }
        });
        // ACTION_SHOW_ASK_SHARE selects the yes/no layout rather than the single-button one.
        Intent intent = new Intent(app, DialogActivity.class).putExtra(DialogActivity.ACTION, DialogActivity.ACTION_SHOW_ASK_SHARE)
                .putExtra(DialogActivity.CONTENT, "bob shares Camera 1 with you").putExtra("gid", "AAAA-000001")
                .putExtra("email", "bob@mail.example");
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();

        assertEquals(View.VISIBLE, dialog.findViewById(R.id.yes_or_no_rl).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.sure_rl).getVisibility());
        assertEquals("bob shares Camera 1 with you", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        // Answering yes hides the footer and closes the dialog.
        dialog.findViewById(R.id.yes).performClick();
        assertEquals(View.GONE, dialog.findViewById(R.id.footer_view).getVisibility());
        assertTrue(dialog.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the app as its launcher icon does, permissions allowed, past the first-open notice. */
    private SplashActivity launch() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.RECEIVE_BOOT_COMPLETED);
        // Skips the first-open notice, so updateDialog() does not pick up that dialog instead of
        // the update dialog.
        SharePrefsUtils.setFirstOpen(app, false);
        return AppTestSupport.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Waits until any AlertDialog exists, then returns the latest one. It relies on launch()
     * having kept other dialogs away.
     */
    private static AlertDialog updateDialog() {
        AppTestSupport.waitUntil("the update dialog", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Depth-first search that returns true at the first TextView whose text matches exactly.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
