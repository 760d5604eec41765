/*
 * Arranges content items into a grid of fixed-size cells and puts their icons and titles into one
 * sprite cache. calculateOffset must run first. It derives the column spacing, the row spacing and
 * the column count from the display size, and returns the horizontal margin that centres the grid.
 * layout then renders every title into the shared title texture map and places each item in its
 * cell. It also flags the cache as stale, and updateCache later rebuilds it from the items.
 */
package com.galretra.filemanager.content;

import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextPaint;

import com.badlogic.gdx.graphics.g2d.SpriteCache;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.galretra.filemanager.GLFileManager;
import com.galretra.filemanager.GLFonts;
import com.galretra.filemanager.R;
import com.galretra.filemanager.textures.GLTextTextureMap;
import com.galretra.filemanager.view.Rectangle;

import java.io.File;
import java.util.ArrayList;

public class GLGrid extends GLContent {

    private int mColumnSpacing;
    private int mRowSpacing;

    private int mCellWidth;
    private int mCellHeight;

    private TextPaint mPaint;

    protected int mColumnNumber;

    /**
     * Default constructor.
     */
    public GLGrid() {
        final Resources resources = mContext.getResources();

        mCellWidth = resources.getDimensionPixelSize(R.dimen.grid_cell_width);
        mCellHeight = resources.getDimensionPixelSize(R.dimen.grid_cell_height);

        mPaint = GLFileManager.getFont(GLFonts.ICON_ORIGINAL_FONT);

        mTitlesMap = new GLTextTextureMap(mContext, 2, mPaint);
    }

    @Override
    protected void updateCache(SpriteCache spriteCache) {
        spriteCache.beginCache();

        // The icons of all items are added before any title, so inside the cache every title
        // follows every icon.
        for (GLContentItem contentItem : mItems) {
            // Cache icons.
            contentItem.moveIconToCache(spriteCache);
        }

        for (GLContentItem contentItem : mItems) {
            // Cache titles.
            contentItem.moveTitleToCache(spriteCache);
        }

        mCacheId = spriteCache.endCache();
    }

    @Override
    protected void layout() {
        // Zero columns means calculateOffset has not run yet, or the width cannot fit one cell
        // plus spacing; in the first case the spacing fields are also still unset.
        if (mColumnNumber == 0) {
            // No columns calculated yet, nothing to lay out.
            return;
        }

        // Calculate layout for current display size.
        int row = 0;
        int col = 0;
        int top = 0;
        int left = 0;

        mTitlesMap.begin();

        // Calculate max supported text width.
        ArrayList<GLTextTextureMap.Title> titles = new ArrayList<GLTextTextureMap.Title>();
        for (GLContentItem item : mItems) {
            // Every title gets the full cell width and centred alignment, so each label is laid
            // out against its whole cell whatever the text length.
            GLTextTextureMap.Title title =
                    new GLTextTextureMap.Title(item.getTitle(), mCellWidth, Paint.Align.CENTER, mPaint.getColor());
            title.useOccupiedWidth = false;
            titles.add(title);
        }
        mTitlesMap.fill(titles);

        mTitlesMap.end();

        mActiveItems.clear();

        for (int index = 0; index < mItems.size(); index++) {
            col = index % mColumnNumber;
            if (col == 0) {
                left = 0;
            }
            row = index / mColumnNumber;
            // Rows start a tenth of a cell height down. Example: cell height 100, row spacing 8
            // and three columns put index 7 in column 1, row 2, at top = 10 + 2 * 108 = 226.
            top = (int) (mCellHeight * 0.1f) + row * (mRowSpacing + mCellHeight);

            Rectangle clientRegion = new Rectangle(left, top, mCellWidth, mCellHeight);
            clientRegion.setParent(mFieldRegion);

            GLContentItem item = mItems.get(index);


            item.layout(clientRegion, mTitlesMap.getTextureInfo(item.getTitle()));

            // left builds up along a row and is reset at column 0, so items must be visited in
            // index order.
            left = left + mCellWidth + mColumnSpacing;
            mNeedUpdateCache = true;
        }

        // Uses the top of the last item. With no items the loop never runs, top stays 0 and the
        // full height is one cell height.
        mFullHeight = top + mCellHeight;
    }

    @Override
    public int calculateOffset(int width, int height) {
        mColumnSpacing = (int) (width * 0.04f);
        mRowSpacing = (int) (height * 0.01f);

        mColumnNumber = width / (mCellWidth + mColumnSpacing);

        // Calculate list horizontal offset.
        final int scnd = (mColumnNumber - 1);
        // Example: width 1000 and cell width 150 give spacing 40 and 1000 / 190 = 5 columns. The
        // row spans 190 * 4 + 150 = 910 pixels, leaving 90, so the offset returned is 45.
        final int ofst = width - (mCellWidth + mColumnSpacing) * scnd - mCellWidth;
        return ofst / 2;
    }

    @Override
    protected GLContentItem newItem(File info, int id) {
        return new GLGridItem(info, id);
    }

    @Override
    protected GLActiveContentItem newActiveItem(File info) {
        return new GLActiveGridItem(info);
    }

    @Override
    protected GLActiveContentItem newActiveItem(String title, TextureRegion texture) {
        return new GLActiveGridItem(title, texture);
    }

    @Override
    protected GLContentItem newStaticItem(String title, TextureRegion backgroundTexture, int id) {
        return new GLGridItem(title, backgroundTexture, id);
    }

}
