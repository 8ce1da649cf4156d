// Small replacement for PhotoView's PhotoViewAttacher, which no registry here serves: pinch zoom on one
// ImageView, scaling its image matrix about the fingers' focus, between 1x and 4x of where it started.
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {
    private static final float MAX_SCALE = 4f;

    private final ImageView imageView;
    private final ScaleGestureDetector detector;
    private final Matrix start;
    private final Matrix matrix;
    private boolean zoomable = true;
    private float scale = 1f;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        // The image keeps the place its scale type gave it once the caller switches to MATRIX.
        this.start = new Matrix(imageView.getImageMatrix());
        this.matrix = new Matrix(start);
        this.detector = new ScaleGestureDetector(imageView.getContext(), this);
        imageView.setImageMatrix(matrix);
        imageView.setOnTouchListener(this);
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        if (!zoomable) {
            scale = 1f;
            matrix.set(start);
            imageView.setImageMatrix(matrix);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return zoomable && detector.onTouchEvent(event);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
        float factor = target / scale;
        scale = target;
        matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        imageView.setImageMatrix(matrix);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {}
}
