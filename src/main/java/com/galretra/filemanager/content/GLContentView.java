/*
 * Abstract base for a view that shows a GLContent, such as a list or grid, inside a field region,
 * with an empty-folder tip, a scrollbar and a shadow frame. calculateOffset sets the insets and
 * resize then uses them to build the content, empty-view and scrollbar regions, clamp the scroll
 * and mark the sprite cache for clearing. draw either shows the empty tip or clips the content to
 * the visible area, scaled by the current zoom, and then draws controls and the shadow. One
 * animation field is shared by blackout, fade, zoom and zoomWithFade, so starting one replaces the
 * reference to the one before. Input coordinates are made local to the region before they are
 * passed to the content.
 */
package com.galretra.filemanager.content;

import android.content.Context;
import android.graphics.Paint;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteCache;
import com.badlogic.gdx.math.Matrix4;
import com.galretra.filemanager.FileManager;
import com.galretra.filemanager.GLFileManager;
import com.galretra.filemanager.GLFonts;
import com.galretra.filemanager.R;
import com.galretra.filemanager.Utilities;
import com.galretra.filemanager.animation.GLAnimationThread;
import com.galretra.filemanager.animation.GLScaleAnimation;
import com.galretra.filemanager.textures.GLTextures;
import com.galretra.filemanager.view.GLScrollbar;
import com.galretra.filemanager.view.GLTextView;
import com.galretra.filemanager.view.Rectangle;

import java.io.File;
import java.util.ArrayList;

public abstract class GLContentView {
	
	// Settings
	protected Rectangle mFieldRegion = new Rectangle();
	protected Rectangle mContentRegion;
	private int mLeftOffset;
	private int mTopOffset;

	protected float mDepth = 0f;
	protected float mAlpha = 1f;
	private float mZoomScale = 1f;
	// Scale animation
	private GLScaleAnimation mScaleAnimation;
	// Contains the real content
	protected GLContent mContent;
	
	// Stuff to draw the shadow
	private NinePatch mShadow;
	private Color mShadowColor;
	
	// User notification to see when the folder is empty
	private GLEmptyView mEmptyView;
	// Scrollbar to draw on the right side
	private GLScrollbar mScrollbar;

	private boolean mNeedClearCache;

	// Constructor
	public GLContentView() {
		Texture shadowTex = GLFileManager.getTexture(GLTextures.TextureList.TXT_CONTENT_SHADOW);
		// Keeps 1 px fixed on the left, right and bottom and height-3 px fixed at the top, so the
		// shadow stretches mostly along the lower part of the frame.
		mShadow = new NinePatch(shadowTex, 1, 1, shadowTex.getHeight()-3, 1);
		mShadowColor = new Color(1, 1, 1, 1);

		mEmptyView = new GLEmptyView();
		mScrollbar = new GLScrollbar();
	}
	
