/*
 * Sets up Alibaba cloud push for the app and exposes the device id and app key it registers with.
 * initAliPush first creates a high-importance notification channel on Android 8.0 and later, then
 * initCloudChannel starts the SDK and registers the device. On successful registration the device
 * id is kept in memory and persisted to shared preferences, the app key is read from manifest
 * meta-data, the push channel is turned on when a callback was supplied, and LTFBAPushService is
 * notified. The getters fall back to the persisted id or the configured key until registration has
 * filled the in-memory fields of the shared singleton.
 */
package com.jaldezo.ltfbapush.main.ali;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.os.Build;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.jaldezo.ltfbapush.main.LTFBACallback;
import com.jaldezo.ltfbapush.main.LTFBAConfigure;
import com.jaldezo.ltfbapush.main.LTFBAPushService;
import com.pritevo.anycam.utils.PackageUtil;
import com.jaldezo.ltfbapush.util.SharePrefsUtils;
import com.pritevo.anycam.utils.ULog;

public class AliPushService{
    private static final String TAG = "AliPushService";

    /**
     * Both fields stay null until the register success callback fills them, which is why the
     * getters need fallbacks.
     */
    private String aliDeviceId = null;
    private String aliAppKey = null;

    private static AliPushService singleton;

    private AliPushService() {
    }

    /**
     * Created lazily on first call; every caller shares this one instance, so fields set by the
     * registration callback are visible through later getter calls.
     */
    public static AliPushService getSingleton() {
        if (singleton == null) {
            singleton = new AliPushService();
        }
        return singleton;
    }

    /**
     * Prefers the id from this run's registration; otherwise returns whatever an earlier
     * successful registration saved in the preference cache.
     */
    public String getAliDeviceId(Context context) {
        if (null != this.aliDeviceId) {
            return this.aliDeviceId;
        }
        return SharePrefsUtils.getAliTokenCache(context);
    }

    public String getAliAppKey() {
        if (null != this.aliAppKey) {
            return this.aliAppKey;
        }
        return LTFBAConfigure.getAliAppKey();
    }

    /**
     * Registration gets the application context, while channel creation uses the passed context.
     * Any exception is only printed, and the callback then receives neither success nor failure.
     */
    public void initAliPush(final Context context, final LTFBACallback callback) {
        final Context mContext = context.getApplicationContext();
        try {
            //阿里推送 初始化NotificationChannel，提升到Oreo
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                String name = "Doorbell Push Special";
                String description = "This is doorbell Push Channel.";
                // Uses the locale's country code, so "CN" lowercased to "cn" selects the Chinese
                // name and description.
                String language = context.getResources().getConfiguration().locale.getCountry();
                if (language.toLowerCase().contains("cn")) {
                    name = "门铃推送专用";
                    description = "这是门铃推送专用通道。";
                }
                // The configured id must match the channel that push notifications are posted to,
                // or they will not use these settings.
                String mChannelId = LTFBAConfigure.getPushChannelID();

                int importance = NotificationManager.IMPORTANCE_MAX;
                NotificationChannel channel = new NotificationChannel(mChannelId, name, importance);
                channel.setDescription(description);
                // Keeps the channel's current sound but attaches default audio attributes.
                channel.setSound(channel.getSound(),new AudioAttributes.Builder().build());
                channel.enableLights(true);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{100L, 200L, 300L});
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.setBypassDnd(true);
                NotificationManager notificationManager = context.getSystemService
                        (NotificationManager.class);
                notificationManager.createNotificationChannel(channel);

                ULog.d(TAG,"createNotificationChannel:" + mChannelId);
            }

            // Runs after the channel exists, so the first notification delivered after
            // registration can already use it.
            initCloudChannel(mContext,callback);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initCloudChannel(final Context mContext, final LTFBACallback callback){
        LTFBAConfigure.getAliAppKey();
        LTFBAConfigure.getAliAppSecret();

        // The factory must be initialised before getCloudPushService and register are called.
        PushServiceFactory.init(mContext);
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(mContext, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                ULog.d(TAG,"AliBaBa : init cloudChannel success");
                aliDeviceId = pushService.getDeviceId();
                SharePrefsUtils.setAliTokenCache(mContext, aliDeviceId);
                ULog.d(TAG,"AliBaBa : aliDeviceId: " + aliDeviceId);
                aliAppKey = PackageUtil.getMetaDataFromApplication(mContext, "com.alibaba.app.appkey", "");
                ULog.d(TAG,"AliBaBa : app_key: "+aliAppKey);
                // The caller's success is reported only by turnOnPushChannel's result, not by
                // registration itself.
                if (callback != null) {
                    turnOnLTPush(callback);
                }
                ULog.d(TAG,"AliBaBa : LTAliPushServices done!");
                // Called right after the turn-on request is issued, without waiting for its
                // callback.
                LTFBAPushService.notifyAliLock();
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                ULog.d(TAG,"AliBaBa : init cloudChannel failed -- errorCode:" + errorCode + " -- errorMessage:" + errorMessage);
                if (callback != null) {
                    callback.onLTFBACallbackFailed(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * The callback is used without a null check; the only shown caller checks it first.
     */
    private void turnOnLTPush(final LTFBACallback callback) {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.turnOnPushChannel(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                ULog.d(TAG,"AliBaBa : turnOnPushChannel success :" + response);
                callback.onLTFBACallbackSuccess(response);
            }
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                ULog.d(TAG,"turnOnLTPush onFailed errorCode = "+errorCode + "\n" + "errorMessage = "+errorMessage);
                callback.onLTFBACallbackFailed(errorCode,errorMessage);
            }
        });
    }

    /**
     * Unlike turnOnLTPush, a null callback is tolerated here and the result is then only dropped.
     */
    private void turnOffLTPush(final LTFBACallback callback) {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.turnOffPushChannel(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                if (callback != null) {
                    ULog.d(TAG,"turnOffPushChannel success :"+response);
                    callback.onLTFBACallbackSuccess(response);
                }
            }
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                if (callback != null) {
                    ULog.d(TAG,"turnOffPushChannel Failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
                    callback.onLTFBACallbackFailed(errorCode,errorMessage);
                }
            }
        });
    }
}
