package com.talrivan.vcard.ui.activity;

import android.os.Bundle;

import com.talrivan.vcard.R;
import com.talrivan.vcard.ui.view.HeaderLayout;

/**
 * 联系我们
 */
public class ContactActivity extends BaseActivity implements HeaderLayout.onBackButtonClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactus);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		HeaderLayout headerLayout = (HeaderLayout) findViewById(R.id.more_header);
		headerLayout.init(HeaderLayout.HeaderStyle.DEFAULT_TITLE);
		headerLayout.setDefaultTitle("联系我们", null);
		headerLayout.setBackButton(R.drawable.btn_back, this);
	}

	@Override
	protected void initEvents() {

	}

	@Override
	public void onBackButtonClick() {
		finish();
	}
}
