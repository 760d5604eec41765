package com.galretra.filemanager.content;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.galretra.filemanager.textures.GLTextTextureMap;
import com.galretra.filemanager.view.Rectangle;

import java.io.File;

/**
 * Groups GLBaseGridItem and animates it.
 */
public class GLActiveGridItem extends GLActiveContentItem {

	/**
	 * Constructor.
	 * 
	 * @param fileInfo Content model to create view with
	 */
	public GLActiveGridItem(File fileInfo) {
		super(fileInfo);
		mItem = new GLBaseGridItem(fileInfo);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param title Title for item.
	 * @param contentResource Some resource that represents item.
	 */
	public GLActiveGridItem(String title, TextureRegion contentResource) {
		super(title, contentResource);
		mItem = new GLBaseGridItem(title, contentResource);
	}
	
	@Override
	public void layout(Rectangle rect, GLTextTextureMap.Info info) {
		super.layout(rect, info);
		
		// The grid item uses the whole region as given.
		mItem.layout(rect, info);
	}
	
	@Override
	public void drawBG(SpriteBatch batch) {
		super.drawBG(batch);

		// Scaled background stays centered; e.g. width 100 at scale 0.5 gives 50 wide, shifted by
		// 25.
		int bgW =  (int)(mFieldRegion.width * mScale);
		int bgH =  (int)(mFieldRegion.height * mScale);
		int bgX =  mFieldRegion.left + mXOffset
				+ (mFieldRegion.width - bgW) / 2;
		int bgY =  mFieldRegion.bottom + mYOffset
				- (mFieldRegion.height - bgH) / 2;
		
		/** All values of drawing 9Patch must be
		 *  greater or equal 16. */
		if (bgW >=16 && bgH >= 16) {
			// Y is negated to match the sprite coordinates.
			mBG.draw(batch, bgX, -bgY, bgW, bgH);
		}
	}
}
