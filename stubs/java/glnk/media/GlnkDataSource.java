// Stand-in for the camera P2P SDK (glnk): live/record source of one camera; it connects through a GlnkChannel and delivers no media.
package glnk.media;

import java.util.HashMap;

import glnk.client.DataSourceListener2;
import glnk.client.GlnkChannel;
import glnk.client.GlnkClient;

/**
 * The channel's connection callbacks reach the GlnkDataSourceListener on the main looper. Audio, talk and
 * recording requests are accepted (0) and only change the state the getters report; no file is written.
 */
public class GlnkDataSource extends BaseDataSource {
    private final GlnkChannel channel;
    private GlnkDataSourceListener listener;
    private String address;
    private int port;
    private boolean recording;
    private boolean tracking;
    private boolean talking;
    private int talkVolume;

    public GlnkDataSource(GlnkClient client) {
        channel = new GlnkChannel(new DataSourceListener2() {
            @Override
            public void onConnecting() {
                if (listener != null) {
                    listener.onConnecting();
                }
            }

            @Override
            public void onConnected(int mode, String ip, int port) {
                if (listener != null) {
                    listener.onConnected(mode, ip, port);
                }
            }

            @Override
            public void onModeChanged(int mode, String ip, int port) {
                if (listener != null) {
                    listener.onModeChanged(mode, ip, port);
                }
            }

            @Override
            public void onAuthorized(int result) {
                if (listener != null) {
                    listener.onAuthorized(result);
                }
            }
        });
    }

    public int setMetaData(String gid, String user, String password, int channelNo, int streamType, int dataType) {
        return channel.setMetaData(gid, user, password, channelNo, streamType, dataType);
    }

    public int setMetaData2(String ip, int port, String user, String password, int channelNo, int streamType,
            int dataType) {
        this.address = ip;
        this.port = port;
        return channel.setMetaData(ip, user, password, channelNo, streamType, dataType);
    }

    public void setGlnkDataSourceListener(GlnkDataSourceListener listener) {
        this.listener = listener;
    }

    public GlnkChannel getGlnkChannel() {
        return channel;
    }

    /** What the camera tells on login; the stand-in camera has one channel. */
    public HashMap<String, Object> getDeviceInfo() {
        HashMap<String, Object> info = new HashMap<String, Object>();
        info.put("channelNum", Integer.valueOf(1));
        return info;
    }

    public int remoteFileRequest(String fileName) {
        return 0;
    }

    public int remoteFileRequest2(int year, int month, int day, int hour, int minute, int second) {
        return 0;
    }

    public int startRecordVideo(int type, String path) {
        recording = true;
        return 0;
    }

    public void stopRecordVideo() {
        recording = false;
    }

    public boolean isRecordingVideo() {
        return recording;
    }

    public int startTracking() {
        tracking = true;
        return 0;
    }

    public void stopTracking() {
        tracking = false;
    }

    public boolean isTracking() {
        return tracking;
    }

    public int startTalking() {
        talking = true;
        return 0;
    }

    public void stopTalking() {
        talking = false;
    }

    public boolean isTalking() {
        return talking;
    }

    public void setTalkVolue(int volume) {
        this.talkVolume = volume;
    }

    @Override
    protected void start() {
        channel.start();
    }

    @Override
    public void stop() {
        recording = false;
        tracking = false;
        talking = false;
        channel.stop();
    }

    @Override
    public void release() {
        stop();
        channel.release();
    }
}
