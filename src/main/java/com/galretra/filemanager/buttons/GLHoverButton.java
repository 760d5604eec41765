/*
 * Draws an icon button with a shadow and a hover highlight, plus a hint box when it is hovered.
 * layout centres each sprite on the given region and fits the hint box to the screen; draw renders
 * them with the shared alpha and scale. turnOn and turnOff run GLScaleAnimation threads that set
 * the sprites' scale on each step, chaining a second animation when a hovered button closes, and
 * the caller's listener receives only onReset.
 */
package com.galretra.filemanager.buttons;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.galretra.filemanager.FileManager;
import com.galretra.filemanager.GLFileManager;
import com.galretra.filemanager.GLFonts;
import com.galretra.filemanager.PreferenceHelper;
import com.galretra.filemanager.R;
import com.galretra.filemanager.Utilities;
import com.galretra.filemanager.animation.GLAnimationThread;
import com.galretra.filemanager.animation.GLScaleAnimation;
import com.galretra.filemanager.textures.GLTextures;
import com.galretra.filemanager.view.GLTextView;
import com.galretra.filemanager.view.Rectangle;

import java.io.File;
import java.util.ArrayList;

public class GLHoverButton {
	
	private static final int BTN_NORMAL = 0;
	private static final int BTN_HOVERED = 1;
	
	private Context mContext;
	private Rectangle mFieldRegion;
	private OnHoverListener mOnHoverListener;
	private GLScaleAnimation mScaleAnimation;
	
	/**
	 * BTN_NORMAL or BTN_HOVERED; decides whether the hover sprite and the hint are drawn.
	 */
	private int mBtnMode;
	
	private float mAlpha;

	private Sprite mBtnSprite;
	private Sprite mBtnHoveredSprite;
	private Sprite mBtnShadow;
	
	private String mHintText;
	private Rectangle mHintRegion;
	private GLTextView mHintTextView;
	private TextPaint mPaint;
	/**
	 * Inset in pixels, used for the nine-patch borders and the padding around the hint text.
	 */
	private int mHintOffset;
	
	private NinePatch mHintBackground;
	
	public GLHoverButton(Texture txNormal, String hintText) {
		mContext = FileManager.getFileManager().getContext();
		mFieldRegion = new Rectangle();
		mBtnMode = BTN_NORMAL;
		mAlpha = 1;
		
		Texture txHover = GLFileManager.getTexture(GLTextures.TextureList.TXT_HOVER_ICON_ACTIVE);
		Texture txShadow = GLFileManager.getTexture(GLTextures.TextureList.TXT_HOVER_ICON_SHADOW);
		
		mBtnSprite = new Sprite(txNormal);
		mBtnHoveredSprite = new Sprite(txHover);
		mBtnShadow = new Sprite(txShadow);
		
		Texture txHintBg = GLFileManager.getTexture(GLTextures.TextureList.TXT_HINT_BG);
		
		mHintText = hintText;
		mHintTextView = new GLTextView(mContext, GLFonts.HINT_FONT);
		mPaint = GLFileManager.getFont(GLFonts.HINT_FONT);
		
		mHintOffset = mContext.getResources().getInteger(R.integer.hover_button_hint_inside_offset);
		mHintBackground = new NinePatch(txHintBg, mHintOffset, mHintOffset, mHintOffset, mHintOffset);
	}
	
