package com.galretra.filemanager.animation;

/**
 * Moves linearly from the start point to the end point, one step per animation frame.
 */
public class GLMoveAnimation extends GLAnimationThread {
	
	/** The x start and end coordinates of the animation. */
    private int mFromX;
    private int mToX;

    /** The y start and end coordinates of the animation. */
    private int mFromY;
    private int mToY;

    /** The current x and y position of the icon. */
    private float mCurX;
    private float mCurY;

    /**
     * Constructor.
     *
     * @param duration Duration of the animation, in milliseconds.
     * @param startPosX The starting x coordinate.
     * @param startPosY The starting y coordinate.
     * @param endPosX The ending x coordinate.
     * @param endPosY The ending y coordinate.
     */
    public GLMoveAnimation(int duration, int startPosX, int startPosY, int endPosX, int endPosY) {
        super(duration);
        mFromX = startPosX;
        mFromY = startPosY;
        mToX = endPosX;
        mToY = endPosY;
    }

    private void moveX() {
        // A single step jumps straight to the end and avoids dividing by zero.
        if (mDuration == 1)
            mCurX = mToX;
        else {
            // Integer arithmetic: 0 to 100 over 6 steps gives 0, 20, 40, up to 100 at n = 5. The
            // check below clamps any overshoot to the end; equal ends always yield the end.
            mCurX = mFromX + (n * (mToX - mFromX)) / (mDuration - 1);
            if ((mToX > mFromX && mCurX >= mToX) || (mToX <= mFromX && mCurX <= mToX))
                mCurX = mToX;
        }
    }

    private void moveY() {
        if(mDuration == 1)
            mCurY = mToY;
        else {
            mCurY = mFromY + (n * (mToY - mFromY)) / (mDuration - 1);
            if ((mToY > mFromY && mCurY >= mToY) || (mToY <= mFromY && mCurY <= mToY))
                mCurY = mToY;
        }
    }

    /**
     * Move the image.
     */
    @Override
    protected void transform() {
        moveX();
        moveY();
        super.transform();
    }

    /**
     * Returns the current x position of the animation.
     *
     * @return The current x position, in pixels.
     */
    public int getXPos() {
        // Stays 0 until the first transform, and truncates toward zero.
        return (int) mCurX;
    }

    /**
     * Returns the current y position of the animation.
     *
     * @return The current y position, in pixels.
     */
    public int getYPos() {
        return (int) mCurY;
    }
}
