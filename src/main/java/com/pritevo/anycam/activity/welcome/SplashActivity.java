/*
 * Launch screen that controls startup. It finishes a duplicate launcher start, stops on devices
 * the client library rejects, and asks for runtime permissions. On the first open on API 28 or
 * higher, it may first send the user to this app's settings page. It then stores device IDs and a
 * language code and asks for a version check. init is reached either from the check's answer or
 * from the delayed NoVersonResult fallback, and it routes to the guide or main screen depending on
 * whether a last user name and password are stored. mHandler carries every timed step.
 */
package com.pritevo.anycam.activity.welcome;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.GlnkApplication;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.activity.device.PresnenterCallBack;
import com.pritevo.anycam.activity.main.MainActivity;
import com.pritevo.anycam.api.network.JsonGenerator;
import com.pritevo.anycam.api.network.returnCodeResolve;
import com.pritevo.anycam.api.threadpool.MyThreadPool;
import com.pritevo.anycam.presenter.impl.UpDateApkPresenter;
import com.pritevo.anycam.utils.DialogAllCueUtils;
import com.pritevo.anycam.utils.SharePrefsUtils;
import com.pritevo.anycam.utils.UserInfo;

import glnk.client.GlnkClient;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

@SuppressLint("HandlerLeak")
public class SplashActivity extends BaseActivity implements PresnenterCallBack, EasyPermissions.PermissionCallbacks {

    /**
     * Also used as a Handler message code, so it must stay distinct from GO_HOME, GO_GUIDE and
     * GO_MAIN.
     */
    public static final int NoVersonResult = 1003;
    private static final String TAG = "SplashActivity";
    /**
     * 延迟1.5秒
     */
    private static final long SPLASH_DELAY_MILLIS = 1500;
    /**
     * Handler message codes; each one routes to the matching go method in handleMessage.
     */
    private static final int GO_HOME = 1000;
    private static final int GO_GUIDE = 1001;
    private static final int GO_MAIN = 1002;
    private static final long NoVersonResult_DELAY_MILLIS = 3000;
    /**
     * The whole array is checked again in the grant and deny callbacks, so a single missing entry
     * keeps startup blocked.
     */
    private String[] perms;
    private UpDateApkPresenter presenter;
    /**
     * Only the permission dialog is kept in this field, so showDialogPermissions can dismiss an
     * earlier one; the background prompts use local variables.
     */
    private DialogAllCueUtils dialogAllCueUtils;
    private SharedPreferences preferences;
    /**
     * Set when the user is sent to the settings page; onResume then continues startup on return.
     */
    private boolean setBackground = false;
    /**
     * True once init has run; onAcivityResult reads it.
     */
    private boolean inited = false;


