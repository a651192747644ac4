/*
 * Holds app-wide static state: the server host and table of request paths, session flags and
 * device lists, and small helpers around SharedPreferences, the xUtils database and display
 * metrics. Sound and vibration choices live in the "sound" preferences file and are written with
 * commit(); the two vibrator getters also copy the value they read into their static fields.
 * getListInInfo2 replaces listServer from the DeviceInfo2 table, and queryDevice searches it.
 */
package com.pritevo.anycam;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.DeviceInfo2;
import com.pritevo.anycam.api.bean.PushDeviceInfo;
import com.pritevo.anycam.api.bean.SmartSwithWifiDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Constants {

    /**
     * Host of the cloud servers, from the Java system property "anycam.server". Every server
     * address of the app (ServerURL, AlarmUrl and the literal addresses) starts with it.
     */
    public static String ServerHost = System.getProperty("anycam.server", "http://127.0.0.1:8080");
    /**
     * ServerURL and AlarmUrl copy ServerHost's value once, when the class loads; assigning
     * ServerHost later leaves both unchanged.
     */
    public static String ServerURL = ServerHost;
    public static String AlarmUrl = ServerHost;

    // Keys of addrMap: the path of each server request.
    public static final int USER_LOGIN = 1;
    public static final int USER_LOGOUT = 2;
    public static final int USER_REGISTER = 3;
    public static final int USER_INFO = 4;
    public static final int USER_INFO_POST = 5;
    public static final int UPLOAD_HEAD = 6;
    public static final int DEL_ACCOUNT = 7;
    public static final int AUTH_REG = 8;
    public static final int GET_SECURITYQU = 9;
    public static final int GET_SECURITYAN = 10;
    public static final int GET_VERIFY_CODE = 11;
    public static final int GET_VERSON = 12;
    public static final int GET_VLIST = 13;
    public static final int UPDATEGCMTOKEN = 14;
    public static final int DEVICE_ADD = 15;
    public static final int DEVICE_DEL = 16;
    public static final int DEVICE_EDIT = 17;
    public static final int SMART_ADD = 18;
    public static final int SMART_DEL = 19;
    public static final int SMART_EDIT = 20;
    public static final int SMART_INFO = 21;
    public static final int CAMERA_SCENE_INFO = 22;
    public static final int CAMERA_SCENE_EDIT = 23;
    public static final int CAMERA_SCENE_SWITCH = 24;
    public static final int CLOUD_RECORD_INFO = 25;
    public static final int QUERY_STORAGE = 26;
    public static final int FREE_STORAGE = 27;
    public static final int ALARM_COUNT = 28;
    public static final int ALARM_INFO = 29;
    public static final int ALARM_FILE = 30;
    public static final int GET_CLOUD_URL = 31;
    public static final int DELALARMBYGID = 32;
    public static final int DELALARMBYID = 33;

    /**
     * Filled by the static block below, which maps each key from 1 to 33 to one path. The map is
     * public and mutable, so callers can add or replace entries.
     */
    public static Map<Integer, String> addrMap = new HashMap<Integer, String>();

    static {
        addrMap.put(USER_LOGIN, "/user_login.php");
        addrMap.put(USER_LOGOUT, "/user_logout.php");
        addrMap.put(USER_REGISTER, "/user_register.php");
        addrMap.put(USER_INFO, "/user_info.php");
        addrMap.put(USER_INFO_POST, "/user_info_post.php");
        addrMap.put(UPLOAD_HEAD, "/upload_head.php");
        addrMap.put(DEL_ACCOUNT, "/del_account.php");
        addrMap.put(AUTH_REG, "/auth_reg.php");
        addrMap.put(GET_SECURITYQU, "/get_security_qu.php");
        addrMap.put(GET_SECURITYAN, "/get_security_an.php");
        addrMap.put(GET_VERIFY_CODE, "/get_verify_code.php");
        addrMap.put(GET_VERSON, "/get_version.php");
        addrMap.put(GET_VLIST, "/get_vlist.php");
        addrMap.put(UPDATEGCMTOKEN, "/update_gcm_token.php");
        addrMap.put(DEVICE_ADD, "/device_add.php");
        addrMap.put(DEVICE_DEL, "/device_del.php");
        addrMap.put(DEVICE_EDIT, "/device_edit.php");
        addrMap.put(SMART_ADD, "/smart_add.php");
        addrMap.put(SMART_DEL, "/smart_del.php");
        addrMap.put(SMART_EDIT, "/smart_edit.php");
        addrMap.put(SMART_INFO, "/smart_info.php");
        addrMap.put(CAMERA_SCENE_INFO, "/scene_info.php");
        addrMap.put(CAMERA_SCENE_EDIT, "/scene_info_edit.php");
        addrMap.put(CAMERA_SCENE_SWITCH, "/scene_switch.php");
        addrMap.put(CLOUD_RECORD_INFO, "/cloud_record_info.php");
        addrMap.put(QUERY_STORAGE, "/query_storage.php");
        addrMap.put(FREE_STORAGE, "/free_storage.php");
        addrMap.put(ALARM_COUNT, "/alarm_count.php");
        addrMap.put(ALARM_INFO, "/alarm_info.php");
        addrMap.put(ALARM_FILE, "/alarm_file.php");
        addrMap.put(GET_CLOUD_URL, "/get_cloud_url.php");
        addrMap.put(DELALARMBYGID, "/del_alarm_by_gid.php");
        addrMap.put(DELALARMBYID, "/del_alarm_by_id.php");
    }

    public static String GlnkSDKKey = "";
    public static String AliTOKEN = "";
    /** Folder under the cache dir for the last picture of each device. */
    public static String JALDEZO_LASTPICTURE = "/jaldezo/lastpicture/";

    public static String publicKey;
    public static String secKey;
    public static String stripObject;
    public static String list433s;
    public static String GIDTYPE;

    // Session state.
    public static String userName;
    public static String USER_NAME;
    public static String passWord;
    /**
     * Starts empty and non-null. getListInInfo2 replaces the whole list rather than clearing it,
     * so any reference taken earlier keeps the old contents.
     */
    public static List<DeviceInfo> listServer = new ArrayList<DeviceInfo>();
    public static List<SmartSwithWifiDevice> smartDeviceList;
    public static List<PushDeviceInfo> pushList = new ArrayList<PushDeviceInfo>();
    public static boolean NoLogin = false;
    public static boolean isFirstIn;
    public static boolean isAutoLogin = false;
    public static boolean loginFail = false;
    public static boolean App_is_start = false;
    public static boolean MainisStart = false;
    public static boolean updatepic = false;
    public static int channel_id = 0;
    public static boolean doorbellVibrator = false;
    public static boolean isVibrator = false;

    /** Raw sound resources of the doorbell ringtones and of the motion alarm sounds. */
    public static List<Integer> rings = new ArrayList<Integer>(Arrays.asList(R.raw.alarm_ring, R.raw.ring2));
    /**
     * Arrays.asList gives a fixed-size list; copying it into an ArrayList makes the list
     * resizable.
     */
    public static List<Integer> motions = new ArrayList<Integer>(Arrays.asList(R.raw.alarm_motion, R.raw.motion2));

    private static final String SOUND_PREFS = "sound";

    /**
     * All sound and vibration settings share this one file, opened with the given context.
     */
    private static SharedPreferences soundPrefs(Context context) {
        return context.getSharedPreferences(SOUND_PREFS, Context.MODE_PRIVATE);
    }

    public static int getRingsNum(Context context) {
        // Returns 0 when the value was never stored.
        return soundPrefs(context).getInt("ringsNum", 0);
    }

    public static void setRingsNum(Context context, int num) {
        // Unlike apply(), commit() writes to disk before it returns, on the calling thread.
        soundPrefs(context).edit().putInt("ringsNum", num).commit();
    }

    public static int getMotionNum(Context context) {
        return soundPrefs(context).getInt("motionNum", 0);
    }

    public static void setMotionNum(Context context, int num) {
        soundPrefs(context).edit().putInt("motionNum", num).commit();
    }

    public static boolean getVirator(Context context) {
        // As a side effect, this refreshes the static isVibrator field; setVirator stores the
        // preference but does not update the field.
        isVibrator = soundPrefs(context).getBoolean("vibrator", false);
        return isVibrator;
    }

    public static void setVirator(Context context, boolean vibrator) {
        soundPrefs(context).edit().putBoolean("vibrator", vibrator).commit();
    }

    public static boolean getDoorbellVibrator(Context context) {
        // Refreshes doorbellVibrator in the same way; setDoorbellVibrator does not touch the
        // field.
        doorbellVibrator = soundPrefs(context).getBoolean("doorbellVibrator", false);
        return doorbellVibrator;
    }

    public static void setDoorbellVibrator(Context context, boolean vibrator) {
        soundPrefs(context).edit().putBoolean("doorbellVibrator", vibrator).commit();
    }

    /** Writes the phone's language code to share_file/language (same codes as the splash screen). */
    public static void getLanguageType(Context context) {
        // "2" is the result when no key matches.
        String type = "2";
        Locale locale = context.getResources().getConfiguration().locale;
        // Locale.toString gives language_COUNTRY, for example "zh_TW", which becomes "ZH_TW" here;
        // matching is by substring.
        String language = locale.toString().toUpperCase();
        String[] keys = {"TW", "CN", "ZH", "RU", "PL", "IT", "NL", "HR", "PT", "JA", "FA", "HE", "VI", "KO",
                "ES", "DE", "FR", "TR"};
        String[] types = {"3", "1", "1", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16",
                "17", "18"};
        // The first hit in key order wins. "ZH_TW" contains both "TW" and "ZH", but "TW" comes
        // first, so it gets "3"; "ZH_CN" hits "CN" and gets "1". keys[i] pairs with types[i], so
        // both arrays must keep the same length and order.
        for (int i = 0; i < keys.length; i++) {
            if (language.contains(keys[i])) {
                type = types[i];
                break;
            }
        }
        // Stores the code in the "share_file" preferences under "language"; the method returns
        // nothing.
        context.getSharedPreferences("share_file", Context.MODE_PRIVATE).edit().putString("language", type).commit();
    }

    /** No-account mode: the device list is the DeviceInfo2 table. */
    public static void getListInInfo2(Context context) {
        // Opened with the application context and closed in finally, whether findAll succeeds or
        // not.
        DbUtils db = DbUtils.create(context.getApplicationContext());
        try {
            List<DeviceInfo2> list = db.findAll(DeviceInfo2.class);
            // listServer is replaced only after findAll returns, so on a DbException the old list
            // stays. A null result gives an empty list. addAll compiles because DeviceInfo2 is a
            // subtype of DeviceInfo.
            listServer = new ArrayList<DeviceInfo>();
            if (list != null) {
                listServer.addAll(list);
            }
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    public static DeviceInfo queryDevice(boolean fromList, String gid) {
        // Returns the first entry whose getDevno equals gid. It returns null when listServer or
        // gid is null, or when no entry matches.
        if (listServer == null || gid == null) {
            return null;
        }
        for (DeviceInfo info : listServer) {
            if (gid.equals(info.getDevno())) {
                return info;
            }
        }
        return null;
    }

    /** The login from the main screen failed: the screen stays, marked as not logged in. */
    public static void ifloginfail(Activity activity) {
        // Only sets loginFail to true; nothing in this class sets it back to false.
        loginFail = true;
    }

    public static boolean isApkInDebug(Context context) {
        // Tests the FLAG_DEBUGGABLE bit in the installed application's flags.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void setLoginOut(Context context, boolean loginOut) {
        // Stored in the "User" preferences file under "loginOut", written synchronously with
        // commit().
        context.getSharedPreferences("User", Context.MODE_PRIVATE).edit().putBoolean("loginOut", loginOut).commit();
    }

    public static int dp2px(int dp, Context context) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.0, so 28, where a plain cast would give 27.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
