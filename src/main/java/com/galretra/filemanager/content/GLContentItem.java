/*
 * Keeps the state of one entry in a content grid or list: its position, ghost, editing and hover
 * flags, its layout rectangle and text info, and four nine-patch frames built from shared textures
 * when it is created. Drawing, sprite caching and the file, title and texture queries are all
 * passed on to mItem. Two animations change its look: a background scale from 0 to 1 over 100 and
 * a ghost fade from 1 to 0 over 200, which writes its value into the ghost color's alpha. reset
 * stops both and restores the default flags and an opaque ghost. layout must run before the hit
 * tests or rect getters, since they read mFieldRegion.
 */
package com.galretra.filemanager.content;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteCache;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.galretra.filemanager.GLFileManager;
import com.galretra.filemanager.animation.GLAnimationThread;
import com.galretra.filemanager.animation.GLScaleAnimation;
import com.galretra.filemanager.textures.GLTextTextureMap;
import com.galretra.filemanager.textures.GLTextures;
import com.galretra.filemanager.view.Rectangle;

import java.io.File;

public class GLContentItem {

	// Special areas
	protected Rectangle mFieldRegion;

	// Contains item's icon and title
	protected GLBaseContentItem mItem;
	// Stores item's position
	protected int mPosition;
	protected boolean mIsGhost;
	// Indicates that item can be dragged currently
	protected boolean mIsEditing;
	// Indicates that current drag-n-drop target located above our item
	protected boolean mIsHovered;

	// Ghost frame and its color, faded out by the alpha animation
	protected NinePatch mGhost;
	protected Color mGhostColor;

	// Frame for the editing state
	protected NinePatch mEdit;

	protected GLScaleAnimation mBGScaleAnimation;
	protected GLScaleAnimation mAlphaAnimation;

	protected NinePatch mBG;
	protected NinePatch mHover;

	private GLTextTextureMap.Info mInfo;

	public GLContentItem(File info, int pos) {
		init(pos);
	}

	public GLContentItem(String title, TextureRegion staticTexture, int pos) {
		init(pos);
	}

	private void init(int pos) {
		// Determine item's position
		mPosition = pos;

		// Create 'ghost' animation textures
		Texture ghostTex = GLFileManager.getTexture(GLTextures.TextureList.TXT_ITEM_GHOST_FRAME);
		// Each frame keeps width/2-1 and height/2-1 pixels fixed on every side, so only the centre
		// stretches; a 32 px wide texture keeps 15 px left and 15 px right and stretches the
		// middle 2 px.
		mGhost = new NinePatch(ghostTex, ghostTex.getWidth()/2-1, ghostTex.getWidth()/2-1, ghostTex.getHeight()/2-1, ghostTex.getHeight()/2-1);
		// Starts opaque; turnOffGhostFrame lowers the alpha and reset sets it back to 1.
		mGhostColor = new Color(1, 1, 1, 1);
		// Creates editing animation textures
		Texture editTex = GLFileManager.getTexture(GLTextures.TextureList.TXT_ITEM_SELECTED_FRAME);
		mEdit = new NinePatch(editTex, editTex.getWidth()/2-1, editTex.getWidth()/2-1, editTex.getHeight()/2-1, editTex.getHeight()/2-1);
		// Create background texture
		Texture hlTex = GLFileManager.getTexture(GLTextures.TextureList.TXT_ITEM_HIGHLIGHT);
		mBG = new NinePatch(hlTex, hlTex.getWidth()/2-1, hlTex.getWidth()/2-1, hlTex.getHeight()/2-1, hlTex.getHeight()/2-1);
		// Create hover ninepatch
		Texture hoverTex = GLFileManager.getTexture(GLTextures.TextureList.TXT_ITEM_HOVER);
		mHover = new NinePatch(hoverTex, hoverTex.getWidth()/2-1, hoverTex.getWidth()/2-1, hoverTex.getHeight()/2-1, hoverTex.getHeight()/2-1);
	}

