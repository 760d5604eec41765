/*
 * Wraps an Android Bitmap as libGDX TextureData and uploads its pixels to level 0 of the bound
 * GL_TEXTURE_2D when load is called.
 */
package com.galretra.filemanager;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class BitmapTextureData implements TextureData {

	private Bitmap mBitmap;
	private int mWidth;
	private int mHeight;
	
	public BitmapTextureData(Bitmap bitmap, int width, int height) {
		mBitmap = bitmap;
		mWidth = width;
		mHeight = height;
	}
	
	public BitmapTextureData(Bitmap bitmap) {
		mBitmap = bitmap;
		mWidth = bitmap.getWidth();
		mHeight = bitmap.getHeight();
	}
	
	@Override
	public void load() {
		// The bitmap's real size replaces any width and height passed to the constructor.
		mWidth = mBitmap.getWidth();
		mHeight = mBitmap.getHeight();
		// Sizes that are not powers of two are refused before any upload, for example 100×64.
		if (!MathUtils.isPowerOfTwo(mWidth) || !MathUtils.isPowerOfTwo(mHeight))
			throw new GdxRuntimeException("texture width and height must be powers of two");
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mBitmap, 0);
	}

	@Override
	public int getWidth() {
		return mWidth;
	}

	@Override
	public int getHeight() {
		return mHeight;
	}

	public void dispose() {
		// Recycling frees the bitmap's pixels, so load cannot be called after dispose.
		mBitmap.recycle();
	}
}
