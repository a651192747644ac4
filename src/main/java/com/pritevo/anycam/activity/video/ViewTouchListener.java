package com.pritevo.anycam.activity.video;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Touch handling of the video windows: two fingers zoom the picture of the touched window (its
 * view's tag), one finger drags it while zoomed in. Subclasses add their own gestures through the
 * onAction hooks, which each call through here.
 */
public class ViewTouchListener implements View.OnTouchListener {

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private final Matrix fitMatrix = new Matrix();
    private final Matrix matrix = new Matrix();
    private final Matrix savedMatrix = new Matrix();
    private final PointF start = new PointF();
    private final PointF mid = new PointF();
    private float startDistance = 1f;
    private float fitScale = 1f;
    private int mode = NONE;
    private final Map<VideoWindow, Matrix> fitMatrices = new IdentityHashMap<>();
    private final Map<VideoWindow, Matrix> matrices = new IdentityHashMap<>();
    private VideoWindow current;

    /** The windows are found through the touched view's tag, so the array is not kept. */
    public ViewTouchListener(VideoWindow[] windows) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (v.getTag() instanceof VideoWindow) {
                    select((VideoWindow) v.getTag());
                }
                onActionDown(v, event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                onActionPointerDown(v, event);
                break;
            case MotionEvent.ACTION_MOVE:
                onActionMove(v, event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onActionPointerUp(v, event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onActionUp(v, event);
                break;
        }
        return true;
    }

    protected void onActionDown(View v, MotionEvent event) {
        savedMatrix.set(matrix);
        start.set(event.getX(), event.getY());
        mode = DRAG;
    }

    protected void onActionPointerDown(View v, MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return;
        }
        startDistance = spacing(event);
        if (startDistance > 10f) {
            savedMatrix.set(matrix);
            mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
            mode = ZOOM;
        }
    }

    protected void onActionMove(View v, MotionEvent event) {
        Object tag = v.getTag();
        if (!(tag instanceof VideoWindow)) {
            return;
        }
        VideoWindow window = (VideoWindow) tag;
        if (mode == ZOOM && event.getPointerCount() >= 2) {
            float scale = spacing(event) / startDistance;
            matrix.set(savedMatrix);
            matrix.postScale(scale, scale, mid.x, mid.y);
            if (scaleOf(matrix) < fitScale) {
                matrix.set(fitMatrix);
            }
            window.scaleTo(matrix);
        } else if (mode == DRAG && hasZoomIn()) {
            matrix.set(savedMatrix);
            matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
            window.scaleTo(matrix);
        }
    }

    protected void onActionPointerUp(View v, MotionEvent event) {
        mode = NONE;
    }

    protected void onActionUp(View v, MotionEvent event) {
        mode = NONE;
    }

    /** True while the picture is shown larger than it fits its window. */
    protected boolean hasZoomIn() {
        return scaleOf(matrix) > fitScale * 1.01f;
    }

    /** Fits a video of videoW x videoH into a width x height window, centred, and ends any zoom. */
    public void reset(VideoWindow window, int width, int height, int videoW, int videoH) {
        select(window);
        fitMatrix.reset();
        fitScale = 1f;
        if (width > 0 && height > 0 && videoW > 0 && videoH > 0) {
            fitScale = Math.min(width / (float) videoW, height / (float) videoH);
            fitMatrix.postScale(fitScale, fitScale);
            fitMatrix.postTranslate((width - videoW * fitScale) / 2, (height - videoH * fitScale) / 2);
        }
        fitMatrices.put(window, new Matrix(fitMatrix));
        matrix.set(fitMatrix);
        mode = NONE;
        window.scaleTo(matrix);
    }

    /** Keeps the zoom of the window left and takes up the fit and zoom of the given window. */
    private void select(VideoWindow window) {
        if (window == current) {
            return;
        }
        if (current != null) {
            matrices.put(current, new Matrix(matrix));
        }
        current = window;
        Matrix fit = fitMatrices.get(window);
        if (fit != null) {
            fitMatrix.set(fit);
        } else {
            fitMatrix.reset();
        }
        Matrix m = matrices.get(window);
        matrix.set(m != null ? m : fitMatrix);
        fitScale = scaleOf(fitMatrix);
    }

    private static float scaleOf(Matrix m) {
        float[] values = new float[9];
        m.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private static float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
