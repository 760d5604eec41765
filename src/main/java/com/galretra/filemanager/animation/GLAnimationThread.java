/*
 * Runs a fixed-rate animation loop on its own thread, calling transform() for step n every DELAY
 * ms; subclasses override it to compute a value before the listener is notified. When n reaches
 * mDuration, onStop fires and shouldReseted() becomes true, and the thread ends through
 * resetState() at the deadline, or earlier if a drawing caller calls it. start() locks touch, and
 * resetState() or interrupt() unlocks it.
 */
package com.galretra.filemanager.animation;

import android.view.animation.AnimationUtils;

import com.galretra.filemanager.BaseTouchProcessor;

public class GLAnimationThread extends Thread {

	private static final String TAG = GLAnimationThread.class.getSimpleName();
	private static final boolean DEBUG = false;
    final long DELAY = 30;
	private static final int ANIM_OVERTIME = 100;

    protected int n;
	private boolean mShouldDraw;
    private boolean mIsRunning;
    private boolean mIsStopped;
    
    private OnTransformListener mListener;

    /** The start up deadline. */
    protected long mDeadline;
	protected int mDuration;
	private boolean mShouldReseted;
	
	private static int mActiveCount = 0;

    public GLAnimationThread(long duration) {
        // The deadline adds ANIM_OVERTIME ms beyond the duration, so the stop step comes before
        // it.
        mDeadline = AnimationUtils.currentAnimationTimeMillis() + duration + ANIM_OVERTIME;
        
        // Steps are rounded down: 200 ms gives 6, so n 0..5 transform and n 6 stops; under 30 ms
        // gives 0, and the first pass stops without transforming.
        mDuration = (int) (duration / DELAY);
        n = 0;
        mShouldDraw = false;
        mShouldReseted = false;
        mIsRunning = false;
    }
    
    public static int getActiveCount() {
    	return mActiveCount;
    }

    public void setOnTransformListener(OnTransformListener listener) {
        mListener = listener;
    }

    public void run() {
        mIsRunning = true;
        mActiveCount++;
        while (mIsRunning) {
            long now = AnimationUtils.currentAnimationTimeMillis();
            if (now > mDeadline) {
            	resetState();
            } else {
	            if (n == mDuration)
	            	stopp();
	            if (!mIsStopped)
	            	transform();
	            
	            if (n == 0)
		            mShouldDraw = true;
	            
	            n++;
	            
	            try {
	                // Sleeps what is left of the 30 ms frame, or not at all when the step overran.
	                Thread.sleep(Math.max(0, DELAY - (AnimationUtils.currentAnimationTimeMillis() - now)));
				} catch (InterruptedException e) {
					break;
				}
            }
        }
    }

    @Override
    public void start() {
    	BaseTouchProcessor.lockTouch();
    	super.start();
    }
    
    private void stopp() {
    	if (mListener != null) {
            mListener.onStop();
    	}
        mIsStopped = true;
        reset();
	}

	protected void transform() {
		if (mListener != null) {
            mListener.onTransform();
        }
	}
	
	public void resetState() {
		mIsRunning = false;
        mShouldDraw = false;
        mShouldReseted = false;
        mActiveCount--;
        // Touch is unlocked before onReset, so a listener that starts another animation re-locks
        // it through start().
        BaseTouchProcessor.unlockTouch();
        if (mListener != null)
        	mListener.onReset();
	}
	
	@Override
	public void interrupt() {
		// Ends the loop at its next check without calling onReset; Thread.interrupt is not called,
		// so a sleep already in progress completes.
		if (mIsRunning) {
			mIsRunning = false;
	        mShouldDraw = false;
	        mShouldReseted = false;
	        mActiveCount--;
	        BaseTouchProcessor.unlockTouch();
		}
	}

	private void reset() {
		mShouldReseted = true;
	}

	public boolean shouldDraw() {
		return mShouldDraw;
	}
	
	public boolean shouldReseted() {
		return mShouldReseted;
	}

    // Listener interface: onTransform is called on every transform step.
    public interface OnTransformListener {
        void onReset();
		void onTransform();
        void onStop();
    }
}
