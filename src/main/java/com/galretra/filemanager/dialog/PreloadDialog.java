/*
 * Shows an untitled preload message that the user cannot dismiss, using the app's general font,
 * which is fetched once at construction and applied to the text view on each start.
 */
package com.galretra.filemanager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.galretra.filemanager.FileManager;
import com.galretra.filemanager.R;

public class PreloadDialog extends Dialog {

	private Typeface mTypeface;

	private TextView mTextView;

	public PreloadDialog(Context context) {
		super(context, R.style.CustomDialogTheme);
		mTypeface = FileManager.getFileManager().getGeneralFont();
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.preload_dialog);
		// Back presses and outside touches cannot dismiss it, so the code that shows it must
		// dismiss it.
		setCancelable(false);
	}

	public void onStart() {
		super.onStart();
		mTextView = (TextView) findViewById(R.id.preload_text);
		mTextView.setTypeface(mTypeface);
	}

	public void onStop() {
		super.onStop();
	}

}
