/*
 * Lets the user share a greeting card over several social, messaging and save-to-device channels
 * once the card is unlocked. The intent supplies the card, a UserUsed send record and an optional
 * GIF path. Two loaders then read whether this user already owns the card and which send modes the
 * card allows. A paid card stays behind an overlay until a gold-balance dialog inserts a UserCard
 * row. Tapping a channel first records the send through a web request, onRequestFinished then runs
 * that channel's share path, and share results come back as Handler messages 0, 1 or 2 that close
 * the weibo screen, report the outcome and may start a one-time image upload.
 */
package com.talrivan.vcard.ui.activity.cardview;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.talrivan.vcard.R;
import com.talrivan.vcard.data.model.Card;
import com.talrivan.vcard.data.model.CardSendMode;
import com.talrivan.vcard.data.model.UserCard;
import com.talrivan.vcard.data.model.UserUsed;
import com.talrivan.vcard.data.provider.DbCardSendMode;
import com.talrivan.vcard.data.provider.DbUserCard;
import com.talrivan.vcard.data.provider.util.CursorLoaderFlagManager;
import com.talrivan.vcard.data.provider.util.ProviderCriteria;
import com.talrivan.vcard.data.provider.util.SharePrefenceManager;
import com.talrivan.vcard.data.requestmanager.VCardRequestFactory;
import com.talrivan.vcard.ui.activity.BaseActivity;
import com.talrivan.vcard.ui.activity.ShareWeiboActivity;
import com.talrivan.vcard.ui.dialog.BaseDialog;
import com.talrivan.vcard.ui.dialog.ConnectionErrorDialogFragment;
import com.talrivan.vcard.ui.http.HttpUpload;
import com.talrivan.vcard.ui.view.HeaderLayout;
import com.talrivan.vcard.util.PhotoUtils;
import com.talrivan.vcard.util.Util;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The activity is its own click listener, loader callback and request listener, so every async
 * result lands in the methods below and shares the fields declared here.
 */
