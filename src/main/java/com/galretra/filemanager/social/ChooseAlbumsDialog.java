/*
 * Lists album names for the user to pick from, with buttons for creating a new album and, when the
 * listener allows it, posting to the wall. prepare must supply the listener and the names before
 * the dialog starts, since onStart binds the list and asks the listener whether to show the wall
 * button. Every choice goes to onAlbumSelected as a list position or a negative code, and the
 * dialog never dismisses itself.
 */
package com.galretra.filemanager.social;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galretra.filemanager.FileManager;
import com.galretra.filemanager.R;

import java.util.ArrayList;

public class ChooseAlbumsDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener
{
	private DialogListener mListener;
	private ListView mList;
	private Button mNewAlbum;
	private Button mPostWall;
	private ArrayList<String> mAlbums;
	private ImageView mDivider;

	public ChooseAlbumsDialog(Context context)
	{
		super(context, R.style.CustomDialogTheme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.album_chooser);
	}

	/**
	 * pos indexes the names list given to prepare, so it matches the caller's own album order.
	 */
	public void onItemClick(AdapterView parent, View v, int pos, long id)
	{
		mListener.onAlbumSelected(pos);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		mList = (ListView) findViewById(R.id.listview);
		mList.setAdapter(new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, mAlbums));
		mList.setOnItemClickListener(this);
		
		mPostWall = (Button) findViewById(R.id.postwall);
		mPostWall.setOnClickListener(this);
		// The wall button and its divider are shown or hidden together, from the same
		// canPostToWall answer.
		mPostWall.setVisibility(mListener.canPostToWall() ? View.VISIBLE : View.GONE);
		mPostWall.setTypeface(FileManager.getFileManager().getGeneralFont());
		
		mDivider = (ImageView) findViewById(R.id.btn_divider);
		mDivider.setVisibility(mListener.canPostToWall() ? View.VISIBLE : View.GONE);
		
		mNewAlbum = (Button) findViewById(R.id.newalbum);
		mNewAlbum.setOnClickListener(this);
		mNewAlbum.setTypeface(FileManager.getFileManager().getGeneralFont());
		
		TextView txt = (TextView) findViewById(R.id.title);
		txt.setTypeface(FileManager.getFileManager().getGeneralFont());
		
		// The root layout spans the full display width and two thirds of the display height.
		Display dis = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		android.widget.FrameLayout.LayoutParams param = new android.widget.FrameLayout.LayoutParams(
				dis.getWidth(), dis.getHeight() * 2 / 3);
		findViewById(R.id.layoutRoot).setLayoutParams(param);
	}

	// -1 requests a new album, -2 a wall post
	public void onClick(View v)
	{		
		// Buttons are matched by view id; a click from any other view is ignored.
		if (v.getId() == mNewAlbum.getId())
		{
			mListener.onAlbumSelected(-1);
		} else if (v.getId() == mPostWall.getId())
		{
			mListener.onAlbumSelected(-2);
		}
	}

	public void prepare(DialogListener listener, ArrayList<String> albums)
	{
		mListener = listener;
		mAlbums = albums;
	}
}
