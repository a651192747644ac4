/*
 * Registers this phone with an alarm push server using device tokens from the FCM and Ali push
 * channels. The setters store values in static LTFBAConfigure state, and initLTFBAPush reads
 * manifest meta-data, starts the enabled channels and registers broadcast receivers that release
 * unregisters. Each of the four request methods resets a shared skip flag, bumps a generation
 * counter and starts a worker thread. The worker builds an AlarmSetBean, blocks in
 * getChannelTokenList until each enabled channel yields a token or a timeout thread fires, then
 * posts the bean and relays the result to the caller's callback. notifyFcmLock and notifyAliLock
 * wake a worker that is waiting on the matching lock.
 */
package com.jaldezo.ltfbapush.main;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Base64;

import com.jaldezo.ltfbapush.heartbeatFixer.HeartbeatFixerUtils;
import com.jaldezo.ltfbapush.heartbeatFixer.HeartbeatReceiver;
import com.jaldezo.ltfbapush.heartbeatFixer.NetworkStateReceiver;
import com.jaldezo.ltfbapush.main.ali.AliPushService;
import com.jaldezo.ltfbapush.main.fcm.FcmPushService;
import com.jaldezo.ltfbapush.net.OkHttpRequest;
import com.jaldezo.ltfbapush.util.BeanCollection.AlarmSetBean;
import com.jaldezo.ltfbapush.util.BeanCollection.DeviceBean;
import com.jaldezo.ltfbapush.util.BeanCollection.TokenBean;
import com.pritevo.anycam.utils.PackageUtil;
import com.jaldezo.ltfbapush.util.SharePrefsUtils;
import com.pritevo.anycam.utils.ULog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 推送服务类
 */
public class LTFBAPushService {
    public static final String TAG = "LTFBAPushService";
    public static String FCM_CHANNEL = "FCM_CHANNEL";

    private static LTFBAPushService singleton;

    /**
     * Monitors a worker waits on while a channel has no token; the notify methods and the timeout
     * thread call notifyAll on them.
     */
    private static final Object aliLock = new Object();
    private static final Object fcmLock = new Object();

    /**
     * Set by the timeout thread once the current request's wait has expired and cleared by
     * resetSkipWaitToken; volatile so the worker loops see it without holding the class lock.
     */
    private static volatile boolean skip_wait_token = false;
    /**
     * Incremented by every request. A timeout thread keeps the value from its start and sets the
     * skip flag only if it still matches. Example: request A gets generation 1, request B gets 2
     * five seconds later, and A's timer wakes at 10 s, sees 2 != 1 and leaves B's wait alone.
     */
    private static volatile int subscribe_generation = 0;

    /**
     * Becomes true only after both receivers registered without an exception; release unregisters
     * only while it is set.
     */
    private static boolean bIsRegisterHeartBeat = false;
    private NetworkStateReceiver netWorkStateReceiver = new NetworkStateReceiver();
    private HeartbeatReceiver heartbeatReceiver = new HeartbeatReceiver();

