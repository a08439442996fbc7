package com.talrivan.vcard.ui.activity.cardview.editandsend;

import android.content.Context;
import android.view.View;

/**
 * One page of the edit-and-send flow. Views are looked up in the page's own root view.
 */
public abstract class EditAndSendStep {

	protected EditAndSendActivity mActivity;
	protected Context mContext;
	protected View mContentRootView;
	protected onNextActionListener mOnNextActionListener;
	protected int mCurrentStep;

	public EditAndSendStep(EditAndSendActivity activity, View contentRootView) {
		mActivity = activity;
		mContext = activity;
		mContentRootView = contentRootView;
		initViews();
		initEvents();
	}

	public interface onNextActionListener {
		void next();
	}

	public void setOnNextActionListener(onNextActionListener listener) {
		mOnNextActionListener = listener;
	}

	public void setCurrentStep(int step) {
		mCurrentStep = step;
	}

	public View findViewById(int id) {
		return mContentRootView.findViewById(id);
	}

	protected void showCustomToast(String text) {
		mActivity.showCustomToast(text);
	}

	public abstract void initViews();

	public abstract void initEvents();

	public abstract boolean validate();

	public abstract void doNext();

	public abstract boolean isChange();
}
