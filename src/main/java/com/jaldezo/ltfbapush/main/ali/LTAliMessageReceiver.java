/*
 * Receives Alibaba push SDK events and turns them into calls on abstract hooks that subclasses
 * implement. The notification handlers take pushBody and LTMessageID from the extras, optionally
 * Base64-decode the body, and pass it through AnalyticInformation. That method stores each message
 * id in a greenDAO table and returns null for ids already stored, so a hook fires only for the
 * first sighting. They also cancel the notification the SDK posted, using its
 * _ALIYUN_NOTIFICATION_ID_. Pass-through messages and removals skip this filter and go straight to
 * their hooks.
 */
package com.jaldezo.ltfbapush.main.ali;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.jaldezo.ltfbapush.main.LTFBAConfigure;
import com.jaldezo.ltfbapush.main.LTFBAPushApplication;
import com.jaldezo.ltfbapush.main.dbcache.LTPushMessageEntity;
import com.jaldezo.ltfbapush.main.greendao.LTPushMessageEntityDao;
import com.jaldezo.ltfbapush.util.SharePrefsUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来接收阿里的推送推来的消息
 */
public abstract class LTAliMessageReceiver extends MessageReceiver {

    private static final String REC_TAG = "AliMessageReceiver";

    /**
     * The SDK-posted notification is cancelled first, leaving display to the subclass hook. A
     * missing or non-numeric notification id throws, is caught, and nothing is forwarded.
     */
    @Override
    protected void onNotification(final Context context, String title, String summary, Map<String, String> extraMap) {
        // 处理推送通知
        try {
            String aliMessageID = extraMap.get("_ALIYUN_NOTIFICATION_ID_");
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(Integer.parseInt(aliMessageID));

            String ltMessageId = extraMap.get("LTMessageID");
            String pushBody = extraMap.get("pushBody");
            // Decoding happens only when the body has no '|' and the preference selects JSON
            // parsing; for example "a|b" splits into two parts and passes through undecoded. The
            // other handlers decode without the '|' check.
            if (pushBody.split("\\|").length == 1 && SharePrefsUtils.isJsonParseType(context)){
                pushBody = new String(Base64.decode(pushBody,Base64.DEFAULT));
            }
            LTFBAConfigure.sendDebugInfo("LTAliMessageReceiver ltMessageID：" + ltMessageId);
            LTFBAConfigure.sendDebugInfo("LTAliMessageReceiver pushBody：" + pushBody);
            // Null means the channel switch is off or this message id was already handled.
            String content = AnalyticInformation(context,pushBody,ltMessageId);
            if (!TextUtils.isEmpty(content)) {
                onLTAliNotification(context, title, summary, content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pass-through messages are neither deduplicated nor gated by the channel switch; only empty
     * content is dropped.
     */
    @Override
    public void onMessage(final Context context, CPushMessage cPushMessage) {
        // 处理推送消息   接收实时消息时，在回调中以透传方式提供给应用开发者。
        LTFBAConfigure.sendDebugInfo("onMessage, messageId: " + cPushMessage.getMessageId() + ", title: " + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());
        if (!TextUtils.isEmpty(cPushMessage.getContent())) {
            onLTAliMessage(context, cPushMessage.getContent());
        }
    }

    @Override
    public void onNotificationOpened(final Context context, String title, String summary, String extraMap) {
        // 处理通知的打开
        LTFBAConfigure.sendDebugInfo("onNotificationOpened, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
        // Here the extras arrive as a JSON string. A missing key throws JSONException, which is
        // caught, so neither the hook runs nor the notification is cancelled.
        try {
            JSONObject jsonObject = new JSONObject(extraMap);
            String pushBody = jsonObject.getString("pushBody");
            String ltMessageId = jsonObject.getString("LTMessageID");
            if (SharePrefsUtils.isJsonParseType(context)) {
                pushBody = new String(Base64.decode(pushBody, Base64.DEFAULT));
            }
            // If onNotification already stored this message id, this returns null and the opened
            // hook does not fire for that message.
            String content = AnalyticInformation(context,pushBody,ltMessageId);
            if (!TextUtils.isEmpty(content)) {
                onLTAliNotificationOpened(context, title, summary, content);
            }

            // Cancelling happens after the hook here, whereas onNotification cancels before
            // processing.
            String aliMessageID = jsonObject.getString("_ALIYUN_NOTIFICATION_ID_");
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(Integer.parseInt(aliMessageID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNotificationClickedWithNoAction(final Context context, String title, String summary, String extraMap) {
        // 处理无动作通知点击事件  无跳转 可拿到参数
        LTFBAConfigure.sendDebugInfo("onNotificationClickedWithNoAction, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
        // Same flow as onNotificationOpened: an id already stored by another handler suppresses
        // this hook as well.
        try {
            JSONObject jsonObject = new JSONObject(extraMap);
            String pushBody = jsonObject.getString("pushBody");
            String ltMessageId = jsonObject.getString("LTMessageID");
            if (SharePrefsUtils.isJsonParseType(context)) {
                pushBody = new String(Base64.decode(pushBody, Base64.DEFAULT));
            }
            String content = AnalyticInformation(context,pushBody,ltMessageId);
            if (!TextUtils.isEmpty(content)) {
                onLTAliNotificationClickedWithNoAction(context, title, summary, content);
            }
            String aliMessageID = jsonObject.getString("_ALIYUN_NOTIFICATION_ID_");
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(Integer.parseInt(aliMessageID));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNotificationReceivedInApp(final Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        // 处理应用内通知打开
        LTFBAConfigure.sendDebugInfo("onNotificationReceivedInApp, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap + ", openType:" + openType + ", openActivity:" + openActivity + ", openUrl:" + openUrl);
        // Catches any Exception, so a missing or non-numeric notification id also ends processing
        // quietly.
        try {
            String pushBody = extraMap.get("pushBody");
            if (SharePrefsUtils.isJsonParseType(context)) {
                pushBody = new String(Base64.decode(pushBody, Base64.DEFAULT));
            }
            String ltMessageId = extraMap.get("LTMessageID");
            String content = AnalyticInformation(context,pushBody,ltMessageId);
            if (!TextUtils.isEmpty(content)) {
                onLTAliNotificationReceivedInApp(context, title, summary, content, openType, openActivity, openUrl);
            }
            String aliMessageID = extraMap.get("_ALIYUN_NOTIFICATION_ID_");
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(Integer.parseInt(aliMessageID));
            // Clears every notification of the app, not only the one just cancelled by id.
            mNotificationManager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNotificationRemoved(final Context context, String messageId) {
        // 处理推送通知删除
        LTFBAConfigure.sendDebugInfo("onNotificationRemoved messageId: " + messageId);
        // Removal events are forwarded without the channel switch or deduplication.
        onLTAliNotificationRemoved(context, messageId);
    }

    /**
     * 过滤相同的 or 独立的通知
     */
    private String AnalyticInformation(Context context, String content, String ltMessageId) {
        // With the Ali channel switched off, every notification hook is suppressed because callers
        // treat null as "do not forward".
        if (!LTFBAConfigure.OPEN_ALI_PUSH_CHANNEL) {
            return null;
        }
        String msg = content;
        // An empty or null message id returns the content without storing it, so such messages are
        // never deduplicated.
        if (TextUtils.isEmpty(ltMessageId)) return msg;
        LTPushMessageEntityDao ltbaMessageEntityDao = LTFBAPushApplication.getDaoInstance().getLTPushMessageEntityDao();
        // Any existing row with this unique id marks a duplicate; the first handler to see an id
        // is the only one that gets content back.
        if (ltbaMessageEntityDao.queryBuilder().where(LTPushMessageEntityDao.Properties.LtMsgUniqueID.eq(ltMessageId)).list().size() > 0) {
            return null;
        }
        LTPushMessageEntity ltPushMessageEntity = new LTPushMessageEntity();
        // The primary id is left null so the DAO assigns the key on insert.
        ltPushMessageEntity.setPrimaryID(null);
        ltPushMessageEntity.setLtMsgUniqueID(ltMessageId);
        ltPushMessageEntity.setLtMsgContent(msg);
        // The pattern yields a millisecond timestamp with a colon before the milliseconds.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.CHINA);
        ltPushMessageEntity.setCreateTime(df.format(new Date()));
        // The "ALI" tag records which push channel the cached row came from.
        ltPushMessageEntity.setMsgType("ALI");
        ltbaMessageEntityDao.insertInTx(ltPushMessageEntity);
        LTFBAConfigure.sendDebugInfo("过滤DBCache 收到来自Ali " + AliPushService.getSingleton().getAliDeviceId(context) + " 的notification：" + msg);
        return msg;
    }


    /**
     * Receives the raw pass-through content from onMessage, unfiltered.
     */
    abstract protected void onLTAliMessage(Context context, String msg);

    protected abstract void onLTAliNotification(Context context, String title, String summary, String content);

    protected abstract void onLTAliNotificationOpened(Context context, String title, String summary, String content);

    /**
     * Gets the open type, activity and URL the SDK supplied, unchanged, alongside the filtered
     * content.
     */
    protected abstract void onLTAliNotificationReceivedInApp(Context context, String title, String summary, String content, int openType, String openActivity, String openUrl);

    /**
     * Receives only the SDK message id, since removal events carry no body.
     */
    protected abstract void onLTAliNotificationRemoved(Context context, String messageId);

    protected abstract void onLTAliNotificationClickedWithNoAction(Context context, String title, String summary, String content);

}
