// Stand-in for the camera P2P SDK (glnk): renderer onto an AView; it keeps the display matrix and draws no video.
package glnk.media;

import android.content.Context;
import android.graphics.Matrix;
import android.view.View;

public class AViewRenderer extends VideoRenderer {
    /** Told when a decoded frame has been drawn; never, in the stand-in. */
    public interface InvalidateImgCallback {
        void imgCallback();
    }

    private final AView view;
    private final Matrix matrix = new Matrix();
    private InvalidateImgCallback invalidateCallBack;

    public AViewRenderer(Context context, AView view) {
        this.view = view;
    }

    /** The live display matrix; changes made to it apply to the next frame. */
    public Matrix getMatrix() {
        return matrix;
    }

    public Matrix matrixChangeTo(Matrix target) {
        if (target != null) {
            matrix.set(target);
        }
        if (view != null) {
            view.postInvalidate();
        }
        return matrix;
    }

    public View getView() {
        return view;
    }

    public void setInvalidateCallBack(InvalidateImgCallback callback) {
        this.invalidateCallBack = callback;
    }

    @Override
    public void clearScreen() {
        if (view != null) {
            view.postInvalidate();
        }
    }
}
