/*
 * Lists the cards the current user has saved, read from the local database by a cursor loader that
 * joins cards with saved-card records for the user id kept in shared preferences. onLoadFinished
 * sorts each card into one of three adapter lists by its model value, hides the empty-state layout
 * when anything was found, and destroys the loader. Pull-to-refresh only shows a loading dialog
 * for a fixed delay before ending the refresh, and the empty-state button finishes the activity
 * with RESULT_OK.
 */
package com.talrivan.vcard.ui.activity.cardview;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talrivan.vcard.R;
import com.talrivan.vcard.data.model.Card;
import com.talrivan.vcard.data.provider.DbCard;
import com.talrivan.vcard.data.provider.DbUserSaved;
import com.talrivan.vcard.data.provider.VCardProvider;
import com.talrivan.vcard.data.provider.util.CursorLoaderFlagManager;
import com.talrivan.vcard.data.provider.util.ProviderCriteria;
import com.talrivan.vcard.data.provider.util.SharePrefenceManager;
import com.talrivan.vcard.ui.activity.maintabs.TabItemActivity;
import com.talrivan.vcard.ui.adapter.CardAdapter;
import com.talrivan.vcard.ui.view.HeaderLayout;
import com.talrivan.vcard.ui.view.VCardRefreshListView;
import com.talrivan.vcard.util.Util;
import com.commonsware.cwac.loaderex.acl.SQLiteCursorLoader;

import java.util.ArrayList;

