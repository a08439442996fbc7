/*
 * Shows one tab with a paged list of published categories read from the local content provider,
 * ten rows per page. init starts a CursorLoader whose query onCreateLoader builds from page and
 * limit. onLoadFinished copies the rows into categoryList, refreshes the adapter and destroys the
 * loader, so the next initLoader runs a fresh query. Load-more raises page, reloadData goes back
 * to page 1, and pull-to-refresh runs an UpdateDataManager whose callbacks only close the dialog
 * and stop the list indicators. The static instance is set in onResume and cleared in onPause.
 */
package com.talrivan.vcard.ui.activity.maintabs;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import com.talrivan.vcard.R;
import com.talrivan.vcard.data.model.Category;
import com.talrivan.vcard.data.model.Status;
import com.talrivan.vcard.data.provider.DbCategory;
import com.talrivan.vcard.data.provider.util.CursorLoaderFlagManager;
import com.talrivan.vcard.data.provider.util.ProviderCriteria;
import com.talrivan.vcard.data.provider.util.UpdateDataManager;
import com.talrivan.vcard.ui.activity.cardview.CategoryCardListActivity;
import com.talrivan.vcard.ui.activity.cardview.SavedCardListActivity;
import com.talrivan.vcard.ui.adapter.CategoryAdapter;
import com.talrivan.vcard.ui.view.HeaderLayout;
import com.talrivan.vcard.ui.view.XListView;

import java.util.ArrayList;

