/*
 * Draws a toast-style dialog with a centred row of text buttons, one per map entry in insertion
 * order, an optional checkbox above them and dividers between them. Showing runs the container
 * zoom-out and a fade-in together; closing runs a fade-out and zoom-in together. A shared counter
 * tracks the pending animations, so the caller's callback runs only after both report reset.
 */
package com.galretra.filemanager.dialog;

import android.content.Context;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.galretra.filemanager.GLFileManager;
import com.galretra.filemanager.R;
import com.galretra.filemanager.animation.GLAnimationThread;
import com.galretra.filemanager.animation.GLScaleAnimation;
import com.galretra.filemanager.buttons.GLButton;
import com.galretra.filemanager.buttons.GLCheckBoxButton;
import com.galretra.filemanager.buttons.GLTextButton;
import com.galretra.filemanager.textures.GLTextures;
import com.galretra.filemanager.view.Rectangle;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class GLCustomDialog extends GLBaseZephyrToast{

	/**
	 * Top of the button row, measured down from the toast's top edge; layoutButtons moves it past
	 * the checkbox.
	 */
	protected int mButtonsY;
	protected ArrayList<GLTextButton> mButtons = new ArrayList<GLTextButton>();
	protected LinkedHashMap<String, GLButton.OnClickListener> mButtonsInfo;
	/**
	 * Animations still running for the current show or close; the pending callback runs when this
	 * returns to zero.
	 */
	private int mResetCounter;
	private GLCheckBoxButton mCheckBox;
	private boolean mIsCheckBoxNeeded;
	private int mCheckboxBottomOffset;
	private Sprite mDivider;
	private int mDividerWidth;
	/**
	 * Three divider widths, so a divider fits in the middle: a 4-pixel divider gives a 12 gap with
	 * the divider 4 to 8 past the left button.
	 */
	private int mButtonsOffset;
	private Object mResetSyncObject = new Object();
	private int mButtonsWidth;
	protected int mButtonHeight;
	
	public GLCustomDialog(Context context, String title, LinkedHashMap<String, GLButton.OnClickListener> buttonsInfo, boolean isCheckBoxNeeded){
		super(context, title);
		
		mIsCheckBoxNeeded = isCheckBoxNeeded;
		mButtonsInfo = buttonsInfo;
		
		mDivider = new Sprite(GLFileManager.getTexture(GLTextures.TextureList.TXT_DIALOG_DIVIDER));
		mDividerWidth = (int) mDivider.getWidth();
		mButtonsOffset = mDividerWidth * 3;
		
		initButtons();
	}

	public GLCustomDialog(Context context, String title, LinkedHashMap<String, GLButton.OnClickListener> buttonsInfo) {
		this(context, title, buttonsInfo, false);
	}
	
	protected void initButtons(){
		if (mButtonsInfo != null){
			for (final String title : mButtonsInfo.keySet()){
				final GLButton.OnClickListener onClickListener = mButtonsInfo.get(title);
				GLTextButton button = new GLTextButton(title);
				// A click first closes the dialog; the caller's listener runs only in onClose,
				// after both animations finish and the dialog is disposed.
				button.setOnClickListener(new GLButton.OnClickListener() {

					@Override
					public void onClick() {
						close(new OnCloseListener() {

							@Override
							public void onClose() {
								onClickListener.onClick();
							}
						});
					}
				});
				mButtons.add(button);
			}
		}
		
		if (mIsCheckBoxNeeded){
			mCheckBox = new GLCheckBoxButton(false, mContext.getResources().getString(R.string.apply_for_all));
			mCheckboxBottomOffset = (int) mContext.getResources().getDimension(R.dimen.checkbox_bottom_offset);
		}
	}
	
	public boolean isApplyForAll(){
		boolean isChecked = false;
		if (mCheckBox != null){
			isChecked = mCheckBox.isChecked();
		}
		return isChecked;
	}
	
	@Override
	protected void layout() {
		// Measured before super.layout, whose size calculation calls getContentWidth and
		// getContentHeight, which read these fields.
		mButtonsWidth = getItemsWidth();
		mButtonHeight = getItemsHeight();
		super.layout();
		
		// Text height 30 with offset 20 gives 30 + 20 + 40 = 90; an empty title adds no extra
		// margin.
		mButtonsY = mTextHeight + mVertOffset;
		if (mTextHeight > 0){
			mButtonsY += mVertOffset * 2;	
		}
		
		layoutButtons();
	}
	
	protected void layoutButtons(){
		int xButton = (mWidth - mButtonsWidth) / 2;
		if (mCheckBox != null){
			int height = mCheckBox.getHeight();
			int width = mCheckBox.getWidth();
			int x = (mWidth - width) / 2;
			mCheckBox.layout(new Rectangle(x, mButtonsY, width, height));
			// Buttons go below the checkbox, pushed down by its height and bottom offset.
			mButtonsY += mCheckboxBottomOffset + height;
		}
		for (int i = 0; i < mButtons.size(); i++){
			GLTextButton button = mButtons.get(i);
			int bW = button.getWidth();
			int bH = button.getHeight();
			button.layout(new Rectangle(xButton, mButtonsY, bW, bH));
			xButton += mButtonsOffset + bW;
		}
	}
	
	@Override
	protected int getContentWidth() {
		return Math.max(super.getContentWidth(), mButtonsWidth);
	}
	
	@Override
	protected int getContentHeight() {
		// Mirrors layout: text 30, offset 20 and buttons 50 give 30 + 40 + 50 = 120; the base adds
		// 40, leaving 20 below buttons starting at 90.
		int h = super.getContentHeight();
		if (h > 0){
			h += mVertOffset * 2;
		}
		h += mButtonHeight;
		if (mIsCheckBoxNeeded){
			h += mCheckBox.getHeight() + mCheckboxBottomOffset;
		}
		return h;
	}
	
	private int getItemsWidth(){
		int w = 0;
		for (GLTextButton button : mButtons){ 
			w += button.getWidth();
		}
		// Buttons of 100 and 80 with a 12 gap give 192; with no buttons this is minus one gap,
		// which the max in getContentWidth discards.
		return w + mButtonsOffset * (mButtons.size() - 1);
	}
	
	private int getItemsHeight(){
		int h = 0;
		for (GLTextButton button : mButtons){
			h = Math.max(h, button.getHeight());
		}
		return h;
	}
	
	@Override
	public void draw(SpriteBatch spriteBatch, Matrix4 matrix) {
		super.draw(spriteBatch, matrix);
		
		// The base draw has already ended its batch, so a new one is opened for the checkbox,
		// buttons and dividers.
		spriteBatch.begin();
		if (mCheckBox != null){
			mCheckBox.draw(spriteBatch);
		}
		// Centres the divider on the button row; it is negated below, matching the base draw,
		// which places content at negative y under the top edge.
		int divY = (int) (mButtonsY + (mButtonHeight + mDivider.getHeight()) / 2F);
		for (int i = 0; i < mButtons.size(); i++){
			GLTextButton button = mButtons.get(i);
			button.setFullAlpha(getAlpha());
			button.draw(spriteBatch);
			if (i < mButtons.size() - 1){
				mDivider.setPosition(button.getRight() + mDividerWidth, - divY);
				mDivider.draw(spriteBatch, getAlpha());
			}
		}
		spriteBatch.end();
	}
	
	@Override
	public void dispose() {
		super.dispose();
		for (GLTextButton button : mButtons){
			button.dispose();
		}
		if (mIsCheckBoxNeeded){
			mCheckBox.dispose();
		}
	}
	
	public void onClick(int x, int y){
		int xx = x - mX;
		// mY is (screenHeight + mHeight) / 2, so screenHeight - mY is the top edge: on an 800-high
		// screen a 200-high toast starts at 300, and a touch at 350 gives yy 50.
		int yy = y - (GLFileManager.screenHeight - mY);
		if (xx >= 0 && xx <= mWidth && yy >= 0 && yy <= mHeight){
			for (GLTextButton button : mButtons){
				if (button.passToClick(xx, yy)){
					button.performClick();
					break;
				}
			}
			if (mIsCheckBoxNeeded && mCheckBox.passToClick(xx, yy)){
				mCheckBox.performClick();
			}
		}
	}
	
	@Override
	public void show() {
		show(null);
	}
	
	public void show(final GLAnimationThread.OnTransformListener listener){
		super.show();
		final Runnable run = new Runnable() {
			
			@Override
			public void run() {
				if (listener != null){
					listener.onReset();
				}
			}
		};
		// Counts the zoom-out and the fade-in; the listener's onReset runs once both have reset.
		mResetCounter = 0;
		//zoom the menu out
		incrementCounter();
		GLFileManager.getFileManager().getContainer().zoomOut(new GLAnimationThread.OnTransformListener() {
			
			@Override
			public void onTransform() {}
			
			@Override
			public void onStop() {}

			@Override
			public void onReset() {
				decrementCounter(run);
			}
		});
		
		//toast alpha animation
		incrementCounter();
		startAnimation(new GLAnimationThread.OnTransformListener() {
			
			@Override
			public void onTransform() {}
			
			@Override
			public void onStop() {}

			@Override
			public void onReset() {
				decrementCounter(run);
			}
		}, true);
	}
	
	@Override
	public void onBackPressed() {
		close(new OnCloseListener() {
			
			@Override
			public void onClose() {}
		});
	}
	
	public void close(final OnCloseListener listener){
		final Runnable run = new Runnable() {
			
			@Override
			public void run() {
				// The base close clears the active toast and disposes resources before the
				// caller's listener runs.
				GLCustomDialog.super.close();
				if (listener != null){
					listener.onClose();
				}
			}
		};
		mResetCounter = 0;
		//dialog alpha animation
		incrementCounter();
		startAnimation(new GLAnimationThread.OnTransformListener() {
			
			@Override
			public void onTransform() {}
			
			@Override
			public void onStop() {}

			@Override
			public void onReset() {
				decrementCounter(run);		
			}
		}, false);
		
		//zoom the menu back in
		incrementCounter();
		GLFileManager.getFileManager().getContainer().zoomIn(new GLAnimationThread.OnTransformListener() {
			
			@Override
			public void onTransform() {}
			
			@Override
			public void onStop() {}

			@Override
			public void onReset() {
				decrementCounter(run);
			}
		});
	}
	
	@Override
	public void forceClose() {
		for (GLTextButton button : mButtons){
			button.reset();
		}
		// No zoom-in animation runs on this path, so the container zoom is restored at once.
		GLFileManager.getFileManager().getContainer().zoomReset();
		super.forceClose();
	}
	
	private void updateDepth(float scale){
		// The caller passes 2 - alpha, so alpha 1 gives depth 0 and alpha 0 gives -z/2, moving the
		// dialog along z as it fades.
		mDepth = GLFileManager.z * (1 / scale - 1);
	}
	
	private void startAnimation(final GLAnimationThread.OnTransformListener listener, boolean turnOn){
		float minAlpha = turnOn ? 0 : 1;
		float maxAlpha = 1 - minAlpha;

		// Set before the animation starts so no frame is drawn at the previous alpha.
		setAlpha(minAlpha);
		mScaleAnimation = new GLScaleAnimation(300, minAlpha, maxAlpha);
		mScaleAnimation.setOnTransformListener(new GLAnimationThread.OnTransformListener() {

			@Override
			public void onTransform() {
				float scale = mScaleAnimation.getScale();
				setAlpha(scale);
				updateDepth(2 - scale);
			}

			@Override
			public void onReset() {
				if (listener != null){
					listener.onReset();
				}
			}

			@Override
			public void onStop() {}
		});
		mScaleAnimation.start();
	}
	
	public void incrementCounter(){
		synchronized (mResetSyncObject) {
			mResetCounter++;
		}
	}
	
	/**
	 * The lock keeps counts from separate animation callbacks consistent; the callback runs inside
	 * it, only on the decrement that reaches zero.
	 */
	public void decrementCounter(Runnable run){
		synchronized (mResetSyncObject) {
			mResetCounter--;
			if (mResetCounter == 0){
				run.run();
			}
		}
	}
}
