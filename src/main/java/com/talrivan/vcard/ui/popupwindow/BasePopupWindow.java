/*
 * Popup window that takes focus and closes on a touch outside it. Subclasses build its content
 * through three hooks.
 */
package com.talrivan.vcard.ui.popupwindow;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 弹出窗口：构造时依次调用 initViews、initEvents、init；点击窗口外关闭
 */
public abstract class BasePopupWindow extends PopupWindow {

	public BasePopupWindow(View contentView, int width, int height) {
		super(contentView, width, height, true);
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		// These hooks run inside the superclass constructor, before any field initializers of the
		// subclass have run.
		initViews();
		initEvents();
		init();
	}

	public abstract void initViews();

	public abstract void initEvents();

	public abstract void init();

	public View findViewById(int id) {
		return getContentView().findViewById(id);
	}
}
