/*
 * Collects a name and a description for a new album and passes both to onAlbumCreateRequest when
 * the proceed button is pressed. prepare must set the listener before the button is used. Each
 * start clears both fields, so showing the dialog again begins empty. The dialog neither checks
 * the input nor dismisses itself.
 */
package com.galretra.filemanager.social;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galretra.filemanager.FileManager;
import com.galretra.filemanager.R;

public class CreateAlbumDialog extends Dialog implements View.OnClickListener
{

	private DialogListener mListener;
	private TextView mViewName;
	private TextView mViewDesc;
	private EditText mEditName;
	private EditText mEditDesc;
	private Button mBtnProceed;

	public CreateAlbumDialog(Context context)
	{
		super(context, R.style.CustomDialogTheme);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.album_creator);
	}

	public void prepare(DialogListener listener)
	{
		mListener = listener;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		mViewName = (TextView) findViewById(R.id.albumCreatorFieldName);
		mViewDesc = (TextView) findViewById(R.id.albumCreatorFieldDesc);
		mEditName = (EditText) findViewById(R.id.albumCreatorEditName);
		mEditDesc = (EditText) findViewById(R.id.albumCreatorEditDesc);
		mBtnProceed = (Button) findViewById(R.id.albumCreatorBtnProcede);

		mViewName.setTypeface(FileManager.getFileManager().getGeneralFont());
		mViewDesc.setTypeface(FileManager.getFileManager().getGeneralFont());
		mEditName.setTypeface(FileManager.getFileManager().getGeneralFont());
		mEditDesc.setTypeface(FileManager.getFileManager().getGeneralFont());
		mBtnProceed.setTypeface(FileManager.getFileManager().getGeneralFont());
		mBtnProceed.setOnClickListener(this);

		mEditName.setText("");
		mEditDesc.setText("");

		Display dis = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// The root spans the full display width, with its height wrapped to the content.
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(dis.getWidth(), FrameLayout.LayoutParams.WRAP_CONTENT);
		findViewById(R.id.layoutRoot).setLayoutParams(param);
	}

	public void onClick(View v)
	{
		if (v.getId() == mBtnProceed.getId())
		{
			// The text is read at click time; an empty field gives an empty string, which is
			// passed on unchanged.
			String name = mEditName.getText().toString();
			String desc = mEditDesc.getText().toString();

			mListener.onAlbumCreateRequest(name, desc);
		}
	}

}
