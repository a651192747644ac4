// Stand-in for the camera SDK's cloud storage (glnk): no cloud storage is reached, so a download finds no object.
package glnk.cloud;

import android.os.Handler;
import android.os.Looper;

/** {@link #start()} answers on the main looper with onEnds(-1) and no data. */
public class AliOSSSource {
    private static final int RESULT_NOT_FOUND = -1;

    private final AliOSSSourceCB callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String companyId;
    private String gid;
    private String objectPath;
    private boolean wholeFile;

    public AliOSSSource(AliOSSSourceCB callback) {
        this.callback = callback;
    }

    public int setMetaData(String companyId, String gid, String objectPath, boolean wholeFile) {
        this.companyId = companyId;
        this.gid = gid;
        this.objectPath = objectPath;
        this.wholeFile = wholeFile;
        return 0;
    }

    public int start() {
        handler.post(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onEnds(RESULT_NOT_FOUND);
                }
            }
        });
        return 0;
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }
}
