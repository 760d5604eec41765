/*
 * Builds a list view with a header panel on top of a GLList. resize places the header across the
 * content width and gives it the width that is left after the list's date column. Clicks are made
 * relative to the field, and the header gets them first.
 */
package com.galretra.filemanager.content;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.galretra.filemanager.view.Rectangle;

public class GLListView extends GLContentView {
	
	private GLListHeader mHeaderPanel;
	
	public GLListView() {
		super();
		mContent = new GLList();
		mHeaderPanel = new GLListHeader();
	}
	
	@Override
	public void resize(Rectangle rect) {
		super.resize(rect);
		
		// The header sits at y 0 of the field and takes its height from the header panel.
		Rectangle topRect = new Rectangle(mContentRegion.left, 0, 
				mContentRegion.width, getTopPanelHeight());
		topRect.setParent(mFieldRegion);
		// The cast holds because the constructor always sets mContent to a GLList.
		mHeaderPanel.resize(topRect, mContentRegion.width - ((GLList)mContent).getDateColumnWidth());
	}
	
	@Override
	public void drawControls(SpriteBatch renderer, Matrix4 transform) {
		mHeaderPanel.setDepth(mDepth);
		mHeaderPanel.setAlpha(mAlpha);
		mHeaderPanel.draw(renderer, transform);
	}
	
	@Override
	public void dispose() {
		super.dispose();
		mHeaderPanel.dispose();
	}

	@Override
	public void onClick(int x, int y) {
		int xx = x - mFieldRegion.left;
		int yy = y - mFieldRegion.top;
		
		// The list gets the click only if the header did not handle it.
		if (!mHeaderPanel.onClick(xx, yy)) {
			mContent.onClick(xx, yy);
		}
	}
	
	@Override
	public int getTopPanelHeight() {
		return mHeaderPanel.getHeight();
	}
}
