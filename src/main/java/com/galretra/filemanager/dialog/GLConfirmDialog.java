/*
 * Provides the two-button yes/no form of GLCustomDialog, plus a helper that builds the
 * label-to-listener map it expects.
 */
package com.galretra.filemanager.dialog;

import android.content.Context;
import android.content.res.Resources;

import com.galretra.filemanager.R;
import com.galretra.filemanager.buttons.GLButton;

import java.util.LinkedHashMap;

public class GLConfirmDialog extends GLCustomDialog{
	
	public GLConfirmDialog(Context context, String title, LinkedHashMap<String, GLButton.OnClickListener> buttonsInfo){
		super(context, title, buttonsInfo);
	}
	
	/**
	 * The map keeps insertion order, so yes is laid out left of no; two equal labels would
	 * collapse into one entry.
	 */
	public static LinkedHashMap<String, GLButton.OnClickListener> build(Context context, GLButton.OnClickListener posOnClickListener, 
							GLButton.OnClickListener negOnClickListener){
		LinkedHashMap<String, GLButton.OnClickListener> buttonsInfo = new LinkedHashMap<String, GLButton.OnClickListener>();
		Resources r = context.getResources();
		buttonsInfo.put(r.getString(R.string.yes), posOnClickListener);
		buttonsInfo.put(r.getString(R.string.no), negOnClickListener);
		return buttonsInfo;
	}
}
