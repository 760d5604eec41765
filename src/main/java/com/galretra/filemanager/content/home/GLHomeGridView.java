/*
 * Home screen in grid form, with both sections built as GLHomeGrid.
 */
package com.galretra.filemanager.content.home;

public class GLHomeGridView extends GLHomeView {
	public GLHomeGridView() {
		super();
		mContent = new GLHomeGrid();
		mFolders = new GLHomeGrid();
	}
}
