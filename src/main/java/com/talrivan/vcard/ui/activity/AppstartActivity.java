/*
 * Shows the launch screen, starts the requests needed at startup, then hands over to
 * MainTabActivity. If no userId is stored locally, it requests the user by device id. In every
 * case it starts an UpdateDataManager in app-start mode and passes it this screen's request
 * manager and request list. On first launch the user must tap the start button; otherwise the
 * button is hidden and the main tabs open after one second. The request callbacks only drop
 * finished requests from mRequestList.
 */
package com.talrivan.vcard.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.talrivan.vcard.R;
import com.talrivan.vcard.data.provider.DbVersion;
import com.talrivan.vcard.data.provider.util.CursorLoaderFlagManager;
import com.talrivan.vcard.data.provider.util.ProviderCriteria;
import com.talrivan.vcard.data.provider.util.SharePrefenceManager;
import com.talrivan.vcard.data.provider.util.UpdateDataManager;
import com.talrivan.vcard.data.requestmanager.VCardRequestFactory;
import com.talrivan.vcard.ui.activity.maintabs.MainTabActivity;
import com.talrivan.vcard.ui.dialog.ConnectionErrorDialogFragment;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.tencent.mm.sdk.platformtools.Util;

public class AppstartActivity extends BaseActivity implements RequestManager.RequestListener,
		ConnectionErrorDialogFragment.ConnectionErrorDialogListener, LoaderManager.LoaderCallbacks<Cursor> {
	private static final String TAG = AppstartActivity.class.getSimpleName();
	private static final String IS_FIRST_SP = "use_vcard";
	private ImageView mStartBtn;
	private Request getUserRequest;
	/**
	 * Holds the delayed jump to the main tabs so that onDestroy can cancel it.
	 */
	private Handler mHandler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appstart);
		// 获取用户userId
		String userId = SharePrefenceManager.getUserId(this);
			// 本地没有userId时，按设备号向服务器获取用户
			if ("".equals(userId)) {
				// The Android id is read only for the debug log line below.
				String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				String deviceId = Util.getDeviceId(this);
				Log.d(TAG, "deviceId: " + deviceId + " | userId:" + userId + " | android_id: " + androidId);
				// This branch runs only when userId is empty, so the request carries that empty
				// userId next to the device id.
				callGetUserByUserIdOrDeviceIdWS(userId, deviceId);
			}
			UpdateDataManager updateDataManager = new UpdateDataManager(this, mRequestManager,mRequestList);
			updateDataManager.setDataUpdateType(UpdateDataManager.DATA_UPDATE_APP_START);
			updateDataManager.start();
		// initViews runs here, after setContentView, because mStartBtn must exist before the
		// branch below uses it.
		initViews();
		if(isFirst()){
			mStartBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					goToMainTab();
				}
			});
		}else{
			mStartBtn.setVisibility(View.GONE);
			// When is_first is false, the splash stays for 1000 ms, then goToMainTab runs through
			// mHandler.
			mHandler.postDelayed(new Runnable(){

				@Override
				public void run() {
					goToMainTab();					
				}
				
			}, 1000);
		}

	}
	
	private void goToMainTab() {
		Intent intent = new Intent(this, MainTabActivity.class);
		startActivity(intent);
		// finish removes the launch screen, so Back from the main tabs does not return to it.
		finish();
	}
	
	/**
	 * 判断是否是第一次打开应用
	 */
	private boolean isFirst() {
		SharedPreferences sharedPreferences = getSharedPreferences(IS_FIRST_SP, MODE_PRIVATE);
		// Defaults to true when the flag was never stored, so a fresh install shows the start
		// button.
		return sharedPreferences.getBoolean("is_first", true);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onStart() {
		super.onStart();

	}
    /**
     * Passing null removes every callback and message queued on mHandler, and here that is only
     * the delayed goToMainTab.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A Back during the delay leaves the main tab unopened.
        mHandler.removeCallbacksAndMessages(null);

    }
	/**
	 * Starts the request to get a user with the given userId or deviceId using the
	 * {@link com.foxykeep.datadroid.requestmanager.RequestManager} instance.
	 * 
	 * @param userId
	 *            The userId of the user to get.
	 * @param deviceId
	 *            The deviceId of the user to get.
	 */
	private void callGetUserByUserIdOrDeviceIdWS(String userId, String deviceId) {
		getUserRequest = VCardRequestFactory.getUserByDeviceIdOrUserIdRequest(userId, deviceId);
		// The request is added to mRequestList so the listener methods below recognise it; they
		// ignore any request that is not in the list.
		mRequestManager.execute(getUserRequest, this);
		mRequestList.add(getUserRequest);
	}

	@Override
	public void onRequestDataError(Request request) {
		if (mRequestList.contains(request)) {
			// Turns off the title-bar progress indicator when a tracked request fails on data.
			setProgressBarIndeterminateVisibility(false);
			mRequestList.remove(request);

		}

	}

	@Override
	public void onRequestCustomError(Request request, Bundle resultData) {
		if (mRequestList.contains(request)) {
			mRequestList.remove(request);

			if (request.equals(getUserRequest)) {
				// 用户请求失败

			}

		}

	}

	@Override
	public void onRequestConnectionError(Request request, int statusCode) {
		if (mRequestList.contains(request)) {
			mRequestList.remove(request);

		}
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		if (mRequestList.contains(request)) {
			mRequestList.remove(request);
		}
	}


	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
		if (id == CursorLoaderFlagManager.GET_MAX_VERSION) {
			// db latest version
			ProviderCriteria criteria = new ProviderCriteria();
			criteria.addSortOrder(DbVersion.Columns.VERSION_NUMBER, false);
			// Orders DbVersion rows by version number and limits the result to one row.
			criteria.addLimit(1l, -1l);
			loader = new CursorLoader(this, DbVersion.CONTENT_URI, DbVersion.PROJECTION, //
					criteria.getWhereClause(), criteria.getWhereParams(), criteria.getOrderClause());
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		final int id = loader.getId();
		if (id == CursorLoaderFlagManager.GET_MAX_VERSION) {
			// db latest version
			getSupportLoaderManager().destroyLoader(CursorLoaderFlagManager.GET_MAX_VERSION);
		} 
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	@Override
	public void connectionErrorDialogCancel(Request request) {

	}

	@Override
	public void connectionErrorDialogRetry(Request request) {

	}

	@Override
	protected void initViews() {
		mStartBtn = (ImageView) findViewById(R.id.btn_start);
	}

	@Override
	protected void initEvents() {
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
