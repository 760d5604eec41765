/*
 * Builds the app's screen from three layers: a GL view for the file pages, an empty frame above it
 * for Android views, and an ad banner pinned to the bottom. A custom title bar holds the capacity
 * view. A static reference to the running activity lets GL-side code reach it through
 * getFileManager and call back for dialogs, fonts, intents, the capacity view and the preload
 * dialog. Work on the GL scene is posted with runOnGLThread and work on Android views with
 * runOnUiThread, so callers on other threads reach the right one. Dialogs are requested by numeric
 * id and filled with the listener from setDialogListener each time they are shown.
 */
package com.galretra.filemanager;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.galretra.filemanager.content.GLBaseContentItem;
import com.galretra.filemanager.dialog.NameEditorDialog;
import com.galretra.filemanager.dialog.PreloadDialog;
import com.galretra.filemanager.fileoperations.FileHelper;
import com.galretra.filemanager.fileoperations.Storages;
import com.galretra.filemanager.social.AuthDialog;
import com.galretra.filemanager.social.ChooseAlbumsDialog;
import com.galretra.filemanager.social.ChooseNetworkDialog;
import com.galretra.filemanager.social.CreateAlbumDialog;
import com.galretra.filemanager.social.DialogListener;
import com.galretra.filemanager.view.CapacityView;
import com.galretra.filemanager.view.MenuCheckboxItem;
import com.mad.ad.AdRequest;
import com.mad.ad.AdStaticView;
import com.mad.ad.Dimension;

import java.io.File;

/**
 * The launcher activity: hosts the GL file manager, the capacity view in the title bar and the
 * Android dialogs that the GL code asks for by id.
 */
public class FileManager extends AndroidApplication {

	private static final String TAG = "FileManager";

	private static final String AD_PARTNER_ID = "YOUR_AD_PARTNER_ID";

	private static final String AD_SPACE_ID = "YOUR_AD_SPACE_ID";

	/**
	 * Set in onCreate to the newest instance; getFileManager returns null until the first onCreate
	 * has run.
	 */
	private static FileManager sFileManager;

	private GLFileManager mGLFileManager;
	private CapacityView mCapacityView;
	private FrameLayout mViewGroup;
	private AdStaticView mBanner;
	private PreloadDialog mPreloadDialog;
	private DialogListener mDialogListener;

