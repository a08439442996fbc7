/*
 * Shows a share screen for one card: it reads a UserUsed from the intent, shows its final image,
 * and puts its word into an editable text box. On the share button it posts to Sina Weibo directly
 * through ShareSDK, or hands Tencent Weibo sharing to CardSendActivity's showShare. The static
 * instance is set only between onResume and onPause, and the decoded bitmap is recycled in
 * onDestroy.
 */
package com.talrivan.vcard.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.talrivan.vcard.R;
import com.talrivan.vcard.data.model.UserUsed;
import com.talrivan.vcard.ui.activity.cardview.CardSendActivity;
import com.talrivan.vcard.ui.view.HeaderLayout;

public class ShareWeiboActivity extends BaseActivity implements HeaderLayout.onBackButtonClickListener,View.OnClickListener {

	/**
	 * Set in onResume and cleared in onPause, so it is non-null only while this screen is in the
	 * foreground.
	 */
	public static ShareWeiboActivity instance = null;
	public static final String EXTRA_DATA_USER_USED = "com.talrivan.vcard.extra.data.userused";
	private HeaderLayout mHeaderLayout;
	private EditText editTextShareWord;
	private ImageView imageViewShareImage;
	private Button buttonShare;
	
	private UserUsed userUsed;
	private Bitmap shareImg;
	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_weibo);
		initViews();
		initEvents();
	}

	@Override
	public void onResume() {
		super.onResume();
		instance = this;
	}

	public void onPause() {
		instance = null;
		super.onPause();
	}

	@Override
	protected void initViews() {
		// The intent must carry this extra, because every later step in this class dereferences
		// userUsed.
		userUsed = getIntent().getParcelableExtra(EXTRA_DATA_USER_USED);
		mHeaderLayout = (HeaderLayout)findViewById(R.id.more_header);
		mHeaderLayout.init(HeaderLayout.HeaderStyle.DEFAULT_TITLE);
		// Channel 2 selects Sina Weibo. Every other channel value falls through to Tencent Weibo,
		// both here and in onClick.
		if(userUsed.channel == 2){
			mHeaderLayout.setDefaultTitle("分享到新浪微博", null);
		}else{
			mHeaderLayout.setDefaultTitle("分享到腾讯微博", null);
		}
		mHeaderLayout.setBackButton(R.drawable.btn_back, this);
		
		imageViewShareImage = (ImageView)findViewById(R.id.imageView_weibo_image);
		// When finalImage is null or empty, the image view stays blank and shareImg stays null, so
		// onDestroy has nothing to recycle.
		if(!TextUtils.isEmpty(userUsed.finalImage)){
			shareImg = BitmapFactory.decodeFile(userUsed.finalImage);
			imageViewShareImage.setImageBitmap(shareImg);
		}
		editTextShareWord = (EditText)findViewById(R.id.EditText_weibo_text);
		editTextShareWord.setText(userUsed.word);
		editTextShareWord.requestFocus();
		buttonShare = (Button)findViewById(R.id.button_weibo_share);
	}

	@Override
	protected void initEvents() {
		buttonShare.setOnClickListener(this);
	}

	public void onBackButtonClick() {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.button_weibo_share:
				if(userUsed.channel == 2){//新浪
					SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
					sp.text = editTextShareWord.getText().toString();
					Log.d("ShareWeiboActivity", "userUsed.sendModeFlag: " + userUsed.sendModeFlag);
					// A sendModeFlag of 1 adds a space and a showCard link ending in userUsedId
					// after the edited text. Any other value shares the text alone.
					if(userUsed.sendModeFlag == 1){
						sp.text = editTextShareWord.getText().toString() +" "+ "http://www.cards.example/new_card/showCard/"+userUsed.userUsedId;
					}
					// The Sina path shares the file at finalImage by its path, not the bitmap
					// decoded in initViews.
					sp.imagePath = userUsed.finalImage;		
					Platform weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
					// Share results go to the listener owned by CardSendActivity, so that
					// activity's static instance must be set when the button is pressed.
					weibo.setPlatformActionListener(CardSendActivity.instance.getVCardPlatformActionListener());
					weibo.share(sp);
				}else{//腾讯
					if(userUsed.sendModeFlag == 1){
						// For Tencent, the link choice is passed as the third argument to
						// showShare instead of being appended to the text here.
						CardSendActivity.instance.showShare(true, TencentWeibo.NAME, true, editTextShareWord.getText().toString());
					}else{
						CardSendActivity.instance.showShare(true, TencentWeibo.NAME,false, editTextShareWord.getText().toString());
					}
				}
		}
	}

	@Override
	public void onDestroy() {
		// The null and isRecycled checks keep this from recycling twice or touching a bitmap that
		// was never decoded.
		if (shareImg != null && !shareImg.isRecycled()) {
			shareImg.recycle();
			shareImg = null;
		}
		super.onDestroy();
	}
	
	
}
