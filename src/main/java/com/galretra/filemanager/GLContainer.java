/*
 * Runs the file manager's GL screen. It builds an address panel, control panel, status bar and
 * edit panel around a content view, lays them out on resize, draws them each frame and routes
 * touches according to the current mode. A mode value (normal, starting edit, edit, finishing
 * edit, multi edit, name editor, page change) decides which input is handled and what is drawn.
 * Multi-step transitions start several animations at once and share a reset counter, so one
 * completion runnable fires only after the last animation reports onReset. Opening a directory
 * builds a second content view that replaces the current one, with or without a fade, and the
 * nested ZoomHandler scales every panel together while fading a full-screen shadow.
 */
package com.galretra.filemanager;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteCache;
import com.badlogic.gdx.math.Matrix4;
import com.galretra.filemanager.addresspanel.GLAddressPanel;
import com.galretra.filemanager.animation.GLAnimationThread.OnTransformListener;
import com.galretra.filemanager.animation.GLScaleAnimation;
import com.galretra.filemanager.buttons.GLButton;
import com.galretra.filemanager.content.GLContentView;
import com.galretra.filemanager.content.GLGridView;
import com.galretra.filemanager.content.GLListView;
import com.galretra.filemanager.content.home.GLHomeGridView;
import com.galretra.filemanager.content.home.GLHomeListView;
import com.galretra.filemanager.content.home.SortFolders;
import com.galretra.filemanager.dialog.GLBaseZephyrToast;
import com.galretra.filemanager.dialog.GLCustomDialog;
import com.galretra.filemanager.fileoperations.FileHelper;
import com.galretra.filemanager.fileoperations.Storages;
import com.galretra.filemanager.textures.GLTextures;
import com.galretra.filemanager.view.GLControlPanel;
import com.galretra.filemanager.view.GLEditPanel;
import com.galretra.filemanager.view.GLMultiEditingView;
import com.galretra.filemanager.view.GLStatusBarPanel;
import com.galretra.filemanager.view.Rectangle;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

public class GLContainer {
	
	public static final int MODE_NORMAL = 0;
	public static final int MODE_EDIT = 1;
	
	/**
	 * Set while the file name editor dialog is requested; onClick ignores clicks outside dialogs
	 * in this mode until closeFileNameEditor returns to MODE_NORMAL.
	 */
	public static final int MODE_NAME_EDITOR = 2;
	
	/**
	 * The two transitional modes wrap MODE_EDIT: startingEditMode sets MODE_STARTING_EDIT, the
	 * completion of its animations moves to MODE_EDIT, touch up sets MODE_FINISHING_EDIT, and
	 * finishEditMode returns to MODE_NORMAL.
	 */
	public static final int MODE_STARTING_EDIT = 3;
	public static final int MODE_FINISHING_EDIT = 4;
	
	/**
	 * MODE_CHANGE_PAGE is held only while the animated branch of startPageChanging fades between
	 * the current and next content views; draw paints both views during it.
	 */
	public static final int MODE_CHANGE_PAGE = 5;
	public static final int MODE_MULTI_EDIT = 6;
	
	/**
	 * Result of the per-frame hover test in edit mode, which is later used to choose how dragged
	 * items animate back and what dropDown does with them.
	 */
	private static final int HOVER_EDIT_PANEL = 0;
	private static final int HOVER_NONE = 1;
	private static final int HOVER_CONTENT = 2;
	
	public static final double INCREASE_CLICKABLE_RATIO = 1.7;
	/**
	 * Length in milliseconds of both the zoom-with-fade of the outgoing view and the fade of the
	 * incoming view during an animated page change.
	 */
	public static final int PAGE_CHANGE_DURATION = 200;
	
	/**
	 * Changed only through setMode, and read on the GL thread by draw and by the posted runnables,
	 * which re-check it because the mode may have moved on before they run.
	 */
	private int mMode;
	
	private GLContentView mContentView;
	/**
	 * Non-null only between initNextContentView or initNextHomeContentView and the swap in
	 * startPageChanging, which disposes the old view and moves this one into mContentView.
	 */
	private GLContentView mNextContentView;
	
	private GLAddressPanel mAddressPanel;
	private GLControlPanel mControlPanel;
	private GLEditPanel mEditPanel;
	private GLStatusBarPanel mStatusBarPanel;
	private GLMultiEditingView mMultiEditingView;
	private ZoomHandler mZoomHandler;
	
	/**
	 * Holds one of the HOVER_ constants; draw updates it only in MODE_EDIT, and startingEditMode
	 * sets it to HOVER_NONE so a stale value from an earlier drag is not reused.
	 */
	private int mActiveHoveObject;
	
	/**
	 * Number of animations in the current group that have not yet reported onReset. Each group
	 * sets it to zero and then increments once per animation it starts; decrementCounter runs the
	 * group's completion when it returns to zero.
	 */
	private int mResetCounter;
	/**
	 * Lock for mResetCounter, since the animation callbacks that decrement it may run on threads
	 * other than the one that starts the animations.
	 */
	private Object mResetSyncObject = new Object();
	
	/**
	 * Whole screen area passed to resize. All panel regions are parented to it, and the next
	 * content view sizes its offset from its width and height.
	 */
	private Rectangle mFieldRegion = new Rectangle();
	
	/**
	 * mMotionProcessor drives content scrolling and flinging in normal mode, and
	 * mEditModeMotionProcessor moves the dragged item region in edit mode.
	 */
	private BaseMotionProcessor mMotionProcessor = new BaseMotionProcessor();
	private EditModeMotionProcessor mEditModeMotionProcessor = new EditModeMotionProcessor();
	
	private static final int SCROLL_NONE = 0;
	private static final int SCROLL_CONTENT = 1;
	
	/**
	 * Either SCROLL_NONE or SCROLL_CONTENT, and only changed through setActiveObject, which also
	 * updates the scroll type of the motion processor.
	 */
	private int mActiveScrollObject = SCROLL_NONE;
	
	/**
	 * The first page lists storage roots in a home content view, and the address panel starts at
	 * the root title. The view is only laid out once resize is called.
	 */
	public GLContainer() {
		SortFolders.initSortFolders();
		
		mContentView = newHomeContentView();
		ArrayList<File> stores = Storages.getStorages();
		FileHelper.sortStorageFiles(stores);
		mContentView.setFiles(stores);
		
		mAddressPanel = new GLAddressPanel();
		mAddressPanel.openDirectory(FileManager.getFileManager()
				.getResources().getString(R.string.address_panel_root));
		mControlPanel = new GLControlPanel();
		mEditPanel = new GLEditPanel();
		mStatusBarPanel = new GLStatusBarPanel();
		mMultiEditingView = new GLMultiEditingView();
		mZoomHandler = new ZoomHandler();
		setMode(MODE_NORMAL);
	}

