/*
 * Turns raw libGDX touch events into clicks, long clicks and one- or two-finger drags, and reports
 * them through Callbacks. touchDown records each finger's start point and arms a 300 ms long-press
 * timer for the first finger. touchDragged compares how far each finger has moved against
 * thresholds to decide when a drag starts and which kind it is. touchUp reports a click, a
 * touch-up or a double touch-up and clears the gesture state. The timer thread and the input
 * thread share mPressTimer, guarded by this instance's lock, and a static counter lets any caller
 * suspend touch handling.
 */
package com.galretra.filemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;

import java.util.Timer;
import java.util.TimerTask;

public class BaseTouchProcessor implements InputProcessor {
	
	/**
	 * onTouchDown returns one of these codes to choose the drag rules: CAT starts a drag on
	 * horizontal motion only, CONTENT uses the grid thresholds and the two-finger logic, and NONE
	 * never starts a drag.
	 */
	public final static int TOUCH_NONE = 0;
	public final static int TOUCH_CAT = 1;
	public final static int TOUCH_CONTENT = 2;
	
	private static final String TAG = BaseTouchProcessor.class.getSimpleName();
	private static final boolean DEBUG = false;
	/**
	 * Rises in touchDown and falls in touchUp even while touch is locked, so the count stays
	 * matched to the real fingers.
	 */
	private int mFingerTouchCount;
	private int xStartTouch;
	private int yStartTouch;
	private int xDoubleStartTouch;
	private int yDoubleStartTouch;
	/**
	 * Offsets of the first finger (single) and the second finger (double) from their own start
	 * points.
	 */
	private int mSingleVectorX;
	private int mSingleVectorY;
	private int mDoubleVectorX;
	private int mDoubleVectorY;
	/**
	 * Pointer id of the first finger down; only this pointer can produce a click or a single drag.
	 */
	private int mActiveSingleDraggedPointer;
	private int mActiveTouchObject;
	
	private static final int CAT_NOT_DRAGGED_X_DISTANCE = 10;
	private static final int GRID_NOT_DRAGGED_X_DISTANCE = 20;
	private static final int GRID_NOT_DRAGGED_X_DISTANCE_LONG = 50;
	private static final int GRID_NOT_DRAGGED_Y_DISTANCE = 20;
	/**
	 * Static, so the lock is shared by all instances, and nested lockTouch calls need the same
	 * number of unlockTouch calls.
	 */
	private static int countLockTouch = 0;
	
	private boolean isStartSingleDragged;
	private boolean isStartDoubleDragged;
	/**
	 * Set when the second finger moved the same way as the first; it is cleared only by the next
	 * first-finger touchDown.
	 */
	private boolean isIgnoreDrag;
	private boolean isStartTouch;
	private int mGridNotDraggedXDistance;
	private Callbacks mCallbacks;
	private Timer mPressTimer;
	/**
	 * Volatile because the timer thread writes these flags and the input thread reads them.
	 */
	private volatile boolean isLongPress;
	private volatile boolean isActiveLongPress;
	
	public interface Callbacks {
		public int onTouchDown(int x, int y);
		public void onClick(int x, int y);
		public boolean onLongClick(int x, int y);
		public void onStartSingleDrag(int x, int y, int touchObject, boolean isHMove, boolean isGridTouch);
		public void onStartDoubleDrag(int x, int y, int xx, int yy);
		public void onDoubleDragged(int x, int y, int xx, int yy);
		public void onTouchUp(int x, int y);
		public void onSingleDragged(int x, int y);
		public void onDoubleTouchUp();
	}
	
	
	/**
	 * Registers itself at once, so building an instance replaces whatever input processor Gdx had
	 * before.
	 */
	public BaseTouchProcessor(GLFileManager callbacks) {
		mCallbacks = callbacks;
		mGridNotDraggedXDistance = GRID_NOT_DRAGGED_X_DISTANCE;
		
		Gdx.input.setInputProcessor(this);
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		mFingerTouchCount++;
		
		if (!isLockTouch()) {
		if (mFingerTouchCount == 1) {
			xStartTouch = x;
			yStartTouch = y;
			mSingleVectorX = 0;
			mSingleVectorY = 0;
			isStartTouch = true;
			isIgnoreDrag = false;
			mActiveSingleDraggedPointer = pointer;
			isLongPress = false;
			isActiveLongPress = false;
			
			// Locked because the timer task clears mPressTimer from its own thread.
			synchronized (this) {
			if (mPressTimer == null) {
				final Timer pressTimer = new Timer();
				mPressTimer = pressTimer;
				// isLongPress is set before onLongClick runs, so a release during the callback is
				// not taken as a click; onLongClick runs on the timer thread, and its result
				// decides whether a later drag moves content at once.
				mPressTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						isLongPress = true;
						isActiveLongPress = mCallbacks.onLongClick(xStartTouch, yStartTouch);
						// Ends its own timer; a later touch may already have one of its own.
						synchronized (BaseTouchProcessor.this) {
							pressTimer.cancel();
							if (mPressTimer == pressTimer) {
								mPressTimer = null;
							}
						}
					}
				}, 300);
			}
			}
			
