/*
 * Shows the published cards of one category, passed in the launching intent, in a pull-to-refresh
 * list. onCreate wires the views and starts a cursor loader whose raw SQL joins cards to their
 * category links. onLoadFinished rebuilds the adapter's lists from the rows and then destroys the
 * loader, so every later initLoader call runs the query afresh. Pull-to-refresh goes through an
 * UpdateDataManager whose start, finish and error callbacks drive the loading dialog and the
 * list's refresh state, while isLoading tracks whether a query is in flight.
 */
package com.talrivan.vcard.ui.activity.cardview;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;

import com.talrivan.vcard.R;
import com.talrivan.vcard.data.model.Card;
import com.talrivan.vcard.data.model.Category;
import com.talrivan.vcard.data.model.Status;
import com.talrivan.vcard.data.provider.DbCard;
import com.talrivan.vcard.data.provider.DbCardCategory;
import com.talrivan.vcard.data.provider.DbPage;
import com.talrivan.vcard.data.provider.VCardProvider;
import com.talrivan.vcard.data.provider.util.CursorLoaderFlagManager;
import com.talrivan.vcard.data.provider.util.UpdateDataManager;
import com.talrivan.vcard.ui.activity.maintabs.TabItemActivity;
import com.talrivan.vcard.ui.adapter.CardAdapter;
import com.talrivan.vcard.ui.view.HeaderLayout;
import com.talrivan.vcard.ui.view.XListView;
import com.talrivan.vcard.util.Util;
import com.commonsware.cwac.loaderex.acl.SQLiteCursorLoader;

import java.util.ArrayList;

public class CategoryCardListActivity extends TabItemActivity implements UpdateDataManager.OnUpdateDataListener,XListView.IXListViewListener,LoaderManager.LoaderCallbacks<Cursor>,HeaderLayout.onBackButtonClickListener{
	
