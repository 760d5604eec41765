/*
 * Draws the GL navigation panel with libGDX: a background sprite, an optional nine-patch shadow
 * under it, and seven buttons spaced evenly in a row. A separate thread handles button taps: the
 * panel hit-tests a tap in onClick, then forwards it to the file manager, and the navigation
 * actions are posted to run on the GL thread. The panel also keeps a copy/cut buffer of files that
 * putToBuffer fills and that the extract, clear and refresh operations consume. A scale animation
 * changes mDepth, which pushes the whole panel along z in draw(). resize() must run before draw,
 * isInside or onClick, because they all read mFieldRegion.
 */
package com.galretra.filemanager.view;

import android.content.res.Resources;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.galretra.filemanager.FileManager;
import com.galretra.filemanager.GLFileManager;
import com.galretra.filemanager.R;
import com.galretra.filemanager.animation.GLAnimationThread.OnTransformListener;
import com.galretra.filemanager.animation.GLScaleAnimation;
import com.galretra.filemanager.buttons.GLButton.OnClickListener;
import com.galretra.filemanager.buttons.GLNavButton;
import com.galretra.filemanager.fileoperations.Storages;
import com.galretra.filemanager.textures.GLTextures.TextureList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GLControlPanel {

	/**
	 * Modes for putToBuffer; extract copies for BUFFER_COPY and moves for BUFFER_CUT.
	 */
	public static final int BUFFER_COPY = 0;
	public static final int BUFFER_CUT = 1;

	/**
	 * These indices must match the order in which initButtons adds the buttons, because
	 * updateState and the buffer methods look buttons up by position.
	 */
	private static final int BUTTON_HOME = 0;
	private static final int BUTTON_SD = 1;
	private static final int BUTTON_BACK = 2;
	private static final int BUTTON_UP = 3;
	private static final int BUTTON_NEW_FOLDER = 4;
	private static final int BUTTON_BUFFER_EXTRACT = 5;
	private static final int BUTTON_BUFFER_CLEAR = 6;
	
	/**
	 * Extra z offset added to GLFileManager.z when drawing; 0 at scale 1.
	 */
	private float mDepth = 0;
	
	/**
	 * background of the panel
	 */
	private Sprite mBG;
	private NinePatch mShadow;
	private int mShadowHeight;
	private Rectangle mFieldRegion;
	
	private GLScaleAnimation mScaleAnimation;
	
//  BUFFER	
	private List<File> mBuffer;
	private int mBufferMode;
	
	private ArrayList<GLNavButton> mButtons;
	
	public GLControlPanel() {
		Texture bg = GLFileManager.getTexture(TextureList.TXT_CONTROL_VIEW);
		mBG = new Sprite(bg);
		
		Texture sh = GLFileManager.getTexture(TextureList.TXT_CONTROL_SHADOW);
		// Only the horizontal sides get fixed patches; for a 10 px wide texture, left and right
		// are 4 px each and the middle 2 px stretch across the panel.
		mShadow = new NinePatch(sh, sh.getWidth() / 2 - 1, sh.getWidth() / 2 - 1, 0, 0);
		mShadowHeight = sh.getHeight();
		
		initButtons();
	}
	
	private void initButtons() {
		mButtons = new ArrayList<GLNavButton>();
		
		GLNavButton homeButton = new GLNavButton(GLFileManager.getTexture(TextureList.TXT_CONTROL_BUTTON_ROOT),
				GLFileManager.getTexture(TextureList.TXT_CONTROL_BUTTON_CLICKED), GLFileManager.getTexture(TextureList.TXT_CONTROL_BUTTON_ROOT_DISABLED), BUTTON_HOME);
		homeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick() {
				// Navigation is posted to the GL thread rather than run on the caller's thread.
				GLFileManager.getFileManager().runOnGLThread(new Runnable() {
					
					@Override
					public void run() {
						GLFileManager.getFileManager().gotoHome();
					}
				});
			}
		});
		mButtons.add(homeButton);
		
		GLNavButton SDButton = new GLNavButton(GLFileManager.getTexture(TextureList.TXT_CONTROL_BUTTON_SD),
				GLFileManager.getTexture(TextureList.TXT_CONTROL_BUTTON_CLICKED), GLFileManager.getTexture(TextureList.TXT_CONTROL_BUTTON_SD_DISABLED), BUTTON_SD);
		SDButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick() {
				GLFileManager.getFileManager().runOnGLThread(new Runnable() {
					
					@Override
					public void run() {
						GLFileManager.getFileManager().gotoSD();
					}
				});
			}
		});
		mButtons.add(SDButton);
		
		GLNavButton backButton = new GLNavButton(GLFileManager.getTexture(TextureList.TXT_CONTROL_BUTTON_BACK),
				GLFileManager.getTexture(TextureList.TXT_CONTROL_BUTTON_CLICKED), GLFileManager.getTexture(TextureList.TXT_CONTROL_BUTTON_BACK_DISABLED), BUTTON_BACK);
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick() {
				GLFileManager.getFileManager().runOnGLThread(new Runnable() {
					
					@Override
					public void run() {
						GLFileManager.getFileManager().onBackPressed();
					}
				});
			}
		});
		mButtons.add(backButton);
		
		GLNavButton upButton = new GLNavButton(GLFileManager.getTexture(TextureList.TXT_CONTROL_BUTTON_UP),
				GLFileManager.getTexture(TextureList.TXT_CONTROL_BUTTON_CLICKED), GLFileManager.getTexture(TextureList.TXT_CONTROL_BUTTON_UP_DISABLED), BUTTON_UP);
		upButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick() {
				GLFileManager.getFileManager().runOnGLThread(new Runnable() {
					
					@Override
					public void run() {
						GLFileManager.getFileManager().gotoUpDirectory();
					}
				});
			}
		});
		mButtons.add(upButton);
		
		GLNavButton newFolderButton = new GLNavButton(GLFileManager.getTexture(TextureList.TXT_CONTROL_BUTTON_NEW_FOLDER),
				GLFileManager.getTexture(TextureList.TXT_CONTROL_BUTTON_CLICKED), GLFileManager.getTexture(TextureList.TXT_CONTROL_BUTTON_NEW_FOLDER_DISABLED), BUTTON_NEW_FOLDER);
		newFolderButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick() {
				GLFileManager.getFileManager().creatingNewFolder();
			}
		});
		mButtons.add(newFolderButton);
		
		GLNavButton extractBufferButton = new GLNavButton(GLFileManager.getTexture(TextureList.TXT_CONTROL_BUTTON_EXTRACT),
				GLFileManager.getTexture(TextureList.TXT_CONTROL_BUTTON_CLICKED), GLFileManager.getTexture(TextureList.TXT_CONTROL_BUTTON_EXTRACT_DISABLED), BUTTON_BUFFER_EXTRACT);
		extractBufferButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick() {
				// In copy mode, files deleted since buffering are dropped before copying; cut mode
				// passes the list unchanged. Either way the buffer is cleared afterwards,
				// including for any other mode value.
				if (mBuffer != null) {
					if (mBufferMode == BUFFER_COPY) {
						
						//replace mBuffer with new list that contains only existed files
						ArrayList<File> temp = new ArrayList<File>();
						for (File file : mBuffer) {
							if (file.exists()) {
								temp.add(file);
							}
						}
						mBuffer = temp;
						
						GLFileManager.getFileManager().processCopyFile(mBuffer, GLFileManager.getFileManager().getOpenedDirectory());
					} else if (mBufferMode == BUFFER_CUT) {
						GLFileManager.getFileManager().processMoveFile(mBuffer, GLFileManager.getFileManager().getOpenedDirectory());
					}
					
					clearBuffer();
				}
			}
		});
		mButtons.add(extractBufferButton);
		
		GLNavButton clearBufferButton = new GLNavButton(GLFileManager.getTexture(TextureList.TXT_CONTROL_BUTTON_CLEAR),
				GLFileManager.getTexture(TextureList.TXT_CONTROL_BUTTON_CLICKED), GLFileManager.getTexture(TextureList.TXT_CONTROL_BUTTON_CLEAR_DISABLED), BUTTON_BUFFER_CLEAR);
		clearBufferButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick() {
				clearBuffer();
				Resources r = FileManager.getFileManager().getContext().getResources();
				String title = r.getString(R.string.buffer_clear);
				GLFileManager.getFileManager().showToast(title);
			}
		});
		mButtons.add(clearBufferButton);
	}
	
	public void resize(Rectangle rect) {
		mFieldRegion = rect;
		// The background sits below the origin (y from -height to 0), matching the translation
		// applied in draw().
		mBG.setSize(rect.width, rect.height);
		mBG.setPosition(0, -rect.height);
		layoutButtons();
	}
	
	private void layoutButtons() {
		int btnWidth = GLFileManager.getTexture(TextureList.TXT_CONTROL_BUTTON_BACK).getHeight();
		int btnHeight = GLFileManager.getTexture(TextureList.TXT_CONTROL_BUTTON_BACK).getWidth();
		int btnCount = mButtons.size();
		// Equal gaps before, between and after the buttons: a 480 px field with seven 48 px
		// buttons gives (480-336)/8 = 18, so button 0 starts at x 18 and button 1 at 84; the
		// integer-division remainder ends up at the right edge.
		int btnOffset = (mFieldRegion.width - btnWidth * btnCount) / (btnCount + 1);
		
		int y = (mFieldRegion.height - btnHeight) / 2;
		
		for (int i = 0; i < btnCount; i++) {
			int x = btnOffset * (i+1) + btnWidth * i;
			Rectangle buttonRegion = new Rectangle(x, y, btnWidth, btnHeight);
			// Button regions are relative to the panel region, so that onClick can test them with
			// coordinates local to the panel.
			buttonRegion.setParent(mFieldRegion);
			mButtons.get(i).layout(buttonRegion);
		}
	}
	
	public void draw(SpriteBatch spriteBatch, Matrix4 matrix, boolean shouldDrawShadow) {
		
		// The animation state is reset from the draw loop once the animation reports it should be
		// reset.
		if (mScaleAnimation != null && mScaleAnimation.shouldDraw()) {
			if (mScaleAnimation.shouldReseted()) {
				mScaleAnimation.resetState();
			}
		}
		
		// The panel is moved down by the region's offset, recentred on half the screen height, and
		// pushed along z by the zoom depth.
		matrix.setToTranslation(0, -mFieldRegion.calculateYOffset() + GLFileManager.screenHeight / 2, GLFileManager.z + mDepth);
		// Blending is enabled only for this batch and is switched off again after end().
		Gdx.graphics.getGL20().glEnable(GL20.GL_BLEND);
		spriteBatch.setTransformMatrix(matrix);
		spriteBatch.setColor(1, 1, 1, 1);
		spriteBatch.begin();
		
		mBG.draw(spriteBatch);
		if (shouldDrawShadow) {
			mShadow.draw(spriteBatch, 0, -mFieldRegion.height - mShadowHeight, mFieldRegion.width, mShadowHeight);
		}
		
		for (GLNavButton button : mButtons) {
			button.draw(spriteBatch);
		}
		
		spriteBatch.end();
		
		Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
	}
	
	public void reset() {
		// Stops any running animation and restores scale 1, i.e. depth 0.
		if (mScaleAnimation != null) {
			mScaleAnimation.interrupt();
		}
		setZoomScale(1.0f);
	}
	
	public void zoom(final OnTransformListener listener, int duration, float from, float to) {
		// The start scale is applied at once, so the next frame already shows the panel at `from`
		// before the animation ticks.
		setZoomScale(from);
		
		if (mScaleAnimation != null && mScaleAnimation.shouldDraw()) {
			mScaleAnimation.resetState();
		}
		
		mScaleAnimation = new GLScaleAnimation(duration, from, to);
		// Each tick converts the animated scale into depth; only onReset is forwarded to the
		// caller's listener.
		mScaleAnimation.setOnTransformListener(new OnTransformListener() {
			
			@Override
			public void onTransform() {
				setZoomScale(mScaleAnimation.getScale());
			}
			
			@Override
			public void onStop() {

			}
			
			@Override
			public void onReset() {
				if (listener != null) {
					listener.onReset();
				}
			}
		});
		mScaleAnimation.start();
	}
	
	public void setZoomScale(float scale) {
		// Depth grows as scale shrinks: scale 1 gives 0, scale 0.5 gives GLFileManager.z, and
		// scale 2 gives -z/2.
		mDepth = GLFileManager.z * (1.0f / scale - 1);
	}
	
	public boolean isInside(int x, int y) {
		return mFieldRegion.contains(x, y);
	}
	
	public void onClick(int x, int y) {
		if (mFieldRegion.contains(x, y)) {
			// Converts the tap into panel-local coordinates; only the first button that accepts
			// the tap is clicked.
			int xx = x - mFieldRegion.left;
			int yy = y - mFieldRegion.top;
			for (GLNavButton button : mButtons) {
				if (button.passToClick(xx, yy)) {
					button.performClick();
					break;
				}
			}
		}
	}
	
	public void updateState() {
		
		int curPage = GLFileManager.getFileManager().getCurrentPage();
		// Enables buttons from the current page number and the file manager's state; the clear and
		// extract buttons also require a non-null buffer.
		mButtons.get(BUTTON_HOME).setEnabled(curPage != 0);
		mButtons.get(BUTTON_SD).setEnabled(curPage == 1 && !Storages.isStorage(GLFileManager.getFileManager().getOpenedDirectory()));
		mButtons.get(BUTTON_BACK).setEnabled(curPage == 2 || !GLFileManager.getFileManager().isHistoryEmpty());
		mButtons.get(BUTTON_UP).setEnabled(curPage == 1);
		mButtons.get(BUTTON_NEW_FOLDER).setEnabled(curPage == 1);
		mButtons.get(BUTTON_BUFFER_CLEAR).setEnabled(mBuffer != null && curPage == 1);
		mButtons.get(BUTTON_BUFFER_EXTRACT).setEnabled(mBuffer != null && curPage == 1);
	}
	
	public synchronized void putToBuffer(ArrayList<File> buffer, int mode) {
		// The synchronized wrapper is a view backed by the caller's list, so changes made through
		// it reach that list. Any mode other than BUFFER_COPY shows the move message.
		mBuffer = Collections.synchronizedList(buffer);
		mBufferMode = mode;
		mButtons.get(BUTTON_BUFFER_CLEAR).setEnabled(true);
		mButtons.get(BUTTON_BUFFER_EXTRACT).setEnabled(true);
		Resources r = FileManager.getFileManager().getContext().getResources();
		String title = r.getString(mode == BUFFER_COPY ? R.string.copy_to_buffer : R.string.move_to_buffer);
		GLFileManager.getFileManager().showToast(title);
	}
	
	public void clearBuffer() {
		mBuffer = null;
		mButtons.get(BUTTON_BUFFER_CLEAR).setEnabled(false);
		mButtons.get(BUTTON_BUFFER_EXTRACT).setEnabled(false);
	}
	
	/**
	 * Stale entries are collected first and removed afterwards, because removing them while
	 * iterating would break the loop. If nothing is left, clearBuffer disables the buffer buttons.
	 */
	public synchronized void refreshBuffer() {
		if (mBuffer != null) {
			ArrayList<File> deleteList = new ArrayList<File>();
			for (File f : mBuffer) {
				if (!f.exists() || !f.canRead()) {
					deleteList.add(f);
				}
			}
			for (File f : deleteList) {
				mBuffer.remove(f);
			}
			if (mBuffer.size() == 0) {
				clearBuffer();
			}
		}
	}
}
