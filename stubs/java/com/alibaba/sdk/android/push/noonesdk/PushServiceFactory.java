// Stand-in for the Alibaba cloud push SDK (outside service): requests fail through their callback; no device id.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

public class PushServiceFactory {
    private static final String NO_SERVICE = "-1";
    private static final String NO_SERVICE_MESSAGE = "Ali push service is not available";

    private static CloudPushService cloudPushService;

    public static void init(Context context) {
        if (cloudPushService == null) {
            // Every request below fails through its callback and there is no device id, unlike the
            // SDK, which talks to its push server.
            cloudPushService = new CloudPushService() {
                @Override
                public void register(Context context, CommonCallback callback) {
                    callback.onFailed(NO_SERVICE, NO_SERVICE_MESSAGE);
                }

                @Override
                public String getDeviceId() {
                    return null;
                }

                @Override
                public void turnOnPushChannel(CommonCallback callback) {
                    callback.onFailed(NO_SERVICE, NO_SERVICE_MESSAGE);
                }

                @Override
                public void turnOffPushChannel(CommonCallback callback) {
                    callback.onFailed(NO_SERVICE, NO_SERVICE_MESSAGE);
                }
            };
        }
    }

    public static CloudPushService getCloudPushService() {
        return cloudPushService;
    }
}
