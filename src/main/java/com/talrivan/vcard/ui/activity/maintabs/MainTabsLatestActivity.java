/*
 * Shows the latest-cards tab: a raw SQL query through SQLiteCursorLoader reads up to 20 top,
 * published cards from the local database and sorts them into the card arrays CardAdapter draws.
 * At start it also sends two DataDroid requests through mRequestManager, one for the newest app
 * version and one for the banner. onRequestFinished matches each reply to its stored request and
 * then shows either an update dialog or the banner. Pull-to-refresh goes through an
 * UpdateDataManager and load-more is turned off. A one-time tip dialog is gated by a flag in
 * SharedPreferences.
 */
package com.talrivan.vcard.ui.activity.maintabs;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.talrivan.vcard.R;
import com.talrivan.vcard.data.model.Banner;
import com.talrivan.vcard.data.model.Card;
import com.talrivan.vcard.data.model.Version;
import com.talrivan.vcard.data.provider.DbPage;
import com.talrivan.vcard.data.provider.VCardProvider;
import com.talrivan.vcard.data.provider.util.CursorLoaderFlagManager;
import com.talrivan.vcard.data.provider.util.UpdateDataManager;
import com.talrivan.vcard.data.requestmanager.VCardRequestFactory;
import com.talrivan.vcard.ui.activity.WebViewActivity;
import com.talrivan.vcard.ui.adapter.CardAdapter;
import com.talrivan.vcard.ui.dialog.BaseDialogForTip;
import com.talrivan.vcard.ui.dialog.ConnectionErrorDialogFragment;
import com.talrivan.vcard.ui.view.HeaderLayout;
import com.talrivan.vcard.ui.view.XListView;
import com.talrivan.vcard.ui.volley.image.ImageCacheManager;
import com.talrivan.vcard.util.Util;
import com.talrivan.vcard.util.VersionUpdateManager;
import com.commonsware.cwac.loaderex.acl.SQLiteCursorLoader;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.util.ArrayList;
import java.util.Comparator;

