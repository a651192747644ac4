// Stand-in for the camera P2P SDK (glnk): renderer onto an AView; it keeps the display matrix, draws no video, and its frame is a plain picture of the view.
package glnk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

    /** The picture on the view; with no video decoded, a plain one of the view's size (null before layout). */
    @Override
    public Bitmap getFrame() {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        return frame;
    }

    @Override
    public void clearScreen() {
        if (view != null) {
            view.postInvalidate();
        }
    }
}
