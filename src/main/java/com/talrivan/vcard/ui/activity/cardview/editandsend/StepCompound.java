/*
 * Builds the last step of editing and sending a card: it shows a preview that puts the user's
 * portrait, names and wish word on the cover page, and it offers a share popup. initViews,
 * initEvents and fillData run in that order, since each uses fields the one before it set.
 * fillData takes one of three paths. With no cover it reports completion at once. A NORMAL or GIF
 * cover goes to a CompoundImageTask, whose callbacks install the composed file. Any other cover
 * loads an HTML5 card into gifWebViewCard, whose callbacks supply its size and result. The
 * no-cover case, a compound error and a compound success post COMPOUND_END to the handler.
 * gifCompoundPath, bigImgW/bigImgH, the file paths and userUsed are shared between these callbacks
 * and doNext, which hands them to ShareCardHelper before the send popup opens.
 */
package com.talrivan.vcard.ui.activity.cardview.editandsend;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivan.vcard.R;
import com.talrivan.vcard.data.model.Music;
import com.talrivan.vcard.data.model.Page;
import com.talrivan.vcard.data.model.UserUsed;
import com.talrivan.vcard.data.provider.util.ShareCardHelper;
import com.talrivan.vcard.data.provider.util.SharePrefenceManager;
import com.talrivan.vcard.ui.activity.imagefactory.CompoundImage;
import com.talrivan.vcard.ui.view.GifWebView;
import com.talrivan.vcard.ui.view.ShareCardLayout;
import com.talrivan.vcard.util.FileUtils;
import com.talrivan.vcard.util.PhotoUtils;
import com.talrivan.vcard.util.Util;

import java.io.File;

