/*
 * Home screen in list form, with both sections built as GLHomeList.
 */
package com.galretra.filemanager.content.home;

public class GLHomeListView extends GLHomeView {
	public GLHomeListView() {
		super();
		mContent = new GLHomeList();
		mFolders = new GLHomeList();
	}
}
