/*
 * Builds a one-row item: the icon, then the title text after a gap of one third of the icon width.
 * The static sizing helpers share the base-class values sIconWidth and sTitleOffset.
 * calculateWidth fills them in lazily from icon texture 3. layout stores the title position so
 * that moveBy can shift from it later.
 */
package com.galretra.filemanager.content;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.galretra.filemanager.GLFileManager;
import com.galretra.filemanager.textures.GLTextTextureMap;
import com.galretra.filemanager.view.Rectangle;

import java.io.File;

public class GLShortListItem extends GLBaseContentItem {
	private int mTitleX;
	private int mTitleY;
	
	public GLShortListItem(File info) {
	    super(info);
    }
	
	public GLShortListItem(String title, TextureRegion staticTexture) {
	    super(title, staticTexture);
    }

	public static int calculateTitleWidth(int width) {
		// Uses whatever sIconWidth holds when called, e.g. icon 48 gives offset 16, and width 400
		// gives 400 - 48 - 16 = 336.
		sTitleOffset = sIconWidth/3;
		return width - sIconWidth - sTitleOffset;
	}
	
	public static int calculateWidth(int titleWidth) {
		if (sIconWidth == 0) {
			// Half the region width of icon texture 3, set only while the width is still 0.
			sIconWidth = GLFileManager.getIconTexture(3).getRegionWidth()/2;
		}
			
		if (sTitleOffset == 0) {
			sTitleOffset = sIconWidth/3;
		}
		
		return sIconWidth + titleWidth + sTitleOffset;
	}

	public static int getHeight() {
		return sIconHeight;
	}
	
	@Override
	public void layout(Rectangle rect, GLTextTextureMap.Info info) {
		super.layout(rect, info);
		
		mIconSprite.setPosition(mFieldRegion.left, -(mFieldRegion.top + sIconHeight));
		
		mTitleX = mFieldRegion.left + sIconWidth + sTitleOffset;
		// Bottom edge of the title in y-down terms, which centres the text against the icon
		// height.
		mTitleY = (sIconHeight + info.field.height)/2 + mFieldRegion.top;
		
		mTitleSprite.setPosition(mTitleX, -mTitleY);
	}
	
	
	/*
	 * Don't rescale, recalculate from current state
	 */
	@Override
	public void moveBy(int x, int y) {
		// Offsets from the stored layout positions rather than the current sprite positions, so
		// repeated calls do not add up.
		mIconSprite.setPosition(mFieldRegion.left + x, -mFieldRegion.bottom - y);
    	mTitleSprite.setPosition(mTitleX + x, -mTitleY - y);
	}

}
