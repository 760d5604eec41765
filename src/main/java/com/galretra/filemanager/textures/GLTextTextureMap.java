/*
 * Packs text labels into square text textures (pages) and draws them. Callers call begin() to drop
 * earlier pages and open page 0, then fill() one or more times to lay titles out row by row, then
 * end() to size the last page and draw every page into a Bitmap-backed Texture. Layout state
 * (cursor, page id, current page) sits in the outer fields between these calls. Each page's
 * TextureInfo keeps the Info rectangles keyed by title text, which getTextureInfo() reads and
 * dispose() frees.
 */
package com.galretra.filemanager.textures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.text.TextPaint;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.galretra.filemanager.BitmapTextureData;
import com.galretra.filemanager.Utilities;
import com.galretra.filemanager.view.Rectangle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

public class GLTextTextureMap {

    /**
     * Side length in pixels of a full page; fill() skips any title wider than this.
     */
    private final int mTextureSize = 1024;
    private final int mTextPadding = 2;

    /**
     * Cursor where the next title goes on the current page; mCurY only moves in whole strips of
     * mStripHeight.
     */
    private int           mCurX;
    private int           mCurY;
    private int           mCurTextureId;
    private int           mLineHeight;
    /**
     * Maximum number of lines a title is wrapped to; it also fixes mStripHeight, the height every
     * row takes.
     */
    private int           mLines;
    private int           mStripHeight;
    private Context       mContext;
    private TextPaint     mPaint;
    private TextPaint     mBlackPaint;
    /**
     * Widest title placed since the last begin(); it is not reset when a new page opens.
     */
    private int           mCurMaxWidth;

    /**
     * Pages keyed by consecutive ids starting at 0.
     */
    private Map<Integer, TextureInfo> mTextures = new HashMap<>();
    private TextureInfo               mCurTextureInfo;

    public GLTextTextureMap(Context c, int lines, TextPaint paint) {
        super();
        mContext = c;
        mLines = lines;
        // Working copies, so the per-title colour and alignment changes made while drawing never
        // touch the caller's paint; the second copy is black.
        mPaint = new TextPaint(paint);
        mBlackPaint = new TextPaint(paint);
        mBlackPaint.setColor(Color.BLACK);
        Rect b = new Rect();
        // Line height is the bounding-box height of the first character of Utilities.getPattern's
        // string, measured with this paint.
        mPaint.getTextBounds(Utilities.getPattern(mContext), 0, 1, b);
        mLineHeight = b.height();
        mStripHeight = getTextHeight(lines);
    }

    private int getTextHeight(int numLines) {
        // Height of a block of numLines lines: one line pitch (spacing × line height) per line,
        // plus a bottom offset and 1 px, truncated to int. E.g. line height 20, spacing 1.2,
        // offset 0.3, 2 lines gives (int)(1 + 48 + 6) = 55.
        int height = (int) (1 + numLines * Utilities.getLineSpacing(mContext) * mLineHeight +
                Utilities.getTextBottomOffset(mContext) * mLineHeight);
        return height;
    }

    public void begin() {
        // Frees the textures of any previous layout first, so Info objects from earlier calls are
        // left holding disposed textures.
        dispose();
        mCurX = 0;
        mCurY = 0;
        mCurMaxWidth = 0;
        mCurTextureId = 0;
        mCurTextureInfo = new TextureInfo();
        mTextures.put(mCurTextureId, mCurTextureInfo);
    }

    public void fill(ArrayList<Title> list) {
        for (Title title : list) {
            // Wraps to 4 px less than the slot width, matching the 4 px added back when the width
            // comes from the measured text.
            String elipTitle = Utilities.formatTitle(title.title, mPaint, title.width - 4, mLines);
            Pattern p = Pattern.compile("\n");
            String[] strData = p.split(elipTitle);
            int numLines = strData.length;
            int height = mStripHeight;
            // A title with fewer lines gets a shorter rectangle, but its row still takes the full
            // strip height.
            if (numLines < mLines)
                height = getTextHeight(numLines);

            int width = title.width;
            // A single-line title shrinks to its measured width plus 4 px, so short labels pack
            // tighter; multi-line titles keep the requested width.
            if (numLines == 1 && title.useOccupiedWidth)
                width = Utilities.getTextWidth(elipTitle, mPaint) + 4;

            // A title wider than a page gets no rectangle, so getTextureInfo() returns null for
            // it.
            if (width <= mTextureSize) {
                // Row packing: a title that does not fit in the rest of the row starts the next
                // strip. E.g. widths 400, 400, 400 on 1024 land at x = 0, then 400, then 800 + 400
                // > 1024 sends the third to x = 0, y = mStripHeight.
                if (mCurX + width > mTextureSize) {
                    mCurX = 0;
                    mCurY += mStripHeight;
                }
                // If the strip would run past the bottom, the page is closed at full 1024×1024 and
                // the next id opens; only end() can give the last page a smaller size.
                if (mCurY + mStripHeight > mTextureSize) {
                    mCurTextureInfo.setSize(mTextureSize, mTextureSize);
                    mCurX = 0;
                    mCurY = 0;
                    mCurTextureId++;
                    mCurTextureInfo = new TextureInfo();
                    mTextures.put(mCurTextureId, mCurTextureInfo);
                }
                Rectangle field = new Rectangle(mCurX, mCurY, width, height);
                title.elipTitle = elipTitle;
                Info info = new Info(field, title);
                // Keyed by the raw title text, so a second title with equal text on the same page
                // replaces the first entry while the first one's space stays used.
                mCurTextureInfo.addTitle(title.title, info);
                if (width > mCurMaxWidth)
                    mCurMaxWidth = width;
                mCurX += width;
            }
        }
    }

