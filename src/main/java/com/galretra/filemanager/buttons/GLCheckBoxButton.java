/*
 * Draws a checkbox icon followed by a text label; a click flips the checked state and swaps the
 * icon between the checked and unchecked textures. Sizes are measured once in the constructor from
 * the checked icon's height and the label text. layout places the square icon and then the text
 * half an icon size to its right, vertically centring whichever of the two is shorter.
 */
package com.galretra.filemanager.buttons;

import android.content.Context;
import android.graphics.Paint;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.galretra.filemanager.FileManager;
import com.galretra.filemanager.GLFileManager;
import com.galretra.filemanager.GLFonts;
import com.galretra.filemanager.Utilities;
import com.galretra.filemanager.textures.GLTextures;
import com.galretra.filemanager.view.GLTextView;
import com.galretra.filemanager.view.Rectangle;

public class GLCheckBoxButton extends GLImageButton {
	
	private Context mContext;
	private GLTextView mTextView;
	
	private String mText;
	
	private boolean mIsChecked;
	
	private int mIconSize;
	private int mOffsetText;
	private int mTextWidth;
	private int mTextHeight;

	public GLCheckBoxButton(boolean checkByDefault, String text) {
		super(GLFileManager.getTexture(GLTextures.TextureList.TXT_CHECKBOX_CHECKED),
				GLFileManager.getTexture(GLTextures.TextureList.TXT_CHECKBOX_CLICKED));
		
		mIsChecked = checkByDefault;
		setChecked(mIsChecked);
		
		mContext = FileManager.getFileManager().getContext();
		
		mTextView = new GLTextView(mContext, GLFonts.CHECKBOX_TEXT_FONT);
		
		mText = text;
		
		mIconSize = GLFileManager.getTexture(GLTextures.TextureList.TXT_CHECKBOX_CHECKED).getHeight();
		mOffsetText = mIconSize / 2;
		mTextWidth = Utilities.getTextWidth(mText, mTextView.getPaint());
		mTextHeight = Utilities.getFontHeight(mContext, mTextView.getPaint());
	}
	
	@Override
	public void layout(Rectangle rect) {
		int iconTopOffset = 0;
		int textTopOffset = 0;
		
		// An icon 32 tall with text 20 tall gives diff 12, which moves the text down by 4; taller
		// text gives a negative diff, so the icon offset is negative instead.
		int diff = mIconSize - mTextHeight;
		if (diff >= 0)
			textTopOffset = (diff / 2) - 2;
		else
			iconTopOffset = diff / 2;

		Rectangle checkBoxRect = new Rectangle(rect.left, rect.top + iconTopOffset, mIconSize ,mIconSize);
		super.layout(checkBoxRect);
		
		mTextView.configure(mText, mTextWidth, checkBoxRect.right + mOffsetText, -(rect.top + textTopOffset), Paint.Align.LEFT);
	}
	
	@Override
	public void draw(SpriteBatch spriteBatch) {
		super.draw(spriteBatch);
		mTextView.draw(spriteBatch);
	}
	
	public void dispose() {
		mTextView.dispose();
	}
	
	/**
	 * The width matches the layout: icon, gap, then the measured text.
	 */
	public int getWidth() {
		return mIconSize + mOffsetText + mTextWidth;
	}
	
	public int getHeight() {
		return Math.max(mIconSize, mTextHeight);
	}

	@Override
	public void performClick() {
		setChecked(!isChecked());
	}

	public boolean isChecked() {
		return mIsChecked;
	}

	/**
	 * Also called from the constructor, where it replaces the texture passed to super with the one
	 * for the initial state.
	 */
	private void setChecked(boolean isChecked) {
		this.mIsChecked = isChecked;
		if (isChecked)
			setNewTexture(GLFileManager.getTexture(GLTextures.TextureList.TXT_CHECKBOX_CHECKED));
		else
			setNewTexture(GLFileManager.getTexture(GLTextures.TextureList.TXT_CHECKBOX_UNCHECKED));
	}

}
