package com.galretra.filemanager.buttons;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.galretra.filemanager.animation.GLAnimationThread;
import com.galretra.filemanager.animation.GLScaleAnimation;
import com.galretra.filemanager.view.Rectangle;

/**
 * Loose ImageButton implementation. Used as a base class to implement specialized
 * buttons.
 */
public class GLImageButton extends GLButton {

	/** Loaded texture of a button. */
	private Texture mNormalTexture;
	
	/** Loaded texture of a button. */
	private Texture mOnClickTexture;	
	
	/** That one is used to draw button's background. */
	private Sprite mNormalSprite;
	
	/** That one is used to draw button's background. */
	private Sprite mOnClickSprite;
	
	/** That one is used to draw button when it's disabled. */
	private Sprite mDisableSprite;
	
	/** Used to handle onClick animation. */
	private GLScaleAnimation mOnClickAnimation;
	
	/** Current alpha value. */
	private float mFullAlpha;

	/** Current state of button. */
	private boolean mIsEnabled;
	
	/**
     * Constructor.
     */
	public GLImageButton(Texture txNormal) {
		mNormalTexture = txNormal;
		
		// Sprite takes the texture's size, so layout() can center by texture width and height.
		mNormalSprite = new Sprite(mNormalTexture);
		
		mFullAlpha = 1;
		mIsEnabled = true;
	}
	
	/**
     * Constructor.
     */
	public GLImageButton(Texture txNormal, Texture txClick) {
		// Chaining keeps alpha at 1 and the button enabled; the click sprite is extra.
		this(txNormal);
		mOnClickTexture = txClick;
		
		mOnClickSprite = new Sprite(mOnClickTexture);
	}
	
	/**
     * Constructor.
     */
	public GLImageButton(Texture txNormal, Texture txClick, Texture txDisabled) {
		// The disabled texture is not stored, only wrapped in a sprite, so setTexture is never
		// called on it in layout().
		this(txNormal, txClick);
		
		mDisableSprite = new Sprite(txDisabled);
	}
	
	/**
     * Enables or disables the button.
     */
	public void setEnabled(boolean val) {
		mIsEnabled = val;
	}
	
	@Override
	public void layout(Rectangle rect) {
		mFieldRegion = rect;
		
		// Sprites are positioned by the left bottom corner
		// in OpenGL. We need the left top corner. That's why
		// Y axe is inverted here.
		
		mNormalSprite.setTexture(mNormalTexture);
		// Centered in the region with Y negated; e.g. left 10, width 100, texture 60 gives x = 10
		// + 20 = 30.
		mNormalSprite.setPosition(mFieldRegion.left + (mFieldRegion.width
				- mNormalTexture.getWidth()) / 2,
				-mFieldRegion.bottom + (mFieldRegion.height
						- mNormalTexture.getHeight()) / 2);
		
		// Buttons built with one texture have no click sprite; layout skips it.
		if (mOnClickSprite != null) {
			mOnClickSprite.setTexture(mOnClickTexture);
			mOnClickSprite.setPosition(mFieldRegion.left + (mFieldRegion.width
					- mOnClickTexture.getWidth()) / 2,
					-mFieldRegion.bottom + (mFieldRegion.height
							- mOnClickTexture.getHeight()) / 2);
		}
		
		if (mDisableSprite != null) {
			// Uses the sprite's own size with float division, so odd differences keep their half
			// pixel.
			mDisableSprite.setPosition(mFieldRegion.left + (mFieldRegion.width
					- mDisableSprite.getWidth()) / 2.0f,
					-mFieldRegion.bottom + (mFieldRegion.height
							- mDisableSprite.getHeight()) / 2.0f);
		}
	}
	
	@Override
	public void draw(SpriteBatch batch) {

		mNormalSprite.setColor(1, 1, 1, mFullAlpha);
		// While the click animation runs, the click sprite is drawn under the normal one; without
		// a click sprite nothing is drawn that frame.
		if (mOnClickAnimation != null && mOnClickAnimation.shouldDraw()) {
			// Reset is done from the draw loop, which lets onReset clear the animation and fire
			// the listener.
			if (mOnClickAnimation.shouldReseted()) {
				mOnClickAnimation.resetState();
			}
			
			if (mOnClickSprite != null) {
				mOnClickSprite.setColor(1, 1, 1, mFullAlpha);
				mOnClickSprite.draw(batch);
				mNormalSprite.draw(batch);
			}
		} else if (mDisableSprite != null && !mIsEnabled) {
			mDisableSprite.setColor(1, 1, 1, mFullAlpha);
			mDisableSprite.draw(batch);
		} else {
			mNormalSprite.draw(batch);
		}
	}
	
	@Override
	public void performClick() {
		
		// Disabled buttons ignore clicks entirely, with no animation and no listener call.
		if (mIsEnabled) {
			if (mOnClickSprite != null) {
				// The listener fires only after the 200 ms animation resets, not at click time.
				mOnClickAnimation = new GLScaleAnimation(200L, 0, 1);
				mOnClickAnimation.setOnTransformListener(new GLAnimationThread.OnTransformListener() {
					@Override
					public void onTransform() { }
					
					@Override
					public void onStop() { }
					
					@Override
					public void onReset() {
						mOnClickAnimation = null;
						mOnClickListener.onClick();
					}
				});
				mOnClickAnimation.start();
			} else {
				// With no click sprite there is nothing to animate, so the listener fires at once.
				mOnClickListener.onClick();
			}
		}
	}
	
	/**
	 * Used to set alpha of whole button.
	 */
	public void setFullAlpha(float alpha) {
		mFullAlpha = alpha;
	}
	
	/**
	 * Resets state of a button.
	 */
	public void reset() {
		if (mOnClickAnimation != null) {
			// Only interrupts; the field is cleared by onReset, so draw may still see it until
			// then.
			mOnClickAnimation.interrupt();
		}
		mFullAlpha = 1;
	}
	
	/**
	 * Used to set another texture on button. New texture
	 * won't be layouted till future calculations.
	 * 
	 * @param txNew Texture to set.
	 */
	public void setNewTexture(Texture txNew) {
		// The sprite keeps its old position until the next layout(), so a texture of another size
		// will be off center.
		mNormalTexture = txNew;
		mNormalSprite.setTexture(mNormalTexture);
	}
	
}
