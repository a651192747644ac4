// Stand-in for the camera P2P SDK (glnk): a LAN search that finds no device.
package glnk.client;

import android.os.Handler;
import android.os.Looper;

/**
 * Creating it runs one search round (the callers renew the searcher for every round); the round ends after
 * {@link #ROUND_MILLIS} with onSearchFinish on the main looper and no onSearched.
 */
public class LanSearcher {
    static final long ROUND_MILLIS = 3000L;

    private final OnLanSearchListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LanSearcher(GlnkClient client, OnLanSearchListener listener) {
        this.listener = listener;
        handler.postDelayed(new Runnable() {
            public void run() {
                if (LanSearcher.this.listener != null) {
                    LanSearcher.this.listener.onSearchFinish();
                }
            }
        }, ROUND_MILLIS);
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    public void release() {
        stop();
    }
}
