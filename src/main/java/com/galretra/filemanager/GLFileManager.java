/*
 * Draws a file browser through libGDX: each frame renders a cached background and then the
 * GLContainer, and touch callbacks from BaseTouchProcessor are passed on to the container. It
 * tracks the page shown (home, storage folder or sort folder), the opened directory and its
 * storage root, and all navigation methods keep these three in step. Work from other threads is
 * queued with runOnGLThread and run at the start of the next render, under the render lock. A
 * StorageObserver refreshes the view by page, and a SingleFileObserver on the opened directory
 * sets a static flag that render polls. Copy, move, zip and unzip run on a BaseMergeThread kept in
 * one field so the back key can stop it, and create must run before other calls because init
 * builds the container, caches and textures.
 */
package com.galretra.filemanager;

import android.content.Context;
import android.os.Bundle;
import android.os.FileObserver;
import android.text.TextPaint;
import android.util.Log;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteCache;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.galretra.filemanager.buttons.GLButton;
import com.galretra.filemanager.content.GLBaseContentItem;
import com.galretra.filemanager.dialog.GLConfirmDialog;
import com.galretra.filemanager.dialog.GLZephyrToast;
import com.galretra.filemanager.fileoperations.BaseMergeThread;
import com.galretra.filemanager.fileoperations.CopyThread;
import com.galretra.filemanager.fileoperations.FileHelper;
import com.galretra.filemanager.fileoperations.StorageObserver;
import com.galretra.filemanager.fileoperations.Storages;
import com.galretra.filemanager.fileoperations.UnzipThread;
import com.galretra.filemanager.fileoperations.ZipThread;
import com.galretra.filemanager.textures.GLTextures;
import com.galretra.filemanager.view.Rectangle;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class GLFileManager implements ApplicationListener,
		BaseTouchProcessor.Callbacks {

	private SpriteCache mSpriteCache;
	/**
	 * Holds one cached sprite, the full-screen background, which layoutBG rebuilds on every
	 * resize.
	 */
	private SpriteCache mBGCache;
	/**
	 * Id returned by endCache in layoutBG and drawn each frame in render.
	 */
	private int mBGCacheId;

	private SpriteBatch mSpriteBatch;
	/**
	 * Static so that getTexture, getIconTexture and the other static accessors work for any
	 * caller; null until init runs.
	 */
	private static GLTextures glTextures;
	private static GLFonts glFonts;
	private BaseTouchProcessor mTouchProcessor;
	private StorageObserver mStoragesObserver;
	private GLContainer mContainer;
	private BitmapFont font;

	private Matrix4 mMatrix;
	private Object mRenderLock;

	private Context mContext;

	/**
	 * Depth at which a screen-sized plane exactly fills the camera view; set in resize and used in
	 * the render translation.
	 */
	public static float z;
	public static int screenWidth;
	public static int screenHeight;

	/**
	 * Set under sGLFileManagerLock in the constructor but read without it in getFileManager.
	 */
	private static GLFileManager sGLFileManager = null;
	private static final Object sGLFileManagerLock = new Object();

	/**
	 * Pixels taken off the container's height; changed only when a resize queued by
	 * shiftContainerNoCheck is applied.
	 */
	private int mShiftHeight;

	/**
	 * Tasks added from any thread and drained at the start of each render.
	 */
	private Collection<Runnable> mToGLThread;

	private boolean DEBUG = false;

	/**
	 * Values of mCurrentPage; the field starts at 0, so a new instance is on HOME_PAGE.
	 */
	public static final int HOME_PAGE = 0;
	public static final int STORAGE_FOLDER = 1;
	public static final int SORT_FOLDER = 2;

	private int mCurrentPage;

	// Storage root of the opened directory; null outside storage folders
	private File mActiveStorage;
	/**
	 * Directory listed on STORAGE_FOLDER; every path to HOME_PAGE or SORT_FOLDER sets it to null.
	 */
	private File mOpenedDirectory;

	/**
	 * Watches only the opened directory; each open replaces it after stopping the old one.
	 */
	private SingleFileObserver mCurrentDirectoryObserver;

	/**
	 * Last started file operation; starting another overwrites it without checking whether the
	 * previous one finished.
	 */
	private BaseMergeThread mMergeThread = null;

	/**
	 * Durations handed to GLZephyrToast; the one-argument showToast uses TOAST_ERROR_DURATION for
	 * every message.
	 */
	public static final int TOAST_DURATION = 3000;
	public static final int TOAST_ERROR_DURATION = 1500; // set up 1.5 sec here

	public GLFileManager() {
		mRenderLock = new Object();
		// Wrapped so adds from other threads and the drain in performInGLThread share one lock.
		mToGLThread = Collections.synchronizedCollection(new ArrayList<Runnable>());
		synchronized (sGLFileManagerLock) {
			sGLFileManager = this;
		}
		// Needs the FileManager singleton to exist before this listener is built.
		mContext = FileManager.getFileManager().getContext();
	}

	@Override
	public void create() {
		init();
	}

	private void init() {
		glFonts = new GLFonts(FileManager.getFileManager().getGeneralFont());
		glTextures = new GLTextures();
		// Icon size depends on whether the grid layout preference is on.
		GLBaseContentItem.refreshIconSize(PreferenceHelper.getInstance().getConfigShowGrid());

		mSpriteBatch = new SpriteBatch();
		// Capacity of 10000 sprites for the container's cached content, without an index buffer.
		mSpriteCache = new SpriteCache(10000, false);
		mBGCache = new SpriteCache();
		mMatrix = new Matrix4();

		GL20 gl = Gdx.graphics.getGL20();
		gl.glClearColor(0, 0, 0, 0);

		mTouchProcessor = new BaseTouchProcessor(this);
		mContainer = new GLContainer();

		// Starts on the home page with no directory opened.
		mActiveStorage = null;
		mOpenedDirectory = null;

		FileManager.getFileManager().updateCapacityView();
		mContainer.updateNavButtonsStates();

		// modify may run on the observer's thread, so GL work is posted: on SORT_FOLDER the buffer
		// is refreshed at once and the sort folder and history are reloaded on the GL thread; on
		// other pages refreshView or refreshStorages post their own work.
		mStoragesObserver = new StorageObserver(
				new StorageObserver.ModifyListener() {

					@Override
					public void modify() {
						if (getCurrentPage() == SORT_FOLDER) {
							mContainer.refreshBuffer();

							GLFileManager.this.runOnGLThread(new Runnable() {

								@Override
								public void run() {
									refreshSortFolder();
									mContainer.refreshHistory();
								}
							});
						} else {
							if (getCurrentPage() == HOME_PAGE) {
								refreshView();
							} else {
								refreshStorages();
							}
							mContainer.refreshBuffer();
							GLFileManager.this.runOnGLThread(new Runnable() {

								@Override
								public void run() {
									mContainer.refreshHistory();
								}
							});
						}
					}
				});

		mStoragesObserver.startWatching();
	}

	@Override
	public void render() {
		synchronized (mRenderLock) {
			// Queued tasks run before drawing so page changes they make show in this very frame.
			performInGLThread();
			if (Gdx.graphics.isGL20Available()) {
				Gdx.graphics.getGL20().glClear(GL10.GL_COLOR_BUFFER_BIT);
			} else
				Gdx.graphics.getGL10().glClear(GL10.GL_COLOR_BUFFER_BIT);
			// The camera sits at y 0, so shifting down by half the height centres drawing
			// coordinates 0..screenHeight on the view, and z pushes the plane to where it fills
			// the screen.
			mMatrix.setToTranslation(0, -screenHeight / 2, z);
			// Blending is on only while the background is drawn.
			Gdx.graphics.getGL20().glEnable(GL20.GL_BLEND);
			mBGCache.setTransformMatrix(mMatrix);
			mBGCache.begin();
			mBGCache.draw(mBGCacheId);
			mBGCache.end();
			Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
			// The flag is set from the file observer's thread and polled here once per frame. It
			// is reset before the refresh, so a change during the reload causes one more.
			if (SingleFileObserver.isUpdated && mOpenedDirectory != null) {
				SingleFileObserver.isUpdated = false;
				refreshFiles();
			}
			// The container is drawn with the same matrix, on top of the background.
			mContainer.draw(mSpriteBatch, mSpriteCache, mMatrix);

			if (DEBUG) {
				mSpriteBatch.setTransformMatrix(mMatrix);
				mSpriteBatch.begin();
				font.draw(mSpriteBatch, "fps: " + Gdx.graphics.getFramesPerSecond(),
						20, screenHeight - 20);
				mSpriteBatch.end();
			}
		}
	}

	@Override
	public void resize(int width, int height) {
		screenHeight = height;
		screenWidth = width;
		// 45 is the vertical field of view in degrees.
		PerspectiveCamera cam = new PerspectiveCamera(45, width, height);
		cam.near = 1;
		cam.far = 2000;
		// Camera is centred on x and looks straight down negative z, so screen x maps to world x
		// unchanged.
		cam.position.set(width / 2.f, 0, 0);
		cam.lookAt(width / 2.f, 0, -1);
		cam.update();

		// Half of 45 degrees is PI/8. For 480x800 this gives -(240/0.4142) = -579.4, and scaling
		// by 800/480 gives -965.7, which equals -(400/0.4142): the distance where half the height
		// fills half the view. The far plane of 2000 holds this for heights up to about 1656
		// pixels.
		z = -(float) (width / 2.f / Math.tan(Math.PI / 8));
		z = (float) height / width * z;

		mSpriteCache.setProjectionMatrix(cam.combined);
		mBGCache.setProjectionMatrix(cam.combined);
		mSpriteBatch.setProjectionMatrix(cam.combined);

		// Rebuilt because both the size and the portrait or landscape texture may have changed.
		layoutBG();

		// The container gets the full width and the height minus the current shift.
		mContainer.resize(new Rectangle(0, 0, screenWidth, screenHeight
				- mShiftHeight));
	}

	/**
	 * Does nothing when the height is already applied or before create has built the container.
	 */
	public void shiftContainer(final int height) {
		if (mShiftHeight == height)
			return;
		if (mContainer == null)
			return;
		shiftContainerNoCheck(height);

	}

	/**
	 * The resize waits until the container's mode returns to 0; the wait runs on a separate thread
	 * so render keeps running and the mode can change, then the resize is posted back to the GL
	 * thread.
	 */
	private void shiftContainerNoCheck(final int height) {
		runOnGLThread(new Runnable() {

			@Override
			public void run() {
				new Thread() {
					@Override
					public void run() {
						while (mContainer.getMode() != 0) {
						}
						runOnGLThread(new Runnable() {
							@Override
							public void run() {
								// The shift is recorded only when applied, so repeated calls
								// before then each start another waiting thread.
								mShiftHeight = height;
								mContainer.resize(new Rectangle(0, 0,
										screenWidth, screenHeight - height));
							}
						});
					}
				}.start();
			}
		});
	}

	@Override
	public void pause() {
		// History is saved here and read back in resume.
		PreferenceHelper.getInstance().saveHistory(getHistoryStrings());
		new Thread(new Runnable() {

			@Override
			public void run() {
				Texture.preloadAllTextures(Gdx.app);
			}
		}).start();

		Texture.freeAllTextures(Gdx.app);

		if (mTouchProcessor != null) {
			mTouchProcessor.pause();
		}
	}

	@Override
	public void resume() {
		// The Android view group is cleared on the UI thread only when the container's mode is 0.
		if (mContainer != null
				&& mContainer.getMode() == 0) {
			FileManager.getFileManager().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					FileManager.getFileManager().clearViewGroup();
				}
			});
		}

		Texture.invalidateAllTextures(Gdx.app);

		if (mTouchProcessor != null) {
			mTouchProcessor.resume();
		}
		// Restores the history saved in pause.
		mContainer.applyHistory(PreferenceHelper.getInstance().restoreHistory());

	}

	@Override
	public void dispose() {
		mContainer.dispose();
		mSpriteBatch.dispose();
		glTextures.dispose();
		// Ends the storage watch started at the end of init.
		mStoragesObserver.stopWatching();
	}

	/**
	 * Callable from any thread; the task runs at the start of the next frame while the render lock
	 * is held.
	 */
	public void runOnGLThread(Runnable run) {
		mToGLThread.add(run);
	}

	/**
	 * Tasks run in the order they were added, then all are removed; adds from other threads wait
	 * until the drain ends.
	 */
	private void performInGLThread() {
		synchronized (mToGLThread) {
			for (Runnable r : mToGLThread) {
				r.run();
			}
			mToGLThread.clear();
		}
	}

	public static Texture getTexture(GLTextures.TextureList id) {
		return glTextures.getTexture(id);
	}

	public static TextureRegion getIconTexture(int category) {
		return glTextures.getIconContainer().getIconTexture(category);
	}

	public static TextureRegion getSortIconTexture(int category) {
		return glTextures.getIconContainer().getSortIconTexture(category);
	}

	public static TextPaint getFont(int font) {
		return glFonts.getFontPaint(font);
	}

	/**
	 * Returns null until the first instance is constructed.
	 */
	public static GLFileManager getFileManager() {
		return sGLFileManager;
	}

	/**
	 * One sprite stretched over the whole screen, using the whole texture as its source; the
	 * texture chosen follows the device orientation.
	 */
	private void layoutBG() {
		mBGCache.clear();
		mBGCache.beginCache();
		Texture toDraw = getTexture(FileManager.getFileManager()
				.isLandscapeMode() ? GLTextures.TextureList.TXT_BG_LAND
				: GLTextures.TextureList.TXT_BG_PORT);
		mBGCache.add(toDraw, 0, 0, screenWidth, screenHeight, 0, 0,
				toDraw.getWidth(), toDraw.getHeight(), false,
				false);
		mBGCacheId = mBGCache.endCache();
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	/**
	 * Ignored in container mode 5 or for null. A path that is not an existing directory leaves the
	 * page and directory unchanged, yet the observer block below still restarts the watch on the
	 * previous directory when there is one.
	 */
	public void openDirectory(File dir) {
		if (mContainer.getMode() == 5) {
			return;
		}
		if (dir == null) {
			return;
		}
		if (dir.exists() && dir.isDirectory()) {
			mActiveStorage = Storages.getStorageFor(dir);
			mOpenedDirectory = dir;
			mContainer.openDirectory(dir);
			// The capacity view is refreshed only when entering the storage page, not when moving
			// between folders on it.
			if (mCurrentPage != STORAGE_FOLDER) {
				mCurrentPage = STORAGE_FOLDER;
				FileManager.getFileManager().updateCapacityView();
			} else {
				mCurrentPage = STORAGE_FOLDER;
			}
		}
		if (mOpenedDirectory != null) {
			if (mCurrentDirectoryObserver != null) {
				mCurrentDirectoryObserver.stopWatching();
			}
			mCurrentDirectoryObserver = new SingleFileObserver(
					mOpenedDirectory.getAbsolutePath());
			mCurrentDirectoryObserver.startWatching();
		} else {
			if (mCurrentDirectoryObserver != null) {
				mCurrentDirectoryObserver.stopWatching();
			}
		}
	}

	/**
	 * The container returns the directory to show after closing this one; null means go home, and
	 * then no new observer is started.
	 */
	private void closeDirectory() {
		if (mOpenedDirectory == null) {
			return;
		}

		if (mOpenedDirectory.exists() && mOpenedDirectory.isDirectory()) {
			mOpenedDirectory = mContainer.closeDirectory(mOpenedDirectory);
			if (mCurrentDirectoryObserver != null) {
				mCurrentDirectoryObserver.stopWatching();
			}
			if (mOpenedDirectory == null) {
				gotoHome();
			} else {
				mActiveStorage = Storages.getStorageFor(mOpenedDirectory);
				mCurrentDirectoryObserver = new SingleFileObserver(
						mOpenedDirectory.getAbsolutePath());
				mCurrentDirectoryObserver.startWatching();
			}
		}
	}

	/**
	 * Compares names case-insensitively against the opened directory's listing, honouring the
	 * hidden-files preference, so "Photos" matches "photos".
	 */
	public boolean fileExists(String name) {
		for (File f : FileHelper.getFiles(mOpenedDirectory,
				PreferenceHelper.getInstance().getConfigShowHiddenFiles())) {
			if (name.equalsIgnoreCase(f.getName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(int x, int y) {
		mContainer.onClick(x, y);
	}

	@Override
	public boolean onLongClick(int x, int y) {
		return mContainer.onLongClick(x, y);
	}

	@Override
	public void onStartSingleDrag(int x, int y, int activeTouchObject,
			boolean isPageSwiping, boolean isAccelerated) {
		mContainer.setActiveObjectOnStartDrag(x, y, activeTouchObject);
	}

	@Override
	public void onTouchUp(int x, int y) {
		mContainer.onTouchUp(x, y);
	}

	@Override
	public void onDoubleTouchUp() {

	}

	@Override
	public void onStartDoubleDrag(int startx1, int starty1, int startx2,
			int starty2) {

	}

	@Override
	public int onTouchDown(int x, int y) {
		int res = mContainer.onTouchDown(x, y);
		// Scrolling is enabled only when the container returns 2 and the current grid can scroll;
		// the result goes back to the touch processor unchanged.
		mTouchProcessor.setDiScroll(res == 2 && mContainer.isCurGridViewScrollable());
		return res;
	}

	@Override
	public void onDoubleDragged(int x1, int y1, int x2, int y2) {

	}

	@Override
	public void onSingleDragged(int x, int y) {
		mContainer.onDragged(x, y);
	}

	/**
	 * Order matters: a running file operation is stopped first, then the container may consume the
	 * key, and only then does the page decide; on home with history the last directory is
	 * reopened.
	 */
	public void onBackPressed() {
		if (killMergeProcess()) {
			return;
		} else if (mContainer.onBackPressed()) {
			return;
		} else if (mCurrentPage == STORAGE_FOLDER) {
			if (!mContainer.isHistoryEmpty()) {
				closeDirectory();
			}
		} else if (mCurrentPage == SORT_FOLDER) {
			gotoHome();
		} else if (mCurrentPage == HOME_PAGE && !mContainer.isHistoryEmpty()) {
			openDirectory(mContainer.getLastHistoryDirectory());
		}
	}

	public void homeKeyHandling() {
		mContainer.resetAll();
	}

	/**
	 * Synchronized so toasts from several threads are built one at a time.
	 */
	public synchronized void showToast(String text, int duration) {
		final GLZephyrToast toast = new GLZephyrToast(mContext, text);
		toast.show(null, duration);
	}

	public void creatingNewFolder() {
		if (mCurrentPage == STORAGE_FOLDER) {
			// Editor mode 0 with empty parameters, offered only on the storage page where a
			// directory is open.
			mContainer.showFileNameEditor(0,
					new Bundle());
		}
	}

	public void closeFileNameEditor() {
		mContainer.closeFileNameEditor();
	}

	/**
	 * Deletion runs only after the dialog's positive button; an empty list shows no dialog.
	 */
	public void removeFile(final ArrayList<File> list) {
		if (list.isEmpty()) {
			return;
		}
		String message = mContext.getResources().getString(
				R.string.uninstall_file_confirm);
		GLButton.OnClickListener positiveListener = new GLButton.OnClickListener() {

			@Override
			public void onClick() {
				// Stays true only if every deletion succeeds; for results ok, fail, ok it goes
				// true, false, false.
				boolean isSuccessDeled = true;
				for (File file : list) {
					// The delete is called before the flag test, so files after a failure are
					// still deleted.
					if (FileHelper.deleteDirectory(file) && isSuccessDeled) {
						isSuccessDeled = true;
					} else {
						isSuccessDeled = false;
					}
				}
				// The success toast needs every file deleted, but the capacity view, buffer and
				// history below are refreshed either way.
				if (isSuccessDeled) {
					GLFileManager.this.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							if (mCurrentPage == SORT_FOLDER) {
								refreshSortFolder();
							}
							String message = mContext.getResources().getString(
									R.string.file_delete_success);
							showToast(message);
						}
					});
				}

				FileManager.getFileManager().updateCapacityView();
				mContainer.refreshBuffer();
				GLFileManager.this.runOnGLThread(new Runnable() {

					@Override
					public void run() {
						mContainer.refreshHistory();
					}
				});
			}

		};
		GLButton.OnClickListener negativeListener = new GLButton.OnClickListener() {

			@Override
			public void onClick() {

			}
		};
		GLConfirmDialog dialog = new GLConfirmDialog(
				mContext,
				message,
				GLConfirmDialog.build(mContext, positiveListener,
						negativeListener));
		dialog.show();
	}

	public void renamingFile(final File file) {
		Bundle params = new Bundle();
		params.putString("name_editor_file", file.getPath());
		// Editor mode 1, with the file path under the key the editor reads.
		mContainer.showFileNameEditor(1, params);
	}

	public void putFilesToBuffer(final ArrayList<File> files) {
		mContainer.putFilesToBuffer(files);
	}

	public void processCopyFile(List<File> files, File destDir) {
		copyFile(files, destDir, false);
	}

	public void processMoveFile(List<File> files, File destDir) {
		copyFile(files, destDir, true);
	}

	/**
	 * Copy and move share CopyThread; isMove selects the move behaviour.
	 */
	private void copyFile(List<File> files, File destDir, boolean isMove) {
		mMergeThread = new CopyThread("copy", files, destDir,
				isMove);
		mMergeThread.start();
	}

	public void zippingFile(final ArrayList<File> sourcePaths, File destPath) {
		Bundle params = new Bundle();
		// Bundle holds strings, so the files are passed as their paths.
		ArrayList<String> listStr = new ArrayList<String>();
		for (File f : sourcePaths) {
			listStr.add(f.getPath());
		}
		params.putStringArrayList("name_editor_source", listStr);
		params.putString("name_editor_file", destPath.getPath());
		// Editor mode 2 lets the user choose the archive name before zipping.
		mContainer.showFileNameEditor(2, params);
	}

	/**
	 * Unzipping starts only after confirmation; cancelling does nothing.
	 */
	public void unzippingFile(final File source, final File destPath) {
		String message = mContext.getResources().getString(
				R.string.unzip_confirm);
		GLButton.OnClickListener positiveListener = new GLButton.OnClickListener() {

			@Override
			public void onClick() {
				unzipFile(source, destPath);
			}
		};
		GLButton.OnClickListener negativeListener = new GLButton.OnClickListener() {

			@Override
			public void onClick() {

			}
		};
		GLConfirmDialog dialog = new GLConfirmDialog(
				mContext,
				message,
				GLConfirmDialog.build(mContext, positiveListener,
						negativeListener));
		dialog.show();
	}

	private void unzipFile(File source, File destPath) {
		mMergeThread = new UnzipThread("unzip",
				source, destPath);
		mMergeThread.start();
	}

	public void zipFile(final ArrayList<File> sourcePaths, File destPath,
			String fileName) {
		mMergeThread = new ZipThread("zip",
				sourcePaths, destPath, fileName);
		mMergeThread.start();
	}

	public void renameFile(final File f, String name) {
		// Read before the rename, because afterwards the old path no longer names the file.
		final boolean isDir = f.isDirectory();
		if (FileHelper.renameFile(f, name)) {
			runOnGLThread(new Runnable() {

				@Override
				public void run() {
					if (mCurrentPage == SORT_FOLDER) {
						refreshSortFolder();
					}
					String message = mContext.getResources().getString(
							isDir ? R.string.folder_rename_success
									: R.string.file_rename_success);
					showToast(message);
				}
			});
		} else {
			showToast(mContext.getResources().getString(
					R.string.file_rename_error));
		}
	}

	public void createNewFolder(String newFolderName) {
		// mkdir creates one level only, so it fails when the name already exists or the parent is
		// gone; on success the new folder is opened.
		File newFolder = new File(mOpenedDirectory.getAbsolutePath() + "/"
				+ newFolderName);
		if (newFolder.mkdir()) {
			openDirectory(newFolder);
		} else {
			showToast(mContext.getResources().getString(
					R.string.folder_not_created));
		}
	}

	public GLContainer getContainer() {
		return mContainer;
	}

	/**
	 * Reopens the current page on the GL thread so its listing is reloaded.
	 */
	public void refreshView() {
		runOnGLThread(new Runnable() {

			@Override
			public void run() {
				if (mCurrentPage == STORAGE_FOLDER) {
					openDirectory(mOpenedDirectory);
				} else if (mCurrentPage == SORT_FOLDER) {
					gotoSortFolder(mContainer.getCurrentSortFolder());
				} else {
					mContainer.gotoHome();
				}
			}
		});
	}

	public void refreshStorages() {
		runOnGLThread(new Runnable() {

			@Override
			public void run() {
				// Leaves the storage page once its storage root can no longer be read, as after
				// removal.
				if (mCurrentPage == STORAGE_FOLDER
						&& !mActiveStorage.canRead()) {
					gotoHome();
				}
			}
		});

	}

	public void refreshSortFolder() {
		if (mCurrentPage == SORT_FOLDER) {
			mContainer.refreshSortFolder();
		}
	}

	public File getActiveStorage() {
		return mActiveStorage;
	}

	/**
	 * Goes to the parent folder, or home when already at a storage root; ignored in container mode
	 * 5.
	 */
	public void gotoUpDirectory() {
		if (mContainer.getMode() == 5) {
			return;
		}

		if (mCurrentPage == STORAGE_FOLDER) {
			if (!Storages.isStorage(mOpenedDirectory)) {
				openDirectory(mOpenedDirectory.getParentFile());
			} else {
				gotoHome();
			}
		} else if (mCurrentPage == SORT_FOLDER) {
			gotoHome();
		}
	}

	public void gotoHome() {
		// Only acts when not already home. The directory observer keeps running, but render
		// ignores its flag while mOpenedDirectory is null.
		if (mCurrentPage != HOME_PAGE) {
			mCurrentPage = HOME_PAGE;
			mActiveStorage = null;
			mOpenedDirectory = null;
			FileManager.getFileManager().updateCapacityView();
			mContainer.gotoHome();
		}
	}

	public void gotoSortFolder(int sortFolder) {
		// Resets even when that sort folder is already shown, so calling it reloads the page.
		mCurrentPage = SORT_FOLDER;
		mActiveStorage = null;
		mOpenedDirectory = null;
		FileManager.getFileManager().updateCapacityView();
		mContainer.gotoSortFolder(sortFolder);
	}

	public void gotoSD() {
		// Jumps from a subfolder back to its storage root; at the root or off the storage page it
		// does nothing.
		if (mCurrentPage == STORAGE_FOLDER && !Storages.isStorage(mOpenedDirectory)) {
			openDirectory(mActiveStorage);
		}
	}

	public File getOpenedDirectory() {
		return mOpenedDirectory;
	}

	/**
	 * Returns true only when a stop was issued, which lets onBackPressed consume the key.
	 */
	public boolean killMergeProcess() {
		if (mMergeThread != null && !mMergeThread.isFinish()) {
			mMergeThread.stop();
			return true;
		}
		return false;
	}

	public boolean isHistoryEmpty() {
		// Any page other than home counts as having history.
		if (mCurrentPage != HOME_PAGE) {
			return false;
		}
		return mContainer.isHistoryEmpty();
	}

	public void refreshFiles() {
		// The home page has no file list to refresh.
		if (mCurrentPage != HOME_PAGE) {
			if (mCurrentPage == SORT_FOLDER) {
				mContainer.refreshSortFolder();
			} else {
				mContainer.refreshFiles(mOpenedDirectory);
			}
		}
	}

	public void showToast(String string) {
		showToast(string, GLFileManager.TOAST_ERROR_DURATION);
	}

	/**
	 * Null before create has built the container.
	 */
	public Set<String> getHistoryStrings() {
		if (mContainer == null)
			return null;
		return mContainer.getHistoryStrings();
	}

	static class SingleFileObserver extends FileObserver {

		private static final String TAG = "SingleFileObserver";
		/**
		 * Only entries created, deleted or moved in or out trigger a refresh; changes to file
		 * contents do not.
		 */
		private static final int CHANGES_ONLY_MASK = FileObserver.MOVED_FROM
				| FileObserver.MOVED_TO | FileObserver.CREATE
				| FileObserver.DELETE;
		/**
		 * Static and shared, so any observer instance sets the one flag that render clears.
		 */
		public static volatile boolean isUpdated;

		public SingleFileObserver(String path) {
			super(path, CHANGES_ONLY_MASK);
		}

		@Override
		public void onEvent(int event, String path) {
			// Events without a path are ignored.
			if (path == null) {
				return;
			}
			Log.i(TAG, getEventString(event) + ": " + path);
			isUpdated = true;
		}

		/**
		 * For logging only; an event value with extra bits set matches no case and logs UNKNOWN.
		 */
		private String getEventString(int event) {
			String eventString = "UNKNOWN";

			switch (event) {
			case ACCESS:
				eventString = "ACCESS";
				break;

			case ATTRIB:
				eventString = "ATTRIB";
				break;

			case CLOSE_NOWRITE:
				eventString = "CLOSE_NOWRITE";
				break;

			case CLOSE_WRITE:
				eventString = "CLOSE_WRITE";
				break;

			case CREATE:
				eventString = "CREATE";
				break;

			case DELETE:
				eventString = "DELETE";
				break;

			case DELETE_SELF:
				eventString = "DELETE_SELF";
				break;

			case MODIFY:
				eventString = "MODIFY";
				break;

			case MOVED_FROM:
				eventString = "MOVED_FROM";
				break;

			case MOVED_TO:
				eventString = "MOVED_TO";
				break;

			case MOVE_SELF:
				eventString = "MOVE_SELF";
				break;

			case OPEN:
				eventString = "OPEN";
				break;
			}

			return eventString;
		}
	}
}
