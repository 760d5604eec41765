package com.galretra.filemanager.buttons;

import android.graphics.Paint;
import android.text.TextPaint;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.galretra.filemanager.GLFileManager;
import com.galretra.filemanager.GLFonts;
import com.galretra.filemanager.Utilities;
import com.galretra.filemanager.animation.GLAnimationThread;
import com.galretra.filemanager.animation.GLScaleAnimation;
import com.galretra.filemanager.textures.GLTextures;
import com.galretra.filemanager.view.GLTextView;
import com.galretra.filemanager.view.Rectangle;

/**
 * Loose TextButton implementation. Used as a base class to implement specialized
 * buttons.
 */
public class GLTextButton extends GLButton {
	
	/** Padding around the title. */
	private int mPadding;
	
	/** Stored text that is used before layouting. */
	private String mText;
	
	/** Font to use. */
	protected int mTitleFont;
	
	/** Text view of the title. */
	private GLTextView mTitleText;
	
	/** TextPaint of button's title. */
	private TextPaint mTitlePaint;
	
	/** Align of title text. */
	private Paint.Align  mTextAlign;
	
	/** Possible background texture. */
	protected Texture mBGTexture;
	
	/** That one is used to draw button's background. */
	private Sprite mBGSprite;
	
	/** That one is used to draw click texture if it exist. */
	private Sprite mClickBGSprite;
	
	/** Current alpha value. */
	protected float mFullAlpha;
	
	/** Used to handle onClick animation. */
	private GLScaleAnimation mOnClickAnimation;
	
	protected Texture mClickBGTexture;	
	
	/** Indicates if fonts was initialized. */
	private boolean mFontsAreInitialized = false;
	
	
	public GLTextButton(String text) {
		// Padding of 5 on each side adds 10 to both width and height.
		mPadding = 5;
		mText = text;
		mTextAlign = Paint.Align.LEFT;
		mFullAlpha = 1;
		mTitleFont = GLFonts.DIALOG_BUTTON_FONT;
		
		// Every text button gets the active-dialog texture as its click background.
		mClickBGTexture = GLFileManager.getTexture(GLTextures.TextureList.TXT_DIALOG_BTN_ACTIVE);
		
		/** Construct text views and other temp objects related with text. */
		initFonts();
	}
	
	/**
	 * Used to initialize fonts and stuff.
	 */
	private void initFonts() {
		// Fonts are built here and again on the first layout(), so mTitleText is replaced once.
		mTitleText      = new GLTextView(mContext, mTitleFont);
		mTitlePaint     = GLFileManager.getFont(mTitleFont);
	}
	
	public int getWidth() {
		int width;

		// Measured from mText, so after setText() the width reflects the new text even before
		// layout().
		width = Utilities.getTextWidth(mText, mTitlePaint)
				+ mPadding*2;
		
		return width;
	}
	
	public int getHeight() {
		int height;
		
		height = Utilities.getFontHeight(mContext, mTitlePaint)
				+ mPadding*2;
		
		return height;
	}
	
	@Override
	public void layout(Rectangle rect) {
		// Runs only once; later layouts reuse the same text view.
		if (!mFontsAreInitialized) {
			initFonts();
			mFontsAreInitialized = true;
		}
		
		mFieldRegion = rect;
		
		// Background sprites are rebuilt on every layout, so size changes take effect.
		layoutBG();
		
		/** Layout text views. */
		mTitleText.configure(mText, mFieldRegion.width - mPadding*2,
				             mFieldRegion.left + mPadding, -(mFieldRegion.top + mPadding),
				             mTextAlign);
	}

	/**
	 * Used to configure BG sprite. If BG texture is not initialized,
	 * it won't be created.
	 */
	private void layoutBG() {
		if (mBGTexture != null) {
			mBGSprite = layoutBG(mBGTexture);
		}
		
		if (mClickBGTexture != null) {
			mClickBGSprite = layoutBG(mClickBGTexture);
		}
	}
	
	/**
	 * Used to configure sprite.
	 *
	 * @param texture Texture to configure.
	 * @return New configured sprite.
	 */
	private Sprite layoutBG(Texture texture) {
		// A new sprite per layout, stretched to the full region rather than keeping the texture
		// size.
		Sprite view = new Sprite(texture);
		view.setSize(mFieldRegion.width, mFieldRegion.height);
		
		/** Sprites are positioned by the left bottom corner
		 *  in OpenGL. We need the left top corner. That's why
		 *  Y axe is inverted here.
		 */

		view.setPosition(mFieldRegion.left, -mFieldRegion.bottom);
		return view;
	}
	
	@Override
	public void draw(SpriteBatch batch) {
		
		if (mOnClickAnimation != null && mOnClickAnimation.shouldDraw()) {
			// Resetting from draw lets onReset clear the animation and fire the listener.
			if (mOnClickAnimation.shouldReseted()) {
				mOnClickAnimation.resetState();
			}
			
			drawClick(batch);
		} else {
			drawNormal(batch);
		}
	}
	
	/**
	 * Draws button in normal state.
	 * @param batch SpriteBatch to draw on.
	 */
	private void drawNormal(SpriteBatch batch) {
		drawBG(batch);
		drawTitle(batch);
	}

	/**
	 * Draws button in click state.
	 * @param batch SpriteBatch to draw on.
	 */
	private void drawClick(SpriteBatch batch) {
		// The click background goes first so the normal background and title cover it.
		drawClickBG(batch);
		drawBG(batch);
		drawTitle(batch);
	}

	/**
	 * Draws title text.
	 * @param batch SpriteBatch to draw on.
	 */
	private void drawTitle(SpriteBatch batch) {
		if (mTitleText != null) {
			mTitleText.setAlpha(mFullAlpha);
			mTitleText.draw(batch);
		}
	}
	
	/**
	 * Draws background.
	 * @param batch SpriteBatch to draw on.
	 */
	private void drawBG(SpriteBatch batch) {
		if (mBGSprite != null) {
			mBGSprite.setColor(1, 1, 1, mFullAlpha);
			mBGSprite.draw(batch);
		}
	}
	
	/**
	 * Draws background with texture on OnClick state.
	 * @param batch SpriteBatch to draw on.
	 */
	private void drawClickBG(SpriteBatch batch) {
		if (mClickBGSprite != null) {
			mClickBGSprite.setColor(1, 1, 1, mFullAlpha);
			mClickBGSprite.draw(batch);
		}
	}
	
	@Override
	public void performClick() {
		// Unlike the image button, there is no enabled check; every call animates and then fires
		// the listener.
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
	}
	
	public float getYPos() {
		// Valid only after layout(); before that mFieldRegion is unset.
		return mFieldRegion.top;
	}

	/**
	 * Used to set alpha of whole button.
	 */
	public void setFullAlpha(float alpha) {
		mFullAlpha = alpha;
	}
	
	public void dispose() {
		if (mTitleText != null) {
			mTitleText.dispose();
		}
	}
	
	public String getText() {
		return mText;
	}
	
	public int getRight() {
		// Right edge is left plus width; e.g. left 20, width 80 gives 100.
		return mFieldRegion.left + mFieldRegion.width;
	}
	
	public void setText(String s) {
		// The new text shows only after the next layout(), which reconfigures the title view.
		mText = s;
	}

	/**
	 * Resets state of a button.
	 */
	public void reset() {
		if (mOnClickAnimation != null) {
			mOnClickAnimation.interrupt();
		}
		// Alpha is reset at once even if the interrupted animation's onReset runs later.
		mFullAlpha = 1;
	}
	
	
}