	public static FileManager getFileManager() {
		return sFileManager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the GL view is built, so getFileManager returns this activity during the
		// setup below.
		sFileManager = this;
		Storages.update();

		// The custom-title feature must be requested before setContentView, which is why the title
		// layout is attached only after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		mGLFileManager = new GLFileManager();
		FrameLayout root = new FrameLayout(this);
		// initializeForView creates the GL surface for mGLFileManager as the bottom layer of root;
		// mViewGroup and the banner are drawn above it in the order they are added.
		root.addView(initializeForView(mGLFileManager, true));
		mViewGroup = new FrameLayout(this);
		root.addView(mViewGroup);
		mBanner = new AdStaticView(this, Dimension.MAD_SIZE_320x50, AD_PARTNER_ID, AD_SPACE_ID);
		root.addView(mBanner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		mBanner.setListener(new AdStaticView.AdListener() {
			@Override
			public void onReady() {
				// the banner covers the bottom of the GL view, so the pages move up above it
				mGLFileManager.shiftContainer(mBanner.getHeight());
			}

			@Override
			public void onResize() {
			}

			@Override
			public void onExpand() {
			}

			@Override
			public void onResizeClose() {
			}

			@Override
			public void onExpandClose() {
			}

			@Override
			public void onClick() {
			}
		});
		mBanner.showBanners(new AdRequest.Builder().getRequest());
		setContentView(root);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		// Looked up only after setFeatureInt, since the capacity view lives in the title layout
		// and not in root.
		mCapacityView = (CapacityView) findViewById(R.id.capacity);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the GL file manager's history while it has entries; with an empty history the
		// key falls through to the superclass handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && !mGLFileManager.isHistoryEmpty()) {
			// onBackPressed changes the GL scene, so it runs on the GL thread; the key is reported
			// as handled at once, before that code runs.
			mGLFileManager.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					mGLFileManager.onBackPressed();
				}
			});
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.settings, menu);
		return true;
	}

	/**
	 * Any menu item opens the same options dialog, built anew each time with its four checkboxes
	 * set from the stored preferences.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		PreferenceHelper prefs = PreferenceHelper.getInstance();
		Dialog dialog = new Dialog(this);
		dialog.setTitle(R.string.functional_options);
		dialog.setContentView(R.layout.menu_dialog);
		bindOption(dialog, R.id.option_show_hidden, prefs.getConfigShowHiddenFiles());
		bindOption(dialog, R.id.option_display_mode, prefs.getConfigShowGrid());
		bindOption(dialog, R.id.option_sort_group, prefs.getConfigSortGroups());
		bindOption(dialog, R.id.option_show_hint, prefs.getConfigShowHints());
		dialog.show();
		return true;
	}

	/**
	 * Sets a checkbox's starting state and a click listener that flips it and saves the new value
	 * under the preference matching the view id.
	 */
	private void bindOption(Dialog dialog, int id, boolean checked) {
		MenuCheckboxItem option = (MenuCheckboxItem) dialog.findViewById(id);
		option.setChecked(checked);
		option.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final MenuCheckboxItem option = (MenuCheckboxItem) v;
				// The box does not toggle on its own: the new value is the opposite of the old
				// state, set on the view, then saved.
				final boolean checked = !option.isChecked();
				option.setChecked(checked);
				PreferenceHelper prefs = PreferenceHelper.getInstance();
				switch (option.getId()) {
				case R.id.option_show_hidden:
					prefs.setConfigShowHiddenFiles(checked);
					break;
				case R.id.option_display_mode:
					prefs.setConfigShowGrid(checked);
					break;
				case R.id.option_sort_group:
					prefs.setConfigSortGroups(checked);
					break;
				case R.id.option_show_hint:
					// hints are read each frame
					prefs.setConfigShowHints(checked);
					return;
				}
				// Only the display-mode switch changes icon sizes, and that runs on the GL thread;
				// the refresh below runs for the hidden-files, display-mode and sort-group
				// options.
				if (option.getId() == R.id.option_display_mode) {
					mGLFileManager.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							GLBaseContentItem.refreshIconSize(checked);
						}
					});
				}
				mGLFileManager.refreshView();
			}
		});
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Called when the user leaves by choice, for example with Home; the GL file manager
		// handles it on the GL thread.
		mGLFileManager.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				mGLFileManager.homeKeyHandling();
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids 1 to 4 are the social dialogs and 25 the name editor; other ids go to the
		// superclass. The activity creates each managed dialog once and reuses it, which is why
		// content is set in onPrepareDialog.
		switch (id) {
		case 1:
			return new ChooseNetworkDialog(this);
		case 2:
			return new AuthDialog(this);
		case 3:
			return new ChooseAlbumsDialog(this);
		case 4:
			return new CreateAlbumDialog(this);
		case 25:
			return new NameEditorDialog(this);
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// A dialog shown without arguments
		onPrepareDialog(id, dialog, null);
	}

	/**
	 * args is the Bundle given to showDialog; ids 2, 3 and 25 read it, ids 1 and 4 take only the
	 * current listener, and other ids are left as they are.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		// Dismissed dialogs are shown again, so each one takes its arguments here.
		switch (id) {
		case 1:
			((ChooseNetworkDialog) dialog).prepare(mDialogListener);
			break;
		case 2:
			((AuthDialog) dialog).prepare(mDialogListener, args.getString("auth_request"));
			break;
		case 3:
			((ChooseAlbumsDialog) dialog).prepare(mDialogListener, args.getStringArrayList("albums"));
			break;
		case 4:
			((CreateAlbumDialog) dialog).prepare(mDialogListener);
			break;
		case 25:
			((NameEditorDialog) dialog).prepare(args);
			break;
		}
	}

	public Context getContext() {
		return this;
	}

	public Typeface getGeneralFont() {
		return Typeface.DEFAULT;
	}

	/**
	 * Read from the current configuration on each call, so it follows rotations.
	 */
	public boolean isLandscapeMode() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Starts whatever activity the intent names; an exception from startActivity is not caught
	 * here and reaches the caller.
	 */
	public void openFile(Intent intent) {
		startActivity(intent);
	}

	/**
	 * Only writes the event to the log under TAG.
	 */
	public void logFlurry(String event) {
		Log.i(TAG, event);
	}

	/**
	 * Read when a social dialog is prepared, so it must be set before that dialog is shown.
	 */
	public void setDialogListener(DialogListener listener) {
		mDialogListener = listener;
	}

	/**
	 * Can be called from any thread, because the storage figures are read and the view is updated
	 * on the UI thread. Used space is total minus usable: 16,000 total and 6,000 usable bytes give
	 * 10,000 used.
	 */
	public void updateCapacityView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The active storage is read when the posted code runs, not when it was posted.
				File storage = GLFileManager.getFileManager().getActiveStorage();
				long total = FileHelper.getTotalSpace(storage);
				mCapacityView.update(total, total - FileHelper.getUsableSpace(storage));
				mCapacityView.requestLayout();
			}
		});
	}

	public void showPreloadDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Created on the first show and reused afterwards; hiding before any show does
				// nothing.
				if (mPreloadDialog == null) {
					mPreloadDialog = new PreloadDialog(FileManager.this);
				}
				mPreloadDialog.show();
			}
		});
	}

	public void hidePreloadDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mPreloadDialog != null) {
					mPreloadDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Removes every Android view layered over the GL view; it touches views, so it must run on the
	 * UI thread.
	 */
	public void clearViewGroup() {
		mViewGroup.removeAllViews();
	}
}
