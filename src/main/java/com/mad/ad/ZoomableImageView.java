/*
 * Scales a bitmap about the pinch focus through an image matrix and keeps the total zoom between
 * one and four times; setting a new bitmap clears the zoom.
 */
package com.mad.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows a picture that two fingers zoom.
 */
public class ZoomableImageView extends ImageView {

    private static final float MIN_SCALE = 1f;

    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();

    private final ScaleGestureDetector detector;

    private Bitmap bitmap;

    /**
     * The zoom the matrix holds now; onScale keeps it within MIN_SCALE and MAX_SCALE.
     */
    private float scale = 1f;

    public ZoomableImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Clamps the wanted zoom and scales the matrix by only the step needed: at 3.5, a
                // factor of 1.5 wants 5.25, which is clamped to 4, so the matrix grows by 4/3.5.
                float next = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * d.getScaleFactor()));
                matrix.postScale(next / scale, next / scale, d.getFocusX(), d.getFocusY());
                scale = next;
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        scale = 1f;
        matrix.reset();
        setImageMatrix(matrix);
        setImageBitmap(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the detector returns false, the event goes on to ImageView's own handling.
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