			// The returned TOUCH_* code selects the branch that touchDragged uses for this
			// gesture.
			mActiveTouchObject = mCallbacks.onTouchDown(x, y);
		} else if (mFingerTouchCount == 2) {
			// A second finger cancels any pending long press.
			synchronized (this) {
			if (mPressTimer != null) {
				mPressTimer.cancel();
				mPressTimer = null;
			}
			}
			xDoubleStartTouch = x;
			yDoubleStartTouch = y;
			mDoubleVectorX = 0;
			mDoubleVectorY = 0;
		}}
		
		return false;
	}
	
	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		mFingerTouchCount--;
		
		// Every release cancels the pending long press, even while touch is locked.
		synchronized (this) {
		if (mPressTimer != null) {
			mPressTimer.cancel();
			mPressTimer = null;
		}
		}
		
		if (mActiveSingleDraggedPointer == pointer || isStartDoubleDragged) {
			// A click needs a tap that began while unlocked, with no long press and no drag of
			// either kind.
			if (!isLongPress && !isStartSingleDragged && !isStartDoubleDragged && isStartTouch) {
				mCallbacks.onClick(xStartTouch, yStartTouch);
			} else {
				if (isStartDoubleDragged)
					mCallbacks.onDoubleTouchUp();
				else
					mCallbacks.onTouchUp(x, y);
			}
			
			// Resetting here makes the next touchDown start a fresh gesture.
			isStartSingleDragged = false;
			isStartDoubleDragged = false;
			isLongPress = false;
			isActiveLongPress = false;
			isStartTouch = false;
			mActiveTouchObject = TOUCH_NONE;
		}
		
		return false;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		if (!isLockTouch()) {
		synchronized (this) {
		// Small wobble below the thresholds leaves the long-press timer running, because the timer
		// is cancelled only after a drag has started.
		if (mPressTimer != null && (isStartSingleDragged || isStartDoubleDragged)) {
			mPressTimer.cancel();
			mPressTimer = null;
		}
		}
		
		if (!isStartSingleDragged && !isStartDoubleDragged) {
			if (mActiveTouchObject == TOUCH_CAT) {
				if (mActiveSingleDraggedPointer == pointer) {
				// With a start x of 100, a move to x = 110 starts the drag, whatever the vertical
				// motion.
				if (Math.abs(xStartTouch - x) >= CAT_NOT_DRAGGED_X_DISTANCE) {
					isStartSingleDragged = true;
					mCallbacks.onStartSingleDrag(x, y, mActiveTouchObject, false, false);
				}
				}
			} else if (mActiveTouchObject == TOUCH_CONTENT) {
				if (mActiveSingleDraggedPointer == pointer) {
					// After an accepted long press the drag starts with no onStartSingleDrag call,
					// and the motion goes straight to onSingleDragged below.
					if (isActiveLongPress) {
						isStartSingleDragged = true;
					} else {
					// While the finger stays inside the dead zone, only its offset is stored.
					if (isActivePointerNotDragged(mSingleVectorX, mSingleVectorX)) {
						mSingleVectorX = x - xStartTouch;
						mSingleVectorY = y - yStartTouch;
					} else {
					if (mFingerTouchCount == 2) {
						// If either vector is still zero, d stays 0 and the gesture becomes a
						// double drag.
						double d = 0.0;
						
						if ((mDoubleVectorX != 0 || mDoubleVectorY != 0) && (mSingleVectorX != 0 || mSingleVectorY != 0))
							d = calculateCosAngle();
						
						// fingers moving in roughly the same direction scroll, otherwise it is a two-finger gesture
						if (d <= 0.9 || d >= 1.1) {
							isStartDoubleDragged = true;
							mCallbacks.onStartDoubleDrag(xStartTouch + mSingleVectorX, yStartTouch + mSingleVectorY, xDoubleStartTouch + mDoubleVectorX, yDoubleStartTouch + mDoubleVectorY);
						} else {
							// isHMove is true when the horizontal threshold is crossed first, and
							// isGridTouch is true when a second finger is down.
							if (Math.abs(xStartTouch - x) >= mGridNotDraggedXDistance) {
								isStartSingleDragged = true;
								mCallbacks.onStartSingleDrag(x, y, mActiveTouchObject, true, true);
							} else if (Math.abs(yStartTouch - y) >= GRID_NOT_DRAGGED_Y_DISTANCE) {
								isStartSingleDragged = true;
								mCallbacks.onStartSingleDrag(x, y, mActiveTouchObject, false, true);
							}
						}
					} else if (mFingerTouchCount == 1) {
						if (Math.abs(xStartTouch - x) >= mGridNotDraggedXDistance) {
							isStartSingleDragged = true;
							mCallbacks.onStartSingleDrag(x, y, mActiveTouchObject, true, false);
						} else if (Math.abs(yStartTouch - y) >= GRID_NOT_DRAGGED_Y_DISTANCE) {
							isStartSingleDragged = true;
							mCallbacks.onStartSingleDrag(x, y, mActiveTouchObject, false, false);
						}
					}
					}
					}
				}
				
				// Moves of the second finger feed only the two-finger decision.
				if (mActiveSingleDraggedPointer != pointer) {
					if (mFingerTouchCount == 2) {
						if (!isIgnoreDrag) {
						if (isNotActivePointerNotDragged(mDoubleVectorX, mDoubleVectorY)) {
							mDoubleVectorX = x - xDoubleStartTouch;
							mDoubleVectorY = y - yDoubleStartTouch;
						} else {
							double d = 0.0;
							if (mSingleVectorX != 0 || mSingleVectorY != 0)
								d = calculateCosAngle();
							
							if (d <= 0.9 || d >= 1.1) {
								isStartDoubleDragged = true;
								mCallbacks.onStartDoubleDrag(xStartTouch + mSingleVectorX, yStartTouch + mSingleVectorY, xDoubleStartTouch + mDoubleVectorX, yDoubleStartTouch + mDoubleVectorY);
							} else {
								// The fingers moved together, so the second finger's motion is
								// left for the first finger's branch to judge.
								isIgnoreDrag = true;
							}
						}
						}
					}
				}
			}
		}
		
		if (isStartSingleDragged) {
			if (mActiveSingleDraggedPointer == pointer)
				mCallbacks.onSingleDragged(x, y);
		} else if (isStartDoubleDragged) {
			// After a double drag starts, each move updates the vector of whichever finger moved,
			// and both current positions are then reported.
			if (mFingerTouchCount == 2) {
				if (mActiveSingleDraggedPointer == pointer) {
					mSingleVectorX = x - xStartTouch;
					mSingleVectorY = y - yStartTouch;
				} else {
					mDoubleVectorX = x - xDoubleStartTouch;
					mDoubleVectorY = y - yDoubleStartTouch;
				}
			}
			mCallbacks.onDoubleDragged(xStartTouch + mSingleVectorX, yStartTouch + mSingleVectorY, xDoubleStartTouch + mDoubleVectorX, yDoubleStartTouch + mDoubleVectorY);		
		}}
		
		return false;
	}

	@Override
	public boolean touchMoved(int x, int y) {
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}
	
	public void pause() {
		Gdx.input.setInputProcessor(null);
	}
	
	/**
	 * true widens the horizontal dead zone for grid content from 20 to 50 px, so vertical motion
	 * wins more easily.
	 */
	public void setDiScroll(boolean val) {
		if (val)
			mGridNotDraggedXDistance = GRID_NOT_DRAGGED_X_DISTANCE_LONG;
		else
			mGridNotDraggedXDistance = GRID_NOT_DRAGGED_X_DISTANCE;
	}
	
	public void resume() {
		Gdx.input.setInputProcessor(this);
	}
	
	/**
	 * Uses the stored single vector: true while it is under the horizontal dead zone and under 20
	 * px vertically.
	 */
	private boolean isActivePointerNotDragged(int x, int y) {
		if (Math.abs(mSingleVectorX) < mGridNotDraggedXDistance &&
			Math.abs(mSingleVectorY) < GRID_NOT_DRAGGED_Y_DISTANCE) {
			return true;
		}
		return false;
	}
	
	private boolean isNotActivePointerNotDragged(int x, int y) {
		if (Math.abs(mDoubleVectorX) < mGridNotDraggedXDistance &&
			Math.abs(mDoubleVectorY) < GRID_NOT_DRAGGED_Y_DISTANCE) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the cosine of the angle between the two finger vectors: (30,0) and (30,3) give
	 * 900/(30·30.15) ≈ 0.995, fingers moving together, while (30,0) and (0,30) give 0.
	 */
	private double calculateCosAngle() {
		int num = mSingleVectorX * mDoubleVectorX + mSingleVectorY * mDoubleVectorY;
		double den = Math.sqrt(mSingleVectorX * mSingleVectorX + mSingleVectorY * mSingleVectorY);
		den = den * Math.sqrt(mDoubleVectorX * mDoubleVectorX + mDoubleVectorY * mDoubleVectorY);
		return num / den;
	}
	
	public static synchronized void lockTouch() {
		++countLockTouch;
	}
	
	/**
	 * Stops at zero, so an extra unlock cannot leave the counter negative.
	 */
	public static synchronized void unlockTouch() {
		if (countLockTouch > 0) {
			--countLockTouch;
		}
	}
	
	public static synchronized boolean isLockTouch() {
		boolean isLockTouch = countLockTouch > 0;
		return isLockTouch;
	}
	
	/**
	 * Drops all nested locks at once.
	 */
	public static synchronized void resetLockTouch() {
		countLockTouch = 0;
	}
}
