/*
 * Header bar that inflates its layout into itself, finds the back button, the title block and the
 * right-side controls, and passes clicks to two optional listeners. Callers usually call init to
 * hide the optional controls. They then call one of the title setters to show either a right image
 * button or right text; each setter hides the other control. The listener fields are replaced each
 * time a setter is called.
 */
package com.talrivan.vcard.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivan.vcard.R;

/**
 * 页面头部：左侧返回按钮，标题，右侧图片按钮或文字
 */
public class HeaderLayout extends LinearLayout implements View.OnClickListener {

	public enum HeaderStyle {
		DEFAULT_TITLE
	}

	public interface onBackButtonClickListener {
		void onBackButtonClick();
	}

	public interface onRightImageButtonClickListener {
		void onRightButtonClick();
	}

	private Button mBackButton;
	private LinearLayout mTitleLayout;
	private TextView mTitle;
	private TextView mSubTitle;
	private Button mRightImageButton;
	private TextView mRightText;
	private onBackButtonClickListener mOnBackButtonClickListener;
	private onRightImageButtonClickListener mOnRightImageButtonClickListener;

	public HeaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With attachToRoot set to true, the inflated views become children of this layout, so the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.common_headerbar, this, true);
		setBackgroundColor(0xFFC8485C);
		mBackButton = (Button) findViewById(R.id.header_iv_logo);
		mTitleLayout = (LinearLayout) findViewById(R.id.header_layout_title);
		mTitle = (TextView) findViewById(R.id.header_stv_title);
		mSubTitle = (TextView) findViewById(R.id.header_htv_subtitle);
		mRightImageButton = (Button) findViewById(R.id.header_ib_right_imagebutton);
		mRightText = (TextView) findViewById(R.id.header_htv_righttext);
		mBackButton.setOnClickListener(this);
		mRightImageButton.setOnClickListener(this);
	}

	public void init(HeaderStyle style) {
		// The style argument is not read. Every call hides the back button and both right-side
		// controls.
		mBackButton.setVisibility(View.GONE);
		mRightImageButton.setVisibility(View.GONE);
		mRightText.setVisibility(View.GONE);
	}

	public void setDefaultTitle(CharSequence title, CharSequence subTitle) {
		mTitle.setText(title);
		mSubTitle.setText(subTitle);
		// A null or empty subtitle hides its view, so the title takes the space alone.
		mSubTitle.setVisibility(TextUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
	}

	public void setBackButton(int backgroundId, onBackButtonClickListener listener) {
		// The resource id goes into the top drawable slot, above any button text. An id of 0
		// leaves the slot empty.
		mBackButton.setCompoundDrawablesWithIntrinsicBounds(0, backgroundId, 0, 0);
		mBackButton.setVisibility(View.VISIBLE);
		mOnBackButtonClickListener = listener;
	}

	public void setTitleRightImageButton(CharSequence title, CharSequence subTitle, int backgroundId,
			onRightImageButtonClickListener listener) {
		setDefaultTitle(title, subTitle);
		// Hides the right text so that only the image button shows on the right.
		mRightText.setVisibility(View.GONE);
		mRightImageButton.setCompoundDrawablesWithIntrinsicBounds(0, backgroundId, 0, 0);
		mRightImageButton.setVisibility(View.VISIBLE);
		mOnRightImageButtonClickListener = listener;
	}

	/** 右侧图片按钮上的文字 */
	public void setRightButtonText(CharSequence text) {
		mRightImageButton.setText(text);
	}

	public void setTitleRightText(CharSequence title, CharSequence subTitle, String rightText) {
		setDefaultTitle(title, subTitle);
		// Hides the image button so that only the text shows on the right.
		mRightImageButton.setVisibility(View.GONE);
		mRightText.setText(rightText);
		mRightText.setVisibility(View.VISIBLE);
	}

	/** 标题左移/右移 dp */
	public void setTitlePos(float density, int dp) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTitleLayout.getLayoutParams();
		// Replaces the left margin instead of adding to it. For example, 10 dp at density 2 gives
		// 20 px.
		params.leftMargin = (int) (dp * density);
		mTitleLayout.setLayoutParams(params);
	}

	public void hideLogo() {
		mBackButton.setVisibility(View.GONE);
	}

	public void showLogo() {
		mBackButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Only the back button and the right image button have this listener, so the else branch
		// handles the right image button. If the listener is null, the click does nothing.
		if (v == mBackButton) {
			if (mOnBackButtonClickListener != null) {
				mOnBackButtonClickListener.onBackButtonClick();
			}
		} else if (mOnRightImageButtonClickListener != null) {
			mOnRightImageButtonClickListener.onRightButtonClick();
		}
	}
}
