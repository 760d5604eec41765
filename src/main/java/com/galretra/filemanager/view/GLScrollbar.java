/*
 * Draws a vertical slider whose size and position are proportional to the visible share of
 * scrollable content. The caller supplies the field region, full content height, scroll position
 * and overscroll amounts, and relayout turns them into the slider rectangle. draw does anything
 * only while the container's vertical scrolling is active. After show, the first draw lays the
 * slider out without drawing it, and later draws do both.
 */
package com.galretra.filemanager.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.galretra.filemanager.GLFileManager;
import com.galretra.filemanager.textures.GLTextures;

public class GLScrollbar {

    protected boolean mLayoutComplete = false;
    private int mScrollPos;
    private int mOverscrollStart;
    private int mOverscrollEnd;

    /**
     * resize replaces this reference, while setFieldRegion updates the existing rectangle through
     * setRegion.
     */
    private Rectangle mFieldRegion = new Rectangle();
    private Rectangle mRegion = new Rectangle();
    private int mFullHeight;
    private Texture mSliderTexture;
    private Sprite mSliderSprite;

    public GLScrollbar() {

        mSliderTexture = GLFileManager.getTexture(GLTextures.TextureList.TXT_SLIDER_VERT);
        mSliderSprite = new Sprite(mSliderTexture);
    }

    public void resize(Rectangle field) {
        mFieldRegion = field;
    }

    public void show() {

        mLayoutComplete = false;

    }

    public void draw(SpriteBatch spriteBatch, Matrix4 viewMatrix) {
        if (isVisible()) {
            int offsetX = mFieldRegion.calculateXOffset();
            int offsetY = GLFileManager.screenHeight / 2 - mFieldRegion.calculateYOffset();

            viewMatrix.setToTranslation(offsetX, offsetY, GLFileManager.z);

            relayout();
            if (mLayoutComplete) {
                spriteBatch.setTransformMatrix(viewMatrix);
                Gdx.graphics.getGL20().glEnable(GL20.GL_BLEND);
                spriteBatch.begin();
                spriteBatch.setColor(1, 1, 1, 1);
                mSliderSprite.setColor(1, 1, 1, 1);
                mSliderSprite.setTexture(mSliderTexture);
                mSliderSprite.draw(spriteBatch);
                spriteBatch.end();
                Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
            }
            // Set only after the check above, so the first visible frame after show is skipped.
            if (!mLayoutComplete)
                mLayoutComplete = true;
        }
    }

    public void reset() {
        mSliderSprite.setColor(1, 1, 1, 1);
    }

    public void setFieldRegion(Rectangle fieldRegion) {
        mFieldRegion.setRegion(fieldRegion);
    }

    public void setScrollPos(int pos) {
        mScrollPos = pos;
    }

    public void setStartOverscroll(int overscroll) {
        mOverscrollStart = overscroll;
    }

    public void setEndOverscroll(int overscrollEnd) {
        mOverscrollEnd = overscrollEnd;
    }

    private boolean isVisible() {
        return GLFileManager.getFileManager().getContainer().isVerticalActive();
    }

    public void relayout() {
        int left = 0;
        // Scale is field height over full height, where full height includes both overscrolls.
        // Example: field 500 and content 2000 with no overscroll give a slider height of
        // 500*500/2000 = 125, and scrollPos 400 gives top 400*0.25 = 100. The full height must be
        // positive, since the integer division for height throws on zero.
        int top = (int) ((mScrollPos + mOverscrollStart) * ((float) mFieldRegion.height / getFullHeight()));
        int width = mFieldRegion.width;
        int height = mFieldRegion.height * mFieldRegion.height / getFullHeight();

        mRegion.setRegion(left, top, width, height);

        // y is negated from the bottom edge to match the downward layout used by draw's
        // translation.
        mSliderSprite.setPosition(mRegion.left, -mRegion.bottom);
        mSliderSprite.setSize(mRegion.width, mRegion.height);
    }

    private int getFullHeight() {
        return mFullHeight + mOverscrollStart + mOverscrollEnd;
    }

    public void setFullHeight(int height) {
        mFullHeight = height;
    }

}
