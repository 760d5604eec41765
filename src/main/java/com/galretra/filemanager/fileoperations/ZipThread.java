/*
 * Archives a list of files into one ZIP in the destination folder as a BaseMergeThread task. When
 * the archive name is taken, process shows a Skip/Replace/Copy dialog and blocks in waitThread
 * until a button calls notifyThread. It then picks the name, hands mSource to
 * ZipHelper.ZipFolderList with the progress listener, and ends with done(0) on success or done(1)
 * on skip or error.
 */
package com.galretra.filemanager.fileoperations;

import android.content.res.Resources;
import android.util.Log;

import com.galretra.filemanager.BaseTouchProcessor;
import com.galretra.filemanager.R;
import com.galretra.filemanager.buttons.GLButton;
import com.galretra.filemanager.dialog.GLBaseZephyrToast;
import com.galretra.filemanager.dialog.GLCustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/*
 *		Thread for archiving
 */

public class ZipThread extends BaseMergeThread {
	
	/**
	 * Files and folders packed into the archive, each as a top-level entry under its own name.
	 */
	private ArrayList<File> mSource;
	private String mArchName = "";
		
	public ZipThread(String name, ArrayList<File> source, File dest, String archName) {
		super(name, dest);
		mSource = source;
		mProgressStep = 512;
		mArchName = archName;
		mCancelText = mContext.getResources().getString(R.string.archiving_canceled);
		mSuccessText = mContext.getResources().getString(R.string.archiving_success);
	}
	
	@Override
	protected void initTransmissionDialog(boolean singleFile) {
		GLButton.OnClickListener skipOnClickListener = new GLButton.OnClickListener() {
					@Override
					public void onClick() {
						mSkip = true;
						notifyThread();
					}	
				};
		GLButton.OnClickListener replaceOnClickListener = new GLButton.OnClickListener() {
					@Override
					public void onClick() {
						mReplace = true;
						showProgress();
						notifyThread();
					}
				};
		// Copy sets neither flag, so process picks a numbered free name.
		GLButton.OnClickListener copyOnClickListener = new GLButton.OnClickListener() {
					@Override
					public void onClick() {
						showProgress();
						notifyThread();
					}		
				};
		Resources res = mContext.getResources();
        LinkedHashMap<String, GLButton.OnClickListener> buttonsInfo = new LinkedHashMap<String, GLButton.OnClickListener>();
        buttonsInfo.put(res.getString(R.string.skip_button), skipOnClickListener);
        buttonsInfo.put(res.getString(R.string.replace_button), replaceOnClickListener);
        buttonsInfo.put(res.getString(R.string.copy_button), copyOnClickListener);
        mTransmissionDialog = new GLCustomDialog(mContext, " ", buttonsInfo);
	}
	
	@Override
	protected void process() {
		// A one-element array lets the anonymous close listener read the outcome set later in the
		// catch.
		final boolean[] error = new boolean[1];
		try {
			String add = "";
			String end = ".zip";
			String fNewName = mArchName + end;
			final File f = new File(mDestination, fNewName);
			if (FileHelper.fileExists(fNewName, mDestination)) {
				// In mode 1 the progress dialog is closed first and the question is shown from its
				// close callback; otherwise touch is unlocked and it is shown at once.
				if (mMode == 1) {
					mProgressDialog.close(new GLBaseZephyrToast.OnCloseListener() {
												@Override
												public void onClose() {
													showTransmissionDialog(f);
												}
											});
				} else {
					BaseTouchProcessor.unlockTouch();
					showTransmissionDialog(f);
				}
				waitThread();
				if (mFinish || mSkip) {
					done(1);
					return;
				}
			}
			mNeedRelayout = true;
			// Replace keeps the plain name so the old archive is overwritten; otherwise, with
			// "backup.zip" present, the name becomes "backup1.zip", then "backup2.zip".
			if (!mReplace) {
				int count = 1;
				while (FileHelper.fileExists(fNewName, mDestination)) {
					add = String.valueOf(count);
					fNewName = mArchName + add + end;
					count++;
				}
			}
			ZipHelper.ZipFolderList(mSource, mDestination + File.separator + mArchName + add + ".zip", mProgressListener);
		} catch (Exception e) {
			error[0] = true;
			Log.e("com.galretra.filemanager", "zip thread " + e.getMessage());
		}
		if (!mFinish) {
			mFinish = true;
			if (mMode == 1) {
				mProgressDialog.close(new GLBaseZephyrToast.OnCloseListener() {
											@Override
											public void onClose() {
												setMode(0);
												done((error[0]) ? 1 : 0);
											}
										});
			} else {
				BaseTouchProcessor.unlockTouch();
				done((error[0]) ? 1 : 0);
			}
		}
	}

	@Override
	protected boolean checkFreeSpace() {
		mSizeFiles = 0;
		for (File f : mSource)
			mSizeFiles += FileHelper.sizeFile(f, true);
		// Entries are stored uncompressed, so the archive needs at least the source size; 100 MB
		// of files with 100 MB free fails.
		return !(mSizeFiles >= getFreeSpace());
	}
}
