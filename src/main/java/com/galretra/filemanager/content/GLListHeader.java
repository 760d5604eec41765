/*
 * Draws the two-column sort header above the list: name and date column backgrounds, their titles,
 * a sort arrow and a drop shadow. It also turns clicks on the header into sort changes. The sort
 * column and order are read from preferences when the header is created, written back on each
 * accepted click, and then the file manager is asked to refresh its files. resize must be called
 * before draw or onClick. It supplies the region and name column width that the titles, arrow
 * position and hit test all use.
 */
package com.galretra.filemanager.content;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.galretra.filemanager.FileManager;
import com.galretra.filemanager.GLFileManager;
import com.galretra.filemanager.GLFonts;
import com.galretra.filemanager.PreferenceHelper;
import com.galretra.filemanager.R;
import com.galretra.filemanager.Utilities;
import com.galretra.filemanager.buttons.GLImageButton;
import com.galretra.filemanager.textures.GLTextures;
import com.galretra.filemanager.view.GLTextView;
import com.galretra.filemanager.view.Rectangle;

/**
 * Header of list view with sort ability.
 */
public class GLListHeader {
    /**
     * Filter for sort by name.
     */
    public static final int SORT_BY_NAME = 0;
    /**
     * Filter for sort by date.
     */
    public static final int SORT_BY_DATE = 1;

    /**
     * Filter for sort in ascending order.
     */
    public static final int SORT_ORDER_ASCENDING = 0;
    /**
     * Filter for sort in descending order.
     */
    public static final int SORT_ORDER_DESCENDING = 1;

    /**
     * Added to GLFileManager.z when the header is translated in draw.
     */
    protected float mDepth;

    private Context mContext = FileManager.getFileManager();

    private Rectangle mFieldRegion = new Rectangle();

    /**
     * While set, onClick changes no sort state; it is true only during the save, re-layout and
     * refresh of a click.
     */
    private boolean mSortBlock = false;

    private Texture mTextureBg = GLFileManager.getTexture(GLTextures.TextureList.TXT_SORT_PANEL_BGR);
    private Texture mTextureIndicatorUp =
            GLFileManager.getTexture(GLTextures.TextureList.TXT_SORT_ARROW_UP);
    private Texture mTextureIndicatorDn =
            GLFileManager.getTexture(GLTextures.TextureList.TXT_SORT_ARROW_DN);

    private NinePatch mColumnName;
    private NinePatch mColumnDate;

    private GLTextView mNameTitle = new GLTextView(mContext, GLFonts.STATUSBAR_OTHER_FONT);
    private GLTextView mDateTitle = new GLTextView(mContext, GLFonts.STATUSBAR_OTHER_FONT);

    private int mDimenTextPadding =
            mContext.getResources().getDimensionPixelSize(R.dimen.sort_header_text_padding);

    private int mNameWidth;

    private TextPaint mPaint = GLFileManager.getFont(GLFonts.STATUSBAR_OTHER_FONT);

    /**
     * Order and column start from saved preferences; onClick stores them again after each change.
     */
    private int mOrder = PreferenceHelper.getInstance().getConfigSortOrder();
    private int mColumn = PreferenceHelper.getInstance().getConfigSortColumn();

    /**
     * The same texture is passed for both button states.
     */
    private GLImageButton mSortButtonUp = new GLImageButton(
            mTextureIndicatorUp, mTextureIndicatorUp);
    private GLImageButton mSortButtonDn = new GLImageButton(
            mTextureIndicatorDn, mTextureIndicatorDn);

    private NinePatch mShadow;
    private int mShadowHeight;

    protected float mAlpha;

    /**
     * Default constructor.
     */
    public GLListHeader() {
        // Splitting at half the texture size minus one leaves a two- or three-pixel centre to
        // stretch. For example, a 20-pixel-wide texture splits 9, 2, 9.
        mColumnName = new NinePatch(mTextureBg, mTextureBg.getWidth() / 2 - 1,
                mTextureBg.getWidth() / 2 - 1, mTextureBg.getHeight() / 2 - 1,
                mTextureBg.getHeight() / 2 - 1);
        mColumnDate = new NinePatch(mTextureBg, mTextureBg.getWidth() / 2 - 1,
                mTextureBg.getWidth() / 2 - 1, mTextureBg.getHeight() / 2 - 1,
                mTextureBg.getHeight() / 2 - 1);

        Texture txtShadow = GLFileManager.getTexture(GLTextures.TextureList.TXT_SORT_SHADOW);
        // The shadow stretches only horizontally; its drawn height stays the texture height.
        mShadow = new NinePatch(txtShadow, txtShadow.getWidth() / 2 - 1,
                txtShadow.getWidth() / 2 - 1, 0, 0);
        mShadowHeight = txtShadow.getHeight();

        mAlpha = 1.0f;
    }

    /**
     * Resize header.
     *
     * @param region client region
     * @param width name region width
     */
    public void resize(Rectangle region, int width) {
        mFieldRegion = region;
        mNameWidth = width;

        // A negative offset centres the text vertically: height 60 and font height 20 give -20.
        final int offset = -(region.height - Utilities.getFontHeight(mContext, mPaint)) / 2;

        mNameTitle.configure(
                mContext.getResources().getString(R.string.sort_column_name),
                mNameWidth - mDimenTextPadding * 2,
                mDimenTextPadding, offset, Paint.Align.LEFT);
        // The date title starts one padding past the name column and uses the rest of the width
        // minus padding on both sides.
        mDateTitle.configure(
                mContext.getResources().getString(R.string.sort_column_date),
                mFieldRegion.width - mNameWidth - mDimenTextPadding * 2,
                mNameWidth + mDimenTextPadding, offset, Paint.Align.LEFT);

        layoutIndicator();
    }

