/*
 * Extracts a ZIP archive into a destination folder on a BaseMergeThread; ZipHelper does the work
 * and reports through the inherited progress listener. process() reports done(0) on success, or
 * done(1) on a failure or exception, and the mFinish flag lets it report only once.
 */
package com.galretra.filemanager.fileoperations;

import android.util.Log;

import com.galretra.filemanager.BaseTouchProcessor;
import com.galretra.filemanager.R;
import com.galretra.filemanager.dialog.GLBaseZephyrToast;

import java.io.File;

public class UnzipThread extends BaseMergeThread {
	
	private File mSource;

	public UnzipThread(String clipboard, File source, File destination) {
		super (clipboard, destination);
		mSource = source;
		mProgressStep = 1024;
		mCancelText = mContext.getResources().getString(R.string.unzipping_canceled);
		mSuccessText = mContext.getResources().getString(R.string.unzipping_success);
	}
	
	@Override
	public void start() 
	{
		// Only names ending in ".zip", in any case, start the thread; any other source is silently
		// ignored.
		if (mSource.getName().toLowerCase().endsWith(".zip"))
			super.start();
	}
	
	@Override
	protected void process() {
		mNeedRelayout = true;
		// The one-element array lets the anonymous close listener read the result.
		final boolean [] error = new boolean[1];
		try {
			error[0] = !ZipHelper.UnZipFolder(mSource.getPath(), mDestination.getPath(), mProgressListener);
		} catch (Exception excep) {
			error[0] = true;
			Log.e("com.galretra.filemanager", "zip thread " + excep.getMessage());
		}
		if (!mFinish) {
			mFinish = true;
			// In mode 1 the progress dialog is closed first and the result is delivered from its
			// close callback; otherwise touch input is unlocked and done is called at once.
			if (mMode == 1) {
				mProgressDialog.close(new GLBaseZephyrToast.OnCloseListener() {

					@Override
					public void onClose() {
						setMode(0);
						int result = (error[0]) ? 1 : 0;
						done(result);
					}
				});
			}
			else {
				BaseTouchProcessor.unlockTouch();
				int result = (error[0] == false) ? 0 : 1;
				done(result);
			}
		}
	}

	@Override
	protected boolean checkFreeSpace() {
		boolean result = false;
		mSizeFiles = 0;
		try {
			mSizeFiles = ZipHelper.sizeZip(mSource.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			return ( result );
		}
		// Passes only when the uncompressed size is strictly below the free space; a size that
		// cannot be read fails the check.
		if ( mSizeFiles < getFreeSpace() )
			result = true;
		return (result);
	}

	@Override
	protected void initTransmissionDialog(boolean needVisualization) {
	}
	
}
