// Stand-in for the camera P2P SDK (glnk): common base of the media sources a GlnkPlayer plays.
package glnk.media;

public class BaseDataSource {
    /** Called by GlnkPlayer.start(). */
    protected void start() {
    }

    public void stop() {
    }

    public void release() {
        stop();
    }
}
