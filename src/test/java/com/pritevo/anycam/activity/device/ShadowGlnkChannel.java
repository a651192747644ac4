package com.pritevo.anycam.activity.device;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * The test's side of the camera channel: it keeps the listener and the login each screen hands
 * to its channel and the requests it sends, so a test can check them and answer as a camera
 * through the app's own listener.
 */
@Implements(GlnkChannel.class)
public class ShadowGlnkChannel {
    /** One request as the app sent it. */
    public static class Request {
        public final int type;
        public final byte[] body;

        Request(int type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    private static final List<Request> sent = new ArrayList<Request>();
    private static DataSourceListener2 listener;
    private static String user;
    private static String password;

    @RealObject
    private GlnkChannel realChannel;

    @Implementation
    protected void __constructor__(DataSourceListener2 channelListener) {
        listener = channelListener;
        Shadow.invokeConstructor(GlnkChannel.class, realChannel,
                ClassParameter.from(DataSourceListener2.class, channelListener));
    }

    @Implementation
    protected int setMetaData(String gid, String loginUser, String loginPassword, int channelNo,
            int streamType, int dataType) {
        user = loginUser;
        password = loginPassword;
        return 0;
    }

    @Implementation
    protected int sendData(int type, byte[] body) {
        synchronized (sent) {
            sent.add(new Request(type, body));
        }
        return 0;
    }

    public static void reset() {
        synchronized (sent) {
            sent.clear();
        }
        listener = null;
        user = null;
        password = null;
    }

    /** The listener of the channel the screen opened last. */
    public static DataSourceListener2 listener() {
        return listener;
    }

    public static String loginUser() {
        return user;
    }

    public static String loginPassword() {
        return password;
    }

    /**
     * The last request of this type, waiting up to 5 s (some screens send from a worker
     * thread) while the main looper runs; null if none came.
     */
    public static Request awaitRequest(int type) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (sent) {
                for (int i = sent.size() - 1; i >= 0; i--) {
                    if (sent.get(i).type == type) {
                        return sent.get(i);
                    }
                }
            }
            if (System.currentTimeMillis() > end) {
                return null;
            }
            Thread.sleep(20);
        }
    }

    /** Answers as the camera: the reply of a request comes back as type + 1. */
    public static void reply(int requestType, byte[] body) {
        listener.onIOCtrl(requestType + 1, body);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
