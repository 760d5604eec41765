/*
 * Base for file operations that run a Runnable on their own worker thread, with a delayed progress
 * dialog, a conflict ("transmission") dialog and a result toast. start() locks touch, arms a 1.5 s
 * timer for the progress dialog and starts the worker. run() checks free space, then calls the
 * subclass's process(). mMode records which dialog is shown, and stop() and done() read it to
 * close that dialog before reporting. The worker blocks in waitThread on mThread's monitor until a
 * dialog button or stop() calls notifyThread.
 */
package com.galretra.filemanager.fileoperations;

import android.content.Context;
import android.util.Log;

import com.galretra.filemanager.BaseTouchProcessor;
import com.galretra.filemanager.FileManager;
import com.galretra.filemanager.GLFileManager;
import com.galretra.filemanager.R;
import com.galretra.filemanager.buttons.GLButton;
import com.galretra.filemanager.dialog.GLBaseZephyrToast;
import com.galretra.filemanager.dialog.GLCustomDialog;
import com.galretra.filemanager.dialog.GLProgressDialog;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseMergeThread implements Runnable {

	/**
	 * Set once the operation has ended or been cancelled. stop() returns early when it is already
	 * true, and the progress timer will not show the dialog after it is set.
	 */
	protected boolean mFinish;

	protected boolean mSkip;

	protected boolean mReplace;

	/**
	 * Total bytes of the sources, filled in by checkFreeSpace and used as the divisor for progress
	 * percent.
	 */
	protected long mSizeFiles;

	protected GLProgressDialog mProgressDialog;

	protected GLCustomDialog mTransmissionDialog;

	protected int mProgressStep;

	protected int mMode;

	protected String mSuccessText;

	protected String mCancelText;

	private String mNotSpaceText;

	private Thread mThread;

	protected FileHelper.OnProgressListener mProgressListener;

	protected Context mContext;

	protected Timer mProgressTimer;

	protected File mDestination;

	/**
	 * Set by the subclass in process(). When true, doneGL refreshes history and the file list
	 * after a normal end or cancel.
	 */
	protected boolean mNeedRelayout;

	static final int NONE = 0;

	static final int PROGRESS_SHOW = 1;

	static final int TRANSMISSION_SHOW = 2;

	static final int SUCCEEDED = 0;

	static final int CANCELED = 1;

	static final int NOT_SPACE = 2;

	private void initProgress() {
		GLButton.OnClickListener negOnClickListener = new GLButton.OnClickListener() {
			@Override
			public void onClick() {
				// The mode is reset first, so stop() skips closing the progress dialog and goes
				// straight to done(CANCELED).
				setMode(NONE);
				stop();
			}
		};
		mProgressDialog = new GLProgressDialog(mContext, 0, GLProgressDialog.build(mContext, negOnClickListener));

		mProgressListener = new FileHelper.OnProgressListener() {

			private long progressBytes = 0;

			private boolean cancel = false;

			@Override
			public void onProgress() {
				// Each callback counts one mProgressStep. With step 1024 and mSizeFiles 10240,
				// five calls give 5120*100/10241 = 49%.
				progressBytes += mProgressStep;
				// The +1 keeps an empty source total from dividing by zero.
				int percent = (int) ((progressBytes * 100) / (mSizeFiles + 1));

				// The count can go past the total, so the shown value is capped at 100.
				mProgressDialog.setPercent(Math.min(100, percent));
			}

			@Override
			public boolean onCancel() {
				return cancel;
			}

			@Override
			public void cancel() {
				// Only raises the flag. FileHelper and the subclass's loop poll onCancel() and
				// stop on their own.
				cancel = true;
			}
		};
	}

	protected abstract void initTransmissionDialog(boolean singleFile);

	public BaseMergeThread(String name, File dest) {
		this(name, dest, true);
	}

	public BaseMergeThread(String name, File dest, boolean singleFile) {
		mThread = new Thread(this, name);
		mSkip = false;
		mReplace = false;
		mFinish = false;
		mContext = FileManager.getFileManager().getContext();
		mDestination = dest;
		mNotSpaceText = mContext.getResources().getString(R.string.not_enough_space);
		// Runs before the subclass constructor body, so an override may only use fields set above,
		// such as mContext, and not the subclass's own fields.
		initTransmissionDialog(singleFile);
		initProgress();
	}

	public void setMode(int val) {
		mMode = val;
	}

	public void start() {
		showProgress();
		mThread.start();
	}

	@Override
	public void run() {
		// On failure no dialog has appeared yet. done() cancels the pending timer, and touch,
		// locked by start(), is unlocked here.
		if (checkFreeSpace()) {
			process();
		} else {
			done(NOT_SPACE);
			mFinish = true;
			BaseTouchProcessor.unlockTouch();
		}
	}

	protected abstract boolean checkFreeSpace();

	protected abstract void process();

	protected final long getFreeSpace() {
		return FileHelper.getUsableSpace(mDestination);
	}

	public void showProgress() {
		setMode(NONE);
		BaseTouchProcessor.lockTouch();

		// Operations that end within 1500 ms never show a dialog. Touch stays locked until then,
		// or until the timer fires and hands control to the dialog.
		mProgressTimer = new Timer();
		mProgressTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				if ((!mFinish) && (mMode == NONE)) {
					mProgressTimer.cancel();
					mProgressTimer = null;
					BaseTouchProcessor.unlockTouch();
					// The timer fires on the Timer thread, so showProgressDialog posts the actual
					// show to the GL thread.
					showProgressDialog();
				}
			}
		}, 1500);
	}

	public void stop() {
		if (mFinish) {
			return;
		}

		if (mProgressListener != null) {
			mProgressListener.cancel();
		}
		mFinish = true;

		if (mMode == PROGRESS_SHOW) {
			mProgressDialog.close(new GLBaseZephyrToast.OnCloseListener() {
				@Override
				public void onClose() {
					done(CANCELED);
				}
			});
		} else {
			if (mMode == TRANSMISSION_SHOW) {
				// Wakes the worker blocked in waitThread, so it can see mFinish and leave its
				// loop.
				notifyThread();
				mTransmissionDialog.close(new GLBaseZephyrToast.OnCloseListener() {
					@Override
					public void onClose() {
						done(CANCELED);
					}
				});
			} else {
				// In NONE mode touch may still be locked by showProgress's pending timer. It is
				// unlocked only when locked.
				if (BaseTouchProcessor.isLockTouch()) {
					BaseTouchProcessor.unlockTouch();
				}

				done(CANCELED);
			}
		}
	}

	public boolean isFinish() {
		return mFinish;
	}

	protected void done(final int result) {
		// Cancelling the timer keeps the progress dialog from popping up after the operation has
		// ended.
		Timer timer = mProgressTimer;
		if (timer != null) {
			timer.cancel();
		}
		GLFileManager.getFileManager().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				doneGL(result);
			}
		});

		// With no space nothing was written, so the capacity view and buffer are left as they are.
		if (result != NOT_SPACE) {
			FileManager.getFileManager().updateCapacityView();
			GLFileManager.getFileManager().getContainer().refreshBuffer();
		}
	}

	private void doneGL(int result) {
		showToast(result);
		if ((result != NOT_SPACE) && (mNeedRelayout)) {
			GLFileManager.getFileManager().getContainer().refreshHistory();
			GLFileManager.getFileManager().refreshFiles();
		}
	}

	private final void showToast(int result) {
		String text = null;
		switch (result) {
			case SUCCEEDED:
				text = mSuccessText;
				break;
			case CANCELED:
				text = mCancelText;
				break;
			case NOT_SPACE:
				text = mNotSpaceText;
				break;
		}

		if (text != null) {
			GLFileManager.getFileManager().showToast(text);
		}
	}

	private void showProgressDialog() {
		setMode(PROGRESS_SHOW);
		GLFileManager.getFileManager().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// Checked again on the GL thread, because stop() or done() may have changed the
				// mode after this task was posted.
				if (mMode == PROGRESS_SHOW) {
					mProgressDialog.show(null);
				}
			}
		});
	}

	protected void showTransmissionDialog(final File file) {
		setMode(TRANSMISSION_SHOW);
		GLFileManager.getFileManager().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// Choices are reset before each conflict dialog, so a button's effect comes only
				// from the current click.
				mSkip = false;
				mReplace = false;
				String title = mContext.getResources().getString(
						file.isDirectory() ? R.string.folder_already_exists : R.string.file_already_exists);
				mTransmissionDialog.changeTitle(String.format(title, file.getName()));
				mTransmissionDialog.show();
			}
		});
	}

	/**
	 * Must be called on the worker thread. A wake from notifyThread or an interrupt both return
	 * here, and the caller then reads mFinish, mSkip and mReplace to decide what to do.
	 */
	protected void waitThread() {
		synchronized (mThread) {
			try {
				mThread.wait();
			} catch (InterruptedException e) {
				Log.e("com.galretra.filemanager", "base merge thread " + e.getMessage());
			}
		}
	}

	protected void notifyThread() {
		synchronized (mThread) {
			mThread.notify();
		}
	}

}