	// Main draw method
	public void draw(SpriteBatch batch, SpriteCache cache, Matrix4 matrix) {
		if (mScaleAnimation != null) {
			// A finished animation that asks to be reset has its state reset at the start of the
			// next frame.
			if (mScaleAnimation.shouldDraw() && mScaleAnimation.shouldReseted()) {
				mScaleAnimation.resetState();
			}
		}
		if (isEmpty()) {
			mEmptyView.draw(batch, matrix);
		} else {
			// glScissor measures from the bottom of the screen, so the region's bottom edge, which
			// counts from the top, is flipped here.
			int y = GLFileManager.screenHeight - mFieldRegion.bottom;
			int sX = 0;
			// Scales the clip origin about the screen's vertical centre; with a 1000 px screen,
			// bottom 900 and zoom 0.5, y is 100 and sY is 500*0.5 + 100*0.5 = 300, and negative
			// results are clamped to 0.
			int sY = Math.max(0, (int) (GLFileManager.screenHeight / 2 * (1 - mZoomScale) + y * mZoomScale));
			int sWidth = GLFileManager.screenWidth;
			// The clip height leaves out the top panel and shrinks with zoom; a 800 px region with
			// a 60 px panel at zoom 0.5 clips to 370 px.
			int sHeight = (int) ((mFieldRegion.height - getTopPanelHeight()) * mZoomScale);
			
			// Draw content
			Gdx.graphics.getGL20().glEnable(GL20.GL_SCISSOR_TEST);
			Gdx.graphics.getGL20().glScissor(sX, sY, sWidth, sHeight);
			drawContent(batch, cache, matrix);
			Gdx.graphics.getGL20().glDisable(GL20.GL_SCISSOR_TEST);
						
			// Draw controls
			drawControls(batch, matrix);
			
			// Draw shadow
			int mode = GLFileManager.getFileManager().getContainer().getMode();
			// The shadow is drawn only when the container is in mode 1, 3 or 4.
			if (mode == 1 || mode == 3 || mode == 4) {
				int xt = mFieldRegion.calculateXOffset();
				int yt = -mFieldRegion.calculateYOffset() + GLFileManager.screenHeight / 2;
				matrix.setToTranslation(xt, yt, GLFileManager.z);
				batch.setTransformMatrix(matrix);
				batch.setColor(1, 1, 1, 1);
				batch.begin();
				mShadow.setColor(mShadowColor);
				// The frame is drawn from -height up to 0 after the translation, so it covers the
				// whole field region.
				mShadow.draw(batch, 0, -mFieldRegion.height, mFieldRegion.width, mFieldRegion.height);
				batch.end();
			}
		}
	}
	
	// Draws the scrollbar when it is needed
	public void drawScrollBar(SpriteBatch batch, Matrix4 matrix) {
		int mode = GLFileManager.getFileManager().getContainer().getMode();
		// The scrollbar shows only when the content is taller than the view, the zoom is exactly 1
		// and the container is not in mode 6.
		if (isScrollable() && isZoomIn() && mode != 6) {
			mScrollbar.setStartOverscroll(GLFileManager.getFileManager().getContainer().getOverscrollTop());
			mScrollbar.setEndOverscroll(GLFileManager.getFileManager().getContainer().getOverscrollBottom());
			mScrollbar.setScrollPos(getScrollY());
			mScrollbar.draw(batch, matrix);
		} 
	}
	
	// Draw content on screen (list, grid, etc)
	protected void drawContent(SpriteBatch batch, SpriteCache cache, Matrix4 matrix) {
		// The first frame after resize clears the sprite cache, so sprites cached for the old
		// layout are not drawn again.
		if (mNeedClearCache) {
			cache.clear();
			mNeedClearCache = false;
		}
		// Alpha and depth are pushed on every frame so that the fade and zoom animations reach the
		// content.
		mContent.setAlpha(mAlpha);
		mContent.setDepth(mDepth);
		mContent.draw(batch, cache, matrix);
	}

	// Draws additional controls of the concrete content
	protected void drawControls(SpriteBatch batch, Matrix4 matrix) {}

	/**
	 * Subclasses return a header height here; with 0 the content starts at the top of the region.
	 */
	public int getTopPanelHeight() { return 0;	}

	public void drawActiveItems(SpriteBatch batch, Matrix4 matrix) {
		mContent.drawActiveItems(batch, matrix);
	}

	public void resize() {
		if (mFieldRegion != null) {
			resize(mFieldRegion);
		}
	}

