/*
 * Builds anti-aliased, fill-style text paints from a fixed table of text styles, each set on a
 * base typeface given once at construction. The public index constants are positions in
 * FONTS_TABLE, and getFontPaint turns one such index into a fresh TextPaint.
 */
package com.galretra.filemanager;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

public class GLFonts {
	
	/**
	 * Each constant is the row of FONTS_TABLE it selects, so the fourteen values 0 to 13 must stay
	 * in step with the table's order.
	 */
	public static int ADDRESS_FONT = 0;
	public static int ICON_ORIGINAL_FONT = 1;
	public static int NE_TITLE_FONT = 2;
	public static int NE_NOTIFICATION_FONT = 3;
	public static int DIALOG_BUTTON_FONT = 4;
	public static int ZEPHYR_DIALOG_FONT = 5;
	public static int ADDRESS_FONT_BOLD = 6;
	public static int STATUSBAR_FOLDER_FONT = 7;
	public static int STATUSBAR_OTHER_FONT = 8;
	public static int HISTORY_FONT = 9;
	public static int ICON_GRAY_FONT = 10;
	public static int EMPTY_VIEW_FONT = 11;
	public static int HINT_FONT = 12;
	public static int CHECKBOX_TEXT_FONT = 13;
	
	
	/**
	 * Rows hold an ARGB color, a text size passed straight to setTextSize, and a Typeface style
	 * constant.
	 */
	FontData[] FONTS_TABLE = {
			new FontData(0xff99ccff, 20, Typeface.NORMAL),
			new FontData(0xff99ccff, 18, Typeface.NORMAL),
			new FontData(0xffa1aab2, 16, Typeface.NORMAL),
			new FontData(0xffffffff, 20, Typeface.NORMAL),
			new FontData(0xffffffff, 20, Typeface.BOLD),
			new FontData(0xffffffff, 18, Typeface.NORMAL),
			new FontData(0xff99ccff, 20, Typeface.BOLD),
			new FontData(0xff9eadba, 18, Typeface.NORMAL),
			new FontData(0xffffffff, 18, Typeface.NORMAL),
			new FontData(0xffffffff, 18, Typeface.NORMAL),
			new FontData(0xff9eadba, 18, Typeface.NORMAL),
			new FontData(0xffffffff, 24, Typeface.NORMAL),
			new FontData(0xffffffff, 16, Typeface.BOLD),
			new FontData(0xffffffff, 16, Typeface.NORMAL)
	};
	
	private Typeface mFont = null;
	
	class FontData {
		public int color;
		public int size;
		public int style;
		
		FontData(int clr, int sz, int stl) {
			color = clr;
			size = sz;
			style = stl;
		}
	}
	
	public GLFonts(Typeface font) {
		mFont = font;
	}
	
	/**
	 * Returns a new paint on each call, so callers may change it freely; an index at or past the
	 * table length gives null, while a negative one throws.
	 */
	public TextPaint getFontPaint(int fontIdx) {
		TextPaint paint = null;
		
		if(fontIdx < FONTS_TABLE.length) {
			paint = new TextPaint();
			paint.setColor(FONTS_TABLE[fontIdx].color);
			paint.setTextSize(FONTS_TABLE[fontIdx].size);
			paint.setAntiAlias(true);
			paint.setTypeface(Typeface.create(mFont, FONTS_TABLE[fontIdx].style));
			// Bold rows also get fake bold; for example DIALOG_BUTTON_FONT selects row 4 (white,
			// 20, BOLD), so the paint gets a bold derived typeface and fake bold as well.
			if(FONTS_TABLE[fontIdx].style == Typeface.BOLD)
				paint.setFakeBoldText(true);
			paint.setStyle(Paint.Style.FILL);
		}
		
		return paint;
	}
}
