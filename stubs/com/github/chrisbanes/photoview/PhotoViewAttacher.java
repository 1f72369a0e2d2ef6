/*
 * Stand-in for PhotoView's PhotoViewAttacher, which no registry reachable here serves. It keeps
 * only the constructor that Cover calls and gives its ImageView a plain pinch-zoom: the image
 * matrix is scaled about the fingers' focus, between 1x and 4x.
 */
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener {

    private final ImageView imageView;
    private final ScaleGestureDetector detector;
    private final Matrix matrix = new Matrix();
    private float scale = 1f;

    public PhotoViewAttacher(ImageView view) {
        imageView = view;
        detector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Clamped to 1x–4x here; PhotoView's default maximum is 3x, and it also pans and
                // double-tap zooms.
                float factor = Math.max(1f, Math.min(4f, scale * d.getScaleFactor())) / scale;
                if (scale == 1f && factor != 1f) {
                    matrix.set(imageView.getImageMatrix());
                    imageView.setScaleType(ImageView.ScaleType.MATRIX);
                }
                scale *= factor;
                matrix.postScale(factor, factor, d.getFocusX(), d.getFocusY());
                imageView.setImageMatrix(matrix);
                return true;
            }
        });
        view.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
