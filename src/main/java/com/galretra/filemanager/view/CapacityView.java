/*
 * Shows a horizontal capacity gauge: a fixed "0" label, a framed bar whose fill strip is
 * proportional to the current value over the maximum, and a label with the formatted maximum.
 * update() stores both values, and onMeasure, onLayout and dispatchDraw then size, place and paint
 * the parts. Every one of those steps is gated on needDraw(), so until a positive maximum arrives
 * the view measures to 0x0 and draws no strip. Tapping the bar area shows a toast with the current
 * size, placed at the end of the fill.
 */
package com.galretra.filemanager.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galretra.filemanager.R;
import com.galretra.filemanager.fileoperations.FileHelper;

/**
 * Lays out its children by hand instead of using a layout resource, so every position is computed
 * in onLayout.
 */
public class CapacityView extends ViewGroup implements View.OnClickListener{
	private Context mContext;
	private TextView mMinValueView;
	private TextView mMaxValueView;
	
	private View mClickView;
	private View mFrame;
	
	/**
	 * Pixel sizes read from dimension resources in init(); mTextOffset is the gap on each side of
	 * the frame.
	 */
	private int mFrameWidth;
	private int mFrameHeight;
	private int mFrameBorderWidth;
	private int mStripHeight;
	private int mTextOffset;

	/**
	 * Not a child view; it is positioned in onLayout and painted directly in dispatchDraw.
	 */
	private Drawable mStripDrawable;

	/**
	 * mCurValue is kept at or below mMaxValue by update(), so the fill fraction does not exceed 1
	 * there.
	 */
	private long mMaxValue;
	private long mCurValue;

	public CapacityView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public CapacityView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		mMaxValue = 0;
		mCurValue = 0;
		Resources r = mContext.getResources();
		mFrameWidth = r.getDimensionPixelSize(R.dimen.capacity_view_frame_width);
		mFrameHeight = r.getDimensionPixelSize(R.dimen.capacity_view_frame_height);
		mFrameBorderWidth = r.getDimensionPixelSize(R.dimen.capacity_view_border_width);
		mStripHeight = r.getDimensionPixelSize(R.dimen.capacity_view_strip_height);
		mTextOffset = r.getDimensionPixelSize(R.dimen.capacity_view_text_offset);

		// The null checks keep init() from adding a second set of children if it runs again.
		if (mMinValueView == null) {
			mMinValueView = new TextView(mContext);
			mMinValueView.setText("0");
			mMinValueView.setGravity(Gravity.CENTER_VERTICAL);
			mMinValueView.setTextSize(18);
			addView(mMinValueView);
		}
		if (mMaxValueView == null) {
			mMaxValueView = new TextView(mContext);
			mMaxValueView.setGravity(Gravity.CENTER_VERTICAL);
			mMaxValueView.setTextSize(18);
			addView(mMaxValueView);
		}
		if (mClickView == null) {
			mClickView = new View(mContext);
			mClickView.setOnClickListener(this);
			addView(mClickView);
		}
		if (mFrame == null) {
			mFrame = new ImageView(mContext);
			mFrame.setBackgroundResource(R.drawable.capacity_frame);
			addView(mFrame);
		}

		mStripDrawable = mContext.getResources().getDrawable(R.drawable.capacity_level);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A spec of 0 is MeasureSpec.UNSPECIFIED, so each child reports its natural size.
		mMinValueView.measure(0, 0);
		mMaxValueView.measure(0, 0);
		mFrame.measure(0,0);
		mClickView.measure(0, 0);

		if (needDraw()) {
			// Width is the sum of the row: both labels, the frame, and one text gap on each side
			// of the frame.
			int w = mMinValueView.getMeasuredWidth() + mMaxValueView.getMeasuredWidth() + (mTextOffset << 1) + mFrameWidth;
			int h = Math.max(mMinValueView.getMeasuredHeight(), mFrameHeight);
			// resolveSize lets an exact height from the parent make the row taller, and the
			// children are centred inside it.
			h = Math.max(h, resolveSize(0, heightMeasureSpec));
			setMeasuredDimension(w, h);
		} else {
			setMeasuredDimension(0, 0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (needDraw()) {
			int height;
			int currentOffset = 0; //total x-offset, required for layout components linearly
			height = b - t;

			int min = mMinValueView.getMeasuredHeight();
			// Both labels use the minimum label's height, so they share the same vertical centre.
			mMinValueView.layout(currentOffset, (height - min) / 2, currentOffset + mMinValueView.getMeasuredWidth(), (height - min) / 2 + min);
			currentOffset += mMinValueView.getMeasuredWidth() + mTextOffset;


			mFrame.layout(currentOffset, (height - mFrameHeight) / 2, currentOffset + mFrameWidth, (height - mFrameHeight) / 2 + mFrameHeight);
			// The click target spans the frame's width but the full view height, which makes the
			// tap area taller than the frame.
			mClickView.layout(currentOffset, 0, currentOffset + mFrameWidth, height);

			// Fill as a percentage, e.g. cur 30, max 120 gives 25.
			int level = (int) ((double) mCurValue / (double)mMaxValue * 100);
			mStripDrawable.setLevel(level);

			int offset = currentOffset + mFrameBorderWidth;
			// Inner width excludes a border on both sides: with a 200 px frame and a 4 px border,
			// 192 px; half full gives a 96 px strip starting 4 px inside the frame.
			int maxStripWidth = mFrameWidth - (mFrameBorderWidth << 1);
			mStripDrawable.setBounds(offset, (height - mStripHeight) / 2, (int)(maxStripWidth * ((double)mCurValue / (double)mMaxValue)) + offset, (height - mStripHeight) / 2 + mStripHeight);

			currentOffset += mFrameWidth + mTextOffset;

			mMaxValueView.layout(currentOffset, (height - min) / 2, currentOffset + mMaxValueView.getMeasuredWidth(), (height - min) / 2 + min);
		}
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		// The strip is painted before the children so that the frame image and labels draw on top
		// of it.
		if (needDraw()) {
			mStripDrawable.draw(canvas);
		}
		super.dispatchDraw(canvas);
	}

	/**
	 * Update capacity view
	 */
	public void update(long maxValue, long curValue) {
		mMaxValue = maxValue;
		mCurValue = Math.min(maxValue, curValue);
		mMaxValueView.setText(FileHelper.formatSizeFile(maxValue));
		invalidate();
	}

	private boolean needDraw() {
		return mMaxValue > 0;
	}

	@Override
	public void onClick(View v) {
		if (v == mClickView) {
			int [] pos = new int[2];
			mFrame.getLocationOnScreen(pos);
			
			// Offsetting by the strip's width places the toast where the fill ends.
			int x = pos[0] + mStripDrawable.getBounds().width();
			int y = pos[1];
			
			showToast(FileHelper.formatSizeFile(mCurValue), x, y);
		}
	}
	
	/**
	 * A custom view and TOP|LEFT gravity let the x/y offsets act as screen coordinates for the
	 * toast.
	 */
	private void showToast(String text, int x, int y) {
		TextView v = new TextView(mContext);
		v.setText(text);
		v.setBackgroundResource(R.drawable.capacity_notif);
		v.setGravity(Gravity.CENTER);
		
		Toast t = new Toast(mContext);
		t.setView(v);
		t.setGravity(Gravity.TOP | Gravity.LEFT, x, y);
		t.setDuration(Toast.LENGTH_LONG);
		t.show();
	}
}
