/*
 * Holds the list of items for one directory or fixed set and controls how they are drawn,
 * hit-tested and dragged. setFiles or setStaticItems builds items through the subclass factories,
 * and resize triggers the subclass layout. draw renders either every item with full alpha, or a
 * cached sprite set plus brief per-item drawing, depending on the container mode. Dragging follows
 * a fixed order of calls: a long click picks the ghost items, turnOnActiveItems creates one active
 * copy per ghost, and a return method animates them back. onFinishEditMode then clears the active
 * copies. A synchronized counter fires the caller's listener once every animation it started has
 * reset.
 */
package com.galretra.filemanager.content;

import android.content.Context;
import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteCache;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.galretra.filemanager.FileManager;
import com.galretra.filemanager.GLFileManager;
import com.galretra.filemanager.R;
import com.galretra.filemanager.animation.GLAnimationThread.OnTransformListener;
import com.galretra.filemanager.fileoperations.FileHelper;
import com.galretra.filemanager.textures.GLTextTextureMap;
import com.galretra.filemanager.view.Rectangle;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class GLContent {
	
	protected Context mContext;
	
	protected float mDepth;
	
	/**
	 * Titles in the same order as mItems, rebuilt on every setFiles or setStaticItems call.
	 */
	protected ArrayList<String> mFilesList;
	
	protected List<GLContentItem> mItems;
	
	private List<GLContentItem> mEditingItems;
	
	/**
	 * Kept parallel to mGhostItems: index i is the active copy of ghost i, which the return
	 * methods rely on.
	 */
	protected List<GLActiveContentItem> mActiveItems;
	
	/**
	 * Items being dragged. The list survives onFinishEditMode and is cleared only by the next
	 * onLongClick, so getDraggedItemsInfo still reads it after the drag ends.
	 */
	private List<GLContentItem> mGhostItems;
	
	protected Rectangle mFieldRegion;
	
	protected int mItemCount;
	
	private GLContentItem mDraggedItem;
	
	private boolean mIsEditing;
	
	protected int mFullHeight;
	
	protected int mScrollY;
	
	/**
	 * -1 means no cache has been built yet, so draw skips the cached pass.
	 */
	protected int mCacheId;
	
	/**
	 * Position of the dragged item in screen terms. It is created by turnOnActiveItems and handed
	 * out by onStartEditMode.
	 */
	private Rectangle mCurRect;
	
	/**
	 * Copy of mCurRect taken when dragging starts. The difference between the two is the drag
	 * offset.
	 */
	private Rectangle mInitialRect;
	
	protected GLTextTextureMap mTitlesMap;
	
	protected float mAlpha;
	
	/**
	 * Guards mResetCounter, because animation callbacks can decrement it while new animations are
	 * being counted.
	 */
	private Object mResetSyncObject;
	
	// number of running animations; the listener fires when it returns to zero
	private int mResetCounter;
	
	protected boolean mNeedUpdateCache;
	
	private GLContentItem mHoveredItem;
	
	public GLContent() {
		mAlpha = 1.0f;
		mFilesList = new ArrayList<String>();
		mItems = new ArrayList<GLContentItem>();
		mEditingItems = new ArrayList<GLContentItem>();
		mActiveItems = new ArrayList<GLActiveContentItem>();
		mGhostItems = new ArrayList<GLContentItem>();
		mCacheId = -1;
		mResetSyncObject = new Object();
		mContext = FileManager.getFileManager().getContext();
		mFieldRegion = new Rectangle();
	}
	
	public void resize(Rectangle field) {
		mFieldRegion = field;
		layout();
	}
	
	protected abstract void layout();
	
	protected void updateCache(SpriteCache spriteCache) {
    }
	
	public void draw(SpriteBatch spriteBatch, SpriteCache spriteCache, Matrix4 matrix4) {
		
		// The cache is rebuilt lazily on the next draw after a subclass sets the flag. The base
		// updateCache does nothing.
		if(mNeedUpdateCache) {
			updateCache(spriteCache);
			mNeedUpdateCache = false;
		}
		
		int x = mFieldRegion.calculateXOffset();
		// Example: scroll 100, field y offset 40 and screen height 800 give y = 100 − 40 + 400 =
		// 460.
		int y = mScrollY - mFieldRegion.calculateYOffset() + GLFileManager.screenHeight / 2;
		matrix4.setToTranslation(x, y, GLFileManager.z + mDepth);
		
		GLFileManager fm = GLFileManager.getFileManager();
		int mode = fm.getContainer().getMode();
		
		// An empty content draws nothing, not even the cache.
		if (mItemCount > 0) {
			// In mode 5 every item is drawn through the batch with the current alpha. Any other
			// mode draws the cache first and then the brief per-item pass on top of it.
			if (mode == 5) {
				Gdx.graphics.getGL20().glEnable(GL20.GL_BLEND);
				spriteBatch.setTransformMatrix(matrix4);
				spriteBatch.begin();
				drawItemsFull(spriteBatch);
				spriteBatch.end();
				Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
			} else {
				if(mCacheId != -1) {
					Gdx.graphics.getGL20().glEnable(GL20.GL_BLEND);
					spriteCache.setTransformMatrix(matrix4);
					spriteCache.begin();
					spriteCache.draw(mCacheId);
					spriteCache.end();
					Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
				}
				Gdx.graphics.getGL20().glEnable(GL20.GL_BLEND);
				spriteBatch.setTransformMatrix(matrix4);
				spriteBatch.begin();
				drawItemsBrief(spriteBatch);
				spriteBatch.end();
				Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
			}
		}
	}
	
	public void dispose() {
		mTitlesMap.dispose();
	}
	
	private void drawItemsBrief(SpriteBatch spriteBatch) {
		for(GLContentItem item : mItems) {
			item.drawBrief(spriteBatch);
		}
	}

	/**
	 * Draws all icons first and all titles second, so every title lands above every icon.
	 */
	protected void drawItemsFull(SpriteBatch spriteBatch) {
		Iterator<GLContentItem> iterator = mItems.iterator();
		while(iterator.hasNext()) {
			iterator.next().drawIcon(spriteBatch, mAlpha);
		}
		iterator = mItems.iterator();
		while(iterator.hasNext()) {
			iterator.next().drawTitle(spriteBatch, mAlpha);
		}
	}
	
	/**
	 * Returns whether some folder or fixed item overlaps the field. The winner is the item whose
	 * screen rectangle shares the largest area with it. Plain files and items being dragged are
	 * skipped. Ties keep the earlier item, because only a strictly larger area replaces it.
	 */
	public boolean onHover(Rectangle field) {
		int maxSquare = 0;
		// Clears the previous highlight first, so at most one item is marked hovered.
		resetHover();
		Iterator<GLContentItem> iterator = mItems.iterator();
		while(iterator.hasNext()) {
			GLContentItem activeItem = iterator.next();
			if (activeItem.getFile() != null && activeItem.getFile().isFile() || mGhostItems.contains(activeItem)) {
				continue;
			}
			Rectangle activeRect = activeItem.getActiveRect();
			Rectangle rr = new Rectangle(
					activeRect.left + mFieldRegion.calculateXOffset(), 
					activeRect.top + mFieldRegion.calculateYOffset() - mScrollY, 
					activeRect.width, 
					activeRect.height);
			int square = rr.intersectsSquare(field);
			if (square > maxSquare) {
				maxSquare = square;
				mHoveredItem = activeItem;
			}
		}
		if (mHoveredItem != null) {
			mHoveredItem.setHovered(true);
		}
		return mHoveredItem == null ? false : true;
	}
	
	public void resetHover() {
		if (mHoveredItem != null) {
			mHoveredItem.setHovered(false);
			mHoveredItem = null;
		}
	}
	
	/**
	 * A null list clears only the title list and leaves the old items and count as they were. Each
	 * item receives its index in the list.
	 */
	public void setFiles(ArrayList<File> files) {
		mFilesList.clear();
		if(files != null) {
			mItemCount = files.size();
			mItems.clear();
			for(int i = 0; i < mItemCount; i++) {
				File info = files.get(i);
				GLContentItem item = newItem(info, i);
				mItems.add(item);
				mFilesList.add(item.getTitle());
			}
		}
	}
	
	/**
	 * LinkedHashMap iterates in insertion order, so the item indices follow the order in which
	 * entries were put into the map.
	 */
	public void setStaticItems(LinkedHashMap<String, TextureRegion> staticItems) {
		mFilesList.clear();
		mItemCount = staticItems.size();
		mItems.clear();
		int i = 0;
		Iterator<String> iterator = staticItems.keySet().iterator();
		while(iterator.hasNext()) {
			String title = iterator.next();
			TextureRegion textureRegion = staticItems.get(title);
			GLContentItem item = newStaticItem(title, textureRegion, i);
			mItems.add(item);
			mFilesList.add(item.getTitle());
			i++;
		}
	}
	
	protected abstract GLContentItem newStaticItem(String title, TextureRegion Texture, int i);

	protected abstract GLContentItem newItem(File info, int i);
	
	protected abstract GLActiveContentItem newActiveItem(String title, TextureRegion textureRegion);
	
	protected abstract GLActiveContentItem newActiveItem(File file);
	
	/**
	 * Draws the dragged copies in screen space, without the content scroll. Outside mode 4 each
	 * copy is moved by how far mCurRect has moved from mInitialRect. Requires turnOnActiveItems to
	 * have run, since both rectangles are null before that.
	 */
	public void drawActiveItems(SpriteBatch spriteBatch, Matrix4 matrix4) {
		GLFileManager fm = GLFileManager.getFileManager();
		int mode = fm.getContainer().getMode();
		int offsetX = mCurRect.left - mInitialRect.left;
		int offsetY = mCurRect.top - mInitialRect.top;

		Gdx.graphics.getGL20().glEnable(GL20.GL_BLEND);
		matrix4.setToTranslation(0, GLFileManager.screenHeight / 2, GLFileManager.z);
		spriteBatch.setTransformMatrix(matrix4);
		spriteBatch.begin();
		Iterator<GLActiveContentItem> iterator = mActiveItems.iterator();
		while(iterator.hasNext()) {
			GLActiveContentItem activeItem = iterator.next();
			if (mode != 4) {
				activeItem.moveBy(offsetX, offsetY);
			}
			activeItem.draw(spriteBatch);
		}
		spriteBatch.end();
		Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
	}

	public int getWidth() {
		return mFieldRegion.width;
	}
	
	public int getFullHeight() {
		return mFullHeight;
	}

	public void setScrollY(int scrollY) {
		mScrollY = scrollY;
	}
	
	public int getScrollY() {
		return mScrollY;
	}
	
	public void setAlpha(float alpha) {
		mAlpha = alpha;
	}
	
	/**
	 * The y value is turned into content coordinates by adding the scroll. The first item in list
	 * order that accepts the point wins, and null means nothing was hit.
	 */
	public GLContentItem getItem(int x, int y, boolean isLongClick) {
		GLContentItem retVal = null;
		int realY = y + mScrollY;
		for(int i = 0; i < mItems.size(); i++) {
			GLContentItem item = mItems.get(i);
			boolean click = false;
			if (isLongClick) {
				click = item.passToLongClick(x, realY);
			} else {
				click = item.passToClick(x, realY);
			}
			if (click) {
				retVal = item;
				break;
			}
		}
		return retVal;
	}
	
	public abstract int calculateOffset(int mContentSize, int allItemsSize);

	public boolean isEmpty() {
		return mItemCount == 0;
	}

	/**
	 * Coordinates are made relative to the field. The click action runs only when the item's
	 * expanding animation reports a reset.
	 */
	public void onClick(int eventX, int eventY) {
		final int clickX = eventX - mFieldRegion.left;
		final int clickY = eventY - mFieldRegion.top;
		final GLContentItem item = getItem(clickX, clickY, false);
		if (item != null) {
			item.startExpandingAnimation(new OnTransformListener() {
				
				@Override
				public void onTransform() {
				}
				
				@Override
				public void onStop() {
				}
				
				@Override
				public void onReset() {
					performClick(item);
				}
			});
		}
	}
	
	/**
	 * Unreadable files do nothing. Directories open on the GL thread. Zip files are unpacked into
	 * their parent folder. Other files open through an Intent on the UI thread, or a toast is
	 * shown when FileHelper returns no Intent.
	 */
	protected void performClick(final GLContentItem item) {
		final File file = item.getFile();
		if (file != null && file.canRead()) {
			if (file.isDirectory() && file.canRead()) {
				GLFileManager.getFileManager().runOnGLThread(new Runnable() {
					
					@Override
					public void run() {
						GLFileManager.getFileManager().openDirectory(file);
					}
				});
			} else if (file.isFile()) {
				// type 18 is a zip archive, which is unpacked in place
				if (FileHelper.getType(file) == 18) {
					GLFileManager.getFileManager().runOnGLThread(new Runnable() {
						
						@Override
						public void run() {
							GLFileManager.getFileManager().unzippingFile(file, file.getParentFile());
						}
					});
				}
				else {
					final Intent fileIntent = FileHelper.openFile(file);
					if (fileIntent != null) {
						FileManager.getFileManager().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								FileManager.getFileManager().openFile(fileIntent);
							}
						});
					} else {
						GLFileManager.getFileManager().runOnGLThread(new Runnable() {
							
							@Override
							public void run() {
								String toastText = mContext.getResources().getString(R.string.file_cant_be_opened);
								GLFileManager.getFileManager().showToast(toastText);
							}
						});
					}
				}
			}
		}
	}

	/**
	 * If the pressed item is part of the current selection, the whole selection is dragged;
	 * otherwise only the pressed item is. Selection is cleared in both cases. The return value
	 * tells whether any item was hit.
	 */
	public boolean onLongClick(int eventX, int eventY) {
		int clickX = eventX - mFieldRegion.left;
		int clickY = eventY - mFieldRegion.top;
		boolean retVal = false;
		mDraggedItem = getItem(clickX, clickY, true);
		// Cleared before the hit test, so a long click on empty space leaves nothing to drag.
		mGhostItems.clear();
		if (mDraggedItem != null) {
			if (mIsEditing && mEditingItems.contains(mDraggedItem)) {
				Iterator<GLContentItem> iterator = mEditingItems.iterator();
				while(iterator.hasNext()) {
					mGhostItems.add(iterator.next());
				}
			} else {
				mGhostItems.add(mDraggedItem);
			}
			retVal = true;
		}
		disableEditing();
		return retVal;
	}

	/**
	 * Returns the same Rectangle object that drawActiveItems measures against. If a caller moves
	 * it, the dragged copies follow.
	 */
	public Rectangle onStartEditMode() {
		Iterator<GLContentItem> iterator = mGhostItems.iterator();
		while (iterator.hasNext()) {
			iterator.next().setGhost(true);
		}
		return mCurRect;
	}
	
	/**
	 * Requires a non-null mDraggedItem from onLongClick. Each ghost gets an active copy laid out
	 * at its screen position, which is the item rect shifted by the field offset minus the scroll.
	 * The listener fires after every turn-on animation has reset.
	 */
	public void turnOnActiveItems(final OnTransformListener listener) {
		Rectangle activeRect = mDraggedItem.getActiveRect();
		mCurRect = new Rectangle(
				activeRect.left + mFieldRegion.calculateXOffset(), 
				activeRect.top + mFieldRegion.calculateYOffset() - mScrollY, 
				activeRect.width, 
				activeRect.height);
		mInitialRect = new Rectangle();
		mInitialRect.setRegion(mCurRect);
		// Starts counting from zero, so animations left over from earlier drags are not counted.
		mResetCounter = 0;
		Iterator<GLContentItem> iterator = mGhostItems.iterator();
		while(iterator.hasNext()) {
			GLContentItem item = iterator.next();
			GLActiveContentItem activeItem;
			File file = item.getFile();
			if (file != null) {
				activeItem = newActiveItem(item.getFile());
			} else {
				activeItem = newActiveItem(item.getTitle(), item.getTexture());
			}
			Rectangle activeItemRect = item.getActiveRect();
			Rectangle globalRect = new Rectangle(
					activeItemRect.left + mFieldRegion.calculateXOffset(), 
					activeItemRect.top + mFieldRegion.calculateYOffset() - mScrollY, 
					activeItemRect.width, 
					activeItemRect.height);
			activeItem.layout(globalRect, item.getInfo());
			// The counter is raised before the animation starts, so its reset callback cannot
			// lower the counter before it was counted.
			incrementCounter();
			activeItem.startTurnOnAnimation(new OnTransformListener() {
				
				@Override
				public void onTransform() {
				}
				
				@Override
				public void onStop() {
				}
				
				@Override
				public void onReset() {
					decrementCounter(listener);
				}
			});
			mActiveItems.add(activeItem);
		}
	}

	private void incrementCounter() {
		synchronized (mResetSyncObject) {
			mResetCounter ++;
		}
	}
	
	/**
	 * The listener fires only when the count reaches exactly zero, inside the lock. A null
	 * listener just lowers the count.
	 */
	private void decrementCounter(OnTransformListener listener) {
		synchronized (mResetSyncObject) {
			mResetCounter --;
			if (listener != null && mResetCounter == 0) {
				listener.onReset();
			}
		}
	}
	
	/**
	 * Starts two animations per ghost, so three ghosts raise the counter by six. The listener
	 * fires once all six have reset. The active copy at index i flies back to ghost i's rectangle.
	 */
	public void returnToDefaultPosition(final OnTransformListener listener) {
		for(int i = 0; i < mGhostItems.size(); i++) {
			Rectangle ghostRect = mGhostItems.get(i).getRect();
			int toX = ghostRect.calculateXOffset();
			// Example: ghost y offset 300, scroll 100 and height 80 give toY = 300 − 100 + 80 =
			// 280.
			int toY = ghostRect.calculateYOffset() - getScrollY() + ghostRect.height;
			incrementCounter();
			mActiveItems.get(i).transformAndMove(toX, toY, new OnTransformListener() {
				
				@Override
				public void onTransform() {
				}
				
				@Override
				public void onStop() {
				}
				
				@Override
				public void onReset() {
					decrementCounter(listener);
				}
			});
			incrementCounter();
			mGhostItems.get(i).turnOffGhostFrame(new OnTransformListener() {
				
				@Override
				public void onTransform() {
				}
				
				@Override
				public void onStop() {
				}
				
				@Override
				public void onReset() {
					decrementCounter(listener);
				}
			});
		}
	}
	
	/**
	 * Every active copy animates toward the same point (x, y) while its ghost frame turns off. The
	 * listener waits for all of these animations.
	 */
	public void returnToSpecPosition(int x, int y, final OnTransformListener listener) {
		for(int i = 0; i < mGhostItems.size(); i++) {
			incrementCounter();
			mActiveItems.get(i).startTurnOffAnimation(x, y, new OnTransformListener() {
				
				@Override
				public void onTransform() {
				}
				
				@Override
				public void onStop() {
				}
				
				@Override
				public void onReset() {
					decrementCounter(listener);
				}
			});
			incrementCounter();
			mGhostItems.get(i).turnOffGhostFrame(new OnTransformListener() {
				
				@Override
				public void onTransform() {
				}
				
				@Override
				public void onStop() {
				}
				
				@Override
				public void onReset() {
					decrementCounter(listener);
				}
			});
		}
	}
	
	/**
	 * Requires a hovered item. The target is the centre of its rect: x offset 200 and width 100
	 * give toX = 250.
	 */
	public void returnToHoveredPosition(final OnTransformListener listener) {
		Rectangle hoveredRect = mHoveredItem.getActiveRect();
		int toX = hoveredRect.calculateXOffset() + hoveredRect.width / 2;
		int toY = hoveredRect.calculateYOffset() - getScrollY() + hoveredRect.height / 2;
		returnToSpecPosition(toX, toY, listener);
	}
	
	/**
	 * Resets the ghosts and drops the active copies, but keeps mGhostItems so the dragged files
	 * can still be read.
	 */
	public void onFinishEditMode() {
		Iterator<GLContentItem> iterator = mGhostItems.iterator();
		while(iterator.hasNext()) {
			iterator.next().reset();
		}
		mActiveItems.clear();
		mDraggedItem = null;
		disableEditing();
	}
	
	public void reset() {
		if(mActiveItems != null) {
			Iterator<GLActiveContentItem> iterator1 = mActiveItems.iterator();
			while(iterator1.hasNext()) {
				iterator1.next().reset();
			}
			mActiveItems.clear();
		}
		
		if(mItems != null) {
			Iterator<GLContentItem> iterator2 = mItems.iterator();
			while(iterator2.hasNext()) {
				iterator2.next().reset();
			}
		}
	}
	
	/**
	 * Items without a backing file are left out, so dragging only fixed entries yields an empty
	 * list.
	 */
	public ArrayList<File> getDraggedItemsInfo() {
		ArrayList<File> retVal = new ArrayList<File>();
		Iterator<GLContentItem> iterator = mGhostItems.iterator();
		while (iterator.hasNext()) {
			File file = iterator.next().getFile();
			if (file != null) {
				retVal.add(file);
			}
		}
		return retVal;
	}
	
	public File getHoveredItemInfo() {
		File retVal = null;
		if (mHoveredItem != null) {
			retVal = mHoveredItem.getFile();
		}
		return retVal;
	}
	
	/**
	 * Replaces any earlier selection with every item whose screen rectangle intersects the field.
	 * Editing is on only if at least one item was picked.
	 */
	public void setEditingArea(Rectangle field) {
		disableEditing();
		Iterator<GLContentItem> iterator = mItems.iterator();
		while(iterator.hasNext()) {
			GLContentItem contentItem = iterator.next();
			Rectangle activeRect = contentItem.getActiveRect();
			Rectangle rr = new Rectangle(
					activeRect.left + mFieldRegion.calculateXOffset(), 
					activeRect.top + mFieldRegion.calculateYOffset() - mScrollY, 
					activeRect.width, 
					activeRect.height);
			boolean editing = rr.intersects(field);
			contentItem.setEditing(editing);
			if (editing) {
				mEditingItems.add(contentItem);
			}
		}
		mIsEditing = !mEditingItems.isEmpty();
	}
	
	public void setDepth(float depth) {
		mDepth = depth;
	}
	
	/**
	 * Unmarks every selected item before clearing the list, so no item stays drawn as selected.
	 */
	public void disableEditing() {
		Iterator<GLContentItem> iterator = mEditingItems.iterator();
		while(iterator.hasNext()) {
			iterator.next().setEditing(false);
		}
		mIsEditing = false;
		mEditingItems.clear();
	}

}