    private void layoutIndicator() {
        // mColumn (0 name, 1 date) shifts the arrow by the date column width, so it sits one
        // padding from the right end of the sorted column. With width 800, name 500, arrow 16 and
        // padding 8, that gives 476 for name and 776 for date.
        final int left =
                mNameWidth - mTextureIndicatorUp.getWidth() - mDimenTextPadding +
                        mColumn * getColumnDateWidth();
        final int top = (mFieldRegion.height - mTextureIndicatorUp.getHeight()) / 2;

        Rectangle rectIndicator = new Rectangle(
                left,
                top,
                mTextureIndicatorUp.getWidth(), mTextureIndicatorUp.getHeight());
        rectIndicator.setParent(mFieldRegion);

        // Both arrows share one rectangle; draw shows only the one that matches mOrder.
        mSortButtonDn.layout(rectIndicator);
        mSortButtonUp.layout(rectIndicator);
    }

    /**
     * Draw GLListHeader.
     * 
     * @param spriteBatch draw batch
     */
    public void draw(SpriteBatch spriteBatch, Matrix4 matrix) {

        // Location of scroll table on screen.
        final int screenLeft = mFieldRegion.calculateXOffset();
        // The region's screen offset becomes the batch translation, so the draws below use
        // coordinates relative to the header, with y negated.
        final int screenTop = -mFieldRegion.calculateYOffset() + GLFileManager.screenHeight / 2;

        matrix.setToTranslation(screenLeft, screenTop, GLFileManager.z + mDepth);
        spriteBatch.setTransformMatrix(matrix);
        // The batch is begun and ended inside this method, so the caller must not have it open.
        spriteBatch.begin();

        // Draw background of columns.
        mColumnName.setColor(new Color(1.0f, 1.0f, 1.0f, mAlpha));
        mColumnName.draw(spriteBatch, 0, -mFieldRegion.height, mNameWidth, mFieldRegion.height);

        mColumnDate.setColor(new Color(1.0f, 1.0f, 1.0f, mAlpha));
        mColumnDate.draw(spriteBatch, mNameWidth, -mFieldRegion.height, getColumnDateWidth(),
                mFieldRegion.height);

        mNameTitle.setAlpha(mAlpha);
        mNameTitle.draw(spriteBatch);
        mDateTitle.setAlpha(mAlpha);
        mDateTitle.draw(spriteBatch);

        final GLImageButton sort = (mOrder == SORT_ORDER_ASCENDING) ? mSortButtonUp : mSortButtonDn;
        sort.setFullAlpha(mAlpha);
        sort.draw(spriteBatch);

        // Draw header shadow.
        mShadow.setColor(new Color(1.0f, 1.0f, 1.0f, mAlpha));
        // The shadow band sits directly under the header band, from -height down by the shadow
        // texture height.
        mShadow.draw(spriteBatch, 0, -mFieldRegion.height - mShadowHeight,
                mFieldRegion.width, mShadowHeight);

        spriteBatch.end();
    }

    private int getColumnDateWidth() {
        return mFieldRegion.width - mNameWidth;
    }

    /**
     * @return height of GLListHeader.
     */
    public int getHeight() {
        // Height is three font heights, independent of the region passed to resize.
        return Utilities.getFontHeight(mContext, mPaint) * 3;
    }

    /**
     * Set global depth to header.
     *
     * @param depth current depth in 3D space
     */
    public void setDepth(float depth) {
        mDepth = depth;
    }

    /**
     * Set alpha blending to GLListHeader.
     * 
     * @param alpha alpha blending value
     */
    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    /**
     * Dispose textures.
     */
    public void dispose() {
        mDateTitle.dispose();
        mNameTitle.dispose();
    }

    /**
     * Resend touch down event to Header for sort processing.<br>
     * If something was changed GLFiles refresh his content.<br>
     *
     * @param x touched x coordinate
     * @param y touched y coordinate
     * @return true if click was processed, false otherwise.
     */
    public boolean onClick(int x, int y) {
        boolean result = true;

        // Location of header on screen.
        final int screenLeft = mFieldRegion.calculateXOffset();

        mFieldRegion.print();

        // y is tested against the header height alone, while x is compared with the header's
        // screen offset.
        if (y < 0 || y > mFieldRegion.height) {
            return false;
        }

        if (!mSortBlock) {
            // Find column
            final int newColumn;
            // Anything left of the header or right of the name column counts as the date column.
            if (x < screenLeft || x > screenLeft + mNameWidth) {
                newColumn = SORT_BY_DATE;
            } else {
                newColumn = SORT_BY_NAME;
            }

            // Clicking the sorted column flips the order between 0 and 1 (1 - order). Clicking the
            // other column switches the column and keeps the order.
            if (newColumn == mColumn) {
                // Change order
                mOrder = SORT_ORDER_DESCENDING - mOrder;
            } else {
                // Change column
                mColumn = newColumn;
            }
            mSortBlock = true;
            // Save sort preferences.
            PreferenceHelper.getInstance().setConfigSort(mOrder, mColumn);
            // The arrow is laid out again because its position depends on mColumn.
            layoutIndicator();
            // Refresh files in list and layout.
            GLFileManager.getFileManager().refreshFiles();
            mSortBlock = false;
        }

        // Any click inside the header's vertical band returns true, even when the sort is blocked.
        return result;
    }

}
