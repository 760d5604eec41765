/*
 * Lays out and draws one row of the list view. The row wraps a GLShortListItem that holds the icon
 * and title, and adds three things: a last-modified time label on the right, a divider strip along
 * the top edge, and a clickable active region. The constructors work out the time string once.
 * layout must run before any caching, drawing or hit testing, because it creates the time sprite
 * and the active region and places the inner item. The first row (position 0) never caches or
 * draws its divider.
 */
package com.galretra.filemanager.content;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteCache;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.galretra.filemanager.GLFileManager;
import com.galretra.filemanager.textures.GLTextTextureMap;
import com.galretra.filemanager.textures.GLTextures;
import com.galretra.filemanager.view.Rectangle;

import java.io.File;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GLListItem extends GLContentItem {
	/**
	 * Vertical inset in pixels, used in the height and as the top and bottom inset of the ghost,
	 * edit and hover overlays.
	 */
	private static final int sVertOffset = 4; // in pixels
	/**
	 * Horizontal padding in pixels, placed beside the title block and the time label.
	 */
	private static final int sHorOffset = 5; // in pixels
	
	/**
	 * Read once from the divider texture when the class loads, so that texture must be available
	 * before any GLListItem is first used.
	 */
	private static int sDividerHeight;
	
	static {
		sDividerHeight = GLFileManager
				.getTexture(GLTextures.TextureList.TXT_LIST_DIVIDER).getHeight();
	}
	
	private Sprite mTimeUseSprite;
	private Sprite mDivider;
	private String  mTimeUse;
	private Rectangle mActiveRegion;

	public GLListItem(File info, int pos) {
		super(info, pos);
		// The inner item draws the icon and title, and this class positions it inside its own
		// field during layout.
		mItem = new GLShortListItem(info);
		init();
	}
	
	public GLListItem(String title, TextureRegion staticTexture, int pos) {
		super(title, staticTexture, pos);
		mItem = new GLShortListItem(title, staticTexture);
		init();
	}
	
	private void init() {
		mDivider = new Sprite(GLFileManager.getTexture(GLTextures.TextureList.TXT_LIST_DIVIDER));
		mTimeUse = getTimeUse();
	}
	
	public static int getHeight() {
		// Row height is the inner item height plus the divider plus the vertical inset on both
		// sides, e.g. 48 + 2 + 2*4 = 58.
		return GLShortListItem.getHeight() + sDividerHeight + 2 * sVertOffset;
	}
	
	public static int calculateTitleWidth(int fullWidth, int timeWidth) {
		// Takes the time column and one horizontal padding off the width, then GLShortListItem
		// takes off the icon and gap, e.g. 400 - 100 - 5 = 295 is passed on.
		return GLShortListItem.calculateTitleWidth(fullWidth - timeWidth - sHorOffset);
	}
	
	public static int getTimeWidthInc(int timeWidth) {
		// A zero time width means there is no time column, so it adds no padding; otherwise it
		// adds padding on both sides, e.g. 100 -> 110.
		return (timeWidth == 0) ? 0 : (timeWidth + 2 * sHorOffset);
	}
	
	private String getTimeUse() {
		String s;
		// An item with no file, such as a static title item, gets an empty time string.
		if (mItem.getFile() == null) {
			s = "";
		} else {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(mItem.getFile().lastModified());
			// Formats the file's modification time as day.month.two-digit-year hour:minute in the
			// default locale and time zone.
			Format formatter = new SimpleDateFormat("dd.MM.yy HH:mm"); 		
        	s = formatter.format(c.getTime());
		}
		
		return s;
	}
	
	public String getTime() {
		return mTimeUse;
	}
	
	public void layout(Rectangle rect, GLTextTextureMap.Info titleInfo, GLTextTextureMap.Info timeInfo) {
		super.layout(rect, titleInfo);
		
		// Without time text no time sprite is made, and moveTitleToCache and drawTitle skip it.
		if (timeInfo != null) {
			// Right-aligns the label, keeping one padding from the right edge of the field.
			int textX = mFieldRegion.left + mFieldRegion.width - timeInfo.field.width - sHorOffset;
			// Gives the label's bottom edge in y-down coordinates, which centres it in the area
			// below the divider; with top 0, divider 2, height 60 and text 20 this is 2 +
			// (58+20)/2 = 41, so the text spans 21..41.
			int textY = mFieldRegion.top + sDividerHeight + 
					(mFieldRegion.height - sDividerHeight + timeInfo.field.height)/2;
			
			Rectangle field = timeInfo.field;
			// Cuts the label out of the shared text texture using its field rectangle.
			TextureRegion timeTxt = new TextureRegion(timeInfo.texture,
					field.left, field.top, field.width, field.height);
			
			mTimeUseSprite = new Sprite(timeTxt);
			mTimeUseSprite.setSize(field.width, field.height);
			// Negates y because sprite y grows upward while the field's y grows downward.
			mTimeUseSprite.setPosition(textX, -textY);
		}
		
		// Full width of the title block: icon + gap + title text.
		int titleWidth = GLShortListItem.calculateWidth(titleInfo.field.width);
		
		int textX = mFieldRegion.left + sHorOffset;
		// Top edge that centres the inner item vertically in the area below the divider.
		int textY = mFieldRegion.top + sDividerHeight +
				(mFieldRegion.height - sDividerHeight - GLShortListItem.getHeight())/2;
		Rectangle titleRect = new Rectangle(textX, textY, titleWidth, GLShortListItem.getHeight());
		// Gives the title rectangle the same parent as this row's field.
		titleRect.setParent(mFieldRegion.getParent());
		
		mItem.layout(titleRect, titleInfo);
		
		// Stretches the divider one left margin past each side of the field, and places it on the
		// top strip of the row.
		mDivider.setSize(mFieldRegion.width+ 2 * mFieldRegion.left, sDividerHeight);
		mDivider.setPosition(-mFieldRegion.left, -mFieldRegion.top - sDividerHeight);
		
		// Covers the title block plus padding below the divider, but not the time column; both
		// passToLongClick and getActiveRect use it.
		mActiveRegion = new Rectangle(mFieldRegion.left, mFieldRegion.top + sDividerHeight,
				titleWidth + 2 * sHorOffset, mFieldRegion.height - sDividerHeight);
		mActiveRegion.setParent(mFieldRegion.getParent());
	}
	
	public void moveDividerToCache(SpriteCache cache) {
		// Row 0 has nothing above it, so it gets no divider.
		if (mPosition > 0) {
			cache.add(mDivider);
		}
	}
	
	@Override
	public void moveTitleToCache(SpriteCache cache) {
		super.moveTitleToCache(cache);
		if (mTimeUseSprite != null) {
			cache.add(mTimeUseSprite);
		}
	}
	
	/*
	 * Divider must be drawn separately, because it should not scale on hover event
	 * or something else
	 */
	public void drawDivider(SpriteBatch renderer, float alpha) {
		if (mPosition > 0) {
			mDivider.draw(renderer, alpha);
		}
	}
	
	@Override
	public void drawTitle(SpriteBatch renderer, float alpha) {
		super.drawTitle(renderer, alpha);
		if (mTimeUseSprite != null) {
			mTimeUseSprite.draw(renderer, alpha);
		}
	}
	
	@Override
	public void drawBrief(SpriteBatch renderer) {
		// The animated background is stretched to include the divider height.
		if (mBGScaleAnimation != null && mBGScaleAnimation.shouldDraw()) {
			int bgW = mFieldRegion.width;
			int bgH = mFieldRegion.height + sDividerHeight;
			int bgX = mFieldRegion.left;
			int bgY = mFieldRegion.bottom + sDividerHeight;
			
			mBG.draw(renderer, bgX, -bgY, bgW, bgH);
			if (mBGScaleAnimation.shouldReseted()) {
				mBGScaleAnimation.resetState();
			}
		}
		
		// The alpha animation draws nothing here; its state is only reset once it asks for that.
		if (mAlphaAnimation != null && mAlphaAnimation.shouldDraw()) {
			if (mAlphaAnimation.shouldReseted()) {
				mAlphaAnimation.resetState();
			}
		}
		
		// The ghost, edit and hover overlays all use the same rectangle: the title block width
		// plus padding, inset vertically by sVertOffset.
		if (mIsGhost) {
			mGhost.setColor(mGhostColor);
			mGhost.draw(renderer, mFieldRegion.left, -mFieldRegion.bottom + sVertOffset, 
					mItem.getWidth() + 2 * sHorOffset, 
					mFieldRegion.height - sDividerHeight - 2 * sVertOffset);
		}
		
		if (mIsEditing) {
			mEdit.draw(renderer, mFieldRegion.left, -mFieldRegion.bottom + sVertOffset, 
					mItem.getWidth() + 2 * sHorOffset, 
					mFieldRegion.height - sDividerHeight - 2 * sVertOffset);
		}
		
		if (mIsHovered) {
			mHover.draw(renderer, mFieldRegion.left, -mFieldRegion.bottom + sVertOffset, 
					mItem.getWidth() + 2 * sHorOffset, 
					mFieldRegion.height - sDividerHeight - 2 * sVertOffset);
		}
	}
	
	@Override
	public boolean passToLongClick(int x, int y) {
		// mActiveRegion is null until layout has run.
		return mActiveRegion.contains(x, y);
	}

	@Override
	public Rectangle getActiveRect() {
		return mActiveRegion;
	}
}