public class CardSendActivity extends BaseActivity implements View.OnClickListener, HeaderLayout.onBackButtonClickListener,
		LoaderManager.LoaderCallbacks<Cursor>, RequestManager.RequestListener, ConnectionErrorDialogFragment.ConnectionErrorDialogListener{
	
	public final static String TAG = CardSendActivity.class.getSimpleName();
	
	private HeaderLayout mHeaderLayout;
	private BaseDialog mBackDialog;
	
	private ImageView imageViewOverlay;
	private RelativeLayout relativeLayoutBuyCard;

	private RelativeLayout relativeLayoutSendToWeixinFriend;
	private RelativeLayout relativeLayoutSendToWeixinQuan;
	private RelativeLayout relativeLayoutSendToQQFriend;
	private RelativeLayout relativeLayoutSendToWeibo;
	private RelativeLayout relativeLayoutSendToSms;
	private RelativeLayout relativeLayoutSendToEmail;
	private RelativeLayout relativeLayoutSendToQZone;
	private RelativeLayout relativeLayoutSendToTC;
	private RelativeLayout relativeLayoutSendToLocal;
	
	private Card card;
	private String gifPath;
	/**
	 * Stays null until the ownership loader finds a row; a non-null value means the card is owned
	 * and the send rows are unlocked.
	 */
	private UserCard userCard;
	/**
	 * An empty string means no user is logged in; every Long.parseLong call on it is either
	 * guarded by that check or runs only after it.
	 */
	private String userId;
	private UserUsed userUsed;
	
	/**
	 * Filled by the send-mode loader; until it delivers, getSendMode returns null, so an early tap
	 * on a channel shows the "not supported" toast.
	 */
	private ArrayList<CardSendMode> sendModes;
	
	private VCardPlatformActionListener paListener;
	private ShareCallbackHandler handler;
	
	/**
	 * Keeps uploadPhoto to at most one run per activity instance, however many shares succeed.
	 */
	private boolean isUploaded;
	/**
	 * Copied from the chosen send mode's flag (1 means upload) before each share, and read by the
	 * handler when the share succeeds.
	 */
	private boolean isNeedToUploadImage;
	
	/**
	 * Static handle to the live activity: set in onResume and cleared in onDestroy.
	 */
	public static CardSendActivity instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Memory is released before inflating the layout; on OutOfMemoryError it is released again
		// and inflation retried once, and a second failure propagates.
		Util.memoryPanic();
		try {
			setContentView(R.layout.activity_card_send);
		} catch (OutOfMemoryError e){
			Util.memoryPanic();
			setContentView(R.layout.activity_card_send);
		}
		Intent intent = getIntent();
		card = intent.getParcelableExtra("com.talrivan.vcard.extra.data.card");
		userUsed = intent.getParcelableExtra("com.talrivan.vcard.extra.data.card.user.send");
		gifPath = intent.getStringExtra("com.talrivan.vcard.extra.data.card.path");
		// Order matters: init may call openSendItem, which touches the views that initViews looks
		// up.
		initViews();
		initEvents();
		init();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		instance = this;
	}
	
	@Override
	protected void onPause(){		
		super.onPause();
	}

	@Override
	protected void initViews() {
		mHeaderLayout = (HeaderLayout) findViewById(R.id.card_send_header);
		mHeaderLayout.init(HeaderLayout.HeaderStyle.DEFAULT_TITLE);
		mHeaderLayout.setDefaultTitle("分享贺卡", null);
		mHeaderLayout.setBackButton(R.drawable.btn_back, this);
		imageViewOverlay = (ImageView) findViewById(R.id.ImageView_card_send_overlay);
		relativeLayoutBuyCard = (RelativeLayout) findViewById(R.id.RelativeLayout_card_send_buy_card);
		
		relativeLayoutSendToWeixinFriend = (RelativeLayout) findViewById(R.id.RelativeLayout_card_send_weixin_friend);
		relativeLayoutSendToWeixinQuan = (RelativeLayout) findViewById(R.id.RelativeLayout_card_send_weixin_quan);
		relativeLayoutSendToQQFriend = (RelativeLayout) findViewById(R.id.RelativeLayout_card_send_qq_friend);
		relativeLayoutSendToWeibo = (RelativeLayout) findViewById(R.id.RelativeLayout_card_send_weibo);
		relativeLayoutSendToSms = (RelativeLayout) findViewById(R.id.RelativeLayout_card_send_sms);
		relativeLayoutSendToEmail = (RelativeLayout) findViewById(R.id.RelativeLayout_card_send_email);
		relativeLayoutSendToQZone = (RelativeLayout) findViewById(R.id.RelativeLayout_card_send_qzone);
		relativeLayoutSendToTC = (RelativeLayout) findViewById(R.id.RelativeLayout_card_send_tc);
		relativeLayoutSendToLocal = (RelativeLayout) findViewById(R.id.RelativeLayout_card_send_save);
	}

	@Override
	protected void initEvents() {
		// Only the buy button is wired here; the channel rows get listeners in openSendItem, so
		// tapping them does nothing while the card is locked.
		relativeLayoutBuyCard.setOnClickListener(this);
	}
	
	/**
	 * Unlocks sending by hiding the overlay and buy button and wiring every channel row; it can be
	 * called from init, the ownership loader and the purchase dialog, and repeated calls just
	 * reset the same listeners.
	 */
	private void openSendItem(){
		imageViewOverlay.setVisibility(View.GONE);
		relativeLayoutBuyCard.setVisibility(View.GONE);
		relativeLayoutSendToWeixinFriend.setOnClickListener(this);
		relativeLayoutSendToWeixinQuan.setOnClickListener(this);
		relativeLayoutSendToQQFriend.setOnClickListener(this);
		relativeLayoutSendToWeibo.setOnClickListener(this);
		relativeLayoutSendToSms.setOnClickListener(this);
		relativeLayoutSendToEmail.setOnClickListener(this);
		relativeLayoutSendToQZone.setOnClickListener(this);
		relativeLayoutSendToTC.setOnClickListener(this);
		relativeLayoutSendToLocal.setOnClickListener(this);
	}
	
	private void init() {
		// Must run before any ShareSDK.getPlatform call in onRequestFinished.
		ShareSDK.initSDK(this);
		// free cards and already bought cards can be sent right away
		if(!(card.price > 0) || userCard != null){
			openSendItem();
		}
		
		paListener = new VCardPlatformActionListener();
		
		userId = SharePrefenceManager.getUserId(CardSendActivity.this);
		
		// no user logged in: the id is empty, and userUsed keeps the id it came with
		if(!"".equals(userId)){
			// Throws NumberFormatException if the stored id is not numeric.
			userUsed.userId = Long.parseLong(userId);
		}
		
		sendModes = new ArrayList<CardSendMode>();
		
		// Loader 16 is the ownership query; the same literal must match in onCreateLoader and
		// onLoadFinished.
		getSupportLoaderManager().initLoader(16, null, this);
		getSupportLoaderManager().initLoader(CursorLoaderFlagManager.GET_CARD_SEND_MODE_BY_CARD_ID, null, this);
		// Created here on the UI thread, so share callbacks posted to it are handled on that
		// thread.
		handler = new ShareCallbackHandler();
		isUploaded =false;
		isNeedToUploadImage = false;
		// Without a final image the card's thumbnail is fetched as a large image; runOnUiThread
		// called from the UI thread runs the Runnable at once, so finalImage is set before init
		// returns.
		if(TextUtils.isEmpty(userUsed.finalImage)){
			runOnUiThread(new Runnable() {
				@Override
				public void run(){
					userUsed.finalImage =  PhotoUtils.getBigImage("http://resource.greeting-card.example" + card.thumbnail, CardSendActivity.this);
				}
			});
		}
	}
	
	/**
	 * A gold value of -1 selects the "not enough gold" dialog; any other value is the balance to
	 * charge. Example: gold 30 and price 20 give the confirm dialog, and confirming stores 10;
	 * gold 10 and price 20 pass -1.
	 */
	private void initBackDialog(final float userCurrentGold){
		if(userCurrentGold == -1) {
			mBackDialog = BaseDialog.getDialog(this, "提示", "您的金币不足以打开此贺卡！", "获取更多的金币",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The "get more gold" button only dismisses the dialog.
							mBackDialog.dismiss();
						}
					}, "放弃", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mBackDialog.cancel();
						}
					});
		} else {
			mBackDialog = BaseDialog.getDialog(this, "提示", "确认要花"+card.price+"金币打开此贺卡吗?", "确认",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							UserCard userCard = new UserCard();
							// Reached only from the buy click, which has already checked that
							// userId is not empty.
							userCard.userId = Long.parseLong(userId);
							userCard.cardId = card.cardId;
							Date now = new Date();
							userCard.createTime = now.getTime();
							// Gold is charged and sending unlocked only when the insert returns a
							// Uri, so a failed insert leaves the balance unchanged and the card
							// locked.
							Uri returnUri = getContentResolver().insert(DbUserCard.CONTENT_URI, userCard.toContentValues());
							if (returnUri != null) {
								openSendItem();
								float currentGold = userCurrentGold - card.price;
								SharePrefenceManager.setUserCurrentGold(CardSendActivity.this, currentGold);
							}
							mBackDialog.dismiss();
						}
					}, "取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mBackDialog.cancel();
						}
					});
		}
		// Styling is applied to whichever of the two dialogs was built.
		mBackDialog.setButton1Background(R.drawable.bg_button_orange);
		mBackDialog.setButton1TextColor(getResources().getColor(R.color.white));
		mBackDialog.setButton2Background(R.drawable.bg_button_blue);
		mBackDialog.setButton2TextColor(getResources().getColor(R.color.white));
	}

	@Override
	public void onBackButtonClick() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.RelativeLayout_card_send_buy_card:
				// Buying needs a logged-in user and an unowned card; otherwise the tap does
				// nothing.
				if(!"".equals(userId)) {
					if(userCard == null){
						final float currentGold  = SharePrefenceManager.getUserCurrentGold(CardSendActivity.this);
						// Equal gold and price is enough, since the test is >=.
						if(currentGold>=card.price){
							initBackDialog(currentGold);
						} else {
							initBackDialog(-1);
						}
						mBackDialog.show();
					}
				}
				break;
			case R.id.RelativeLayout_card_send_weixin_friend:
				// Each channel's sendModeId matches the channel number stored on userUsed: 0
				// Wechat, 1 WechatMoments, 2 weibo, 3 QQ, 4 tc, 5 QZone, 6 SMS, 7 email.
				// onRequestFinished switches on that stored channel.
				CardSendMode sm = getSendMode(0);
				if(sm==null){
					showCustomToast("此贺卡不支持分享到微信好友!");
				} else {
					showLoadingDialog("努力加载中...");
					userUsed.channel = 0;
					callUserUsedCardWS(userUsed);
				}
				break;
			case R.id.RelativeLayout_card_send_weixin_quan:
				CardSendMode sm1 = getSendMode(1);
				if(sm1==null){
					showCustomToast("此贺卡不支持分享到微信朋友圈!");
				} else {
					showLoadingDialog("加载分享数据,请稍后...");
					userUsed.channel = 1;
					callUserUsedCardWS(userUsed);
				}
				break;
			case R.id.RelativeLayout_card_send_qq_friend:
				CardSendMode sm3 = getSendMode(3);
				if(sm3==null){
					showCustomToast("此贺卡不支持分享到QQ好友!");
				} else {
					showLoadingDialog("加载分享数据,请稍后...");
					userUsed.channel = 3;
					callUserUsedCardWS(userUsed);
				}
				break;
			case R.id.RelativeLayout_card_send_qzone:
				CardSendMode sm5 = getSendMode(5);
				if(sm5==null){
					showCustomToast("此贺卡不支持分享到QQ空间!");
				} else {
					showLoadingDialog("加载分享数据,请稍后...");
					userUsed.channel = 5;
					callUserUsedCardWS(userUsed);
				}
				break;
			case R.id.RelativeLayout_card_send_tc:
				CardSendMode sm4 = getSendMode(4);
				if(sm4==null){
					showCustomToast("此贺卡不支持分享到腾讯微博!");
				} else {
					showLoadingDialog("加载分享数据,请稍后...");
					userUsed.channel = 4;
					callUserUsedCardWS(userUsed);
				}
				break;
			case R.id.RelativeLayout_card_send_weibo:
				CardSendMode sm2 = getSendMode(2);
				if(sm2==null){
					showCustomToast("此贺卡不支持分享到新浪微博!");
				} else {
					showLoadingDialog("加载分享数据,请稍后...");
					userUsed.channel = 2;
					callUserUsedCardWS(userUsed);
				}
				break;
			case R.id.RelativeLayout_card_send_sms:
				CardSendMode sm6 = getSendMode(6);
				if(sm6==null){
					showCustomToast("此贺卡不支持短信分享!");
				} else {
					showLoadingDialog("加载分享数据,请稍后...");
					userUsed.channel = 6;
					callUserUsedCardWS(userUsed);
				}
				break;
			case R.id.RelativeLayout_card_send_email:
				CardSendMode sm7 = getSendMode(7);
				if(sm7==null){
					showCustomToast("此贺卡不支持邮件分享!");
				} else {
					showLoadingDialog("加载分享数据,请稍后...");
					userUsed.channel = 7;
					callUserUsedCardWS(userUsed);
				}
				break;
			case R.id.RelativeLayout_card_send_save:
				// Saving needs no send request; it copies finalImage and shows a toast only when a
				// path comes back.
				String savedPath = PhotoUtils.copyFileUsing(userUsed.finalImage);
				if(!TextUtils.isEmpty(savedPath)){
					showCustomToast("保存成功: " + savedPath);
				}
				break;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		CursorLoader loader = null;
		// The ownership query matches this card and user, using user id 0 when nobody is logged
		// in.
		if (id == 16) {
			ProviderCriteria criteria = new ProviderCriteria();
			criteria.addSortOrder(DbUserCard.Columns.CARD_ID, true);
			criteria.addEq(DbUserCard.Columns.CARD_ID, card.cardId);
			
			criteria.addEq(DbUserCard.Columns.USER_ID, "".equals(userId) ? 0 : Long.parseLong(userId));
			loader = new CursorLoader(this, DbUserCard.CONTENT_URI, DbUserCard.PROJECTION,
					criteria.getWhereClause(), criteria.getWhereParams(), criteria.getOrderClause());
		} else if (id == CursorLoaderFlagManager.GET_CARD_SEND_MODE_BY_CARD_ID) {
			ProviderCriteria criteria = new ProviderCriteria();
			// Modes are sorted by id, though getSendMode searches by id and does not depend on the
			// order.
			criteria.addSortOrder(DbCardSendMode.Columns.SEND_MODE_ID, true);
			criteria.addEq(DbCardSendMode.Columns.CARD_ID, card.cardId);
			loader = new CursorLoader(this, DbCardSendMode.CONTENT_URI, DbCardSendMode.PROJECTION,
					criteria.getWhereClause(), criteria.getWhereParams(), criteria.getOrderClause());
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		int id = loader.getId();
		// Only the first row counts; userCard is reset first so an empty cursor leaves the card
		// locked, and the loader is destroyed after its first result.
		if (id == 16) {
			userCard = null;
			if (cursor.moveToNext()) {
				userCard = UserCard.convertCursorToUserCard(cursor);
			}
			if(userCard!=null){
				openSendItem();
			}
			getSupportLoaderManager().destroyLoader(16);
		} else if (id == CursorLoaderFlagManager.GET_CARD_SEND_MODE_BY_CARD_ID){
			// Every row is appended to sendModes, and the loader is then destroyed, so the list
			// comes from this single cursor pass.
			while (cursor.moveToNext()) {
				CardSendMode cm = CardSendMode.convertCursorToCardSendMode(cursor);
				Log.d(TAG, cm.toString());
				sendModes.add(cm);
			}
			getSupportLoaderManager().destroyLoader(CursorLoaderFlagManager.GET_CARD_SEND_MODE_BY_CARD_ID);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}
	
	/**
	 * The share text is chosen in this order: shareText if given, else the user's word, else the
	 * card description; addlink appends the card's page link. Example: blank word, null shareText
	 * and addlink true give the description followed by the link.
	 */
	public void showShare(final boolean silent, final String platform, final boolean addlink, final String shareText) {
		runOnUiThread(new Runnable() {
			@Override
			public void run(){
				OnekeyShare oks = new OnekeyShare();
				oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
				oks.setAddress("");
				oks.setTitle(card.weixinTitle);
				oks.setTitleUrl("http://www.greeting-card-share.example/new_card/showCard/" + userUsed.userUsedId);
				String text = userUsed.word;
				if(text == null || text.trim().equals("")){
					text = card.description;
				}
				if(!TextUtils.isEmpty(shareText)){
					text = shareText;
				}
				if(addlink){
					text = text + "http://www.greeting-card-share.example/new_card/showCard/" + userUsed.userUsedId;
				}
				oks.setText(text);
				oks.setImagePath(userUsed.finalImage);
				oks.setImageUrl("http://resource.greeting-card.example" + card.thumbnail);
				oks.setUrl("http://www.greeting-card-share.example/new_card/showCard/" + userUsed.userUsedId);
				oks.setSiteUrl("http://www.greeting-card-share.example/new_card/showCard/" + userUsed.userUsedId);
				oks.setSilent(silent);
				// With a null platform no target is set on OnekeyShare.
				if(platform != null) {
					oks.setPlatform(platform);
				}
				// Results are funnelled into the same handler codes as direct platform shares.
				oks.setCallback(new OneKeyShareCallback());
				oks.show(CardSendActivity.this);
			}
		});
	 }
	
	/**
	 * The id is the send mode flag plus one: 1 shares the decoded final image, 2 a webpage link
	 * with the image, and 3 an emoji using the GIF path when present, else the final image. Any
	 * other id keeps the plain text share.
	 */
	private Platform.ShareParams getWechatShareParams(int id){
		Platform.ShareParams sp = new Wechat.ShareParams();
		sp.title = card.name;
		sp.text = card.description;
		sp.shareType = Platform.SHARE_TEXT;
		switch(id){
		case 1:
			sp.shareType = Platform.SHARE_IMAGE;
			sp.imageData = BitmapFactory.decodeFile(userUsed.finalImage);
			break;
		case 2:
			sp.shareType = Platform.SHARE_WEBPAGE;
			sp.url = "http://www.greeting-card-share.example/new_card/showCard/" + userUsed.userUsedId;
			sp.imageData = BitmapFactory.decodeFile(userUsed.finalImage);
			break;
		case 3:
			sp.shareType = Platform.SHARE_EMOJI;
			if(!TextUtils.isEmpty(gifPath)){
				sp.imageUrl = gifPath;
			} else {
				sp.imagePath = userUsed.finalImage;
			}
			break;
		}
		return sp;
	}
	
	/**
	 * Builds the same parameters as getWechatShareParams, but for WechatMoments.
	 */
	private Platform.ShareParams getWechatMomentsShareParams(int id){
		Platform.ShareParams sp = new WechatMoments.ShareParams();
		sp.title = card.name;
		sp.text = card.description;
		sp.shareType = Platform.SHARE_TEXT;
		switch(id){
		case 1:
			sp.shareType = Platform.SHARE_IMAGE;
			sp.imageData = BitmapFactory.decodeFile(userUsed.finalImage);
			break;
		case 2:
			sp.shareType = Platform.SHARE_WEBPAGE;
			sp.url = "http://www.greeting-card-share.example/new_card/showCard/" + userUsed.userUsedId;
			sp.imageData = BitmapFactory.decodeFile(userUsed.finalImage);
			break;
		case 3:
			sp.shareType = Platform.SHARE_EMOJI;
			if(!TextUtils.isEmpty(gifPath)){
				sp.imageUrl = gifPath;
			} else {
				sp.imagePath = userUsed.finalImage;
			}
			break;
		}
		return sp;
	}
	
	/**
	 * The request is kept in mRequestList so the request callbacks can ignore requests that this
	 * activity did not start.
	 */
	private void callUserUsedCardWS(UserUsed userUsed) {
		Log.d(TAG, userUsed.toString());
		Request sendCardRequest = VCardRequestFactory.getSendCardRequest(userUsed);
		mRequestManager.execute(sendCardRequest, this);
		mRequestList.add(sendCardRequest);
	}

	@Override
	public void onRequestConnectionError(Request request, int statusCode) {
		// Errors only close the loading dialog and forget the request; the user must tap the
		// channel again.
		if (mRequestList.contains(request)) {
			dismissLoadingDialog();
			mRequestList.remove(request);
		}
	}

	@Override
	public void onRequestDataError(Request request) {
		if (mRequestList.contains(request)) {
			dismissLoadingDialog();
			mRequestList.remove(request);
		}
	}

	/**
	 * Both dialog callbacks are no-ops, so the error dialog neither retries nor cleans up.
	 */
	@Override public void connectionErrorDialogCancel(Request request) {}

	@Override public void connectionErrorDialogRetry(Request request) {}

	@Override
	public void onRequestCustomError(Request request, Bundle bundle) {
		if (mRequestList.contains(request)) {
			dismissLoadingDialog();
			mRequestList.remove(request);
		}
	}
	
	/**
	 * Linear search that returns the first mode with that id, or null when none matches or the
	 * list is still empty.
	 */
	private CardSendMode getSendMode(int sendType){
		CardSendMode sendMode = null;
		if(sendModes!=null){
			for(CardSendMode sm : sendModes){
				if(sm.sendModeId==sendType){
					sendMode = sm;
					break;
				}
			}
		}
		return sendMode;
	}
	
	/**
	 * Turns platform callbacks into handler codes (0 complete, 1 error, 2 cancel) so that the
	 * handling runs on the handler's UI thread.
	 */
	public class VCardPlatformActionListener implements PlatformActionListener {
		@Override
		public void onCancel(Platform platform, int action) {
			handler.sendEmptyMessage(2);
		}
		
		@Override
		public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
			handler.sendEmptyMessage(0);
		}
		
		@Override
		public void onError(Platform plat, int action, Throwable t) {
			t.printStackTrace();
			handler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * Uses the same codes as VCardPlatformActionListener, for shares started through OnekeyShare.
	 */
	public class OneKeyShareCallback implements PlatformActionListener {
		public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
			handler.sendEmptyMessage(0);
		}
		
		public void onError(Platform plat, int action, Throwable t) {
			t.printStackTrace();
			handler.sendEmptyMessage(1);
		}
		
		public void onCancel(Platform plat, int action) {
			handler.sendEmptyMessage(2);
		}
	}
	
	/**
	 * After the send is recorded, the server's userUsedId is copied in, because the share links
	 * and uploadPhoto both need it. Then the stored channel picks the share path.
	 */
	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		if (mRequestList.contains(request)) {
			dismissLoadingDialog();
			mRequestList.remove(request);
			UserUsed us = resultData.getParcelable("com.talrivan.vcard.extra.user.send.card");
			if(us != null){
				userUsed.userUsedId = us.userUsedId;
			}
			if(userUsed.channel == 0){
				CardSendMode sm = getSendMode(0);
				isNeedToUploadImage = false;
				// Flag 1 marks that the images are uploaded after a successful share.
				if(sm.flag == 1){
					isNeedToUploadImage = true;
				}
				Platform plat = ShareSDK.getPlatform(this, Wechat.NAME);
		 		plat.setPlatformActionListener(paListener);
		 		// The flag is shifted by one into the params id: flag 0 gives an image share, 1 a
		 		// webpage and 2 an emoji.
		 		Platform.ShareParams sp = getWechatShareParams(sm.flag + 1);
		 		plat.share(sp);
			} else if(userUsed.channel == 1){
				CardSendMode sm = getSendMode(1);
				isNeedToUploadImage = false;
				if(sm.flag == 1){
					isNeedToUploadImage = true;
				}
				Platform platquan = ShareSDK.getPlatform(this, WechatMoments.NAME);
		 		platquan.setPlatformActionListener(paListener);
		 		Platform.ShareParams spquan = getWechatMomentsShareParams(sm.flag + 1);
		 		platquan.share(spquan);
			} else if (userUsed.channel == 3){
				Platform qqplat = ShareSDK.getPlatform(this, QQ.NAME);
		 		// QQ is shared only when its platform reports valid; otherwise a toast is shown
		 		// and no share starts.
		 		if(qqplat.isValid()){
		 			CardSendMode sm = getSendMode(3);
		 			if(sm.flag == 1){
		 				isNeedToUploadImage = true;
						showShare(true, QQ.NAME, true, null);
					} else {
						isNeedToUploadImage = false;
						showShare(true, QQ.NAME, false, null);
					}
		 		} else {
		 			showCustomToast("QQ未安装或版本过低!");
		 		}
		 	} else if (userUsed.channel == 2){
				// The weibo share is handed to ShareWeiboActivity with the word filled in from the
				// description and the mode flag attached; the handler finishes that screen when
				// the share result arrives.
				CardSendMode sm = getSendMode(2);
				String word = userUsed.word;
				if(word == null || word.trim().equals("")){
					word = card.description;
				}
				isNeedToUploadImage = false;
				if(sm.flag == 1){
					isNeedToUploadImage = true;
				}
				
				userUsed.word = word;
				userUsed.sendModeFlag = sm.flag;
				Log.d(TAG, "userUsed.sendModeFlag: " + userUsed.sendModeFlag);
				Intent intent = new Intent(this, ShareWeiboActivity.class);
				intent.putExtra("com.talrivan.vcard.extra.data.userused", userUsed);
				startActivity(intent);
		 	} else if (userUsed.channel == 4){
		 		// This loading dialog, like the one for QZone, is closed by the handler when the
		 		// share result message arrives.
		 		showLoadingDialog("分享到腾讯微博ING...");
		 		CardSendMode sm = getSendMode(4);
		 		String word = userUsed.word;
				if(word == null || word.trim().equals("")){
					word = card.description;
				}
				isNeedToUploadImage = false;
				if(sm.flag == 1){
					isNeedToUploadImage = true;
				}
				userUsed.word = word;
				userUsed.sendModeFlag = sm.flag;
				Intent intent = new Intent(this, ShareWeiboActivity.class);
				intent.putExtra("com.talrivan.vcard.extra.data.userused", userUsed);
				startActivity(intent);
		 	} else if (userUsed.channel == 5){
		 		showLoadingDialog("分享到QQ空间ING...");
				CardSendMode sm = getSendMode(5);
				if(sm.flag == 1){
					isNeedToUploadImage = true;
					showShare(true, QZone.NAME, true, null);
				} else {
					isNeedToUploadImage = false;
					showShare(true, QZone.NAME, false, null);
				}
			} else if (userUsed.channel == 6){
				// SMS and email go through OnekeyShare, with the card link appended only when the
				// mode flag is 1.
				CardSendMode sm = getSendMode(6);
				if(sm.flag == 1){
					isNeedToUploadImage = true;
					showShare(true, ShortMessage.NAME, true, null);
				} else {
					isNeedToUploadImage = false;
					showShare(true, ShortMessage.NAME, false, null);
				}
			} else if (userUsed.channel == 7){
				CardSendMode sm = getSendMode(7);
				if(sm.flag == 1){
					isNeedToUploadImage = true;
					showShare(true, Email.NAME, true, null);
				} else {
					isNeedToUploadImage = false;
					showShare(true, Email.NAME, false, null);
				}
			}
		}
	}
	
	@Override
	public void onDestroy(){
		// Temporary image files are deleted and the static instance cleared before the base class
		// tears down.
		PhotoUtils.deleteImageFile();
		instance = null;
		super.onDestroy();
	}
	
	/**
	 * Runs only once the server has assigned an id. Blank stamp or portrait paths are sent as
	 * empty strings, in the order id, portrait, stamp. isUploaded is set as soon as the upload
	 * starts, whatever its outcome.
	 */
	private void uploadPhoto(){
		if(userUsed!=null && userUsed.userUsedId!=0){
			String id = userUsed.userUsedId + "";
			String stampPath = "";
			String portraitPath = "";
			if(userUsed.stamp!=null && !userUsed.stamp.trim().equals("")){
				stampPath = userUsed.stamp;
			}
			if(userUsed.userCardPortrait!=null && !userUsed.userCardPortrait.trim().equals("")){
				portraitPath = userUsed.userCardPortrait;
			}
			String[] params = {id, portraitPath, stampPath};
			HttpUpload upload = new HttpUpload(this);
			upload.execute(params);
			isUploaded = true;
		}
	}
	
	/**
	 * Receives the codes 0 success, 1 failure and 2 cancel; every case closes ShareWeiboActivity
	 * if it is open and dismisses the loading dialog.
	 */
	@SuppressLint("HandlerLeak")
	public class ShareCallbackHandler extends Handler{
		@Override 
		public void handleMessage(Message msg) {
			if(!Thread.currentThread().isInterrupted()){
				switch(msg.what){
					case 0: {
						if(ShareWeiboActivity.instance != null){
							ShareWeiboActivity.instance.finish();
						}
						dismissLoadingDialog();
						showCustomToast("分享成功");
						// Uploads only on success, only when the chosen mode asked for it, and
						// only once.
						if(!isUploaded && isNeedToUploadImage){
							uploadPhoto();
						}
						break;
					}
					case 1: {
						if(ShareWeiboActivity.instance != null){
							ShareWeiboActivity.instance.finish();
						}
						dismissLoadingDialog();
						showCustomToast("分享失败");
						break;
					}
					case 2: {
						if(ShareWeiboActivity.instance != null){
							ShareWeiboActivity.instance.finish();
						}
						dismissLoadingDialog();
						break;
					}
					default:
						break ;
				}
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Gives other screens the same share listener, so their results reach this activity's handler.
	 */
	public VCardPlatformActionListener getVCardPlatformActionListener(){
		return paListener;
	}
}
