/*
 * Shares a greeting card to social, messaging and mail channels through ShareSDK, and handles
 * unlocking paid cards with gold and saving the composed image. init starts two cursor loaders
 * that fill userCard (whether the user owns the card) and sendModes (the channels the card
 * allows); resetUserUsed must then supply the user's edits before shareCard is called. shareCard
 * records the use with a server request, and onRequestFinished takes the returned userUsedId,
 * builds platform parameters for the chosen channel and shares. ShareSDK results reach the
 * listener through ShareCallbackHandler. When the channel's send mode has flag 1, the images are
 * uploaded after sharing.
 */
package com.talrivan.vcard.data.provider.util;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.talrivan.vcard.R;
import com.talrivan.vcard.data.model.Card;
import com.talrivan.vcard.data.model.CardSendMode;
import com.talrivan.vcard.data.model.UserCard;
import com.talrivan.vcard.data.model.UserUsed;
import com.talrivan.vcard.data.provider.DbCardSendMode;
import com.talrivan.vcard.data.provider.DbUserCard;
import com.talrivan.vcard.data.requestmanager.VCardRequestFactory;
import com.talrivan.vcard.data.requestmanager.VCardRequestManager;
import com.talrivan.vcard.ui.dialog.BaseDialog;
import com.talrivan.vcard.ui.dialog.ConnectionErrorDialogFragment;
import com.talrivan.vcard.ui.http.HttpUpload;
import com.talrivan.vcard.util.PhotoUtils;
import com.talrivan.vcard.util.Util;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Acts as the request listener for the send-card request and as the loader callbacks for the two
 * card queries, so one object holds all share state for one card at a time.
 */
