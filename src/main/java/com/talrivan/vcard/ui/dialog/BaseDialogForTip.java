package com.talrivan.vcard.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 只有一个按钮的提示框，标题为空时不显示标题栏
 */
public class BaseDialogForTip extends BaseDialog {

	private BaseDialogForTip(Context context) {
		super(context);
	}

	public static BaseDialogForTip getDialog(Context context, CharSequence title, CharSequence message,
			CharSequence buttonText, DialogInterface.OnClickListener listener) {
		BaseDialogForTip dialog = new BaseDialogForTip(context);
		dialog.setTexts(title, message, buttonText, listener, null, null);
		return dialog;
	}
}