public class MainTabsLatestActivity extends TabItemActivity implements UpdateDataManager.OnUpdateDataListener,
					RequestManager.RequestListener, ConnectionErrorDialogFragment.ConnectionErrorDialogListener,
					XListView.IXListViewListener, LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener,
					NetworkImageView.OnImageLoaded{
	
	private static final String TAG = MainTabsLatestActivity.class.getSimpleName();
	
	/**
	 * Set in onResume and cleared in onPause, so it is non-null only while this tab is visible.
	 */
	public static MainTabsLatestActivity instance = null;
	
	/**
	 * Static, so the flag is shared by every instance of this activity rather than held per
	 * screen.
	 */
	private static boolean isLoading = false;
	
	private XListView latestCardListView;
	
	/**
	 * Holds every card from the last load that has no type 2 page; only its size is read, to
	 * decide isEmpty and close the loading dialog.
	 */
	private ArrayList<Card> tmpCardArrayList = new ArrayList<Card>();
	//存放普通的卡
	private ArrayList<Card[]> cardArrayList = new ArrayList<Card[]>();
	//存放gif的卡
	private ArrayList<Card[]> cardArrayListGif = new ArrayList<Card[]>();
	//存放横向卡
	private ArrayList<Card> cardArrayListLand = new ArrayList<Card>();

	private HeaderLayout mHeaderLayout;
	
	private RelativeLayout relativeLayoutBanner;
	private NetworkImageView imageViewBannerImg;
	private Button buttonCloseBanner;
	
	private Request getVersionRequest;
	private Request getBannerRequest;
	private CardAdapter adapter;
	private UpdateDataManager updateDataManager;
	private Banner banner;

	private int versionNumber;
	private String versionName;
	
	private boolean isEmpty;
	
	private LoaderManager loaderManager = getSupportLoaderManager();
	
	private BaseDialogForTip mDialog;//use_vcard提示框
	
	private static final String IS_FIRST_SP = "use_vcard";//是否第一次使用(default为true)
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintabs_latest);
		initViews();
		//绑定监听事件
		initEvents();
		//初始化变量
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
		if(mDialog != null){
			mDialog.dismiss();
		}
		instance = null;
	}
 
	@Override
	protected void initViews() {
		/* 下拉列表 */
		this.latestCardListView = (XListView) findViewById(R.id.VCardRefreshListView_latest_card_list);
		this.latestCardListView.setPullLoadEnable(false);
		
		this.mHeaderLayout = (HeaderLayout) findViewById(R.id.latest_header);
		this.mHeaderLayout.init(HeaderLayout.HeaderStyle.DEFAULT_TITLE);
		this.mHeaderLayout.setDefaultTitle("最新",null);
		this.mHeaderLayout.hideLogo();
		this.mHeaderLayout.bringToFront();
		
		/* banner广告 */
		this.relativeLayoutBanner = (RelativeLayout) findViewById(R.id.RelativeLayout_banner);
		this.imageViewBannerImg = (NetworkImageView) findViewById(R.id.NetworkImageView_banner);
		this.imageViewBannerImg.setTag("CALL_BACK");//callback监听模式
		this.buttonCloseBanner = (Button) findViewById(R.id.Button_banner_close);
		this.relativeLayoutBanner.bringToFront();
		
		// 显示进度框
		showLoadingDialog("努力加载中...");
	} 
 
	@Override
	protected void initEvents() {
		this.latestCardListView.setXListViewListener(this);
		this.relativeLayoutBanner.setOnClickListener(this);
		this.buttonCloseBanner.setOnClickListener(this);
	}
 
	@Override
	protected void init() {
		loaderManager.initLoader(CursorLoaderFlagManager.GET_LATEST_CARDS_20, null, this);
		this.isEmpty = true;
		this.adapter = new CardAdapter(this, this.cardArrayList, this.cardArrayListGif, 
									this.cardArrayListLand, mScreenWidth,mDensity);
		this.latestCardListView.setAdapter(this.adapter);
		try {
			// If the package lookup fails, versionNumber stays 0 and versionName stays null, and
			// the version request below is still sent with 0.
			this.versionNumber = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
			this.versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// 获取最新版本信息
		callGetLatestVersionWS(versionNumber);
		callGetBannerWS();
	}
	
	/**
	 * 查询得到最新卡列表,最新20张未下架的卡
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		SQLiteCursorLoader loader = null;
		if (id == CursorLoaderFlagManager.GET_LATEST_CARDS_20) {
			isLoading = true;
			// Keeps rows with status 1 and isTop 1, newest modifyTime first, and breaks ties on
			// equal times by _id descending.
			String sql = "SELECT * FROM dbCard where status = 1 and isTop = 1 order by modifyTime desc, _id desc limit -1,20; ";
			Log.d(TAG, sql);
			String[] params = null; 
			loader = new SQLiteCursorLoader(this, VCardProvider.getDatabaseHelper(this), sql, params);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == CursorLoaderFlagManager.GET_LATEST_CARDS_20) {
			// An empty or null cursor leaves the lists from the previous load untouched; only a
			// non-empty result replaces them.
			if (cursor != null && cursor.getCount() > 0) {
				// Removing a list's own elements from itself empties it before it is refilled.
				cardArrayList.removeAll(cardArrayList);
				cardArrayListGif.removeAll(cardArrayListGif);
				cardArrayListLand.removeAll(cardArrayListLand);
				tmpCardArrayList.removeAll(tmpCardArrayList);
				
				ArrayList<Card> tmpForBigCard = new ArrayList<Card>();
				ArrayList<Card> tmpForGifCard = new ArrayList<Card>();
				
				cursor.moveToFirst();
				while(true) {
			        Card card = Card.convertCursorToCard(cursor);
			        // Each isHtml5Card call runs its own provider query; cards with a type 2 page
			        // are kept out of both the counted list and the big-card list.
			        if(!isHtml5Card(card)){
			        	tmpCardArrayList.add(card);
			        }
			        //判断是否为html5页面的卡
			        if (card.model == 2 && !isHtml5Card(card)) {
			        	tmpForBigCard.add(card);
			        }
			        if (cursor.isLast() || !cursor.moveToNext()) {
			        	break;
			        }
				}
				Util.compoundCardForBig(cardArrayList, tmpForBigCard);
				Util.compoundCardForGif(cardArrayListGif, tmpForGifCard);
			}
			// isEmpty only ever changes from true to false here; a later empty load does not set
			// it back.
			if (this.tmpCardArrayList.size() > 0) {
				this.isEmpty = false;
				dismissLoadingDialog();
			}
			this.adapter.setSize();
			this.adapter.notifyDataSetChanged();
			// Destroyed so that reloadData's initLoader builds a new loader and runs the query
			// again instead of reusing this one.
			loaderManager.destroyLoader(CursorLoaderFlagManager.GET_LATEST_CARDS_20);
			isLoading = false;
			// Built after every finished load and kept in mDialog so onPause can dismiss it, but
			// shown only on first use.
			mDialog = BaseDialogForTip.getDialog(MainTabsLatestActivity.this, "", "恭喜您，获赠五枚金币！您可以用来购买付费的贺卡噢～", "我知道啦", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			// The flag is written as false before the dialog is shown, so the tip appears at most
			// once per install even if the dialog is closed some other way.
			if(isFirst()){
				setIsFirst(false);
				//use_vcard提示框
				mDialog.show();
			}
		}
	}

	/**
	 * 是否第一次使用use_vcard
	 * @return
	 */
	private boolean isFirst() { 
    	// 取出声明
    	SharedPreferences preferences = getSharedPreferences(IS_FIRST_SP, MODE_PRIVATE);
    	// 调取方法，看看用户之前是否调用过
    	boolean isFirstUse = preferences.getBoolean("is_first", true);
    	// A missing key counts as first use, because the default passed is true.
    	return isFirstUse;
    }
 
    /** 设置提示过 
     * @param isFirst 是否第一次使用
     * */  
    private void setIsFirst(boolean isFirst) {  
    	// 取出声明  
        SharedPreferences preferences = getSharedPreferences(IS_FIRST_SP, MODE_PRIVATE);  
        // 再取出编辑  
        SharedPreferences.Editor edit = preferences.edit();  
        //更改信息  
        edit.putBoolean("is_first", isFirst);  
        // 把信息覆盖回去  
        edit.commit();  
    } 
    
	/**
	 * 是否为Html5页面的卡(在page表中type=2)
	 * @param card
	 * @return 
	 */
	private boolean isHtml5Card(Card card) {
		// Queries the page rows whose card id matches and returns true as soon as one has type 2;
		// with no matching rows it returns false, and the cursor is closed either way.
		boolean isHtml5 = false;
		Cursor cursor = getContentResolver().query(DbPage.CONTENT_URI, null, DbPage.Columns.CARD_ID.getName()
				+ "=?", new String[]{String.valueOf(card.cardId)}, null);
		while(cursor.moveToNext()){
			//type=2表示为html5页面的卡 
			if(2 == cursor.getInt(cursor.getColumnIndex(DbPage.Columns.TYPE.getName()))){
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
    
	/**
	 * 重回页面时重新加载最新20条数据
	 */
	public void reloadData(){
		Log.d(TAG, "reload GET_LATEST_CARDS_20");
		//判断上次加载是否完成
		if(isLoading){
			loaderManager.destroyLoader(CursorLoaderFlagManager.GET_LATEST_CARDS_20);
		}
		// There is no paging here, so a reload always asks for the same 20 rows.
		loaderManager.initLoader(CursorLoaderFlagManager.GET_LATEST_CARDS_20, null, this);
	}
	
	/**
	 * 下拉刷新数据
	 */
	@Override
	public void onRefresh() {
		// Created lazily on the first pull and reused afterwards.
		if (this.updateDataManager == null) {
        	this.updateDataManager = new UpdateDataManager(this, this.mRequestManager ,this.mRequestList);
            this.updateDataManager.setDataUpdateType(UpdateDataManager.DATA_UPDATE_LATEST_PULL_REFRESH);
            this.updateDataManager.setOnUpdateDataListener(this);
        }
        this.updateDataManager.start();
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
	}
	
	private void onLoaded() {
		dismissLoadingDialog();
		latestCardListView.stopRefresh();
		latestCardListView.stopLoadMore();
		latestCardListView.setRefreshTime("刚刚");
	}

	/**
	 * The request is kept in a field and in mRequestList, because onRequestFinished identifies the
	 * reply with equals and only handles requests still in that list.
	 */
	private void callGetLatestVersionWS(int versionNumber) {
		this.getVersionRequest = VCardRequestFactory.getLatestVersionRequest(versionNumber);
		this.mRequestManager.execute(this.getVersionRequest, this);
		this.mRequestList.add(this.getVersionRequest);
	}
	
	private void callGetBannerWS() {
		this.getBannerRequest = VCardRequestFactory.getBannerRequest();
		this.mRequestManager.execute(this.getBannerRequest, this);
		this.mRequestList.add(this.getBannerRequest);
	}
	
	// ////////////////////////////// DataDroid //////////////////////////////////

	@Override
	public void connectionErrorDialogCancel(Request request) {

	}

	@Override
	public void connectionErrorDialogRetry(Request request) {

	}
 
	@Override
	public void onRequestConnectionError(Request request, int statusCode) {
		// The error callbacks only drop the request from mRequestList; no retry or message
		// follows.
		if (this.mRequestList.contains(request)) {
			this.mRequestList.remove(request);
		}
	}
 
	@Override
	public void onRequestCustomError(Request request, Bundle resultData) {
		if (this.mRequestList.contains(request)) {
			this.mRequestList.remove(request);
		}
	}
 
	@Override
	public void onRequestDataError(Request request) {
		if (this.mRequestList.contains(request)) {
			this.mRequestList.remove(request);
		}
	}
 
	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		// A reply for a request no longer in mRequestList is ignored.
		if (this.mRequestList.contains(request)) {
			this.mRequestList.remove(request);
			if (request.equals(this.getVersionRequest)) {
				Version version = resultData.getParcelable("com.talrivan.vcard.extra.version");
				if (version != null) {
					Log.d(TAG, version.toString());
					//有新版本时提示更新
					if(versionNumber < version.versionNumber){
						VersionUpdateManager.showUpdateDialog(this, version,versionName);
					}
				}
			} else if (request.equals(this.getBannerRequest)) {
				this.banner = resultData.getParcelable("com.talrivan.vcard.extra.banner");
				if (this.banner != null) {
					Log.d(TAG, this.banner.toString());
					String bannerImageUrl = this.banner.bannerImage;

					// This activity is the OnImageLoaded listener, and the showBanner call that
					// follows reveals the banner before the image arrives; onImageLoaded later
					// repeats the same animation and padding.
					this.imageViewBannerImg.setImageUrl(bannerImageUrl,ImageCacheManager.getInstance().getImageLoader(), this);
					showBanner();
				}
			}
		}
	}
	
	/********************************** OnClick 监听的实现方法 ************************************/
	
	public boolean isEmpty() {
		return isEmpty;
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
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.RelativeLayout_banner:
			// A tap opens the web view only when a banner has loaded and carries a redirect URL.
			if(banner != null && banner.redirectUrl != null) {
				Intent intent = new Intent(this,WebViewActivity.class);
				intent.putExtra("com.talrivan.vcard.extra.data.redirect_url", banner.redirectUrl);
				startActivity(intent);
			}
			break;
		case R.id.Button_banner_close:
			Animation outAnimation = AnimationUtils.loadAnimation(
					this, R.anim.push_up_out);
			this.relativeLayoutBanner.startAnimation(outAnimation);
			this.relativeLayoutBanner.setVisibility(View.GONE);
			
	        // 48 dp is the list's top padding without the banner, and 93 dp is used while it is
	        // shown; applyDimension scales by density, so 48 dp at density 2.0 becomes 96 px.
	        int paddingTop = 48;
			paddingTop = (int) TypedValue.applyDimension(
			        TypedValue.COMPLEX_UNIT_DIP, paddingTop, getResources()
			                .getDisplayMetrics());
			this.latestCardListView.setPadding(0, paddingTop, 0, 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onImageLoaded(Bitmap bitmap, NetworkImageView view) {
		Log.d(TAG, "onImageLoaded");
		Animation inAnimation = AnimationUtils.loadAnimation(
			this, R.anim.push_up_in);
		this.relativeLayoutBanner.startAnimation(inAnimation);
		this.relativeLayoutBanner.setVisibility(View.VISIBLE);
		
		// 93 dp leaves room for the header plus the banner above the list; at density 1.5 it
		// becomes 139 px after the int cast.
		int paddingTop = 93;
		paddingTop = (int) TypedValue.applyDimension(
		        TypedValue.COMPLEX_UNIT_DIP, paddingTop, getResources()
		                .getDisplayMetrics());
		this.latestCardListView.setPadding(0, paddingTop, 0, 0);
	}	
	
	public void showBanner() {
		Animation inAnimation = AnimationUtils.loadAnimation(
				this, R.anim.push_up_in);
		this.relativeLayoutBanner.startAnimation(inAnimation);
		this.relativeLayoutBanner.setVisibility(View.VISIBLE);
		
		int paddingTop = 93;
		paddingTop = (int) TypedValue.applyDimension(
		        TypedValue.COMPLEX_UNIT_DIP, paddingTop, getResources()
		                .getDisplayMetrics());
		this.latestCardListView.setPadding(0, paddingTop, 0, 0);
	}
	
	/**
	 * Orders cards by modifyTime ascending and never returns 0, so two cards with the same time
	 * each compare as greater than the other.
	 */
	private Comparator<Card> comparator = new Comparator<Card>(){   
        @Override
        public int compare(Card o1, Card o2) {
    		return o1.modifyTime >= o2.modifyTime ? 1 : -1;
        }  
	};
}
