/*
 * Computes a linearly interpolated scale factor on each animation step and exposes it through
 * getScale() before the base class notifies the listener.
 */
package com.galretra.filemanager.animation;

public class GLScaleAnimation extends GLAnimationThread {
	
	/** The current scaling factor of the image. */
    private float mCurScale;

    /** The starting scaling factor. */
    private float mFromScale;

    /** The ending scaling factor. */
    private float mToScale;

    public GLScaleAnimation(long duration, float mFromScale, float mToScale) {
        super(duration);
        this.mFromScale = mFromScale;
        this.mToScale = mToScale;
    }

    private void scale() {
        if (mDuration == 1)
            mCurScale = mToScale;
        else {
            // Divides by mDuration-1 so the last transforming step lands on the target: 200 ms
            // from 0 to 1 gives 0, 0.2, ... 1.0 for n 0..5; the check below clamps overshoot.
            mCurScale = mFromScale + (n * (mToScale - mFromScale)) / (mDuration - 1);
            if ((mToScale > mFromScale && mCurScale >= mToScale) || (mToScale <= mFromScale && mCurScale <= mToScale))
                mCurScale = mToScale;
        }
    }
    
    public float getScale() {
        return mCurScale;
    }

    /**
     * Scale the image.
     */
    @Override
    protected void transform() {
        scale();
        super.transform();
    }
}