	/**
	 * Picks grid or list layout from the show-grid preference each time a view is created, so
	 * changing the preference affects the next directory opened.
	 */
	private GLContentView newContentView() {
		return PreferenceHelper.getInstance().getConfigShowGrid() ?
				new GLGridView() : new GLListView();
	}
	
	private GLContentView newHomeContentView() {
		return PreferenceHelper.getInstance().getConfigShowGrid() ?
				new GLHomeGridView() : new GLHomeListView();
	}

	/**
	 * Lays panels out top to bottom: the address panel at y 0, the control panel under it, the
	 * status bar at the bottom, and the content view filling the gap. Example: height 800, address
	 * 60, control 50, status bar 40 gives content at y 110 with height 650. Any edit in progress
	 * is cancelled and scrolling is resynced.
	 */
	public void resize(Rectangle rect) {
		// Releases the resources of the panels and content view before they are laid out again at
		// the new size.
		dispose();
		
		mFieldRegion.setRegion(rect);
		mFieldRegion.setParent(null);
		Resources r = FileManager.getFileManager().getContext().getResources();
		// The offset comes from the content view and is handed to the status bar below, so the
		// status bar lines up with the content layout.
		int offset = mContentView.calculateOffset(mFieldRegion.width, mFieldRegion.height);
		
		int addressHeight = GLFileManager.getTexture(GLTextures.TextureList.TXT_ADDRESS_VIEW).getHeight();
		Rectangle addressRegion = new Rectangle(0, 0, mFieldRegion.width, addressHeight);
		addressRegion.setParent(mFieldRegion);
		mAddressPanel.resize(addressRegion, false);
		
		int controlHeight = GLFileManager.getTexture(GLTextures.TextureList.TXT_CONTROL_VIEW).getHeight();
		Rectangle controlRegion = new Rectangle(0, addressHeight, 
				mFieldRegion.width, controlHeight);
		controlRegion.setParent(mFieldRegion);
		mControlPanel.resize(controlRegion);
		
		int statusBarHeight = r.getDimensionPixelSize(R.dimen.status_bar_panel_height);
		
		Rectangle statusBarRegion = new Rectangle(0, 
				mFieldRegion.height - statusBarHeight,
				mFieldRegion.width, statusBarHeight);
		statusBarRegion.setParent(mFieldRegion);
		
		mStatusBarPanel.setOffset(offset);
		mStatusBarPanel.resize(statusBarRegion);
		Rectangle contentViewRegion = new Rectangle(0, addressHeight + controlHeight,
				mFieldRegion.width, mFieldRegion.height - addressHeight 
				- controlHeight - statusBarHeight);
		contentViewRegion.setParent(mFieldRegion);
		
		mContentView.resize(contentViewRegion);
		mContentView.disableEditing();

		int editPanelHeight = mEditPanel.getHeight();
		// Places the edit panel above the status bar with a gap of half a status bar. Example:
		// height 800, status bar 40, edit panel 100 gives y = 800 - 60 - 100 = 640.
		Rectangle editPanelRegion = new Rectangle(0,
				mFieldRegion.height - (int) (statusBarHeight * 1.5) - editPanelHeight, 
				mFieldRegion.width,
				editPanelHeight);
		editPanelRegion.setParent(mFieldRegion);
		mEditPanel.resize(editPanelRegion);
		
		mZoomHandler.resize();
		
		GLBaseZephyrToast.resize();
		
		// An interrupted drag cannot continue in the new layout, so edit mode falls back to normal
		// here.
		resetEditMode();
		if (mActiveScrollObject != SCROLL_NONE)
			updateMotionProcessorOnResize();
	}
	
	/**
	 * Called once per frame. In edit mode it first advances the dragged item and tests it against
	 * the edit panel before the content view, so hovering the panel wins and clears any content
	 * hover. In normal mode it advances scrolling, then draws the content, chrome, edit overlays,
	 * zoom shadow and active toast in that order, so later items paint over earlier ones.
	 */
	public void draw(SpriteBatch spriteBatch, SpriteCache spriteCache, Matrix4 matrix) {
		if (mMode == MODE_EDIT) {
			mEditModeMotionProcessor.step();
			Rectangle rect = mEditModeMotionProcessor.getItemRegion();
			
			if (mEditPanel.onHover(rect)) {
				mActiveHoveObject = HOVER_EDIT_PANEL;
				mContentView.resetHover();
			} else if (mContentView.onHover(rect)) {
				mActiveHoveObject = HOVER_CONTENT;
			} else {
				mActiveHoveObject = HOVER_NONE;
			}

		}
		
		if (mContentView.isScrollable() && mMode == MODE_NORMAL) {
			mMotionProcessor.step();
			// The motion processor reports translation as positive downward movement, and the
			// content view stores the negated value as its scroll offset. updateMotionProcessor
			// applies the same negation in reverse.
			mContentView.setScrollY(-mMotionProcessor.getYTranslation());
		}
		
		mContentView.draw(spriteBatch, spriteCache, matrix);
		
		// During an animated page change the incoming view is drawn after the outgoing one, so it
		// fades in on top.
		if (mMode == MODE_CHANGE_PAGE && mNextContentView != null) {
			mNextContentView.draw(spriteBatch, spriteCache, matrix);
		}
		
		mControlPanel.draw(spriteBatch, matrix, PreferenceHelper.getInstance().getConfigShowGrid());
		mAddressPanel.draw(spriteBatch, matrix);
		mStatusBarPanel.draw(spriteBatch, matrix);
		mContentView.drawScrollBar(spriteBatch, matrix);
		
		// Dragged items are drawn after the edit panel in all three edit-related modes, which
		// keeps them visible above it while they fly in and out.
		if (mMode == MODE_EDIT || mMode == MODE_FINISHING_EDIT 
				|| mMode == MODE_STARTING_EDIT) {
			mEditPanel.draw(spriteBatch, matrix);
			mContentView.drawActiveItems(spriteBatch, matrix);
		}
		if (mMode == MODE_MULTI_EDIT) {
			mMultiEditingView.draw(spriteBatch, matrix);
		}

		mZoomHandler.draw(spriteBatch, matrix);
		
		GLBaseZephyrToast toast = GLBaseZephyrToast.getActiveToast();
		if (toast != null) {
			toast.draw(spriteBatch, matrix);
		}
	}
	
	
	public void dispose() {
		mAddressPanel.dispose();
		mStatusBarPanel.dispose();
		
		if (mContentView != null) {
			mContentView.dispose();
		}
	}
	
