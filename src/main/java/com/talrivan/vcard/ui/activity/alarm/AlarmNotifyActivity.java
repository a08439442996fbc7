/*
 * Lets the user tick four reminder checkboxes and returns their states to the caller. Nothing is
 * saved here. Pressing back builds a boolean array in checkbox order, puts it under "alarm_notify"
 * on the launching intent and finishes with RESULT_OK. The boxes start from the layout's defaults,
 * because no incoming extra is read.
 */
package com.talrivan.vcard.ui.activity.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import com.talrivan.vcard.R;
import com.talrivan.vcard.ui.activity.maintabs.TabItemActivity;
import com.talrivan.vcard.ui.view.HeaderLayout;

public class AlarmNotifyActivity extends TabItemActivity implements
		HeaderLayout.onBackButtonClickListener {

	private static final String TAG = AlarmNotifyActivity.class.getSimpleName();

	private HeaderLayout mHeaderLayout;

	private CheckBox mNotify1;
	private CheckBox mNotify2;
	private CheckBox mNotify3;
	private CheckBox mNotify4;

	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_notify_set);
		initViews();
		initEvents();
		// init runs after initViews; the intent it stores is used only when the back button is
		// pressed.
		init();
	}

	@Override
	protected void init() {
		intent = getIntent();
	}

	@Override
	protected void initViews() {
		mHeaderLayout = (HeaderLayout) findViewById(R.id.alarm_notify_header);
		mHeaderLayout.init(HeaderLayout.HeaderStyle.DEFAULT_TITLE);
		mHeaderLayout.setDefaultTitle("提醒设置", null);
		mHeaderLayout.setBackButton(R.drawable.btn_back, this);

		mNotify1 = (CheckBox) findViewById(R.id.cb_alarm_notify1);
		mNotify2 = (CheckBox) findViewById(R.id.cb_alarm_notify2);
		mNotify3 = (CheckBox) findViewById(R.id.cb_alarm_notify3);
		mNotify4 = (CheckBox) findViewById(R.id.cb_alarm_notify4);
	}

	@Override
	protected void initEvents() {

	}

	@Override
	public void onBackButtonClick() {
		Bundle bundle = new Bundle();
		boolean[] notifies = new boolean[4];
		notifies[0] = mNotify1.isChecked();
		notifies[1] = mNotify2.isChecked();
		notifies[2] = mNotify3.isChecked();
		notifies[3] = mNotify4.isChecked();

		// Indexes 0 to 3 hold the states of mNotify1 to mNotify4 in that order.
		bundle.putBooleanArray("alarm_notify", notifies);
		// The launching intent is reused as the result, so its original extras go back along with
		// the array.
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

}
