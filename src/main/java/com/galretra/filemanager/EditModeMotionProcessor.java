/*
 * Moves a dragged item's rectangle so that the point where it was grabbed stays under the finger.
 * startEditMode must come first, then onDragged stores each finger position and step applies it.
 */
package com.galretra.filemanager;

import com.galretra.filemanager.view.Rectangle;

public class EditModeMotionProcessor {
	
	private Rectangle mItemRect;
	private int mFingerX;
	private int mFingerY;
	private int mItemLeftOffset;
	private int mItemTopOffset;
	private boolean isDownScroll;
	private boolean isUpScroll;
	
	public void step() {
		int x = mFingerX - mItemLeftOffset;
		int y = mFingerY - mItemTopOffset;
		
		// The item may move off the top or bottom of the screen by a third of its height: with a
		// height of 90 and a screen height of 800, y is kept within −30…740.
		int delta = mItemRect.height / 3;
		
		y = Math.max(-delta, y);
		y = Math.min(y, GLFileManager.screenHeight - mItemRect.height + delta);
		
		mItemRect.moveTo(x, y);
	}
	
	public void onDragged(int x, int y) {
		mFingerX = x;
		mFingerY = y;
	}
	
	public void startEditMode(Rectangle itemRect, int itemLeftOffset, int itemTopOffset) {
		mItemRect = itemRect;
		mItemLeftOffset = itemLeftOffset;
		mItemTopOffset = itemTopOffset;
		// The finger starts at the grab point, so a step before any drag leaves the rectangle
		// where it is.
		mFingerX = itemRect.left + itemLeftOffset;
		mFingerY = itemRect.top + itemTopOffset;
	}
	
	public Rectangle getItemRegion() {
		return mItemRect;
	}
	
	public boolean isUpScroll() {
		return isUpScroll;
	}
	
	public boolean isDownScroll() {
		return isDownScroll;
	}
}
