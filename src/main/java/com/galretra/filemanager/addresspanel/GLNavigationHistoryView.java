/*
 * Keeps up to twelve recently visited directory paths, oldest first in mItems, and draws them as a
 * list with the newest path in the top row. Each Item owns a text view for its label, sized by
 * layoutSize and placed by layoutPosition. refreshItems places every row and makes the background
 * and mFieldRegion match the list's height. Tapping a row highlights it while a short scale
 * animation runs. When that animation resets, the click listener fires and the directory is opened
 * on the GL thread if it is still a readable folder.
 */
package com.galretra.filemanager.addresspanel;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.galretra.filemanager.FileManager;
import com.galretra.filemanager.GLFileManager;
import com.galretra.filemanager.GLFonts;
import com.galretra.filemanager.R;
import com.galretra.filemanager.Utilities;
import com.galretra.filemanager.animation.GLAnimationThread;
import com.galretra.filemanager.animation.GLScaleAnimation;
import com.galretra.filemanager.buttons.GLButton;
import com.galretra.filemanager.fileoperations.Storages;
import com.galretra.filemanager.textures.GLTextures;
import com.galretra.filemanager.view.GLTextView;
import com.galretra.filemanager.view.Rectangle;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class GLNavigationHistoryView {
	class Item {
		private File storage;
		private String path;
		private String label;
		private GLTextView view;

		public Item(String path) {
			this.path = path;
			// The label is computed once, at construction; later width changes only shorten it
			// again with an ellipsis in layoutSize.
			this.label = Storages.convertFilePath(storage, path);
			this.view = new GLTextView(mContext, GLFonts.HISTORY_FONT);
		}

		public void draw(SpriteBatch batch) {
			view.draw(batch);
		}

		public void dispose() {
			view.dispose();
		}

		public void layoutSize() {
			// The label is shortened to the current mTextWidth, which is 0 until the first resize.
			String drawTitle = Utilities.ellipsize(label, mPaint, mTextWidth, false);
			view.configure(drawTitle, mTextWidth, 0, 0, Paint.Align.LEFT);
		}

		public void layoutPosition(int x, int y) {
			// y is negated because drawing runs y opposite to the rectangles.
			view.setPosition(x, -y);
		}

		public String getPath() {
			return path;
		}
	}

	/**
	 * Capacity of the list; addRecord drops the oldest entry once this many are held.
	 */
	private static final int MAX_ITEMS = 12;

	private ArrayList<Item> mItems = new ArrayList<Item>();
	private Rectangle mFieldRegion;
	private TextPaint mPaint;
	private int mItemHeight;
	private int mTextHeight;
	private int mTextXOffset;

	private Context mContext;
	private Sprite mBGSprite;
	private Sprite mSelectedSprite;
	private GLScaleAnimation mOnClickAnimation;
	private int mTextWidth;

	public GLNavigationHistoryView() {
		mContext = FileManager.getFileManager().getContext();
		mPaint = GLFileManager.getFont(GLFonts.HISTORY_FONT);
		mBGSprite = new Sprite(GLFileManager.getTexture(GLTextures.TextureList.TXT_HISTORY_BGR));
		mSelectedSprite = new Sprite(GLFileManager.getTexture(GLTextures.TextureList.TXT_HISTORY_SELECTED_BGR));
		mTextXOffset = mContext.getResources().getDimensionPixelSize(R.dimen.history_text_offsets);
		mTextHeight = Utilities.getFontHeight(mContext, mPaint);
		// Each row is three text lines tall, and the text is centred within the row by
		// refreshItems.
		mItemHeight = 3 * mTextHeight;

		mFieldRegion = new Rectangle();
	}

	public Set<String> getHistoryStrings() {
		// A LinkedHashSet keeps the list order, oldest to newest; paths are already unique because
		// addRecord removes duplicates.
		Set<String> temp = new LinkedHashSet<String>();
		if (mItems != null) {
			for (Item i : mItems) {
				temp.add(i.getPath());
			}
		}
		return temp;
	}

	private void refreshItems(boolean layoutSize) {
		if (layoutSize) {
			// When sizes change, the old item text is released before each item is configured
			// again at the new width.
			dispose();
		}
		int size = mItems.size();
		Item item;
		for (int i = 0; i < size; i++) {
			item = mItems.get(i);
			if (layoutSize)
				item.layoutSize();
			// The row index is reversed, so the newest item (i = size − 1) sits in row 0. For
			// example, with 3 items, item height 60 and text height 20, item 2 is placed at top+20
			// and item 0 at top+140.
			item.layoutPosition(mFieldRegion.left + mTextXOffset, mFieldRegion.top + (mItemHeight - mTextHeight) / 2
					+ (size - 1 - i) * mItemHeight);
		}
		int height = mItemHeight * mItems.size();
		mBGSprite.setSize(mFieldRegion.width, height);
		// The background covers the whole list; drawing coordinates are negated, so it starts at
		// -top - height.
		mBGSprite.setPosition(mFieldRegion.left, -mFieldRegion.top - height);

		// Writes into the rectangle the panel passed in, so isInside and taps match the list's
		// current height, which is 0 when empty.
		mFieldRegion.height = height;
		mFieldRegion.bottom = mFieldRegion.top + height;
	}

	public void resize(Rectangle fieldRegion) {
		mFieldRegion = fieldRegion;
		// Text width is the region width minus the text offset on both sides.
		mTextWidth = fieldRegion.width - mTextXOffset * 2;
		mSelectedSprite.setSize(mFieldRegion.width, mItemHeight);
		refreshItems(true);
	}

	public void draw(SpriteBatch batch) {
		mBGSprite.draw(batch);
		for (int i = 0; i < mItems.size(); i++) {
			mItems.get(i).draw(batch);
		}
		// The highlight is drawn after the items, so it lies over the tapped row only while the
		// click animation runs.
		mSelectedSprite.setColor(1.0f, 1.0f, 1.0f, 1.0f);
		// Read once: the animation's reset may clear the field from another thread.
		GLScaleAnimation onClickAnimation = mOnClickAnimation;
		if (onClickAnimation != null && onClickAnimation.shouldDraw()) {
			if (onClickAnimation.shouldReseted()) {
				onClickAnimation.resetState();
			}
			mSelectedSprite.draw(batch);
		}
	}

	public void dispose() {
		for (int i = 0; i < mItems.size(); i++) {
			mItems.get(i).dispose();
		}
	}

	private Item getRecord(String path) {
		Iterator<Item> it = mItems.iterator();
		Item ret = null;
		// Paths are matched as exact strings, so "/a" and "/a/" count as different records.
		while (ret == null && it.hasNext()) {
			Item curr = it.next();
			if (curr.getPath().equals(path)) {
				ret = curr;
			}
		}
		return ret;
	}

	public void addRecord(String path) {
		Item record = getRecord(path);

		// An existing entry is removed first so that it moves to the newest place instead of being
		// duplicated.
		if (record != null) {
			record.dispose();
			mItems.remove(record);
		}

		// At capacity the oldest entry, at index 0, is dropped. For example, adding a new path to
		// 12 records keeps the count at 12, while re-adding an existing one leaves 11 after the
		// removal and drops nothing.
		if (mItems.size() >= MAX_ITEMS) {
			Item record2 = mItems.get(0);
			record2.dispose();
			mItems.remove(record2);
		}

		Item item = new Item(path);
		item.layoutSize();
		mItems.add(item);

		// Only positions are refreshed; the new item was already sized above, and the others keep
		// their sizes.
		refreshItems(false);
	}

	public void deleteRecord(String path) {
		Item toDelete = getRecord(path);

		if (toDelete != null) {
			toDelete.dispose();
			mItems.remove(toDelete);

			refreshItems(false);
		}
	}

	public String getLastRecord() {
		String ret = null;
		int size = mItems.size();
		if (size > 0) {
			// The newest path is the last element; the method returns null when the list is empty.
			ret = mItems.get(size - 1).getPath();
		}

		return ret;
	}

	private Item getClickedItem(int x, int y) {
		// Rows are walked from the newest item down from the top, matching the order refreshItems
		// uses to place them.
		int lineY = mFieldRegion.top;
		Item found = null;

		int size = mItems.size();
		Item item;
		for (int i = size - 1; i >= 0; i--) {
			item = mItems.get(i);
			Rectangle touchRegion = new Rectangle(mFieldRegion.left, lineY, mFieldRegion.width, mItemHeight);
			if (touchRegion.contains(x, y)) {
				found = item;
				// Moves the highlight onto the hit row, in negated drawing coordinates.
				mSelectedSprite.setPosition(mFieldRegion.left, -lineY - mItemHeight);
				break;
			}

			lineY += mItemHeight;
		}
		return found;
	}

	public void reset() {
		// Only the click animation is stopped; the records stay.
		if (mOnClickAnimation != null)
			mOnClickAnimation.interrupt();

	}

	public void onClick(int x, int y) {
		Item clicked = getClickedItem(x, y);

		if (clicked != null) {
			File folder = new File(clicked.getPath());
			// The scale values are not used (onTransform is empty); the animation only sets how
			// long the highlight stays before the action runs.
			mOnClickAnimation = new GLScaleAnimation(200, 0.0f, 1.0f);
			mOnClickAnimation.setOnTransformListener(new GLAnimationThread.OnTransformListener() {

				@Override
				public void onTransform() {}

				@Override
				public void onStop() {}

				@Override
				public void onReset() {
					// Clearing the field ends the highlight, and the panel's listener closes the
					// list.
					mOnClickAnimation = null;
					mOnClickListener.onClick();
					GLFileManager.getFileManager().runOnGLThread(new Runnable() {

						@Override
						public void run() {
							
							// The folder is checked again when the action runs, so a directory
							// that was removed or became unreadable since the tap is not opened.
							if (folder.canRead() && folder.isDirectory()) {
								GLFileManager.getFileManager().openDirectory(folder);
							}
						}
					});
				}
			});
			mOnClickAnimation.start();

		}
	}

	public boolean isInside(int x, int y) {
		return mFieldRegion.contains(x, y);
	}

	protected GLButton.OnClickListener mOnClickListener;

	public void setOnClickListener(GLButton.OnClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
	}

	public boolean isEmpty() {
		// The panel uses this to decide whether to draw the history button and whether the list
		// may be opened.
		return mItems.isEmpty();
	}

	public void refreshHistory() {
		// Stale items are gathered first and removed afterwards, because removing from mItems
		// inside its for-each loop would throw a ConcurrentModificationException.
		ArrayList<Item> delete = new ArrayList<GLNavigationHistoryView.Item>();
		for (Item item : mItems) {
			File f = new File(item.getPath());
			if (!(f.exists() && f.canRead())) {
				delete.add(item);
			}
		}

		for (Item item : delete) {
			item.dispose();
			mItems.remove(item);
		}

		// Remaining rows shift up to close the gaps, and the background shrinks to fit.
		refreshItems(false);
	}

}
