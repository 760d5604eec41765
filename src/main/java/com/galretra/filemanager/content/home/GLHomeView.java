/*
 * Stacks two sections: mContent, holding the files from setFiles, on top, then a divider, then
 * mFolders, holding the sort-folder items, below. Subclasses must set both mContent and mFolders
 * in their constructors. Scroll, clicks, disposal, activation, full height and offset calculation
 * are passed to both sections. resize reads mContent's full height to place the folder section, so
 * the split reflects the content that is present at resize time.
 */
package com.galretra.filemanager.content.home;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteCache;
import com.badlogic.gdx.math.Matrix4;
import com.galretra.filemanager.GLFileManager;
import com.galretra.filemanager.animation.GLAnimationThread;
import com.galretra.filemanager.content.GLContent;
import com.galretra.filemanager.content.GLContentView;
import com.galretra.filemanager.textures.GLTextures;
import com.galretra.filemanager.view.Rectangle;

import java.io.File;
import java.util.ArrayList;

public class GLHomeView extends GLContentView {
	protected GLContent mFolders;
	private Sprite mDivider = new Sprite(GLFileManager.getTexture(GLTextures.TextureList.TXT_LIST_DIVIDER));

	@Override
	public void resize(Rectangle rect) {
		super.resize(rect);
		
		int storagesFullHeight = mContent.getFullHeight();
		// The folder section starts below the storages and the divider and takes the rest of the
		// height; for example, height 800, storages 300 and divider 2 give top 302 and height 498.
		Rectangle foldersRegion = new Rectangle(mContentRegion.left,
				storagesFullHeight + (int)mDivider.getHeight(), mContentRegion.width, 
				mContentRegion.height - storagesFullHeight - (int)mDivider.getHeight());
		foldersRegion.setParent(mContentRegion.getParent());
		mFolders.resize(foldersRegion);
		
		// The divider spans the full screen width at the bottom edge of the storage section.
		mDivider.setSize(GLFileManager.screenWidth, mDivider.getHeight());
		mDivider.setPosition(0, -storagesFullHeight);
		
		// Every resize resets both sections to scroll 0.
		setScrollY(0);
	}
	
	@Override
	protected void drawContent(SpriteBatch renderer, SpriteCache cache, Matrix4 transformMatrix) {
		super.drawContent(renderer,  cache, transformMatrix);

		// Builds a fresh transform for the divider from the field's y offset, half the screen
		// height and this view's depth.
		transformMatrix.setToTranslation(0, -mFieldRegion.calculateYOffset() + 
				GLFileManager.screenHeight/2, GLFileManager.z + mDepth);
        // Blending is needed for the divider's alpha and is turned off again after this single
        // draw.
        Gdx.graphics.getGL20().glEnable(GL20.GL_BLEND);
        renderer.setTransformMatrix(transformMatrix);
        renderer.begin();
        mDivider.setColor(1, 1, 1, mAlpha);
        mDivider.draw(renderer);
        renderer.end();
        Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
        
        // The folders take this view's alpha and depth so that both sections fade and move
        // together.
        mFolders.setAlpha(mAlpha);
        mFolders.setDepth(mDepth);
        mFolders.draw(renderer, cache, transformMatrix);
	}
	
	@Override
	public void dispose() {
		super.dispose();
		mFolders.dispose();
	}
	
	@Override
	public void setScrollY(int yTranslation) {
		super.setScrollY(yTranslation);
		mFolders.setScrollY(yTranslation);
	}
	
	
	/*
	 * x, y position on screen
	 */
	@Override
	public void onClick(int x, int y) {
		super.onClick(x, y);
		
		int xx = x - mFieldRegion.left;
		int yy = y - mFieldRegion.top;
		// The folder section gets every click as well, in field-relative coordinates, whether or
		// not the top section handled it.
		mFolders.onClick(xx, yy);
	}
	
	@Override
	public boolean onLongClick(int x, int y) {
		// Long clicks are always refused on the home view.
		return false;
	}
	
	@Override
	public boolean isEmpty() {
		// The view counts as empty only when both sections are empty.
		return super.isEmpty() && mFolders.isEmpty();
	}
	
	@Override
	public void turnOnActiveItems(GLAnimationThread.OnTransformListener listener) {
		super.turnOnActiveItems(listener);
		mFolders.turnOnActiveItems(listener);
	}
	
	@Override
	public int getFullHeight() {
		return super.getFullHeight() + mFolders.getFullHeight();
	}
	
	@Override
	public void setFiles(ArrayList<File> rootFiles) {
		super.setFiles(rootFiles);
		// Uses the shared SortFolders map, which holds items only after initSortFolders has run.
		mFolders.setStaticItems(SortFolders.getSortFoldersMap());
	}
	
	@Override
	public int calculateOffset(int width, int height) {
		// The folder offset is computed for its side effects; only the top section's result is
		// returned.
		mFolders.calculateOffset(width, height);
		return super.calculateOffset(width, height);
	}

}
