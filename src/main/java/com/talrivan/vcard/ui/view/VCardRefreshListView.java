/*
 * Adapts XListView to a refresh-only listener. Pulling stays off until a refresh listener is set,
 * load-more events are ignored, and a tap on the refresh header during a refresh is reported as a
 * cancel.
 */
package com.talrivan.vcard.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下拉刷新列表：设置了OnRefreshListener才可下拉，刷新中点击刷新头取消。
 */
public class VCardRefreshListView extends XListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnCancelListener {
		void onCancel();
	}

	public VCardRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Off by default, so the header cannot be pulled before anyone can handle the refresh.
		setPullRefreshEnable(false);
	}

	public void setOnRefreshListener(final OnRefreshListener listener) {
		// Passing null turns pulling off, so a pull never reaches the wrapper below and its null
		// listener.
		setPullRefreshEnable(listener != null);
		setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh();
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	public void setOnCancelListener(final OnCancelListener listener) {
		mHeaderView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap when no refresh is running is ignored.
				if (mRefreshing && listener != null) {
					listener.onCancel();
				}
			}
		});
	}

	public void onRefreshComplete() {
		stopRefresh();
	}
}