    public void end() {
        int width = mTextureSize;
        // Only a single row shrinks the width, to the next power of two above the used width;
        // otherwise the full page width is kept.
        if (mCurY == 0) {
            width = getPowOf2(mCurX);
        }
        // E.g. strip height 55 with a second row open: mCurY is 55, so getPowOf2(110) gives 128.
        int height = getPowOf2(mCurY + mStripHeight);
        mCurTextureInfo.setSize(width, height);
        // Draws every page, including the full ones closed during fill().
        process();
    }

    public int getCurrentMaxWidth() {
        return mCurMaxWidth;
    }

    /**
     * Smallest power of two strictly greater than val, never below 2: 600 gives 1024, 512 gives
     * 1024, 0 gives 2.
     */
    private int getPowOf2(int val) {
        int iter = 2;
        while (val >= iter)
            iter *= 2;
        return iter;
    }

    private void process() {
        Iterator it = mTextures.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, TextureInfo> pairs = (Map.Entry<Integer, TextureInfo>) it.next();
            TextureInfo info = pairs.getValue();
            info.process();
        }
    }

    /**
     * Walks the pages in HashMap order and stops at the first page that holds the title; returns
     * null if none does or after dispose().
     */
    public Info getTextureInfo(String title) {
        Info ret = null;
        Iterator it = mTextures.entrySet().iterator();
        while (it.hasNext() && ret == null) {
            Map.Entry<Integer, TextureInfo> pairs = (Map.Entry<Integer, TextureInfo>) it.next();
            TextureInfo info = pairs.getValue();
            ret = info.getInfo(title);
        }
        return ret;
    }

    public void dispose() {
        Iterator it = mTextures.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, TextureInfo> pairs = (Map.Entry<Integer, TextureInfo>) it.next();
            TextureInfo info = pairs.getValue();
            info.dispose();
        }
        mTextures.clear();
    }

    /**
     * Placement of one title: its rectangle on the page and the page texture, which stays null
     * until end() has run.
     */
    public static class Info {
        Title     title;
        public Rectangle field;
        public Texture   texture;

        public Info(Rectangle field, Title title) {
            super();
            this.field = field;
            this.title = title;
        }
    }

    /**
     * Inner class because drawing uses the outer paints, context and line height; there is one
     * instance per page.
     */
    class TextureInfo {
        Map<String, Info> titles = new HashMap<String, Info>();
        Texture texture;

        int width;
        int height;

        void addTitle(String title, Info info) {
            titles.put(title, info);
        }

        Info getInfo(String title) {
            Info ret = null;
            if (titles.containsKey(title))
                ret = titles.get(title);
            return ret;
        }

        void setSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * The bitmap takes the size set by setSize() or end(); a page with no titles gets no
         * texture.
         */
        void process() {
            Bitmap bitmap = null;
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            if (titles.size() != 0) {
                for (Map.Entry<String, Info> pairs : titles.entrySet()) {
                    Info info = pairs.getValue();
                    Pattern p = Pattern.compile("\n");
                    String[] strData = p.split(info.title.elipTitle);
                    int numLines = strData.length;
                    int xpos = info.field.left;
                    Align align = info.title.align;
                    // Sets the x anchor to match Paint's text alignment: the centre for CENTER,
                    // 2 px in from the right edge for RIGHT, and 2 px in for LEFT.
                    if (align == Align.CENTER)
                        xpos += info.field.width / 2;
                    else if (align == Align.RIGHT)
                        xpos += info.field.width - 2;
                    else if (align == Align.LEFT)
                        xpos += 2;

                    // The baseline of line i is top + i × spacing × line height + line height + 1,
                    // so the first line sits one line height below the top of the rectangle.
                    int ypos = info.field.top;
                    // The shared paint is recoloured and realigned for each title, so its state
                    // after drawing is that of the last title drawn.
                    mPaint.setColor(info.title.color);
                    mPaint.setTextAlign(align);
                    mBlackPaint.setTextAlign(align);
                    for (int i = 0; i < numLines; i++) {
                        // A title that is not black is first drawn in black at the same position,
                        // then in its own colour.
                        if (info.title.color != Color.BLACK)
                            canvas.drawText(strData[i], 0, strData[i].length(), xpos, ypos + i *
                                                    Utilities.getLineSpacing(mContext) * mLineHeight +
                                                    mLineHeight + 1,
                                    mBlackPaint);
                        canvas.drawText(strData[i], 0, strData[i].length(), xpos, ypos + i *
                                                Utilities.getLineSpacing(mContext) * mLineHeight +
                                                mLineHeight + 1,
                                mPaint);
                    }
                }
                // init texture
                BitmapTextureData td = new BitmapTextureData(bitmap);
                texture = new Texture(td);
                texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
                // The bitmap is recycled right after the texture is built from it.
                bitmap.recycle();
                // Points every Info on this page at the shared page texture.
                fillTexture();
            }
        }

        void fillTexture() {
            for (Map.Entry<String, Info> pairs : titles.entrySet()) {
                Info info = pairs.getValue();
                info.texture = texture;
            }
        }

        /**
         * Clears the titles as well, so an Info found earlier keeps a reference to a disposed
         * texture.
         */
        void dispose() {
            if (texture != null)
                texture.dispose();
            texture = null;
            titles.clear();
        }
    }

    public static class Title {
        String title;
        public int    color;
        int    width;
        Align  align;
        /**
         * When true, fill() shrinks a single-line title's slot to its measured text width.
         */
        public boolean useOccupiedWidth = true;

        /**
         * Set by fill() and read by process() as the text to draw.
         */
        String elipTitle;

        public Title(String title, int width, Align align, int color) {
            super();
            this.title = title;
            this.width = width;
            this.align = align;
            this.color = color;
        }
    }
}