	public void layout(Rectangle rect) {
		mFieldRegion = rect;
		
		int btnWidth;
		int btnHeight;

		if (mBtnSprite != null) {
			btnWidth = mBtnSprite.getTexture().getWidth();
			btnHeight = mBtnSprite.getTexture().getHeight();
			mBtnSprite.setSize(btnWidth, btnHeight);
			// Centres the sprite on rect horizontally: rect left 100 and width 64 with an 80-wide
			// texture gives x 92; y is the negated bottom edge shifted by half the size
			// difference.
			mBtnSprite.setPosition(rect.left - (btnWidth - rect.width) / 2,
					- (rect.bottom + (btnHeight - rect.height) / 2));	
		}
		
		if (mBtnHoveredSprite != null) {
			btnWidth = mBtnHoveredSprite.getTexture().getWidth();
			btnHeight = mBtnHoveredSprite.getTexture().getHeight();
			mBtnHoveredSprite.setSize(btnWidth, btnHeight);
			mBtnHoveredSprite.setPosition(rect.left - (btnWidth - rect.width) / 2,
					- (rect.bottom + (btnHeight - rect.height) / 2));	
		}
		
		if (mBtnShadow != null) {
			btnWidth = mBtnShadow.getTexture().getWidth();
			btnHeight = mBtnShadow.getTexture().getHeight();
			mBtnShadow.setSize(btnWidth, btnHeight);
			mBtnShadow.setPosition(rect.left - (btnWidth - rect.width) / 2,
					- (rect.bottom + (btnHeight - rect.height) / 2));	
		}
		
		final int screenWidth = GLFileManager.screenWidth;
		
		// Keeps the hint plus both insets within the screen width; the stored text is replaced by
		// the shortened version, so later layouts measure that version.
		mHintText = Utilities.ellipsize(mHintText, mPaint, screenWidth - (mHintOffset * 2), true);
		final int hintTextWidth = Utilities.getTextWidth(mHintText, mPaint);
		final int hintTextHeight = Utilities.getFontHeight(mContext, mPaint);
		
		final int hintRectWidth = hintTextWidth + (mHintOffset * 2);
		final int hintRectHeight = hintTextHeight + (mHintOffset * 2);
		int x, y;
		
		// Centres the hint on the button, then clamps it to the screen: on a 480-wide screen, a
		// 200-wide hint centred at 440 starts at 340, would end at 540, and moves to 280.
		x = (mFieldRegion.left + mFieldRegion.right - hintRectWidth) / 2;
		if (x < 0)
			x = 0;
		if (x + hintRectWidth > screenWidth)
			x = screenWidth - hintRectWidth;
		
		y = mContext.getResources().getInteger(R.integer.hover_button_hint_top_offset);
		
		mHintRegion = new Rectangle(x, y, hintRectWidth, hintRectHeight);
		
		// The text y is the middle of the hint box plus half the text height, plus 2 pixels.
		mHintTextView.configure(mHintText, hintRectWidth, x, (hintRectHeight + hintTextHeight) / 2 + y + 2, Paint.Align.CENTER);
	}
	
	public void draw(SpriteBatch spriteBatch) {
		// Once the animation has drawn at least one step and passed its stop step, it is ended
		// here instead of at its deadline; resetState clears the flag, so this fires once, running
		// onReset on the thread calling draw.
		if (mScaleAnimation != null)
			if (mScaleAnimation.shouldDraw() && mScaleAnimation.shouldReseted())
				mScaleAnimation.resetState();
		
		mBtnShadow.setColor(1, 1, 1, mAlpha);
		mBtnShadow.draw(spriteBatch);
		
		if (mBtnMode == BTN_HOVERED) {
			mBtnHoveredSprite.setColor(1, 1, 1, mAlpha);
			mBtnHoveredSprite.draw(spriteBatch);
		}
		
		mBtnSprite.setColor(1, 1, 1, mAlpha);
		mBtnSprite.draw(spriteBatch);
		
		if (mBtnMode == BTN_HOVERED) {
			mBtnHoveredSprite.setColor(1, 1, 1, mAlpha);
			mBtnHoveredSprite.draw(spriteBatch);
		}
		
		// Requires a scale of exactly 1, so the hint is hidden during most steps of an open or
		// close animation.
		if (mBtnMode == BTN_HOVERED &&
				mBtnSprite.getScaleX() == 1 &&
				PreferenceHelper.getInstance().getConfigShowHints()) {
			mHintBackground.draw(spriteBatch, mHintRegion.left, mHintRegion.top, mHintRegion.width, mHintRegion.height);
			mHintTextView.draw(spriteBatch);
		}
	}

	public Rectangle getRect() {
		return mFieldRegion;
	}

	/**
	 * Restores full opacity, normal mode and scale 1 at once; interrupting a running animation
	 * unlocks touch but skips its onReset.
	 */
	public void reset() {
		setAlpha(1f);
		mBtnMode = BTN_NORMAL;
		setScale(1);
		
		if (mScaleAnimation != null)
			mScaleAnimation.interrupt();
	}
	
	private void setScale(float x) {
		mBtnSprite.setScale(x);
		mBtnHoveredSprite.setScale(x);
		mBtnShadow.setScale(x);
	}

