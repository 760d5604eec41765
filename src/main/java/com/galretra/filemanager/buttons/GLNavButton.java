package com.galretra.filemanager.buttons;

import com.badlogic.gdx.graphics.Texture;
import com.galretra.filemanager.view.Rectangle;

/**
 * Implementation of navigation image button with enlarged click area.
 */
public class GLNavButton extends GLImageButton {
	
	/**
	 * Button identifier.
	 */
	private int mId;
	
	/**
     * Constructor.
     */
	public GLNavButton(Texture txNormal, int id) {
		super(txNormal);
		mId = id;
	}
	
	/**
     * Constructor.
     */
	public GLNavButton(Texture txNormal, Texture txClick, Texture txDisabled, int id) {
		super(txNormal, txClick, txDisabled);
		mId = id;
	}
	
	@Override
	public boolean passToClick(int x, int y) {
		boolean retval = false;
		// The click area grows by 70% of the height; e.g. height 40 gives offset 68 - 40 = 28.
		int offset = (int)(mFieldRegion.height * 1.7) - mFieldRegion.height;
		
		// Shifted left and up by offset but widened by offset once, so the area grows only on the
		// left and top sides.
		final int xx     = mFieldRegion.left - offset;
		final int yy     = mFieldRegion.top - offset;
		final int width  = mFieldRegion.width + offset;
		final int height = mFieldRegion.height + offset;
		Rectangle clickableRegion = new Rectangle(xx, yy, width, height);
		
		// Any point inside the enlarged area counts as a hit, even outside the drawn button.
		if (clickableRegion.contains(x, y)) {
			retval = true;
		}

		return retval;
	}
	
	/**
	 * Use this to get current button identifier.
	 * @return Button's identifier.
	 */
	public int getId() {
		return mId;
	}
}