public class MainTabsCategoryActivity extends TabItemActivity implements UpdateDataManager.OnUpdateDataListener,
					XListView.IXListViewListener, AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>,
					HeaderLayout.onRightImageButtonClickListener{

	public static final String TAG = MainTabsCategoryActivity.class.getSimpleName();
	
	/**
	 * Non-null only between onResume and onPause, so code that reads it gets either the visible
	 * category tab or null.
	 */
	public static MainTabsCategoryActivity instance = null;

	private HeaderLayout mHeaderLayout;
	private XListView categoryListView;
	
	private ArrayList<Category> categoryList;
	private CategoryAdapter adapter;

	private UpdateDataManager updateDataManager;
	
	/**
	 * Used for both launched screens; a RESULT_OK reply sets isBackFromSaved, which the next
	 * onResume consumes to switch the main tabs to the latest view.
	 */
	public static final int REQUEST_CODE_SAVED_NEW_CARD = 1;
	
	/**
	 * Pages start at 1 and map to a row offset of (page - 1) * limit; for example, page 3 with
	 * limit 10 reads rows 20 to 29.
	 */
	private int page = 1;//页码
	private int limit = 10;//限制条数
	
	/**
	 * True from onCreateLoader until onLoadFinished; onLoadMore skips new pages while it is set,
	 * and reloadData uses it to drop a query still running.
	 */
	private boolean isLoading = false;
	private boolean isBackFromSaved = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintabs_category);
		initViews();
		initEvents();
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		instance = this;
		MainTabActivity mainTabActivity = MainTabActivity.instance;
		if (mainTabActivity != null) {
		    if (this.isBackFromSaved) {
		        this.isBackFromSaved = false;
		        mainTabActivity.showLatestView();
            }
		    // hide category red-point notification
		    mainTabActivity.hideCategoryPoint();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		instance = null;
	}

	@Override
	protected void initViews() {
		mHeaderLayout = (HeaderLayout) findViewById(R.id.category_header);
		mHeaderLayout.init(HeaderLayout.HeaderStyle.DEFAULT_TITLE);
		mHeaderLayout.setTitleRightImageButton("分类", null, R.drawable.btn_category_fav, this);
		mHeaderLayout.setRightButtonText("收藏");
		mHeaderLayout.setTitlePos(mDensity, 50);
		mHeaderLayout.hideLogo();
		mHeaderLayout.bringToFront();
		
		categoryListView = (XListView) findViewById(R.id.VCardRefreshListView_category_list);
		categoryListView.setPullLoadEnable(true);
	}

	@Override
	protected void initEvents() {
		categoryListView.setOnItemClickListener(this);
		categoryListView.setXListViewListener(this);
	}

	@Override
	protected void init() {
		// Results arrive later through onLoadFinished, which fills the list and adapter created
		// just below.
		getSupportLoaderManager().initLoader(CursorLoaderFlagManager.GET_CATEGORY_LIST, null, this);
		this.categoryList = new ArrayList<Category>();
		this.adapter = new CategoryAdapter(this, this.categoryList);
		this.categoryListView.setAdapter(this.adapter);
		this.isBackFromSaved = false;
	}
	
	/**
	 * initLoader reuses a live loader with the same id, so a running one is destroyed first;
	 * otherwise the new page 1 query would not be built.
	 */
	public void reloadData() {
		if (isLoading) {
			getSupportLoaderManager().destroyLoader(CursorLoaderFlagManager.GET_CATEGORY_LIST);
		} 
		page = 1;
		getSupportLoaderManager().initLoader(CursorLoaderFlagManager.GET_CATEGORY_LIST, null, this);
	}

	@Override
	public void onRefresh() {
		// Built once on the first pull and reused by every later refresh.
		if (updateDataManager == null) {
        	updateDataManager = new UpdateDataManager(this, mRequestManager, mRequestList);
        	updateDataManager.setDataUpdateType(UpdateDataManager.DATA_UPDATE_CATEGORY_LIST_PULL_REFRESH);
        	updateDataManager.setOnUpdateDataListener(this);
        }
        updateDataManager.start();
	}

	private void onLoaded() {
		dismissLoadingDialog();
		this.categoryListView.stopRefresh();
		this.categoryListView.stopLoadMore();
		this.categoryListView.setRefreshTime("刚刚");
	}
	
	/**
	 * 分类列表项单击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions run one ahead of categoryList indexes, so the row at position 1 is
		// category 0.
		Category category = this.categoryList.get(position - 1);
		Intent intent = new Intent(this, CategoryCardListActivity.class);
		intent.putExtra("com.talrivan.vcard.extra_data_category", category);
		startActivityForResult(intent,REQUEST_CODE_SAVED_NEW_CARD);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
		if(id == CursorLoaderFlagManager.GET_CATEGORY_LIST){
			isLoading = true;
			ProviderCriteria criteria = new ProviderCriteria();
			criteria.addSortOrder(DbCategory.Columns.MODIFY_TIME, false);
			criteria.addEq(DbCategory.Columns.STATUS, Status.PUBLISHED.ordinal());
			// Takes the row count and the offset; page 2 gives LIMIT 10 OFFSET 10.
			criteria.addLimit(limit, (page - 1) * limit);
			loader = new CursorLoader(this, DbCategory.CONTENT_URI, DbCategory.PROJECTION, criteria.getWhereClause(), criteria.getWhereParams(),criteria.getOrderClause());
		}
		return loader;
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == CursorLoaderFlagManager.GET_CATEGORY_LIST){
			boolean hasData = false;
			// Page 1 (first load or reload) replaces the list; later pages are appended by
			// load-more. Only published categories are added, even though the query already
			// filters on status.
			if (page == 1) {
				categoryList.clear();
			}
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while(true) {
					Category category = Category.convertCursorToCategory(cursor);
					if(Status.PUBLISHED == category.status){
						categoryList.add(category);
						hasData = true;
					}
					// The loop ends on the last row or when no further row can be reached.
					if(cursor.isLast() || !cursor.moveToNext()){
						break;
					}
				}
			}
			// An empty later page is undone so that the next load-more asks for the same page
			// again; for example, if page 4 comes back empty, page drops to 3 and the next call
			// requests 4 again.
			if(!hasData && page > 1){
				//如果当前页码没有数据，则返回上一页码
				page--;
			}
			isLoading = false;
			adapter.notifyDataSetChanged();
			// Destroying the loader means the next initLoader with this id creates a new loader,
			// which reads the current page value.
			getSupportLoaderManager().destroyLoader(CursorLoaderFlagManager.GET_CATEGORY_LIST);
		}
		// Runs for every loader id and closes the dialog that onLoadMore or onUpdateDataStart
		// opened.
		onLoaded();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}

	// 切换到保存过的卡列表
	@Override
	public void onRightButtonClick() {
		Intent intent = new Intent(this, SavedCardListActivity.class);
		startActivityForResult(intent,REQUEST_CODE_SAVED_NEW_CARD);
	}
	
	/**
	 * 加载更多数据
	 */
	@Override
	public void onLoadMore() {
		// The dialog is shown even if a load is already running; that load's onLoadFinished then
		// closes it through onLoaded.
		showLoadingDialog("努力加载中...");
		//加载更多
		if(!isLoading){
			page++;
			getSupportLoaderManager().initLoader(CursorLoaderFlagManager.GET_CATEGORY_LIST, null, this);
		}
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
		onLoaded();
		showCustomToast("数据加载错误，稍后重试!");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	    if (REQUEST_CODE_SAVED_NEW_CARD == requestCode && resultCode == RESULT_OK) {
	         this.isBackFromSaved = true;
	    }
	}
}
