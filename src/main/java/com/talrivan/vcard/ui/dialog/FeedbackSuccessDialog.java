package com.talrivan.vcard.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.talrivan.vcard.R;

/**
 * 反馈成功后请用户留下QQ号码
 */
public class FeedbackSuccessDialog extends Dialog {

	private EditText mEditText;

	private FeedbackSuccessDialog(Context context) {
		super(context, R.style.BaseDialog);
		setContentView(R.layout.common_dialog_feedback_success);
		mEditText = (EditText) findViewById(R.id.dialog_edittext_enter);
	}

	public static FeedbackSuccessDialog getDialog(Context context, final DialogInterface.OnClickListener listener) {
		final FeedbackSuccessDialog dialog = new FeedbackSuccessDialog(context);
		dialog.findViewById(R.id.dialog_generic_btn_button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(dialog, BUTTON_POSITIVE);
			}
		});
		return dialog;
	}

	public String getQQNumber() {
		return mEditText.getText().toString();
	}
}
