package com.galretra.filemanager.dialog;

import android.content.Context;

import com.galretra.filemanager.animation.GLAnimationThread;
import com.galretra.filemanager.animation.GLScaleAnimation;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Toast that fades in and out and can close itself after a delay.
 */
public class GLZephyrToast extends GLBaseZephyrToast{
	
	private static final int TURN_DURATION = 300;
	protected Timer mResetTimer;
	
	public GLZephyrToast(Context context, String title) {
		super(context, title);
	}
	
	/**
	 * Shows the toast. If <code>duration</code> in milliseconds is positive, the toast is closed after it;
	 * otherwise it stays until {@link GLZephyrToast#close()} is called for it or it is explicitly closed.
	 * 
	 * @param duration The toast display duration.
	 */
	public void show(final OnCloseListener listener, int duration){
		super.show();
		
		// A duration of zero or less leaves the toast on screen with no timer.
		if (duration > 0){
			mResetTimer = new Timer();
			mResetTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					if (listener != null){
						listener.onClose();
					}
					// Runs on the timer thread; the listener runs before the fade-out starts.
					GLZephyrToast.this.close();
				}
			}, duration);
		}	
		startAlphaAnimation(null, 0, 1);
	}
	
	/**
	 * While toast image is shown on the screen, this method can be used to close it.  
	 */
	@Override
	public void close(){
		// A pending timed close is dropped; the timer's own close also ends its thread here.
		if (mResetTimer != null) {
			mResetTimer.cancel();
		}
		// Fades alpha from 1 to 0; the real close and dispose happen only when the animation
		// resets.
		startAlphaAnimation(new GLAnimationThread.OnTransformListener() {
			
			@Override
			public void onTransform() {}
			
			@Override
			public void onStop() {}
			
			@Override
			public void onReset() {
				GLZephyrToast.super.close();
			}
		}, 1, 0);
	}
	
	/**
	 * Sets <code>resetDelay</code> in milliseconds after which the toast image is closed.
	 * 
	 * @param listener The listener which invokes when toast image was closed.
	 * @param resetDelay The time interval after which the toast is closed. If <code>resetDelay</code>
	 * is not positive, nothing is scheduled.
	 */
	public void close(final OnCloseListener listener, int resetDelay){
		if (resetDelay > 0){
			// Any earlier scheduled close is cancelled, so only the latest delay takes effect.
			if (mResetTimer != null){
				mResetTimer.cancel();
			}
			mResetTimer = new Timer();
			mResetTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					GLZephyrToast.this.close();
					if (listener != null){
						listener.onClose();
					}
				}
			}, resetDelay);
		}
	}
	
	/**
	 * Closes the toast without showing any animation.
	 */
	@Override
	public void forceClose() {
		if (mResetTimer != null){
			mResetTimer.cancel();
			mResetTimer = null;
		}
		super.forceClose();
	}
	
	private void startAlphaAnimation(final GLAnimationThread.OnTransformListener listener, float from, float to){
		setAlpha(from);
		// An animation still running is reset before being replaced.
		if (mScaleAnimation != null && mScaleAnimation.shouldDraw()){
			mScaleAnimation.resetState();
		}
		mScaleAnimation = new GLScaleAnimation(TURN_DURATION, from, to);
		mScaleAnimation.setOnTransformListener(new GLAnimationThread.OnTransformListener() {

			@Override
			public void onTransform() {
				setAlpha(mScaleAnimation.getScale());
			}

			@Override
			public void onReset() {
				if (listener != null){
					listener.onReset();
				}
			}

			@Override
			public void onStop() {}
		});
		mScaleAnimation.start();
	}
}
