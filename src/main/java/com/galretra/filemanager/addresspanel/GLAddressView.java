/*
 * Draws the address field: a stretchable background, one line of text shortened with an ellipsis
 * to fit, and a square history button at the right edge whose texture shows whether the history
 * list is open. layout and resize store the field rectangle and derive the text width, then
 * refreshText shortens and places the text; setText goes through the same refreshText. Rectangles
 * grow downward in y, so y values are negated before drawing.
 */
package com.galretra.filemanager.addresspanel;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.galretra.filemanager.FileManager;
import com.galretra.filemanager.GLFileManager;
import com.galretra.filemanager.GLFonts;
import com.galretra.filemanager.R;
import com.galretra.filemanager.Utilities;
import com.galretra.filemanager.buttons.GLImageButton;
import com.galretra.filemanager.textures.GLTextures;
import com.galretra.filemanager.view.GLTextView;
import com.galretra.filemanager.view.Rectangle;

public class GLAddressView {
	private Context mCtx;
	private GLTextView mAddress;
	private Rectangle mFieldRegion;
	private NinePatch mBG;
	private String mText;
	/**
	 * Width available for text: the field width minus the text offset on both sides and minus the
	 * button width. It stays 0 until the first layout.
	 */
	private int mTextWidth;
	private int mTextOffset;

	private GLImageButton mHistoryButton;

	private boolean mNavigationHistoryActive;

	private Texture mActiveHistoryTexture;
	private Texture mNormalHistoryTexture;

	private TextPaint mPaint;

	public GLAddressView() {
		mCtx = FileManager.getFileManager().getContext();
		mNormalHistoryTexture = GLFileManager.getTexture(GLTextures.TextureList.TXT_HISTORY_BTN);
		mActiveHistoryTexture = GLFileManager.getTexture(GLTextures.TextureList.TXT_HISTORY_BTN_ACT);

		mAddress = new GLTextView(mCtx, GLFonts.ADDRESS_FONT);
		mPaint = GLFileManager.getFont(GLFonts.ADDRESS_FONT);
		Texture bgTtx = GLFileManager.getTexture(GLTextures.TextureList.TXT_ADDRESS_VIEW);
		// Nine-patch with 2-pixel borders, so the corners stay unscaled when the background is
		// stretched to the field.
		mBG = new NinePatch(bgTtx, 2, 2, 2, 2);
		mTextOffset = mCtx.getResources().getDimensionPixelSize(R.dimen.address_view_text_offset);
		mFieldRegion = new Rectangle();

		mHistoryButton = new GLImageButton(mNormalHistoryTexture, mActiveHistoryTexture);

		// Nothing is disposed here, since the text view has not been configured yet; the width is
		// still 0 until layout runs.
		setText("", false, false);
	}

	public void resize(Rectangle fieldRegion) {
		resize(fieldRegion, true);
	}

	public void setText(String text, boolean coloredDir, boolean needDispose) {
		// coloredDir selects the bold font, which updateTitle uses.
		mAddress.setFont(coloredDir ? GLFonts.ADDRESS_FONT_BOLD : GLFonts.ADDRESS_FONT);
		mText = text;
		refreshText(needDispose);
	}

	public void setText(String text, boolean coloredDir) {
		setText(text, coloredDir, true);
	}

	private void refreshText(boolean needDispose) {
		// Releases the previously configured text before it is configured again.
		if (needDispose) {
			dispose();
		}
		mText = Utilities.ellipsize(mText, mPaint, mTextWidth, true);

		int left = mFieldRegion.left + mTextOffset;
		int textHeight = Utilities.getFontHeight(mCtx, mPaint);
		// The text is centred vertically; for example, a field 60 high with text 20 high puts the
		// text top 20 below the field top.
		int top = mFieldRegion.top + (mFieldRegion.height - textHeight) / 2;

		// top is negated because drawing runs y in the opposite direction to the rectangles.
		mAddress.configure(mText, mTextWidth, left, -top, Paint.Align.LEFT);
	}

	public void layout(Rectangle fieldRegion) {
		layout(fieldRegion, true);
	}

	private void layout(Rectangle fieldRegion, boolean needDispose) {
		mFieldRegion = fieldRegion;
		int historyBtnSize = mNormalHistoryTexture.getHeight();
		// The button is square, so the texture height also serves as its width; for example, width
		// 400, offset 10 and button 40 leave 340 for text.
		mTextWidth = fieldRegion.width - mTextOffset * 2 - historyBtnSize;

		refreshText(needDispose);
	}

	public void draw(SpriteBatch batch) {
		// In drawing coordinates the background is placed from its bottom edge, hence -bottom.
		mBG.draw(batch, mFieldRegion.left, -mFieldRegion.bottom, mFieldRegion.width, mFieldRegion.height);
		mAddress.draw(batch);
	}

	/**
	 * This is drawn separately from draw so the panel can leave the button out when the history is
	 * empty.
	 */
	public void drawHistoryButton(SpriteBatch batch) {
		mHistoryButton.draw(batch);
	}

	public void dispose() {
		mAddress.dispose();
	}

	public boolean getHistoryState() {
		return mNavigationHistoryActive;
	}

	public void setHistoryState(boolean active) {
		mNavigationHistoryActive = active;
		// Only the texture changes here; taps on the button are handled by the panel's region
		// checks.
		if (active)
			mHistoryButton.setNewTexture(mActiveHistoryTexture);
		else
			mHistoryButton.setNewTexture(mNormalHistoryTexture);
	}

	public boolean isInside(int x, int y) {
		// mFieldRegion is the same rectangle object the panel stores, so both views test against
		// identical bounds.
		return mFieldRegion.contains(x, y);
	}

	public void resize(Rectangle fieldRegion, boolean needDispose) {
		// layout runs first so that mFieldRegion is set before the button region is derived from
		// it; for example, a 400×60 field with a 40-pixel button places the button at (360, 10).
		layout(fieldRegion, needDispose);

		int historyBtnSize = mNormalHistoryTexture.getHeight();
		// square button at the right edge, vertically centred in the field
		Rectangle buttonRegion = new Rectangle(mFieldRegion.width - historyBtnSize,
				(mFieldRegion.height - historyBtnSize) / 2, historyBtnSize, historyBtnSize);
		buttonRegion.setParent(mFieldRegion);

		mHistoryButton.layout(buttonRegion);
	}
}
