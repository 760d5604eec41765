/*
 * Places the icon and title for grid layout. The icon is centred horizontally in the item's field,
 * and the title starts at the field's left edge, below the icon and title offset. Y values are
 * negated, so a field coordinate that grows downward becomes a sprite coordinate that grows
 * upward.
 */
package com.galretra.filemanager.content;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.galretra.filemanager.textures.GLTextTextureMap;
import com.galretra.filemanager.view.Rectangle;

import java.io.File;

public class GLBaseGridItem extends GLBaseContentItem {

	public GLBaseGridItem(File info) {
		super(info);
	}
	
	public GLBaseGridItem(String title, TextureRegion textureRegion) {
		super(title, textureRegion);
	}

	@Override
    public void layout(Rectangle region, GLTextTextureMap.Info info) {
    	super.layout(region, info);
    	// Example: field left 10 and width 120 with a 64-pixel icon gives x = 10 + (120 − 64) / 2
    	// = 38.
    	mIconSprite.setPosition(
    			mFieldRegion.left + (region.width - sIconWidth) / 2, 
    			-sIconHeight - mFieldRegion.top);
    	// The title's bottom edge sits below the field top by the icon height, the title offset
    	// and the title's own height.
    	mTitleSprite.setPosition(
    			mFieldRegion.left, 
    			-(mFieldRegion.top + sIconHeight + sTitleOffset + mTitleSprite.getHeight()));
    }
	
	@Override
	public void moveBy(int offsetX, int offsetY) {
		mIconSprite.setPosition(
				mFieldRegion.left + offsetX + (mFieldRegion.width - sIconWidth) / 2,
				-(mFieldRegion.bottom + offsetY - mFieldRegion.height + sIconHeight));
		mTitleSprite.setPosition(
				mFieldRegion.left + offsetX, 
				-(mFieldRegion.bottom + offsetY - mFieldRegion.height + sIconHeight + sTitleOffset + mTitleSprite.getHeight()));
	}

}
