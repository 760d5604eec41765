package com.galretra.filemanager.content;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.galretra.filemanager.textures.GLTextTextureMap;
import com.galretra.filemanager.view.Rectangle;

import java.io.File;

/**
 * Groups GLShortListItem and animates it.
 */
public class GLActiveListItem extends GLActiveContentItem {
	/**
	 * Horizontal offset in 9Patch layout.
	 */
	private static final int sHorOffset = 5;
	
	/**	
	 * Vertical offset in 9Patch layout.
	 */
	private static final int sVertOffset = 4;
	
	/**
	 * Constructor.
	 * 
	 * @param fileInfo Content model to create view with
	 */
	public GLActiveListItem(File fileInfo) {
		super(fileInfo);
		mItem = new GLShortListItem(fileInfo);
	}

	/**
	 * Constructor.
	 * 
	 * @param title Title for this item.
	 * @param contentTexture Some texture that represents item.
	 */
	public GLActiveListItem(String title, TextureRegion contentTexture) {
		super(title, contentTexture);
		mItem = new GLShortListItem(title, contentTexture);
	}
	
	@Override
	public void layout(Rectangle rect, GLTextTextureMap.Info info) {
		super.layout(rect, info);
		
		/** Create rectangle that describes item's title. */
		final int titleWidth = rect.width - sHorOffset*2;
		final int textX = mFieldRegion.left + sHorOffset;
		final int textY = mFieldRegion.top
				+ (mFieldRegion.height - GLShortListItem.getHeight()) /2;
		Rectangle titleRect = new Rectangle (textX, textY, titleWidth, GLShortListItem.getHeight());
		// Shares the parent so the title's coordinates resolve the same way as the item.
		titleRect.setParent(mFieldRegion.getParent());
		mItem.layout(titleRect, info);
	}
	
	@Override
	public void drawBG(SpriteBatch batch) {
		super.drawBG(batch);
		
		int x = mFieldRegion.left + mXOffset
				+ (int)(mFieldRegion.width*(1-mScale)/2);
		// Y is negated and moved in by 4 so the highlight stays off the row's edges.
		int y = -mFieldRegion.bottom - mYOffset
				+ sVertOffset + (int)(mFieldRegion.height*(1-mScale)/2);
		int w =  (int)(mScale * mFieldRegion.width);
		// Height loses 8 for the top and bottom inset; e.g. 48 at scale 1 gives 40.
		int h =  (int)(mScale * mFieldRegion.height) - sVertOffset*2;
		
		/** All values of drawing 9Patch must be
		 *  greater or equal 16. */
		if (w >=16 && h >= 16) {
			mBG.draw(batch, x, y, w, h);
		}
	}
}
