/*
 * Draws a row of mQuantity cells, seven here, with the first mQuantityOn shown filled and the rest
 * empty, inside the region given by layout. increment moves the fill forward one cell and wraps
 * around. layout must be called before draw.
 */
package com.galretra.filemanager.view;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.galretra.filemanager.GLFileManager;
import com.galretra.filemanager.textures.GLTextures;

public class GLProgressBar {
    private Rectangle mFieldRegion;

    private int mQuantityOn = 0;
    private int mQuantity = 7;

    private Sprite mSpriteOn;
    private Sprite mSpriteOff;
    private int mSpriteWidth;
    private int mSpriteHeight;
    private int mSpriteDistance;

    public GLProgressBar() {

        mSpriteOn = new Sprite(GLFileManager.getTexture(GLTextures.TextureList.TXT_PROC_FULL));
        mSpriteOff = new Sprite(GLFileManager.getTexture(GLTextures.TextureList.TXT_PROC_EMPTY));

        mSpriteWidth = (int) mSpriteOff.getWidth();
        mSpriteHeight = (int) mSpriteOff.getHeight();

        // The gap between cells is half a cell wide. With 20-pixel cells, getWidth returns 7*20 +
        // 10*6 = 200.
        mSpriteDistance = mSpriteWidth / 2;

    }

    public int getWidth() {
        return mSpriteWidth * mQuantity + mSpriteDistance * (mQuantity - 1);
    }

    public int getHeight() {
        return mSpriteHeight;
    }

    public void layout(Rectangle fieldRegion) {
        mFieldRegion = fieldRegion;
    }

    public void draw(SpriteBatch spriteBatch, float alpha) {
        // Alpha is set again on both sprites on every call, so callers can fade the bar out.
        mSpriteOn.setColor(1, 1, 1, alpha);
        mSpriteOff.setColor(1, 1, 1, alpha);

        for (int i = 0; i < mQuantityOn; i++) {
            // Cell i sits at left + i*(width + gap), with y negated from the bottom edge as
            // elsewhere in these views.
            mSpriteOn.setPosition(mFieldRegion.left + (mSpriteWidth + mSpriteDistance) * i, -mFieldRegion.bottom);
            mSpriteOn.draw(spriteBatch);
        }
        for (int i = mQuantityOn; i < mQuantity; i++) {
            mSpriteOff.setPosition(mFieldRegion.left + (mSpriteWidth + mSpriteDistance) * i, -mFieldRegion.bottom);
            mSpriteOff.draw(spriteBatch);
        }
    }

    /**
     * Counts from 0 up to mQuantity, then wraps: at 7 a further call makes 8, which resets to 0.
     * The full bar is therefore shown for one step before the bar empties.
     */
    public void increment() {
        mQuantityOn++;
        if (mQuantityOn > mQuantity) {
            mQuantityOn = 0;
        }
    }
}