public class SavedCardListActivity extends TabItemActivity implements 
		VCardRefreshListView.OnRefreshListener,VCardRefreshListView.OnCancelListener,LoaderManager.LoaderCallbacks<Cursor>,HeaderLayout.onBackButtonClickListener,View.OnClickListener{
	
	public final static String TAG = SavedCardListActivity.class.getSimpleName();
	private SQLiteOpenHelper mDatabase;
	private VCardRefreshListView savedCardListView;
	private CardAdapter adapter;
	/**
	 * Every card loaded, whatever its model; its size decides whether the empty-state layout is
	 * hidden.
	 */
	private ArrayList<Card> tmpCardArrayList = new ArrayList<Card>();
	private ArrayList<Card[]> cardArrayList = new ArrayList<Card[]>();
	private ArrayList<Card[]> cardArrayListGif = new ArrayList<Card[]>();
	private ArrayList<Card> cardArrayListLand = new ArrayList<Card>();
	private HeaderLayout mHeaderLayout;
	private LoaderManager loaderManager = getSupportLoaderManager();
	/**
	 * Row cap written into the LIMIT clause of the saved-card query.
	 */
	private int limit = 20;
	private String userId = "";
	public static final String EXTRA_DATA_CATEGORY = "com.talrivan.vcard.extra_data_category";
	
	private LinearLayout mLinearLayoutNoData;
	private Button mButtonNoData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saved_card_list);
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void initViews() {
		savedCardListView = (VCardRefreshListView) findViewById(R.id.VCardRefreshListView_saved_card_list);
		mHeaderLayout = (HeaderLayout) findViewById(R.id.saved_card_list_header);
		mHeaderLayout.init(HeaderLayout.HeaderStyle.DEFAULT_TITLE);
		mHeaderLayout.setDefaultTitle("收藏夹", null);
		mHeaderLayout.setBackButton(R.drawable.btn_back, this);
		mLinearLayoutNoData = (LinearLayout) findViewById(R.id.LinearLayout_saved_card_list_no_data);
		mButtonNoData = (Button) findViewById(R.id.Button_saved_card_list_no_data);
	}

	@Override
	protected void initEvents() {
		mButtonNoData.setOnClickListener(this);
		savedCardListView.setOnRefreshListener(this);
		savedCardListView.setOnCancelListener(this);
	}

	@Override
	protected void init() {
		userId = SharePrefenceManager.getUserId(this);
		// An empty stored id is replaced by 0, so the query always gets a non-empty bound
		// argument.
		if("".equals(userId)) {
			userId = "0";
		}
		mDatabase = VCardProvider.getDatabaseHelper(this);
		// Results are delivered asynchronously, so the adapter set up below already exists when
		// onLoadFinished runs.
		loaderManager.initLoader(CursorLoaderFlagManager.GET_CARD_LIST_BY_SAVED_ID_AND_USER_ID, null, this);
		adapter = new CardAdapter(this,cardArrayList,cardArrayListGif,cardArrayListLand,mScreenWidth,mDensity);
		savedCardListView.setAdapter(adapter);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		SQLiteCursorLoader loader = null;
		if (id == CursorLoaderFlagManager.GET_CARD_LIST_BY_SAVED_ID_AND_USER_ID) {
	        ProviderCriteria criteria = new ProviderCriteria();
	        criteria.addSortOrder(DbCard.Columns.MODIFY_TIME, false);
	        criteria.addLimit(limit, -1L);
	        String valuesStr = Util.convertArrayToString(DbCard.PROJECTION,"card", ",");
	        // The user id is passed as a bound ? argument rather than concatenated. ORDER BY has
	        // no direction, so rows come in ascending save time, oldest first, and at most limit
	        // rows are returned: with limit 20 and 25 saved cards, the 20 oldest are shown.
	        String sqlString = "SELECT "+valuesStr+" FROM dbCard as card left join dbUserSaved as cc on (cc."+DbUserSaved.Columns.CARD_ID.getName() + "=card." + DbCard.Columns.CARD_ID.getName()+")"+" where cc."+DbUserSaved.Columns.USER_ID.getName()+"=? order by cc."+DbUserSaved.Columns.CREATE_TIME.getName() + " LIMIT " +limit+"; ";
	        Log.d(TAG, sqlString);
	        loader = new SQLiteCursorLoader(this, mDatabase, sqlString, new String[]{userId});
	    } 
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == CursorLoaderFlagManager.GET_CARD_LIST_BY_SAVED_ID_AND_USER_ID) {
			if(cursor!=null) {
				ArrayList<Card> tmpForBigCard = new ArrayList<Card>();
				ArrayList<Card> tmpForGifCard = new ArrayList<Card>();
			    // moveToNext from the starting position before the first row visits each row once,
			    // and an empty cursor skips the loop entirely.
			    while(cursor.moveToNext()){
					Card card = Card.convertCursorToCard(cursor);
					tmpCardArrayList.add(card);
					// Model 0 goes to the gif list, 1 to the land list and 2 to the big list; any
					// other value is kept only in tmpCardArrayList.
					if(card.model==0) {
						tmpForGifCard.add(card);
					} else if(card.model==1) {
						cardArrayListLand.add(card);
					} else if(card.model==2) {
						tmpForBigCard.add(card);
					}
				 }
				 // Turns the collected big and gif cards into the Card[] rows the adapter draws.
				 Util.compoundCardForBig(cardArrayList, tmpForBigCard);
				 Util.compoundCardForGif(cardArrayListGif, tmpForGifCard);
			}
			adapter.setSize();
			// The empty-state layout is hidden once any card has been loaded.
			if(tmpCardArrayList.size()>0) {
				mLinearLayoutNoData.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
			// Destroying the loader after its rows are copied means a later initLoader with this
			// id runs a new query.
			loaderManager.destroyLoader(CursorLoaderFlagManager.GET_CARD_LIST_BY_SAVED_ID_AND_USER_ID);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}
	
	@Override
	public void onCancel() {
		savedCardListView.onRefreshComplete();
	}

	@Override
	public void onRefresh() {
		// Shows the dialog, waits about two seconds on the AsyncTask's background thread, then
		// closes the dialog and ends the refresh on the main thread; no query is run.
		showLoadingDialog("努力加载中...");
		AsyncTask<Void, Void, Boolean> refreshAsyncTask = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {

		        try {
		            Thread.sleep(2000);
		        }catch (InterruptedException e) {
		        }
		        // The result is null, and onPostExecute does not read it.
		        return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				
				dismissLoadingDialog();
				savedCardListView.onRefreshComplete();
			}
			
		};
		refreshAsyncTask.execute();
		
	}

	@Override
	public void onBackButtonClick() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// The empty-state button returns RESULT_OK to the starting activity and closes this
		// screen.
		if(v.getId()==R.id.Button_saved_card_list_no_data) {
			this.setResult(RESULT_OK);
			finish();
		}
	}

}
