// Stand-in for the camera P2P SDK (glnk): no network; it accepts the app's calls and keeps what it is given.
package glnk.client;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class GlnkClient {
    private static GlnkClient instance;

    private Context context;
    private String appKey;
    private boolean statusAutoUpdate;
    private boolean started;
    private final Set<String> gids = new LinkedHashSet<String>();

    public static synchronized GlnkClient getInstance() {
        if (instance == null) {
            instance = new GlnkClient();
        }
        return instance;
    }

    /** The stand-in runs on every phone. */
    public static boolean supported() {
        return true;
    }

    public int init(Context context, String vendorId, String vendorDate, String vendorKey, int appType, int flag) {
        this.context = context;
        return 0;
    }

    public void setStatusAutoUpdate(boolean autoUpdate) {
        this.statusAutoUpdate = autoUpdate;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int start() {
        started = true;
        return 0;
    }

    public void release() {
        started = false;
        synchronized (gids) {
            gids.clear();
        }
    }

    /** Receives the online status the SDK learns for a device while status auto update is on. */
    public interface OnDevStatusListener {
        void onDevStatusChanged(String gid, int status);
    }

    private OnDevStatusListener devStatusListener;

    public void setOnDevStatusListener(OnDevStatusListener listener) {
        this.devStatusListener = listener;
    }

    /** A channel that connected to a device reports it online (its connect mode, 1 and up). */
    void reportDevStatus(String gid, int status) {
        OnDevStatusListener listener = devStatusListener;
        if (statusAutoUpdate && listener != null && gid != null) {
            listener.onDevStatusChanged(gid, status);
        }
    }

    /** Hands a device id to the SDK; the stand-in reports no status change for it by itself. */
    public int addGID(String gid) {
        if (gid == null) {
            return -1;
        }
        synchronized (gids) {
            gids.add(gid);
        }
        return 0;
    }
}
