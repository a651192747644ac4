/*
 * Static helpers with no shared state. is64BitImpl asks the runtime through reflection whether the
 * VM is 64-bit. isEmail and isSpecialChar check strings against regular expressions, and the
 * meta-data getters read manifest values through PackageManager. The storage-directory getters
 * choose internal or external app storage through the GlnkApplication singleton; createMediaName
 * builds on the cache choice to make a timestamped file path. getFolderSize adds up file lengths
 * in bytes, and getFormatSize turns a byte count into text with a unit.
 */
package com.pritevo.anycam.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.pritevo.anycam.GlnkApplication;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PackageUtil {
    private static final String TAG = "PackageUtil";

    /**
     * Gets the hidden VMRuntime class, calls its static getRuntime() to obtain the instance, then
     * calls is64Bit() on that instance. The do/while(false) lets each null check break straight to
     * the single return. Any Throwable along the way, such as a missing class or refused access,
     * is printed and the result stays false.
     */
    public static boolean is64BitImpl() {
        boolean bret = false;
        Class clazz = null;
        Object rtimpl = null;
        Method m1 = null;
        Method m2 = null;

        do {
            try {
                clazz = Class.forName("dalvik.system.VMRuntime");
                if (null == clazz) {
                    break;
                }

                m1 = clazz.getDeclaredMethod("getRuntime");
                if (null == m1) {
                    break;
                }

                rtimpl = m1.invoke(null);
                if (null == rtimpl) {
                    break;
                }

                m2 = clazz.getDeclaredMethod("is64Bit");
                if (null == m2) {
                    break;
                }

                Object me = m2.invoke(rtimpl);
                // Only a Boolean result is accepted; any other return value leaves false.
                if (me instanceof Boolean) {
                    bret = (Boolean) me;
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        } while (false);

        return bret;
    }

    public static boolean isEmail(String strEmail) {
        String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }

    public static String getApplicationName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getApplicationContext()
                    .getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        String applicationName = (String) packageManager
                .getApplicationLabel(applicationInfo);
        return applicationName;
    }

    /**
     * Reads a meta-data entry declared on this activity's own manifest entry. Bundle.getString
     * returns null when the stored value is not a String, so a numeric value gives null rather
     * than defaultValue. The default is returned when the key or the meta-data bundle is missing,
     * or when the component cannot be found (that case is logged).
     */
    public static String getMetaDataFromActivity(Activity activity, String key, String defaultValue) {
        PackageManager pm = activity.getPackageManager();
        ComponentName cName = activity.getComponentName();
        try {
            ActivityInfo info = pm.getActivityInfo(cName,
                    PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.containsKey(key)) {
                return info.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getMetaDataBundle", e.getMessage(), e);
        }
        return defaultValue;
    }

    /**
     * Unlike the activity version, String.valueOf turns any stored type into text, so an integer
     * value 5 comes back as "5".
     */
    public static String getMetaDataFromApplication(Context context, String key, String defaultValue) {
        Context appContext = context.getApplicationContext();
        PackageManager pm = appContext.getPackageManager();
        String packageName = appContext.getPackageName();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.containsKey(key)) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getMetaDataBundle", e.getMessage(), e);
        }
        return defaultValue;
    }

    // 获取存储路径
    public static File getSaveFileDir() {
        // Internal files storage is used only when external storage is both unmounted and
        // removable; in every other case the external app files directory is returned.
        GlnkApplication myApp = GlnkApplication.getApp();
        File file = null;
        if (!Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())
                && Environment.isExternalStorageRemovable()) {
            file = myApp.getFilesDir();
        } else {
            file = myApp.getExternalFilesDir("");
        }
        return file;
    }

    // 获取缓存路径
    public static File getSaveCacheDir() {
        // Makes the same choice as getSaveFileDir, but between the internal and external cache
        // directories. createMediaName builds its paths under this result.
        GlnkApplication myApp = GlnkApplication.getApp();
        File file = null;
        if (!Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())
                && Environment.isExternalStorageRemovable()) {
            file = myApp.getCacheDir();
        } else {
            file = myApp.getExternalCacheDir();
        }
        return file;
    }

    /**
     * Returns a path of the form <cacheDir>/<pre>/<devName>_<gid>_<time>.<extension> but never
     * creates the file itself, only the pre subfolder. It returns null if that folder cannot be
     * made. For example, "cam", "g1", "snap", "jpg" gives .../snap/cam_g1_<14 digits>.jpg.
     */
    public static String createMediaName(Context context, String devName, String gid, String pre, String extension) {
        String path = PackageUtil.getSaveCacheDir().toString() + File.separator + pre;
        File path_file = new File(path);

        if (!path_file.exists()) {
            if (!path_file.mkdirs()) {
                return null;
            }
        }
        Date date = new Date();
        String format = "yyyyMMddHHmmss";
        // The time is kept only to the second, so two calls with the same arguments within one
        // second produce the same name.
        String mformat = new SimpleDateFormat(format, Locale.CHINA).format(date);

        return path + File.separator + devName + "_" + gid + "_" + mformat
                + "." + extension;
    }

    /**
     * 判断字符串是否包含特殊字符
     *
     * @param str
     * @return true包含 false不包含
     */
    public static boolean isSpecialChar(String str) {
        // Null or empty input counts as having no special characters. find() returns true on the
        // first listed symbol anywhere in the string, and also on a newline or carriage return.
        // For example, "a.b" gives true, while "ab_c" gives false because underscore is not
        // listed.
        if (TextUtils.isEmpty(str))
            return false;
        String regEx = "[~!@#$%^&*()+=|{}:;,\\[\\].<>/?~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u201d\u201c\u2018\u2019\uff1b\uff1a\u3002\uff0c\u3001\uff1f]|\n|\r";
        Pattern p = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(str);
        return m.find();
    }

    /**
     * 取得目录大小
     */
    public static long getFolderSize(File file) {
        // Adds up file lengths recursively. A null file, or one whose listFiles() returns null
        // (such as a plain file), counts as 0. An exception zeroes only the level where it is
        // thrown, because each recursive call catches its own.
        if (file == null)
            return 0;
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            if (fileList == null)
                return 0;
            for (int i = 0; i < fileList.length; i++) {
                // 如果下面还有文件
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return size;
    }

    /**
     * 格式化单位
     */
    public static String getFormatSize(double size) {
        // Divides by 1024 one step at a time and stops at the first unit whose value is at least 1
        // but whose next step would be below 1. For example, 1536 gives kiloByte 1.5, which prints
        // as "1.50KB". Sizes under 1024 print the raw double, so 500 gives "500.0Byte(s)".
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return size + "Byte(s)";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Building the BigDecimal from Double.toString rounds the shortest decimal text of the
            // value, half-up, to two places.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }

}
