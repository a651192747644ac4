/*
 * Abstract Firebase messaging service that hands incoming FCM data messages to
 * onLTFcmMessageReceived, which subclasses implement. It decodes message_content for logging and
 * storage. It drops data when the FCM channel flag is off. When repeat filtering is on, it records
 * each LTMessageID in the table FcmPushService.filterFCMNotification also checks and skips ids
 * already there. New tokens are broadcast to FcmPushService, cached in preferences and signalled
 * through notifyFcmLock.
 */
package com.jaldezo.ltfbapush.main.fcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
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
import java.util.Map;

public abstract class LTFBMessageService extends FirebaseMessagingService {
    private static final String TAG = "LTFBMessageService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The notification payload is only logged. Only the data map decides what gets delivered.
        if (remoteMessage.getNotification() != null) {
            ULog.d(TAG, "Message Notification Title: " + remoteMessage.getNotification().getTitle());
            ULog.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        String from = remoteMessage.getFrom();

        Map<String, String> dataMap = remoteMessage.getData();
        String ltMessageID = dataMap.get("LTMessageID");
        String pushBody = dataMap.get("message_content");
        if (pushBody != null) {
            String[] splitArray = pushBody.split("\\|");
            // The decoded body is used only for logging and the stored record. The subclass still
            // gets the undecoded value inside dataMap.
            if (splitArray.length == 1) { // 非 '|' 分隔格式时按JSON类型进行Base64解码
                final boolean isJsonParseType = SharePrefsUtils.isJsonParseType(this);
                if (isJsonParseType) {
                    pushBody = new String(Base64.decode(pushBody, Base64.DEFAULT));
                }
            }
        }

        ULog.d(TAG, "LTFBMessageService from: " + from);
        ULog.d(TAG, "LTFBMessageService ltMessageID：" + ltMessageID);
        ULog.d(TAG, "LTFBMessageService pushBody：" + pushBody);

        // Messages with an empty data map, such as notification-only ones, never reach the
        // subclass.
        if (dataMap.size() > 0) {
            // This check comes after decoding and logging, so disabled-channel messages are still
            // logged.
            if (!LTFBAConfigure.OPEN_FCM_PUSH_CHANNEL)
                return;

            if (LTFBAConfigure.IS_FILTERING_REPEAT_MESSAGE && !TextUtils.isEmpty(ltMessageID)) {
                // Id-less messages cannot be told apart, so they bypass the repeat filter and are
                // always delivered.
                String msgUniqueID = ltMessageID;

                // Uses the same query and table as FcmPushService.filterFCMNotification.
                LTPushMessageEntityDao ltPushMessageEntityDao = LTFBAPushApplication.getDaoInstance().getLTPushMessageEntityDao();
                List<LTPushMessageEntity> ltPushMessageEntityList = ltPushMessageEntityDao.queryBuilder()
                        .where(LTPushMessageEntityDao.Properties.LtMsgUniqueID.eq(msgUniqueID))
                        .list();
                if (ltPushMessageEntityList.size() > 0) {
                    return;
                }

                // 记录, 用于过滤重复消息
                LTPushMessageEntity ltFCMMessageEntity = new LTPushMessageEntity();
                // primaryID is left at its default null from the no-argument constructor.
                ltFCMMessageEntity.setLtMsgUniqueID(msgUniqueID);
                ltFCMMessageEntity.setLtMsgContent(pushBody);
                ltFCMMessageEntity.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.CHINA).format(new Date()));
                ltFCMMessageEntity.setMsgType("FCM");
                ltPushMessageEntityDao.insertInTx(ltFCMMessageEntity);
                ULog.d(TAG, "过滤" + ltMessageID + " 收到来自Fcm " + FcmPushService.getSingleton().getToken(this) + " 的notification：" + pushBody);

                // The id is stored before the subclass runs. If the subclass throws, a redelivery
                // of that id is still skipped.
                onLTFcmMessageReceived(this, dataMap);
            } else {
                onLTFcmMessageReceived(this, dataMap);
            }
        }
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        ULog.d(TAG, "FCM onNewToken : " + token);

        if (!TextUtils.isEmpty(token)) {
            Intent intent = new Intent(FcmPushService.REFRESH_TOKEN_FROM_FIREBASE);
            intent.putExtra("FCM_TOKEN", token);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            SharePrefsUtils.setFcmTokenCache(this, token);

            LTFBAPushService.notifyFcmLock();
        }

        ULog.d(TAG, "Refreshed token: " + token);
    }

    /**
     * Gets this service as context and the raw data map, with message_content as sent.
     */
    protected abstract void onLTFcmMessageReceived(Context context, Map<String, String> dataMap);
}
