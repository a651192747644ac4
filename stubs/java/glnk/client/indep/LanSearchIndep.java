// Stand-in for the camera P2P SDK (glnk): a LAN search that finds no device.
package glnk.client.indep;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import glnk.client.OnLanSearchListener;

/** Each {@link #start()} runs one round that ends after three seconds with onSearchFinish on the main looper. */
public class LanSearchIndep {
    private static final long ROUND_MILLIS = 3000L;

    private final OnLanSearchListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LanSearchIndep(Context context, OnLanSearchListener listener) {
        this.listener = listener;
    }

    public int start() {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onSearchFinish();
                }
            }
        }, ROUND_MILLIS);
        return 0;
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    public void release() {
        stop();
    }
}