	public void drawIcon(SpriteBatch batch, float alpha) {
		mItem.drawIcon(batch, alpha);
	}

	public void drawTitle(SpriteBatch batch, float alpha) {
		mItem.drawTitle(batch, alpha);
	}

	public void drawBrief(SpriteBatch batch) {

	}

	/**
	 * Passes the stored rectangle and info back through layout, so a subclass that overrides
	 * layout runs again with the last values.
	 */
	public void relayout() {
		layout(mFieldRegion, mInfo);
	}

	public void layout(Rectangle areaField, GLTextTextureMap.Info info) {
		mFieldRegion = areaField;
		mInfo = info;
	}

	public void moveTitleToCache(SpriteCache cache) {
		mItem.moveTitleToCache(cache);
	}

	public void moveIconToCache(SpriteCache cache) {
		mItem.moveIconToCache(cache);
	}

	public void startExpandingAnimation(final GLAnimationThread.OnTransformListener l) {
		// If an earlier expansion is still drawing, its state is reset before the field is
		// replaced with a new animation.
		if (mBGScaleAnimation != null) {
			if (mBGScaleAnimation.shouldDraw()) {
				mBGScaleAnimation.resetState();
			}
		}
		// Runs the scale from 0 to 1 over a duration of 100.
		mBGScaleAnimation = new GLScaleAnimation(100, 0, 1);
		mBGScaleAnimation.setOnTransformListener(new GLAnimationThread.OnTransformListener() {

			@Override
			public void onTransform() {

			}

			@Override
			public void onStop() {

			}

			// Only the reset callback reaches the caller's listener; transform and stop events are
			// dropped.
			@Override
			public void onReset() {
				if (l != null) {
					l.onReset();
				}
			}
		});
		mBGScaleAnimation.start();
	}

	public void turnOffGhostFrame(final GLAnimationThread.OnTransformListener l) {
		// Fades from 1 to 0 over 200; each step copies the current value into mGhostColor.a, so
		// the ghost frame fades out while it runs.
		mAlphaAnimation = new GLScaleAnimation(200, 1, 0);
		mAlphaAnimation.setOnTransformListener(new GLAnimationThread.OnTransformListener() {

			@Override
			public void onTransform() {
				mGhostColor.a = mAlphaAnimation.getScale();
			}

			@Override
			public void onStop() {

			}

			@Override
			public void onReset() {
				if (l != null) {
					l.onReset();
				}
			}
		});
		mAlphaAnimation.start();
	}

	public void setGhost(boolean val) {
		mIsGhost = val;
	}

	/**
	 * Either animation may still be null if it was never started, so each is checked before it is
	 * interrupted.
	 */
	public void reset() {
		if (mAlphaAnimation != null) {
			mAlphaAnimation.interrupt();
		}
		if (mBGScaleAnimation !=null) {
			mBGScaleAnimation.interrupt();
		}

		setGhost(false);
		setEditing(false);
		setHovered(false);
		// Sets the ghost back to fully opaque in case the fade stopped partway.
		mGhostColor.a = 1;
	}

	public int getPos() {
		return mPosition;
	}

	public void setEditing(boolean val) {
		mIsEditing = val;
	}

	public void setHovered(boolean val) {
		mIsHovered = val;
	}

	public boolean isEditing() {
		return mIsEditing;
	}

	public File getFile() {
		return mItem.getFile();
	}

	public Rectangle getRect() {
		return mFieldRegion;
	}

	public Rectangle getActiveRect() {
		return mFieldRegion;
	}

	/**
	 * Click and long click both test the whole field region, the same rectangle returned by
	 * getRect and getActiveRect.
	 */
	public boolean passToClick(int x, int y) {
		return mFieldRegion.contains(x, y);
	}

	public boolean passToLongClick(int x, int y) {
		return mFieldRegion.contains(x, y);
	}

	public String getTitle() {
		return mItem.getTitle();
	}

	public TextureRegion getTexture() {
		return mItem.getTexture();
	}
	public GLTextTextureMap.Info getInfo() {
		return mInfo;
	}
}
