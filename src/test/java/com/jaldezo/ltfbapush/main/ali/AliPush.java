package com.jaldezo.ltfbapush.main.ali;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Hands a notification to an Ali receiver the way the Ali push service does. */
public final class AliPush {

    private AliPush() {
    }

    public static void notify(LTAliMessageReceiver receiver, Context context, String messageId, String body) {
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("_ALIYUN_NOTIFICATION_ID_", "7");
        if (messageId != null) {
            extras.put("LTMessageID", messageId);
        }
        extras.put("pushBody", body);
        receiver.onNotification(context, "Alarm", body, extras);
    }
}
