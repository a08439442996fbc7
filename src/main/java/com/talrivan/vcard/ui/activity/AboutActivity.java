/*
 * Shows the About screen: a header with a back button and three rows. The rows follow a Weibo
 * account, open the contact screen and open the feedback screen. The activity itself listens for
 * the row clicks, the header back button and the ShareSDK platform callbacks, and those callbacks
 * only write to the log. onCreate must set the layout before initViews looks up the views.
 * initEvents must run after initViews, since it attaches listeners to the fields that initViews
 * fills.
 */
package com.talrivan.vcard.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.talrivan.vcard.R;
import com.talrivan.vcard.ui.view.HeaderLayout;
import com.talrivan.vcard.util.JsonUtils;

import java.util.HashMap;

/**
 * @Title: AboutActivity.java
 *  @Description: 关于
 */
public class AboutActivity extends BaseActivity implements Handler.Callback, View.OnClickListener, PlatformActionListener, HeaderLayout.onBackButtonClickListener{
	/**头部*/
	private HeaderLayout mHeaderLayout;
	
	private RelativeLayout relativeLayoutWeibo;
	private RelativeLayout relativeLayoutContactUs;	
	private RelativeLayout relativeLayoutAboutFeedback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_vcard);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		mHeaderLayout = (HeaderLayout)findViewById(R.id.more_header);
		mHeaderLayout.init(HeaderLayout.HeaderStyle.DEFAULT_TITLE);
		mHeaderLayout.setDefaultTitle("关于微贺卡", null);
		// Clicks on the back button call onBackButtonClick on this activity, which finishes it.
		mHeaderLayout.setBackButton(R.drawable.btn_back, this);

		relativeLayoutWeibo = (RelativeLayout) findViewById(R.id.RelativeLayout_weibo);
		relativeLayoutContactUs = (RelativeLayout) findViewById(R.id.RelativeLayout_contact);
        relativeLayoutAboutFeedback = (RelativeLayout) findViewById(R.id.RelativeLayout_feedback);
		
		
	}

	@Override
	protected void initEvents() {
		relativeLayoutContactUs.setOnClickListener(this);
        relativeLayoutAboutFeedback.setOnClickListener(this);
        relativeLayoutWeibo.setOnClickListener(this);   
        
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
        switch (id) {
          case R.id.RelativeLayout_weibo:
        	  // 设置平台事件回调并关注微博账号
      		Platform weiboplat = ShareSDK.getPlatform(this, SinaWeibo.NAME);
      		// The listener is registered before followFriend so that the outcome of the follow
      		// reaches onComplete, onError or onCancel here.
      		weiboplat.setPlatformActionListener(this);
            weiboplat.followFriend("1234567890");
            
            
            break;
        	case R.id.RelativeLayout_contact:
        		 // 转到联系我们
                Intent intentC = new Intent(this, ContactActivity.class);
                startActivity(intentC);
                break; 
        	case R.id.RelativeLayout_feedback:
        		// 转到意见反馈
                Intent intentF = new Intent(this, FeedbackActivity.class);
                startActivity(intentF);
                break; 
          default:
            break;
        }
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returns false, so no message is treated as handled here.
		return false;
	}
	@Override
	public void onBackButtonClick() {
		finish();
	}

	@Override
	public void onCancel(Platform plat, int action) {
		Log.d("AboutActivity","onCancel");
	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		Log.d("AboutActivity","onComplete");
		// The response map is converted to JSON only so that it can be logged; nothing else uses
		// it.
		JsonUtils j = new JsonUtils();
		String json = j.fromHashMap(res);
		Log.d("AboutActivity", json);
		
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		// Errors are only logged, and the user sees no message.
		Log.d("AboutActivity","onError");
	}
}
