package com.galretra.filemanager.content;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.galretra.filemanager.GLFileManager;
import com.galretra.filemanager.animation.GLAnimationThread;
import com.galretra.filemanager.animation.GLMoveAnimation;
import com.galretra.filemanager.animation.GLScaleAnimation;
import com.galretra.filemanager.textures.GLTextTextureMap;
import com.galretra.filemanager.textures.GLTextures;
import com.galretra.filemanager.view.Rectangle;

import java.io.File;

/**
 * Implementation of abstract active view that also can be drawn.
 * Active views can contain other unactive views but themselves
 * are only active.
 */
public class GLActiveContentItem {

	/** Appearence of item. */
	protected GLBaseContentItem mItem;
	
	/** Field region of item if it is positioned on the screen. */
	protected Rectangle mFieldRegion;
	
	/** Offsets by X and Y. */
	protected int mXOffset, mYOffset;
	
	/** Animation that is used to later disappearence. */
	private GLMoveAnimation mMoveAnimation;
	
	/** Animation that is used to later dissappearence. */
	private GLScaleAnimation mScaleAnimation;
	
	/** Indicates if background should be drawed. */
	private boolean mShouldDrawBGSprite = false;
	
	/** Used to indicate and correctly handle reset stage of animation. */
	private int mResetCounter;
	
	/** Object for synchronization. */
	private Object mResetSyncObject = new Object();
	
	/** Simple color to store current alpha. */
	private Color mColor;
	
	/** Background resource. */
	protected NinePatch mBG;
	
	/** Scale of item. Used mainly by end animation. */
	protected float mScale;
	
	/**
	 * Constructor.
	 * 
	 * @param fileInfo Content model to create view with
	 */
	public GLActiveContentItem(File fileInfo) {
		// Both constructors ignore their arguments; subclasses create mItem from them.
		init();
	}
	
	/**
	 * Constructor.
	 * 
	 * @param title Title for item.
	 * @param contentResource Some resource that represents item.
	 */
	public GLActiveContentItem(String title, TextureRegion contentResource) {
		init();
	}
	
	/**
	 * Used to init base variables or to restore them.
	 */
	private void init() {
		mColor = new Color(1, 1, 1, 1);
		mScale = 1;

		Texture hlTexture = GLFileManager.getTexture(GLTextures.TextureList.TXT_ITEM_HIGHLIGHT);
		// Stretch splits sit just left and above the middle of the texture; e.g. width 32 gives 15
		// on each side.
		mBG = new NinePatch(hlTexture, hlTexture.getWidth()/2 - 1, hlTexture.getWidth()/2 - 1,
				hlTexture.getHeight()/2 - 1, hlTexture.getHeight()/2 - 1);
	}
	
	/**
	 * Use this to layout the item. Must be called before
	 * the first call to draw().
	 * 
	 * @param rect Place of item on the list's bitmap.
	 * @param info Shared GLTextTextureMap.Info object with element information.
	 */
	public void layout(Rectangle rect, GLTextTextureMap.Info info) {
		// The base only stores the region; subclasses lay out mItem.
		mFieldRegion = rect;
	}
	
	/**
	 * Draw item using SpriteBatch.
	 * @param batch Used for drawing current element.
	 */
	public void draw(SpriteBatch batch) {
		
		// Reset is driven from the draw loop so onReset callbacks fire on the drawing thread's
		// schedule.
		if (mMoveAnimation != null && mMoveAnimation.shouldDraw()
				&& mMoveAnimation.shouldReseted()) {
			mMoveAnimation.resetState();
		}
		
		if (mScaleAnimation != null && mScaleAnimation.shouldDraw()) {
			if (mScaleAnimation.shouldReseted()) {
				mScaleAnimation.resetState();
			}
			
			// Once a scale animation is seen, the background stays on until reset().
			mShouldDrawBGSprite = true;
		}
		
		if (mShouldDrawBGSprite) {
			drawBG(batch);
		}
		
		// mItem must be set by a subclass before draw, or this throws.
		mItem.draw(batch, mColor.a);
	}
	
	/**
	 * Sets background color. Inherited items draw BG with their own size.
	 * @param batch SpriteBatch to draw on.
	 */
	protected void drawBG(SpriteBatch batch) {
		// Only sets color; subclasses draw the patch at their own size.
		mBG.setColor(mColor);
	}
	
	/**
	 * Used to move by item by some amount. Is used by drag&drop.
	 * 
	 * @param x Value to move by X axe.
	 * @param y Value to move by Y axe.
	 */
	public void moveBy(int x, int y) {
		// Offsets are absolute, not added; each call replaces the previous offset.
		mXOffset = x;
		mYOffset = y;
		mItem.moveBy(x, y);
	}
	
	/**
	 * Sets scale of item.
	 */
	protected void setScale(float scale) {
		mItem.setScale(scale);
		mScale = scale;
	}
	