	public void resize(Rectangle areaField) {
		mFieldRegion = areaField;

		// Content size
		int w = mFieldRegion.width - mLeftOffset * 2;
		// With a region height of 800, mTopOffset 0 and a 60 px panel, the content gets 740 px
		// starting at y 60, and the width loses mLeftOffset on both sides.
		int h = mFieldRegion.height - mTopOffset - getTopPanelHeight();
		mContentRegion = new Rectangle(mLeftOffset, mTopOffset + getTopPanelHeight(), w, h);
		mContentRegion.setParent(mFieldRegion);

		mContent.resize(mContentRegion);

		// Create areaField and resize empty view
		Rectangle emptyViewRect = new Rectangle(mLeftOffset, mTopOffset + mEmptyView.getHeight()/2,
				mFieldRegion.width - mLeftOffset*2, mEmptyView.getHeight()
				);	
		emptyViewRect.setParent(mFieldRegion);
		mEmptyView.resize(emptyViewRect);

		// Create scrollbar region
		mScrollbar.setFullHeight(getFullHeight());
		// The scrollbar width comes from a dimension resource; the strip sits at the region's
		// right edge and runs from below the top panel to the bottom.
		int width = FileManager.getFileManager().getResources().getDimensionPixelSize(R.dimen.grid_scrollbar_width);
		Rectangle areaFieldScrollbar = new Rectangle(mFieldRegion.width - width, getTopPanelHeight(),
				width, mFieldRegion.height - getTopPanelHeight());
		areaFieldScrollbar.setParent(mFieldRegion);
		
		// Resize scrollbar
		mScrollbar.resize(areaFieldScrollbar);
		// Clamps the scroll after the size change, because a taller view lowers the maximum
		// scroll.
		updateScrollPosition();
		mNeedClearCache = true;
	}
	
	public Rectangle getRegion() {
		return mFieldRegion;
	}

	public void dispose() {
		mContent.dispose();
		mEmptyView.dispose();
	}

	public boolean isScrollable() {
		return getFullHeight() > getHeight();
	}

	public void setScrollY(int yTranslation) {
		mContent.setScrollY(yTranslation);
	}

	public int getScrollY() {
		return mContent.getScrollY();
	}

	/**
	 * Gives 0 when everything fits; a full height of 1500 in a 1000 px view gives 500.
	 */
	private int getMaxScroll() {
		int retVal = 0;
		if (isScrollable()) {
			retVal = getFullHeight() - getHeight();
		}
		return retVal;
	}

	// Make sure we don't scroll past the end of the list
	public void updateScrollPosition() {
		int translateY = getScrollY();
		
		// Takes the smaller of the current scroll and the maximum, so a scroll past the end is
		// pulled back to the last position that is still valid.
		setScrollY(Math.min(translateY, getMaxScroll()));
	}

	public void onClick(int x, int y) {
		// Turns screen coordinates into coordinates relative to the region's top-left corner
		// before the content hit-tests them.
		int xx = x - mFieldRegion.left;
		int yy = y - mFieldRegion.top;
		mContent.onClick(xx, yy);
	}

	public boolean onLongClick(int x, int y) {
		int xx = x - mFieldRegion.left;
		int yy = y - mFieldRegion.top;
		return mContent.onLongClick(xx, yy);
	}

	public boolean isEmpty() {
		return mContent.isEmpty();
	}

	public Rectangle onStartEditMode() {
		return mContent.onStartEditMode();
	}

	public void turnOnActiveItems(final GLAnimationThread.OnTransformListener l) {
		mContent.turnOnActiveItems(l);
	}

	public void returnToDefaultPosition(GLAnimationThread.OnTransformListener l) {
		mContent.returnToDefaultPosition(l);
	}

	public void returnToSpecPosition(int toNumX, int toNumY, GLAnimationThread.OnTransformListener l) {
		mContent.returnToSpecPosition(toNumX, toNumY, l);
	}

	public void returnToHoveredPosition(GLAnimationThread.OnTransformListener l) {
		mContent.returnToHoveredPosition(l);
	}

	public void onFinishEditMode() {
		mContent.onFinishEditMode();
	}

	public ArrayList<File> getDraggedItemsInfo() {
		return mContent.getDraggedItemsInfo();
	}

	public File getHoveredItemInfo() {
		return mContent.getHoveredItemInfo();
	}

