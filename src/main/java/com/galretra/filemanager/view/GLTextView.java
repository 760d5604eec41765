/*
 * Renders a string into an Android bitmap, uploads it as a libGDX texture and draws it as a sprite
 * placed by its top edge. configure does the work: it draws the bitmap with createTextBitmap,
 * swaps the texture and stores the sprite's bottom in mY. setText, setFont and reconfigure rebuild
 * through configure, adding the sprite height back to mY to recover the top. The texture is
 * released through dispose, and configure also frees the old one before making a new one.
 */
package com.galretra.filemanager.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.galretra.filemanager.BitmapTextureData;
import com.galretra.filemanager.GLFileManager;
import com.galretra.filemanager.Utilities;

import java.util.regex.Pattern;

/**
 * Creates textures with text for OpenGL ES
 */
public class GLTextView {
    
    private CharSequence mText = "";
    private int mWidth = 0;
    /**
     * mY holds the sprite's bottom edge; the top the caller passed is mY plus the sprite height.
     */
    private float mX = 0, mY = 0;
    private Paint.Align mAlign;
    private TextPaint mPaint;
    private Sprite mTextSprite;
    private Context mContext;
    private Texture mTexture;
    /**
     * Applied to the sprite on every draw.
     */
    private float mAlpha;
    
    /**
     * Creates a text view
     * @param context
     * @param fontType
     */
    public GLTextView(Context context, int fontType) {
        mContext = context;
        mPaint = GLFileManager.getFont(fontType);
        mAlpha = 1f;
    }
    
    public void setFont(int fontType) {
        mPaint = GLFileManager.getFont(fontType);
        reconfigure();
    }
    
    public void setText(CharSequence text) {
        mText = text;
        // Adding the current height to mY gives back the original top, so the new text keeps the
        // same top edge.
        configure(mText, mWidth, mX, mY + getHeight(), mAlign);
    }
    
    public void setPosition(float x, float y) {
        mX = x;
        // Takes y as the top edge and uses the current sprite height, which is 0 before any
        // configure.
        mY = y - getHeight();
        if(mTextSprite != null) {
            mTextSprite.setPosition(mX, mY);
        }
    }
    
    /**
     * Returns null for null or empty text or a null paint. Line height is taken from the bounds of
     * the first character of Utilities.getPattern, so every line gets the same height whatever its
     * glyphs.
     */
    public static Bitmap createTextBitmap(Context context, CharSequence text, float width, 
            TextPaint paint, Paint.Align align, boolean isPow2Dimension) {
        
        Bitmap bitmap = null;
        if (text != null && text.length() != 0 && paint != null) {
            Pattern pattern = Pattern.compile("\n");
            final String[] strData = pattern.split(text);
            final int numLines = strData.length;

            if (numLines == 0) {
                // Splitting a string made only of newlines drops all trailing empty pieces and
                // gives an empty array.
                return null;
            }
            Rect bounds = new Rect();
            paint.getTextBounds(Utilities.getPattern(context), 0, 1, bounds);
            final int lineHeight = bounds.height();
            // Total height is lines times spacing times line height, plus 1, plus the bottom
            // offset scaled by line height and cut to an int.
            final float height =
                    numLines * Utilities.getLineSpacing(context) * lineHeight + 1 + 
                    (int)(Utilities.getTextBottomOffset(context) * lineHeight);
            if (isPow2Dimension) {
                int wconst = 2;
                // Rounds each side up to the next power of two, at least 2; for example, width 200
                // becomes 256 and height 45 becomes 64.
                for (;width > wconst; wconst *= 2);
                int hconst = 2;
                for (;height > hconst; hconst *=2);
                bitmap = Bitmap.createBitmap(wconst, hconst, Bitmap.Config.ARGB_8888);
            } else {
                bitmap = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(bitmap);
            float xpos = 0;
            // The x anchor matches the paint's alignment: the left edge, the middle, or the right
            // edge of the requested width.
            if (align == Paint.Align.CENTER) {
                xpos  = (float) width / 2;
            } else if (align == Paint.Align.LEFT) {
                xpos = 0;
            } else if (align == Paint.Align.RIGHT) {
                xpos = width;
            }
            // Sets alignment on the paint object passed in, not a copy, so the change stays on
            // that object after this call.
            paint.setTextAlign(align);
            final TextPaint tpBlack = new TextPaint(paint);
            tpBlack.setColor(Color.BLACK);
            for (int i = 0; i < numLines; i++) {
                // A black copy is drawn at the same spot under the coloured text, unless the text
                // is already black.
                if (paint.getColor() != Color.BLACK) {
                    // Baseline of line i is i times spacing times line height, plus line height,
                    // plus 1.
                    canvas.drawText(
                            strData[i], 0, strData[i].length(), 
                            xpos,
                            i * 
                            (Utilities.getLineSpacing(context) * lineHeight) + 
                            lineHeight + 1, tpBlack);
                }
                canvas.drawText(strData[i], 0, strData[i].length(), xpos,
                       i * 
                       (Utilities.getLineSpacing(context) * lineHeight) + 
                       lineHeight + 1, paint);
            }
        }
        return bitmap;
    }
    
    
    
    /**
     * When the bitmap is null, for example for empty text, nothing changes and the old texture,
     * sprite and position stay. Otherwise the old texture is freed only after the new bitmap
     * exists.
     */
    public void configure(CharSequence text, int width, float x, float y, 
            Paint.Align align) {
        mAlign = align;
        mWidth = width;
        mText = text;
        Bitmap bitmap = createTextBitmap(mContext, mText, mWidth, mPaint, mAlign, true);
        if (bitmap != null) {
            BitmapTextureData btd = new BitmapTextureData(bitmap);
            dispose();
            mTexture = new Texture(btd);
            mTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            bitmap.recycle();
            mTextSprite = new Sprite(mTexture);
            mX = x;
            // The given y is the top edge, and the sprite's bottom is y minus its power-of-two
            // height.
            mY = y - mTextSprite.getHeight();
            mTextSprite.setPosition(mX, mY);
        }
    }
    
    public int getHeight() {
        // Returns 0 until a configure call has produced a sprite.
        return (mTextSprite != null) ? (int)mTextSprite.getHeight() : 0;
    }
    
    private void reconfigure() {
        // Rebuilds with the stored text and layout, recovering the top edge from mY as setText
        // does.
        configure(mText, mWidth, mX, mY + getHeight(), mAlign);
    }

    public void draw(SpriteBatch target) {
        if ( mTextSprite != null) {
            mTextSprite.setColor(1f,1f,1f, mAlpha);
            mTextSprite.draw(target);           
        }
    }
    
    
    public Sprite getTextSprite() {
        return mTextSprite;
    }
    
    public void dispose() {
        if (mTexture != null) {
            mTexture.dispose();
        }
        // Nulling the field means a second call does nothing.
        mTexture = null;
    }
    
    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    public TextPaint getPaint() {
        return mPaint;
    }
    
    public void setScale(float scaleX, float scaleY) {
        // Needs a sprite from an earlier configure; mTextSprite is null before that.
        mTextSprite.setScale(scaleX, scaleY);
    }
    
    public void setScale(float scale) {
        mTextSprite.setScale(scale, scale);
    }
}
