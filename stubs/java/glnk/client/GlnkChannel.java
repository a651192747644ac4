// Stand-in for the camera P2P SDK (glnk): a channel to one camera; it connects at once and every request is accepted.
package glnk.client;

import android.os.Handler;
import android.os.Looper;

/**
 * Keeps the settings it is given. {@link #start()} reports onConnecting, onConnected, onModeChanged and
 * onAuthorized(1) to its listener on the main looper; requests answer 0 (accepted). Replies of a camera never
 * come from here: they reach the app only through its own listener methods.
 */
public class GlnkChannel {
    private static final int MODE_P2P = 1;
    private static final String PEER_ADDRESS = "127.0.0.1";

    private final DataSourceListener2 listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private String gid;
    private String user;
    private String password;
    private int channelNo;
    private int streamType;
    private int dataType;
    private int authMode;
    private int timeoutSeconds;
    private int aliveInterval;
    private boolean modeChangeable;
    private boolean reconnectable = true;
    private volatile boolean running;

    public GlnkChannel(DataSourceListener2 listener) {
        this.listener = listener;
    }

    public int setMetaData(String gid, String user, String password, int channelNo, int streamType, int dataType) {
        this.gid = gid;
        this.user = user;
        this.password = password;
        this.channelNo = channelNo;
        this.streamType = streamType;
        this.dataType = dataType;
        return 0;
    }

    public int setMetaData(byte[] gid, byte[] user, byte[] password, int channelNo, int streamType, int dataType) {
        return setMetaData(text(gid), text(user), text(password), channelNo, streamType, dataType);
    }

    public void setAuthMode(int authMode) {
        this.authMode = authMode;
    }

    public void setTimeout(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public void setModeChangeable(boolean modeChangeable) {
        this.modeChangeable = modeChangeable;
    }

    public void setAliveInterval(int aliveInterval) {
        this.aliveInterval = aliveInterval;
    }

    public void setReconnectable(boolean reconnectable) {
        this.reconnectable = reconnectable;
    }

    public int start() {
        handler.removeCallbacksAndMessages(null);
        running = true;
        handler.post(new Runnable() {
            public void run() {
                if (running && listener != null) {
                    listener.onConnecting();
                }
            }
        });
        handler.post(new Runnable() {
            public void run() {
                if (running && listener != null) {
                    listener.onConnected(MODE_P2P, PEER_ADDRESS, 0);
                }
                if (running) {
                    GlnkClient.getInstance().reportDevStatus(gid, MODE_P2P);
                }
            }
        });
        handler.post(new Runnable() {
            public void run() {
                if (running && listener != null) {
                    listener.onModeChanged(MODE_P2P, PEER_ADDRESS, 0);
                }
            }
        });
        handler.post(new Runnable() {
            public void run() {
                if (running && listener != null) {
                    listener.onAuthorized(1);
                }
            }
        });
        return 0;
    }

    public void stop() {
        running = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void release() {
        stop();
    }

    public int sendData(int type, byte[] data) {
        return 0;
    }

    public int sendPTZCmd(int command, int speed) {
        return 0;
    }

    public int keepliveReq() {
        return 0;
    }

    public int getPlayBackVersion() {
        return 0;
    }

    public int searchRemoteFile(long channel, int recordType, int startYear, int startMonth, int startDay,
            int startHour, int endYear, int endMonth, int endDay, int endHour) {
        return 0;
    }

    public int searchRemoteFile2(long channel, int recordType, int startYear, int startMonth, int startDay,
            int startHour, int startMinute, int startSecond, int endYear, int endMonth, int endDay, int endHour,
            int endMinute, int endSecond) {
        return 0;
    }

    public int remoteFileCtrlRequest(int ctrl, int arg1, int arg2, int stamp) {
        return 0;
    }

    public int remoteFileCtrlRequest2(int ctrl, int arg, int date, int time) {
        return 0;
    }

    private static String text(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        int length = 0;
        while (length < bytes.length && bytes[length] != 0) {
            length++;
        }
        return new String(bytes, 0, length);
    }
}