public class StepCompound extends EditAndSendStep implements
		View.OnClickListener, View.OnTouchListener, CompoundImage.OnImageCompoundListener, CompoundImage.OnHtml5CardLoadedListener, ShareCardLayout.OnShareCardItemClickListener, ShareCardHelper.OnShareCardListener {

	public static final String EXTRA_DATA_USER_SEND_CARD = "com.talrivan.vcard.extra.data.card.user.send";

	// views
	private ImageView imageViewCard;
	/**
	 * Plays animated or HTML5 content; it stays GONE until the play button is pressed or an HTML5
	 * card loads.
	 */
	public GifWebView gifWebViewCard;
	private ImageView imageViewStamp;
	private RelativeLayout relativeLayoutEnvelope;
	private RelativeLayout relativeLayoutCard;
	private Button imageViewPlay;
	private TextView textViewReceiver;
	private TextView textViewReceiver1;
	private ImageView imageViewTip;

	/**
	 * Kept so that hideEnvelope and the swap animations in onClick can rewrite the card's margins
	 * and apply them again.
	 */
	private RelativeLayout.LayoutParams cardLayoutParams;
	/**
	 * The card's left margin as laid out, read in initViews before anything changes it, so the
	 * card-to-front swap can restore it.
	 */
	private int cardMarginLeft;
	/**
	 * True while the envelope is in front and the card is shrunk; an envelope click sets it and a
	 * card click clears it, so each swap runs only from the opposite state.
	 */
	private boolean canChange = false;
	private LinearLayout linearLayoutLoadingCard;

	/**
	 * Receives COMPOUND_END once the preview is ready or composing has failed.
	 */
	private Handler mHandler;

	// other data
	private Bitmap btmOriginalPic;  //背景图片
	private Bitmap btmUserPhoto; // 用户拍摄照片
	private Bitmap btmStamp;
	private Music selectedMusic; // 已选择的音乐
	private String portraitPath = ""; // 头像裁切后地址
	private String stampPath = ""; // 邮票地址(网络地址或用户拍摄)
	private String finalImgPath = ""; // 合成后的图片路径
	/**
	 * Starts as the thumbnail address and is replaced by the cover's original address when there
	 * is one; fillData takes its last path segment to name the stamp and final files.
	 */
	private String portraitUrl;
	private static final String NAME_PRE_STAMP = "stamp_";
	private static final String NAME_PRE_FINAL = "final_";
	private String wishword;
	private String receiver, sender;
	/**
	 * What the play button loads and what doNext reports as the final image: the cover address at
	 * first, then the composed file path, or the HTML5 result.
	 */
	private String gifCompoundPath; // gif路径名称
	/**
	 * Size passed to setWH on playback: twice the composed bitmap's size, or the screen minus
	 * margins for an HTML5 card.
	 */
	private int bigImgW, bigImgH;
	/**
	 * Local file of the card thumbnail for HTML5 cards; when set it replaces gifCompoundPath as
	 * the final image in doNext.
	 */
	private String html5Thumb; // html5card 截图名称

	// storage
	private UserUsed userUsed = new UserUsed(); // 记录用户已选择的数据
	private ShareCardHelper shareCardHelper;
	private Page cover;

	public StepCompound(EditAndSendActivity activity, View rootView, Handler handler) {
		super(activity, rootView);
		this.mHandler = handler;
	}

	@Override
	public void initViews() {
		imageViewCard = (ImageView) findViewById(R.id.imageView_card_view_card);

		gifWebViewCard = (GifWebView) findViewById(R.id.imageView_card_view_card_for_play);
		gifWebViewCard.setVisibility(View.GONE);

		imageViewTip = (ImageView) findViewById(R.id.imageView_card_view_tip);
		imageViewStamp = (ImageView) findViewById(R.id.imageView_card_view_stamp);
		textViewReceiver = (TextView) findViewById(R.id.TextView_edit_step_compound_recerver);
		textViewReceiver1 = (TextView) findViewById(R.id.TextView_edit_step_compound_recerver_1);
		textViewReceiver.setText("");
		relativeLayoutEnvelope = (RelativeLayout) findViewById(R.id.RelativeLayout_card_view_content_envelope);
		relativeLayoutCard = (RelativeLayout) findViewById(R.id.RelativeLayout_card_view_content_card);
		imageViewPlay = (Button) findViewById(R.id.imageView_card_view_play_card);

		cardLayoutParams = (RelativeLayout.LayoutParams) relativeLayoutCard.getLayoutParams();
		cardMarginLeft = cardLayoutParams.leftMargin;

		linearLayoutLoadingCard = (LinearLayout) findViewById(R.id.LinearLayout_card_view_loading_card);

		mActivity.initSendPopWindowViews();
		// The helper is set up with the activity's card, and this step is its listener, so share
		// progress arrives at the callbacks further down.
		shareCardHelper = ShareCardHelper.getInstance(mActivity, mActivity.getVCardRequestManager(), mActivity.getRequestList());
		shareCardHelper.init(mActivity.card, "");
		shareCardHelper.setOnShareCardListener(this);
	}

	@Override
	public void initEvents() {
		relativeLayoutEnvelope.setOnClickListener(this);
		relativeLayoutCard.setOnClickListener(this);
		imageViewPlay.setOnClickListener(this);
		gifWebViewCard.setOnClickListener(this);

		// Creates the image directory that fillData's stamp, final and portrait paths point into,
		// before anything is saved there.
		FileUtils.createDirFile(PhotoUtils.IMAGE_PATH);

		portraitUrl = "http://resource.example" + mActivity.card.thumbnail;
		//加载默认图片
		String bigPortraitPath = PhotoUtils.getBigImage(portraitUrl, mActivity);
		try {
			btmOriginalPic = BitmapFactory.decodeFile(bigPortraitPath);
		} catch (OutOfMemoryError e) {
			Util.memoryPanic();
			btmOriginalPic = BitmapFactory.decodeFile(bigPortraitPath);
		}
		
		
		imageViewCard.setImageBitmap(btmOriginalPic);

		if (mActivity.pages != null && mActivity.pages.size() > 0) {
			cover = mActivity.pages.get(0);
			// A cover with an original address replaces the thumbnail address, so the saved files
			// take their names from the cover's file.
			if (cover != null && !TextUtils.isEmpty(cover.originalUrl)) {
				portraitUrl = "http://resource.example" + cover.originalUrl;
				gifCompoundPath = portraitUrl;
			}
			// The play button stays only for covers that exist and are not NORMAL.
			if (cover == null || cover.type.equals(Page.PageType.NORMAL)) {
				imageViewPlay.setVisibility(View.GONE);
			}
		} else{
			imageViewPlay.setVisibility(View.GONE);
		}

		mActivity.initSendPopWindowEvents(this, this);
	}

	/**
	 * Example: a portraitUrl ending in "pages/abc.jpg" gives name "abc.jpg", stampPath
	 * IMAGE_PATH+"stamp_abc.jpg" and finalImgPath IMAGE_PATH+"final_abc.jpg". The length check
	 * covers a split that yields no segments.
	 */
	public void fillData() {
		String[] segments = portraitUrl.split("/");
		String name = "";
		if (segments.length > 0) {
			name = segments[segments.length - 1];
			stampPath = PhotoUtils.IMAGE_PATH + NAME_PRE_STAMP + name;
			portraitPath = PhotoUtils.IMAGE_PATH + mActivity.portraitCropPictureName;
			finalImgPath = PhotoUtils.IMAGE_PATH + NAME_PRE_FINAL + name;
		}
		// The stamp is the photo from the envelope step while it is still live; otherwise it is
		// the user's stored portrait, fetched in the background.
		if (mActivity.getStepEnvelope() != null) {
			btmStamp = mActivity.getStepEnvelope().getUserStampPhoto(); // 获得用户拍的邮票
			if (btmStamp != null && !btmStamp.isRecycled()) {
				imageViewStamp.setImageBitmap(btmStamp);
				PhotoUtils.savePhotoToSDCard(btmStamp, stampPath); // 保存邮票
			} else {
				if (!TextUtils.isEmpty(SharePrefenceManager.getUserCurrentPortraitUrl(mContext))) {
					// The portrait is downloaded and saved off the UI thread, and shown on it once
					// it has arrived.
					final String stampPath = this.stampPath;
					new Thread() {
						public void run() {
							final Bitmap portrait = Util.getBitmapFromURL(SharePrefenceManager.getUserCurrentPortraitUrl(mContext));
							PhotoUtils.savePhotoToSDCard(portrait, stampPath); // 保存邮票
							mActivity.runOnUiThread(new Runnable() {
								public void run() {
									btmStamp = portrait;
									imageViewStamp.setImageBitmap(btmStamp);
								}
							});
						}
					}.start();
				}
			}
		}

		// The second receiver label is hidden when the receiver is empty or there is no base-info
		// step.
		if (mActivity.getStepBaseInfo() != null) {
			receiver = mActivity.getStepBaseInfo().getReceiver();
			textViewReceiver.setText(receiver);
			if(TextUtils.isEmpty(receiver)) textViewReceiver1.setVisibility(View.GONE);
			sender = mActivity.getStepBaseInfo().getSender();
			wishword = mActivity.getStepBaseInfo().getWishword();
		} else {
			textViewReceiver1.setVisibility(View.GONE);
		}

		if (mActivity.getStepMusic() != null)
			selectedMusic = mActivity.getStepMusic().getSelectedMusic();

		// Missing choices are recorded as defaults: envelopeId 0 with no envelope, musicId 0 and a
		// null musicUrl with no music.
		userUsed.cardId = mActivity.card.cardId;
		userUsed.envelopeId =  mActivity.envelope != null ? mActivity.envelope.envelopeId : 0;
		userUsed.musicId = selectedMusic != null ? selectedMusic.musicId : 0;
		userUsed.musicUrl = selectedMusic != null ? selectedMusic.musicUrl : null;
		userUsed.receiver = receiver;
		userUsed.sender = sender;
		// No user is stored yet (an empty id) gives 0; ShareCardHelper.resetUserUsed sets the id
		// again before a send.
		String userId = SharePrefenceManager.getUserId(mActivity);
		userUsed.userId = TextUtils.isEmpty(userId) ? 0 : Long.parseLong(userId);
		userUsed.word = wishword;
		userUsed.stamp = stampPath;

		// An envelope id of 0 means no envelope was chosen, so the card is shown alone.
		if (userUsed.envelopeId == 0L) {
			hideEnvelope();
		}

		// An empty portrait path goes to the compositor when the cropped portrait file was never
		// written.
		File f = new File(portraitPath);
		if (!f.exists()) portraitPath = "";

		// Local copies are fixed here for the args array and for the UI-thread runnable below.
		final String portraitPath = this.portraitPath;
		final String sender = this.sender;
		final String receiver = this.receiver;
		final String word = this.wishword;
		final String outPath = this.finalImgPath;
		final Page page = this.cover; // 背景图

		// CompoundImageTask receives these in this order: portrait, sender, receiver, word, output
		// path.
		String[] args = new String[] { portraitPath, sender, receiver, word, outPath }; // 参数

		// Without a cover (no pages, or a null first page) there is nothing to compose: the
		// thumbnail set in initEvents stays, and the preview is shown at once.
		if (cover == null) {
			linearLayoutLoadingCard.setVisibility(View.GONE);
			mHandler.sendEmptyMessage(EditAndSendActivity.COMPOUND_END);
		} else if (cover.type.equals(Page.PageType.NORMAL) || cover.type.equals(Page.PageType.GIF)) { // 标准合成
			String imagePath = PhotoUtils.getBigImage("http://resource.example" + cover.originalUrl, mActivity);
			try {
				btmOriginalPic = PhotoUtils.getBitmap(imagePath,
						mActivity.getScreenWidth(), mActivity.getScreenHeight());
			} catch (OutOfMemoryError e) {
				Util.memoryPanic();
				btmOriginalPic = PhotoUtils.getBitmap(imagePath,
						mActivity.getScreenWidth(), mActivity.getScreenHeight());
			}
			imageViewCard.setImageBitmap(btmOriginalPic);
			// 文字合成、头像合成
			CompoundImage.CompoundImageTask ct = new CompoundImage.CompoundImageTask(mActivity, cover,
					mActivity.getDensity(), this);
			ct.execute(args);

		} else { // html5 card
			final String path = "http://resource.example" + mActivity.card.thumbnail;
			showThumb();
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CompoundImage cimg = new CompoundImage(mActivity, page,
							portraitPath, sender, receiver, word, outPath,
							mActivity.getDensity());
					cimg.setHtml5CardListener(StepCompound.this);
					cimg.setHtml5CardView(gifWebViewCard);
					gifWebViewCard.loadGif(cimg.drawHtml5Card(), false);
					html5Thumb = PhotoUtils.getBigImage(path, mActivity);
				}
			});
			// A separator is added only when the original address lacks a leading slash, so
			// "a/b.html" and "/a/b.html" give the same full address.
			String url = cover.originalUrl;
			if (url.startsWith("/")) {
				gifCompoundPath = "http://resource.example" + cover.originalUrl;
			} else
				gifCompoundPath = "http://resource.example" + File.separator + cover.originalUrl;
		}
	}

	/**
	 * With no envelope the card takes the whole area. Its margins go to 0, and its click listener
	 * is removed so the swap animation cannot run. The tip is hidden, and the image is scaled to
	 * fit inside.
	 */
	private void hideEnvelope() {
		relativeLayoutEnvelope.setVisibility(View.GONE);
		relativeLayoutCard.setOnClickListener(null);
		cardLayoutParams.leftMargin = 0;
		cardLayoutParams.topMargin = 0;
		relativeLayoutCard.setLayoutParams(cardLayoutParams);
		imageViewTip.setVisibility(View.GONE);
		imageViewCard.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	}

	@Override
	public boolean validate() {
		boolean valid = true;
		if (mActivity.card.price > 0F && mActivity.card.isBought == 0) {
			shareCardHelper.showBuyCardDialog();
			valid = false;
		}
		return valid;
	}

	@Override
	public void doNext() {
		userUsed.stamp = stampPath;
		userUsed.userCardPortrait = portraitPath;
		userUsed.finalImage = gifCompoundPath;
		if (!TextUtils.isEmpty(html5Thumb)) {
			userUsed.finalImage = html5Thumb;
		}
		shareCardHelper.resetUserUsed(userUsed);
		mActivity.showSendPopWindow();
	}

	@Override
	public boolean isChange() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.RelativeLayout_card_view_content_card:
		case R.id.imageView_card_view_card_for_play:
			if (canChange) {
				canChange = false;

				TranslateAnimation envelopeAnim = new TranslateAnimation(372, 0, 0, 0);

				envelopeAnim.setFillAfter(true);
				envelopeAnim.setDuration(350);

				relativeLayoutEnvelope.startAnimation(envelopeAnim);

				// The card's slide and scale run together in one set: a second startAnimation
				// would replace the first.
				AnimationSet cardSet = new AnimationSet(false);
				cardSet.setFillAfter(true);
				TranslateAnimation anim = new TranslateAnimation(372, 0, 0, 0);
				anim.setFillAfter(true);
				anim.setDuration(350);
				cardSet.addAnimation(anim);

				ScaleAnimation cardScaleAnim = new ScaleAnimation(0.5F, 1.0F, 0.5F, 1.0F);
				cardScaleAnim.setFillAfter(true);
				cardScaleAnim.setDuration(550);
				cardSet.addAnimation(cardScaleAnim);
				relativeLayoutCard.startAnimation(cardSet);

				cardLayoutParams.leftMargin = cardMarginLeft;
				relativeLayoutCard.setLayoutParams(cardLayoutParams);
				relativeLayoutCard.bringToFront();
				imageViewTip.setImageResource(R.drawable.tip_card_view_envelope);
			}
			return;
		// Envelope click with the card in front: the card shrinks to half size about its top-left
		// corner and slides in from 372 px left. Its left margin becomes the envelope's plus 15,
		// so 40 gives 55. The envelope slides too and is brought to the front.
		case R.id.RelativeLayout_card_view_content_envelope:
			if (!canChange) {
				canChange = true;

				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) relativeLayoutEnvelope.getLayoutParams();

				AnimationSet cardSet = new AnimationSet(false);
				cardSet.setFillAfter(true);
				TranslateAnimation anim = new TranslateAnimation(-372f, 0f, 0, 0);
				anim.setFillAfter(true);
				anim.setDuration(550);
				cardSet.addAnimation(anim);

				ScaleAnimation cardScaleAnim = new ScaleAnimation(1.0F, 0.5F, 1.0F, 0.5F);
				cardScaleAnim.setFillAfter(true);
				cardScaleAnim.setDuration(550);
				cardSet.addAnimation(cardScaleAnim);
				relativeLayoutCard.startAnimation(cardSet);

				cardLayoutParams.leftMargin = lp.leftMargin + 15;
				relativeLayoutCard.setLayoutParams(cardLayoutParams);

				TranslateAnimation anim_envelope = new TranslateAnimation(-372f, 0f, 0, 0);
				anim_envelope.setFillAfter(true);
				anim_envelope.setDuration(550);
				relativeLayoutEnvelope.startAnimation(anim_envelope);
				relativeLayoutEnvelope.bringToFront();
				imageViewTip.setImageResource(R.drawable.tip_card_view_card);
			}
			return;
		// Plays only once gifCompoundPath is set. GIF covers use the single-argument loadGif;
		// other types clear history and pass false. Both size the view to bigImgW/bigImgH, then
		// swap the still image and play button for the web view.
		case R.id.imageView_card_view_play_card:
			if (!TextUtils.isEmpty(gifCompoundPath)) {
				if (cover.type == Page.PageType.GIF) {
					gifWebViewCard.loadGif(gifCompoundPath);
					gifWebViewCard.setWH(bigImgW, bigImgH);
					gifWebViewCard.setBackgroundResource(R.drawable.transparent);
					imageViewCard.setVisibility(View.GONE);
					gifWebViewCard.setVisibility(View.VISIBLE);
					imageViewPlay.setVisibility(View.GONE);
				} else {
					gifWebViewCard.clearHistory();
					gifWebViewCard.loadGif(gifCompoundPath, false);
					gifWebViewCard.setWH(bigImgW, bigImgH);
					gifWebViewCard.setBackgroundResource(R.drawable.transparent);
					imageViewCard.setVisibility(View.GONE);
					gifWebViewCard.setVisibility(View.VISIBLE);
					imageViewPlay.setVisibility(View.GONE);
				}
			}
			return;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.fullscreen_mask
				&& event.getAction() == MotionEvent.ACTION_DOWN) {
			Log.d("StepCompound", "HIDE POPUPWINDOW");
			mActivity.hideSendPopWindow();
		}
		return false;
	}


	/**
	 * 释放资源
	 */
	public void recycle() {
		if (btmStamp != null && !btmStamp.isRecycled()) {
			btmStamp.recycle();
			btmStamp = null;
		}
		if (btmUserPhoto != null && !btmUserPhoto.isRecycled()) {
			btmUserPhoto.recycle();
			btmUserPhoto = null;
		}
		Util.memoryPanic();
	}

	@Override
	public void onImageCompoundStart() {
		// 暂时不需要处理
	}

	@Override
	public void onImageCompoundError() {
		linearLayoutLoadingCard.setVisibility(View.GONE);
		mActivity.showCustomToast("合成图片失败！");
		// COMPOUND_END is sent on error as well as on success.
		mHandler.sendEmptyMessage(EditAndSendActivity.COMPOUND_END);
	}

	@Override
	public void onImageCompoundSuccess(String imageUrl) {
		if (TextUtils.isEmpty(imageUrl)) {
			mActivity.showCustomToast("合成图片失败！");
		} else {
			if (btmOriginalPic != null && !btmOriginalPic.isRecycled()) {
				btmOriginalPic.recycle();
				btmOriginalPic = null;
			}
			imageViewCard.setVisibility(View.VISIBLE);
			Log.d("StepCompound", imageUrl);
			linearLayoutLoadingCard.setVisibility(View.GONE);
			btmOriginalPic = BitmapFactory.decodeFile(imageUrl);
			bigImgW = 2 * btmOriginalPic.getWidth();
			bigImgH = 2 * btmOriginalPic.getHeight();
			Log.d("StepCompound", "bigImgW: " + bigImgW + "|bigImgH: " + bigImgH);
			imageViewCard.setImageBitmap(btmOriginalPic);
			gifCompoundPath = imageUrl;
			mHandler.sendEmptyMessage(EditAndSendActivity.COMPOUND_END);
		}
	}

	@Override
	public void onHtml5CardLoadedFinished(String result) {
		gifCompoundPath = result;
		mHandler.sendEmptyMessage(EditAndSendActivity.COMPOUND_END);
	}

	@Override
	public void onHtml5CardLoaded() {
		hideThumb();
	}

	@Override
	public int[] onHtml5CardLoadingStart() {
		linearLayoutLoadingCard.setVisibility(View.GONE);
		imageViewCard.setVisibility(View.VISIBLE);
		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
		int adaptWidth = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 20, dm);
		int adaptHeight = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 120, dm);
		int bw = mActivity.getScreenWidth() - adaptWidth;
		int bh = mActivity.getScreenHeight() - adaptHeight;
		bigImgW = bw;
		bigImgH = bh;
		return new int[] { bw, bh };
	}
	
	/**
	 * Shows the web view over the still image and removes the play button and loading view.
	 */
	public void hideThumb() {
		imageViewCard.setVisibility(View.VISIBLE);
		gifWebViewCard.setVisibility(View.VISIBLE);
		imageViewPlay.setVisibility(View.GONE);
		linearLayoutLoadingCard.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the still image and play button, hides the web view and unloads its content.
	 */
	public void showThumb() {
		imageViewCard.setVisibility(View.VISIBLE);
		gifWebViewCard.setVisibility(View.GONE);
		imageViewPlay.setVisibility(View.VISIBLE);
		linearLayoutLoadingCard.setVisibility(View.GONE);
		gifWebViewCard.unloadGif();
	}

	@Override
	public void onShareCardWeichatClick() {
		// Each share click passes the enum ordinal, so reordering ShareCardType changes which
		// share runs.
		shareCardHelper.shareCard(ShareCardHelper.ShareCardType.WECHAT.ordinal());
	}

	@Override
	public void onShareCardWeichatQuanClick() {
		shareCardHelper.shareCard(ShareCardHelper.ShareCardType.WECHAT_QUAN.ordinal());
	}

	@Override
	public void onShareCardWeiboClick() {
		shareCardHelper.shareCard(ShareCardHelper.ShareCardType.WEIBO.ordinal());
	}

	@Override
	public void onShareCardQQClick() {
		shareCardHelper.shareCard(ShareCardHelper.ShareCardType.QQ.ordinal());

	}

	@Override
	public void onShareCardQzoneClick() {
		shareCardHelper.shareCard(ShareCardHelper.ShareCardType.QZONE.ordinal());
	}

	@Override
	public void onShareCardTCClick() {
		shareCardHelper.shareCard(ShareCardHelper.ShareCardType.TC.ordinal());
	}

	@Override
	public void onShareCardEmailClick() {
		shareCardHelper.shareCard(ShareCardHelper.ShareCardType.EMAIL.ordinal());
	}

	@Override
	public void onShareCardSmsClick() {
		shareCardHelper.shareCard(ShareCardHelper.ShareCardType.SMS.ordinal());
	}

	@Override
	public void onShareCardSaveClick() {
		shareCardHelper.shareCard(ShareCardHelper.ShareCardType.SAVE.ordinal());
	}

	@Override
	public void onShareCardCloseClick() {
		// Close only hides the popup; no share is started.
		mActivity.hideSendPopWindow();
	}

	@Override
	public void onLoadShareDataStart() {
		// The loading dialog opened here stays through onLoadShareDataSuccess and is closed by the
		// success, cancel and failure callbacks below.
		mActivity.showLoadingDialog("开始分享ING,请等待!");
	}

	@Override
	public void onLoadShareDataSuccess() {

	}

	@Override
	public void onLoadShareDataError() {
		mActivity.dismissLoadingDialog();
		mActivity.showCustomToast("网络好像有问题，无法发送!");
	}

	@Override
	public void onShareCardStart(String thirdPartName) {

	}

	@Override
	public void onShareCardSuccess(String thirdPartName) {
		mActivity.dismissLoadingDialog();
	}

	@Override
	public void onShareCardCancel(String thirdPartName) {
		mActivity.dismissLoadingDialog();
		mActivity.showCustomToast("此贺卡通过" + thirdPartName + "分享取消!");
	}

	@Override
	public void onShareCardError(String thirdPartName) {
		mActivity.dismissLoadingDialog();
		mActivity.showCustomToast("此贺卡通过" + thirdPartName + "分享失败!");
	}

	@Override
	public void onCheckThirdPartValid(String thirdPartName) {
		// Reports that the chosen app is missing or too old.
		mActivity.dismissLoadingDialog();
		mActivity.showCustomToast(thirdPartName + "未安装或版本过低!");
	}

	@Override
	public void onNoSupportShareType(String thirdPartName) {
		mActivity.dismissLoadingDialog();
		mActivity.showCustomToast("此贺卡不支持通过" + thirdPartName + "分享!");
	}

	@Override
	public void onShareCardSaveSuccess() {
		mActivity.showCustomToast("保存成功");
	}

	@Override
	public void onOpenCardSuccess() {
		mActivity.card.isBought = 1;
		mActivity.showCustomToast("贺卡解锁成功");
		Drawable drawable = mActivity.getResources().getDrawable(R.drawable.ic_share_card_up);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mActivity.mBtnShareCard.setCompoundDrawables(null, null, drawable, null);
	}
	
	
}
