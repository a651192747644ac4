// Stand-in for the camera SDK's cloud storage (glnk): no cloud storage is reached, so every listing is empty.
package glnk.cloud;

import android.os.Handler;
import android.os.Looper;

/** Each listing request is answered on the main looper with onFileListResp(200, 0, "") and no item. */
public class GlnkAliOSSMgr {
    private static final int RESULT_OK = 200;

    private final AliOSSMgrCb callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean released;

    public GlnkAliOSSMgr(AliOSSMgrCb callback) {
        this.callback = callback;
    }

    public int requestFileList(String companyId, String gid, String day, int maxCount) {
        if (released) {
            return -1;
        }
        answerEmpty();
        return 0;
    }

    public int nextList() {
        if (released) {
            return -1;
        }
        answerEmpty();
        return 0;
    }

    public void stopFileListReq() {
        handler.removeCallbacksAndMessages(null);
    }

    public void release() {
        stopFileListReq();
        released = true;
    }

    private void answerEmpty() {
        handler.post(new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onFileListResp(RESULT_OK, 0, "");
                }
            }
        });
    }
}