	public final static String TAG = CategoryCardListActivity.class.getSimpleName();
	/**
	 * Points at the activity only while it is resumed; onPause sets it back to null, so any reader
	 * must check for null.
	 */
	public static CategoryCardListActivity instance;
	private SQLiteOpenHelper mDatabase;
	private XListView latestCardListView;
	private CardAdapter adapter;
	private ArrayList<Card> tmpCardArrayList = new ArrayList<Card>();
	private ArrayList<Card[]> cardArrayList = new ArrayList<Card[]>();
	private ArrayList<Card[]> cardArrayListGif = new ArrayList<Card[]>();
	private ArrayList<Card> cardArrayListLand = new ArrayList<Card>();
	private UpdateDataManager updateDataManager;
	private HeaderLayout mHeaderLayout;
	/**
	 * Taken when the activity is constructed; init and onLoadFinished use this reference, while
	 * reloadData and onLoadMore call getSupportLoaderManager() directly.
	 */
	private LoaderManager loaderManager = getSupportLoaderManager();
	private int limit = 20;
	private int page = 1;
	private Category category;
	public static final String EXTRA_DATA_CATEGORY = "com.talrivan.vcard.extra_data_category";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintabs_latest);
		initViews();
		initEvents();
		init();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		instance = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		instance = null;
	}

	@Override
	protected void initViews() {
		// The category must be present in the intent: its name is read just below and its id in
		// onCreateLoader, with no null check.
		category = getIntent().getParcelableExtra(EXTRA_DATA_CATEGORY);
		
		latestCardListView = (XListView) findViewById(R.id.VCardRefreshListView_latest_card_list);
		mHeaderLayout = (HeaderLayout) findViewById(R.id.latest_header);
		mHeaderLayout.init(HeaderLayout.HeaderStyle.DEFAULT_TITLE);
		mHeaderLayout.setTitleRightImageButton(category.categoryName, null, R.drawable.transparent, null);
		mHeaderLayout.setDefaultTitle(category.categoryName, null);
		mHeaderLayout.setBackButton(R.drawable.btn_back, this);
		mHeaderLayout.bringToFront();
	}

	@Override
	protected void initEvents() {
		latestCardListView.setXListViewListener(this);
	}

	@Override
	protected void init() {
		
		mDatabase = VCardProvider.getDatabaseHelper(this);
		// The loader's result arrives asynchronously, so creating the adapter after this call
		// still happens before onLoadFinished uses it.
		loaderManager.initLoader(CursorLoaderFlagManager.GET_CARD_LIST_BY_CATEGORY_ID, null, this);
		adapter = new CardAdapter(this,cardArrayList,cardArrayListGif,cardArrayListLand,mScreenWidth,mDensity);
		latestCardListView.setAdapter(adapter);
	}
	
	/**
	 * Restarts the category query. An in-flight loader is destroyed first, because initLoader on a
	 * live id would reuse it instead of querying again; after a finished load the loader is
	 * already gone, so initLoader creates a new one.
	 */
	public void reloadData() {
		if(isLoading) {
			getSupportLoaderManager().destroyLoader(CursorLoaderFlagManager.GET_CARD_LIST_BY_CATEGORY_ID);
		}
		getSupportLoaderManager().initLoader(CursorLoaderFlagManager.GET_CARD_LIST_BY_CATEGORY_ID, null, this);
	}
	
	/**
	 * True from onCreateLoader until onLoadFinished; reloadData and onLoadMore read it to decide
	 * what to do.
	 */
	private boolean isLoading;

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		SQLiteCursorLoader loader = null;
		if (id == CursorLoaderFlagManager.GET_CARD_LIST_BY_CATEGORY_ID) {
			isLoading = true;
			// Builds the column list from DbCard.PROJECTION, each column prefixed with the card
			// alias.
			String valuesStr = Util.convertArrayToString(DbCard.PROJECTION, "card", ",");
			
			// The category id and the PUBLISHED ordinal are concatenated into the SQL. For
			// example, category id 12 gives a where clause of cc.<category column>=12 and
			// card.<status column>=<PUBLISHED ordinal>. Rows come newest modifyTime first, and
			// equal times are ordered by descending _id.
			String sqlString = "SELECT " + valuesStr + " FROM dbCard as card left join dbCardCategory as cc on (cc."+DbCardCategory.Columns.CARD_ID.getName() + "=card." + DbCard.Columns.CARD_ID.getName()+")"+" where cc."+DbCardCategory.Columns.CATEGORY_ID.getName()+"="+category.categoryId+" and card."+DbCard.Columns.STATUS.getName()+"="+Status.PUBLISHED.ordinal()+" order by card.modifyTime desc, card._id desc; ";
			Log.d(TAG, sqlString);
			loader = new SQLiteCursorLoader(this, mDatabase, sqlString, null);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == CursorLoaderFlagManager.GET_CARD_LIST_BY_CATEGORY_ID) {
			isLoading = false;
			// Each delivery holds every card of the category, so it replaces the lists.
			cardArrayList.clear();
			cardArrayListGif.clear();
			tmpCardArrayList.clear();
			if (cursor != null ) {
				if(cursor.getCount()>0) {
					ArrayList<Card> tmpForBigCard = new ArrayList<Card>();
					ArrayList<Card> tmpForGifCard = new ArrayList<Card>();
					// The cursor is placed on the first row before the loop; the loop ends after
					// the last row because isLast is checked before moving on.
					cursor.moveToFirst();
					while (true) {
						Card card = Card.convertCursorToCard(cursor);
						tmpCardArrayList.add(card);

						// Only big cards that are not HTML5 pages are shown here
						if (card.model == 2 && !isHtml5Card(card)) {
							tmpForBigCard.add(card);
						}
						if (cursor.isLast() || !cursor.moveToNext()) {
							break;
						}
					}
					// Turns the collected cards into the Card[] rows of cardArrayList and
					// cardArrayListGif that the adapter draws; tmpCardArrayList still holds every
					// row, of any model.
					Util.compoundCardForBig(cardArrayList, tmpForBigCard);
					Util.compoundCardForGif(cardArrayListGif, tmpForGifCard);
				}
			} 	
			// Runs even for a null or empty cursor, so the adapter and list always reflect the
			// cleared lists.
			adapter.setSize();
			adapter.notifyDataSetChanged();
			onLoaded();
			// Destroying the loader once its data is consumed makes the next initLoader with this
			// id run a new query rather than redeliver this cursor.
			loaderManager.destroyLoader(CursorLoaderFlagManager.GET_CARD_LIST_BY_CATEGORY_ID);
		} 
	}
	
	/**
	 * Queries the page provider for the card's pages and returns true at the first page of type 2;
	 * a card with no pages gives false. It is called once for each model-2 card while results are
	 * processed.
	 */
	private boolean isHtml5Card(Card card) {
		boolean isHtml5 = false;
		Cursor cursor = getContentResolver().query(DbPage.CONTENT_URI, null, DbPage.Columns.CARD_ID.getName()+"=?", new String[]{String.valueOf(card.cardId)}, null);
		while (cursor.moveToNext()) {
			// page type 2 marks an HTML5 page
			if(2==cursor.getInt(cursor.getColumnIndex(DbPage.Columns.TYPE.getName()))) {
				isHtml5 = true;
				break;
			}
		}
		cursor.close();
		return isHtml5;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	@Override
	public void onRefresh() {
		// The manager is built on the first pull and reused afterwards, so its update type and
		// listener are set only once.
		if (updateDataManager == null) {
			updateDataManager = new UpdateDataManager(this, mRequestManager,
					mRequestList);
			updateDataManager.setDataUpdateType(UpdateDataManager.DATA_UPDATE_CATEGORY_CARD_LIST_PULL_REFRESH);
			updateDataManager.setOnUpdateDataListener(this);

		}
		updateDataManager.start();
	}

	@Override
	public void onBackButtonClick() {
		finish();
	}
	
	@Override
	public void onLoadMore() {
		// Ignored while a query is in flight; otherwise page is incremented and the same category
		// query starts again, which replaces the lists with the full result.
		if(!isLoading) {
			page++;
			getSupportLoaderManager().initLoader(CursorLoaderFlagManager.GET_CARD_LIST_BY_CATEGORY_ID, null, this);
		}
	}
	
	/**
	 * Shared end state for loads and updates: closes the loading dialog, ends both the refresh and
	 * load-more indicators and sets the refresh time label.
	 */
	private void onLoaded() {
		dismissLoadingDialog();
		latestCardListView.stopRefresh();
		latestCardListView.stopLoadMore();
		latestCardListView.setRefreshTime("刚刚");
	}
	
	@Override
	public void onUpdateDataStart() {
		showLoadingDialog("努力加载中...");
	}

	@Override
	public void onUpdateDataFinished() {
		onLoaded();
	}

	@Override
	public void onUpdateDataError() {
		// On error the list is reset just as on success, and a toast then asks the user to retry.
		onLoaded();
		showCustomToast("数据加载错误，稍后重试!");
	}
}
