/*
 * Draws an OpenGL status bar: a nine-patch background, up to three text labels laid out left to
 * right (folder name, item count, folder size), a separator after the folder name and an optional
 * shadow. resize has to run before draw, because it builds the background and shadow that draw
 * uses; it then re-runs update with the stored file and count. update rebuilds the labels at once,
 * except the size label, which a background thread measures and hands to the GL thread to create.
 * That step holds the same lock as update and checks that the file is still current. zoom and
 * setZoomScale shift the bar along z through mDepth, which draw adds to its translation.
 */
package com.galretra.filemanager.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextPaint;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.galretra.filemanager.FileManager;
import com.galretra.filemanager.GLFileManager;
import com.galretra.filemanager.GLFonts;
import com.galretra.filemanager.R;
import com.galretra.filemanager.Utilities;
import com.galretra.filemanager.animation.GLAnimationThread;
import com.galretra.filemanager.animation.GLScaleAnimation;
import com.galretra.filemanager.fileoperations.FileHelper;
import com.galretra.filemanager.fileoperations.Storages;
import com.galretra.filemanager.textures.GLTextures;

import java.io.File;

public class GLStatusBarPanel {
    
    /**
     * Current zoom animation; null until zoom is first called, and draw and reset check for that.
     */
    private GLScaleAnimation mScaleAnimation;
    /**
     * Its width and height size the text columns, background and shadow, and its parent-chain
     * offsets give the translation in draw.
     */
    private Rectangle mFieldRegion;
    private Sprite mSeparator, mShadow;
    private GLTextView mCapacityView, mCountView, mFolderView;
    private File mFile;
    /**
     * A count of -1 means no count, and update then skips the count label.
     */
    private int mCount = -1;
    /**
     * Pixel gap placed on each side of the separator and twice after the count text.
     */
    private int mTextOffset = 10;
    /**
     * Start x of the first label, set by setOffset; it only takes effect on the next update.
     */
    private int mOffset;
    private Context mContext = FileManager.getFileManager().getContext();
    private boolean mShouldDrawShadow;
    private NinePatch mBG;
    /**
     * Extra z added in draw; it is 0 at scale 1.
     */
    private float mDepth;

    /**
     * Background and shadow depend on the region size, so only the separator is made here and the
     * rest waits for resize.
     */
    public GLStatusBarPanel() {
        mFieldRegion = new Rectangle();
        mShouldDrawShadow = true;
        mSeparator = new Sprite(GLFileManager.getTexture(
                GLTextures.TextureList.TXT_STATUS_BAR_SEP));
    }
        
    /**
     * Stores the caller's Rectangle itself, not a copy, so later changes to it show up in layout
     * and drawing.
     */
    public void resize(Rectangle size) {
        mFieldRegion = size;
        
        Texture bgTex = GLFileManager.getTexture(
                GLTextures.TextureList.TXT_STATUS_BAR_BG);
        // The background texture is split at half its width into left and right parts, with no top
        // or bottom border.
        mBG = new NinePatch(bgTex, bgTex.getWidth() / 2, bgTex.getWidth() / 2, 0, 0);
        Texture shadowTex = GLFileManager.getTexture(
                GLTextures.TextureList.TXT_BOTTOM_SHADOW);
        mShadow = new Sprite(shadowTex);
        mShadow.setSize(mFieldRegion.width, shadowTex.getHeight());
        mShadow.setPosition(0, 0);
        // Re-running update lays the labels out again for the new size, using the last file and
        // count.
        update(mFile, mCount);
    }
    
