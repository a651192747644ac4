/*
 * Process-wide application object that configures the push service before the superclass starts
 * it, then stores the device's Android ID in two static fields. It also maps the system locale to
 * a numeric language code kept in preferences, loads ring and vibration settings through
 * Constants, starts Fresco and registers the Wi-Fi receiver. Other classes reach the instance
 * through the static getApp(), which returns null until onCreate has run. They use it to hold the
 * alarm message list and the types433 string, and to get a lazily built SQLHelper.
 */
package com.pritevo.anycam;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import androidx.multidex.MultiDex;

import com.example.topnewgrid.db.SQLHelper;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.pritevo.anycam.activity.message.AlarmMessage;
import com.pritevo.anycam.broadcast.WifiReceiver;
import com.pritevo.anycam.utils.Log;
import com.pritevo.anycam.utils.SDKinitUtil;
import com.jaldezo.ltfbapush.main.LTFBAConfigure;
import com.jaldezo.ltfbapush.main.LTFBAPushApplication;
import com.jaldezo.ltfbapush.main.LTFBAPushService;

import java.util.LinkedList;
import java.util.Locale;

public class GlnkApplication extends LTFBAPushApplication {

    private SQLHelper sqlHelper;
    private static GlnkApplication glnkApplication;
    private static final String TAG = "GlnkApplication";
    public static String IMEI;
    public static String PHONEID;

    private static String loginToken = "";

    //已登陆的标志
    public static boolean HAS_LOGIN = false;

    private String mLanguage = "2";

    private LinkedList<AlarmMessage> AlarmMessageList;
    private String types433;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, after the base context is attached, so classes from
        // secondary dex files can be loaded before onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Constants.App_is_start=false;
        // These push settings are made on the singleton before super.onCreate, so they are already
        // in place when the base class runs its own start-up.
        LTFBAPushService.getSingleton().setDebugMode(this, true);
        LTFBAPushService.getSingleton().setAliChannelEnable(true);

        LTFBAPushService.getSingleton().setAlarmUrl(Constants.ServerHost + "/pda_more_api.php");
        LTFBAConfigure.isDetectRepeatMessage(false);
        super.onCreate();
        // Set only after super.onCreate returns, so getApp() gives null to anything that runs
        // earlier.
        glnkApplication = this;

        // Both return values are ignored; the calls are made to fill the static IMEI and PHONEID
        // fields.
        getPhoneimei();
        getPhoneID();

        getLanguageType();
        Constants.getRingsNum(this);
        Constants.getMotionNum(this);
        Constants.getVirator(this);
        Constants.getDoorbellVibrator(this);
        Fresco.initialize(this);
        // One WifiReceiver for the whole process relays the phone's Wi-Fi state to the screens that
        // listen for its actions (device add by AP, the main screen's login retry).
        IntentFilter wifiFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(new WifiReceiver(), wifiFilter);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }


    /**
     * Built on the first call, with the application as context, and reused by later calls.
     */
    public SQLHelper getSQLHelper() {
        if (sqlHelper == null) {
            sqlHelper = new SQLHelper(glnkApplication);
        }
        return sqlHelper;
    }

    public static GlnkApplication getApp() {
        return glnkApplication;
    }


    /**
     * Prefixes the Android ID, so an ID of "abc" makes IMEI "ca2/abc". A null ID is concatenated
     * as "null".
     */
    public String getPhoneimei() {
        IMEI = Settings.Secure.getString(getApplicationContext().getContentResolver(), "android_id");
        return IMEI = "ca2/" + IMEI;
    }

    /**
     * Unlike IMEI, PHONEID holds the raw Android ID with no prefix.
     */
    public String getPhoneID() {
        PHONEID = Settings.Secure.getString(getApplicationContext().getContentResolver(), "android_id");
        return PHONEID;
    }


    /**
     * The identity check against "" holds only while the field still holds its initial literal, so
     * the token is built on the first call only. For example, "alice" could give "alice7", because
     * the suffix is one random digit from 0 to 9. Later calls return that token and ignore their
     * argument.
     */
    public static String getLoginToken(String name) {
        if (loginToken == "") {
            loginToken = name + (int) (Math.random() * 10);
        }
        return loginToken;
    }

    public LinkedList<AlarmMessage> getAlarmMessageList() {
        return AlarmMessageList;
    }


    public void setAlarmMessageList(LinkedList<AlarmMessage> alarmMessageList) {
        this.AlarmMessageList = alarmMessageList;
    }

    public String getTypes433() {
        return types433;
    }

    public void setTypes433(String types433) {
        this.types433 = types433;
    }

    /**
     * Compares the upper-cased language against codes, using the country to split Chinese. For
     * example, zh_TW gives "3", zh_CN gives "1", pt_BR gives "9" and de_DE falls through to "2".
     */
    public void getLanguageType() {
        String type = "";
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language != null) {
            String L = language.toUpperCase();
            if (L.equals("CN") || L.equals("ZH")) {// 中文
                String country = locale.getCountry();// 根据地区来区别简繁体：CN大陆简体；TW、HK台湾和香港繁体
                if (country.equals("TW") || country.equals("HK"))
                    type = "3";// 繁体
                else {
                    type = "1";// 简体
                }
            } else if (L.equals("TW")) {// 繁体
                type = "3";
            } else if (L.equals("RU")) {// 俄文
                type = "4";
            } else if (L.equals("PL")) {// 波兰
                type = "5";
            } else if (L.equals("IT")) {// 意大利
                type = "6";
            } else if (L.equals("NL")) {// 荷兰
                type = "7";
            } else if (L.equals("HR")) {// 克罗地亚文
                type = "8";
            } else if (L.equals("BR") || L.equals("PT")) {// 葡萄牙文(巴西)
                type = "9";
            } else if (L.equals("JP") || L.equals("JA")) {// 日本
                type = "10";
            } else if (L.equals("IR") || L.equals("FA")) {// 伊朗
                type = "11";
            } else if (L.equals("IL") || L.equals("IW") || L.equals("HE")) {// 希伯来文
                type = "12";
            } else if (L.equals("VN") || L.equals("VI")) {// 越南
                type = "13";
            } else if (L.equals("TR")) {// 土耳其语
                type = "14";
            } else {// 其他
                type = "2";
            }
        } else {
            type = "2";
        }
        SharedPreferences preferences = getSharedPreferences("share_file", Context.MODE_PRIVATE);
        // commit writes synchronously, so the code is saved before onCreate goes on to the next
        // step.
        preferences.edit().putString("language", type).commit();
    }

    @Override
    public void onLowMemory() {
        Log.e("Application", "onLowMemory");
        // Runs again on every low-memory callback, before the call is passed on to the superclass.
        SDKinitUtil.initGlnkSDK();
        super.onLowMemory();
    }


}
