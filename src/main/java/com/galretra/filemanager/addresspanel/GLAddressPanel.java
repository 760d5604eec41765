/*
 * Shows the current location in an address field and a list of recently opened directories laid
 * out relative to it, and routes drawing, taps and zoom between the two child views. Paths passed
 * to openDirectory are recorded in the history list and shown converted by Storages.
 * closeDirectory shows the newest remaining record. Whether the list is open is kept only in the
 * address view's flag, which is read and written through getHistoryState and setHistoryState. draw
 * and onClick both work from the rectangle that resize stores, and the address view keeps that
 * same rectangle object.
 */
package com.galretra.filemanager.addresspanel;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.galretra.filemanager.FileManager;
import com.galretra.filemanager.GLFileManager;
import com.galretra.filemanager.R;
import com.galretra.filemanager.animation.GLAnimationThread;
import com.galretra.filemanager.animation.GLScaleAnimation;
import com.galretra.filemanager.buttons.GLButton;
import com.galretra.filemanager.fileoperations.Storages;
import com.galretra.filemanager.view.Rectangle;

import java.util.Set;

public class GLAddressPanel {
	private Context mContext;
	private Rectangle mFieldRegion = new Rectangle();
	/**
	 * Horizontal start of the history list, relative to the field; a new value only takes effect
	 * at the next resize.
	 */
	private int mOffset;
	/**
	 * Extra depth added to GLFileManager.z when drawing; setZoomScale derives it from the zoom
	 * scale.
	 */
	private float mDepth = 0.0f;
	private GLAddressView mAddressView;
	private String mTitle;
	private GLNavigationHistoryView mNavigationHistoryView;
	/**
	 * Last zoom animation started, or null until zoom is first called.
	 */
	private GLScaleAnimation mScaleAnimation;

	public GLAddressPanel() {
		mContext = FileManager.getFileManager().getContext();

		mAddressView = new GLAddressView();
		mNavigationHistoryView = new GLNavigationHistoryView();

		// Tapping a history row closes the list; the history view then opens that directory
		// itself.
		mNavigationHistoryView.setOnClickListener(new GLButton.OnClickListener() {

			@Override
			public void onClick() {
				setHistoryState(false);
			}
		});
		// The panel starts with the list closed and the button showing its normal texture.
		mAddressView.setHistoryState(false);
	}

	public void resize(Rectangle rect) {
		resize(rect, true);
	}

	/**
	 * needDispose is passed on to the address view, which uses it to decide whether to release its
	 * old text before laying out again.
	 */
	public void resize(Rectangle rect, boolean needDispose) {
		mFieldRegion = rect;
		mAddressView.resize(mFieldRegion, needDispose);

		// The history list gets a zero-height rectangle at the field's height, offset by mOffset,
		// spanning the field width; the history view then sets the real height from its item
		// count.
		Rectangle result = new Rectangle(mOffset, mFieldRegion.height, mFieldRegion.width, 0);
		result.setParent(mFieldRegion);
		mNavigationHistoryView.resize(result);
	}

	public void draw(SpriteBatch batch, Matrix4 defineMatrix) {
		// The animation's reset is carried out here, on the drawing pass, once the animation
		// signals it.
		if (mScaleAnimation != null && mScaleAnimation.shouldDraw()) {
			if (mScaleAnimation.shouldReseted()) {
				mScaleAnimation.resetState();
			}
		}
		// The z value is GLFileManager.z plus mDepth, so zooming moves the whole panel along z
		// rather than scaling its sprites.
		defineMatrix.setToTranslation(mFieldRegion.calculateXOffset(),
				-mFieldRegion.calculateYOffset() + GLFileManager.screenHeight / 2, GLFileManager.z + mDepth);

		Gdx.graphics.getGL20().glEnable(GL20.GL_BLEND);

		batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		batch.setTransformMatrix(defineMatrix);
		batch.begin();
		// The list is drawn before the field, so the field covers it wherever the two overlap.
		if (getHistoryState()) {
			mNavigationHistoryView.draw(batch);
		}

		mAddressView.draw(batch);

		// The history button is hidden while there is nothing to show.
		if (!mNavigationHistoryView.isEmpty()) {
			mAddressView.drawHistoryButton(batch);
		}
		batch.end();

		Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
	}

	/**
	 * The history check uses coordinates relative to the field's left and top, the same ones
	 * onClick passes to the history view.
	 */
	public boolean isInside(int x, int y) {
		return mFieldRegion.contains(x, y)
				|| (getHistoryState() ? mNavigationHistoryView.isInside(x - mFieldRegion.left, y - mFieldRegion.top) : false);
	}

