/*
 * Base for clickable regions drawn with a SpriteBatch: subclasses lay themselves out in a
 * Rectangle, draw, and react to clicks, while passToClick tests a point or a rectangle against
 * mFieldRegion.
 */
package com.galretra.filemanager.buttons;

import android.content.Context;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.galretra.filemanager.FileManager;
import com.galretra.filemanager.view.Rectangle;

public abstract class GLButton {
	
	protected OnClickListener mOnClickListener;
	protected Context mContext;
	
	protected Rectangle mFieldRegion = new Rectangle();

	public GLButton() {
		mContext = FileManager.getFileManager().getContext();
	}
	
	public void setOnClickListener(OnClickListener l) {
		mOnClickListener = l;
	}
	
	public boolean passToClick(int x, int y) {
		boolean retval = false;
		
		if (mFieldRegion.contains(x, y))
			retval = true;
		
		return retval;
	}

	/**
	 * Returns -1 when the rectangles do not overlap, otherwise the region's getXIntersectInterval
	 * result for rect.
	 */
	public int passToClick(Rectangle rect) {
		int retVal = -1;
		
		if (mFieldRegion.intersects(rect))
			retVal = mFieldRegion.getXIntersectInterval(rect);
		
		return retVal;
	}
	
	public abstract void layout(Rectangle rectangle);
	
	public abstract void draw(SpriteBatch spriteBatch);

	public abstract void performClick();
	
	public interface OnClickListener {
		public abstract void onClick();
	}
}