    /**
     * Handler:跳转到不同界面
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GO_HOME:
                    goHome();
                    break;
                case GO_GUIDE:
                    goGuide();
                    break;
                case GO_MAIN:
                    goMain();
                    break;

                case NoVersonResult:
                    init();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.layout_splash);
        // A MAIN/LAUNCHER start that is not the task root means the app's task already exists, so
        // this instance just finishes.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }

        // On an unsupported device, a toast is the only result: nothing is scheduled and the
        // splash stays open.
        if (!GlnkClient.supported()) {
            Toast.makeText(this, R.string.unsupported_phone, Toast.LENGTH_SHORT).show();
            return;
        }
        perms = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.RECEIVE_BOOT_COMPLETED};

        // With every permission already granted, startup goes on here; otherwise the result comes
        // back through onRequestPermissionsResult.
        if (EasyPermissions.hasPermissions(this, perms)) {
            // The flag is cleared before the prompt is shown, so the background prompt appears at
            // most on the first open, and only on API 28 or higher.
            if (SharePrefsUtils.getFirstOpen(this) && Build.VERSION.SDK_INT >= 28) {
                SharePrefsUtils.setFirstOpen(this, false);
                DialogAllCueUtils dialogAllCueUtils = new DialogAllCueUtils(this, getString(R.string.background_pop_up), new DialogAllCueUtils.onPositiveListener() {
                    @Override
                    public void showDialogPositive(Dialog position) {
                        // Startup does not continue from this button; onResume resumes it when the
                        // user comes back from settings.
                        setBackground = true;
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        // A package: URI with this app's name points the details page at this app.
                        Uri uri = Uri.parse("package:" + getPackageName());
                        intent.setData(uri);
                        startActivity(intent);
                        position.dismiss();
                    }
                }, new DialogAllCueUtils.onNegativeListener() {
                    @Override
                    public void showDialogNegative(Dialog negative) {
                        negative.dismiss();
                        // Declining continues startup at once, in the same order as the path
                        // without the prompt.
                        getPhoneimei();
                        getPhoneID();
                        getLanguageType();
                        checkVerson();
                    }
                });
                // The dialog cannot be dismissed by touch or Back, so one of its buttons must be
                // pressed and startup cannot stall on a closed dialog.
                dialogAllCueUtils.setCanceledOnTouchOutside(false);
                dialogAllCueUtils.setCancelable(false);
                dialogAllCueUtils.showDialog();
            } else {
                getPhoneimei();
                getPhoneID();
                getLanguageType();
                checkVerson();
            }
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.pemission_message), 0, perms);
        }

    }

    /**
     * 语言种类
     */
    public void getLanguageType() {
        // Codes are matched as substrings of the upper-cased locale, so order matters: "ZH_TW"
        // is checked for "TW" before "ZH". "en_US" matches nothing and keeps "2".
        String type = "2"; //默认
        // The match runs on the whole locale string, so the country part counts too; for example
        // fr_CA becomes FR_CA, misses every earlier code and gets 17.
        String language = getResources().getConfiguration().locale.toString();
        if (language != null) {
            language = language.toUpperCase();
            if (language.contains("TW")) {
                type = "3";
            } else if (language.contains("CN") || language.contains("ZH")) {
                type = "1";//中文
            } else if (language.contains("RU")) {
                type = "4";
            } else if (language.contains("PL")) {
                type = "5";
            } else if (language.contains("IT")) {
                type = "6";
            } else if (language.contains("NL")) {
                type = "7";
            } else if (language.contains("HR")) {
                type = "8";
            } else if (language.contains("PT")) {
                type = "9";
            } else if (language.contains("JA")) {
                type = "10";
            } else if (language.contains("FA")) {
                type = "11";
            } else if (language.contains("HE")) {
                type = "12";
            } else if (language.contains("VI")) {
                type = "13";
            } else if (language.contains("KO")) {
                type = "14";
            } else if (language.contains("ES")) {
                type = "15";
            } else if (language.contains("DE")) {
                type = "16";
            } else if (language.contains("FR")) {
                type = "17";
            } else if (language.contains("TR")) {
                type = "18";
            }
        }
        // Stored under language in share_file; goHome reads it back with the same default of 2.
        // commit writes synchronously before checkVerson runs.
        SharedPreferences preferences = getSharedPreferences("share_file", MODE_APPEND);
        preferences.edit().putString("language", type).commit();
    }

    /**
     * Uses ANDROID_ID, adds a fixed prefix, and stores the result in GlnkApplication.IMEI as well
     * as returning it.
     */
    public String getPhoneimei() {
        String appId = Settings.Secure.getString(getApplicationContext()
                .getContentResolver(), Settings.Secure.ANDROID_ID);
        GlnkApplication.IMEI = "ca2/" + appId;
        return GlnkApplication.IMEI;
    }


    /**
     * Stores the bare ANDROID_ID in GlnkApplication.PHONEID: the same ID as getPhoneimei without
     * the prefix.
     */
    public String getPhoneID() {
        String appId = Settings.Secure.getString(getApplicationContext()
                .getContentResolver(), Settings.Secure.ANDROID_ID);
        GlnkApplication.PHONEID = appId;
        return GlnkApplication.PHONEID;
    }

    @Override
    protected void initListener() {


    }

    /**
     * Asks the server for a newer app build. Its answer reaches onAcivityResult; without one,
     * NoVersonResult runs init after NoVersonResult_DELAY_MILLIS.
     */
    private void checkVerson() {
        // Each call creates a new presenter with this activity as its callback target.
        presenter = new UpDateApkPresenter(this, this);
        presenter.CheckVerson();
        // The fallback message is removed by init and by a 1004 answer.
        mHandler.sendEmptyMessageDelayed(NoVersonResult, NoVersonResult_DELAY_MILLIS);
    }

