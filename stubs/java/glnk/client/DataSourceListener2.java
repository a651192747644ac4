// Stand-in for the camera P2P SDK (glnk): callback base of GlnkChannel, every callback a no-op.
package glnk.client;

public class DataSourceListener2 {
    public void onConnecting() {
    }

    public void onConnected(int mode, String ip, int port) {
    }

    public void onDisconnected(int errcode) {
    }

    public void onReConnecting() {
    }

    public void onModeChanged(int mode, String ip, int port) {
    }

    public void onAuthorized(int result) {
    }

    public void onPermision(int permission) {
    }

    public void onDataRate(int bytesPerSecond) {
    }

    public void onIOCtrl(int type, byte[] data) {
    }

    public void onIOCtrlByManu(byte[] data) {
    }

    public void onRemoteFileSearchResp(int result, int count) {
    }

    public void onRemoteFileSearchResp2(int channel, int count) {
    }

    public void onRemoteFileSearchItem(String fileName, int recordType, int startYear, int startMonth, int startDay,
            int startHour, int startMinute, int startSecond, int fileSize, int endYear, int endMonth, int endDay,
            int endHour, int endMinute, int endSecond, int reserve) {
    }

    protected void onRemoteFileSearchItem2(int channel, int startYear, int startMonth, int startDay, int startHour,
            int startMinute, int startSecond, int startReserve, int endYear, int endMonth, int endDay, int endHour,
            int endMinute, int endSecond, int endReserve) {
    }

    protected void onDevRecVersion(int recVersion, int channel) {
    }

    protected void onDownloadResp(int result, int length) {
    }

    protected void onDownloadData(byte[] data) {
    }

    protected void onDownloadEOF(int result) {
    }
}