	public void setAlpha(float alpha) {
		this.mAlpha = alpha;
	}

	/**
	 * Grows the button from scale 0 to 1 over 200 ms while alpha rises from 0.5 to 1; on reset,
	 * the button returns to normal mode and the caller's onReset is forwarded.
	 */
	public void turnOn(final GLAnimationThread.OnTransformListener listener) {
		setScale(0);
		mScaleAnimation = new GLScaleAnimation(200, 0, 1);
		mScaleAnimation.setOnTransformListener(new GLAnimationThread.OnTransformListener() {
			
			@Override
			public void onTransform() {
				setScale(mScaleAnimation.getScale());
				mAlpha = 0.5f + mScaleAnimation.getScale() / 2;
			}
			
			@Override
			public void onStop() {				
			}
			
			@Override
			public void onReset() {
				mBtnMode = BTN_NORMAL;
				if (listener != null)
					listener.onReset();
			}
		});
		mScaleAnimation.start();
	}

	public void turnOff(GLAnimationThread.OnTransformListener listener) {
		final boolean normal = (this.mBtnMode == BTN_NORMAL);
				
		// A normal button shows no hint, so its hint text view is freed at once; a hovered one
		// frees it when its closing animation ends.
		if (normal) {
			turnOffNormal(listener);
			dispose();
		} else
			turnOffActive(listener);
	}

	/**
	 * Grows the hovered button to 1.1 over 200 ms; when that resets, a 300 ms shrink from 1.2 to 0
	 * starts, and only after it resets is the hint text view disposed and the caller's onReset
	 * called.
	 */
	private void turnOffActive(final GLAnimationThread.OnTransformListener listener) {
		mScaleAnimation = new GLScaleAnimation(200, 1, 1.1f);
		mScaleAnimation.setOnTransformListener(new GLAnimationThread.OnTransformListener() {
			
			@Override
			public void onTransform() {
				setScale(mScaleAnimation.getScale());
			}
			
			@Override
			public void onStop() {
			}
			
			@Override
			public void onReset() {
				mScaleAnimation = new GLScaleAnimation(300, 1.2f, 0);
				mScaleAnimation.setOnTransformListener(new GLAnimationThread.OnTransformListener() {
					
					@Override
					public void onTransform() {
						setScale(mScaleAnimation.getScale());
					}
					
					@Override
					public void onStop() {
					}
					
					@Override
					public void onReset() {
						dispose();
						if (listener != null)
							listener.onReset();
					}
				});
				// start() locks touch again, since the first animation unlocked it just before
				// calling this onReset.
				mScaleAnimation.start();
			}
		});
		mScaleAnimation.start();
	}

	/**
	 * Shrinks from 1 to 0 over 200 ms and forwards only onReset to the caller.
	 */
	private void turnOffNormal(final GLAnimationThread.OnTransformListener listener) {
		mScaleAnimation = new GLScaleAnimation(200, 1, 0);
		mScaleAnimation.setOnTransformListener(new GLAnimationThread.OnTransformListener() {
			
			@Override
			public void onTransform() {
				setScale(mScaleAnimation.getScale());
			}
			
			@Override
			public void onStop() {
			}
			
			@Override
			public void onReset() {
				if (listener != null)
					listener.onReset();
			}
		});
		mScaleAnimation.start();
	}

	public int getItemGlobalCenterX() {
		return mFieldRegion.calculateXOffset() + mFieldRegion.width / 2;
	}

	public int getItemGlobalCenterY() {
		return mFieldRegion.calculateYOffset() + mFieldRegion.height / 2;
	}

	public boolean isHovered() {
		return mBtnMode == BTN_HOVERED;
	}

	/**
	 * Only sets the mode; the mode is cleared by reset() or by the onReset of turnOn's animation.
	 */
	public void setHovered() {
		this.mBtnMode = BTN_HOVERED;
	}

	public void performHover(ArrayList<File> hoverFilesList) {
		if (mOnHoverListener != null)
			mOnHoverListener.onHover(hoverFilesList);
	}
	
	public void setOnHoverListener(OnHoverListener onHoverListener) {
		this.mOnHoverListener = onHoverListener;
	}
	
	public void dispose() {
		mHintTextView.dispose();
	}
	
	public interface OnHoverListener {
		void onHover(ArrayList<File> hoverFilesList);
	}

}
