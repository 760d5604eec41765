package com.galretra.filemanager.content;

import android.graphics.Paint;
import android.text.TextPaint;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteCache;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.galretra.filemanager.GLFileManager;
import com.galretra.filemanager.GLFonts;
import com.galretra.filemanager.fileoperations.FileHelper;
import com.galretra.filemanager.textures.GLTextTextureMap;
import com.galretra.filemanager.view.Rectangle;

import java.io.File;
import java.util.ArrayList;

/**
 * List of content in GLFiles.
 */
public class GLList extends GLContent {

    /**
     * List of content items in rows with an icon, a title, a time column and a divider per row.
     */
    private TextPaint mPaint = GLFileManager.getFont(GLFonts.ICON_ORIGINAL_FONT);
    private TextPaint mTimePaint = GLFileManager.getFont(GLFonts.ICON_GRAY_FONT);

    // Height of one item in list.
    private int mItemHeight;
    // Width of time string in time column.
    private int mTimeWidth;

    /**
     * Default constructor.
     */
    public GLList() {
        mTitlesMap = new GLTextTextureMap(mContext, 1, mPaint);
    }

    /**
     * @return current date column width in pixels.
     */
    public int getDateColumnWidth() {
        return mTimeWidth;
    }

    /**
     * @return current icon column width in pixels.
     */
    public int getIconColumnWidth() {
        // The icon column is half the width of icon texture 3.
        final int largeWidth = GLFileManager.getIconTexture(3).getRegionWidth();
        return largeWidth / 2;
    }

    /**
     * Rebuilds the sprite cache with icons, titles and dividers.
     *
     * @param spriteCache cache to fill
     */
    @Override
    protected void updateCache(SpriteCache spriteCache) {
        spriteCache.beginCache();

        for (GLContentItem contentItem : mItems) {
            // Cache icons.
            contentItem.moveIconToCache(spriteCache);
        }

        for (GLContentItem contentItem : mItems) {
            // Cache titles.
            contentItem.moveTitleToCache(spriteCache);
        }

        // Dividers are added last so they follow icons and titles in the cache; every item here
        // must be a GLListItem or the cast fails.
        for (GLContentItem contentItem : mItems) {
            // Cache line dividers.
            GLListItem listItem = (GLListItem) contentItem;
            listItem.moveDividerToCache(spriteCache);
        }

        mCacheId = spriteCache.endCache();
    }

    /**
     * Draws all items as full icons draw.
     *
     * @param spriteBatch batch for draw
     */
    @Override
    protected void drawItemsFull(SpriteBatch spriteBatch) {
        super.drawItemsFull(spriteBatch);

        for (GLContentItem contentItem : mItems) {
            // Draw dividers.
            GLListItem listItem = (GLListItem) contentItem;
            // Dividers are drawn on each full draw with the list alpha, after the items the parent
            // draws.
            listItem.drawDivider(spriteBatch, mAlpha);
        }
    }

    /**
     * Lays out the items so the list is ready for draw.
     */
    @Override
    protected void layout() {
        mTitlesMap.begin();

        // First, get maximum width of added time strings
        // and after that equal space for title.

        // Calculate length of title and time string
        ArrayList<GLTextTextureMap.Title> titles = new ArrayList<GLTextTextureMap.Title>();
        for (GLContentItem item : mItems) {
            // Static items with no file, and files of type 15, add no time string, so they do not
            // widen the time column.
            if (item.getFile() == null) {
                continue;
            }
            if (FileHelper.getType(item.getFile()) == 15) {
                continue;
            }
            final String itemTime = ((GLListItem) item).getTime();

            GLTextTextureMap.Title strTime =
                    new GLTextTextureMap.Title(itemTime, mFieldRegion.width, Paint.Align.LEFT, mTimePaint.getColor());
            // The occupied width is kept so the widest time string decides the column width.
            strTime.useOccupiedWidth = true;
            titles.add(strTime);
        }
        mTitlesMap.fill(titles);
        // The list is reused for titles; times already in the map stay there.
        titles.clear();

        // Width of date colon
        mTimeWidth = GLListItem.getTimeWidthInc(mTitlesMap.getCurrentMaxWidth());
        // Width of name colon with border
        final int titleWidth = GLListItem.calculateTitleWidth(mFieldRegion.width, mTimeWidth);

        // Calculate width of titles non occupied space
        for (GLContentItem item : mItems) {
            GLTextTextureMap.Title strTitle =
                    new GLTextTextureMap.Title(item.getTitle(), titleWidth, Paint.Align.LEFT, mPaint.getColor());
            strTitle.useOccupiedWidth = true;
            titles.add(strTitle);
        }
        mTitlesMap.fill(titles);

        // Both times and titles are in the map before end(), so both lookups below can find them.
        mTitlesMap.end();

        int top = 0;

        mActiveItems.clear();

        mItemHeight = GLListItem.getHeight();

        for (int index = 0; index < mItems.size(); index++) {
            final GLListItem item = (GLListItem) mItems.get(index);
            final int left = 0;
            // Rows are stacked with no spacing, each at index times the fixed item height.
            top = index * mItemHeight;

            Rectangle clientRegion = new Rectangle(left, top, mFieldRegion.width, mItemHeight);
            clientRegion.setParent(mFieldRegion);

            final GLTextTextureMap.Info infoTitle = mTitlesMap.getTextureInfo(item.getTitle());
            final GLTextTextureMap.Info infoTime = mTitlesMap.getTextureInfo(item.getTime());

            item.layout(clientRegion, infoTitle, infoTime);
            mNeedUpdateCache = true;
        }

        // With no items top stays 0, so the height is one row rather than zero.
        mFullHeight = top + mItemHeight;
    }

    @Override
    public int calculateOffset(int width, int height) {
        // The list always uses a 5% margin, e.g. width 1000 gives 50.
        return (int) (width * 0.05f);
    }

    @Override
    protected GLContentItem newItem(File info, int id) {
        return new GLListItem(info, id);
    }

    @Override
    protected GLActiveContentItem newActiveItem(File info) {
        return new GLActiveListItem(info);
    }

    @Override
    protected GLActiveContentItem newActiveItem(String title, TextureRegion texture) {
        return new GLActiveListItem(title, texture);
    }

    @Override
    protected GLContentItem newStaticItem(String title, TextureRegion backgroundTexture, int id) {
        return new GLListItem(title, backgroundTexture, id);
    }

}
