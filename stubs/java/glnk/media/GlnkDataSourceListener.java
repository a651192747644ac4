// Stand-in for the camera P2P SDK (glnk): listener of a GlnkDataSource.
package glnk.media;

public interface GlnkDataSourceListener {
    void onConnecting();

    void onConnected(int mode, String ip, int port);

    void onDisconnected(int errcode);

    void onReConnecting();

    void onAuthorized(int errcode);

    void onPermision(int permission);

    void onModeChanged(int mode, String ip, int port);

    void onDataRate(int bytesPerSecond);

    void onVideoFrameRate(int framesPerSecond);

    void onAppVideoFrameRate(int framesPerSecond);

    void onIOCtrl(int type, byte[] data);

    void onIOCtrlByManu(byte[] data);

    void onJsonDataRsp(byte[] data);

    void onTalkingResp(int result);

    void onAudioData(byte[] data, int length);

    void onVideoData(byte[] data, int length, int timestampMillis, boolean isSoftDecode);

    void onRemoteFileResp(int command, int result, int value);

    void onRemoteFileEOF();

    void onEndOfFileCtrl(int ctrl);

    void onGetFwdAddr(int result, String address, int port);

    void onLocalFileOpenResp(int result, int durationMillis);

    void onLocalFilePlayingStamp(int millis);

    void onLocalFileEOF();

    void onOpenVideoProcess(int percent);

    default void onRemoteFileCtrlResp2(int command, int result) {
    }
}