	public void onClick(int x, int y) {
		mFieldRegion.print();
		int localX = x - mFieldRegion.left;
		int localY = y - mFieldRegion.top;

		// An open list handles its own taps first, so a tap on a row never also toggles the list.
		if (getHistoryState() && mNavigationHistoryView.isInside(localX, localY)) {
			mNavigationHistoryView.onClick(localX, localY);
		} else if (mFieldRegion.contains(x, y)) {
			// Any tap in the field closes an open list, but opening needs a hit on the address
			// view and at least one history record.
			if (getHistoryState()) {
				setHistoryState(false);
			} else if (mAddressView.isInside(x, y) && !mNavigationHistoryView.isEmpty()) {
				setHistoryState(true);
			}
		}
	}

	public void zoom(final GLAnimationThread.OnTransformListener listener, int duration, float from, float to) {
		// The depth is set before the animation starts, so the first frame is already drawn at the
		// starting scale.
		setZoomScale(from);

		mScaleAnimation = new GLScaleAnimation(duration, from, to);
		mScaleAnimation.setOnTransformListener(new GLAnimationThread.OnTransformListener() {

			@Override
			public void onTransform() {
				setZoomScale(mScaleAnimation.getScale());
			}

			@Override
			public void onReset() {
				if (listener != null) {
					listener.onReset();
				}
			}

			@Override
			public void onStop() {
			}
		});
		mScaleAnimation.start();
	}

	public boolean isHistoryEmpty() {
		return mNavigationHistoryView.isEmpty();
	}

	public String getLastDirectory() {
		return mNavigationHistoryView.getLastRecord();
	}

	public void openDirectory(String title) {
		mTitle = title;
		String result = mTitle;
		// Only titles containing "/" count as paths; other titles are shown as given and are not
		// recorded.
		if (mTitle.contains("/")) {
			mNavigationHistoryView.addRecord(mTitle);
			result = Storages.convertFilePath(null, mTitle);
		}
		mAddressView.setText(result, false);
	}

	public void closeDirectory() {
		String result = null;
		// This reads the newest record without removing it; with an empty history the root label
		// from resources becomes both the title and the text.
		mTitle = mNavigationHistoryView.getLastRecord();
		if(mTitle != null){
			result = Storages.convertFilePath(null, mTitle);
		}else{
			mTitle = mContext.getResources().getString(R.string.address_panel_root);
			result = mTitle;	
		}
		mAddressView.setText(result, false);
	}

	public void removeLastDirectory(String deleteString) {
		mNavigationHistoryView.deleteRecord(deleteString);
	}

	public void resetTitle() {
		// Opening the same path again moves it to the newest place in the history and redraws its
		// converted text.
		openDirectory(mTitle);
	}

	public void updateTitle(String string) {
		// Shows the text in the bold font; mTitle is left unchanged, so getAddress and resetTitle
		// still use the last opened directory.
		mAddressView.setText(string, true);
	}

	public void setZoomScale(float scale) {
		// Total depth becomes z + z(1/scale − 1) = z/scale; for example scale 1 gives mDepth 0,
		// and scale 0.5 gives mDepth z, which doubles the depth.
		mDepth = GLFileManager.z * ((1 / scale) - 1);
	}

	public void dispose() {
		mAddressView.dispose();
		mNavigationHistoryView.dispose();
	}

	/**
	 * This stops animations and restores normal depth but keeps the history records.
	 */
	public void reset() {
		if (mScaleAnimation != null) {
			mScaleAnimation.interrupt();
		}
		setZoomScale(1.0f);
		mNavigationHistoryView.reset();
	}

	public boolean getHistoryState() {
		return mAddressView.getHistoryState();
	}

	public void setHistoryState(boolean active) {
		mAddressView.setHistoryState(active);
	}

	public void setOffset(int offset) {
		mOffset = offset;
	}

	public String getAddress() {
		return mTitle;
	}

	public void refreshHistory() {
		mNavigationHistoryView.refreshHistory();
	}

	public int getHeight() {
		return mFieldRegion.height;
	}

	public Set<String> getHistoryStrings() {
		return mNavigationHistoryView == null ? null : mNavigationHistoryView.getHistoryStrings();
	}

	public void applyHistory(Set<String> set) {
		// Each path moves to or is appended at the newest place, so the last path in the set's
		// order ends up on top; past twelve records the oldest ones are dropped.
		for (String path : set) {
			mNavigationHistoryView.addRecord(path);
		}
	}

}