	public void setBlackout(boolean blackout, final GLAnimationThread.OnTransformListener l) {
		// Blackout animates the shadow color's alpha, not the content alpha: from 0 to 0.5 when
		// turning it on and from 0.5 to 0 when turning it off, over 250.
		float from = blackout ? 0 : 0.5f;
		float to = !blackout ? 0 : 0.5f;
		startAlphaAnimation(l, 250, from, to);
	}

	/**
	 * Full reset: stops the running animation, restores alpha 1 and zoom 1 (which also sets depth
	 * to 0), then resets the content.
	 */
	public void reset() {
		if (mScaleAnimation != null) {
			mScaleAnimation.interrupt();
		}
		setAlpha(1);
		setZoomScale(1);
		mContent.reset();
	}

	/**
	 * Unlike reset, leaves the zoom and the content as they are and only restores the alpha.
	 */
	public void resetPageChanging() {
		if (mScaleAnimation != null) {
			mScaleAnimation.interrupt();
		}
		setAlpha(1);
	}

	private void startAlphaAnimation(final GLAnimationThread.OnTransformListener l, int d, float from, float to)  {
		// Create and run scale animation 
		mScaleAnimation = new GLScaleAnimation(d, from, to);
		mScaleAnimation.setOnTransformListener(new GLAnimationThread.OnTransformListener() {

			@Override
			public void onTransform() {
				mShadowColor.a = mScaleAnimation.getScale();
			}

			@Override
			public void onStop() {}

			@Override
			public void onReset() {
				if (l != null) {
					l.onReset();
				}
			}
		});
		mScaleAnimation.start();
	}

	public boolean isInside(int x, int y) {
		return mFieldRegion.contains(x, y);
	}

	public int getFullHeight() {
		return mContent.getFullHeight();
	}

	public int getHeight() {
		return mFieldRegion.height - getTopPanelHeight();
	}

	/**
	 * Uses exact float equality, so a zoom animation must end at exactly 1 for the scrollbar to
	 * show again.
	 */
	public boolean isZoomIn() {
		return mZoomScale == 1;
	}

	public void setZoomScale(float value) {
		mZoomScale = value;
		// Depth grows as the zoom shrinks: zoom 1 gives 0 and zoom 0.5 gives GLFileManager.z,
		// which pushes the content back.
		mDepth = GLFileManager.z * (1/value - 1);
	}

	public float getScale() {
		return mZoomScale;
	}

	public void setAlpha(float alpha) {
		mAlpha = alpha;
	}

	public void zoomWithFade(final GLAnimationThread.OnTransformListener l, int duration, final float from, final float to, final boolean fadeout) {
		setZoomScale(from);
		setAlpha(fadeout ? 1 : 0);

		// Create and run scale animation 
		mScaleAnimation = new GLScaleAnimation(duration, 0, 1);
		mScaleAnimation.setOnTransformListener(new GLAnimationThread.OnTransformListener() {
			
			@Override
			public void onTransform() {
				float scale = mScaleAnimation.getScale();
				// Interpolates from `from` at progress 0 to `to` at progress 1; with from 0.5 and
				// to 1, progress 0.5 gives 0.75.
				setZoomScale((1 - scale) * (from - to) + to);
				setAlpha(fadeout ? 1 - scale : scale);
			}

			@Override
			public void onStop() {}

			@Override
			public void onReset() {
				if (l != null) {
					l.onReset();
				}
			}
		});
		mScaleAnimation.start();
	}

	public void fade(final GLAnimationThread.OnTransformListener l, int duration, final boolean fadeout) {
		setAlpha(fadeout ? 1 : 0);

		// Create and run scale animation 
		mScaleAnimation = new GLScaleAnimation(duration, 0, 1);
		mScaleAnimation.setOnTransformListener(new GLAnimationThread.OnTransformListener() {
			
			@Override
			public void onTransform() {
				float scale = mScaleAnimation.getScale();
				setAlpha(fadeout ? 1 - scale : scale);
			}

			@Override
			public void onStop() {}

			@Override
			public void onReset() {
				if (l != null) {
					l.onReset();
				}
			}
		});
		mScaleAnimation.start();
	}

