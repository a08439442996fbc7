/*
 * Wheel that keeps the selected index in mCurrentItem and, in mScrollingOffset, how many pixels
 * that item sits away from the centre. Drags from the gesture detector and steps from the Scroller
 * both go through doScroll. doScroll moves the index one item per item height and keeps the rest
 * as offset. When a drag is released or a fling ends, justify animates the remaining offset away
 * so an item settles in the centre. Every index change notifies the registered listeners.
 */
package com.talrivan.vcard.ui.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.talrivan.vcard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel that shows the adapter's items and snaps the dragged or flung item to the centre.
 */
public class WheelView extends View {

	/**
	 * onMeasure asks for five items of height. onDraw paints one extra item above and below, so
	 * rows moving in with the offset are drawn too.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter mAdapter;
	private int mCurrentItem;
	private int mItemHeight;
	private int mScrollingOffset;
	private int mLastScrollY;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Drawable mCenterDrawable;
	private final Scroller mScroller;
	private final GestureDetector mGestureDetector;
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mItemHeight = (int) (36 * density);
		mPaint.setTextSize(18 * density);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mCenterDrawable = getResources().getDrawable(R.drawable.wheel_val);
		setBackgroundResource(R.drawable.wheel_bg);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any running fling or justify animation.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the previous position minus the current one, so its negation is
				// positive when the finger moves down.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				int max = mItemHeight * getItemsCount();
				mLastScrollY = 0;
				// Flings from 0, bounded by the whole list's height in either direction.
				// computeScroll passes each step to doScroll.
				mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -max, max);
				invalidate();
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		// Resets only the offset. mCurrentItem keeps its old value, so callers clamp it again with
		// setCurrentItem.
		mScrollingOffset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		// Clamps the index into the list; an empty adapter gives 0. Listeners fire only when the
		// index actually changes.
		index = Math.max(0, Math.min(getItemsCount() - 1, index));
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private void doScroll(int delta) {
		mScrollingOffset += delta;
		int last = getItemsCount() - 1;
		// Integer division drops partial items. For example, with 72 px items, index 5 and offset
		// 80, pos becomes 4 and 8 px of offset remain.
		int pos = Math.max(0, Math.min(last, mCurrentItem - mScrollingOffset / mItemHeight));
		mScrollingOffset -= (mCurrentItem - pos) * mItemHeight;
		// At either end the offset is dropped, so the wheel cannot be dragged past the first or
		// last item.
		if (pos == 0 && mScrollingOffset > 0 || pos == last && mScrollingOffset < 0) {
			mScrollingOffset = 0;
		}
		setCurrentItem(pos);
	}

	/** Scrolls the nearest item to the centre. */
	private void justify() {
		int delta = -mScrollingOffset;
		// Past half an item, it scrolls on to the neighbour. For example, with 72 px items, an
		// offset of 50 gives a delta of 22, which carries into the next item and leaves an offset
		// of 0.
		if (Math.abs(mScrollingOffset) > mItemHeight / 2) {
			delta += mScrollingOffset > 0 ? mItemHeight : -mItemHeight;
		}
		if (delta != 0) {
			mLastScrollY = 0;
			mScroller.startScroll(0, 0, 0, delta, 200);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			// The Scroller reports absolute positions starting at 0, so the difference from
			// mLastScrollY is the step since the last frame.
			doScroll(y - mLastScrollY);
			mLastScrollY = y;
			if (mScroller.isFinished()) {
				justify();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Justifies only if the detector does not report the release as handled and no animation
		// is running. A fling is justified in computeScroll when it ends.
		if (!mGestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP && mScroller.isFinished()) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(mItemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int center = getHeight() / 2;
		mCenterDrawable.setBounds(0, center - mItemHeight / 2, getWidth(), center + mItemHeight / 2);
		mCenterDrawable.draw(canvas);
		// Moves the baseline so the middle of the text sits on the row's centre line.
		float textOffset = -(mPaint.ascent() + mPaint.descent()) / 2;
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = mCurrentItem + i;
			if (index < 0 || index >= getItemsCount()) {
				continue;
			}
			mPaint.setColor(i == 0 ? 0xff000000 : 0xff888888);
			canvas.drawText(mAdapter.getItem(index), getWidth() / 2,
					center + i * mItemHeight + mScrollingOffset + textOffset, mPaint);
		}
	}
}
