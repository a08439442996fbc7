/*
 * ListView that adds a collapsible header row for pull-to-refresh and a footer row for load-more,
 * both driven from onTouchEvent. Dragging down at the top grows the header. Releasing it past its
 * designed height starts a refresh and holds the header open until stopRefresh. Dragging up at the
 * bottom adds to mFooterPull. Releasing past the same height, or tapping the footer, calls
 * startLoadMore, which stays locked until stopLoadMore. mRefreshing and mLoading prevent a second
 * start while one is already running.
 */
package com.talrivan.vcard.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivan.vcard.R;

/**
 * 下拉刷新、上拉(或点击底部)加载更多的列表。列表首行(position 0)是刷新头。
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * The header grows by the finger's movement divided by this value. For example, a 90 px drag
	 * adds 50 px.
	 */
	private static final float PULL_RATE = 1.8f;

	private IXListViewListener mListener;
	protected View mHeaderView;
	private View mHeaderContent, mHeaderProgress, mFooterContent, mFooterProgress;
	private TextView mHeaderHint, mHeaderTime, mFooterHint;
	/**
	 * The header's designed height, read before it is set to 0. It is the release threshold for
	 * both refresh and load-more.
	 */
	private int mHeaderHeight;
	private boolean mPullRefreshEnable = true, mPullLoadEnable;
	protected boolean mRefreshing;
	private boolean mLoading;
	/**
	 * -1 means no down event has been seen, so the first move then counts as zero distance.
	 */
	private float mLastY = -1, mFooterPull;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		// ListView measures a header of height 0 as unspecified, so the content's own height folds it away at rest
		mHeaderContent.getLayoutParams().height = 0;
		addHeaderView(mHeaderView, null, false);

		View footerView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = footerView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = footerView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footerView, null, false);
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		// ListView keeps its rows where they were; they follow a new top padding
		for (int i = 0; i < getChildCount(); i++) {
			// This runs before super.setPadding, so getPaddingTop still returns the old value. For
			// example, a change from 0 to 30 moves each visible row down 30 px.
			getChildAt(i).offsetTopAndBottom(top - getPaddingTop());
		}
		super.setPadding(left, top, right, bottom);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time, time));
	}

	public void stopRefresh() {
		if (mRefreshing) {
			// mRefreshing is cleared before setHeaderHeight, so the hint switches away from the
			// loading text.
			mRefreshing = false;
			mHeaderProgress.setVisibility(View.INVISIBLE);
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			mFooterProgress.setVisibility(View.INVISIBLE);
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Negative heights from upward drags are clamped to 0. The hint uses the height as passed
		// in: loading while refreshing, ready once past mHeaderHeight, otherwise normal.
		mHeaderContent.getLayoutParams().height = Math.max(height, 0);
		mHeaderContent.requestLayout();
		mHeaderHint.setText(mRefreshing ? R.string.xlistview_header_hint_loading
				: height > mHeaderHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
	}

	private void startLoadMore() {
		// Used by both the footer tap and the pull release. It does nothing while load-more is
		// disabled or already running.
		if (mPullLoadEnable && !mLoading) {
			mLoading = true;
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterHint.setText(R.string.xlistview_header_hint_loading);
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = mLastY == -1 ? 0 : ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header takes the move only at the top of the list, and only if it is already
			// open or the finger moves down. An upward drag can therefore shrink an open header
			// back.
			if (mPullRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight((int) (getHeaderHeight() + deltaY / PULL_RATE));
				// Keeps the header row at the top and consumes the move, so the list itself does
				// not scroll while the header grows.
				setSelection(0);
				return true;
			}
			if (mPullLoadEnable && !mLoading && getLastVisiblePosition() == getCount() - 1
					&& (mFooterPull > 0 || deltaY < 0)) {
				// deltaY is negative for upward moves, so this adds up the upward distance.
				mFooterPull -= deltaY;
				mFooterHint.setText(mFooterPull > mHeaderHeight ? R.string.xlistview_footer_hint_ready
						: R.string.xlistview_footer_hint_normal);
			}
			break;
		default:
			// Up, cancel and every other action end the gesture here.
			mLastY = -1;
			if (!mRefreshing && getHeaderHeight() > 0) {
				ev.setAction(MotionEvent.ACTION_CANCEL); // the release that ends a pull is no tap
				// Releasing past the designed height starts a refresh and brings the header back
				// to that height until stopRefresh. A shorter pull just collapses the header.
				if (getHeaderHeight() > mHeaderHeight) {
					mRefreshing = true;
					mHeaderProgress.setVisibility(View.VISIBLE);
					setHeaderHeight(mHeaderHeight);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			// The footer pull is also compared against the header's designed height.
			if (mFooterPull > mHeaderHeight) {
				startLoadMore();
			} else if (!mLoading) {
				mFooterHint.setText(R.string.xlistview_footer_hint_normal);
			}
			// Reset so the next gesture starts from zero.
			mFooterPull = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
