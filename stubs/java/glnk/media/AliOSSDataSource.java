// Stand-in for the camera SDK's cloud-recording source (glnk): no cloud storage is reached, so it plays nothing.
package glnk.media;

public class AliOSSDataSource extends BaseDataSource {
    public interface AliOSSDataSourceListener {
        void onEnds(AliOSSDataSource source, int result);
    }

    private AliOSSDataSourceListener listener;
    private String companyId;
    private String gid;
    private String fileName;
    private int seekSeconds;
    private boolean tracking;

    public int setMetaData(String companyId, String gid, String fileName) {
        this.companyId = companyId;
        this.gid = gid;
        this.fileName = fileName;
        return 0;
    }

    public void seekTo(int hour, int minute, int second) {
        seekSeconds = hour * 3600 + minute * 60 + second;
    }

    public void setAliOSSDataSourceListener(AliOSSDataSourceListener listener) {
        this.listener = listener;
    }

    public int startTracking() {
        tracking = true;
        return 0;
    }

    public void stopTracking() {
        tracking = false;
    }

    @Override
    public void stop() {
        tracking = false;
    }
}