	/**
	 * Prepares and starts scale turnon animation.
	 * Is used by dragSelection.
	 * 
	 * @param listener OnTransformListener to fire OnReset() when animations are done.
	 */
	public void startTurnOnAnimation(final GLAnimationThread.OnTransformListener listener) {
		// Only updates mScale, so the background grows from 30% while mItem keeps its scale.
		mScaleAnimation = new GLScaleAnimation(150L, 0.3f, 1);
		mScaleAnimation.setOnTransformListener(new GLAnimationThread.OnTransformListener() {

			@Override
			public void onTransform() {
				mScale = mScaleAnimation.getScale();
			}
			
			@Override
			public void onStop() { }
			
			@Override
			public void onReset() {
				if (listener != null) {
					listener.onReset();
				}
			}
		});
		mScaleAnimation.start();
	}
	
	/**
	 * Prepares and starts scale turnoff animation. After end of animation passed
	 * listener fires.
	 * 
	 * @param x X end move position.
	 * @param y Y end move position.
	 * @param listener OnTransformListener to fire OnReset() when animations are done.
	 */
	public void startTurnOffAnimation(int x, int y, final GLAnimationThread.OnTransformListener listener) {
		// Both animations must reset before the listener fires; the counter tracks how many are
		// pending.
		mResetCounter = 0;
		int duration = 250;
		
		mScaleAnimation = new GLScaleAnimation(duration, 1, 0);
		mScaleAnimation.setOnTransformListener(new GLAnimationThread.OnTransformListener() {

			@Override
			public void onTransform() {
				
				setScale(mScaleAnimation.getScale());
			}
			
			@Override
			public void onStop() { }
			
			@Override
			public void onReset() {
				decrementCounter(listener);
			}
		});
		// Incremented before start so a fast reset cannot bring the count to zero early.
		incrementCounter();
		mScaleAnimation.start();
		
		
		/** Move animation  */
		int fromX = mFieldRegion.left + mXOffset + mFieldRegion.width/2;
		int fromY = mFieldRegion.bottom + mYOffset - mFieldRegion.height/2;
		mMoveAnimation = new GLMoveAnimation(duration, fromX, fromY, x, y);
		mMoveAnimation.setOnTransformListener(new GLAnimationThread.OnTransformListener() {
			
			@Override
			public void onTransform() {
				// Converts the animated center back to an offset from the region's top-left.
				int moveX = mMoveAnimation.getXPos() - mFieldRegion.left - mFieldRegion.width/2;
				int moveY = mMoveAnimation.getYPos() - mFieldRegion.bottom + mFieldRegion.height/2;
				
				moveBy(moveX, moveY);
			}
			
			@Override
			public void onStop() { }
			
			@Override
			public void onReset() {
				decrementCounter(listener);
			}
		});
		incrementCounter();
		mMoveAnimation.start();
	}
	
	/**
	 * Prepares and starts transform and move animation.
	 * Is used by drag&drop.
	 * 
	 * @param x Move to X position.
	 * @param y Move to Y position.
	 * @param listener OnTransformListener to fire OnReset() when animations are done.
	 */
	public void transformAndMove(int x, int y, final GLAnimationThread.OnTransformListener listener) {
		// Same two-animation counting as the turn-off animation; here scale drives alpha instead
		// of size.
		mResetCounter = 0;
		int duration = 250;
		
		mScaleAnimation = new GLScaleAnimation(duration, 1, 0);
		mScaleAnimation.setOnTransformListener(new GLAnimationThread.OnTransformListener() {

			@Override
			public void onTransform() {
				
				// Scale goes 1 to 0, used as alpha so the item fades out while moving.
				mColor.a = mScaleAnimation.getScale();
			}
			
			@Override
			public void onStop() { }
			
			@Override
			public void onReset() {
				decrementCounter(listener);
			}
		});
		incrementCounter();
		mScaleAnimation.start();
		
		
		/** Move animation  */
		int fromX = mFieldRegion.left + mXOffset;
		int fromY = mFieldRegion.bottom + mYOffset;
		mMoveAnimation = new GLMoveAnimation(duration, fromX, fromY, x, y);
		mMoveAnimation.setOnTransformListener(new GLAnimationThread.OnTransformListener() {
			
			@Override
			public void onTransform() {
				int moveX = mMoveAnimation.getXPos() - mFieldRegion.left;
				int moveY = mMoveAnimation.getYPos() - mFieldRegion.bottom;
				
				moveBy(moveX, moveY);
			}
			
			@Override
			public void onStop() { }
			
			@Override
			public void onReset() {
				decrementCounter(listener);
			}
		});
		incrementCounter();
		mMoveAnimation.start();
	}
	
	/**
	 * Used to synchronously increment reset counter.
	 */
	private void incrementCounter() {
		synchronized (mResetSyncObject) {
			++mResetCounter;
		}
	}
	
	/**
	 * Used to synchronously decrement reset counter and check it's value.
	 */
	private void decrementCounter(GLAnimationThread.OnTransformListener listener) {
		synchronized (mResetSyncObject) {
			--mResetCounter;
			// The listener fires once, when the last pending animation resets.
			if (listener != null && mResetCounter == 0) {
				listener.onReset();
			}
		}
	}
	
	/**
	 * Resets animations if there are some. Resets alpha if necessary.
	 */
	public void reset() {
		if (mScaleAnimation != null) {
			mScaleAnimation.interrupt();
		}
		if (mMoveAnimation != null) {
			mMoveAnimation.interrupt();
		}
		// Restores full alpha and scale even if the animations were mid-way.
		mColor.a = 1;
		setScale(1);
		mShouldDrawBGSprite = false;
	}
	
}
