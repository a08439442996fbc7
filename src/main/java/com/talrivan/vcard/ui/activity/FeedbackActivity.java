/*
 * Collects free-text feedback, checks it locally, and sends it as a user-feedback request tagged
 * with the stored user id. A submit click runs callFeedbackRequest, which sends the request, adds
 * it to the inherited mRequestList and opens a loading dialog. Each request callback removes the
 * request from that list and closes the loading dialog. Only a finished request that is still in
 * the list opens the success dialog, whose button reads the QQ number typed there and shows it in
 * a toast.
 */
package com.talrivan.vcard.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talrivan.vcard.R;
import com.talrivan.vcard.data.provider.util.SharePrefenceManager;
import com.talrivan.vcard.data.requestmanager.VCardRequestFactory;
import com.talrivan.vcard.ui.dialog.ConnectionErrorDialogFragment;
import com.talrivan.vcard.ui.dialog.FeedbackSuccessDialog;
import com.talrivan.vcard.ui.view.HeaderLayout;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

public class FeedbackActivity extends BaseActivity implements
		View.OnClickListener, HeaderLayout.onBackButtonClickListener, RequestManager.RequestListener,
		ConnectionErrorDialogFragment.ConnectionErrorDialogListener{
	// View
	private Button buttonFeedback;
	private EditText editTextFeedback;
	private HeaderLayout mHeaderLayout;
	/**
	 * Kept in a field because the button listener built in onRequestFinished reads the entered QQ
	 * number from this same dialog instance and then dismisses it.
	 */
	private FeedbackSuccessDialog mSuccessDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		mHeaderLayout = (HeaderLayout) findViewById(R.id.more_header);
		mHeaderLayout.init(HeaderLayout.HeaderStyle.DEFAULT_TITLE);
		mHeaderLayout.setDefaultTitle("意见反馈", null);
		mHeaderLayout.setBackButton(R.drawable.btn_back, this);
		mHeaderLayout.setTitleRightImageButton("意见反馈", null,
				R.drawable.transparent, null);
		buttonFeedback = (Button) findViewById(R.id.button_submit);
		editTextFeedback = (EditText) findViewById(R.id.EditText_feedback);

	}

	@Override
	protected void initEvents() {
		buttonFeedback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.button_submit:// 发送反馈
			callFeedbackRequest();
			break;
		}
	}

	@Override
	public void onBackButtonClick() {
		this.finish();
	}

	// 发送反馈
	private void callFeedbackRequest() {
		
		String feedback = editTextFeedback.getText().toString();
		// Both checks use the trimmed text, but the untrimmed text is what gets sent. For example,
		// "   hello   " trims to 5 characters, fails the 10-character minimum, and shows the
		// second toast without sending anything.
		if("".equals(feedback.trim())){
			showCustomToast("给我们点建议呗～～");
			return;
		}else if(feedback.trim().length()<10){
			showCustomToast("多写几个字呗～～");
			return;
		}
		// The stored user id must parse as a decimal long, or Long.parseLong throws
		// NumberFormatException before any request or loading dialog is created.
		long userId = Long.parseLong(SharePrefenceManager.getUserId(FeedbackActivity.this));
		Request request = VCardRequestFactory.getUserFeedbackRequest(userId,feedback);
		mRequestManager.execute(request, this);
		// Recorded so the callbacks below can recognise this activity's own requests, and each
		// callback removes it again.
		mRequestList.add(request);
		showLoadingDialog("正在提交您宝贵的意见，请等待....");
	}

	@Override
	public void connectionErrorDialogCancel(Request request) {
		dismissLoadingDialog();
	}

	@Override
	public void connectionErrorDialogRetry(Request request) {
		dismissLoadingDialog();
	}

	@Override
	public void onRequestConnectionError(Request request, int statusCode) {
		if(mRequestList.contains(request)){
			mRequestList.remove(request);
		}
		dismissLoadingDialog();
	}

	@Override
	public void onRequestCustomError(Request request, Bundle resultData) {
		if(mRequestList.contains(request)){
			mRequestList.remove(request);
		}
		dismissLoadingDialog();		
	}

	@Override
	public void onRequestDataError(Request request) {
		if(mRequestList.contains(request)){
			mRequestList.remove(request);
		}
		dismissLoadingDialog();
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		// The success dialog opens only for a request this activity still tracks, but the loading
		// dialog below is closed either way.
		if(mRequestList.contains(request)){
			mRequestList.remove(request);
			mSuccessDialog = FeedbackSuccessDialog.getDialog(this,new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// This reads the field, so mSuccessDialog must be assigned before show() lets
					// the button be clicked.
					String text = mSuccessDialog.getQQNumber();
					
					mSuccessDialog.dismiss();
					
					showCustomToast("您输入的QQ号码为:" + text);
				}
			});
			mSuccessDialog.show();
			
		}
		dismissLoadingDialog();
	}
}
