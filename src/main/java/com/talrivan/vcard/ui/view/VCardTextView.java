/*
 * TextView subclass with only the layout constructor and no behaviour of its own.
 */
package com.talrivan.vcard.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class VCardTextView extends TextView {

	public VCardTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
