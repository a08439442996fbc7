/*
 * Logs the user in through one of three ShareSDK platforms, hands the profile back to the caller
 * as JSON, and posts one share to that platform. Each icon tap calls showUser, and ShareSDK
 * reports through onComplete, onError or onCancel, each posting a Message to a handler created in
 * init. Status messages carry arg1 1, 2 or 3 for complete, error or cancel. Only a user-info
 * completion also sends a message with what set to 1, which handleMessage turns into a RESULT_OK
 * intent before finishing.
 */
package com.talrivan.vcard.ui.activity.more;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.talrivan.vcard.R;
import com.talrivan.vcard.ui.activity.BaseActivity;
import com.talrivan.vcard.ui.activity.maintabs.MainTabsMoreActivity;
import com.talrivan.vcard.ui.view.HeaderLayout;
import com.talrivan.vcard.util.JsonUtils;
import com.talrivan.vcard.util.PhotoUtils;

import java.io.File;
import java.util.HashMap;

public class GetThirdUserInfoActivity extends BaseActivity implements Handler.Callback, View.OnClickListener,
        PlatformActionListener, HeaderLayout.onBackButtonClickListener {

    /**
     * Text body used by all three platform shares.
     */
    public static final String SHARE_DESCRIPTION = "我手头有很多好看的贺卡，想要收贺卡和祝福的朋友们，快点留言告诉我，过时不候！图片里有贺卡的种类~~~→www.cardmaker.example/share.html";

    /**
     * Created in init during onCreate, so messages posted from the SDK callbacks are handled on
     * the thread that ran onCreate.
     */
    private Handler handler;

    private HeaderLayout mHeaderLayout;

    private ImageView imageViewWeibo, imageViewQQ, imageViewTc;

    /**
     * Each flag is set before that platform's share so it is posted at most once per instance of
     * this screen.
     */
    private boolean sinaWeiboHasShared = false, qzoneHasShared = false, twHasShared = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_user_info);
        initViews();
        initEvents();
        init();

    }

    @Override
    protected void initViews() {
        mHeaderLayout = (HeaderLayout) findViewById(R.id.get_user_info_header);
        mHeaderLayout.init(HeaderLayout.HeaderStyle.DEFAULT_TITLE);
        mHeaderLayout.setDefaultTitle("注册得金币", null);
        mHeaderLayout.setBackButton(R.drawable.btn_back, this);

        imageViewWeibo = (ImageView) findViewById(R.id.imageView_weibo_user_info);
        imageViewQQ = (ImageView) findViewById(R.id.imageView_qq_user_info);
        imageViewTc = (ImageView) findViewById(R.id.imageView_tc_user_info);
    }

    @Override
    protected void initEvents() {
        imageViewWeibo.setOnClickListener(this);
        imageViewQQ.setOnClickListener(this);
        imageViewTc.setOnClickListener(this);
    }

    protected void init() {
        // The SDK is initialised during onCreate, before any icon tap can call getPlatform.
        ShareSDK.initSDK(this);
        handler = new Handler(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_weibo_user_info:
            	Platform weiboplat = ShareSDK.getPlatform(this, SinaWeibo.NAME);
                weiboplat.setPlatformActionListener(this);
                // The outcome of this request comes back through onComplete, onError or onCancel
                // on this listener.
                weiboplat.showUser(null);
                break;
            case R.id.imageView_qq_user_info:
            	Platform	qqplat = ShareSDK.getPlatform(this, QZone.NAME);
                qqplat.setPlatformActionListener(this);
                qqplat.showUser(null);
                break;
            case R.id.imageView_tc_user_info:

            	Platform tcplat = ShareSDK.getPlatform(this, TencentWeibo.NAME);
                tcplat.setPlatformActionListener(this);
                tcplat.showUser(null);
                break;
        }
    }

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        // Status message with what left at 0, so handleMessage sends it to its default branch;
        // arg1 of 1 marks completion and arg2 carries the action.
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = plat;
        handler.sendMessage(msg);
        // The shares below also complete here; only the user info goes back to the caller.
        if (action != Platform.ACTION_USER_INFOR) {
            return;
        }

        // Carries the raw profile map; handleMessage converts it and finishes, but only after this
        // callback returns, so the share below is still started.
        Message resultMsg = new Message();
        resultMsg.what = 1;
        resultMsg.obj = res;
        handler.sendMessage(resultMsg);
        
        /*分享操作放在这里*/
        String platName = plat.getName();
        // Picks the platform that just reported, and its flag stops a repeat share if user info
        // completes again.
        if (SinaWeibo.NAME == platName && !sinaWeiboHasShared) {
            /**
        	 * 微博分享
        	 */
            sinaWeiboHasShared = true;
            Platform weiboplat = ShareSDK.getPlatform(this, SinaWeibo.NAME);
            Platform.ShareParams sp = new SinaWeibo.ShareParams();
            sp.text = SHARE_DESCRIPTION;
            // Uses a bundled image written to storage on first use.
            sp.imagePath = getImagePath();
            weiboplat.share(sp);
        }
        else if (QZone.NAME == platName && !qzoneHasShared) {
        	/**
        	 * QQ空间
        	 */
        	qzoneHasShared = true;
        	QZone.ShareParams sp = new QZone.ShareParams();
			Platform qzone = ShareSDK.getPlatform(this, QZone.NAME);
            sp.title = "微贺卡";
            sp.titleUrl = "http://www.cardmaker.example";
            sp.comment = "我对此分享内容的评论";
            sp.site = "贺卡送祝福";
            sp.siteUrl = "http://www.cardmaker.example";
            sp.text = SHARE_DESCRIPTION;
            sp.imagePath = getImagePath();
            qzone.share(sp);
        }
        else if (TencentWeibo.NAME == platName && !twHasShared) {
        	 /**
        	 * 腾讯微博分享
        	 */
        	twHasShared = true;
        	TencentWeibo.ShareParams sp = new TencentWeibo.ShareParams();
        	Platform tw = ShareSDK.getPlatform(this, TencentWeibo.NAME);
            sp.text = SHARE_DESCRIPTION;
            sp.imagePath = getImagePath();
            //授权之后立即分享      
            tw.share(sp);
        }
    }

    /**
	 * 获取分享的图片地址
	 * 
	 * @return 是分享图片的路径
	 */
	private String getImagePath() {
		// The file is written from the drawable only if absent, and the bitmap is recycled after
		// saving; later calls return the same path.
		String path = PhotoUtils.BIG_IMAGE_PATH + "send_vcard.png";
		File file = new File(path);
		if (!file.exists()) {
			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_send_vcard);
			PhotoUtils.savePhotoToSDCard(bm, path);
			bm.recycle();
		}
		return path;
	}

    @Override
    public void onError(Platform plat, int action, Throwable t) {
        // Error status uses arg1 of 2, with the platform and action, as in onComplete.
        t.printStackTrace();
        Message msg = new Message();
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = plat;
        handler.sendMessage(msg);
    }

    @Override
    public void onCancel(Platform plat, int action) {
        // Cancel status uses arg1 of 3.
        Message msg = new Message();
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = plat;
        handler.sendMessage(msg);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // what equals 1 only for the message built from a user-info completion.
        switch (msg.what) {
            case 1:
                Intent intent = new Intent();
                JsonUtils ju = new JsonUtils();
                // msg.obj is the res map passed to onComplete for that message.
                HashMap<String, Object> data = (HashMap<String, Object>) msg.obj;
                String json = ju.fromHashMap(data);
                intent.putExtra(MainTabsMoreActivity.EXTRA_DATA_THIRD_PART_USER, json);
                // MainTabsMoreActivity reads this extra under REQUEST_CODE_THIRD_PART_USER when it
                // gets RESULT_OK.
                setResult(RESULT_OK, intent);
                finish();
                break;

            default:
                // Status messages: arg1 chooses between completed, error and canceled wording
                // built around the platform name.
                Platform plat = (Platform) msg.obj;
                String text = "";
                switch (msg.arg1) {
                    case 1:
                        text = plat.getName() + " completed at " + text;
                        break;
                    case 2:
                        text = plat.getName() + " caught error at " + text;
                        break;
                    case 3:
                        text = plat.getName() + " canceled at " + text;
                        break;
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage run too, which does nothing for a
        // plain Handler.
        return false;
    }

    @Override
    public void onBackButtonClick() {
        // Finishing without setResult gives the caller RESULT_CANCELED, so no profile is stored
        // and no gold is added.
        finish();
    }

}