	public int getMode() {
		return mMode;
	}
	
	public void setMode(int mode) {
		if (mMode != mode) {
			mMode = mode;
		}
	}
	
	public void disableAdMode() {
	}
	
	public void updateNavButtonsStates() {
		mControlPanel.updateState();
	}

	/**
	 * Drags are ignored while a custom dialog is open. Otherwise a drag scrolls the content in
	 * normal mode, moves the dragged items in edit mode, or grows the selection field in multi
	 * edit mode, with the field copied to the content view on every move.
	 */
	public void onDragged(int x, int y) {
		if (!isDialogActive()) {
			if (mMode == MODE_NORMAL) {
				mMotionProcessor.onDragged(x, y);				
			} else if (mMode == MODE_EDIT) {
				mEditModeMotionProcessor.onDragged(x, y);
			} else if (mMode == MODE_MULTI_EDIT) {
				mMultiEditingView.onDrag(x, y);
				mContentView.setEditingArea(mMultiEditingView.getField());
			}
		}
	}
	
	/**
	 * Scrolling is armed only when the drag began in the content view and that view has more
	 * content than fits; the velocity is cleared so an old fling does not carry into the new drag.
	 */
	public void setActiveObjectOnStartDrag(int x, int y, int activeTouchObject) {
		// 2 is the touch object returned by onTouchDown for the content view
		if (activeTouchObject == 2 && isCurGridViewScrollable()) {
			mMotionProcessor.resetLinearVelocity();		
			setActiveObject(SCROLL_CONTENT);
		}
	}

	/**
	 * Clicks are ignored while edit mode is finishing. An open dialog receives the click first,
	 * and the name editor mode swallows it. Otherwise any overscroll snaps back, flinging stops,
	 * and the click goes to the first match in this order: address panel, closing an open history
	 * list (which consumes the click), control panel, content view.
	 */
	public void onClick(final int x, final int y) {
		if (mMode != MODE_FINISHING_EDIT) {
			mContentView.disableEditing();
			if (isDialogActive()) {
				// isDialogActive has just checked that the active toast is a GLCustomDialog, so
				// this cast holds.
				GLCustomDialog dialog = (GLCustomDialog) GLBaseZephyrToast.getActiveToast();
				dialog.onClick(x, y);
			} else if (mMode != MODE_NAME_EDITOR) {
				if (mMotionProcessor.isVerticalOverscroll()) {
					mContentView.setScrollY(mMotionProcessor.getExtremeY());
				}
				
				if (mMotionProcessor != null) {
					mMotionProcessor.resetLinearVelocity();
					mMotionProcessor.disableStartDrag();
				}

				if (mAddressPanel.isInside(x, y)) {
					mAddressPanel.onClick(x, y);
				} else if (mAddressPanel.getHistoryState()) {
					mAddressPanel.setHistoryState(false);
				} else if (mControlPanel.isInside(x, y)) {
					mControlPanel.onClick(x, y);
				} else if (mContentView.isInside(x, y)) {
					mContentView.onClick(x, y);	
				}
			}
		}
	}
	
	/**
	 * Returns true only when the press lands in the content view, is not blocked by a dialog, and
	 * the current page is not 0. The mode check and the choice between edit and multi edit then
	 * run later on the GL thread.
	 */
	public boolean onLongClick(final int x, final int y) {
		boolean retVal = false;
		
		if (!isDialogActive() && GLFileManager.getFileManager().getCurrentPage() != 0) {
			if (mMotionProcessor != null) {
				mMotionProcessor.resetLinearVelocity();
				mMotionProcessor.disableStartDrag();
			}
			if (mAddressPanel.isInside(x, y)) {
				mAddressPanel.onClick(x, y);
			} else if (mAddressPanel.getHistoryState()) {
				mAddressPanel.setHistoryState(false);
			} else if (mContentView.isInside(x, y)) {
				retVal = true;
				GLFileManager.getFileManager().runOnGLThread(new Runnable() {

					@Override
					public void run() {
						if (mMode == MODE_NORMAL) {
							// If the content view accepts the long press, the items start
							// dragging. If it declines and the view has items, a multi-selection
							// starts at the press point instead.
							if (mContentView.onLongClick(x, y)) {
								startingEditMode(x, y);
							} else if (!mContentView.isEmpty()){
								startMultiEditMode(x, y);
							}
						}
					}
				});
			}
		} 
		return retVal;
	}
	
	/**
	 * Returns 2 when the press is inside the content view and 0 otherwise;
	 * setActiveObjectOnStartDrag relies on this value. Any running fling is stopped first.
	 */
	public int onTouchDown(int x, int y) {
		int activeTouchObject = 0;
		mMotionProcessor.disableStartDrag();
		mMotionProcessor.resetLinearVelocity();
		if (mContentView.isInside(x, y)) {
			activeTouchObject = 2;
		}
		return activeTouchObject;
	}
	
	/**
	 * Releasing the finger ends whichever edit is active. A drag that is still in its opening
	 * animation is dropped at once by resetEditMode, and the mode check in startingEditMode's
	 * completion then skips startEditMode. The motion processor always receives the release.
	 */
	public void onTouchUp(int x, int y) {
		if (mMode == MODE_EDIT) {
			GLFileManager.getFileManager().runOnGLThread(new Runnable() {
				
				@Override
				public void run() {
					finishingEditMode();
				}
			});
		} else if (mMode == MODE_STARTING_EDIT) {
			resetEditMode();
		} else if (mMode == MODE_MULTI_EDIT) {
			GLFileManager.getFileManager().runOnGLThread(new Runnable() {
				
				@Override
				public void run() {
					stopMultiEditMode();
				}
			});
		}
		mMotionProcessor.touchUp(x, y);
	}
	
	public int getActiveHoveredObject() {
		return mActiveHoveObject;
	}
	
	public int getScrollObject() {
		return mActiveScrollObject;
	}
	
