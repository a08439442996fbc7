/*
 * Offers five targets for sharing the app: WeChat friends, WeChat Moments, Sina Weibo, QZone and
 * Tencent Weibo. Each row's click builds share parameters from fixed titles and texts. The two
 * WeChat rows and Sina Weibo call Platform.share directly, while QZone and Tencent Weibo go
 * through OnekeyShare. Every result reaches a PlatformActionListener that turns completion, error
 * and cancel into messages 0, 1 and 2 on ShareCallbackHandler. Success finishes the activity with
 * RESULT_OK, error shows a toast, and cancel only closes the loading dialog.
 */
package com.talrivan.vcard.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.talrivan.vcard.R;
import com.talrivan.vcard.data.provider.util.SharePrefenceManager;
import com.talrivan.vcard.ui.view.HeaderLayout;
import com.talrivan.vcard.util.PhotoUtils;
import com.talrivan.vcard.util.Util;

import java.io.File;
import java.util.HashMap;

/**
 * 分享app给第三方
 */
public class ShareCardAppActivity extends BaseActivity implements
		View.OnClickListener,HeaderLayout.onBackButtonClickListener{
	
	public static final String TAG = ShareCardAppActivity.class.getSimpleName();
	
	// View
	private RelativeLayout  relativeLayoutSendToWeixinFriend, relativeLayoutSendToWeixinQuan, relativeLayoutSendToWeibo,
			                relativeLayoutSendToQZone, relativeLayoutSendToTC;
	//header
	private HeaderLayout mHeaderLayout;
	
	/**
	 * Created in init() during onCreate, so the Handler's no-argument constructor binds it to the
	 * main thread's looper, and share results posted from any thread are handled there.
	 */
	private ShareCallbackHandler handler;
	//分享的用户的id
	private String userId;
	
	//分享的title
	public static final String SHARE_TITLE = "微贺卡-最棒的贺卡APP";
    //分享的描述
	public static final String SHARE_DESCRIPTION = "我手头有很多好看的贺卡，想要收贺卡和祝福的朋友们，快点留言告诉我，过时不候！图片里有贺卡的种类~~~→www.greetcard.example/share.html";
	
	
		
	// 微信分享title & description
	public static final String WECHAT_TITLE = "打赌！你绝对没见过这么好看的贺卡！";
	public static final String WECHAT_DES = "微贺卡，里面有生日贺卡节日贺卡，道歉卡下跪卡感谢卡，鼓励卡康复卡问候卡，能加照片能做动画能放音乐。我说你没见过你就是没见过！";
	
	
	/**
	 * One instance, shared by every direct Platform.share call in onClick.
	 */
	private VCardPlatformActionListener paListener;
	
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 内存不足
		Util.memoryPanic();		
		// If inflating runs out of memory, memoryPanic is called again and the layout is inflated
		// once more; a second OutOfMemoryError is not caught and propagates out of onCreate.
		try {
			setContentView(R.layout.activity_share_thirdpart);
		} catch (OutOfMemoryError e) {
			Util.memoryPanic();
			setContentView(R.layout.activity_share_thirdpart);
		}
		
		initViews();
		initEvents();
		
		// init runs after the click listeners are attached but still inside onCreate, so the
		// listener, handler and user id exist before any click reaches onClick.
		init();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void initViews() {
		// 初始化头部控件
		mHeaderLayout = (HeaderLayout) findViewById(R.id.card_send_header);
		mHeaderLayout.init(HeaderLayout.HeaderStyle.DEFAULT_TITLE);
		mHeaderLayout.setDefaultTitle("活动详情", null);
		mHeaderLayout.setBackButton(R.drawable.btn_back, ShareCardAppActivity.this);
		mHeaderLayout.setTitleRightImageButton("活动详情", null,
				R.drawable.transparent, null);
		
		
		//1. 微信好友分享  2. 微信朋友圈分享 3. 新浪微博 4. QQ空间 5. 腾讯微博
		relativeLayoutSendToWeixinFriend = (RelativeLayout) findViewById(R.id.RelativeLayout_card_send_weixin_friend);
		relativeLayoutSendToWeixinQuan = (RelativeLayout) findViewById(R.id.RelativeLayout_card_send_weixin_quan);
		relativeLayoutSendToWeibo = (RelativeLayout) findViewById(R.id.RelativeLayout_card_send_weibo);
		relativeLayoutSendToQZone = (RelativeLayout) findViewById(R.id.RelativeLayout_card_send_qzone);
		relativeLayoutSendToTC = (RelativeLayout) findViewById(R.id.RelativeLayout_card_send_tc);
	}

	@Override
	protected void initEvents() {
		// 打开卡的发送方式 1. 微信好友分享  2. 微信朋友圈分享 3. 新浪微博 4. QQ空间 5. 腾讯微博
		openSendItem();		
	}

	// 根据打开方式设置监听
	private void openSendItem() {
		//1. 微信好友分享  2. 微信朋友圈分享 3. 新浪微博 4. QQ空间 5. 腾讯微博
		relativeLayoutSendToWeixinFriend.setOnClickListener(this);
		relativeLayoutSendToWeixinQuan.setOnClickListener(this);
		relativeLayoutSendToWeibo.setOnClickListener(this);
		relativeLayoutSendToQZone.setOnClickListener(this);
		relativeLayoutSendToTC.setOnClickListener(this);
	}

	/**
	 * @Title: init 
	 * @Description 初始化分享贺卡所需资源
	 */
	private void init() {
		// 初始化第三方分享类
		ShareSDK.initSDK(this);
		paListener = new VCardPlatformActionListener();
		userId = SharePrefenceManager.getUserId(ShareCardAppActivity.this);
		handler = new ShareCallbackHandler();
	}

	@Override
	public void onBackButtonClick() {
		this.finish();
	}

    
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		    case R.id.RelativeLayout_card_send_weixin_friend://分享到微信好友
		    	// Both WeChat rows give the shared paListener to the platform and pass the
		    	// web-page parameters built by the helpers below.
		    	Platform wechat = ShareSDK.getPlatform(ShareCardAppActivity.this,Wechat.NAME);
				wechat.setPlatformActionListener(paListener);
				Platform.ShareParams wxsp = getWechatShareParams(WECHAT_TITLE, WECHAT_DES);
				wechat.share(wxsp);
		    	break;
		    case R.id.RelativeLayout_card_send_weixin_quan:// 点击微信按钮 分享到朋友圈
		    	Platform wechatMoments = ShareSDK.getPlatform(ShareCardAppActivity.this,WechatMoments.NAME);
				wechatMoments.setPlatformActionListener(paListener);
				Platform.ShareParams wxmspm = getWechatMomentsShareParams(WECHAT_TITLE, WECHAT_DES);
				wechatMoments.share(wxmspm);
		    	
		    	break;
			case R.id.RelativeLayout_card_send_qzone:// 点击QQ空间按钮
				// QZone and Tencent Weibo get the same description and title, but only Tencent
				// Weibo (addlink true) has the card link with the user id appended.
				showShare(true,QZone.NAME, false, SHARE_DESCRIPTION, SHARE_TITLE);
				break;
			case R.id.RelativeLayout_card_send_tc:// 点击腾讯微博按钮
				showShare(true,TencentWeibo.NAME, true, SHARE_DESCRIPTION, SHARE_TITLE);
				break;
			case R.id.RelativeLayout_card_send_weibo:// 点击微博按钮
				// Sina Weibo gets plain text plus the locally cached image from getNewImagePath
				// instead of a web-page share.
				SinaWeibo.ShareParams swp = new SinaWeibo.ShareParams();
				swp.text = SHARE_DESCRIPTION;
				swp.imagePath = getNewImagePath();
				Platform sina = ShareSDK.getPlatform(ShareCardAppActivity.this,SinaWeibo.NAME);
				sina.setPlatformActionListener(paListener);
				sina.share(swp);
				break;
		}
	}	
	
	/**
	 * Decodes the drawable and writes it under PhotoUtils.BIG_IMAGE_PATH only when the file is
	 * missing, so later calls reuse the file. The bitmap is recycled once it has been saved, and
	 * the path is returned in both cases.
	 */
	private String getNewImagePath(){
		String fileName = PhotoUtils.BIG_IMAGE_PATH+"send_vcard.png";
		File f = new File(fileName);
		if (!f.exists()) {
			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_send_vcard);
			PhotoUtils.savePhotoToSDCard(bmp, fileName);
			bmp.recycle();
		}
		return fileName;
	}
	public void showShare(final boolean silent, final String platform, final boolean addlink, final String shareText, final String title) {
		// runOnUiThread lets showShare be called from any thread while OnekeyShare is built and
		// shown on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				OnekeyShare oks = new OnekeyShare();
				oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
				oks.setAddress("");
				oks.setTitle(title);
				oks.setTitleUrl("http://www.cardhome.example");
				// With SHARE_DESCRIPTION and addlink false (QZone), the text is the description
				// alone. With addlink true (Tencent Weibo), the card URL ending in userId is
				// appended directly after the description. With an empty shareText, only the link
				// would remain.
				String text = "";
				if(!TextUtils.isEmpty(shareText)){
					text = shareText;
				}
				if(addlink){
					text+="http://www.cardhome.example/new_card/showCard/"+userId;
				}
				oks.setText(text);
				oks.setImagePath(getNewImagePath());
				oks.setImageUrl("");
				oks.setUrl("http://www.cardhome.example");
				oks.setSiteUrl("http://www.cardhome.example");
				// Every caller in this class passes silent as true together with a non-null
				// platform name.
				oks.setSilent(silent);
				if (platform != null) {
					oks.setPlatform(platform);	
				}
				// Results of the one-key flow go to OneKeyShareCallback, which posts the same
				// message codes as paListener.
				oks.setCallback(new OneKeyShareCallback());
				oks.show(ShareCardAppActivity.this);
			}
		});
	}
	
	private String getImagePath(){
		String fileName = PhotoUtils.BIG_IMAGE_PATH+"share_third_part.png";
		File f = new File(fileName);
		if (!f.exists()) {
			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher);
			PhotoUtils.savePhotoToSDCard(bmp, fileName);
			bmp.recycle();
		}
		return fileName;
	}	
	
	/**
	 * shareType ends as SHARE_WEBPAGE, so title, text and url describe the shared page, and
	 * imageData is a bitmap freshly decoded on every call.
	 */
	private Platform.ShareParams getWechatShareParams(String title, String text){
		Wechat.ShareParams sp = new Wechat.ShareParams();
		sp.title = title;
		sp.text = text;
		sp.shareType = Platform.SHARE_TEXT;
		sp.shareType = Platform.SHARE_WEBPAGE;
		sp.url = "http://www.greetcard.example/share.html";
		sp.imageData = BitmapFactory.decodeResource(getResources(), R.drawable.ic_vcard_img);
		return sp;
	}
	
	/**
	 * Builds the same parameters as getWechatShareParams, but as a WechatMoments.ShareParams
	 * object for the Moments platform.
	 */
	private Platform.ShareParams getWechatMomentsShareParams(String title, String text){
		WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
		sp.title = title;
		sp.text = text;
		sp.shareType = Platform.SHARE_TEXT;
		sp.shareType = Platform.SHARE_WEBPAGE;
		sp.url = "http://www.greetcard.example/share.html";
		sp.imageData = BitmapFactory.decodeResource(getResources(), R.drawable.ic_vcard_img);
		return sp;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * Returns the listener created in init(), or null if init() has not run yet.
	 */
	public VCardPlatformActionListener getVCardPlatformActionListener(){
		return this.paListener;
	}
	
	/**
	 * Maps the one-key share results to handler codes: completion to 0, error to 1 and cancel to
	 * 2. It only posts messages, so the UI work stays on the handler's thread.
	 */
	public class OneKeyShareCallback implements PlatformActionListener {
		public OneKeyShareCallback() {
		}

		@Override
		public void onCancel(Platform plat, int action) {
			handler.sendEmptyMessage(2);
		}

		@Override
		public void onComplete(Platform plat, int action,
				HashMap<String, Object> res) {
			handler.sendEmptyMessage(0);
		}

		@Override
		public void onError(Platform plat, int action, Throwable t) {
			// The stack trace is printed before code 1 is posted, and the handler shows only a
			// generic failure toast.
			t.printStackTrace();
			handler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * Handles code 0 by closing the loading dialog, toasting, setting RESULT_OK and finishing.
	 * Code 1 closes the dialog and shows a failure toast, code 2 only closes the dialog, and any
	 * other code is ignored. If the handling thread is interrupted, the switch is skipped and only
	 * super.handleMessage runs.
	 */
	@SuppressLint("HandlerLeak")
	public class ShareCallbackHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					dismissLoadingDialog();
					
					showCustomToast("分享成功");
					
					ShareCardAppActivity.this.setResult(RESULT_OK);
					ShareCardAppActivity.this.finish();

					break;
				case 1:
					dismissLoadingDialog();
					
					showCustomToast("分享失败");
					break;
				case 2:
					dismissLoadingDialog();
					break;
				}
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Uses the same code mapping as OneKeyShareCallback, and serves the direct Platform.share
	 * calls made from onClick.
	 */
	public class VCardPlatformActionListener implements PlatformActionListener {

		@Override
		public void onCancel(Platform plat, int action) {
			handler.sendEmptyMessage(2);
		}

		@Override
		public void onComplete(Platform plat, int action,
				HashMap<String, Object> res) {
			handler.sendEmptyMessage(0);		
		}

		@Override
		public void onError(Platform plat, int action, Throwable t) {
			t.printStackTrace();
			handler.sendEmptyMessage(1);	
		}	
	}
}