	public void zoom(final GLAnimationThread.OnTransformListener l, int duration, float from, float to) {
		setZoomScale(from);

		// Create and run scale animation 
		mScaleAnimation = new GLScaleAnimation(duration, from, to);
		mScaleAnimation.setOnTransformListener(new GLAnimationThread.OnTransformListener() {
			
			@Override
			public void onTransform() {
				setZoomScale(mScaleAnimation.getScale());
			}

			@Override
			public void onStop() { }

			@Override
			public void onReset() {
				if (l != null) {
					l.onReset();
				}
			}
		});
		mScaleAnimation.start();
	}

	public void setFiles(ArrayList<File> rootFiles) {
		mContent.setFiles(rootFiles);
		// New files can change the full height, so the scroll is clamped again.
		updateScrollPosition();
	}

	public void setEditingArea(Rectangle itemRegion) {
		mContent.setEditingArea(itemRegion);
	}

	public boolean onHover(Rectangle area) {
		return mContent.onHover(area);
	}

	public void resetHover() {
		mContent.resetHover();
	}

	public void disableEditing() {
		mContent.disableEditing();
	}

	// Returns left content inset
    public int calculateOffset(int width, int height) {
		// The top inset is always reset to 0 and the left inset comes from the content; this must
		// run before resize, which reads both.
		mTopOffset = 0;
    	mLeftOffset = mContent.calculateOffset(width, height);
    	return mLeftOffset;
    }
	
	// User notification
	private class GLEmptyView {
		private Context mContext = FileManager.getFileManager().getContext();
		
		private Sprite mTip;
		private int mTipWidth;
		private int mTipHeight;
		private int mTextOffset;
		private GLTextView mText;
		private Rectangle mRegion;
		
		// Constructor
		public GLEmptyView() {
			Texture tipTex = GLFileManager.getTexture(GLTextures.TextureList.TXT_EMPTY_FOLDER_TIP);
			mTip = new Sprite(tipTex);
			mTipWidth = tipTex.getWidth();
			mTipHeight = tipTex.getHeight();
			// The gap between the tip and the text is a third of the tip's width; a 90 px tip
			// leaves a 30 px gap.
			mTextOffset = mTipWidth/3;
			
			// Create text
			mText = new GLTextView(FileManager.getFileManager().getContext(), GLFonts.EMPTY_VIEW_FONT);
		}
		
		void draw(SpriteBatch batch, Matrix4 matrix) {
			int xt = mRegion.calculateXOffset();
			int yt = -mRegion.calculateYOffset() + GLFileManager.screenHeight / 2;
			// Adds the view's depth so that the tip moves back with the content when zoomed out.
			matrix.setToTranslation(xt, yt, GLFileManager.z + mDepth);
			batch.setTransformMatrix(matrix);
			batch.setColor(1, 1, 1, 1);

			batch.begin();
			mTip.setColor(1, 1, 1, mAlpha);
			mTip.draw(batch);
			mText.setAlpha(mAlpha);
			mText.draw(batch);
			batch.end();
		}
		
		void resize(Rectangle area) {
			mRegion = area;
			// The tip's top edge sits at the region origin, so the sprite extends downward from
			// there.
			mTip.setPosition(0, -mTip.getHeight());
			
			String text = mContext.getResources().getString(R.string.no_elements);
			int fontHeight = Utilities.getFontHeight(mContext, GLFileManager.getFont(GLFonts.EMPTY_VIEW_FONT));
			// The text gets what is left of the region's width after the tip and the gap, starts
			// to the right of both, and is centred vertically using the font height.
			mText.configure(text, mRegion.width - mTipWidth - mTextOffset, mTipWidth + mTextOffset, -(area.height - fontHeight) / 2, Paint.Align.LEFT);
		}
		
		void dispose() {
			mText.dispose();
		}
		
		int getHeight() {
			return mTipHeight;
		}
	}
}
