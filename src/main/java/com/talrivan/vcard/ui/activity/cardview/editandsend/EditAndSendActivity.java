/*
 * Runs a card editor that walks through up to four editing steps (portrait, wishes, music, stamp)
 * and always ends on a compound preview step. The card, its pages and its envelope arrive as
 * intent extras. init removes the flipper pages, popup entries and progress items for steps the
 * card does not allow. initStep maps the 1-based position mCurrentStepIndex to a step object and
 * records each step's position in a stepXxxIndex field, so a step is placed only once and can be
 * reached again later. next and doPrevious move the position and flip the ViewFlipper; every step
 * initializer rewrites the shared header, buttons and progress icons and saves its position to
 * shared preferences, which onCreate replays and onDestroy clears. Picked, captured or cropped
 * images come back through onActivityResult, are scaled and rotated by getBitmap, and go to the
 * photo or envelope step chosen by the isPhoto and isEnvelope flags.
 */
package com.talrivan.vcard.ui.activity.cardview.editandsend;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.talrivan.vcard.BaseApplication;
import com.talrivan.vcard.R;
import com.talrivan.vcard.data.model.Card;
import com.talrivan.vcard.data.model.Envelope;
import com.talrivan.vcard.data.model.Page;
import com.talrivan.vcard.data.provider.util.SharePrefenceManager;
import com.talrivan.vcard.data.requestmanager.VCardRequestManager;
import com.talrivan.vcard.ui.activity.BaseActivity;
import com.talrivan.vcard.ui.activity.cardview.editandsend.EditAndSendStep.onNextActionListener;
import com.talrivan.vcard.ui.activity.more.GetThirdUserInfoActivity;
import com.talrivan.vcard.ui.dialog.BaseDialog;
import com.talrivan.vcard.ui.popupwindow.CardReEditPopupWindow;
import com.talrivan.vcard.ui.popupwindow.CardReEditPopupWindow.onReEditPopupItemClickListener;
import com.talrivan.vcard.ui.view.HeaderLayout;
import com.talrivan.vcard.ui.view.HeaderLayout.HeaderStyle;
import com.talrivan.vcard.ui.view.HeaderLayout.onBackButtonClickListener;
import com.talrivan.vcard.ui.view.ShareCardLayout;
import com.talrivan.vcard.util.FileUtils;
import com.talrivan.vcard.util.JsonUtils;
import com.talrivan.vcard.util.PhotoUtils;
import com.talrivan.vcard.util.Util;
import com.foxykeep.datadroid.requestmanager.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 编辑贺卡和发送的页面，
 * 具体的编辑过程分步骤
 */
