/*
 * Manages the FCM push channel from one shared instance: it checks the process and Play Services,
 * then gets and caches the device token, and reads message bodies out of intents. initFcmPush
 * registers a local receiver for the token broadcasts sent by LTFBMessageService.onNewToken, then
 * asks Firebase for the current token. Each non-empty token from either source goes to the
 * in-memory field and the preferences cache, followed by LTFBAPushService.notifyFcmLock. release
 * undoes the receiver registration. filterFCMNotification and LTFBMessageService read and write
 * the same message table, so an id recorded on one path is dropped on the other.
 */
package com.jaldezo.ltfbapush.main.fcm;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jaldezo.ltfbapush.main.LTFBACallback;
import com.jaldezo.ltfbapush.main.LTFBAConfigure;
import com.jaldezo.ltfbapush.main.LTFBAPushApplication;
import com.jaldezo.ltfbapush.main.LTFBAPushService;
import com.jaldezo.ltfbapush.main.dbcache.LTPushMessageEntity;
import com.jaldezo.ltfbapush.main.greendao.LTPushMessageEntityDao;
import com.jaldezo.ltfbapush.util.SharePrefsUtils;
import com.pritevo.anycam.utils.ULog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FcmPushService {
    private static final String TAG = "FcmPushService";

    /**
     * Intent action shared with LTFBMessageService, which broadcasts new tokens under it with a
     * "FCM_TOKEN" extra.
     */
    static final String REFRESH_TOKEN_FROM_FIREBASE = "refreshTokenFromFirebase";

    private static FcmPushService singleton;

    /**
     * Token held in memory. It stays null until initFcmPush seeds it from the cache or a new token
     * arrives.
     */
    private String fcmToken;

    /**
     * Keeps repeated initFcmPush calls from registering the receiver twice. release clears it so a
     * later init can register again.
     */
    private boolean bIsRegisterReceiver = false;

    private FcmPushService() {
        fcmToken = null;
    }

    public static FcmPushService getSingleton() {
        // The instance is created on the first call and reused after that.
        if (singleton == null) {
            singleton = new FcmPushService();
        }
        return singleton;
    }

    public String getToken(Context context) {
        // Falls back to the preferences cache while the in-memory token is unset, for example
        // before initFcmPush has run in this process.
        if (fcmToken != null)
            return fcmToken;
        else
            return SharePrefsUtils.getFcmTokenCache(context);
    }

    public void initFcmPush(final Context context, final LTFBACallback ltfbaCallback) {
        // In any process other than the main one, the callback gets code "-1" and nothing is
        // registered.
        if (!shouldInit(context)) {
            if (ltfbaCallback != null) {
                ltfbaCallback.onLTFBACallbackFailed("-1", "FcmPush needs to be registered in the main process.");
            }

            return;
        }

        if (checkGooglePlayServices(context)) {
            // Get data from onNewToken() of FirebaseMessagingService
            if (!bIsRegisterReceiver) {
                // Registering only once keeps repeated init calls from adding extra registrations
                // of the same receiver.
                LocalBroadcastManager.getInstance(context).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter(REFRESH_TOKEN_FROM_FIREBASE));
                bIsRegisterReceiver = true;
            }

            ULog.d(TAG, "开始注册推送通道：" + "FCM");
            // Seeds the in-memory token from the cache so getToken has a value while the request
            // below runs.
            fcmToken = SharePrefsUtils.getFcmTokenCache(context);

            // Three listeners go on the same task. The success listener only logs, the failure
            // listener handles SERVICE_NOT_AVAILABLE, and the complete listener stores the token.
            FirebaseMessaging.getInstance().getToken()
                    .addOnSuccessListener(new OnSuccessListener<String>() {
                        @Override
                        public void onSuccess(String s) {
                            ULog.d(TAG, "onSuccess s = " + s);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            if (e.getMessage().contains("SERVICE_NOT_AVAILABLE")) {
                                // Turns the FCM channel off for the whole app, so
                                // LTFBMessageService then ignores data messages. It still calls
                                // notifyFcmLock, as a received token does.
                                LTFBAConfigure.OPEN_FCM_PUSH_CHANNEL = false;
                                LTFBAPushService.notifyFcmLock();
                                ULog.d(TAG, "SERVICE_NOT_AVAILABLE : LTFBAConfigure.OPEN_FCM_PUSH_CHANNEL=false");
                            }
                        }
                    })
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            // A failed task leaves both caches as they were, so the token seeded
                            // from the cache stays in use.
                            if (!task.isSuccessful()) {
                                ULog.d(TAG, "onComplete task.getException() = " + task.getException());
                                return;
                            }

                            String refreshToken = task.getResult();
                            // An empty result is skipped so a blank value never overwrites a
                            // stored token.
                            if (!TextUtils.isEmpty(refreshToken)) {
                                SharePrefsUtils.setFcmTokenCache(context, refreshToken);
                                fcmToken = refreshToken;

                                LTFBAPushService.notifyFcmLock();
                            }
                            ULog.d(TAG, "onComplete refreshToken = " + refreshToken);
                        }
                    });
        } else {
            // Without Play Services the channel flag is turned off and no receiver is registered.
            LTFBAConfigure.OPEN_FCM_PUSH_CHANNEL = false;

            if (ltfbaCallback != null) {
                ltfbaCallback.onLTFBACallbackFailed("-1", "Without GooglePlayServices. OPEN_FCM_PUSH_CHANNEL=false.");
            }
        }
    }

    /**
     * Finds the running process whose pid equals ours and compares its name with the package name,
     * ignoring case. If our pid is not in the list, the result is false. For example, a process
     * named "pkg:push" against package "pkg" gives false.
     */
    private boolean shouldInit(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info == null)
                continue;

            if (info.pid == myPid) {
                return info.processName.equalsIgnoreCase(mainProcessName);
            }
        }

        return false;
    }

    /**
     * Returns false for a null context or for any availability result other than
     * ConnectionResult.SUCCESS.
     */
    private boolean checkGooglePlayServices(Context context) {
        if (context == null) {
            ULog.d(TAG, "FCM : checkPlayServices fail, context is null");
            return false;
        }

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        if (result != ConnectionResult.SUCCESS) {
            ULog.d(TAG, "FCM : GoogleApiAvailability 缺少Google服务");

            googleAPI.isUserResolvableError(result);

            return false;
        }

        ULog.d(TAG, "FCM : GoogleApi 套件检查成功");
        return true;
    }

    /**
     * Get data from onNewToken() of FirebaseMessagingService
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared ignoring case. The token is read from the "FCM_TOKEN" extra
            // that LTFBMessageService.onNewToken sets.
            if (intent.getAction().equalsIgnoreCase(REFRESH_TOKEN_FROM_FIREBASE)) {
                String refreshToken = intent.getStringExtra("FCM_TOKEN");
                if (!TextUtils.isEmpty(refreshToken)) {
                    // onNewToken has already cached this token, so the new part here is the update
                    // to the in-memory field.
                    SharePrefsUtils.setFcmTokenCache(context, refreshToken);
                    fcmToken = refreshToken;

                    ULog.d(TAG, "FCM : 注册到FCM_TOKEN : " + fcmToken);

                    LTFBAPushService.notifyFcmLock();
                }
            }
        }
    };

    /**
     * A second call does nothing because the flag is reset after unregistering.
     */
    public void release(Context context) {
        if (bIsRegisterReceiver) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mRegistrationBroadcastReceiver);
            bIsRegisterReceiver = false;
        }
    }

    // 从收到的 Intent 中取出 FCM 消息内容, 可选过滤重复消息
    public String filterFCMNotification(Context context, Intent intent, final boolean isCheckRepeat) {
        if (intent == null)
            return null;

        // Looks first for a bundle nested under the FCM_CHANNEL key, then falls back to the
        // intent's top-level extras.
        Bundle extras = intent.getBundleExtra(LTFBAPushService.FCM_CHANNEL);
        ULog.d(TAG, "filterFCMNotification extras = " + extras);
        if (extras == null) {
            extras = intent.getExtras();
            Log.i("FCM_FILTER", "getExtras : " + extras);
        }

        if (extras == null)
            return null;

        String ltMessageID = extras.getString("LTMessageID");
        String pushBody = extras.getString("message_content");
        if (TextUtils.isEmpty(pushBody))
            return null;

        // Splits on a literal '|'. Trailing empty parts are dropped, so "abc|" gives length 1 just
        // like "abc" and is treated as unseparated.
        String[] splitArray = pushBody.split("\\|");
        if (splitArray.length == 1) { // 非 '|' 分隔格式时按JSON类型进行Base64解码
            final boolean isJsonParseType = SharePrefsUtils.isJsonParseType(context);
            if (isJsonParseType) {
                // Turns spaces back into '+', a base64 alphabet character, before decoding.
                // LTFBMessageService decodes without this step.
                pushBody = pushBody.replace(' ', '+');
                // The decoded bytes become a String in the platform default charset.
                pushBody = new String(Base64.decode(pushBody, Base64.DEFAULT));
            }
        }

        // Id-less messages cannot be told apart, so they bypass the repeat filter.
        if (!isCheckRepeat || TextUtils.isEmpty(ltMessageID))
            return pushBody;

        // 查询是否已经有记录, 避免重复
        String msgUniqueID = ltMessageID;

        // Null is returned for a missing body and also for a repeated id, so callers cannot tell
        // the two apart.
        LTPushMessageEntityDao ltPushMessageEntityDao = LTFBAPushApplication.getDaoInstance().getLTPushMessageEntityDao();
        List<LTPushMessageEntity> ltPushMessageEntityList = ltPushMessageEntityDao.queryBuilder()
                .where(LTPushMessageEntityDao.Properties.LtMsgUniqueID.eq(msgUniqueID))
                .list();
        if (ltPushMessageEntityList.size() > 0) {
            return null;
        }

        // 记录, 用于过滤重复消息
        LTPushMessageEntity ltFCMMessageEntity = new LTPushMessageEntity();
        // Leaves the key unset so the insert supplies it.
        ltFCMMessageEntity.setPrimaryID(null);
        ltFCMMessageEntity.setLtMsgUniqueID(msgUniqueID);
        ltFCMMessageEntity.setLtMsgContent(pushBody);
        // The pattern has fixed width, so the stored strings sort in time order.
        ltFCMMessageEntity.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.CHINA).format(new Date()));
        ltFCMMessageEntity.setMsgType("FCM");
        // The record is written before the body is returned, so the same id gets null on every
        // later call.
        ltPushMessageEntityDao.insertInTx(ltFCMMessageEntity);

        ULog.d(TAG, "filterFCMNotification 过滤DBCache 收到来自FCM " + getToken(context) + " "
                + ltMessageID + " 的notification：" + pushBody);

        return pushBody;
    }
}
