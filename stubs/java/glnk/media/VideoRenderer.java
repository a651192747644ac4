// Stand-in for the camera P2P SDK (glnk): where a player draws decoded video; the stand-in decodes none.
package glnk.media;

import android.graphics.Bitmap;

public abstract class VideoRenderer {
    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(VideoRenderer renderer, int width, int height);
    }

    protected OnVideoSizeChangedListener onVideoSizeChangedListener;

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        this.onVideoSizeChangedListener = listener;
    }

    /** No frame has been decoded, so the size is 0. */
    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    /** The last decoded frame; null as none is ever decoded. */
    public Bitmap getFrame() {
        return null;
    }

    public void clearScreen() {
    }
}
