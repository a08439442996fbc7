package com.talrivan.vcard.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivan.vcard.BaseApplication;
import com.talrivan.vcard.R;
import com.talrivan.vcard.data.requestmanager.VCardRequestManager;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;

public abstract class BaseActivity extends FragmentActivity {

	protected BaseApplication mApplication;
	protected VCardRequestManager mRequestManager;
	protected ArrayList<Request> mRequestList;
	protected float mDensity;
	protected int mScreenWidth;
	protected int mScreenHeight;

	private Dialog mLoadingDialog;
	private TextView mLoadingText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (BaseApplication) getApplication();
		mRequestManager = VCardRequestManager.from(this);
		mRequestList = new ArrayList<Request>();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mDensity = dm.density;
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
	}

	@Override
	protected void onDestroy() {
		dismissLoadingDialog();
		super.onDestroy();
	}

	protected abstract void initViews();

	protected abstract void initEvents();

	public void showCustomToast(String text) {
		View view = getLayoutInflater().inflate(R.layout.common_toast, null);
		((TextView) view.findViewById(R.id.toast_text)).setText(text);
		Toast toast = new Toast(this);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	public void showLoadingDialog(String text) {
		if (isFinishing()) {
			return;
		}
		if (mLoadingDialog == null) {
			mLoadingDialog = new Dialog(this, R.style.BaseDialog);
			mLoadingDialog.setContentView(R.layout.common_flipping_loading_diloag);
			mLoadingDialog.setCanceledOnTouchOutside(false);
			mLoadingText = (TextView) mLoadingDialog.findViewById(R.id.loadingdialog_htv_text);
		}
		mLoadingText.setText(text);
		if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
			mLoadingDialog.findViewById(R.id.loadingdialog_fiv_icon).startAnimation(
					AnimationUtils.loadAnimation(this, R.anim.loading));
		}
	}

	public void dismissLoadingDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}
}
