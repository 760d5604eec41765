/*
 * A grid cell item that pairs the inherited content-item state with a GLBaseGridItem built from
 * the same file or name and texture, and lays both out in the same client region. It also draws
 * the cell's brief overlay layers: animated background, ghost, edit mark and hover mark, each
 * stretched over the whole field region.
 */
package com.galretra.filemanager.content;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.galretra.filemanager.textures.GLTextTextureMap;
import com.galretra.filemanager.view.Rectangle;

import java.io.File;

public class GLGridItem extends GLContentItem {

    public GLGridItem(File fileInfo, int filter) {
        super(fileInfo, filter);

        mItem = new GLBaseGridItem(fileInfo);
    }

    public GLGridItem(String name, TextureRegion backgroundTexture, int id) {
        super(name, backgroundTexture, id);

        mItem = new GLBaseGridItem(name, backgroundTexture);
    }

    @Override
    public void layout(Rectangle clientRegion, GLTextTextureMap.Info titleSize) {
        super.layout(clientRegion, titleSize);
        // The inherited state is laid out first, then the base grid item gets the same region and
        // title info.
        mItem.layout(clientRegion, titleSize);
    }

    @Override
    public void drawBrief(SpriteBatch spriteBatch) {
        if (mBGScaleAnimation != null) {
            if (mBGScaleAnimation.shouldDraw()) {
                final int maxW = mFieldRegion.width;
                final int maxH = mFieldRegion.height;
                // maxW and maxH equal the region size, so both centring terms are zero and curX,
                // curY are just left and bottom. The y value is negated when drawn.
                final int curX = mFieldRegion.left + (mFieldRegion.width - maxW) / 2;
                final int curY = mFieldRegion.bottom - (mFieldRegion.height - maxH) / 2;
                mBG.draw(spriteBatch, curX, -curY, maxW, maxH);
                if (mBGScaleAnimation.shouldReseted()) {
                    mBGScaleAnimation.resetState();
                }
            }
        }
        if (mAlphaAnimation != null) {
            // The alpha animation draws nothing here; it is only reset once it reports that it
            // should be.
            if (mAlphaAnimation.shouldDraw() && mAlphaAnimation.shouldReseted()) {
                mAlphaAnimation.resetState();
            }
        }

        // Layers are drawn ghost, then edit, then hover, so a later layer covers an earlier one in
        // the batch.
        if (mIsGhost) {
            // Draw ghost.
            mGhost.setColor(mGhostColor);
            mGhost.draw(spriteBatch, mFieldRegion.left, -mFieldRegion.bottom, mFieldRegion.width,
                    mFieldRegion.height);
        }

        if (mIsEditing) {
            // Draw marked item.
            mEdit.draw(spriteBatch, mFieldRegion.left, -mFieldRegion.bottom, mFieldRegion.width,
                    mFieldRegion.height);
        }

        if (mIsHovered) {
            // Draw hovered item.
            mHover.draw(spriteBatch, mFieldRegion.left, -mFieldRegion.bottom, mFieldRegion.width,
                    mFieldRegion.height);
        }
    }

}