    public synchronized void update(File file, int count) {
        mFile = file;
        mCount = count;
        // Frees the previous labels' textures first; the size label is gone until its background
        // thread finishes.
        dispose();
        final Resources r = mContext.getResources();
        final int height = mFieldRegion.height;
        final int width = (mFieldRegion.width);
        // Each column is a third of the bar width; for example, a 600-pixel bar gives 200-pixel
        // columns, and x moves right past each label placed.
        final int textWidth = width / 3;
        int x = mOffset;
        if (mFile != null) {
            mFolderView = new GLTextView(mContext, GLFonts.STATUSBAR_FOLDER_FONT);
            String text;
            text = mFile.getName();
            // Only the part of the display path after its last slash is kept; for example, a path
            // ending in /Music/Rock shows Rock.
            text = Storages.convertFilePath(null, mFile.getAbsolutePath());
            int lastIndex = text.lastIndexOf("/");
            if(lastIndex >= 0) {
                text = text.substring(lastIndex+1);
            }
            text = Utilities.ellipsize(text, mFolderView.getPaint(), textWidth, true);
            final int textHeight = Utilities.getTextHeight(mContext, text, 
                    textWidth, mFolderView.getPaint(), true, 1);
            // The top y is (textHeight - height) / 2, so text 20 high in a bar 60 high gets a top
            // of -20, centred in the background that draw spans from -height to 0.
            mFolderView.configure(text, textWidth, x, (textHeight - height) / 2, 
                    Paint.Align.LEFT);
            x += mTextOffset + textWidth;
            // Centres the separator vertically: a 40-pixel separator in a 60-pixel bar sits with
            // its bottom at -50 and its top at -10.
            mSeparator.setPosition(x, -(mSeparator.getHeight() + mFieldRegion.height)/2f);
            x += mTextOffset;
        }
        if (count != -1) {
            mCountView = new GLTextView(mContext, GLFonts.STATUSBAR_OTHER_FONT);
            String text = String.format(r.getString(R.string.statusbar_count_label), 
                    mCount);
            text = Utilities.ellipsize(text, mCountView.getPaint(), textWidth, true);
            final int textHeight = Utilities.getTextHeight(mContext, text, 
                    textWidth, mCountView.getPaint(), true, 1);
            mCountView.configure(text, textWidth, x, (textHeight - height) / 2, 
                    Paint.Align.LEFT);
            // Advances by the real text width plus two gaps rather than a full column, so the size
            // label follows right after the count text.
            x += Utilities.getTextWidth(text, mCountView.getPaint()) + mTextOffset * 2;
        }
        if(mFile != null) {
            // Copies of this call's layout values and file, so the thread keeps using them even if
            // update runs again meanwhile.
            final int capacityX = x;
            final File curFile = mFile;
            final TextPaint capPaint = GLFileManager.getFont(GLFonts.STATUSBAR_OTHER_FONT);
            // The folder size is computed off the GL thread; the view is created on it
            Thread t = new Thread(new Runnable() {
                
                @Override
                public void run() {
                    // The measurement runs here, so update returns without waiting for it; each
                    // update starts its own thread.
                    final long size = FileHelper.sizeFile(curFile, true);
                    String text = String.format(r.getString(R.string.statusbar_size_label), 
                            FileHelper.formatSizeFile(size));
                    final String title = Utilities.ellipsize(text, capPaint, textWidth, true);
                    final int textHeight = Utilities.getTextHeight(mContext, title, 
                            textWidth, capPaint, true, 1);
                    GLFileManager.getFileManager().runOnGLThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            synchronized (GLStatusBarPanel.this) {
                                // Drops results from an earlier update: if update has since stored
                                // a different File object, this stale size is not shown.
                                if (curFile == mFile) {
                                    mCapacityView = new GLTextView(mContext, GLFonts.STATUSBAR_OTHER_FONT);
                                    mCapacityView.configure(title, textWidth, capacityX, (textHeight - height) / 2, 
                                            Paint.Align.LEFT);
                                }
                                    
                            }
                        }
                    });
                }
            });
            t.start();
        }
    }

    /**
     * Frees each label's texture and nulls the views so draw skips them; the separator, background
     * and shadow are kept.
     */
    public void dispose() {
        if (mFolderView != null) {
            mFolderView.dispose();
            
        }
        if (mCountView != null) {
            mCountView.dispose();
            
        }
        if (mCapacityView != null) {
            mCapacityView.dispose();
        }
        mCapacityView = null;
        mCountView = null;
        mFolderView = null;
    }
    /**
     * Translates to the region's absolute offset, with y flipped and shifted by half the screen
     * height, and z set to GLFileManager.z plus mDepth.
     */
    public void draw(SpriteBatch spriteBatch, Matrix4 matrix) {
        
        // A scale animation that is drawable and asks for a reset gets it here, on the drawing
        // thread.
        if (mScaleAnimation != null && mScaleAnimation.shouldDraw() 
                && mScaleAnimation.shouldReseted()) {
            mScaleAnimation.resetState();
        }
        matrix.setToTranslation(
                mFieldRegion.calculateXOffset(),
                -mFieldRegion.calculateYOffset() + (GLFileManager.screenHeight) / 2,
                GLFileManager.z + mDepth);
        Gdx.graphics.getGL20().glEnable(GL20.GL_BLEND);
        spriteBatch.setTransformMatrix(matrix);
        spriteBatch.setColor(1f, 1f, 1f, 1f);
        spriteBatch.begin();
        mBG.draw(spriteBatch, 0, -mFieldRegion.height, 
                mFieldRegion.width, mFieldRegion.height);
        
        // The separator is drawn only with the folder label, because update positions it only in
        // that case.
        if (mFolderView != null) {
            mFolderView.draw(spriteBatch);
            mSeparator.draw(spriteBatch);
        }
        if (mCapacityView != null) {
            mCapacityView.draw(spriteBatch);
        }
        if (mCountView != null) {
            mCountView.draw(spriteBatch);
        }
        // The shadow sits at 0,0 in this space, so it rises from the bar's top edge on the side
        // opposite the background.
        if (mShouldDrawShadow) {
            mShadow.draw(spriteBatch);
        }
        spriteBatch.end();
        Gdx.graphics.getGL20().glDisable(GL20.GL_BLEND);
    }
    
    
    /**
     * Applies the start scale at once, then each animation step updates the depth; only onReset is
     * passed on to the caller's listener, which may be null.
     */
    public void zoom(final GLAnimationThread.OnTransformListener listener, int duration, 
            float start, float finish) {
        setZoomScale(start);
        mScaleAnimation = new GLScaleAnimation(duration, start, finish);
        mScaleAnimation.setOnTransformListener(new GLAnimationThread.OnTransformListener() {
            
            @Override
            public void onTransform() {
                setZoomScale(mScaleAnimation.getScale());
            }
            
            @Override
            public void onStop() {
            }
            
            @Override
            public void onReset() {
                if(listener != null) {
                    listener.onReset();
                }
            }
        });
        mScaleAnimation.start();
    }
    
    public void setZoomScale(float scale) {
        // Turns a scale into a z shift: scale 1 gives 0, scale 2 gives -z/2, and scale 0.5 gives
        // +z.
        mDepth = GLFileManager.z * ((1/scale) - 1);
    }
    
    public void setOffset(int offset) {
        mOffset = offset;
    }
    
    public void enableShadow(boolean enable) {
        mShouldDrawShadow = enable;
    }

    /**
     * Stops any running zoom, returns to scale 1 and turns the shadow back on.
     */
    public void reset() {
        if(mScaleAnimation != null) {
            mScaleAnimation.interrupt();
        }
        setZoomScale(1f);
        enableShadow(true);
    }
    
    public int getHeight() {
        return mFieldRegion.height;
    }
}
