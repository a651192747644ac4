// Stand-in for the camera P2P SDK (glnk): the player; starting it starts its source, it decodes and shows no media.
package glnk.media;

public class GlnkPlayer {
    private BaseDataSource dataSource;
    private VideoRenderer display;
    private boolean playing;
    private boolean paused;
    private boolean speakerMute;
    private boolean microphoneMute = true;
    private boolean trackFlag;
    private int playerType;
    private int positionMillis;

    public void prepare() {
    }

    public void setDataSource(BaseDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public BaseDataSource getDataSource() {
        return dataSource;
    }

    public void setDisplay(VideoRenderer display) {
        this.display = display;
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    public void start() {
        playing = true;
        paused = false;
        if (dataSource != null) {
            dataSource.start();
        }
    }

    public void stop() {
        playing = false;
        paused = false;
    }

    public void release() {
        stop();
        display = null;
    }

    public boolean isPlaying() {
        return playing && !paused;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void seekTo(int millis) {
        positionMillis = millis;
    }

    /** Playing position in ms; nothing is decoded, so it stays where it was last put. */
    public int getCurrentPosition() {
        return positionMillis;
    }

    public void setSpeakerMute(boolean mute) {
        this.speakerMute = mute;
    }

    public void setMicrophoneMute(boolean mute) {
        this.microphoneMute = mute;
    }

    public void setTrackFlag(boolean flag) {
        this.trackFlag = flag;
    }

    /** Opens a local recording; the stand-in plays none and answers through no callback. */
    public int LocalFilePlay(String path) {
        playing = true;
        positionMillis = 0;
        return 0;
    }

    public void LocalFileStop() {
        playing = false;
    }
}