	/**
	 * Records the new scroll object and sets the matching scroll type, 1 for content and 0 for
	 * none. The motion processor is resynced only if one of the two actually changed.
	 */
	private void setActiveObject(int activeObject) {
		boolean isActiveObjectChanged =  mActiveScrollObject != activeObject;
		boolean isScrollTypeChanged = false;
		
		mActiveScrollObject = activeObject;
		
		switch (mActiveScrollObject) {
		case SCROLL_CONTENT:
			isScrollTypeChanged = mMotionProcessor.setScrollType(1);
			break;
		case SCROLL_NONE:
			isScrollTypeChanged = mMotionProcessor.setScrollType(0);
			break;
		}
		
		if (isActiveObjectChanged || isScrollTypeChanged)
			updateMotionProcessor();
	}
	
	/**
	 * After a resize the content is clamped to the scroll extreme allowed by the new height. If
	 * the content no longer needs scrolling, the finger position is reset so no leftover
	 * overscroll is shown.
	 */
	private void updateMotionProcessorOnResize() {
		updateMotionProcessor();
		boolean isResetOverscroll = false;
		if (mActiveScrollObject == SCROLL_CONTENT) {
			mContentView.setScrollY(mMotionProcessor.getExtremeY());
			isResetOverscroll = isCurGridViewScrollable() ? false : true;
		}
		if (isResetOverscroll)
			mMotionProcessor.resetFingerBodyPosition();
	}
	
	/**
	 * Copies the content's full and visible heights and its negated scroll position into the
	 * motion processor. Call it whenever the file list, layout or scroll offset changes outside
	 * the motion processor.
	 */
	public void updateMotionProcessor() {
		mMotionProcessor.setFullHeight(mContentView.getFullHeight());
		mMotionProcessor.setHeight(mContentView.getHeight());
		mMotionProcessor.setYScrollPos(-mContentView.getScrollY());
	}
	
	public void restoreMotionProcessor() {
		mMotionProcessor.resetLinearVelocity();
		mMotionProcessor.disableStartDrag();
		mMotionProcessor.setYScrollPos(-mContentView.getScrollY());
	}
	
	public boolean isCurGridViewScrollable() {
		return mContentView.isScrollable();
	}
	
	public boolean isVerticalActive() {
		return mMotionProcessor.isVerticalActive();
	}
	
	public boolean isHorizontalActive() {
		return mMotionProcessor.isHorizontalActive();
	}
	
	public int getOverscrollTop() {
		return mMotionProcessor.getOverscrollTop();
	}
	
	public int getOverscrollBottom() {
		return mMotionProcessor.getOverscrollBottom();
	}
	
	/**
	 * The selection starts at the long-press point; later drags extend it through onDragged, and
	 * touch up ends it.
	 */
	private void startMultiEditMode(int x, int y) {
		mMultiEditingView.onStart(x, y);
		setMode(MODE_MULTI_EDIT);
	}
	
	private void stopMultiEditMode() {
		mMultiEditingView.onStop();
		setMode(MODE_NORMAL);
	}
	
	/**
	 * Enters MODE_STARTING_EDIT and starts three animations: the content blackout, the edit panel
	 * buttons and the lifted items. The shared counter waits for all three, and the completion
	 * posts startEditMode to the GL thread only if the mode is still MODE_STARTING_EDIT. The
	 * address title shows the dragged file names joined by ", ", so "a.txt" and "b.png" become
	 * "a.txt, b.png".
	 */
	public void startingEditMode(final int x, final int y) {
		setMode(MODE_STARTING_EDIT);
 
		final Runnable run = new Runnable() {
			
			@Override
			public void run() {
				GLFileManager.getFileManager().runOnGLThread(new Runnable() {
					
					@Override
					public void run() {
						if (mMode == MODE_STARTING_EDIT) {
							startEditMode(x, y);
						}
					}
				});
			}
		};
		
		mActiveHoveObject = HOVER_NONE;
		mResetCounter = 0;
		
		// Each increment comes before the animation it covers, so the counter already includes
		// that animation when its onReset calls decrementCounter.
		incrementCounter();
		mContentView.setBlackout(true, new OnTransformListener() {
			
			@Override
			public void onTransform() {}
			
			@Override
			public void onStop() {}
			
			@Override
			public void onReset() {
				decrementCounter(run);
			}
		});
		
		// bit flags of the edit panel buttons to show
		int flag = 36;
		// Further bits are ORed onto the base flag according to how many items are dragged and
		// which page is current. Example: a single item on page 2 gives 36 | 8 | 0x40.
		int size = mContentView.getDraggedItemsInfo().size();
		int curPage = GLFileManager.getFileManager().getCurrentPage();
		if (size == 1) {
			flag |= 8;
		}
		
		if (curPage == 1) {
			flag |= 0x10;
			// Bit 1 is added on page 1 unless exactly one item is dragged and FileHelper.getType
			// reports 18 for it.
			if (!(size == 1 && FileHelper.getType(mContentView.getDraggedItemsInfo().get(0)) 
					== 18)) {
				flag |= 1;
			}
		} else if (curPage == 2 && size == 1) {
			flag |= 0x40;
		}
		
		incrementCounter();
		mEditPanel.turnOnButtons(flag, new OnTransformListener() {
			
			@Override
			public void onTransform() {}
			
			@Override
			public void onStop() {}
			
			@Override
			public void onReset() {
				decrementCounter(run);
			}
		});
		
		incrementCounter();
		mContentView.turnOnActiveItems(new OnTransformListener() {
			
			@Override
			public void onTransform() {}
			
			@Override
			public void onStop() {}
			
			@Override
			public void onReset() {
				decrementCounter(run);
			}
		});
		
		String title = "";
		int i = 0;
		for (File f : mContentView.getDraggedItemsInfo()) {
			if (i > 0) {
				title += ", ";
			}
			title += f.getName();
			i++;
		}
		
		mAddressPanel.updateTitle(title);
	}
	
	/**
	 * Clears scroll targeting, gets the region of the dragged items, and starts the edit motion
	 * processor with the touch point relative to that region's top-left. This keeps the grab point
	 * under the finger while dragging.
	 */
	public void startEditMode(int x, int y) {
		setActiveObject(SCROLL_NONE);
		
		Rectangle rect = mContentView.onStartEditMode();
		mMotionProcessor.disableStartDrag();
		mEditModeMotionProcessor.startEditMode(rect, x - rect.left, y - rect.top);
		setMode(MODE_EDIT);
	}
	
