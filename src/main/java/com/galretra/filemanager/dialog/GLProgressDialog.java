/*
 * Shows a confirm dialog whose title ends in a percentage, with a progress bar between title and
 * buttons. From show until close or forceClose, a Timer advances the bar every 500 ms on its own
 * thread; setPercent only stores the value, and the next draw rebuilds the title when it differs
 * from the one last drawn.
 */
package com.galretra.filemanager.dialog;

import android.content.Context;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.galretra.filemanager.FileManager;
import com.galretra.filemanager.R;
import com.galretra.filemanager.animation.GLAnimationThread;
import com.galretra.filemanager.buttons.GLButton;
import com.galretra.filemanager.view.GLProgressBar;
import com.galretra.filemanager.view.Rectangle;

import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

public class GLProgressDialog extends GLConfirmDialog {

	private GLProgressBar mProgressBar;
	private Timer mTimer;
	private int mPercent;
	private int mLastPercent;
	
	public GLProgressDialog(Context context, int precent, 
			LinkedHashMap<String, GLButton.OnClickListener> buttonsInfo) {
		super(context, FileManager.getFileManager().getResources().getString(R.string.progress_dialog_title) + 
									precent + "%", 
				buttonsInfo);
		mProgressBar = new GLProgressBar();
		mPercent = precent;
	}

	/**
	 * Builds a map with a single button labelled by neg_button.
	 */
	public static LinkedHashMap<String, GLButton.OnClickListener> build(Context context, 
			GLButton.OnClickListener negOnClickListener){
		LinkedHashMap<String, GLButton.OnClickListener> buttonsInfo = new LinkedHashMap<String, GLButton.OnClickListener>();
		buttonsInfo.put(context.getResources().getString(R.string.neg_button), negOnClickListener);
		return buttonsInfo;
	}
	
	@Override
	protected int getContentWidth() {
		return Math.max(super.getContentWidth(), mProgressBar.getWidth());
	}
	
	@Override
	protected int getContentHeight() {
		// Adds the bar and one offset above it to the parent's height.
		return super.getContentHeight() + mVertOffset + mProgressBar.getHeight();
	}
	
	@Override
	protected void layout() {
		super.layout();
		
		int w = mProgressBar.getWidth();
		int h = mProgressBar.getHeight();
		int x = (mWidth - w) / 2;
		// Text 30, offset 20 and bar 10 put the bar at 70; super.layout left the buttons at 90, so
		// they are moved to 120 and laid out again.
		int y = mTextHeight + mVertOffset * 2;
		mProgressBar.layout(new Rectangle(x, y, w, h));
	
		mButtonsY += mVertOffset + h;
		layoutButtons();
	}
	
	@Override
	public void show(final GLAnimationThread.OnTransformListener listener) {
		super.show(listener);
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				mProgressBar.increment();
			}
		}, 0, 500);
	}
	
	@Override
	public void draw(SpriteBatch spriteBatch, Matrix4 matrix) {
		// mLastPercent starts at 0, so a nonzero starting percent is written into the title on the
		// first draw.
		if (mLastPercent != mPercent){
			mLastPercent = mPercent;
			String newTitle = FileManager.getFileManager().getResources().getString(R.string.progress_dialog_title) + 
			mPercent + "%";
			changeTitle(newTitle);
		}
		super.draw(spriteBatch, matrix);
		spriteBatch.begin();
		mProgressBar.draw(spriteBatch, getAlpha());
		spriteBatch.end();
	}
	
	@Override
	public void close(OnCloseListener listener) {
		// Stopped before the fade-out starts so the bar no longer advances.
		if (mTimer != null){
			mTimer.cancel();
		}
		super.close(listener);
	}
	
	@Override
	public void forceClose() {
		super.forceClose();
		if (mTimer != null){
			mTimer.cancel();
		}
	}
	
	public void setPercent(int precent){
		mPercent = precent;
	}
}