public class ShareCardHelper implements RequestManager.RequestListener,
		ConnectionErrorDialogFragment.ConnectionErrorDialogListener, LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Replaced on every getInstance call; callers use the returned object rather than a shared
	 * singleton.
	 */
	private static ShareCardHelper instance = null;
	private FragmentActivity mActivity;
	/**
	 * Used only for channel 0 and 1 emoji shares (id 3), as an image URL when non-empty; otherwise
	 * the final image path is used.
	 */
	private String gifPath;
	private VCardPlatformActionListener paListener;
	/**
	 * Receives the platform result messages (0 success, 1 error, 2 cancel) from both listener
	 * classes and turns them into listener callbacks.
	 */
	private ShareCallbackHandler handler;
	private Card card;
	private UserUsed userUsed;
	private String userId;
	private UserCard userCard;
	private OnShareCardListener onShareCardListener;

	// 是否已上传图片
	private boolean isUploaded;
	// 统计是否需要上传图片
	private boolean isNeedToUploadImage;
	/**
	 * Filled by loader 18 with the card's allowed send modes; getSendMode looks a channel up here
	 * by sendModeId, so shareCard treats it as unsupported until the loader has delivered rows.
	 */
	private ArrayList<CardSendMode> sendModes;

	/**
	 * Used by showShare for the one-key share channels; paListener serves the channels shared
	 * directly through Platform.share.
	 */
	private OneKeyShareCallback shareCallback;

	private VCardRequestManager mRequestManager;
	/**
	 * List owned by the caller; a request is added when sent and removed in the first result
	 * callback, so each result is handled once and requests from other senders are ignored.
	 */
	private ArrayList<Request> mRequestList;

	// 解锁贺卡对话框
	private BaseDialog mBackDialog;

	private ShareCardHelper() {

	}

	private ShareCardHelper(FragmentActivity activity, VCardRequestManager requestManager,
			ArrayList<Request> requestList) {
		mActivity = activity;
		mRequestManager = requestManager;
		mRequestList = requestList;
	}

	/**
	 * Builds a fresh helper on every call and stores it in the static field, so state from an
	 * earlier card is never carried over.
	 */
	public static ShareCardHelper getInstance(FragmentActivity activity, VCardRequestManager requestManager,
			ArrayList<Request> requestList) {
		instance = new ShareCardHelper(activity, requestManager, requestList);
		return instance;
	}

	/**
	 * Must be called before the share and dialog methods because it creates the handler, the
	 * listeners and the sendModes list and starts the queries that read card.cardId. The loaders
	 * deliver later, so userCard and sendModes may still be empty right after this returns.
	 */
	public void init(Card card, String gifPath) {
		// 初始化第三方SDK
		ShareSDK.initSDK(mActivity);
		// 贺卡
		this.card = card;
		this.gifPath = gifPath;
		// 获取用户ID
		userId = SharePrefenceManager.getUserId(mActivity);
		// 第三方平台监听器
		paListener = new VCardPlatformActionListener();
		// A Handler binds to the looper of the thread that creates it, so platform results are
		// delivered on the thread that called init.
		handler = new ShareCallbackHandler();
		// 新版统一监听器
		shareCallback = new OneKeyShareCallback();
		// 贺卡发送方式（图片，带文字等）
		sendModes = new ArrayList<CardSendMode>();

		// 初始化UserCard
		mActivity.getSupportLoaderManager().initLoader(16, null, this);
		// 初始化CardSendMode
		mActivity.getSupportLoaderManager().initLoader(18, null, this);

		// Both upload flags are cleared again in resetUserUsed, since each new edit needs its own
		// upload decision.
		isUploaded = false;
		isNeedToUploadImage = false;
	}

	/**
	 * 重置用户编辑信息，如最终合成图片 finalImage
	 */
	public void resetUserUsed(UserUsed userUsed) {
		this.userUsed = userUsed;
		userId = SharePrefenceManager.getUserId(mActivity);
		// An empty stored user id maps to 0, so an anonymous use is still recorded with a numeric
		// id instead of failing in Long.parseLong.
		this.userUsed.userId = TextUtils.isEmpty(userId) ? 0 : Long.parseLong(userId);

		// 上传图片标记
		isUploaded = false;
		isNeedToUploadImage = false;

		// With no composed image, falls back to the card thumbnail fetched by PhotoUtils;
		// runOnUiThread runs the task at once on the UI thread and queues it from any other
		// thread, so finalImage may still be empty right after this returns.
		if (TextUtils.isEmpty(userUsed.finalImage)) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ShareCardHelper.this.userUsed.finalImage = PhotoUtils.getBigImage("http://www.greetings.example"
							+ card.thumbnail, mActivity);
				}
			});
		}
	}

	/**
	 * 解锁贺卡
	 */
	public boolean showBuyCardDialog() {
		// Returns true only when a dialog was shown, so the caller knows to wait for the unlock
		// rather than share at once.
		boolean isNeedToShowBuyCardDialog = false;

		// The dialog is offered only to a signed-in user whose card row was not found by loader
		// 16; a null userCard means the card is still locked.
		if (!"".equals(userId)) {
			if (null == userCard) {
				float userCurrentGold = SharePrefenceManager.getUserCurrentGold(mActivity);
				// Example: price 30 with 50 gold opens the unlock dialog; with 10 gold, -1 is
				// passed to pick the not-enough-gold dialog.
				if (userCurrentGold >= card.price) {// 用金币解锁
					initBackDialog(userCurrentGold);
				} else { // 转到金币不足的对话框
					initBackDialog(-1);
				}
				mBackDialog.show();
				isNeedToShowBuyCardDialog = true;
			}
		}
		return isNeedToShowBuyCardDialog;
	}

	/**
	 * 分享贺卡
	 */
	public void shareCard(int shareType) {
		// Channels 0 to 7 share the same steps: look up the card's send mode for that id, report
		// unsupported if missing, otherwise tag userUsed with the channel and send the record
		// request. The actual share happens later in onRequestFinished.
		switch (shareType) {
		case 0:// 微信好友
			CardSendMode sendMode = getSendMode(0);
			if (sendMode == null) {
				if (null != onShareCardListener) {
					onShareCardListener.onNoSupportShareType(getShareName(shareType));
				}
			} else {
				if (null != onShareCardListener) {
					onShareCardListener.onLoadShareDataStart();
				}
				// The channel number stored here also picks the platform branch in
				// onRequestFinished and the name passed to every result callback.
				userUsed.channel = 0;
				callUserUsedCardWS(userUsed);
			}
			break;
		case 1:// 微信朋友圈
			sendMode = getSendMode(1);
			if (sendMode == null) {
				if (null != onShareCardListener) {
					onShareCardListener.onNoSupportShareType(getShareName(shareType));
				}
			} else {
				if (null != onShareCardListener) {
					onShareCardListener.onLoadShareDataStart();
				}
				userUsed.channel = 1;
				callUserUsedCardWS(userUsed);
			}
			break;
		case 2:// 新浪微博
			sendMode = getSendMode(2);
			if (sendMode == null) {
				if (null != onShareCardListener) {
					onShareCardListener.onNoSupportShareType(getShareName(shareType));
				}
			} else {
				if (null != onShareCardListener) {
					onShareCardListener.onLoadShareDataStart();
				}
				userUsed.channel = 2;
				callUserUsedCardWS(userUsed);
			}
			break;
		case 3:// QQ好友
			sendMode = getSendMode(3);
			if (sendMode == null) {
				if (null != onShareCardListener) {
					onShareCardListener.onNoSupportShareType(getShareName(shareType));
				}
			} else {
				if (null != onShareCardListener) {
					onShareCardListener.onLoadShareDataStart();
				}
				userUsed.channel = 3;
				callUserUsedCardWS(userUsed);
			}
			break;
		case 4:// 腾讯微博
			sendMode = getSendMode(4);
			if (sendMode == null) {
				if (null != onShareCardListener) {
					onShareCardListener.onNoSupportShareType(getShareName(shareType));
				}
			} else {
				if (null != onShareCardListener) {
					onShareCardListener.onLoadShareDataStart();
				}
				userUsed.channel = 4;
				callUserUsedCardWS(userUsed);
			}
			break;
		case 5:// QQ空间
			sendMode = getSendMode(5);
			if (sendMode == null) {
				if (null != onShareCardListener) {
					onShareCardListener.onNoSupportShareType(getShareName(shareType));
				}
			} else {
				if (null != onShareCardListener) {
					onShareCardListener.onLoadShareDataStart();
				}
				userUsed.channel = 5;
				callUserUsedCardWS(userUsed);
			}
			break;
		case 6:// 短信
			sendMode = getSendMode(6);
			if (sendMode == null) {
				if (null != onShareCardListener) {
					onShareCardListener.onNoSupportShareType(getShareName(shareType));
				}
			} else {
				if (null != onShareCardListener) {
					onShareCardListener.onLoadShareDataStart();
				}
				userUsed.channel = 6;
				callUserUsedCardWS(userUsed);
			}
			break;
		case 7:// 邮件
			sendMode = getSendMode(7);
			if (sendMode == null) {
				if (null != onShareCardListener) {
					onShareCardListener.onNoSupportShareType(getShareName(shareType));
				}
			} else {
				if (null != onShareCardListener) {
					onShareCardListener.onLoadShareDataStart();
				}
				userUsed.channel = 7;
				callUserUsedCardWS(userUsed);
			}
			break;
		case 8:// 保存图片
			// Saving needs no server call; the listener is told only when copying returns a
			// non-empty path, and a failed copy stays silent.
			String savedPath = PhotoUtils.copyFileUsing(userUsed.finalImage);
			if (!TextUtils.isEmpty(savedPath)) {
				if (null != onShareCardListener) {
					onShareCardListener.onShareCardSaveSuccess();
				}
			}
			break;
		}
	}

	/**
	 * 根据分享类型name
	 */
	public String getShareName(int shareType) {
		// Channel 8 (save) and any unknown type give an empty name.
		String name = "";
		switch (shareType) {
		case 0: // 微信好友
			name = "微信好友";
			break;
		case 1:// 微信朋友圈
			name = "微信朋友圈";
			break;
		case 2:// 新浪微博
			name = "新浪微博";
			break;
		case 3:// QQ好友
			name = "QQ好友";
			break;
		case 4:// 腾讯微博
			name = "腾讯微博";
			break;
		case 5:// QQ空间
			name = "QQ空间";
			break;
		case 6:// 短信
			name = "短信";
			break;
		case 7:// 邮件
			name = "邮件";
			break;
		case 8:// 保存图片
			name = "";
			break;
		}
		return name;
	}

	public void setOnShareCardListener(OnShareCardListener onShareCardListener) {
		this.onShareCardListener = onShareCardListener;
	}

	/**
	 * 初始化对话框（解锁贺卡和获取金币）
	 */
	private void initBackDialog(final float userCurrentGold) {
		// -1 is the marker chosen by showBuyCardDialog for too little gold; any other value is the
		// user's balance and is captured for the deduction when unlocking.
		if (userCurrentGold == -1) {// 金币不足
			mBackDialog = BaseDialog.getDialog(mActivity, "金币不足", "解锁贺卡需要" + card.price + "个金币，您金币不足！", "获取金币",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mBackDialog.dismiss();
						}
					}, "我知道了", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mBackDialog.cancel();
						}
					});
		} else {
			mBackDialog = BaseDialog.getDialog(mActivity, "解锁贺卡", "您只需使用" + card.price + "金币就可以解锁并发送这张贺卡了",
					"用金币解锁", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 用金币购买贺卡,更新UI
							UserCard uc = new UserCard();
							// Records ownership locally by inserting a UserCard row; gold is
							// deducted and the listener told only when the insert returns a Uri.
							// Example: 50 gold minus price 30 stores 20.
							uc.userId = Long.parseLong(userId);
							uc.cardId = card.cardId;
							Date d = new Date();
							uc.createTime = d.getTime();
							Uri ret = mActivity.getContentResolver().insert(DbUserCard.CONTENT_URI,
									uc.toContentValues());
							if (null != ret) {
								userCard = uc;
								// 扣除用户金币数
								float currentGold = userCurrentGold - card.price;
								SharePrefenceManager.setUserCurrentGold(mActivity, currentGold);
								// 更新用户UI
								if (null != onShareCardListener) {
									onShareCardListener.onOpenCardSuccess();
								}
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
		// Both dialog variants get the same button styling, so this runs after whichever branch
		// built mBackDialog.
		mBackDialog.setButton1Background(R.drawable.bg_button_orange);
		mBackDialog.setButton1TextColor(mActivity.getResources().getColor(R.color.white));
		mBackDialog.setButton2Background(R.drawable.bg_button_blue);
		mBackDialog.setButton2TextColor(mActivity.getResources().getColor(R.color.white));
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		// Id 16 queries the user's unlocked-card row for this card and user; id 18 queries the
		// card's send modes. Any other id returns null.
		CursorLoader loader = null;

		if (id == 16) { // 用户已解锁贺卡
			ProviderCriteria cr = new ProviderCriteria();
			cr.addSortOrder(DbUserCard.Columns.CARD_ID, true);
			cr.addEq(DbUserCard.Columns.CARD_ID, card.cardId);
			// An empty user id is rewritten to "0" so the query still runs and parseLong does not
			// fail; this also changes the stored field.
			if ("".equals(userId)) {
				userId = "0";
			}
			cr.addEq(DbUserCard.Columns.USER_ID, Long.parseLong(userId));
			loader = new CursorLoader(mActivity, DbUserCard.CONTENT_URI, DbUserCard.PROJECTION, cr.getWhereClause(),
					cr.getWhereParams(), cr.getOrderClause());
		} else if (id == 18) { // 查询贺卡分享模式

			ProviderCriteria cr = new ProviderCriteria();
			cr.addSortOrder(DbCardSendMode.Columns.SEND_MODE_ID, true);
			cr.addEq(DbCardSendMode.Columns.CARD_ID, card.cardId);
			loader = new CursorLoader(mActivity, DbCardSendMode.CONTENT_URI, DbCardSendMode.PROJECTION,
					cr.getWhereClause(), cr.getWhereParams(), cr.getOrderClause());
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		int loaderId = loader.getId();
		if (loaderId == 16) {
			// 查询用户是否解锁该贺卡
			userCard = null;
			// Only the first row is read; an empty cursor leaves userCard null, meaning the card
			// is locked.
			while (cursor.moveToNext()) {
				userCard = UserCard.convertCursorToUserCard(cursor);
				break;
			}
			// Destroying the loader after its one result stops it from delivering again when the
			// data changes, so later updates come only from the unlock dialog.
			mActivity.getSupportLoaderManager().destroyLoader(16);
		} else if (loaderId == 18) {
			// 取出贺卡分享方式
			while (cursor.moveToNext()) {
				CardSendMode cardSendMode = CardSendMode.convertCursorToCardSendMode(cursor);
				// Rows are appended, and the loader is destroyed afterwards so the same rows are
				// not added twice.
				sendModes.add(cardSendMode);
			}
			mActivity.getSupportLoaderManager().destroyLoader(18);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	// 统一的分享内容（新版）
	private void showShare(boolean silent, String platform, boolean hasImage, String shareText) {
		// Copied into final locals so the Runnable, which builds the OnekeyShare on the UI thread,
		// can read them.
		final boolean sSilent = silent;
		final String sPlatform = platform;
		final boolean sHasImage = hasImage;
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				OnekeyShare oks = new OnekeyShare();
				oks.setNotification(R.drawable.ic_launcher, mActivity.getString(R.string.app_name));
				oks.setAddress("");
				// 贺卡标题
				oks.setTitle(card.weixinTitle);
				// 贺卡分享地址
				oks.setTitleUrl("http://www.greetings.example/new_card/showCard/" + userUsed.userUsedId);
				// 赠言内容
				String text = userUsed.word;
				// 使用已编辑的图片
				if (QQ.NAME.equals(sPlatform)) {
					// 分享印章
					if (TextUtils.isEmpty(userUsed.stamp)) {
						// For QQ the shared image is the stamp, or the user's portrait URL when no
						// stamp was set; every other platform shares the final composed image.
						oks.setImageUrl(SharePrefenceManager.getUserCurrentPortraitUrl(mActivity));
					} else {
						oks.setImagePath(userUsed.stamp);
					}
				}
				if (TextUtils.isEmpty(text)) {
					text = card.description;
				}
				oks.setText(text);
				// Both branches set the same image, so hasImage does not change what is shared.
				if (!QQ.NAME.equals(sPlatform)) {
					if (false == sHasImage) {
						oks.setImagePath(userUsed.finalImage);
					} else {
						oks.setImagePath(userUsed.finalImage);
					}
				}
				oks.setUrl("http://www.greetings.example/new_card/showCard/" + userUsed.userUsedId);
				oks.setSiteUrl("http://www.greetings.example/new_card/showCard/" + userUsed.userUsedId);
				// 是否显示UI
				oks.setSilent(sSilent);
				// 平台实例
				if (sPlatform != null) {
					oks.setPlatform(sPlatform);
				}
				// ShareSDK的Callback
				oks.setCallback(shareCallback);
				// 输出结果
				oks.show(mActivity);
			}
		});
	}

	/**
	 * Builds QQ parameters with title, the user's words or the card description if empty, and the
	 * final image.
	 */
	private Platform.ShareParams getQQShareParams() {
		QQ.ShareParams sp = new QQ.ShareParams();
		sp.title = card.weixinTitle;
		String text = userUsed.word;
		if (TextUtils.isEmpty(text)) {
			text = card.description;
		}
		sp.text = text;
		sp.imagePath = userUsed.finalImage;
		return sp;
	}

	/**
	 * 微信好友：1图片，2网页，3表情，其他为文本
	 */
	private Platform.ShareParams getWechatShareParams(int id) {
		// Text defaults to the user's words with the card description as fallback; shareType
		// starts at the plain-text value and the id switch overrides it. onRequestFinished passes
		// flag + 1, so flag 0 shares the image, flag 1 the card page link with stamp or portrait,
		// and flag 2 the emoji.
		Wechat.ShareParams sp = null;
		// wechat
		sp = new Wechat.ShareParams();
		sp.title = card.weixinTitle;
		String text = userUsed.word;
		if (TextUtils.isEmpty(text)) {
			text = card.description;
		}
		sp.text = text;
		sp.shareType = 1;
		switch (id) {
		case 1:
			sp.shareType = 2;
			sp.imagePath = userUsed.finalImage;
			break;
		case 2:
			sp.shareType = 4;
			// 点击微信贺卡跳转的地址
			sp.url = "http://www.greetings.example/new_card/showCard/" + userUsed.userUsedId;
			if (TextUtils.isEmpty(userUsed.stamp)) {
				sp.imageUrl = SharePrefenceManager.getUserCurrentPortraitUrl(mActivity);
			} else {
				sp.imagePath = userUsed.stamp;
			}
			break;
		case 3:
			sp.shareType = 9;
			// A non-empty gifPath is set as imageUrl; otherwise the final image file is used.
			if (!TextUtils.isEmpty(gifPath)) {
				sp.imageUrl = gifPath;
			} else {
				sp.imagePath = userUsed.finalImage;
			}
			break;
		}
		return sp;
	}

	/**
	 * 微信朋友圈：1图片，2网页，3表情，其他为文本
	 */
	private Platform.ShareParams getWechatMomentsShareParams(int id) {
		// Same mapping as the Wechat version, for the Moments platform's parameter type.
		WechatMoments.ShareParams sp = null;
		// WechatMoments
		sp = new WechatMoments.ShareParams();
		sp.title = card.weixinTitle;
		String text = userUsed.word;
		if (TextUtils.isEmpty(text)) {
			text = card.description;
		}
		sp.text = text;
		sp.shareType = 1;
		switch (id) {
		case 1:
			sp.shareType = 2;
			sp.imagePath = userUsed.finalImage;
			break;
		case 2:
			sp.shareType = 4;
			// 点击微信贺卡跳转的地址
			sp.url = "http://www.greetings.example/new_card/showCard/" + userUsed.userUsedId;
			if (TextUtils.isEmpty(userUsed.stamp)) {
				sp.imageUrl = SharePrefenceManager.getUserCurrentPortraitUrl(mActivity);
			} else {
				sp.imagePath = userUsed.stamp;
			}
			break;
		case 3:
			sp.shareType = 9;
			if (!TextUtils.isEmpty(gifPath)) {
				sp.imageUrl = gifPath;
			} else {
				sp.imagePath = userUsed.finalImage;
			}
			break;
		}
		return sp;
	}

	/**
	 * 调用userCardUsedWS
	 */
	private void callUserUsedCardWS(UserUsed userUsed) {
		// 记录编辑贺卡的使用信息（比如：分享的好友信息等)
		Request request = VCardRequestFactory.getSendCardRequest(userUsed);
		mRequestManager.execute(request, this);
		// Added after execute so the result callbacks can recognise this request; they only act on
		// requests still in the list.
		mRequestList.add(request);
	}

	@Override
	public void connectionErrorDialogCancel(Request r) {

	}

	@Override
	public void connectionErrorDialogRetry(Request r) {

	}

	@Override
	public void onRequestConnectionError(Request request, int statusCode) {
		// Each failure callback drops the request and reports a data error; no share is attempted
		// because the userUsedId was never received.
		if (mRequestList.contains(request)) {
			mRequestList.remove(request);
			if (null != onShareCardListener) {
				onShareCardListener.onLoadShareDataError();
			}
		}
	}

	@Override
	public void onRequestCustomError(Request request, Bundle errorBundle) {
		if (mRequestList.contains(request)) {
			mRequestList.remove(request);
			if (null != onShareCardListener) {
				onShareCardListener.onLoadShareDataError();
			}
		}
	}

	@Override
	public void onRequestDataError(Request request) {
		if (mRequestList.contains(request)) {
			mRequestList.remove(request);
			if (null != onShareCardListener) {
				onShareCardListener.onLoadShareDataError();
			}
		}
	}

	/**
	 * 根据分享类型获取分享方式
	 */
	private CardSendMode getSendMode(int sendType) {
		// Linear search returning the first mode whose sendModeId equals the channel number, or
		// null when the card does not allow that channel.
		CardSendMode mode = null;
		if (null != sendModes) {
			for (CardSendMode sm : sendModes) {
				if (sm.sendModeId == sendType) {
					mode = sm;
					break;
				}
			}
		}
		return mode;
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		// Runs only for requests sent by callUserUsedCardWS; the success notice goes out before
		// the share is started.
		if (mRequestList.contains(request)) {
			mRequestList.remove(request);
			if (null != onShareCardListener) {
				onShareCardListener.onLoadShareDataSuccess();
			}

			// The server result carries the recorded use; its userUsedId is needed for the card
			// page URLs and by uploadPhoto, which skips the upload while it is 0.
			Object r = resultData.getParcelable("com.talrivan.vcard.extra.user.send.card");
			UserUsed us = null;
			if (r != null) {
				us = (UserUsed) r;
				userUsed.userUsedId = us.userUsedId;
			}

			if (null != onShareCardListener) {
				onShareCardListener.onShareCardStart(getShareName(userUsed.channel));
			}

			if (userUsed.channel == 0) { // 微信好友
				CardSendMode sm = getSendMode(0);
				isNeedToUploadImage = false;

				// 支持分享图片
				if (sm.flag == 1) {
					isNeedToUploadImage = true;
				}

				// The two WeChat channels share directly through Platform.share with paListener
				// rather than through OnekeyShare.
				Platform plat = ShareSDK.getPlatform(mActivity, Wechat.NAME);
				plat.setPlatformActionListener(paListener);

				// Example: flag 1 gives id 2, a link share, and also marks the images for upload.
				Platform.ShareParams sp = getWechatShareParams(sm.flag + 1);
				plat.share(sp);

			} else if (userUsed.channel == 1) {// 微信朋友圈
				CardSendMode sm = getSendMode(1);
				isNeedToUploadImage = false;

				// 支持分享图片
				if (sm.flag == 1) {
					isNeedToUploadImage = true;
				}

				Platform platquan = ShareSDK.getPlatform(mActivity, WechatMoments.NAME);
				platquan.setPlatformActionListener(paListener);

				Platform.ShareParams spquan = getWechatMomentsShareParams(sm.flag + 1);
				platquan.share(spquan);

			} else if (userUsed.channel == 3) {// QQ好友
				Platform qqplat = ShareSDK.getPlatform(mActivity, QQ.NAME);

				// If the user is not signed in to QQ, the listener is asked to deal with it and
				// the method returns before any upload.
				if (qqplat.isValid()) {
					CardSendMode sm = getSendMode(3);
					if (sm.flag == 1) {
						isNeedToUploadImage = true;
						showShare(true, QQ.NAME, true, null);
					} else {
						isNeedToUploadImage = false;
						showShare(true, QQ.NAME, false, null);
					}
				} else {
					if (null != onShareCardListener) {
						onShareCardListener.onCheckThirdPartValid(getShareName(userUsed.channel));
					}
					return;
				}

			} else if (userUsed.channel == 2) { // 新浪微博
				CardSendMode sm = getSendMode(2);
				String word = userUsed.word;
				// A blank or whitespace-only word is replaced by the card description and written
				// back into userUsed along with the mode flag.
				if (word == null || word.trim().equals("")) {
					word = card.description;
				}
				// 支持分享图片
				isNeedToUploadImage = false;
				if (sm.flag == 1) {
					isNeedToUploadImage = true;
				}
				userUsed.word = word;
				userUsed.sendModeFlag = sm.flag;

				// Sina Weibo is shared directly with the final image and text, using paListener
				// for the result.
				Platform.ShareParams sp = new SinaWeibo.ShareParams();
				sp.imagePath = userUsed.finalImage;
				String text = userUsed.word;
				if (TextUtils.isEmpty(text)) {
					text = card.description;
				}
				sp.text = text;

				Platform weibo = ShareSDK.getPlatform(mActivity, SinaWeibo.NAME);
				weibo.setPlatformActionListener(paListener);
				// 执行图文分享
				weibo.share(sp);
			} else if (userUsed.channel == 4) {// 腾讯微博
				CardSendMode sm = getSendMode(4);
				if (sm.flag == 1) {
					isNeedToUploadImage = true;
					showShare(true, TencentWeibo.NAME, true, null);
				} else {
					isNeedToUploadImage = false;
					showShare(true, TencentWeibo.NAME, false, null);
				}
			} else if (userUsed.channel == 5) {// QQ空间
				CardSendMode sm = getSendMode(5);

				if (sm.flag == 1) {
					isNeedToUploadImage = true;
					showShare(true, QZone.NAME, true, null);
				} else {
					isNeedToUploadImage = false;
					showShare(true, QZone.NAME, false, null);
				}
			} else if (userUsed.channel == 6) {// 短信
				CardSendMode sm = getSendMode(6);
				if (sm.flag == 1) {
					isNeedToUploadImage = true;
					showShare(true, ShortMessage.NAME, true, null);
				} else {
					isNeedToUploadImage = false;
					showShare(true, ShortMessage.NAME, false, null);
				}
			} else if (userUsed.channel == 7) {// 邮件
				CardSendMode sm = getSendMode(7);
				if (sm.flag == 1) {
					isNeedToUploadImage = true;
					showShare(true, Email.NAME, true, null);
				} else {
					isNeedToUploadImage = false;
					showShare(true, Email.NAME, false, null);
				}
			}
			// Runs for every channel whose mode flag is 1, right after the share call and without
			// waiting for its result.
			if (isNeedToUploadImage) {
				uploadPhoto();
			}
		}
	}

	/**
	 * 上传图片
	 */
	private void uploadPhoto() {
		if (null != userUsed) {
			// The upload is keyed by the server's use id, so nothing is sent until
			// onRequestFinished has filled it.
			if (0 != userUsed.userUsedId) {
				String id = userUsed.userUsedId + "";
				String photoPath = "";
				String stampPath = "";
				// The stamp path is used when set; otherwise the current portrait is downloaded
				// and saved locally so it can be uploaded as the stamp.
				if (userUsed.stamp != null && !userUsed.stamp.trim().equals("")) {
					stampPath = userUsed.stamp;
				} else {
					if (!TextUtils.isEmpty(SharePrefenceManager.getUserCurrentPortraitUrl(mActivity))) {
						Bitmap b = Util.getBitmapFromURL(SharePrefenceManager.getUserCurrentPortraitUrl(mActivity));
						stampPath = PhotoUtils.savePhotoToSDCard(b, false);
					}
				}
				if (userUsed.userCardPortrait != null && !userUsed.userCardPortrait.trim().equals("")) {
					photoPath = userUsed.userCardPortrait;
				}

				// HttpUpload receives the use id, the card portrait path and the stamp path in
				// that order, with empty strings for missing images.
				String paths[] = { id, photoPath, stampPath };

				HttpUpload httpUpload = new HttpUpload(mActivity);
				httpUpload.execute(paths);
				isUploaded = true;
			}
		}
	}

	/**
	 * Callbacks for every stage: card unlock, loading the share record, platform results and
	 * saving. Platform results arrive through ShareCallbackHandler.
	 */
	public interface OnShareCardListener {

		// 贺卡分享到第三方平台成功
		void onShareCardSuccess(String name);

		// 贺卡分享到第三方平台取消
		void onShareCardCancel(String name);

		// 贺卡分享到第三方平台失败
		void onShareCardError(String name);

		// 开始分享贺卡
		void onShareCardStart(String name);

		// 开始加载数据
		void onLoadShareDataStart();

		// 加载数据成功
		void onLoadShareDataSuccess();

		// 加载数据失败
		void onLoadShareDataError();

		// 不支持分享方式
		void onNoSupportShareType(String name);

		// 解锁贺卡成功
		void onOpenCardSuccess();

		// 保存图片成功
		void onShareCardSaveSuccess();

		/**
		 * 检测第三方平台用户是否登陆
		 */
		void onCheckThirdPartValid(String name);
	}

	/**
	 * The lint warning for an inner Handler is suppressed; the handler keeps a reference to this
	 * helper while messages are queued.
	 */
	@SuppressLint("HandlerLeak")
	public class ShareCallbackHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Each message is mapped to a listener call named after the current userUsed.channel;
			// unknown codes are treated as success.
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					if (null != onShareCardListener) {
						onShareCardListener.onShareCardSuccess(getShareName(userUsed.channel));
					}
					break;
				case 1:
					if (null != onShareCardListener) {
						onShareCardListener.onShareCardError(getShareName(userUsed.channel));
					}
					break;
				case 2:
					if (null != onShareCardListener) {
						onShareCardListener.onShareCardCancel(getShareName(userUsed.channel));
					}
					break;
				default:
					if (null != onShareCardListener) {
						onShareCardListener.onShareCardSuccess(getShareName(userUsed.channel));
					}
					break;
				}
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * 第三方平台分享监听器
	 */
	public class VCardPlatformActionListener implements PlatformActionListener {
		@Override
		public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
			// Only a message code is posted, so the result is handled on the handler's thread
			// rather than the platform's callback thread.
			handler.sendEmptyMessage(0);
		}

		@Override
		public void onError(Platform plat, int action, Throwable t) {
			t.printStackTrace();
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onCancel(Platform platform, int action) {
			handler.sendEmptyMessage(2);
		}
	}

	public enum ShareCardType {
		WECHAT, // 微信好友
		WECHAT_QUAN, // 微信朋友圈
		WEIBO, // 新浪微博
		QQ, // QQ好友
		TC, // 腾讯微博
		QZONE, // QQ空间
		SMS, // 短信
		EMAIL, // 邮件
		SAVE;// 保存

		/**
		 * Matches by ordinal, so the declaration order must stay the same as the shareType numbers
		 * 0 to 8: 3 gives QQ, and values outside 0 to 8 give null.
		 */
		public static ShareCardType getShareCardType(int type) {
			ShareCardType pt = null;
			ShareCardType[] values = ShareCardType.values();
			for (ShareCardType p : values) {
				if (p.ordinal() == type) {
					pt = p;
					break;
				}
			}
			return pt;
		}

	}

	// 统一分享平台的响应监听器
	public class OneKeyShareCallback implements PlatformActionListener {
		/**
		 * Posts the same codes as VCardPlatformActionListener, so results from one-key shares
		 * reach the listener the same way.
		 */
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
}
