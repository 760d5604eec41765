package com.galretra.filemanager.dialog;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.galretra.filemanager.GLFileManager;
import com.galretra.filemanager.GLFonts;
import com.galretra.filemanager.Utilities;
import com.galretra.filemanager.animation.GLScaleAnimation;
import com.galretra.filemanager.textures.GLTextures;
import com.galretra.filemanager.view.GLTextView;

/**
 * Base toast drawn in the GL scene. Only one toast can be active at a time.
 */
public abstract class GLBaseZephyrToast{
	
	protected Context mContext;
	private String mTitle; //text displayed in toast box
	protected float mDepth; //offset along the z axis
	private Color mColor;
	private Paint.Align mTextAlign;
	private GLTextView mTitleText;
	private TextPaint mPaint;
	private NinePatch mBG;
	
	private boolean mShouldLayout;
	protected GLScaleAnimation mScaleAnimation; //scale animation used to show and hide toast
	
	protected static GLBaseZephyrToast sActiveToast; //only one toast can exist on the screen
	protected static Object sActiveToastLock = new Object();

	protected int mHeight;
	protected int mWidth;
	
	//the following fields describe position of toast image
	protected int mX;
	protected int mY; //(x, y) is the top left point
	protected int mTextHeight;
	
	private int mHorOffset = 10; //horizontal space between toast image border and text border 
	protected int mVertOffset = 20;
	
	/**
	 * Releases private fields on toast box closing
	 */
	public void dispose(){
		mTitleText.dispose();
	}
	
	/**
	 * Default constructor, which doesn't require {@link OnCloseListener}
	 * @param title The text to be shown
	 */
	public GLBaseZephyrToast(Context context, String title){
		mContext = context;
		mTitle = title;
		mDepth = 0;
		mColor = new Color(1, 1, 1, 1);
		mTextAlign = Paint.Align.CENTER;
		
		mTitleText = new GLTextView(context, GLFonts.ZEPHYR_DIALOG_FONT);
		mPaint = GLFileManager.getFont(GLFonts.ZEPHYR_DIALOG_FONT);
		
		Texture txt = GLFileManager.getTexture(GLTextures.TextureList.TXT_BACKGROUND_TOAST); 
		// Insets are one pixel short of half the texture on each side, so the stretchable middle
		// is only the central pixel or two and the corners keep their full size.
		mBG = new NinePatch(txt, txt.getWidth() / 2 - 1, txt.getWidth() / 2 - 1, txt.getHeight() / 2 - 1, txt.getHeight() / 2 - 1);
	}
	
	public void draw(SpriteBatch spriteBatch, Matrix4 matrix){
		if (mShouldLayout){
			layout();
		}
		// An animation that finished but was not reset yet is reset here on the render pass, which
		// fires its onReset listener.
		if (mScaleAnimation != null && mScaleAnimation.shouldDraw() && mScaleAnimation.shouldReseted()){
			mScaleAnimation.resetState();
		}
		// y starts at -screenHeight/2 and adds mY, the top edge; the background is drawn downward
		// from there with y = -mHeight.
		matrix.setToTranslation(mX, - GLFileManager.screenHeight / 2 + mY, GLFileManager.z + mDepth);
		spriteBatch.setTransformMatrix(matrix);
		spriteBatch.setColor(1, 1, 1, 1);
		spriteBatch.begin();
		mBG.setColor(mColor);
		mBG.draw(spriteBatch, 0, - mHeight, mWidth, mHeight);
		mTitleText.setAlpha(mColor.a);
		mTitleText.draw(spriteBatch);
		spriteBatch.end();
	}
	
	protected void setAlpha(float alpha){
		mColor.a = alpha;
	}
	
	protected float getAlpha(){
		return mColor.a;
	}
	
	protected void layout(){
		// Width is content plus padding on both sides, capped at the screen width; longer titles
		// are wrapped by formatTitle into textWidth.
		mWidth = Math.min(getContentWidth() + mHorOffset * 2, GLFileManager.screenWidth);
		int textWidth = mWidth - 2 * mHorOffset;
		String title = Utilities.formatTitle(mTitle, mPaint, textWidth, 0);
		mTextHeight = Utilities.getTextHeight(mContext, title, textWidth, mPaint, false, 0);
		// The old text is released before configure builds the new one, so each relayout keeps
		// only one text resource.
		mTitleText.dispose();
		mTitleText.configure(title, textWidth, (mWidth - textWidth) / 2, - mVertOffset, mTextAlign);
		mHeight = getContentHeight() + mVertOffset * 2;
		
		// Centres the box: mX is the left edge, and mY = (screenHeight + mHeight) / 2 puts the top
		// edge half the box height above the screen middle.
		mX = (GLFileManager.screenWidth - mWidth) / 2;
		mY = (GLFileManager.screenHeight + mHeight) / 2;
		
		// Cleared last so a resize() requested during this layout still triggers one more pass.
		mShouldLayout = false;
	}
	
	protected int getContentWidth(){
		return Utilities.getTextWidth(mTitle, mPaint);
	}
	
	protected int getContentHeight(){
		return mTextHeight;
	}
	
	/**
	 * Marks the active toast, if any, to be laid out again on the next draw.
	 */
	public static void resize(){
		synchronized (sActiveToastLock) {
			if (sActiveToast != null){
				sActiveToast.mShouldLayout = true;
			}
		}
	}
	
	/**
	 * Read without the lock, so the value may already be out of date when used.
	 */
	public static GLBaseZephyrToast getActiveToast(){
		return sActiveToast;
	}
	
	public void changeTitle(String newTitle){
		if (mTitleText != null){
			mTitleText.dispose();
		}
		mTitle = newTitle;
		int textW = Utilities.getTextWidth(mTitle, mPaint);
		// Text width is the unwrapped title width and mWidth is not recomputed, so a longer title
		// can spill past the box until the next layout.
		mTitleText.configure(mTitle, textW, (mWidth - textW) / 2, - mVertOffset, mTextAlign);
	}
	
	/**
	 * Shows the toast on the screen.
	 */
	public void show(){
		// A toast already showing is closed without animation so that only one stays active.
		synchronized (sActiveToastLock) {
			if (sActiveToast != null){
				sActiveToast.forceClose();
			}
			sActiveToast = this;
			// The size is worked out on the first draw, not here.
			mShouldLayout = true;
		}
	}
	
	/**
	 * Closes the toast without any animation
	 */
	public void close(){
		synchronized (sActiveToastLock) {
			sActiveToast = null;
			dispose();
		}
	}
	
	/**
	 * Interface definition for a callback to be invoked when a toast is closed.
	 */
	public static interface OnCloseListener{
		/**
		 * Method invoked when the toast is closed.
		 */
		public void onClose();
	}
	
	public void onBackPressed(){}
	
	public void forceClose(){
		// An animation still running is interrupted so its listeners do not fire after the toast
		// is disposed.
		if (mScaleAnimation.shouldDraw()){
			mScaleAnimation.interrupt();
		}
		
		synchronized (sActiveToastLock) {
			sActiveToast = null;
			dispose();
		}
	}
}
