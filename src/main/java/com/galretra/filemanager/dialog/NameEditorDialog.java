/*
 * Asks the user for a name and uses it to create a folder, rename a file or name a new zip
 * archive, depending on the mode. prepare(Bundle) must run before the dialog starts, because
 * onStart reads mMode, mFile and mFileName to set the title, the pre-filled text and the positive
 * button's action. A click on the positive button sends the typed text through checkCategoryName,
 * then hands the work to GLFileManager and closes the dialog. The extension is kept apart in
 * mFileNameSuffix, so the user edits only the base name. Both closeDialog and onStop tell
 * GLFileManager the editor is closed and hide any error message.
 */
package com.galretra.filemanager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galretra.filemanager.FileManager;
import com.galretra.filemanager.GLFileManager;
import com.galretra.filemanager.R;
import com.galretra.filemanager.fileoperations.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class NameEditorDialog extends Dialog {

	private int mMode;

	private Typeface mTypeface;

	private Button mPositive;

	private Button mNegative;

	private TextView mTitle;

	private EditText mEditField;

	private TextView mErrorNotification;

	public static final String NAME_EDITOR_MODE = "name_editor_mode";

	public static final int MODE_CREATE_NEW_FOLDER = 0;

	public static final int MODE_RENAME = 1;

	public static final int MODE_ZIP = 2;

	/**
	 * Used inside a regex character class in checkCategoryName, so a name holding any one of these
	 * characters is rejected.
	 */
	private static final String INVALID_CHARS_REGULAR = "\\\\<>%@?|*\":/";

	/**
	 * Only the readable list put into the invalid-name error text; it is never matched against
	 * input.
	 */
	private static final String INVALID_CHARS_TO_SHOW = "/ | \\ : < > % @ ? * \" @";

	private File mFile;

	private String mFileName;

	/**
	 * Appended to the typed name when checking for an existing file and when renaming, so the user
	 * never types the extension.
	 */
	private String mFileNameSuffix;

	public static final String NAME_EDITOR_FILE = "name_editor_file";

	public static final String NAME_EDITOR_SOURCE = "name_editor_source";

	private ArrayList<File> mSource;

	public NameEditorDialog(Context context) {
		super(context, R.style.CustomDialogTheme);
		mTypeface = FileManager.getFileManager().getGeneralFont();
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.name_editor_dialog);
	}

	/**
	 * Views are looked up here and not in the constructor, so each start picks up the mode and
	 * name set by the latest prepare call.
	 */
	public void onStart() {
		super.onStart();
		Resources res = FileManager.getFileManager().getResources();
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setTypeface(mTypeface);
		mEditField = (EditText) findViewById(R.id.edit_field);
		mErrorNotification = (TextView) findViewById(R.id.error_notification);
		mPositive = (Button) findViewById(R.id.set);
		mPositive.setTypeface(mTypeface);

		switch (mMode) {
			case MODE_CREATE_NEW_FOLDER:
				mTitle.setText(res.getString(R.string.new_folder_tip));
				mPositive.setText(res.getString(R.string.create));
				// Create mode sets no suffix in prepare, so it is cleared here and the existence
				// check compares the bare folder name.
				mFileNameSuffix = "";

				mPositive.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final String name = mEditField.getText().toString();
						if (checkCategoryName(name, mMode)) {
							GLFileManager.getFileManager().runOnGLThread(new Runnable() {
								@Override
								public void run() {
									// Folder creation runs on the GL thread, while the dialog
									// closes at once on the UI thread without waiting for it.
									GLFileManager.getFileManager().createNewFolder(name);
								}
							});
							closeDialog();
						}
					}
				});
				break;
			case MODE_RENAME:
				mTitle.setText(res.getString(mFile.isDirectory() ? R.string.edit_folder_tip : R.string.edit_file_tip));
				mEditField.setText(mFileName);
				mEditField.setSelection(mFileName.length());
				mPositive.setText(res.getString(R.string.save));

				mPositive.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final String name = mEditField.getText().toString();
						if (checkCategoryName(name, mMode)) {
							if (mFile != null) {
								// For example, if getFileNameSuffix gives ".txt" for "report.txt",
								// the field shows "report", and saving "draft" renames the file to
								// "draft.txt".
								GLFileManager.getFileManager().renameFile(mFile, name + mFileNameSuffix);
								GLFileManager.getFileManager().runOnGLThread(new Runnable() {
									@Override
									public void run() {
										// The rename itself runs on the UI thread. Only the
										// history refresh is posted to the GL thread, after the
										// rename call.
										GLFileManager.getFileManager().getContainer().refreshHistory();
									}
								});
								closeDialog();
							}
						}
					}
				});

				break;
			case MODE_ZIP:
				mTitle.setText(res.getString(R.string.new_archive));
				mEditField.setText(mFileName);
				mEditField.setSelection(mFileName.length());
				mPositive.setText(res.getString(R.string.create));

				mPositive.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final String name = mEditField.getText().toString();
						if (checkCategoryName(name, mMode)) {
							// The typed name goes to zipFile without ".zip", even though the
							// existence check added the suffix.
							GLFileManager.getFileManager().zipFile(mSource, mFile, name);
							closeDialog();
						}
					}
				});
				break;
		}

		mNegative = (Button) findViewById(R.id.cancel);
		mNegative.setTypeface(mTypeface);

		mNegative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});
	}

	public void onStop() {
		super.onStop();
		GLFileManager.getFileManager().closeFileNameEditor();
		if (mErrorNotification != null) {
			mErrorNotification.setVisibility(View.GONE);
		}
	}

	public void prepare(Bundle extras) {
		// A bundle without the mode key reads as 0, which is create-folder mode, and that mode
		// needs no other extras.
		mMode = extras.getInt(NAME_EDITOR_MODE);

		switch (mMode) {
			case MODE_RENAME:
				setRename(extras.getString(NAME_EDITOR_FILE));
				break;
			case MODE_ZIP:
				setZip(extras.getStringArrayList(NAME_EDITOR_SOURCE), extras.getString(NAME_EDITOR_FILE));
				break;
		}
	}

	/**
	 * Needs at least one source path, because source.get(0) picks the default archive name.
	 */
	private void setZip(ArrayList<String> sourceStr, String destinationStr) {
		ArrayList<File> source = new ArrayList<File>();
		Iterator<String> iter = sourceStr.iterator();
		while (iter.hasNext()) {
			source.add(new File(iter.next()));
		}
		File destination = new File(destinationStr);

		if ((source == null) || (destination == null)) {
			return;
		}

		mSource = source;
		mFile = destination;
		mFileNameSuffix = ".zip";
		File f = source.get(0);
		// A single source suggests its own name without the extension. Several sources suggest the
		// name of the first source's parent folder.
		if (source.size() == 1) {
			mFileName = f.getName().substring(0, f.getName().length() - FileHelper.getFileNameSuffix(f).length());
		} else {
			mFileName = f.getParentFile().getName();
		}
	}

	private void setRename(String s) {
		File f = new File(s);
		if (f == null) {
			return;
		}

		mFile = f;
		mFileNameSuffix = FileHelper.getFileNameSuffix(f);
		mFileName = f.getName().substring(0, f.getName().length() - mFileNameSuffix.length());
	}

	private boolean checkCategoryName(String catName, int mode) {
		boolean valid = false;
		// The trimmed text is used only for the empty check. The existence and character checks
		// use the text exactly as typed, so a name of only spaces is rejected as empty.
		String category = catName.trim();
		Resources res = FileManager.getFileManager().getResources();

		if (category.length() == 0) {
			String txt = res.getString(R.string.name_editor_empty_name);
			showErrorNotification(txt);
		} else {
			// page 2 is the sorted view
			boolean isSort = GLFileManager.getFileManager().getCurrentPage() == 2;
			// By Java precedence this reads as A || (B && C). On the sorted page it looks in
			// mFile's parent folder. On other pages it asks GLFileManager, but only outside zip
			// mode, so zip names are not checked there.
			if ((isSort && FileHelper.fileExists((catName + mFileNameSuffix), mFile.getParentFile()))
					|| (!isSort && mode != MODE_ZIP)
					&& GLFileManager.getFileManager().fileExists(catName + mFileNameSuffix)) {
				String txt = res.getString(R.string.name_editor_existent_name);
				showErrorNotification(txt);
			} else if (catName.matches(".*[" + INVALID_CHARS_REGULAR + "]++.*")) {
				String txt = res.getString(R.string.name_editor_invalid_name);
				txt = String.format(txt, INVALID_CHARS_TO_SHOW);
				showErrorNotification(txt);
			} else {
				valid = true;
			}
		}

		return valid;
	}

	private void showErrorNotification(String txt) {
		mErrorNotification.setText(txt);
		mErrorNotification.setVisibility(View.VISIBLE);
	}

	private void closeDialog() {
		GLFileManager.getFileManager().closeFileNameEditor();
		if (mErrorNotification != null) {
			mErrorNotification.setVisibility(View.GONE);
		}
		// Drops the managed dialog registered under this id from FileManager.
		FileManager.getFileManager().removeDialog(25);
	}

}
