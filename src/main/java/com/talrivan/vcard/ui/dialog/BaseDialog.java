package com.talrivan.vcard.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrivan.vcard.R;

/**
 * app 共用的dialog：标题、内容和两个按钮，没有文字的标题和按钮不显示
 */
public class BaseDialog extends Dialog implements View.OnClickListener {

	private Button mButton1, mButton2;
	private DialogInterface.OnClickListener mListener1, mListener2;

	protected BaseDialog(Context context) {
		super(context, R.style.BaseDialog);
		setContentView(R.layout.common_dialog_generic);
		mButton1 = (Button) findViewById(R.id.dialog_generic_btn_button1);
		mButton2 = (Button) findViewById(R.id.dialog_generic_btn_button2);
		mButton1.setOnClickListener(this);
		mButton2.setOnClickListener(this);
	}

	public static BaseDialog getDialog(Context context, CharSequence title, CharSequence message,
			CharSequence button1Text, DialogInterface.OnClickListener listener1,
			CharSequence button2Text, DialogInterface.OnClickListener listener2) {
		BaseDialog dialog = new BaseDialog(context);
		dialog.setTexts(title, message, button1Text, listener1, button2Text, listener2);
		return dialog;
	}

	protected void setTexts(CharSequence title, CharSequence message,
			CharSequence button1Text, DialogInterface.OnClickListener listener1,
			CharSequence button2Text, DialogInterface.OnClickListener listener2) {
		((TextView) findViewById(R.id.dialog_generic_htv_title)).setText(title);
		findViewById(R.id.dialog_generic_layout_title).setVisibility(
				TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		((TextView) findViewById(R.id.dialog_generic_htv_message)).setText(message);
		mButton1.setText(button1Text);
		mButton1.setVisibility(TextUtils.isEmpty(button1Text) ? View.GONE : View.VISIBLE);
		mButton2.setText(button2Text);
		mButton2.setVisibility(TextUtils.isEmpty(button2Text) ? View.GONE : View.VISIBLE);
		mListener1 = listener1;
		mListener2 = listener2;
	}

	public void setButton1Background(int resId) {
		mButton1.setBackgroundResource(resId);
	}

	public void setButton1TextColor(int color) {
		mButton1.setTextColor(color);
	}

	public void setButton2Background(int resId) {
		mButton2.setBackgroundResource(resId);
	}

	public void setButton2TextColor(int color) {
		mButton2.setTextColor(color);
	}

	@Override
	public void onClick(View v) {
		DialogInterface.OnClickListener listener = v == mButton1 ? mListener1 : mListener2;
		if (listener != null) {
			listener.onClick(this, v == mButton1 ? BUTTON_POSITIVE : BUTTON_NEGATIVE);
		} else {
			dismiss();
		}
	}
}