    public LTFBAPushService() {
    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static LTFBAPushService getSingleton() {
        if (singleton == null) {
            singleton = new LTFBAPushService();
        }
        return singleton;
    }

    /**
     * Wakes every thread waiting on aliLock so it reads the Ali device ID again.
     */
    public static void notifyAliLock() {
        synchronized (aliLock) {
            aliLock.notifyAll();
        }
    }

    public static void notifyFcmLock() {
        synchronized (fcmLock) {
            fcmLock.notifyAll();
        }
    }

    public String getPushChannelID() {
        return LTFBAConfigure.getPushChannelID();
    }

    /**
     * Returns the current value even when it is empty. A background init with no callback is only
     * started for an empty token, a non-null context and initIfTokenEmpty true, so the caller has
     * to ask again later.
     */
    public String getAliToken(Context context, boolean initIfTokenEmpty) {
        String token = AliPushService.getSingleton().getAliDeviceId(context);
        if (TextUtils.isEmpty(token) && context != null && initIfTokenEmpty) {
            AliPushService.getSingleton().initAliPush(context, null);
        }
        return token;
    }

    /**
     * Same pattern as getAliToken for the FCM channel: it returns the empty token and only starts
     * FCM init.
     */
    public String getFcmToken(Context context, boolean initIfTokenEmpty) {
        String token = FcmPushService.getSingleton().getToken(context);
        if (TextUtils.isEmpty(token) && context != null && initIfTokenEmpty) {
            FcmPushService.getSingleton().initFcmPush(context, null);
        }
        return token;
    }

    /**
     * The channel flags are read by initLTFBAPush and getChannelTokenList, so a change affects
     * only later calls.
     */
    public boolean isFcmChannelEnable() {
        return LTFBAConfigure.OPEN_FCM_PUSH_CHANNEL;
    }

    public void setFcmChannelEnable(boolean enable) {
        LTFBAConfigure.OPEN_FCM_PUSH_CHANNEL = enable;
    }

    public boolean isAliChannelEnable() {
        return LTFBAConfigure.OPEN_ALI_PUSH_CHANNEL;
    }

    public void setAliChannelEnable(boolean enable) {
        LTFBAConfigure.OPEN_ALI_PUSH_CHANNEL = enable;
    }

    /**
     * 开启调试模式
     *
     * @param app_context 上下文，保存其Application Context
     */
    public void setDebugMode(Context app_context, boolean isDebugMode) {
        // Passing false leaves DEBUG unchanged; debug mode can only be turned on here.
        if (isDebugMode) {
            LTFBAConfigure.DEBUG = true;
            // 如果是Debug模式，而且所传入的上下文不为null，则获取Application
            if (app_context != null) {
                LTFBAConfigure.applicationContext = app_context.getApplicationContext();
            }
            LTFBAConfigure.sendDebugInfo("Open debug Mode");
        }
    }

    /**
     * Sets the in-memory flag that later chooses parse_type, and also stores it in shared
     * preferences.
     */
    public void enableNewJsonFormat(Context context, boolean enable) {
        LTFBAConfigure.enableNewJsonFormat(enable);
        SharePrefsUtils.setJsonParseType(context, enable);
    }

    /**
     * 设置推送模式
     */
    public void setSysPushMode(int mode) {
        LTFBAConfigure.setPushMode(mode);
    }

    /**
     * 设置推送请求的URL
     */
    public void setAlarmUrl(String url) {
        LTFBAConfigure.setAlarmSetUrl(url);
    }

    /**
     * 设置应用包名
     */
    public void setAppPkgName(String pkgName) {
        LTFBAConfigure.setAppPkgName(pkgName);
    }

    /**
     * 设置第三方通道的跳转页面
     *
     * @param activity 一个activity的完整路径
     */
    public void setThirdChannelActivity(String activity) {
        LTFBAConfigure.setThirdChannelActivity(activity);
    }

    /**
     * 设置手机IMEI
     */
    public void setLTImeiToken(String ltimei) {
        LTFBAConfigure.setLTPhoneImei(ltimei);
    }

    /**
     * 设置用户账号
     */
    public void setUserAccount(String UserAccount) {
        LTFBAConfigure.setUserAccount(UserAccount);
    }

    /**
     * 设置手机语言
     */
    public void setPhoneLang(String lang) {
        LTFBAConfigure.setPhoneLang(lang);
    }

    /**
     * 设置系统ID
     */
    public void setLtSystemID(String sysid) {
        LTFBAConfigure.setLtSystemID(sysid);
    }

    /**
     * 设置第三方APP扩展字段
     */
    public void setAppExpansion(String expansion) {
        LTFBAConfigure.setAppExpansion(expansion);
    }

    /**
     * 初始化推送：读取配置并初始化已开启的推送通道，注册心跳广播接收器
     */
    public void initLTFBAPush(Context context, LTFBACallback callback) {
        ULog.d(TAG, "initLTFBAPush Current android.os.Build.MANUFACTURER : " + android.os.Build.MANUFACTURER);

        // The default is "30". A value that is not a number makes parseInt throw, and the catch
        // leaves OkHttpRequest's timeout unchanged.
        String default_time_out = PackageUtil.getMetaDataFromApplication(context.getApplicationContext(), "LTFBA.httpclient.timeout", "30");
        try {
            OkHttpRequest.setDefaultTimeout(Integer.parseInt(default_time_out));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //设置系统ID
        String systemid = PackageUtil.getMetaDataFromApplication(context.getApplicationContext(), "com.jaldezo.app.systemid", "invalid");
        // "invalid" is the default returned when the key is absent. Any value equal to it,
        // ignoring case, leaves the earlier setting in place; the same test is used for each key
        // below.
        if (!systemid.equalsIgnoreCase("invalid")) {
            LTFBAConfigure.setLtSystemID(systemid);
        }

        //设置默认通知频道ID
        String fcm_channel_id = PackageUtil.getMetaDataFromApplication(context.getApplicationContext(), "com.google.firebase.messaging.default_notification_channel_id", "invalid");
        if (!fcm_channel_id.equalsIgnoreCase("invalid")) {
            LTFBAConfigure.setPushChannelID(fcm_channel_id);
        }

        //设置FCM项目编号
        String fcm_project_id = PackageUtil.getMetaDataFromApplication(context.getApplicationContext(), "com.jaldezo.fcm.projectnumber", "invalid");
        if (!fcm_project_id.equalsIgnoreCase("invalid")) {
            LTFBAConfigure.setFcmProjectNum(fcm_project_id);
        }

        //设置FCM项目accesskey
        String fcm_access_key = PackageUtil.getMetaDataFromApplication(context.getApplicationContext(), "com.jaldezo.fcm.accesskey", "invalid");
        if (!fcm_access_key.equalsIgnoreCase("invalid")) {
            LTFBAConfigure.setFcmAccessKey(fcm_access_key);
        }

        // FCM init starts only after the FCM meta-data above has been stored in LTFBAConfigure.
        if (LTFBAConfigure.OPEN_FCM_PUSH_CHANNEL) {
            //FCM注册初始化
            FcmPushService.getSingleton().initFcmPush(context, callback);
        }

        //设置阿里通道app key
        String ali_app_key = PackageUtil.getMetaDataFromApplication(context.getApplicationContext(), "com.alibaba.app.appkey", "invalid");
        if (!ali_app_key.equalsIgnoreCase("invalid")) {
            LTFBAConfigure.setAliAppKey(ali_app_key);
        }

        //设置阿里通道app secret
        String ali_app_secret = PackageUtil.getMetaDataFromApplication(context.getApplicationContext(), "com.alibaba.app.appsecret", "invalid");
        if (!ali_app_secret.equalsIgnoreCase("invalid")) {
            LTFBAConfigure.setAliAppSecret(ali_app_secret);
        }

        if (LTFBAConfigure.OPEN_ALI_PUSH_CHANNEL) {
            //阿里通道注册初始化
            AliPushService.getSingleton().initAliPush(context, callback);
        }

        //SUBSCRIBE_TIME_OUT_MS重置为10秒钟
        SUBSCRIBE_TIME_OUT_MS = 10000;

        //注册心跳广播接收器
        try {
            // Both receivers share one filter for connectivity changes and boot completion, at the
            // highest priority. If either registration throws, bIsRegisterHeartBeat stays false.
            IntentFilter filter = new IntentFilter();
            filter.setPriority(Integer.MAX_VALUE);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(Intent.ACTION_BOOT_COMPLETED);
            context.getApplicationContext().registerReceiver(heartbeatReceiver, filter);
            context.getApplicationContext().registerReceiver(netWorkStateReceiver, filter);

            //开启心跳修复
            HeartbeatFixerUtils.setHeartbeatFixerEnabled(context, true);
            bIsRegisterHeartBeat = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 过滤第三方通道的通知消息
     */
    public String filterThirdChannelNotification(Context context, Intent intent, boolean isAlpha) {
        // A null intent returns null without reaching the FCM filter.
        if (intent == null) {
            return null;
        }
        return FcmPushService.getSingleton().filterFCMNotification(context, intent, isAlpha);
    }

    /**
     * 注销initLTFBAPush中注册的广播接收器
     */
    public void release(Context context) {
        // Does nothing unless registration succeeded. If unregistering the first receiver throws,
        // the second is not unregistered.
        if (bIsRegisterHeartBeat) {
            try {
                context.getApplicationContext().unregisterReceiver(netWorkStateReceiver); //解绑广播接收器
                context.getApplicationContext().unregisterReceiver(heartbeatReceiver); //解绑广播接收器
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Milliseconds the timeout thread sleeps. initLTFBAPush resets it to 10000, so
     * setSubscribeTimeoutMS only lasts if it is called after init.
     */
    private long SUBSCRIBE_TIME_OUT_MS = 10000;

    public void setSubscribeTimeoutMS(long timeout_ms) {
        SUBSCRIBE_TIME_OUT_MS = timeout_ms;
    }

    /**
     * Runs on its own thread. It sleeps for the timeout value read when the sleep starts, then
     * sets the static skip flag if no newer request has started, and wakes both locks, because
     * the worker may be waiting on either channel at that moment.
     */
    private void startSubscribeTimeout() {
        // Read on the caller's thread right after resetSkipWaitToken has incremented the counter,
        // so the timer belongs to this request.
        final int generation = subscribe_generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(SUBSCRIBE_TIME_OUT_MS);
                    //设置超时后跳出循环
                    synchronized (LTFBAPushService.class) {
                        if (generation == subscribe_generation) {
                            skip_wait_token = true;
                        }
                    }

                    //引发一次事件
                    synchronized (fcmLock) {
                        fcmLock.notifyAll();
                    }
                    synchronized (aliLock) {
                        aliLock.notifyAll();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The increment and the flag clear happen together under the class lock.
     */
    private static synchronized void resetSkipWaitToken() {
        skip_wait_token = false;
        subscribe_generation++;
    }

    /**
     * 获取各推送通道的token列表，等待token直到超时
     */
    private HashMap<String, TokenBean> getChannelTokenList(Context context, LTFBACallback callback) {
        String token;

        // Keys are "fcm" and "ali". A channel that is disabled or timed out has no entry, so the
        // map is empty when neither yields a token.
        HashMap<String, TokenBean> app_token_list = new HashMap<>();
        //1，FCM获取DEVICE_TOKEN
        if (LTFBAConfigure.OPEN_FCM_PUSH_CHANNEL) {
            token = FcmPushService.getSingleton().getToken(context);
            // Only null counts as not yet available; a non-null token leaves the loop at once.
            while (token == null) {
                synchronized (fcmLock) {
                    //设置等待事件
                    try {
                        // Woken either by notifyFcmLock or by the timeout thread. The token is
                        // read again inside the same lock so that a wake-up from either source is
                        // checked against the current state. A timeout that came first left no
                        // wake-up to wait for.
                        if (!skip_wait_token) {
                            fcmLock.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    //走到这里，已经有消息通知结束等待，token或许已经拿到
                    token = FcmPushService.getSingleton().getToken(context);
                }

                //发生超时，结束循环
                if (token == null && skip_wait_token) {
                    // A marker string ends the loop; the check below uses it to tell a timeout
                    // from a real token.
                    token = "obtain_fcmToken_timeout";
                }
            }

            // On timeout the failure callback fires with "-100", but the request still goes on and
            // is posted without an FCM entry. The same callback can then also receive the server's
            // result.
            if (!token.equalsIgnoreCase("obtain_fcmToken_timeout")) {
                TokenBean fcm = new TokenBean();
                fcm.app_key = LTFBAConfigure.getFcmAccessKey();
                fcm.app_token = token;
                fcm.push_platform = "4";
                fcm.push_mode = 2;
                app_token_list.put("fcm", fcm);
                LTFBAConfigure.sendDebugInfo("fcmToken : " + fcm);
            } else {
                LTFBAConfigure.sendDebugInfo("FcmToken Timeout. Please Check GooglePlayService OR Network Settings");
                callback.onLTFBACallbackFailed("-100", "FcmToken Timeout. Please Check GooglePlayService OR Network Settings");
            }
        }

        //2，ALI获取DEVICE_TOKEN
        if (LTFBAConfigure.OPEN_ALI_PUSH_CHANNEL) {
            String aliToken = AliPushService.getSingleton().getAliDeviceId(context);
            // The skip flag is shared with the FCM loop. If the FCM wait timed out, this loop does
            // not wait at all: it reads the ID once more and marks a timeout if it is still null.
            while (aliToken == null) {
                synchronized (aliLock) {
                    try {
                        // The timeout may already have come while the FCM token was awaited.
                        if (!skip_wait_token) {
                            aliLock.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    //走到这里，已经有消息通知结束等待，token或许已经拿到，结束之前再检测一次
                    aliToken = AliPushService.getSingleton().getAliDeviceId(context);
                }

                //发生超时，结束循环
                if (aliToken == null && skip_wait_token) {
                    aliToken = "obtain_aliToken_timeout";
                }
            }

            if (!aliToken.equalsIgnoreCase("obtain_aliToken_timeout")) {
                TokenBean ali = new TokenBean();
                ali.app_key = LTFBAConfigure.getAliAppKey();
                ali.app_token = aliToken;
                // Unlike the FCM entry, push_mode is not set here.
                ali.push_platform = "1";
                app_token_list.put("ali", ali);
                LTFBAConfigure.sendDebugInfo("aliToken : " + ali);
            } else {
                LTFBAConfigure.sendDebugInfo("AliToken Timeout. Please Check Network Settings");
                callback.onLTFBACallbackFailed("-100", "AliToken Timeout. Please Check Network Settings / RestartApp");
            }
        }
        return app_token_list;
    }

    /**
     * 1.设备注册推送请求
     */
    public void registerDevicesPushService(final Context context, final List<DeviceBean> deviceBeans, final LTFBACallback callback) {
        // The reset has to come before startSubscribeTimeout so that the timer captures the new
        // generation. The method returns at once, and both callbacks run on background threads.
        resetSkipWaitToken();
        new Thread(new Runnable() {
            @Override
            public void run() {
                doRegisterDevicesPushService(context, deviceBeans, callback);
            }
        }).start();

        //开始等待token的超时计时
        startSubscribeTimeout();
    }

    private void doRegisterDevicesPushService(final Context context, List<DeviceBean> deviceBeans, final LTFBACallback callback) {
        // A null list returns without calling the callback, and the timer started for this request
        // still runs.
        if (deviceBeans == null) {
            LTFBAConfigure.sendDebugInfo("registerDevicesPushService deviceBeans is null !!!");
            return;
        }

        LTFBAConfigure.sendDebugInfo("doRegisterDevicesPushService ...");
        AlarmSetBean setBean = new AlarmSetBean();

        // Request kinds in this class: "5" register, "3" modify, "1" resume, "2" cancel.
        setBean.act_type = "5";
        setBean.push_mode = LTFBAConfigure.getPushMode();
        setBean.phone_type = "2";
        setBean.phone_lang = LTFBAConfigure.getPhoneLang();
        setBean.account = LTFBAConfigure.getUserAccount();
        setBean.log_sys_id = LTFBAConfigure.getLtSystemID();
        setBean.phone_imei = LTFBAConfigure.getLTPhoneImei();
        setBean.dev_list = deviceBeans;
        setBean.popupActivity = LTFBAConfigure.getAppPkgName();
        if (LTFBAConfigure.isNewJsonFormat()) {
            setBean.parse_type = 1;
        } else {
            setBean.parse_type = 0;
        }
        String app_expansion = LTFBAConfigure.getAppExpansion();
        if (!TextUtils.isEmpty(app_expansion)) {
            // getBytes uses the platform charset. Base64.DEFAULT wraps long output and adds a
            // trailing newline, for example "abc" becomes "YWJj\n".
            setBean.app_expansion = new String(Base64.encode(app_expansion.getBytes(), Base64.DEFAULT));
        }

        //获取token列表
        LTFBAConfigure.sendDebugInfo("getChannelTokenList 前 ...");
        // Blocks this worker for up to about SUBSCRIBE_TIME_OUT_MS while tokens are awaited.
        setBean.app_token_list = getChannelTokenList(context, callback);
        LTFBAConfigure.sendDebugInfo("getChannelTokenList 后 ...");

        //向服务器发送推送设置请求
        OkHttpRequest.Instance().post(LTFBAConfigure.getAlarmSetUrl(), setBean, TAG, new LTFBACallback() {
            // Both outcomes are passed to the caller's callback unchanged.
            @Override
            public void onLTFBACallbackFailed(String errorno, String errmsg) {
                callback.onLTFBACallbackFailed(errorno, errmsg);
            }

            @Override
            public void onLTFBACallbackSuccess(String response) {
                callback.onLTFBACallbackSuccess(response);
            }
        });
    }

    /**
     * 2.设备修改推送请求
     *
     * @param deviceBeans 要修改的设备列表
     */
    public void modifyDevicesPushService(final Context context, List<DeviceBean> deviceBeans, final LTFBACallback callback) {
        resetSkipWaitToken();
        new Thread(new Runnable() {
            @Override
            public void run() {
                doModifyDevicesPushService(context, deviceBeans, callback);
            }
        }).start();
        // Same order as registerDevicesPushService: reset, worker thread, then the timer.
        startSubscribeTimeout();
    }

    /**
     * Builds the same request as doRegisterDevicesPushService except for act_type "3".
     */
    private void doModifyDevicesPushService(final Context context, List<DeviceBean> deviceBeans, final LTFBACallback callback) {
        if (deviceBeans == null) {
            LTFBAConfigure.sendDebugInfo("modifyDevicesPushService deviceBeans is null !!!");
            return;
        }

        LTFBAConfigure.sendDebugInfo("doModifyDevicesPushService ...");
        AlarmSetBean setBean = new AlarmSetBean();

        //添加设备或修改设备
        setBean.act_type = "3";
        setBean.push_mode = LTFBAConfigure.getPushMode();
        setBean.phone_type = "2";
        setBean.phone_lang = LTFBAConfigure.getPhoneLang();
        setBean.account = LTFBAConfigure.getUserAccount();
        setBean.log_sys_id = LTFBAConfigure.getLtSystemID();
        setBean.phone_imei = LTFBAConfigure.getLTPhoneImei();
        setBean.dev_list = deviceBeans;
        setBean.popupActivity = LTFBAConfigure.getAppPkgName();
        if (LTFBAConfigure.isNewJsonFormat()) {
            setBean.parse_type = 1;
        } else {
            setBean.parse_type = 0;
        }
        String app_expansion = LTFBAConfigure.getAppExpansion();
        if (!TextUtils.isEmpty(app_expansion)) {
            setBean.app_expansion = new String(Base64.encode(app_expansion.getBytes(), Base64.DEFAULT));
        }

        //获取token列表
        setBean.app_token_list = getChannelTokenList(context, callback);

        //向服务器发送推送设置请求
        OkHttpRequest.Instance().post(LTFBAConfigure.getAlarmSetUrl(), setBean, TAG, new LTFBACallback() {
            @Override
            public void onLTFBACallbackFailed(String errorno, String errmsg) {
                callback.onLTFBACallbackFailed(errorno, errmsg);
            }

            @Override
            public void onLTFBACallbackSuccess(String response) {
                callback.onLTFBACallbackSuccess(response);
            }
        });
    }

    /**
     * 3.设备恢复推送请求
     */
    public void resumeDevicesPushService(final Context context, final LTFBACallback callback) {
        // Same order as registerDevicesPushService: reset, worker thread, then the timer.
        resetSkipWaitToken();
        new Thread(new Runnable() {
            @Override
            public void run() {
                doResumeDevicesPushService(context, callback);
            }
        }).start();
        startSubscribeTimeout();
    }

    /**
     * Sends no device list, so unlike register and modify there is no null check to return early.
     */
    private void doResumeDevicesPushService(final Context context, final LTFBACallback callback) {
        LTFBAConfigure.sendDebugInfo("doResumeDevicesPushService ...");
        AlarmSetBean setBean = new AlarmSetBean();

        //修改推送通道状态
        setBean.act_type = "1";
        setBean.push_mode = LTFBAConfigure.getPushMode();
        setBean.phone_type = "2";
        setBean.phone_lang = LTFBAConfigure.getPhoneLang();
        setBean.account = LTFBAConfigure.getUserAccount();
        setBean.log_sys_id = LTFBAConfigure.getLtSystemID();
        setBean.phone_imei = LTFBAConfigure.getLTPhoneImei();
        setBean.dev_list = null;
        setBean.popupActivity = LTFBAConfigure.getAppPkgName();
        if (LTFBAConfigure.isNewJsonFormat()) {
            setBean.parse_type = 1;
        } else {
            setBean.parse_type = 0;
        }
        String app_expansion = LTFBAConfigure.getAppExpansion();
        if (!TextUtils.isEmpty(app_expansion)) {
            setBean.app_expansion = new String(Base64.encode(app_expansion.getBytes(), Base64.DEFAULT));
        }

        //获取token列表
        setBean.app_token_list = getChannelTokenList(context, callback);

        //向服务器发送推送设置请求
        OkHttpRequest.Instance().post(LTFBAConfigure.getAlarmSetUrl(), setBean, TAG, new LTFBACallback() {
            @Override
            public void onLTFBACallbackFailed(String errorno, String errmsg) {
                callback.onLTFBACallbackFailed(errorno, errmsg);
            }

            @Override
            public void onLTFBACallbackSuccess(String response) {
                callback.onLTFBACallbackSuccess(response);
            }
        });
    }

    /**
     * 4.设备取消推送请求
     */
    public void cancelDevicesPushService(final Context context, final LTFBACallback callback) {
        // Same order as registerDevicesPushService: reset, worker thread, then the timer.
        resetSkipWaitToken();
        new Thread(new Runnable() {
            @Override
            public void run() {
                doCancelDevicesPushService(context, callback);
            }
        }).start();
        startSubscribeTimeout();
    }

    /**
     * Sends an empty device list and clears popupActivity, pem and both expansion fields, so a
     * configured app expansion is not sent with a cancel.
     */
    private void doCancelDevicesPushService(final Context context, final LTFBACallback callback) {
        LTFBAConfigure.sendDebugInfo("doCancelDevicesPushService ...");
        AlarmSetBean setBean = new AlarmSetBean();

        //修改推送通道状态
        setBean.act_type = "2";
        setBean.push_mode = LTFBAConfigure.getPushMode();
        setBean.phone_type = "2";
        setBean.phone_lang = LTFBAConfigure.getPhoneLang();
        setBean.account = LTFBAConfigure.getUserAccount();
        setBean.log_sys_id = LTFBAConfigure.getLtSystemID();
        setBean.phone_imei = LTFBAConfigure.getLTPhoneImei();
        setBean.dev_list = new ArrayList<DeviceBean>();
        setBean.popupActivity = null;
        setBean.pem = null;
        if (LTFBAConfigure.isNewJsonFormat()) {
            setBean.parse_type = 1;
        } else {
            setBean.parse_type = 0;
        }
        setBean.app_expansion = null;
        setBean.web_expansion = null;

        //获取token列表
        setBean.app_token_list = getChannelTokenList(context, callback);

        //向服务器发送推送设置请求
        OkHttpRequest.Instance().post(LTFBAConfigure.getAlarmSetUrl(), setBean, TAG, new LTFBACallback() {
            @Override
            public void onLTFBACallbackFailed(String errorno, String errmsg) {
                callback.onLTFBACallbackFailed(errorno, errmsg);
            }

            @Override
            public void onLTFBACallbackSuccess(String response) {
                callback.onLTFBACallbackSuccess(response);
            }
        });
    }
}