public class EditAndSendActivity extends BaseActivity implements OnClickListener,
		OnTouchListener, onNextActionListener,onReEditPopupItemClickListener ,onBackButtonClickListener {

	private HeaderLayout mHeaderLayout;

	private ViewFlipper mVfFlipper;

	protected LinearLayout mLayoutFullScreenMask;

	private ShareCardLayout mShareCardLayout;

	private Button mBtnPrevious;

	private Button mBtnNext;

	public Button mBtnShareCard;

	private Button mBtnReset;

	/**
	 * 1-based position of the visible step, from 1 to mtotalStep; initStep switches on it, and the
	 * back handlers treat 1 or less as the first step.
	 */
	private int mCurrentStepIndex = 1;
	// 当前编辑过程的总数，根据所选不同改变
	private int mtotalStep = 5;
	
	// 分步骤进行发送编辑

	/**
	 * 是否可以换音乐
	 */
	public boolean canChangeMusic = false;

	/**
	 * 是否已经进入过选音乐步骤，用于进度条显示
	 */
	public boolean passChangeMusic = false;

	/**
	 * 是否可以换照片，只要贺卡有一页可以换就认为可以
	 */
	public boolean canChangePhoto = false;

	/**
	 * 是否已经进入过换照片步骤，用于进度条显示
	 */
	public boolean passChangePhoto = false;

	/**
	 * 是否可以换邮票，由信封决定
	 */
	public boolean canChangeStamp = false;

	/**
	 * 是否已经进入过换邮票步骤，用于进度条显示
	 */
	public boolean passChangeStamp = false;

	/**
	 * 是否可以写祝福语
	 */
	public boolean canWriteWishword = false;

	/**
	 * Set in init when any page has a receiverX of zero or more; together with canWriteSender and
	 * canWriteWishword it decides whether the wishes step exists.
	 */
	public boolean canWriteReceiver = false;

	/**
	 * Same rule as canWriteReceiver, using each page's senderX.
	 */
	public boolean canWriteSender = false;

	/**
	 * 是否已经进入过写祝福语步骤，用于进度条显示
	 */
	public boolean passWriteWishword = false;

	// 记录各步骤在流程中的位置，-1 表示尚未确定
	/**
	 * 换头像页位置
	 */
	private int stepPhotoIndex = -1;
	/**
	 * 当前是否为换头像步骤
	 */
	private boolean isPhoto = false;
	/**
	 * 基本信息页位置
	 */
	private int stepWishwordIndex = -1;
	/**
	 * StepMusic页位置
	 */
	private int stepMusicIndex = -1;
	/**
	 * StepEnvelope页位置
	 */
	private int stepEnvelopeIndex = -1;
	/**
	 * 当前是否为贴邮票步骤
	 */
	private boolean isEnvelope = false;
	/**
	 * StepCompound页位置
	 */
	private int stepCompoundIndex = -1;

	private RelativeLayout relativeLayoutButtonContainer;

	private RelativeLayout relativeLayoutProgressBar;

	private RelativeLayout relativeLayoutProgressMiddleBar;

	private RelativeLayout relativeLayoutProgressMiddleTxtBar;

	private RelativeLayout relativeLayoutShareCard;

	private ImageView mImgChangePortrait;

	private ImageView mImgWriteWishword;

	private ImageView mImgChooseMusic;

	private ImageView mImgChangeStamp;

	private TextView mTxtChangePortrait;

	private TextView mTxtWriteWishword;

	private TextView mTxtChooseMusic;

	private TextView mTxtChangeStamp;

	private ImageView mImgEnvelopeSend;

	public Card card; // 保存所用的贺卡参数信息
	// 页信息列表
	public ArrayList<Page> pages;
	// 信封信息
	public Envelope envelope;
	// 头像原图文件名
	public String portraitTakePictureName;
	// 裁减后的文件名
	public String portraitCropPictureName;
	// 信封原图名
	public String envelopeTakePictureName;
	// 信封裁剪图名
	public String envelopeCropPictureName;

	/**
	 * Popup width of 115 dp converted to pixels in initViews, e.g. 230 px at density 2.
	 */
	private int mWidth;

	/**
	 * Shown from the preview step to jump back to one editing step; init hides the entries for
	 * steps the card does not allow.
	 */
	private CardReEditPopupWindow mReEditPopupWindow;

	/**
	 * Step object returned by initStep for mCurrentStepIndex; next, doPrevious and onClick
	 * delegate validate, isChange and doNext to it.
	 */
	private EditAndSendStep mCurrentStep;// 当前发送的步骤
	/**
	 * Message codes for mCompoundHandler: START shows the loading dialog, END dismisses it and
	 * flips to the preview page.
	 */
	public static final int COMPOUND_START = 1;
	public static final int COMPOUND_END = 2;

	/**
	 * Target size in dp for decoded photos; getBitmap multiplies it by the inherited mDensity, so
	 * 240 becomes 480 px at density 2.
	 */
	private static int IMAGE_MAX_WIDTH = 240;
	private static int IMAGE_MAX_HEIGHT = 240;

	/**
	 * Each step object is created on its first visit, bound to its flipper child, and reused on
	 * later visits; onDestroy recycles the compound, envelope and photo steps.
	 */
	private StepCompound mStepCompound;
	private StepEnvelope mStepEnvelope;
	private StepMusic mStepMusic;
	private StepBaseInfo mStepBaseInfo;
	private StepPhoto mStepPhoto;

	/**
	 * Built by initBackDialog at the end of onCreate; its confirm button finishes the activity.
	 */
	private BaseDialog mBackDialog;
	/**
	 * Last decoded bitmap; getBitmap and the result handlers overwrite it, and onDestroy recycles
	 * whatever it holds at that point.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_send);
		// initViews must run before init, because it reads the card, pages and envelope extras and
		// creates the popup that init trims.
		initViews();
		init();

		// Position saved by the last step initializer, with -1 meaning nothing was saved.
		// Replaying next() walks through each earlier step, so the step objects are created, their
		// indexes are recorded and the flipper advances to the saved page.
		int compoundStep = SharePrefenceManager.getCurrentCompoundStep(this); // 读取SP中保存的当前步骤
		Log.d("EditAndSendActivity", compoundStep + "");
		if (compoundStep != -1) {
			while (mCurrentStepIndex != compoundStep) {
				next();
			}
		}

		// Re-runs the initializer for the current position (position 1 on a fresh start) so the
		// header, buttons and progress match it; steps already built are reused.
		mCurrentStep = initStep();

		if (mCurrentStep instanceof StepPhoto) { // 根据当前步骤显示页面
			isPhoto = true;
		} else if (mCurrentStep instanceof StepEnvelope) {
			isEnvelope = true;
		} else if (mCurrentStep instanceof StepBaseInfo) {
			showFullScreenMask();
		} else if (mCurrentStep instanceof StepCompound) {
			// 没有处理
		}

		// initEvents uses mCurrentStep, so it must come after initStep.
		initEvents();
		initBackDialog();
	}

	/**
	 * When no portrait URL is stored, starts GetThirdUserInfoActivity for a result;
	 * onActivityResult handles the reply under GET_USER_PORTRAIT.
	 */
	private void checkHasRegist() {
		mUserPortrait = SharePrefenceManager.getUserCurrentPortraitUrl(this);
		if(TextUtils.isEmpty(mUserPortrait)){
			Intent mIntent = new Intent(this,GetThirdUserInfoActivity.class);
			startActivityForResult(mIntent, GET_USER_PORTRAIT);
		}
		
		
	}
	/**
	 * Request code kept apart from the 0, 1, 2 and 4 codes that onActivityResult uses for image
	 * results.
	 */
	public static final int GET_USER_PORTRAIT = 11;

	private String mUserPortrait;

	@Override
	protected void onResume() {
		super.onResume();
		// 恢复合成页的预览
		if( mStepCompound != null && mStepCompound.gifWebViewCard.getVisibility() == View.VISIBLE ){
			mStepCompound.showThumb();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		
		Log.d("EDITANDSENDACTIVITY","onDestroy 1");
		
		// Releases the images held by the steps and by this activity; the field is nulled after
		// recycling so it is not recycled a second time.
		if (mStepCompound != null) {
			mStepCompound.recycle();
		}
		if (mStepEnvelope != null) {
			mStepEnvelope.recycle();
		}
		if (mStepPhoto != null) {
			mStepPhoto.recycle();
		}
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		if (mStepCompound != null) {
			Log.d("EDITANDSENDACTIVITY","onDestroy 2");
			mStepCompound.gifWebViewCard.unloadGif();
		}
		// Clearing the saved step to -1 and the photo path makes the next launch start at position
		// 1 instead of replaying.
		SharePrefenceManager.setCurrentCompoundStep(this, -1);
		SharePrefenceManager.setTakePhotoPath(this, "");
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		mHeaderLayout = (HeaderLayout) findViewById(R.id.reg_header);
		mHeaderLayout.init(HeaderStyle.DEFAULT_TITLE);
		mHeaderLayout.setDefaultTitle("换头像", null);
		mHeaderLayout.setBackButton(R.drawable.btn_back,this);
		// 选择步骤时不用此按钮
		mHeaderLayout.setTitleRightImageButton("换头像", null,R.drawable.transparent, null);

		mVfFlipper = (ViewFlipper) findViewById(R.id.reg_vf_viewflipper);
		mVfFlipper.setDisplayedChild(0);
		mBtnPrevious = (Button) findViewById(R.id.reg_btn_previous);
		mBtnNext = (Button) findViewById(R.id.reg_btn_next);
		mBtnShareCard = (Button) findViewById(R.id.button_share_card_send);
		mBtnReset = (Button) findViewById(R.id.btn_reset);

		// 进度条按钮
		// 进度条第一步换头像
		mImgChangePortrait = (ImageView) findViewById(R.id.imageview_edit_card_progress_change_photo);
		// 进度条第二步写祝福语
		mImgWriteWishword = (ImageView) findViewById(R.id.imageview_edit_card_progress_write_wishword);
		// 进度条第三步选音乐
		mImgChooseMusic = (ImageView) findViewById(R.id.imageview_edit_card_progress_choose_music);
		// 进度条第四步换邮票
		mImgChangeStamp = (ImageView) findViewById(R.id.imageview_edit_card_progress_change_stamp);

		// 进度条文字
		// 进度条第一步换头像
		mTxtChangePortrait = (TextView) findViewById(R.id.textview_edit_card_progress_change_photo);
		// 进度条第二步写祝福语
		mTxtWriteWishword = (TextView) findViewById(R.id.textview_edit_card_progress_write_wishword);
		// 进度条第三步选音乐
		mTxtChooseMusic = (TextView) findViewById(R.id.textview_edit_card_progress_choose_music);
		// 进度条第四步换邮票
		mTxtChangeStamp = (TextView) findViewById(R.id.textview_edit_card_progress_change_stamp);

		// 进度条的第二层，即进度条
		relativeLayoutProgressBar = (RelativeLayout) findViewById(R.id.RelativeLayout_edit_card_progress_bar);
		// 进度条按钮间的线
		relativeLayoutProgressMiddleBar = (RelativeLayout) findViewById(R.id.RelativeLayout_edit_card_middle_bar);
		// 进度条文字间的线
		relativeLayoutProgressMiddleTxtBar = (RelativeLayout) findViewById(R.id.RelativeLayout_edit_card_middle_txt_bar);

		// 下面的两个按钮及外围布局
		relativeLayoutButtonContainer = (RelativeLayout) findViewById(R.id.RelativeLayout_button_container);
		// 贺卡视频预览及分享按钮
		relativeLayoutShareCard = (RelativeLayout) findViewById(R.id.RelativeLayout_share_card_top);

		mImgEnvelopeSend = (ImageView) findViewById(R.id.imageview_edit_card_progress_envelopesend);

		mWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				115, getResources().getDisplayMetrics());
		mReEditPopupWindow = new CardReEditPopupWindow(this, mWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		Intent intent = getIntent();
		// The card extra must be present, because card is read just below and in init; pages and
		// envelope may be null, and init checks both.
		card = intent.getParcelableExtra("com.talrivan.vcard.extra.data.card");
		pages = (ArrayList<Page>) intent.getSerializableExtra("com.talrivan.vcard.extra.data.card.pages");
		envelope = intent.getParcelableExtra("com.talrivan.vcard.extra.data.card.envelope");
		
		// Paid cards not yet bought get a lock icon on the right of the share button. setBounds is
		// needed because setCompoundDrawables draws with the drawable's own bounds.
		if (card.price > 0 && card.isBought == 0) {
			Drawable drawable = getResources().getDrawable(R.drawable.ic_share_card_lock);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
			mBtnShareCard.setCompoundDrawables(null, null, drawable, null);
		}
	}

	public void initFullScreenMask() {
		mLayoutFullScreenMask = (LinearLayout) findViewById(R.id.fullscreen_mask);
	}

	public void initFullScreenMaskEvents(OnTouchListener onTouchListener) {
		mLayoutFullScreenMask.setOnTouchListener(onTouchListener);
	}

	/**
	 * Looks the mask up on first use. It attaches this activity as the touch listener only on the
	 * wishes step, where a tap should hide the keyboard, so callers must assign mCurrentStep
	 * first.
	 */
	public void showFullScreenMask() {

		if (mLayoutFullScreenMask == null) {
			Log.d("EDITANDSENDACTIVITY", "mCurrentStep mLayoutFullScreenMask");
			mLayoutFullScreenMask = (LinearLayout) findViewById(R.id.fullscreen_mask);
		}

		mLayoutFullScreenMask.setEnabled(true);
		if (mCurrentStep instanceof StepBaseInfo) {
			mLayoutFullScreenMask.setOnTouchListener(this);
		}
		mLayoutFullScreenMask.setVisibility(View.VISIBLE);
	}

	/**
	 * Removing the listener as well means a later show for another step does not keep the keyboard
	 * handler.
	 */
	public void hideFullScreenMask() {
		if (mLayoutFullScreenMask != null) {
			mLayoutFullScreenMask.setEnabled(false);
			mLayoutFullScreenMask.setOnTouchListener(null);
			mLayoutFullScreenMask.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionevent) {
		if (view.getId() == R.id.fullscreen_mask) {
			if (motionevent.getAction() == MotionEvent.ACTION_DOWN) {
				if (mCurrentStep instanceof StepBaseInfo) {
					// 隐藏输入法
					Log.d("EDITANDSENDACTIVITY",
							"HIDE SOFT_INPUT_STATE_ALWAYS_HIDDEN ");
					View currentFocus = getCurrentFocus();
					if (currentFocus != null) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(currentFocus.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					}
					// 设置 activity SOFT_INPUT_STATE_ALWAYS_HIDDEN
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}
			}
		}
		return false;
	}

	/**
	 * Must run before showSendPopWindow, which uses mShareCardLayout without looking it up.
	 */
	public void initSendPopWindowViews() {
		mLayoutFullScreenMask = (LinearLayout) findViewById(R.id.fullscreen_mask);
		mShareCardLayout = (ShareCardLayout) findViewById(R.id.edit_share_card);
	}

	public void initSendPopWindowEvents(OnClickListener onClicklistener,
			OnTouchListener onTouchListener) {
	}

	/**
	 * On the preview step the StepCompound instance handles both the mask touches and the share
	 * item clicks. The layout slides in with push_down_in, and the mask is shown behind it.
	 */
	protected void showSendPopWindow() {
		if (mCurrentStep instanceof StepCompound) {
			mLayoutFullScreenMask.setOnTouchListener((StepCompound) mCurrentStep);
			mShareCardLayout.setOnShareCardItemClickListener((StepCompound) mCurrentStep);
		}

		mLayoutFullScreenMask.setEnabled(true);
		mShareCardLayout.setEnabled(true);

		Animation shareCardAnim = AnimationUtils.loadAnimation(this,
				R.anim.push_down_in);
		mShareCardLayout.setAnimation(shareCardAnim);
		mShareCardLayout.setVisibility(View.VISIBLE);

		mLayoutFullScreenMask.setVisibility(View.VISIBLE);
	}

	/**
	 * Does nothing unless the share layout was looked up and is showing. Otherwise it removes the
	 * listeners, disables both views and hides them, animating the layout out.
	 */
	protected void hideSendPopWindow() {

		if (mShareCardLayout != null && mShareCardLayout.isShown()) {

			Log.d("EDITANDSENDACTIVITY", "hideSendPopWindow");

			mLayoutFullScreenMask.setEnabled(false);
			mLayoutFullScreenMask.setOnTouchListener(null);

			mShareCardLayout.setOnShareCardItemClickListener(null);
			mShareCardLayout.setEnabled(false); // 重设enable

			mLayoutFullScreenMask.setVisibility(View.GONE);

			Animation shareCardAnim = AnimationUtils.loadAnimation(this,
					R.anim.push_down_out);
			mShareCardLayout.setAnimation(shareCardAnim);
			mShareCardLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The preview step calls this and editing steps call hideBackButton; both move the title
	 * through setTitlePos, using the inherited mDensity.
	 */
	public void showBackButton() {
		mHeaderLayout.setTitlePos(mDensity, 0);
		mHeaderLayout.showLogo();
	}

	public void hideBackButton() {
		mHeaderLayout.setTitlePos(mDensity, 50);
		mHeaderLayout.hideLogo();
	}

	@Override
	protected void initEvents() {
		// Registers this activity as the step's onNextActionListener; showNext and doPrevious
		// repeat this for each newly entered step.
		mCurrentStep.setOnNextActionListener(this);
		mBtnPrevious.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
		mBtnShareCard.setOnClickListener(this);
		mReEditPopupWindow.setOnReEditPopupItemClickListener(this);
	}

	/**
	 * Decides from the envelope, the card and the pages which editing steps exist. For each
	 * missing step it hides the popup entry, lowers mtotalStep and removes the flipper page.
	 * Removal runs from index 3 down to 0 so the lower indexes stay valid. Example: a card with no
	 * stamp and no music ends with mtotalStep 3 and the pages photo, wishes, preview.
	 */
	public void init() {

		// 是否可以换邮票
		if (envelope != null && envelope.canChangeStamp == 1) {
			canChangeStamp = true;
		} else {
			mReEditPopupWindow.hideChangeStamp();
			mtotalStep--;
			mVfFlipper.removeViewAt(3);
		}
		// 是否可以选择音乐
		if (card.canChangeMusic == 1) {
			canChangeMusic = true;
		} else {
			mReEditPopupWindow.hideSelectMusic();
			mVfFlipper.removeViewAt(2);
			mtotalStep--;
		}
		// 遍历所有页，判断是否有可以编辑的项
		// 是否可以换照片,只要有一页可以换，则都设为可换
		// 是否可以写祝福语
		if (pages != null) {
			// A feature enabled on any single page is enabled for the whole card; a receiverX or
			// senderX of 0 or more marks a page that has that field.
			for (Page p : pages) {
				if (p.canChangePic == 1) {
					canChangePhoto = true;
				}
				if (p.canWriteWord == 1) {
					canWriteWishword = true;
				}
				if (p.receiverX >= 0) {
					canWriteReceiver = true;
				}
				if (p.senderX >= 0) {
					canWriteSender = true;
				}
			}
		}
		// The wishes step exists when any of wishes, receiver or sender can be written.
		if (!canWriteReceiver && !canWriteSender && !canWriteWishword) {
			mReEditPopupWindow.hideWriteWishword();
			mtotalStep--;
			mVfFlipper.removeViewAt(1);
		}
		if (!canChangePhoto) {
			mReEditPopupWindow.hideChangePortrait();
			mVfFlipper.removeViewAt(0);
			mtotalStep--;
		}
		mVfFlipper.refreshDrawableState();
		mVfFlipper.invalidate();

		// 需要根据当前编辑状态隐藏进度条上不能编辑的项目，并调整两项间进度条的宽度
		drawProgressBar();

		setName();
	}

	/**
	 * Builds the four image file names from the last path segment of the first page's originalUrl,
	 * e.g. ".../c.jpg" gives portrait_t_c.jpg and envelope_c_c.jpg. With no pages or an empty URL
	 * the names stay null, and initPhotoStep then skips its saved-photo check.
	 */
	private void setName() {
		if (pages != null && pages.size() > 0) {
			String originalUrl = pages.get(0).originalUrl;
			if (!TextUtils.isEmpty(originalUrl)) {
				String[] names = originalUrl.split("/");
				if ( names.length > 0) {
					String name = names[names.length - 1];
					// 设置原始图片名称
					portraitTakePictureName = "portrait_t_" + name;
					// 设置裁剪图片名称
					portraitCropPictureName = "portrait_c_" + name;
					// 信封裁剪图片名称
					envelopeCropPictureName = "envelope_c_" + name;
					// 信封原图片名称
					envelopeTakePictureName = "envelope_t_" + name;
				}
			}
		}
	}

	/**
	 * Hides the progress icons and labels of missing steps and resizes the middle bars that hold
	 * the wishes and music items. When both end items (portrait and stamp) are gone, the middle
	 * fills the width. Otherwise the middle is anchored to the side whose end item is missing and
	 * widened by 1.3, so a 200 px bar becomes 260. The -1 and -2 match and wrap constants keep
	 * their value after the cast.
	 */
	private void drawProgressBar() {

		boolean middleCanMax = true; // 确认中间是否可以充满，默认true

		// 中间的横线的参数
		LayoutParams progressBarMiddleParams = (LayoutParams) relativeLayoutProgressMiddleBar
				.getLayoutParams();
		LayoutParams progressBarMiddleTxtParams = (LayoutParams) relativeLayoutProgressMiddleTxtBar
				.getLayoutParams();

		if (!canChangePhoto) { // 换头像的view，及文字
			mImgChangePortrait.setVisibility(View.GONE);
			mTxtChangePortrait.setVisibility(View.GONE);
		}

		if (!canChangeStamp) { // 换邮票的view，及文字
			mImgChangeStamp.setVisibility(View.GONE);
			mTxtChangeStamp.setVisibility(View.GONE);
		}

		if (!canChangeStamp && !canChangePhoto) { // 换邮票和换头像都不可用时中间充满
			progressBarMiddleParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			// 文字的进度条也充满
			progressBarMiddleTxtParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		} else {
			if (!canChangePhoto) {
				// addRule with -1 sets the rule to RelativeLayout.TRUE.
				progressBarMiddleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
						-1);
				progressBarMiddleTxtParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
						-1);
			} else if (!canChangeStamp) {
				progressBarMiddleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
						-1);
				progressBarMiddleTxtParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
						-1);
			}
			int middleWidth = progressBarMiddleParams.width;
			int middleTxtWidth = progressBarMiddleTxtParams.width;
			progressBarMiddleParams.width = (int) (middleWidth * 1.3);
			progressBarMiddleTxtParams.width = (int) (middleTxtWidth * 1.3);
		}

		if (!canWriteWishword && !canWriteReceiver && !canWriteSender) { // 是否可以有祝福语
			mImgWriteWishword.setVisibility(View.GONE);
			mTxtWriteWishword.setVisibility(View.GONE);
			// When wishes or music is hidden, middleCanMax turns false and the remaining middle
			// item is centered further down.
			middleCanMax = false; // 中间不能充满
		} else {
			if (canChangeMusic && !middleCanMax) {
				RelativeLayout.LayoutParams mImgChooseMusicParams = (RelativeLayout.LayoutParams) mImgChooseMusic
						.getLayoutParams();
				RelativeLayout.LayoutParams mTxtChooseMusicParams = (RelativeLayout.LayoutParams) mTxtChooseMusic
						.getLayoutParams();

				mImgChooseMusicParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
				mTxtChooseMusicParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
				mImgChooseMusic.setLayoutParams(mImgChooseMusicParams);
				mTxtChooseMusic.setLayoutParams(mTxtChooseMusicParams);
			}
		}

		if (!canChangeMusic) { // 是否可以换音乐
			mImgChooseMusic.setVisibility(View.GONE);
			mTxtChooseMusic.setVisibility(View.GONE);
			middleCanMax = false; // 中间不能充满
		} else {
			if ((canWriteWishword || canWriteReceiver || canWriteSender)
					&& !middleCanMax) {
				RelativeLayout.LayoutParams mImgWriteWishwordParams = (RelativeLayout.LayoutParams) mImgWriteWishword
						.getLayoutParams();
				RelativeLayout.LayoutParams mTxtWriteWishwordParams = (RelativeLayout.LayoutParams) mTxtWriteWishword
						.getLayoutParams();

				mImgWriteWishwordParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
				mTxtWriteWishwordParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
				mImgWriteWishword.setLayoutParams(mImgWriteWishwordParams);
				mTxtWriteWishword.setLayoutParams(mTxtWriteWishwordParams);
			}
		}

		// Reached only when the wishes item is hidden: the music item is centered and the bars
		// wrap their content.
		if (!middleCanMax && canChangeMusic) {
			RelativeLayout.LayoutParams mImgChooseMusicParams = (RelativeLayout.LayoutParams) mImgChooseMusic
					.getLayoutParams();
			RelativeLayout.LayoutParams mTxtChooseMusicParams = (RelativeLayout.LayoutParams) mTxtChooseMusic
					.getLayoutParams();

			mImgChooseMusicParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			mTxtChooseMusicParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			mImgChooseMusic.setLayoutParams(mImgChooseMusicParams);
			mTxtChooseMusic.setLayoutParams(mTxtChooseMusicParams);

			progressBarMiddleParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			progressBarMiddleTxtParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		}

		// Mirror case with music hidden and the wishes item centered. When both middle items are
		// hidden, neither branch runs and the bar widths keep the values set above.
		if (!middleCanMax && (canWriteWishword || canWriteReceiver || canWriteSender)) {
			progressBarMiddleParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			progressBarMiddleTxtParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;

			RelativeLayout.LayoutParams mImgWriteWishwordParams = (RelativeLayout.LayoutParams) mImgWriteWishword
					.getLayoutParams();
			RelativeLayout.LayoutParams mTxtWriteWishwordParams = (RelativeLayout.LayoutParams) mTxtWriteWishword
					.getLayoutParams();

			mImgWriteWishwordParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			mTxtWriteWishwordParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			mImgWriteWishword.setLayoutParams(mImgWriteWishwordParams);
			mTxtWriteWishword.setLayoutParams(mTxtWriteWishwordParams);
		}

		// 根据判断设置进度条的宽度
		relativeLayoutProgressMiddleBar.setLayoutParams(progressBarMiddleParams);
		// 根据判断设置文字进度条的宽度
		relativeLayoutProgressMiddleTxtBar
				.setLayoutParams(progressBarMiddleTxtParams);
	}

	/**
	 * @category 显示自定义Toast
	 * @param text
	 */
	@Override
	public void showCustomToast(String text) {
		super.showCustomToast(text);
	}

	/**
	 * @category 显示加载对话框
	 * @param text
	 */
	@Override
	public void showLoadingDialog(String text) {
		super.showLoadingDialog(text);
	}

	/**
	 * @category 关闭加载对话框
	 */
	@Override
	public void dismissLoadingDialog() {
		super.dismissLoadingDialog();
	}

	@Override
	public void onBackPressed() {
		if (mCurrentStepIndex <= 1) {
			mBackDialog.show();
		} else {
			doPrevious();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		// The share button follows the same rule as the next button: before the last position
		// doNext validates and advances, and on the last position only a valid step runs its own
		// doNext.
		case R.id.button_share_card_send:
			if (mCurrentStepIndex < mtotalStep) {
				doNext();
			} else {
				if (mCurrentStep.validate()) {
					// 当前是最后一步 点击下一步按钮即显示发送框
					mCurrentStep.doNext();
				}
			}
			break;
		case R.id.reg_btn_previous:
			if (mCurrentStepIndex <= 1) {
				mBackDialog.show();
			} else {
				// On the preview with more than two positions, a popup lets the user choose which
				// step to return to. With two positions there is only one step to go back to, so
				// it goes straight back.
				if (mCurrentStepIndex == mtotalStep && mtotalStep > 2) {
					// 当前是最后一步，显示popupwindow选择 上一步还是重新编辑
					// 设置popupwindow的位置
					mReEditPopupWindow.showAtLocation(mBtnPrevious,
							Gravity.BOTTOM | Gravity.LEFT, mBtnPrevious.getLeft(),
							mBtnPrevious.getTop() + 142 - 16);
				} else {
					doPrevious();
				}
			}
			break;
		case R.id.reg_btn_next:
			// 过程的下一步点击
			if (mCurrentStepIndex < mtotalStep) {
				doNext();
			} else {
				if (mCurrentStep.validate()) {
					// 当前是最后一步 点击下一步按钮即显示发送框
					mCurrentStep.doNext();
				}
			}
			break;
		}

	}

	// 给子项提供把本页面打开下一页的能力
	@Override
	public void next() {
		mCurrentStepIndex++;
		mCurrentStep = initStep();

		isPhoto = false;
		isEnvelope = false;
		if (mCurrentStep instanceof StepPhoto) { // 根据当前步骤显示页面
			isPhoto = true;
			showNext();
		} else if (mCurrentStep instanceof StepEnvelope) {
			isEnvelope = true;
			showNext();
		} else if (mCurrentStep instanceof StepBaseInfo) {
			// The initializer hid the mask, so it is shown again here for the wishes step;
			// mCurrentStep is already assigned, so the touch listener attaches.
			showFullScreenMask();
			showNext();
		} else if (mCurrentStep instanceof StepMusic) {
			showNext();
		} else if (mCurrentStep instanceof StepCompound) {
			// 最后一步在initStep中设置
		}
	}

	// flipper下一页
	private void showNext() {
		// Each newly entered step gets this activity as its listener before the flip.
		mCurrentStep.setOnNextActionListener(this);
		mVfFlipper.setInAnimation(this, R.anim.push_left_in);
		mVfFlipper.setOutAnimation(this, R.anim.push_left_out);
		mVfFlipper.showNext();
	}

	@SuppressWarnings("deprecation")
	private EditAndSendStep initStep() {
		switch (mCurrentStepIndex) {
		case 1:
			// 第一步，第一个可编辑的项目为：换头像，
			// 若无，有效地第一个项目应为：写祝福语
			// 若无，有效地第一个项目应为：选音乐
			// 若无，应为：换邮票
			if (canChangePhoto) {

				// 换头像
				stepPhotoIndex = 1; // 设置index 为1
				String preText = "返回贺卡";
				String nextText = "下一步";
				// The next button reads preview when the following position is the last one, e.g.
				// at position 1 when mtotalStep is 2.
				if (mtotalStep == 2) {
					nextText = "预  览";
				}
				return initPhotoStep(preText, nextText);
			} else if (canWriteWishword || canWriteReceiver || canWriteSender) {

				// 写祝福语
				stepWishwordIndex = 1; // 设置index 为1
				String preText = "返回贺卡";
				String nextText = "下一步";
				if (mtotalStep == 2) {
					nextText = "预  览";
				}
				return initStepBaseInfo(preText, nextText);
			} else if (canChangeMusic) {

				// 选音乐
				stepMusicIndex = 1; // 设置index 为1
				String preText = "返回贺卡";
				String nextText = "下一步";
				if (mtotalStep == 2) {
					nextText = "预  览";
				}
				return initStepMusic(preText, nextText);
			} else if (canChangeStamp) {

				// 换邮票
				stepEnvelopeIndex = 1; // 设置index 为1
				String preText = "返回贺卡";
				String nextText = "下一步";
				if (mtotalStep == 2) {
					nextText = "预  览";
				}
				return initStepEnvelope(preText, nextText);
			}
			// 都不可编辑时继续按第二步处理
		case 2:

			// Wishes at position 2 requires a portrait step at position 1; otherwise wishes, if
			// present, already took position 1.
			if (canChangePhoto && (canWriteWishword || canWriteReceiver || canWriteSender)
					&& (stepWishwordIndex == -1 || stepWishwordIndex == 2)) {
				// 换头像之后为baseInfo
				stepWishwordIndex = 2; // 设置index 为2
				String preText = "上一步";
				String nextText = "下一步";
				if (mtotalStep == 3) {
					nextText = "预  览";
				}
				return initStepBaseInfo(preText, nextText);
			} else if (canChangeMusic && (stepMusicIndex == -1 || stepMusicIndex == 2)) {
				// 第二步，选音乐
				stepMusicIndex = 2;
				String preText = "上一步";
				String nextText = "下一步";
				if (mtotalStep == 3) {
					nextText = "预  览";
				}
				return initStepMusic(preText, nextText);
			} else if (canChangeStamp
					&& (stepEnvelopeIndex == -1 || stepEnvelopeIndex == 2)) {
				// 第二步，换邮票
				stepEnvelopeIndex = 2;
				String preText = "上一步";
				String nextText = "下一步";
				if (mtotalStep == 3) {
					nextText = "预  览";
				}
				return initStepEnvelope(preText, nextText);
			} else {
				// position 1 too, when nothing is editable and case 1 fell through
				stepCompoundIndex = mCurrentStepIndex;
				return initStepCompound();
			}
		case 3:

			// Music reaches position 3 only when portrait and wishes fill positions 1 and 2; in
			// other layouts it comes earlier. For example, portrait, music and stamp put music at
			// 2 and the stamp at 3.
			if (canChangePhoto && (canWriteWishword || canWriteReceiver || canWriteSender)
					&& canChangeMusic && (stepMusicIndex == -1 || stepMusicIndex == 3)) {
				// 选音乐
				stepMusicIndex = 3; // 设置index 为3
				String preText = "上一步";
				String nextText = "下一步";
				if (mtotalStep == 4) {
					nextText = "预  览";
				}
				return initStepMusic(preText, nextText);
			} else if (canChangeStamp
					&& (stepEnvelopeIndex == -1 || stepEnvelopeIndex == 3)) {
				// 换邮票
				stepEnvelopeIndex = 3; // 设置index 为3
				String preText = "上一步";
				String nextText = "下一步";
				if (mtotalStep == 4) {
					nextText = "预  览";
				}
				return initStepEnvelope(preText, nextText);
			} else {
				// 合成
				stepCompoundIndex = 3;
				return initStepCompound();
			}
		case 4:

			// Position 4 is the stamp step only when all four editing steps exist; otherwise it is
			// the preview.
			if (canChangePhoto && (canWriteWishword || canWriteReceiver || canWriteSender)
					&& canChangeMusic && canChangeStamp
					&& (stepEnvelopeIndex == -1 || stepEnvelopeIndex == 4)) {
				// 换邮票
				stepEnvelopeIndex = 4; // 设置index 为4
				String preText = "上一步";
				String nextText = "下一步";
				if (mtotalStep == 5) {
					nextText = "预  览";
				}
				return initStepEnvelope(preText, nextText);
			} else {
				// 合成
				stepCompoundIndex = 4;
				return initStepCompound();
			}
		// Position 5 is reached only when all four editing steps exist, and it is always the
		// preview.
		case 5:
			stepCompoundIndex = 5;
			return initStepCompound();
		}
		// Positions outside 1 to 5 give null, so callers must keep mCurrentStepIndex in that
		// range.
		return null;
	}

	/**
	 * Enters the preview. It sends COMPOUND_START to show the loading dialog and builds
	 * StepCompound once on flipper child stepCompoundIndex - 1, passing mCompoundHandler. It then
	 * replaces the edit buttons with the share area, hides the progress bar and saves the
	 * position. fillData runs on every visit.
	 */
	public StepCompound initStepCompound() {
		mCompoundHandler.sendEmptyMessage(COMPOUND_START);
		if (mStepCompound == null) {
			mStepCompound = new StepCompound(this, mVfFlipper.getChildAt(stepCompoundIndex - 1), mCompoundHandler);
		}

		hideFullScreenMask();
		showBackButton();

		relativeLayoutButtonContainer.setVisibility(View.GONE);

		relativeLayoutShareCard.setVisibility(View.VISIBLE);
		// 保存现在的步骤
		mStepCompound.setCurrentStep(mCurrentStepIndex);
		SharePrefenceManager.setCurrentCompoundStep(this, stepCompoundIndex);
		mHeaderLayout.setTitleRightText("预览", null, stepCompoundIndex + "/"
				+ mtotalStep);
		mBtnPrevious.setText("重新编辑");
		mBtnNext.setText("发    送");

		relativeLayoutProgressBar.setVisibility(View.GONE);
		mImgEnvelopeSend.setVisibility(View.GONE);
		mBtnReset.setVisibility(View.GONE);

		mImgChangePortrait.setImageResource(R.drawable.ic_step_dot);
		mTxtChangePortrait.setVisibility(View.GONE);
		mImgWriteWishword.setImageResource(R.drawable.ic_step_dot);
		mTxtWriteWishword.setVisibility(View.GONE);
		mImgChooseMusic.setImageResource(R.drawable.ic_step_dot);
		mTxtChooseMusic.setVisibility(View.GONE);
		mImgChangeStamp.setImageResource(R.drawable.ic_step_dot);
		mTxtChangeStamp.setVisibility(View.GONE);

		mStepCompound.fillData();

		return mStepCompound;
	}

	/**
	 * Editing initializer pattern shared with the other three: create the step once on its flipper
	 * child, then set the header to position/total (e.g. 3/4) and the button labels. In the
	 * progress bar, passed steps show a check, the current step shows its own icon and its label,
	 * and the others show a dot.
	 */
	public StepEnvelope initStepEnvelope(String preText, String nextText) {
		if (mStepEnvelope == null) {
			mStepEnvelope = new StepEnvelope(this, mVfFlipper.getChildAt(stepEnvelopeIndex - 1));
			// The pass flag is set only on the first creation, which is also the first visit.
			if (!passChangeStamp) {
				passChangeStamp = true;
			}
		}

		hideFullScreenMask();
		hideBackButton();

		relativeLayoutButtonContainer.setVisibility(View.VISIBLE);

		relativeLayoutShareCard.setVisibility(View.GONE);
		mStepEnvelope.setCurrentStep(mCurrentStepIndex);
		SharePrefenceManager.setCurrentCompoundStep(this, stepEnvelopeIndex);
		mHeaderLayout.setTitleRightText("贴邮票", null, stepEnvelopeIndex + "/" + mtotalStep);
		mBtnPrevious.setText(preText);
		mBtnNext.setText(nextText);

		relativeLayoutProgressBar.setVisibility(View.VISIBLE);

		mImgEnvelopeSend.setVisibility(View.VISIBLE);

		mBtnReset.setVisibility(View.GONE);

		if (passChangePhoto) {
			mImgChangePortrait.setImageResource(R.drawable.ic_step_checked);
		} else {
			mImgChangePortrait.setImageResource(R.drawable.ic_step_dot);
		}
		mTxtChangePortrait.setVisibility(View.GONE);
		if (passWriteWishword) {
			mImgWriteWishword.setImageResource(R.drawable.ic_step_checked);
		} else {
			mImgWriteWishword.setImageResource(R.drawable.ic_step_dot);
		}
		mTxtWriteWishword.setVisibility(View.GONE);
		if (passChangeMusic) {
			mImgChooseMusic.setImageResource(R.drawable.ic_step_checked);
		} else {
			mImgChooseMusic.setImageResource(R.drawable.ic_step_dot);
		}
		mTxtChooseMusic.setVisibility(View.GONE);

		mImgChangeStamp.setImageResource(R.drawable.ic_current_step);
		mTxtChangeStamp.setVisibility(View.VISIBLE);
		// Set here as well as by the callers, so the image result handlers route pictures to the
		// envelope step.
		isEnvelope = true;
		mStepEnvelope.fillData();

		return mStepEnvelope;
	}

	public StepEnvelope getStepEnvelope() {
		return mStepEnvelope;
	}

	/**
	 * Music counterpart of initStepEnvelope; the music icon shows as current, and its label is the
	 * only one visible.
	 */
	public StepMusic initStepMusic(String preText, String nextText) {
		if (mStepMusic == null) {
			mStepMusic = new StepMusic(this, mVfFlipper.getChildAt(stepMusicIndex - 1));
			if (!passChangeMusic) {
				passChangeMusic = true;
			}
		}
		relativeLayoutButtonContainer.setVisibility(View.VISIBLE);

		relativeLayoutShareCard.setVisibility(View.GONE);

		hideFullScreenMask();
		hideBackButton();
		mStepMusic.setCurrentStep(mCurrentStepIndex);
		SharePrefenceManager.setCurrentCompoundStep(this, stepMusicIndex);
		mHeaderLayout.setTitleRightText("选音乐", null, stepMusicIndex + "/"
				+ mtotalStep);
		mBtnPrevious.setText(preText);
		mBtnNext.setText(nextText);

		relativeLayoutProgressBar.setVisibility(View.VISIBLE);
		mImgEnvelopeSend.setVisibility(View.VISIBLE);

		mBtnReset.setVisibility(View.GONE);

		if (passChangePhoto) {
			mImgChangePortrait.setImageResource(R.drawable.ic_step_checked);
		} else {
			mImgChangePortrait.setImageResource(R.drawable.ic_step_dot);
		}
		mTxtChangePortrait.setVisibility(View.GONE);
		if (passWriteWishword) {
			mImgWriteWishword.setImageResource(R.drawable.ic_step_checked);
		} else {
			mImgWriteWishword.setImageResource(R.drawable.ic_step_dot);
		}
		mTxtWriteWishword.setVisibility(View.GONE);
		mImgChooseMusic.setImageResource(R.drawable.ic_current_step);
		mTxtChooseMusic.setVisibility(View.VISIBLE);

		if (passChangeStamp) {
			mImgChangeStamp.setImageResource(R.drawable.ic_step_checked);
		} else {
			mImgChangeStamp.setImageResource(R.drawable.ic_step_dot);
		}
		mTxtChangeStamp.setVisibility(View.GONE);
		return mStepMusic;
	}

	public StepMusic getStepMusic() {
		return mStepMusic;
	}

	/**
	 * Wishes counterpart; the full-screen mask is hidden here and shown again by the caller once
	 * mCurrentStep is assigned.
	 */
	public StepBaseInfo initStepBaseInfo(String preText, String nextText) {
		if (mStepBaseInfo == null) {
			mStepBaseInfo = new StepBaseInfo(this, mVfFlipper.getChildAt(stepWishwordIndex - 1));
			if (!passWriteWishword) {
				passWriteWishword = true;
			}
		}
		relativeLayoutButtonContainer.setVisibility(View.VISIBLE);

		relativeLayoutShareCard.setVisibility(View.GONE);

		hideFullScreenMask();
		hideBackButton();
		// 设置此步骤
		mStepBaseInfo.setCurrentStep(mCurrentStepIndex);
		SharePrefenceManager.setCurrentCompoundStep(this, stepWishwordIndex);
		// 设置标题文字
		mHeaderLayout.setTitleRightText("写祝福", null, stepWishwordIndex + "/"
				+ mtotalStep);
		mBtnPrevious.setText(preText);
		mBtnNext.setText(nextText);

		relativeLayoutProgressBar.setVisibility(View.VISIBLE);
		mImgEnvelopeSend.setVisibility(View.VISIBLE);

		mBtnReset.setVisibility(View.GONE);

		if (passChangePhoto) {
			mImgChangePortrait.setImageResource(R.drawable.ic_step_checked);
		} else {
			mImgChangePortrait.setImageResource(R.drawable.ic_step_dot);
		}
		mTxtChangePortrait.setVisibility(View.GONE);
		mImgWriteWishword.setImageResource(R.drawable.ic_current_step);
		mTxtWriteWishword.setVisibility(View.VISIBLE);
		if (passChangeMusic) {
			mImgChooseMusic.setImageResource(R.drawable.ic_step_checked);
		} else {
			mImgChooseMusic.setImageResource(R.drawable.ic_step_dot);
		}
		mTxtChooseMusic.setVisibility(View.GONE);
		if (passChangeStamp) {
			mImgChangeStamp.setImageResource(R.drawable.ic_step_checked);
		} else {
			mImgChangeStamp.setImageResource(R.drawable.ic_step_dot);
		}
		mTxtChangeStamp.setVisibility(View.GONE);
		return mStepBaseInfo;
	}

	public StepBaseInfo getStepBaseInfo() {
		return mStepBaseInfo;
	}

	/**
	 * Portrait counterpart that also restores an earlier capture: if the portrait file named by
	 * setName exists under PhotoUtils.IMAGE_PATH, it is decoded into the step on every visit.
	 */
	public StepPhoto initPhotoStep(String preText, String nextText) {
		if (mStepPhoto == null) {
			mStepPhoto = new StepPhoto(this, mVfFlipper.getChildAt(stepPhotoIndex - 1));
			if (!passChangePhoto) {
				passChangePhoto = true;
			}
		}
		relativeLayoutButtonContainer.setVisibility(View.VISIBLE);

		relativeLayoutShareCard.setVisibility(View.GONE);

		hideFullScreenMask();
		hideBackButton();

		mStepPhoto.setCurrentStep(mCurrentStepIndex);
		SharePrefenceManager.setCurrentCompoundStep(this, stepPhotoIndex);
		mHeaderLayout.setTitleRightText("换头像", null, stepPhotoIndex + "/"
				+ mtotalStep);
		mBtnPrevious.setText(preText);
		mBtnNext.setText(nextText);

		relativeLayoutProgressBar.setVisibility(View.VISIBLE);
		mImgEnvelopeSend.setVisibility(View.VISIBLE);
		mBtnReset.setVisibility(View.GONE);

		mImgChangePortrait.setImageResource(R.drawable.ic_current_step);
		mTxtChangePortrait.setVisibility(View.VISIBLE);
		if (passWriteWishword) {
			mImgWriteWishword.setImageResource(R.drawable.ic_step_checked);
		} else {
			mImgWriteWishword.setImageResource(R.drawable.ic_step_dot);
		}
		mTxtWriteWishword.setVisibility(View.GONE);
		if (passChangeMusic) {
			mImgChooseMusic.setImageResource(R.drawable.ic_step_checked);
		} else {
			mImgChooseMusic.setImageResource(R.drawable.ic_step_dot);
		}
		mTxtChooseMusic.setVisibility(View.GONE);
		if (passChangeStamp) {
			mImgChangeStamp.setImageResource(R.drawable.ic_step_checked);
		} else {
			mImgChangeStamp.setImageResource(R.drawable.ic_step_dot);
		}
		mTxtChangeStamp.setVisibility(View.GONE);
		isPhoto = true;
		if (!TextUtils.isEmpty(portraitTakePictureName)) {
			// 检查照片是否存在
			String path = PhotoUtils.IMAGE_PATH + portraitTakePictureName;
			File file = new File(path);
			if (file.exists()) {
				setPhotoStepImage(path);
			}
		}
		return mStepPhoto;
	}

	public StepPhoto getStepPhoto() {
		return mStepPhoto;
	}

	/**
	 * Mirror of next: closes the share popup, moves back one position and re-enters that step
	 * through initStep, which reuses the built step. It then flips back with the right-side
	 * animations, and shows the mask for the wishes step after initStep hid it.
	 */
	private void doPrevious() {
		hideSendPopWindow(); // 隐藏发送窗
		mCurrentStepIndex--;
		mCurrentStep = initStep();

		isPhoto = false;
		isEnvelope = false;
		if (mCurrentStep instanceof StepPhoto) { // 根据当前步骤显示页面
			isPhoto = true;
		} else if (mCurrentStep instanceof StepEnvelope) {
			isEnvelope = true;
		} else if (mCurrentStep instanceof StepBaseInfo) {
			showFullScreenMask();
		} else if (mCurrentStep instanceof StepCompound) {
			// 不做处理
		}

		mCurrentStep.setOnNextActionListener(this);

		mVfFlipper.setInAnimation(this, R.anim.push_right_in);
		mVfFlipper.setOutAnimation(this, R.anim.push_right_out);
		mVfFlipper.showPrevious();
	}

	/**
	 * Only a valid step advances. A step that reports changes runs its own doNext and can return
	 * to next() through the listener set on it; an unchanged step advances at once.
	 */
	private void doNext() {
		if (mCurrentStep.validate()) {
			if (mCurrentStep.isChange()) {
				mCurrentStep.doNext();
			} else {
				next();
			}
		}
	}

	/**
	 * The first button finishes the activity, so the edits are lost; the second button only
	 * cancels the dialog.
	 */
	private void initBackDialog() {
		mBackDialog = BaseDialog.getDialog(this, "退出编辑",
				"返回将丢失所有已编辑内容。\n真的要返回吗？", "退出编辑",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						mBackDialog.dismiss();
						finish();
					}
				}, "留在这里", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mBackDialog.cancel();
					}
				});
		mBackDialog.setButton1Background(R.drawable.bg_button_orange);
		mBackDialog.setButton1TextColor(getResources().getColor(R.color.white));
		mBackDialog.setButton2Background(R.drawable.bg_button_blue);
		mBackDialog.setButton2TextColor(getResources().getColor(R.color.white));
	}

	private Handler mCompoundHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMPOUND_START:
				showLoadingDialog("努力生成中...");
				break;
			case COMPOUND_END:
				dismissLoadingDialog();
				// Flips only when the preview page is not already displayed, so a repeated
				// COMPOUND_END does not flip the page again.
				if (mVfFlipper.getDisplayedChild() != stepCompoundIndex - 1) showNext();
				break;
			}
		};
	};

	// 根据requestCode处理选图、拍照、裁剪等返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			// A cancelled pick or missing data leaves the steps unchanged.
			if (data == null || resultCode != Activity.RESULT_OK) {
				break;
			}
			Uri uri = null;
			if (data != null && data.getData() != null) {
				uri = data.getData();
				// When the SD card is missing, a toast is shown and nothing else changes.
				if(!FileUtils.isSdcardExist()){
					showCustomToast("SD卡不可用,请检查");
					break;
				}
			}

			if (uri != null) {
				// Resolves the content URI to a file path through the MediaStore DATA column,
				// because getBitmap decodes from a path.
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor actualimagecursor = managedQuery(uri, proj, null, null,
						null);
				if (actualimagecursor != null) {

					int actual_image_column_index = actualimagecursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

					if (actualimagecursor.getCount() > 0
							&& actualimagecursor.moveToFirst()) {
						String img_path = actualimagecursor
								.getString(actual_image_column_index);
						bitmap = getBitmap(img_path);
						if (bitmap !=null && !bitmap.isRecycled()) {
							if (isEnvelope) {
								// 图片过大时先裁剪
								if (PhotoUtils.bitmapIsLarge(bitmap)) {
									PhotoUtils.cropPhoto(this, this, img_path);
								} else {
									mStepEnvelope.setUserPhoto(bitmap);
									// 记录裁剪前的照片地址
									mStepEnvelope.setUserPhotoPath(img_path);
								}
							} else if (isPhoto) {
								mStepPhoto.setUserPhoto(bitmap);
							}
						}
					}
				}
			}

			break;
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				// 照片的原始资源地址
				if (isEnvelope) {
					// The camera wrote to a path the step chose, so the path comes from the step
					// and not from data.
					String path = mStepEnvelope.getTakePicturePath();
					bitmap = getBitmap(path);
					if (bitmap != null && !bitmap.isRecycled()) {

						// A large capture is saved through PhotoUtils.savePhotoToSDCard first, and
						// the path it returns is the one passed to cropping.
						if (PhotoUtils.bitmapIsLarge(bitmap)) {
							path = PhotoUtils.savePhotoToSDCard(bitmap,
									path);
							// 裁剪照片
							PhotoUtils.cropPhoto(this, this, path);
						} else {
							mStepEnvelope.setUserPhoto(bitmap);
							// 记录裁剪前的照片地址
							mStepEnvelope.setUserPhotoPath(path);
						}
					}
				} else if (isPhoto) {
					String path = mStepPhoto.getTakePicturePath();
					setPhotoStepImage(path);
				}
			}
			break;
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				// 裁剪后获得的图片的地址
				String path = data
						.getStringExtra("com.talrivan.vcard.extra.data.final.pic");
				if (path == null) {
					path = data.getStringExtra("path");
				}
				if (path != null) {
					bitmap = getBitmap(path);
					if (bitmap !=null && !bitmap.isRecycled()) {
						if (isPhoto) {
							mStepPhoto.setUserPhoto(bitmap);
						} else if (isEnvelope) {
							mStepEnvelope.setUserPhoto(bitmap);
							// 照片路径
							mStepEnvelope.setUserPhotoPath(path);
						}
					}
				}

			}
			break;
		case 4:
			if (resultCode == Activity.RESULT_OK && data != null) {
				Uri captureUri = data.getData();
				if (captureUri != null) {
					try {
						// A returned URI is loaded at full size and then shrunk by
						// getBitmap(Bitmap); without a URI, the small bitmap in the data extra is
						// used. Errors while loading are only printed.
						bitmap = Images.Media
								.getBitmap(this.getContentResolver(),
										captureUri);
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap = getBitmap(bitmap);
							mStepPhoto.setUserPhoto(bitmap);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap thumbnail = extras.getParcelable("data");
						if (thumbnail != null) {
							bitmap = getBitmap(thumbnail);
							mStepPhoto.setUserPhoto(bitmap);
						}
					}
				}
			}
			break;
		case GET_USER_PORTRAIT:
			// Reads the third-party user JSON and stores its portrait URL and name. It adds 5 to
			// the stored gold only when a portrait URL came back.
			String result = data.getStringExtra("com.talrivan.vcard.etra.data.third_part_user");
			Log.d("EditAndSendActivity", result);
			HashMap<String, String> mapUserInfo = JsonUtils.getPortraitAndName(result);
			String thirdPartUserPortrait = mapUserInfo.get("portrait");
			String thirdPartUserName = mapUserInfo.get("name");
			
			float currentGold = SharePrefenceManager.getUserCurrentGold(this);
			if (!TextUtils.isEmpty(thirdPartUserPortrait)) {
				currentGold+= 5;
				SharePrefenceManager.setUserCurrentGold(this, currentGold);
			}
			
			SharePrefenceManager.setUserCurrentPortraitUrl(this, thirdPartUserPortrait);
			SharePrefenceManager.setUserName(this,thirdPartUserName);
			break;
		}
	}

	/**
	 * Decodes and scales the file at path and gives it to the portrait step; used for restored and
	 * camera photos.
	 */
	private void setPhotoStepImage(String path) {
		bitmap = getBitmap(path);
		mStepPhoto.setUserPhoto(bitmap);
	}

	protected BaseApplication getBaseApplication() {
		return mApplication;
	}

	// 回退到换头像步骤
	@Override
	public void onChangePortraitClick() {
		while (mCurrentStepIndex > stepPhotoIndex) {
			doPrevious();
		}
	}

	// 回退到写祝福步骤
	@Override
	public void onWriteWishwordClick() {
		while (mCurrentStepIndex > stepWishwordIndex) {
			doPrevious();
		}
	}

	// 回退到选音乐步骤
	@Override
	public void onSelectMusicClick() {
		while (mCurrentStepIndex > stepMusicIndex) {
			doPrevious();
		}
	}

	// 回退一步到换邮票
	@Override
	public void onChangeStampClick() {
		doPrevious();
	}

	@Override
	public void onBackButtonClick() {
		// On the first step the exit dialog appears only when the step reports a change; else the
		// activity finishes.
		if (mCurrentStepIndex <= 1) {
			if (mCurrentStep.isChange()) {
				mBackDialog.show();
			} else {
				finish();
			}
		} else {
			doPrevious();
		}
	}

	public float getDensity() {
		return mDensity;
	}


	/**
	 * Converts the EXIF orientation tag to a clockwise rotation of 0, 90, 180 or 270. Any other
	 * tag value, including the mirrored ones, and an unreadable file give 0.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Decodes a file in two passes: first the bounds only, then the pixels, with a sample size
	 * computed from the shorter side against 240 dp in pixels. At density 2 (480 px), 3000x2000
	 * samples at 2000/480 = 4 to about 750x500 and is not scaled further. 800x600 gives 600/480 =
	 * 1, so it is decoded whole and scaled to 640x480, and 400x300 is enlarged to the same size.
	 * The result is rotated by the EXIF angle, stored in the bitmap field and returned.
	 */
	public Bitmap getBitmap(String path) {
		Log.d("EDITANDSENDACTIVITY",path+"");
		
		Options opt = new Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);

		int picWidth = opt.outWidth;
		int picHeight = opt.outHeight;

		// Zero sizes mean the file could not be read as an image. Null is returned.
		if (picHeight == 0 || picWidth == 0) {
			return null;
		}
		int resizeWidth = (int) (IMAGE_MAX_WIDTH * mDensity);
		int resizeHeight = (int) (IMAGE_MAX_HEIGHT * mDensity);
		
		opt.inSampleSize = 1;
		// 按较短的一边计算采样率
		if (picWidth>picHeight) {
			if (picHeight > resizeHeight) {
				// Integer division keeps the sample at or below the ratio, so the decoded shorter
				// side stays at or above the target; the decoder also rounds a sample that is not
				// a power of two down to one.
				opt.inSampleSize = picHeight / resizeHeight;
			}
		}else{
			if (picWidth > resizeWidth) {
				opt.inSampleSize = picWidth / resizeWidth;
			}
		}
		
		opt.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(path, opt);
		
		// Only when no sampling happened is the bitmap scaled so that its shorter side equals the
		// target, keeping the aspect ratio.
		if (opt.inSampleSize == 1) {
			// 沿原图宽高比进行缩放
			if (picWidth > picHeight) {
				picWidth = (picWidth * resizeHeight / picHeight);
				picHeight = resizeHeight;
			} else {
				picHeight = (picHeight * resizeHeight / picWidth);
				picWidth = resizeHeight;
			}
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, picWidth, picHeight);
		}
		
		int degrees = readPictureDegree(path);
		Matrix matrix = new Matrix();
		matrix.setRotate(degrees);
		// 按照片的旋转角度调整
		try {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap
						.getWidth(), bitmap.getHeight(), matrix, false);
			}
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError, Util.memoryPanic runs and the rotation is tried once more
			// outside the try, so a second failure propagates.
			Util.memoryPanic();
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap
					.getWidth(), bitmap.getHeight(), matrix, false);
		}
		return bitmap;
	}

	/**
	 * Scales an already decoded bitmap so its shorter side is 240 dp in pixels, keeping the aspect
	 * ratio, with no sampling or rotation. Example at density 1.5: 1000x2000 becomes 360x720.
	 */
	private Bitmap getBitmap(Bitmap bm) {
		int picWidth;
		int picHeight;
		picWidth = bm.getWidth();
		picHeight = bm.getHeight();
		int resizeWidth = (int) (IMAGE_MAX_WIDTH * mDensity);
		int resizeHeight = (int) (IMAGE_MAX_HEIGHT * mDensity);
		// 沿原图宽高比进行缩放
		if (picWidth > picHeight) {
			picWidth = (picWidth * resizeHeight / picHeight);
			picHeight = resizeHeight;
		} else {
			picHeight = (picHeight * resizeWidth / picWidth);
			picWidth = resizeWidth;
		}

		bm = ThumbnailUtils.extractThumbnail(bm, picWidth, picHeight);
		return bm;
	}

	/**
	 * These accessors expose fields inherited from BaseActivity to objects that hold this
	 * activity, such as the steps built with it.
	 */
	public int getScreenWidth() {
		return mScreenWidth;
	}

	public int getScreenHeight() {
		return mScreenHeight;
	}

	public VCardRequestManager getVCardRequestManager() {
		return mRequestManager;
	}

	public ArrayList<Request> getRequestList() {
		return mRequestList;
	}

}
