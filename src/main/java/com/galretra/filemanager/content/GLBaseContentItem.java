/*
 * Represents one file or fixed entry as an icon sprite plus a title sprite, and draws them with a
 * given alpha or adds them to a SpriteCache. The constructor picks the title and icon texture, but
 * only layout creates the title sprite and sizes the icon, so layout must run before any draw,
 * cache or scale call. Icon size is shared by every item through static fields. refreshIconSize
 * sets those fields and has to run before layout, or icons are sized 0×0. Subclasses do the actual
 * positioning in layout and moveBy.
 */
package com.galretra.filemanager.content;

import android.content.Context;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteCache;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.galretra.filemanager.FileManager;
import com.galretra.filemanager.GLFileManager;
import com.galretra.filemanager.R;
import com.galretra.filemanager.fileoperations.FileHelper;
import com.galretra.filemanager.textures.GLTextTextureMap;
import com.galretra.filemanager.view.Rectangle;

import java.io.File;

public class GLBaseContentItem {
	
	protected Context mContext;
	
	private String mTitle;
	
	private File mFile;
	
	protected Sprite mTitleSprite;
	
	protected Sprite mIconSprite;
	
	protected Rectangle mFieldRegion;
	
	/**
	 * Shared by every item and set only by refreshIconSize; it stays 0 until that runs.
	 */
	protected static int sIconWidth;
	
	protected static int sIconHeight;
	
	/**
	 * Vertical gap between icon and title, used by subclasses when placing the title.
	 */
	protected static int sTitleOffset;
    
	static {
		// Read once at class load, so FileManager must already be available when this class is
		// first touched.
		sTitleOffset = FileManager.getFileManager().getResources().getDimensionPixelSize(R.dimen.title_offset);
	}

    /**
     * Builds a file-backed item; the icon texture is chosen by the type FileHelper reports for the
     * file.
     */
    public GLBaseContentItem(File info) {
    	mContext = FileManager.getFileManager().getContext();
    	mFile = info;
    	int type = FileHelper.getType(mFile);
    	// type 15 is a storage root, shown by its storage name
    	mTitle = (type == 15) ? FileHelper.getStorageName(info) : info.getName().trim();
    	mIconSprite = new Sprite(GLFileManager.getIconTexture(type));
    }
    
    /**
     * Builds an item with no backing file, so getFile returns null for it.
     */
    public GLBaseContentItem(String title, TextureRegion staticTexture) {
    	mContext = FileManager.getFileManager().getContext();
    	mTitle = title;
    	mIconSprite = new Sprite(staticTexture);
	}

	public void draw(SpriteBatch spriteBatch, float alpha) {
    	drawIcon(spriteBatch, alpha);
    	drawTitle(spriteBatch, alpha);
    }
    
    public void drawIcon(SpriteBatch sb, float alpha) {
    	mIconSprite.setColor(1, 1, 1, alpha);
    	mIconSprite.draw(sb);
    }
    
	/**
	 * mTitleSprite exists only after layout, so calling this earlier throws a
	 * NullPointerException.
	 */
	public void drawTitle(SpriteBatch sb, float alpha) {
		mTitleSprite.setColor(1, 1, 1, alpha);
		mTitleSprite.draw(sb);
    }
	
	/**
	 * Cuts the title out of the shared text texture at info.field and sizes the title sprite to
	 * that field. The icon takes the current static size. No position is set here; subclasses set
	 * it after calling this.
	 */
	public void layout(Rectangle region, GLTextTextureMap.Info info) {
		mFieldRegion = region;
		mIconSprite.setSize(sIconWidth, sIconHeight);
		Rectangle field = info.field;
		TextureRegion region2 = new TextureRegion(info.texture, field.left, field.top, field.width, field.height);
		mTitleSprite = new Sprite(region2);
		mTitleSprite.setSize(field.width, field.height);
    }
	
	public void moveTitleToCache(SpriteCache spriteCache) {
    	spriteCache.add(mTitleSprite);
    }
	
	public void moveIconToCache(SpriteCache spriteCache) {
		// Sets full opacity first, so the cached icon is opaque whatever alpha the last draw call
		// left on the sprite.
		mIconSprite.setColor(1, 1, 1, 1);
    	spriteCache.add(mIconSprite);
    }
	
	/**
	 * Does nothing here; subclasses that support moving override it.
	 */
	public void moveBy(int offsetX, int offsetY) {
    }
	
	protected void setScale(float zoom) {
    	mTitleSprite.setScale(zoom, zoom);
    	mIconSprite.setScale(zoom, zoom);
    }
    
    public File getFile() {
    	return mFile;
    }
    
    public String getTitle() {
    	return mTitle;
    }
    
    /**
     * The icon Sprite is itself a TextureRegion, so it is returned directly.
     */
    public TextureRegion getTexture() {
    	return mIconSprite;
    }
    
    public int getWidth() {
    	return mFieldRegion.width;
    }
    
	public float getSpriteY() {
		return mIconSprite.getY();
	}
	
	public Rectangle getRect() {
		return mFieldRegion;
	}

	/**
	 * Every icon gets the size of icon texture 3. Outside grid mode both sides are halved with
	 * integer division, so 128×128 becomes 64×64 and 75×75 becomes 37×37.
	 */
	public static void refreshIconSize(boolean isGridMode) {
		TextureRegion file = GLFileManager.getIconTexture(3);
		sIconWidth = file.getRegionWidth();
		sIconHeight = file.getRegionHeight();
		if (!isGridMode) {
			sIconWidth = sIconWidth / 2;
			sIconHeight = sIconHeight / 2;
		}
	}

}
