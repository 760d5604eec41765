/*
 * Copies, or moves when delSource is set, a list of files into mDestination on the worker thread
 * from BaseMergeThread. Before each item it checks for a same-named entry at the destination. On a
 * conflict it pauses on a dialog offering Skip, Replace and Copy, and the dialog has an
 * apply-to-all checkbox only when there are several sources. The choice is carried from one item
 * to the next in mSkip, mReplace and mApplyForAll, and progress is counted in steps of 1024.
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
import java.util.LinkedHashMap;
import java.util.List;

public class CopyThread extends BaseMergeThread {

	private List<File> mSource;

	private boolean mDeleteSource;

	private boolean mApplyForAll;

	public CopyThread(String name, List<File> source, File dest, boolean delSource) {
		super(name, dest, (source.size() == 1));

		mSource = source;
		mDeleteSource = delSource;
		mProgressStep = 1024;

		mCancelText = mContext.getResources().getString(delSource ? R.string.move_canceled : R.string.copy_canceled);

		// With several sources the folder texts are used for the success toast.
		boolean isDirectory = true;
		if (source.size() == 1) {
			isDirectory = source.get(0).isDirectory();
		}

		mSuccessText = delSource ? mContext.getResources().getString(
				isDirectory ? R.string.folder_move_success : R.string.file_move_success) : mContext.getResources()
				.getString(isDirectory ? R.string.folder_copy_success : R.string.file_copy_success);

		mApplyForAll = false;
	}

	@Override
	protected void initTransmissionDialog(boolean singleFile) {
		GLButton.OnClickListener skipOnClickListener = new GLButton.OnClickListener() {
			@Override
			public void onClick() {
				mSkip = true;

				if (mTransmissionDialog != null) {
					mApplyForAll = mTransmissionDialog.isApplyForAll();
				}

				showProgress();
				notifyThread();
			}
		};

		// Each button records the choice and the checkbox state, brings back the delayed progress
		// display and wakes the waiting worker.
		GLButton.OnClickListener replaceOnClickListener = new GLButton.OnClickListener() {
			@Override
			public void onClick() {
				mReplace = true;

				if (mTransmissionDialog != null) {
					mApplyForAll = mTransmissionDialog.isApplyForAll();
				}

				showProgress();
				notifyThread();
			}
		};

		// Leaves mSkip and mReplace false, so the item goes to copyDirectory with replace off.
		GLButton.OnClickListener copyOnClickListener = new GLButton.OnClickListener() {
			@Override
			public void onClick() {
				if (mTransmissionDialog != null) {
					mApplyForAll = mTransmissionDialog.isApplyForAll();
				}

				showProgress();
				notifyThread();
			}
		};

		Resources res = mContext.getResources();
		LinkedHashMap<String, GLButton.OnClickListener> buttonsInfo = new LinkedHashMap<String, GLButton.OnClickListener>();
		buttonsInfo.put(res.getString(R.string.skip_button), skipOnClickListener);
		buttonsInfo.put(res.getString(R.string.replace_button), replaceOnClickListener);
		buttonsInfo.put(res.getString(R.string.copy_button), copyOnClickListener);

		mTransmissionDialog = new GLCustomDialog(mContext, " ", buttonsInfo, !singleFile);
	}

	@Override
	protected void process() {
		mNeedRelayout = true;
		// An array so the close callback below can read a value set in the catch block.
		final boolean[] error = { false };
		try {
			for (File f : mSource) {
				if (mProgressListener.onCancel()) {
					break;
				}

				final File file = f;
				// Once apply-to-all is chosen, later conflicts are not asked about again and reuse
				// the last choice: skip passes them over, and the other files are still copied.
				if ((mSkip) && (mApplyForAll) && FileHelper.fileExists(file.getName(), mDestination)) {
					continue;
				}
				if ((!mApplyForAll) && FileHelper.fileExists(file.getName(), mDestination)) {
					if (mMode == PROGRESS_SHOW) {
						// The conflict dialog opens after the progress dialog closes.
						mProgressDialog.close(new GLBaseZephyrToast.OnCloseListener() {
							@Override
							public void onClose() {
								showTransmissionDialog(file);
							}
						});
						waitThread();
					} else {
						// The pending progress timer is stopped so the progress dialog won't open
						// over the conflict dialog. Touch is unlocked so the dialog buttons can be
						// pressed.
						if (mProgressTimer != null) {
							mProgressTimer.cancel();
						}
						BaseTouchProcessor.unlockTouch();

						showTransmissionDialog(file);
						waitThread();
					}

					// Set by stop() from the dialog or progress cancel, which also woke this
					// thread.
					if (mFinish) {
						break;
					}

					if (mSkip) {
						// A skip lasts for the later conflicts only with apply-to-all.
						mSkip = mApplyForAll;
						continue;
					}
				}

				FileHelper.copyDirectory(file, mDestination, mProgressListener, mReplace, mDeleteSource);
				// Without apply-to-all, a Replace choice covers only this item. With it, mReplace
				// stays set for the rest of the items.
				if (!mApplyForAll) {
					mReplace = false;
				}

				if (mProgressListener.onCancel()) {
					break;
				}
			}
		} catch (Exception e) {
			error[0] = true;
			Log.e("dbg", "copy thread " + e.getMessage(), e);
		}

		// If stop() already ended the operation, it has reported the cancel, so nothing is
		// reported twice.
		if (!mFinish) {
			mFinish = true;
			if (mMode == PROGRESS_SHOW) {
				mProgressDialog.close(new GLBaseZephyrToast.OnCloseListener() {
					@Override
					public void onClose() {
						setMode(NONE);
						done(error[0] ? CANCELED : SUCCEEDED);
					}
				});
			} else {
				BaseTouchProcessor.unlockTouch();
				done(!error[0] ? SUCCEEDED : CANCELED);
			}
		}
	}

	@Override
	protected boolean checkFreeSpace() {
		// Also fills mSizeFiles for the progress percent. The check is a strict less-than, so a
		// total equal to the free space fails.
		mSizeFiles = 0;
		for (File f : mSource) {
			mSizeFiles += FileHelper.sizeFile(f, true);
		}

		return (mSizeFiles < getFreeSpace());
	}

}
