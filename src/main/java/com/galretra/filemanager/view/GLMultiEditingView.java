/*
 * Draws a rubber-band selection rectangle while the user drags. onStart anchors one corner at the
 * touch point, onDrag reshapes the region between that anchor and the current point, and draw
 * stretches a nine-patch over the region. getField returns the live region rather than a snapshot.
 */
package com.galretra.filemanager.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.galretra.filemanager.GLFileManager;
import com.galretra.filemanager.textures.GLTextures;

public class GLMultiEditingView {
    private Rectangle mFieldRegion = new Rectangle();
    private Texture mBGTexture;
    private NinePatch bgNinePatch;
    private int mStartX;
    private int mStartY;

    public GLMultiEditingView() {
        mBGTexture = GLFileManager.getTexture(GLTextures.TextureList.TXT_EDITING_AREA);
        // Splits the texture evenly at its centre, so the four corner quarters keep their size and
        // only the join between them stretches.
        bgNinePatch = new NinePatch(mBGTexture,
                mBGTexture.getWidth() / 2, mBGTexture.getWidth() / 2,
                mBGTexture.getHeight() / 2, mBGTexture.getHeight() / 2);

    }

    public void onStart(int x, int y) {
        mStartX = x;
        mStartY = y;
        mFieldRegion.setRegion(x, y, 0, 0);
    }

    /**
     * min gives the top-left corner and abs gives the size, so dragging up or left still yields a
     * positive width and height. For example, a start at (100,200) dragged to (40,260) gives the
     * region (40,200,60,60).
     */
    public void onDrag(int newX, int newY) {
        int x = Math.min(newX, mStartX);
        int y = Math.min(newY, mStartY);
        int dx = Math.abs(newX - mStartX);
        int dy = Math.abs(newY - mStartY);
        mFieldRegion.setRegion(x, y, dx, dy);
    }

    public void onStop() {

    }

    public void draw(SpriteBatch spriteBatch, Matrix4 viewMatrix) {
        viewMatrix.setToTranslation(0, GLFileManager.screenHeight / 2 - 0.5f, GLFileManager.z);
        spriteBatch.setTransformMatrix(viewMatrix);
        spriteBatch.setColor(1f, 1f, 1f, 1f);
        Gdx.graphics.getGL20().glEnable(GL20.GL_BLEND);
        spriteBatch.begin();
        // Region y grows downward, so the nine-patch is drawn at the negated bottom edge.
        bgNinePatch.draw(spriteBatch, mFieldRegion.left, -mFieldRegion.bottom,
                mFieldRegion.width, mFieldRegion.height);
        spriteBatch.end();
        Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
    }

    public Rectangle getField() {
        return mFieldRegion;
    }
}