    /**
     * 初始化
     */
    private void init() {
        // Cancels any pending fallback, so the timer does not call init again after an answer has
        // already done so.
        mHandler.removeMessages(NoVersonResult);
        inited = true;

        preferences = getSharedPreferences("first_pref", MODE_PRIVATE);
        // 读取SharedPreferences中需要的数据
        // 使用getBoolean()方法获取isFirstIn对应的值，如果获取不到，将其默认值设置为true
        Constants.isFirstIn = preferences.getBoolean("isFirstIn", true);
        // getLastUser is expected to return at least two entries: the user name at 0 and the
        // password at 1.
        ArrayList<String> lastUser = UserInfo.getLastUser(SplashActivity.this);
        String userName = lastUser.get(0);
        String password = lastUser.get(1);
        // Both values are needed; if either one is empty, the guide route is taken.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            /*没有上次登录信息就跳转到引导界面*/
            mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
        } else {
            /*有上次登录信息就直接跳转到主页面*/
            mHandler.sendEmptyMessageDelayed(GO_MAIN, SPLASH_DELAY_MILLIS);
        }

    }

    /**
     * Hands off to WelcomeActivity through nextActivity, then finishes so Back does not return to
     * the splash.
     */
    private void goGuide() {

        nextActivity(WelcomeActivity.class);
        finish();
    }

    private void goMain() {
        // Clears the login state both in memory and in saved settings before handing off to
        // MainActivity.
        GlnkApplication.HAS_LOGIN = false;
        UserInfo.saveLoginState(false, this);
        nextActivity(MainActivity.class);
        finish();
    }

    private void goHome() {
        // The login call runs on a pool thread, not the main thread; USER_NAME is set only after
        // that call returns.
        MyThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> lastUser = UserInfo.getLastUser(SplashActivity.this);
                String userName = lastUser.get(0);
                String password = lastUser.get(1);
                SharedPreferences sp = getSharedPreferences("share_file", MODE_PRIVATE);
                // Reads the code that getLanguageType stored, with the same default of 2.
                String language = sp.getString("language", "2");
                returnCodeResolve.login(userName, password, JsonGenerator.LoginFlag.LOGIN, true, SplashActivity.this, language);
                Constants.USER_NAME = userName;
            }
        });

    }

    @Override
    public void onAcivityResult(Object[] args) {
        // The (int) cast unboxes args[0], so it must hold an Integer. A 1004 answer only cancels
        // the fallback; a 1005 answer runs init; other codes are ignored.
        int i = (int) args[0];
        switch (i) {
            case 1004:
                mHandler.removeMessages(NoVersonResult);

                break;
            case 1005:
                // An answer after NoVersonResult has run init must not run it again.
                if (!inited) {
                    mHandler.removeMessages(NoVersonResult);
                    init();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared first, so returning from the settings page resumes startup only
        // once.
        if (setBackground) {
            setBackground = false;
            getPhoneimei();
            getPhoneID();
            getLanguageType();
            checkVerson();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions then calls onPermissionsGranted or onPermissionsDenied, or both when
        // only some permissions were granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // A grant may cover only part of the request, so the full list is checked again, and
        // anything still missing leads to the permission dialog.
        if (EasyPermissions.hasPermissions(this, this.perms)) {
            // Same first-open prompt and continuation as in onCreate; a change to one copy needs
            // the same change in the other.
            if (SharePrefsUtils.getFirstOpen(this) && Build.VERSION.SDK_INT >= 28) {
                SharePrefsUtils.setFirstOpen(this, false);
                DialogAllCueUtils dialogAllCueUtils = new DialogAllCueUtils(this, getString(R.string.background_pop_up), new DialogAllCueUtils.onPositiveListener() {
                    @Override
                    public void showDialogPositive(Dialog position) {
                        setBackground = true;
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        Uri uri = Uri.parse("package:" + getPackageName());
                        intent.setData(uri);
                        startActivity(intent);
                        position.dismiss();
                    }
                }, new DialogAllCueUtils.onNegativeListener() {
                    @Override
                    public void showDialogNegative(Dialog negative) {
                        negative.dismiss();
                        getPhoneimei();
                        getPhoneID();
                        getLanguageType();
                        checkVerson();
                    }
                });
                dialogAllCueUtils.setCanceledOnTouchOutside(false);
                dialogAllCueUtils.setCancelable(false);
                dialogAllCueUtils.showDialog();
            } else {
                getPhoneimei();
                getPhoneID();
                getLanguageType();
                checkVerson();
            }
        } else {
            showDialogPermissions();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Shows the dialog only if some permission is still missing after the denial.
        if (!EasyPermissions.hasPermissions(this, this.perms)) {
            showDialogPermissions();
        }
    }

    public void showDialogPermissions() {
        // The grant and deny callbacks can both fire for one request, so an earlier dialog is
        // dismissed before a new one is built.
        if (dialogAllCueUtils != null) {
            dialogAllCueUtils.dissDialog();
        }
        dialogAllCueUtils = new DialogAllCueUtils(this, getString(R.string.permission_request), new DialogAllCueUtils.onPositiveListener() {
            @Override
            public void showDialogPositive(Dialog position) {
                // The positive listener leaves the app by finishing the splash.
                finish();
                position.dismiss();
            }
        }, new DialogAllCueUtils.onNegativeListener() {
            @Override
            public void showDialogNegative(Dialog negative) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                // fromParts builds the same package: URI form as the background prompt; the
                // settings page opens in a new task and the splash then finishes.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                negative.dismiss();
                finish();
            }
        }, getString(R.string.dialog_cancel), getString(R.string.to_setting));
        dialogAllCueUtils.setCancelable(false);
        dialogAllCueUtils.setCanceledOnTouchOutside(false);
        dialogAllCueUtils.showDialog();
    }
}