	/**
	 * Starts a second group of animations: the edit panel buttons turn off, the items fly back,
	 * and the blackout fades out. The flight target depends on the last hover: the edit panel
	 * centre, the hovered content slot, or the items' own default positions. finishEditMode then
	 * runs on the GL thread once all of these report onReset.
	 */
	public void finishingEditMode() {
		setMode(MODE_FINISHING_EDIT);
		
		Runnable run = new Runnable() {
			
			@Override
			public void run() {
				GLFileManager.getFileManager().runOnGLThread(new Runnable() {
					
					@Override
					public void run() {
						finishEditMode();
					}
				});
			}
		};
		
		mResetCounter = 0;
		incrementCounter();
		mEditPanel.turnOffButtons(new OnTransformListener() {
			
			@Override
			public void onTransform() {}
			
			@Override
			public void onStop() {}
			
			@Override
			public void onReset() {
				decrementCounter(run);
			}
		});
		
		if (mActiveHoveObject == HOVER_EDIT_PANEL) {
			incrementCounter();
			
			int toX = mEditPanel.getGlobalCenterX();
			int toY = mEditPanel.getGlobalCenterY();
			
			mContentView.returnToSpecPosition(toX, toY, 
					new OnTransformListener() {
				
				@Override
				public void onTransform() {}
				
				@Override
				public void onStop() {}
				
				@Override
				public void onReset() {
					decrementCounter(run);
				}
			});
		} else if (mActiveHoveObject == HOVER_CONTENT) {
			incrementCounter();
			
			mContentView.returnToHoveredPosition(new OnTransformListener() {
				
				@Override
				public void onTransform() {}
				
				@Override
				public void onStop() {}
				
				@Override
				public void onReset() {
					decrementCounter(run);
				}
			});
		} else {
			incrementCounter();
			
			mContentView.returnToDefaultPosition(new OnTransformListener() {
				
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
		
		incrementCounter();
		mContentView.setBlackout(false, new OnTransformListener() {
			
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
	
	/**
	 * Completes the drag by restoring the title, letting the content view finish, and acting on
	 * the last hover before the edit panel is reset. Only the two edit modes are moved back to
	 * normal, so a mode set in the meantime, such as the name editor, is kept.
	 */
	public void finishEditMode() {
		mMotionProcessor.resetLinearVelocity();
		mAddressPanel.resetTitle();
		mContentView.onFinishEditMode();
		dropDown();
		mEditPanel.reset();
		if (mMode == MODE_FINISHING_EDIT || mMode == MODE_EDIT) {
			setMode(MODE_NORMAL);
		}
	}
	
	/**
	 * Dropping on the edit panel passes the dragged files to it. Dropping on a content item opens
	 * the copy/move dialog with that item as destination and clears the hover. With no hover,
	 * nothing happens.
	 */
	private void dropDown() {
		switch (mActiveHoveObject) {
		case HOVER_EDIT_PANEL:
			mEditPanel.dropDown(mContentView.getDraggedItemsInfo());
			break;
		case HOVER_CONTENT:
			showCopyMoveDialog(mContentView.getDraggedItemsInfo(),
					mContentView.getHoveredItemInfo());
			mContentView.resetHover();
			break;
		}
	}
	
	/**
	 * The dialog lists copy then move, since LinkedHashMap keeps insertion order; both actions
	 * receive the same source list and destination.
	 */
	private void showCopyMoveDialog(final ArrayList<File> source, final File destination) {
		Context ctx = FileManager.getFileManager().getContext();
		LinkedHashMap<String, GLButton.OnClickListener> buttonsInfo = 
				new LinkedHashMap<String, GLButton.OnClickListener>();
		
		Resources r = ctx.getResources();
		
		GLButton.OnClickListener copyListener = new GLButton.OnClickListener() {
			
			@Override
			public void onClick() {
				GLFileManager.getFileManager().processCopyFile(source, destination);
			}
		};
		buttonsInfo.put(r.getString(R.string.copy_button), copyListener);
		
		GLButton.OnClickListener moveListener = new GLButton.OnClickListener() {
			@Override
			public void onClick() {
				GLFileManager.getFileManager().processMoveFile(source, destination);
			}
		};
		buttonsInfo.put(r.getString(R.string.move_button), moveListener);
		
		String title = ctx.getResources().getString(R.string.choose_action);
		GLCustomDialog dialog = new GLCustomDialog(ctx, title, buttonsInfo);
		dialog.show();
	}

	/**
	 * Asks the user whether the files go to the control panel's buffer as a copy or a cut. The
	 * list is captured and only read when a button is pressed.
	 */
	public void putFilesToBuffer(final ArrayList<File> files) {
		Context ctx = FileManager.getFileManager().getContext();
		LinkedHashMap<String, GLButton.OnClickListener> buttonsInfo = 
				new LinkedHashMap<String, GLButton.OnClickListener>();
		Resources r = ctx.getResources();
		
		GLButton.OnClickListener copyListener = new GLButton.OnClickListener() {
			
			@Override
			public void onClick() {
				// 0 = copy to buffer
				mControlPanel.putToBuffer(files, 0);
			}
		};
		buttonsInfo.put(r.getString(R.string.copy_button), copyListener);
		
		GLButton.OnClickListener cutListener = new GLButton.OnClickListener() {
			
			@Override
			public void onClick() {
				// 1 = cut to buffer
				mControlPanel.putToBuffer(files, 1);
			}
		};
		buttonsInfo.put(r.getString(R.string.cut_button), cutListener);
		
		String title = ctx.getResources().getString(R.string.choose_action);
		GLCustomDialog dialog = new GLCustomDialog(ctx, title, buttonsInfo);
		dialog.show();
	}
	
	public ArrayList<File> getDraggedItemsInfo() {
		return mContentView.getDraggedItemsInfo();
	}

	public void incrementCounter() {
		synchronized (mResetSyncObject) {
			++mResetCounter;
		}
	}

	/**
	 * Only the call that brings the counter to zero runs the completion, so a group of animations
	 * finishes exactly once. Example: with three animations the counter goes 3, 2, 1, 0, and only
	 * the third onReset runs it.
	 */
	public void decrementCounter(Runnable run) {
		boolean last;
		synchronized (mResetSyncObject) {
			--mResetCounter;
			last = mResetCounter == 0;
		}
		// Run outside the lock: the completion posts to the GL thread, which may itself be
		// waiting for this lock in incrementCounter.
		if (last) {
			run.run();
		}
	}
	
	/**
	 * Returns true, meaning the back press is consumed, in the page change and both main edit
	 * modes, or when a toast was closed. It returns false only when no toast is active, and
	 * closing an open history list alone does not consume the press.
	 */
	public boolean onBackPressed() {
		boolean handled = true;
		if (mMode != MODE_CHANGE_PAGE && mMode != MODE_FINISHING_EDIT &&
		    mMode != MODE_EDIT) {
			mContentView.disableEditing();							
			if (mAddressPanel.getHistoryState()) {
				mAddressPanel.setHistoryState(false);
			}
			GLBaseZephyrToast activeToast = GLBaseZephyrToast.getActiveToast();
			if (activeToast != null) {
				// Custom dialogs handle back themselves, while other toasts are closed directly.
				if (activeToast instanceof GLCustomDialog) {
					activeToast.onBackPressed();
				} else {
					activeToast.forceClose();
				}
			} else {
				handled = false;
			}
		}	
		
		return handled;
	}
	
	/**
	 * Returns every panel, the zoom state, touch lock and scrolling to their start state, and
	 * closes any toast.
	 */
	public void resetAll() {
		mEditPanel.reset();
		mContentView.reset();
		mAddressPanel.reset();
		mControlPanel.reset();
		mZoomHandler.reset();
		mStatusBarPanel.reset();

		GLBaseZephyrToast activeToast = GLBaseZephyrToast.getActiveToast();
		if (activeToast != null) {
			activeToast.forceClose();
		}
		resetMotionProcessor();
		BaseTouchProcessor.resetLockTouch();
		setActiveObject(SCROLL_NONE);
	}
	
	private void resetMotionProcessor() {
		if (mMotionProcessor != null) {
			mMotionProcessor.resetLinearVelocity();
			mMotionProcessor.resetFingerBodyPosition();
			mMotionProcessor.disableStartDrag();
		}
	}
	
	/**
	 * Does nothing outside the three edit-related modes, so it can be called unconditionally, as
	 * resize does.
	 */
	public void resetEditMode() {
		if (mMode == MODE_STARTING_EDIT || mMode == MODE_EDIT 
				|| mMode == MODE_FINISHING_EDIT) {
			mContentView.reset();
			mEditPanel.reset();
			mAddressPanel.resetTitle();
			setMode(MODE_NORMAL);
		}
	}
	
	public boolean isHistoryEmpty() {
		return mAddressPanel.isHistoryEmpty();
	}
	
	/**
	 * Returns null when the address panel has no last directory.
	 */
	public File getLastHistoryDirectory() {
		File file = null;
		String title = mAddressPanel.getLastDirectory();
		if (title != null) {
			file = new File(title);
		}
		return file;
	}
	
	/**
	 * Reloads the current sort folder by filtering the full file list down to the types that
	 * belong to the folder shown in the address bar.
	 */
	public void refreshSortFolder() {
		ArrayList<Integer> fileType = SortFolders.getFileType(getCurrentSortFolder());
		setFiles(GLFileManager.getFileManager().getOpenedDirectory(), FileHelper.filterFilesByType(
				FileHelper.getAllFiles(), fileType));
	}
	
	public int getCurrentSortFolder() {
		String address = mAddressPanel.getAddress();
		return SortFolders.getSortFolderType(address);
	}
	
	/**
	 * Collects every file of the folder's types and shows them under the folder's title. A null
	 * directory is passed to the status bar, and the page change hides the preload dialog when it
	 * ends.
	 */
	public void gotoSortFolder(int sortFolderType) {
		FileManager.getFileManager().showPreloadDialog();
		try {
			// The short sleep comes after showPreloadDialog is called. The dialog is closed again
			// by the page change.
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
		
		final ArrayList<Integer> fileType = SortFolders.getFileType(sortFolderType);
		final String addressTitle = SortFolders.getSortFolderTitle(sortFolderType);
		final ArrayList<File> files = FileHelper.getAllFilesType(fileType);
		initNextContentView(files);	
		startPageChanging(addressTitle, null, files.size());
	}
	
	/**
	 * Hidden files are included according to the preference. The directory's path becomes the
	 * address title once the page change completes.
	 */
	public void openDirectory(File dir) {
		final ArrayList<File> files = FileHelper.getFiles(dir, 
				PreferenceHelper.getInstance().getConfigShowHiddenFiles());
		final String addressTitle = dir.getPath();
		final File newDir = dir;
		
		initNextContentView(files);	
		startPageChanging(addressTitle, newDir, files.size());
	}
	
	/**
	 * Passes -1 as the file count to the status bar for the storage list.
	 */
	public void gotoHome() {
		final String addressTitle = FileManager.getFileManager().
				getResources().getString(R.string.address_panel_root);
		ArrayList<File> stores = Storages.getStorages();
		FileHelper.sortStorageFiles(stores);
		
		initNextHomeContentView(stores);
		startPageChanging(addressTitle, null, -1);
	}
	
	/**
	 * Drops the closed directory from the address history and opens the one before it. Returns
	 * that directory, or null with no page change when the history is now empty; the null address
	 * title makes the page change call closeDirectory on the address panel instead of opening a
	 * path.
	 */
	public File closeDirectory(File dir) {
		mAddressPanel.removeLastDirectory(dir.getPath());
		File file = null;
		String newDirectoryPath = mAddressPanel.getLastDirectory();
		if (newDirectoryPath != null) {
			file = new File(newDirectoryPath);
			ArrayList<File> files = FileHelper.getFiles(file, 
					PreferenceHelper.getInstance().getConfigShowHiddenFiles());			
			
			initNextContentView(files);
			startPageChanging(null, file, files.size());
		}
		return file;
	}
	
	/**
	 * The next view copies the current view's region, so it can be drawn in the same place during
	 * the fade. The storage list is not re-sorted here, because callers sort it with
	 * sortStorageFiles.
	 */
	private void initNextHomeContentView(ArrayList<File> rootFiles) {
		mNextContentView = newHomeContentView();
		mNextContentView.calculateOffset(mFieldRegion.width, mFieldRegion.height);
		mNextContentView.setFiles(rootFiles);
		mNextContentView.resize(mContentView.getRegion());
	}
	
	private void initNextContentView(ArrayList<File> rootFiles) {
		FileHelper.sortFiles(rootFiles);
		mNextContentView = newContentView();
		mNextContentView.calculateOffset(mFieldRegion.width, mFieldRegion.height);
		mNextContentView.setFiles(rootFiles);
		mNextContentView.resize(mContentView.getRegion());
	}
	
	/**
	 * Wraps the address, status bar and navigation updates in one listener so they happen exactly
	 * when the new view takes over.
	 */
	private void startPageChanging(final String addressTitle, final File newDir, final int filesCount) {
		startPageChanging(new OnTransformListener() {	
			@Override
			public void onTransform() {}
			
			@Override
			public void onStop() {}
			
			@Override
			public void onReset() {
				if (addressTitle != null) {
					mAddressPanel.openDirectory(addressTitle);
				} else {
					mAddressPanel.closeDirectory();
				}
				mStatusBarPanel.update(newDir, filesCount);
				updateNavButtonsStates();
			}
		});
	}
	
	/**
	 * When the current view is not zoomed in, the swap happens immediately and the new view keeps
	 * the current scale. Otherwise the current view zooms from 1.0 to 0.85 while fading, and the
	 * new view fades in over PAGE_CHANGE_DURATION. Once both finish, the swap runs on the GL
	 * thread at scale 1.0 and scrolling is reset.
	 */
	private void startPageChanging(final OnTransformListener listener) {
		if (!mContentView.isZoomIn()) {
			mNextContentView.setAlpha(1.0f);
			mNextContentView.setZoomScale(mContentView.getScale());
			mContentView.dispose();
			mContentView = mNextContentView;
			mNextContentView = null;
			if (listener != null) {
				listener.onReset();
			}
			FileManager.getFileManager().hidePreloadDialog();
		} else {	
			setMode(MODE_CHANGE_PAGE);
			mResetCounter = 0;
			
			final Runnable run = new Runnable() {
				
				@Override
				public void run() {
					GLFileManager.getFileManager().runOnGLThread(new Runnable() {
						
						@Override
						public void run() {
					
							// Guards the swap because mNextContentView is set to null after it has
							// been moved into mContentView.
							if (mNextContentView != null) {
								mNextContentView.setAlpha(1.0f);
								mNextContentView.setZoomScale(1.0f);
								mContentView.dispose();
								mContentView = mNextContentView;
								mNextContentView = null;
							}
							if (listener != null) {
								listener.onReset();
							}
							resetMotionProcessor();
							updateMotionProcessor();
	
							setMode(MODE_NORMAL);
						
							FileManager.getFileManager().hidePreloadDialog();
						}
					});
				}	
			};
			
			incrementCounter();		
			mContentView.zoomWithFade(new OnTransformListener() {
				
				@Override
				public void onTransform() {}
				
				@Override
				public void onStop() {}
				
				@Override
				public void onReset() {
					decrementCounter(run);
				}
				
			}, PAGE_CHANGE_DURATION, 1.0f, 
				0.85f, true);
		
			incrementCounter();
			mNextContentView.fade(new OnTransformListener() {
			
				@Override
				public void onTransform() {}
			
				@Override
				public void onStop() {}
			
				@Override
				public void onReset() {
					decrementCounter(run);
				}
			}, PAGE_CHANGE_DURATION, false);
		}
	}
	
	private boolean isDialogActive() {
		GLBaseZephyrToast activeToast = GLBaseZephyrToast.getActiveToast(); 
		return activeToast != null && activeToast instanceof GLCustomDialog;
	}
	
	/**
	 * Adds the action to the extras under "name_editor_mode", so extras must not be null. The
	 * dialog is shown from the Android UI thread.
	 */
	public void showFileNameEditor(int action, final Bundle extras) {
		setMode(MODE_NAME_EDITOR);
		extras.putInt("name_editor_mode", action);
		FileManager.getFileManager().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 25 is the name editor dialog id
				FileManager.getFileManager().showDialog(25, extras);
			}
		});
	}
	
	public void closeFileNameEditor() {
		setMode(MODE_NORMAL);
	}
	
	public void zoomIn(OnTransformListener listener) {
		mZoomHandler.zoomIn(listener);
	}
	
	public void zoomOut(OnTransformListener listener) {
		mZoomHandler.zoomOut(listener);
	}
	
	public void zoomReset() {
		mZoomHandler.reset();
		mContentView.reset();
		mAddressPanel.reset();
		mControlPanel.reset();
		mStatusBarPanel.reset();
	}
	
	/**
	 * Sorts the list in place, opens the directory in the address panel when one is given, and
	 * updates the status bar count. The content view is then refilled and re-laid out at its
	 * current region, and the motion processor is resynced because the full height may have
	 * changed.
	 */
	public void setFiles(File curDir, ArrayList<File> rootFiles) {
		FileHelper.sortFiles(rootFiles);
		
		if (curDir != null) {
			mAddressPanel.openDirectory(curDir.getPath());
		} 
		mStatusBarPanel.update(curDir, rootFiles.size());
		mContentView.setFiles(rootFiles);
		mContentView.resize();

		updateMotionProcessor();
	}
	
	
	public void refreshHistory() {
		mAddressPanel.refreshHistory();
	}
	
	public void refreshBuffer() {
		mControlPanel.refreshBuffer();
	}

	public void refreshFiles(File dir) {
		ArrayList<File> files = FileHelper.getFiles(dir, 
				PreferenceHelper.getInstance().getConfigShowHiddenFiles());
		setFiles(dir, files);
	}
	
	public Set<String> getHistoryStrings() {
		return mAddressPanel == null ? null : mAddressPanel.getHistoryStrings();
	}
	
	public void applyHistory(Set<String> strings) {
		mAddressPanel.applyHistory(strings);
	}
	
	/**
	 * Zooms the content view and the three panels together between ZOOM and 1.0 and fades a
	 * full-screen shadow. zoomOut shows the shadow; zoomIn hides it after its fade ends. The
	 * caller's listener is notified once, when all five animations have reset.
	 */
	class ZoomHandler {
		
		private static final float ZOOM = 0.8f;
		private static final int DURATION = 350;
		/**
		 * True from the start of zoomOut until the shadow fade of zoomIn resets.
		 */
		private boolean mShoulDrawShadow; 
		
		private float mShadowAlpha;
		private Sprite mShadow;
		
		private GLScaleAnimation mScaleAnimation;
		
		public ZoomHandler() {
			mShoulDrawShadow = false;
			mShadowAlpha = 1.0f;
			mShadow = new Sprite(GLFileManager.getTexture(GLTextures.TextureList.TXT_POINT_SHADOW));
		}
		
		public void draw(SpriteBatch spriteBatch, Matrix4 matrix) {
			// Polls the shadow animation once per frame and resets it once it reports it should
			// be, which is how its onReset callbacks get triggered.
			if (mScaleAnimation != null && mScaleAnimation.shouldDraw()) {
				if (mScaleAnimation.shouldReseted()) {
					mScaleAnimation.resetState();
				}
			}
			
			if (mShoulDrawShadow) {
				// The sprite is positioned at -screenHeight by resize and shifted up by half the
				// screen here, so its placement depends on both values.
				matrix.setToTranslation(0, GLFileManager.screenHeight / 2
						- 0.5f, GLFileManager.z);
				spriteBatch.setTransformMatrix(matrix);
				
				Gdx.graphics.getGL20().glEnable(GL20.GL_BLEND);
				spriteBatch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
				spriteBatch.begin();
				mShadow.setColor(1.0f, 1.0f, 1.0f, mShadowAlpha);
				mShadow.draw(spriteBatch);
				spriteBatch.end();
				Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
			}
			
		}
		
		public void resize() {
			mShadow.setSize(GLFileManager.screenWidth, GLFileManager.screenHeight);
			mShadow.setPosition(0, -GLFileManager.screenHeight);
		}

		/**
		 * Scales the duration by the zoom distance relative to a full ZOOM-to-1.0 step of about
		 * 0.2. Example: 0.8 to 1.0 gives 350 ms, and 0.9 to 1.0 gives 175 ms. The sign of the
		 * result follows to - from.
		 */
		public void customGridViewZoom(OnTransformListener listener, float from, float to) {
			int dur = (int) (((to - from) / 0.19999999f) * DURATION);
			
			mContentView.zoom(listener, dur, from, to);
		}
		
		public void zoomIn(final OnTransformListener listener) {
			final float from = ZOOM;
			final float to = 1.0f;
			
			final Runnable run = new Runnable() {
				
				@Override
				public void run() {
					if (listener != null) {
						listener.onReset();
					}
				}
			};
			
			// Starts a new group for the five animations below, which share the outer counter and
			// its lock.
			mResetCounter = 0;
			
			incrementCounter();
			mContentView.zoom(new OnTransformListener() {
				@Override
				public void onTransform() {}
				
				@Override
				public void onStop() {}
				
				@Override
				public void onReset() {
					decrementCounter(run);
				}
			}, DURATION, from, to);
			
			incrementCounter();
			mAddressPanel.zoom(new OnTransformListener() {
				@Override
				public void onTransform() {}
				
				@Override
				public void onStop() {}
				
				@Override
				public void onReset() {
					decrementCounter(run);
				}
			}, DURATION, from, to);
			
			incrementCounter();
			mControlPanel.zoom(new OnTransformListener() {
				@Override
				public void onTransform() {}
				
				@Override
				public void onStop() {}
				
				@Override
				public void onReset() {
					decrementCounter(run);
				}
			}, DURATION, from, to);
			
			incrementCounter();
			mStatusBarPanel.zoom(new OnTransformListener() {
				@Override
				public void onTransform() {}
				
				@Override
				public void onStop() {}
				
				@Override
				public void onReset() {
					decrementCounter(run);
				}
			}, DURATION, from, to);
			
			incrementCounter();
			startAlphaAnimation(new OnTransformListener() {
				@Override
				public void onTransform() {}
				
				@Override
				public void onStop() {}
				
				@Override
				public void onReset() {
					decrementCounter(run);
					// The shadow is hidden only after its fade to alpha 0 completes, so it stays
					// visible during the zoom in.
					mShoulDrawShadow = false;
				}
			}, 1.0f, 0.0f);
		}

		public void zoomOut(final OnTransformListener listener) {
			// The shadow is enabled before its fade from 0 to 1 starts, so it appears at alpha 0
			// and grows with the zoom out.
			mShoulDrawShadow = true;
			final float from = 1.0f;
			final float to = ZOOM;
			
			final Runnable run = new Runnable() {
				
				@Override
				public void run() {
					if (listener != null) {
						listener.onReset();
					}
				}
			};
			
			mResetCounter = 0;
			
			incrementCounter();
			mContentView.zoom(new OnTransformListener() {
				@Override
				public void onTransform() {}
				
				@Override
				public void onStop() {}
				
				@Override
				public void onReset() {
					decrementCounter(run);
				}
			}, DURATION, from, to);
			
			incrementCounter();
			mAddressPanel.zoom(new OnTransformListener() {
				@Override
				public void onTransform() {}
				
				@Override
				public void onStop() {}
				
				@Override
				public void onReset() {
					decrementCounter(run);
				}
			}, DURATION, from, to);
			
			incrementCounter();
			mControlPanel.zoom(new OnTransformListener() {
				@Override
				public void onTransform() {}
				
				@Override
				public void onStop() {}
				
				@Override
				public void onReset() {
					decrementCounter(run);
				}
			}, DURATION, from, to);
			
			incrementCounter();
			mStatusBarPanel.zoom(new OnTransformListener() {
				@Override
				public void onTransform() {}
				
				@Override
				public void onStop() {}
				
				@Override
				public void onReset() {
					decrementCounter(run);
				}
			}, DURATION, from, to);
			
			incrementCounter();
			startAlphaAnimation(new OnTransformListener() {
				@Override
				public void onTransform() {}
				
				@Override
				public void onStop() {}
				
				@Override
				public void onReset() {
					decrementCounter(run);
				}
			}, 0.0f, 1.0f);
		}
		
		/**
		 * Resets any shadow animation still running before replacing it. The new animation's scale
		 * is copied into mShadowAlpha on every transform step, and the given listener is notified
		 * on reset.
		 */
		private void startAlphaAnimation(final OnTransformListener listener,
				float from, float to) {
			mShadowAlpha = from;
			if (mScaleAnimation != null && mScaleAnimation.shouldDraw()) {
				mScaleAnimation.resetState();
			}
			
			mScaleAnimation = new GLScaleAnimation(DURATION, from, to);
			mScaleAnimation.setOnTransformListener(new OnTransformListener() {
				@Override
				public void onTransform() {
					mShadowAlpha = mScaleAnimation.getScale();
				}
				
				@Override
				public void onStop() {}
				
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
		 * Interrupts any shadow animation, then sets the shadow back to fully opaque and hidden.
		 */
		public void reset() {
			if (mScaleAnimation != null) {
				mScaleAnimation.interrupt();
			}
			mShadowAlpha = 1.0f;
			mShoulDrawShadow = false;
		} 
	} 
}
