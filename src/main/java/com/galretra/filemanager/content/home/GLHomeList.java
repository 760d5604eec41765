/*
 * Runs the home screen's list section. The field grows to the full content height, hover is always
 * refused, and clicks on items without a file go to the sort folder matching the title.
 */
package com.galretra.filemanager.content.home;

import com.galretra.filemanager.GLFileManager;
import com.galretra.filemanager.content.GLContentItem;
import com.galretra.filemanager.content.GLList;
import com.galretra.filemanager.view.Rectangle;

public class GLHomeList extends GLList {
	@Override
	protected void layout() {
		mFieldRegion.setSize(mFieldRegion.width, getFullHeight());
		super.layout();
	}
	
	@Override
	public boolean onHover(Rectangle rect) {
		return false;
	}

	@Override
	protected void performClick(GLContentItem item) {
		if (item.getFile() != null) {
			super.performClick(item);
		} else {
			// Looked up on the calling thread and captured as final; if no title matches it is -1,
			// and that value is still posted to gotoSortFolder.
			final int sortFolderType = SortFolders.getSortFolderType(item.getTitle());
			GLFileManager.getFileManager().runOnGLThread(new Runnable() {
				@Override
				public void run() {
					GLFileManager.getFileManager().gotoSortFolder(sortFolderType);
				}
			}); 
		}
	}}
