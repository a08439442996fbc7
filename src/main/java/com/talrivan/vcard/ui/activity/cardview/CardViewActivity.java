/*
 * Shows one card before it is edited, sent or shared. The card's thumbnail is shown at once, and
 * then up to four cursor loaders fetch its pages, envelope, saved record and bought record; each
 * finished load updates the views and destroys its loader. When pages load, the first page is
 * either composed into an image by a background task or drawn into the GifWebView as an HTML5
 * card. Either path sets gifCompoundPath and the bigImgW/bigImgH size that playback and the card
 * flip reuse. Tapping the envelope or the card swaps which is in front, tracked by canChange.
 * canEditCard depends on both pages and envelope, so it is rerun after each of those loads to
 * choose between the edit button and the share button.
 */
package com.talrivan.vcard.ui.activity.cardview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talrivan.vcard.R;
import com.talrivan.vcard.data.model.Card;
import com.talrivan.vcard.data.model.Envelope;
import com.talrivan.vcard.data.model.Page;
import com.talrivan.vcard.data.model.UserCard;
import com.talrivan.vcard.data.model.UserSaved;
import com.talrivan.vcard.data.model.UserUsed;
import com.talrivan.vcard.data.provider.DbEnvelope;
import com.talrivan.vcard.data.provider.DbPage;
import com.talrivan.vcard.data.provider.DbUserCard;
import com.talrivan.vcard.data.provider.DbUserSaved;
import com.talrivan.vcard.data.provider.util.CursorLoaderFlagManager;
import com.talrivan.vcard.data.provider.util.ProviderCriteria;
import com.talrivan.vcard.data.provider.util.ShareCardHelper;
import com.talrivan.vcard.data.provider.util.SharePrefenceManager;
import com.talrivan.vcard.data.requestmanager.VCardRequestFactory;
import com.talrivan.vcard.ui.activity.BaseActivity;
import com.talrivan.vcard.ui.activity.cardview.editandsend.EditAndSendActivity;
import com.talrivan.vcard.ui.activity.imagefactory.CompoundImage;
import com.talrivan.vcard.ui.dialog.ConnectionErrorDialogFragment;
import com.talrivan.vcard.ui.view.GifWebView;
import com.talrivan.vcard.ui.view.HeaderLayout;
import com.talrivan.vcard.ui.view.ShareCardLayout;
import com.talrivan.vcard.util.Download;
import com.talrivan.vcard.util.PhotoUtils;
import com.talrivan.vcard.util.Util;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * 贺卡预览界面
 */
public class CardViewActivity extends BaseActivity implements
        View.OnClickListener, HeaderLayout.onBackButtonClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, RequestManager.RequestListener,
        ConnectionErrorDialogFragment.ConnectionErrorDialogListener,
        CompoundImage.OnImageCompoundListener,
        CompoundImage.OnHtml5CardLoadedListener, View.OnTouchListener, ShareCardLayout.OnShareCardItemClickListener,
        ShareCardHelper.OnShareCardListener {

    private static final String TAG = CardViewActivity.class.getSimpleName();

    /**
     * Intent extra keys. EXTRA_DATA_CARD is read in onCreate, and the card, pages, envelope and
     * path keys are written into the intent built by the edit-and-send click.
     */
    public static final String EXTRA_DATA_CARD = "com.talrivan.vcard.extra.data.card";
    public static final String EXTRA_DATA_CARD_PAGES = "com.talrivan.vcard.extra.data.card.pages";
    public static final String EXTRA_DATA_CARD_ENVELOPE = "com.talrivan.vcard.extra.data.card.envelope";
    public static final String EXTRA_DATA_CARD_MUSIC = "com.talrivan.vcard.extra.data.card.music";
    public static final String EXTRA_DATA_CARD_PATH = "com.talrivan.vcard.extra.data.card.path";


    /**
     * Its isBought flag is set to 1 in memory when a bought record is found or when unlocking
     * succeeds. That flag is what lets the share click skip the buy dialog.
     */
    private Card card;
    /**
     * Null until the page loader finishes, then holds every page of the card in ascending INDEX
     * order, possibly empty. The first entry drives the preview, the play button and the send
     * path.
     */
    private ArrayList<Page> pages;
    /**
     * Stays null when the card has no envelope id or no envelope row matches it.
     */
    private Envelope envelope;
    private UserCard userCard;
    /**
     * First saved row for this card and user, or null. A non-null value disables the save button
     * for the rest of the screen's life.
     */
    private UserSaved userSaved;
    /**
     * Read from preferences. The empty string stands for "no user", and the save click and the
     * loader queries test for exactly that value.
     */
    private String userId;
    private String userName;

    private ImageView imageViewCard;
    private GifWebView gifWebViewCard;

    private Button buttonEditAndSend;

    private RelativeLayout relativeLayoutCard;
    private RelativeLayout relativeLayoutEnvelope;
    /**
     * Shared params object of the card container. Both flip branches and hideEnvelope change its
     * leftMargin and reapply it.
     */
    private RelativeLayout.LayoutParams cardLayoutParams;
    /**
     * Left margin from the layout, captured in initViews before any flip changes it. It is
     * restored when the card comes back to the front.
     */
    private int cardMarginLeft;

    private Button imageViewPlay;

    /**
     * Bitmap currently shown in imageViewCard. It is replaced by the page load and by compose
     * success, and is recycled in recycle() and before each replacement in onImageCompoundSuccess.
     */
    private Bitmap originalBmp;
    private ImageView imageViewTip;

    private HeaderLayout mHeaderLayout;

    /**
     * True while the envelope is in front. The envelope tap acts only when this is false and the
     * card tap only when it is true, so each tap flips once and then waits for the other.
     */
    private boolean canChange = false;

    /**
     * Starts as the first page's original image address and is later replaced by the composed file
     * path or the HTML5 path. While it is empty, the play button and the replay on flip do
     * nothing.
     */
    private String gifCompoundPath;

    private LinearLayout linearLayoutLoadingCard;

    /**
     * Size handed to gifWebViewCard.setWH on play. It is set from the page size, then overwritten
     * by onImageCompoundSuccess or onHtml5CardLoadingStart, depending on page type.
     */
    private int bigImgW, bigImgH;

    private Button buttonSaved;
    private ImageView imageViewSaved;
    private Button buttonShareCard;

    private LinearLayout linearLayoutShareCardBg;

    protected LinearLayout mLayoutFullScreenMask;
    private ShareCardLayout mShareCardLayout;

    /**
     * Created on each share click. The share and unlock callbacks use it, and they are reached
     * only after that click has shown the panel or the buy dialog.
     */
    private ShareCardHelper shareCardHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_view);

        // Must run before initViews, which reads card.price for the header icon, and before init,
        // which uses the card's thumbnail, envelope id and card id.
        this.card = getIntent().getParcelableExtra(EXTRA_DATA_CARD);

        initViews();

        initEvents();

        init();
    }

    @Override
    protected void onDestroy() {
        // Recycles the bitmap before stopping the web view's GIF, so no view is left drawing a
        // live bitmap after the activity is gone.
        recycle();
        gifWebViewCard.unloadGif();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause leaves the web view visible through hideThumb, so this check is true after a
        // pause during playback. showThumb then puts the static thumbnail and the play button
        // back.
        if (gifWebViewCard.getVisibility() == View.VISIBLE) {
            showThumb();
        }
        //恢复卡片合成页面的操作
        SharePrefenceManager.setCurrentCompoundStep(this, -1);
        // Writes step -1 and an empty photo path into preferences each time this screen returns to
        // the foreground.
        SharePrefenceManager.setTakePhotoPath(this, "");
    }

    @Override
    protected void onPause() {
        // Stops the GIF before hideThumb runs, so nothing keeps playing while the activity is
        // paused.
        gifWebViewCard.unloadGif();
        if (gifWebViewCard.getVisibility() == View.VISIBLE) {
            hideThumb();
        }

        super.onPause();

    }

    private void recycle() {
        if (originalBmp != null && !originalBmp.isRecycled()) {
            originalBmp.recycle();
            originalBmp = null;
        }
    }

    /**
     * Looks up every view and configures the header. It must run before initEvents and init, which
     * use these fields.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initViews() {
        imageViewCard = (ImageView) findViewById(R.id.imageView_card_view_card);
        gifWebViewCard = (GifWebView) findViewById(R.id.imageView_card_view_card_for_play);
        gifWebViewCard.setVisibility(View.GONE);

        buttonEditAndSend = (Button) findViewById(R.id.button_edit_and_send);
        buttonSaved = (Button) findViewById(R.id.button_save);
        buttonShareCard = (Button) findViewById(R.id.button_share_card_send);
        imageViewSaved = (ImageView) findViewById(R.id.imageView_card_view_save_word);

        imageViewTip = (ImageView) findViewById(R.id.imageView_card_view_tip);

        relativeLayoutEnvelope = (RelativeLayout) findViewById(R.id.RelativeLayout_card_view_content_envelope);
        relativeLayoutCard = (RelativeLayout) findViewById(R.id.RelativeLayout_card_view_content_card);

        imageViewPlay = (Button) findViewById(R.id.imageView_card_view_play_card);

        cardLayoutParams = (RelativeLayout.LayoutParams) relativeLayoutCard.getLayoutParams();
        cardMarginLeft = cardLayoutParams.leftMargin;

        mHeaderLayout = (HeaderLayout) findViewById(R.id.card_view_header);
        mHeaderLayout.init(HeaderLayout.HeaderStyle.DEFAULT_TITLE);
        mHeaderLayout.setDefaultTitle("贺卡", null);
        mHeaderLayout.setBackButton(R.drawable.btn_back, this);
        // A priced card starts with the lock icon and a free card with the free icon. The
        // bought-record load may later swap in the unlock icon.
        if (this.card.price > 0) {
            mHeaderLayout.setTitleRightImageButton("贺卡", null, R.drawable.ic_card_lock, null);
        } else {
            mHeaderLayout.setTitleRightImageButton("贺卡", null, R.drawable.ic_card_free, null);
        }

        linearLayoutLoadingCard = (LinearLayout) findViewById(R.id.LinearLayout_card_view_loading_card);

        linearLayoutShareCardBg = (LinearLayout) findViewById(R.id.LinearLayout_share_card_top);

        this.initSendPopWindowViews();
    }

    @Override
    protected void initEvents() {
        relativeLayoutEnvelope.setOnClickListener(this);
        relativeLayoutCard.setOnClickListener(this);
        buttonEditAndSend.setOnClickListener(this);

        buttonSaved.setOnClickListener(this);

        imageViewPlay.setOnClickListener(this);
        gifWebViewCard.setOnClickListener(this);

        buttonShareCard.setOnClickListener(this);
    }

    private void init() {
        //删除以前的图片
        PhotoUtils.deleteImageFile();

        userId = SharePrefenceManager.getUserId(this);

        String url = "http://media.cards.example" + card.thumbnail;
        String imgPath = PhotoUtils.getBigImage(url, this);

        // On OutOfMemoryError, memory is freed through Util.memoryPanic and the decode is tried
        // once more. A second OutOfMemoryError is not caught here.
        try {
            originalBmp = PhotoUtils.getBitmap(imgPath, mScreenWidth, mScreenHeight);
        } catch (OutOfMemoryError e) {
            Util.memoryPanic();
            originalBmp = PhotoUtils.getBitmap(imgPath, mScreenWidth, mScreenHeight);
        }
        imageViewCard.setImageBitmap(originalBmp);

        //获取贺卡页面
        getSupportLoaderManager().initLoader(CursorLoaderFlagManager.GET_PAGE_BY_CARD_ID,
                null, this);

        // With an envelope id of zero or less, no envelope loader starts and the envelope is
        // hidden at once, so envelope stays null.
        if (card.envelopeId > 0) {
            //获取信封
            getSupportLoaderManager().initLoader(CursorLoaderFlagManager.GET_ENVELOPE_BY_ID,
                    null, this);
        } else {
            hideEnvelope();
        }

        //获取收藏记录
        getSupportLoaderManager().initLoader(CursorLoaderFlagManager.GET_USER_SAVED_BY_SAVED_ID_AND_USER_ID,
                null, this);

        //获取购买记录
        getSupportLoaderManager().initLoader(16,
                null, this);
    }

    /**
     * With no envelope, the card stands alone. Its click listener is removed so a tap cannot start
     * a flip, its margin drops to 0, and the picture is fitted inside the view.
     */
    private void hideEnvelope() {
        relativeLayoutEnvelope.setVisibility(View.GONE);
        relativeLayoutCard.setOnClickListener(null);

        cardLayoutParams.leftMargin = 0;
        relativeLayoutCard.setLayoutParams(cardLayoutParams);

        imageViewTip.setVisibility(View.GONE);

        imageViewCard.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Editing is offered when the music can change, or the envelope's stamp can change, or any page is
     * editable. A page is editable if it allows a new picture or written words, or if receiverX or
     * senderX is 0 or more. With no pages and neither of the first two, this is false.
     */
    private boolean canEditCard() {

        // Pages and envelope arrive from separate loaders, so the answer can change as each one
        // finishes. Example: music fixed, no envelope, one page with canChangePic 0, canWriteWord
        // 0, receiverX -1 and senderX -1 gives false, which shows the share button.
        boolean canEdit = true;

        if (card.canChangeMusic == 1) {
        } else {
            if (envelope == null || envelope.canChangeStamp != 1) {
                if (pages != null) {
                    boolean isOK = false;
                    for (Page p : pages) {
                        if (p.canChangePic == 1 ||
                                p.canWriteWord == 1
                                || p.receiverX >= 0 || p.senderX >= 0) {
                            isOK = true;
                            break;
                        }
                    }
                    if (isOK) {

                    } else {
                        canEdit = false;
                    }
                } else {
                    canEdit = false;
                }
            } else {

            }
        }

        return canEdit;
    }

    /**
     * Uses the same page test as canEditCard but never looks at the envelope. A card editable only
     * through its stamp therefore gets false here, and the page load then calls
     * task.setCanEdit(false).
     */
    private boolean canCompoundCard() {

        boolean canEdit = true;

        if (card.canChangeMusic == 1) {
        } else {

            if (pages != null) {
                boolean isOK = false;
                for (Page p : pages) {
                    if (p.canChangePic == 1 ||
                            p.canWriteWord == 1
                            || p.receiverX >= 0 || p.senderX >= 0) {
                        isOK = true;
                        break;
                    }
                }
                if (isOK) {

                } else {
                    canEdit = false;
                }
            } else {
                canEdit = false;
            }
        }

        return canEdit;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The card container and the web view share one branch through fall-through, so
            // tapping a playing card also brings the card back to the front.
            case R.id.RelativeLayout_card_view_content_card:

            case R.id.imageView_card_view_card_for_play:
                // Acts only while the envelope is in front; the flag is cleared first so a second
                // tap during the animation is ignored.
                if (canChange) {
                    canChange = false;


                    // The envelope starts 372 px to the right and slides back to its place over
                    // 350 ms. fillAfter keeps the end state once the animation stops.
                    Animation animationEnvelope = new TranslateAnimation(
                            372f, 0, 0f, 0);
                    animationEnvelope.setFillAfter(true);
                    animationEnvelope.setDuration(350);
                    relativeLayoutEnvelope.startAnimation(animationEnvelope);

                    Animation animation = new TranslateAnimation(372f, 0, 0f,
                            0f);
                    animation.setFillAfter(true);
                    animation.setDuration(350);


                    // The card grows from half to full size over 550 ms, which is longer than its
                    // 350 ms slide, so the scale finishes after the card has arrived.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f);
                    scaleAnimation.setFillAfter(true);
                    scaleAnimation.setDuration(550);
                    // One set plays both: a second startAnimation on the view would replace the first.
                    AnimationSet cardAnimation = new AnimationSet(false);
                    cardAnimation.addAnimation(animation);
                    cardAnimation.addAnimation(scaleAnimation);
                    cardAnimation.setFillAfter(true);
                    relativeLayoutCard.startAnimation(cardAnimation);

                    // Restores the margin captured in initViews, undoing the offset that the
                    // envelope branch applied.
                    cardLayoutParams.leftMargin = cardMarginLeft;

                    relativeLayoutCard.setLayoutParams(cardLayoutParams);

                    relativeLayoutCard.bringToFront();

                    imageViewTip.setImageResource(R.drawable.tip_card_view_envelope);

                    //如果是静态页面,直接预览就可以了
                    if (TextUtils.isEmpty(gifCompoundPath) || pages.get(0).type.equals(Page.PageType.NORMAL)) {

                    } else {
                        gifWebViewCard.loadGif(gifCompoundPath);
                    }
                }
                break;
            case R.id.RelativeLayout_card_view_content_envelope:
                // Sets the flag at once, so this branch runs once until the card is tapped again.
                if (!canChange) {
                    canChange = true;

                    RelativeLayout.LayoutParams layoutParamsEnvelope = (RelativeLayout.LayoutParams) relativeLayoutEnvelope
                            .getLayoutParams();

                    // The card slides in from 372 px to the left while shrinking from full to half
                    // size. Both parts last 550 ms and stay at their end state.
                    Animation animation = new TranslateAnimation(-372f, 0f,
                            0f, 0f);
                    animation.setFillAfter(true);
                    animation.setDuration(550);

                    Animation animationScale = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f);
                    animationScale.setFillAfter(true);
                    animationScale.setDuration(550);
                    AnimationSet cardAnimation = new AnimationSet(false);
                    cardAnimation.addAnimation(animation);
                    cardAnimation.addAnimation(animationScale);
                    cardAnimation.setFillAfter(true);
                    relativeLayoutCard.startAnimation(cardAnimation);

                    // The card sits 15 px right of the envelope's own margin; for example, an
                    // envelope margin of 40 gives a card margin of 55.
                    cardLayoutParams.leftMargin = layoutParamsEnvelope.leftMargin + 15;
                    relativeLayoutCard.setLayoutParams(cardLayoutParams);

                    Animation animationEnvelope = new TranslateAnimation(
                            -372f, 0f, 0f, 0f);
                    animationEnvelope.setFillAfter(true);
                    animationEnvelope.setDuration(550);
                    relativeLayoutEnvelope.startAnimation(animationEnvelope);

                    // Puts the envelope above the card so the envelope is what the user sees.
                    relativeLayoutEnvelope.bringToFront();

                    imageViewTip
                            .setImageResource(R.drawable.tip_card_view_card);
                }
                break;
            case R.id.button_edit_and_send:
                // An editable card opens EditAndSendActivity with an empty UserUsed. Otherwise,
                // the target becomes CardSendActivity and UserUsed is filled with the card id and
                // a local image.
                Intent intent = new Intent(CardViewActivity.this, EditAndSendActivity.class);
                UserUsed userUsed = new UserUsed();
                if (this.canEditCard()) {
                } else {
                    intent = new Intent(CardViewActivity.this, CardSendActivity.class);
                    userUsed.cardId = card.cardId;
                    // Defaults to the thumbnail. A NORMAL or GIF first page swaps in that page's
                    // original image, and any other page type, or no pages, keeps the thumbnail.
                    String path = "http://media.cards.example" + card.thumbnail;
                    if (pages != null && pages.size() > 0) {
                        Page p = pages.get(0);
                        if (p.type.equals(Page.PageType.NORMAL) || p.type.equals(Page.PageType.GIF)) {
                            path = "http://media.cards.example" + pages.get(0).originalUrl;
                        }
                    }
                    // getBigImage maps the image address to the local file path that finalImage
                    // carries to the next screen.
                    userUsed.finalImage = PhotoUtils.getBigImage(path, this);

                    intent.putExtra(EXTRA_DATA_CARD_PATH, path);
                }
                intent.putExtra(EXTRA_DATA_CARD, card);
                intent.putExtra(EXTRA_DATA_CARD_PAGES, pages);
                intent.putExtra(EXTRA_DATA_CARD_ENVELOPE, envelope);
                intent.putExtra("com.talrivan.vcard.extra.data.card.user.send", userUsed);

                startActivity(intent);
                break;
            case R.id.button_save:
                // Saving needs a logged-in user, shown by a non-empty userId.
                if (!"".equals(userId)) {
                    // The local insert comes first. Only if it returns a row uri is the web
                    // service called with action 1 and the button marked and disabled. A null uri
                    // leaves the button active so the user can try again.
                    if (this.userSaved == null) {
                        UserSaved userSaved = new UserSaved();
                        userSaved.userId = Long.parseLong(userId);
                        userSaved.cardId = card.cardId;
                        userSaved.createTime = new Date().getTime();

                        Uri uri = getContentResolver().insert(DbUserSaved.CONTENT_URI, userSaved.toContentValues());

                        if (uri == null) {
                            //TODO 收藏失败
                        } else {
                            callUserSavedCardWS(Long.parseLong(userId), card.cardId, 1);

                            imageViewSaved
                                    .setImageResource(R.drawable.w_saved);
                            buttonSaved.setBackgroundResource(R.drawable.ic_fav_done);
                            // Removing the listener is what blocks a second insert, since
                            // this.userSaved is not set after a save.
                            buttonSaved.setOnClickListener(null);
                        }
                    }
                }
                break;
            case R.id.imageView_card_view_play_card:

                // Playback needs a path from the page load or from composing. A GIF page plays
                // with loadGif(path), and any other type uses loadGif(path, false).
                if (!TextUtils.isEmpty(gifCompoundPath)) {
                    if (pages.get(0).type == Page.PageType.GIF) {
                        //合成GIF
                        if (!new File(gifCompoundPath).exists()) {
                            // onClick already runs on the UI thread, and runOnUiThread runs the
                            // task at once in that case. gifCompoundPath is therefore the new
                            // composed path by the time loadGif reads it.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    CompoundImage cimg = new CompoundImage(
                                            CardViewActivity.this, pages.get(0), "",
                                            userName, "", card.description, "",
                                            mDensity);
                                    gifCompoundPath = cimg.drawGif();
                                }
                            });
                        }
                        gifWebViewCard.loadGif(gifCompoundPath);
                        gifWebViewCard.setWH(bigImgW, bigImgH);
                        gifWebViewCard.setBackgroundResource(R.drawable.transparent);
                        imageViewCard.setVisibility(View.GONE);
                        gifWebViewCard.setVisibility(View.VISIBLE);

                        imageViewPlay.setVisibility(View.GONE);
                    } else {
                        gifWebViewCard.loadGif(gifCompoundPath, false);
                        gifWebViewCard.setWH(bigImgW, bigImgH);
                        gifWebViewCard.setBackgroundResource(R.drawable.transparent);
                        imageViewCard.setVisibility(View.GONE);
                        gifWebViewCard.setVisibility(View.VISIBLE);

                        imageViewPlay.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.button_share_card_send:
                // A priced card that is not bought opens the buy dialog; onOpenCardSuccess later
                // marks it bought. Otherwise, a UserUsed is built with the same image choice as
                // the send path, and the share panel slides in.
                shareCardHelper = ShareCardHelper.getInstance(this, mRequestManager, mRequestList);
                shareCardHelper.init(card, "");
                shareCardHelper.setOnShareCardListener(this);
                if (card.price > 0 && card.isBought == 0) {
                    shareCardHelper.showBuyCardDialog();
                } else {
                    UserUsed userUsedSend = new UserUsed();
                    userUsedSend.cardId = card.cardId;
                    String path = "http://media.cards.example" + card.thumbnail;
                    if (pages != null && pages.size() > 0) {
                        Page p = pages.get(0);
                        if (p.type.equals(Page.PageType.NORMAL) || p.type.equals(Page.PageType.GIF)) {
                            path = "http://media.cards.example" + pages.get(0).originalUrl;
                        }
                    }
                    userUsedSend.finalImage = PhotoUtils.getBigImage(path, this);
                    shareCardHelper.resetUserUsed(userUsedSend);
                    showSendPopWindow();
                }

                break;
        }
    }

    @Override
    public void onBackButtonClick() {
        finish();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        CursorLoader loader = null;
        if (id == CursorLoaderFlagManager.GET_PAGE_BY_CARD_ID) {
            ProviderCriteria criteria = new ProviderCriteria();
            criteria.addSortOrder(DbPage.Columns.INDEX, true);
            criteria.addEq(DbPage.Columns.CARD_ID, card.cardId);

            loader = new CursorLoader(this, DbPage.CONTENT_URI, DbPage.PROJECTION,
                    criteria.getWhereClause(), criteria.getWhereParams(),
                    criteria.getOrderClause());
        } else if (id == CursorLoaderFlagManager.GET_USER_SAVED_BY_SAVED_ID_AND_USER_ID) {
            ProviderCriteria criteria = new ProviderCriteria();
            criteria.addSortOrder(DbUserSaved.Columns.CARD_ID, true);
            criteria.addEq(DbUserSaved.Columns.CARD_ID, card.cardId);
            // Long.parseLong throws on an empty string, so an empty id queries user 0. The userId
            // field stays empty, so the save guard still sees that no user is logged in.
            criteria.addEq(DbUserSaved.Columns.USER_ID, "".equals(userId) ? 0 : Long.parseLong(userId));
            loader = new CursorLoader(this, DbUserSaved.CONTENT_URI, DbUserSaved.PROJECTION,
                    criteria.getWhereClause(), criteria.getWhereParams(),
                    criteria.getOrderClause());
        } else if (id == CursorLoaderFlagManager.GET_ENVELOPE_BY_ID) {
            ProviderCriteria criteria = new ProviderCriteria();
            criteria.addSortOrder(DbEnvelope.Columns.ENVELOPE_ID, true);
            criteria.addEq(DbEnvelope.Columns.ENVELOPE_ID, card.envelopeId);

            loader = new CursorLoader(this, DbEnvelope.CONTENT_URI, DbEnvelope.PROJECTION,
                    criteria.getWhereClause(), criteria.getWhereParams(),
                    criteria.getOrderClause());
        } else if (id == 16) {
            ProviderCriteria criteria = new ProviderCriteria();
            criteria.addSortOrder(DbUserCard.Columns.CARD_ID, true);
            criteria.addEq(DbUserCard.Columns.CARD_ID, card.cardId);
            criteria.addEq(DbUserCard.Columns.USER_ID, "".equals(userId) ? 0 : Long.parseLong(userId));
            loader = new CursorLoader(this, DbUserCard.CONTENT_URI, DbUserCard.PROJECTION,
                    criteria.getWhereClause(), criteria.getWhereParams(),
                    criteria.getOrderClause());
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // Dispatches on the loader id. Each branch reads what it needs and then destroys its
        // loader, so each result is handled once and later provider changes trigger no callback.
        int id = loader.getId();

        if (id == CursorLoaderFlagManager.GET_PAGE_BY_CARD_ID) {
            // firstPage is the first row in ascending INDEX order; every row, including the first,
            // goes into pages.
            Page page, firstPage = null;
            pages = new ArrayList<Page>();
            while (cursor.moveToNext()) {
                page = Page.convertCursorToPage(cursor);

                if (firstPage == null) {
                    firstPage = page;
                }
                pages.add(page);
            }
            // Without a first page that has an original image, no composing or HTML5 drawing
            // starts and the loading view is simply hidden.
            if (firstPage != null
                    && !TextUtils.isEmpty(firstPage.originalUrl)) {

                // Page size times density; for example, a 300×400 page at density 2 gives 600×800.
                // This holds only until a compose or HTML5 callback overwrites it.
                bigImgW = (int) (firstPage.pageW * mDensity);
                bigImgH = (int) (firstPage.pageH * mDensity);

                // Prefers the user's sign name and falls back to the plain user name when the sign
                // name is empty.
                userName = SharePrefenceManager.getUserSignName(this);
                if (userName.equals("")) {
                    userName = SharePrefenceManager.getUserName(this);
                }

                final String sender = userName;
                final String word = card.description;// 贺卡上的祝福语是贺卡自带的
                final String gifWord = "";
                final String receiverWord = "";
                // Order is receiver, sender, GIF words, then card description. The compose task
                // and the HTML5 CompoundImage both read the words in these positions.
                final String[] words = {receiverWord, sender, gifWord, word};

                final String url = firstPage.originalUrl;

                // NORMAL and GIF pages show the original image at once and compose in a background
                // task. onImageCompoundSuccess or onImageCompoundError then follows.
                if (firstPage.type.equals(Page.PageType.NORMAL) || firstPage.type.equals(Page.PageType.GIF)) {
                    String imgPath = "http://media.cards.example" + url;
                    String path = PhotoUtils.getBigImage(imgPath, this);

                    try {
                        originalBmp = PhotoUtils.getBitmap(path, mScreenWidth, mScreenHeight);
                    } catch (OutOfMemoryError e) {
                        Util.memoryPanic();
                        originalBmp = PhotoUtils.getBitmap(path, mScreenWidth, mScreenHeight);
                    }
                    imageViewCard.setImageBitmap(originalBmp);

                    // canCompoundCard can already read the new pages list here, because pages was
                    // filled above.
                    CompoundImage.CompoundImageTask task = new CompoundImage.CompoundImageTask(this, firstPage, mDensity, this);
                    if(!this.canCompoundCard()){
                        task.setCanEdit(false);
                    }
                    task.execute(words);

                } else {
                    // Any other page type is drawn as an HTML5 card in the web view, with the size
                    // taken from onHtml5CardLoadingStart. The thumbnail is also downloaded with no
                    // listener attached.
                    final Page coverPage = firstPage;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            gifWebViewCard.getSettings().setAppCacheEnabled(false);// 不使用缓存
                            CompoundImage cimg = new CompoundImage(CardViewActivity.this,
                                    coverPage, words[0], words[1],
                                    words[2], words[3], "", mDensity);
                            cimg.setHtml5CardListener(CardViewActivity.this);
                            cimg.setHtml5CardView(gifWebViewCard);
                            cimg.drawHtml5Card();

                            //加载缩略图
                            Download download = new Download(CardViewActivity.this, null);
                            String imgPath = "http://media.cards.example" + card.thumbnail;
                            String[] params = {imgPath};
                            download.execute(params);

                        }
                    });
                }
                //原图相对路径添加
                if (url.startsWith("/"))
                    gifCompoundPath = "http://media.cards.example" + firstPage.originalUrl;
                else
                    gifCompoundPath = "http://media.cards.example" + File.separator + firstPage.originalUrl;
            } else {
                linearLayoutLoadingCard.setVisibility(View.GONE);
            }
            // The play button only makes sense for a moving page, so it is hidden when there is no
            // page or the first page is NORMAL.
            if (firstPage == null || firstPage.type.equals(Page.PageType.NORMAL))
                imageViewPlay.setVisibility(View.GONE);

            // Editable cards show only the edit button, and others show the share bar. The
            // envelope branch repeats this because either load can be the last to change the
            // answer.
            if(canEditCard()){
                linearLayoutShareCardBg.setVisibility(View.GONE);
                buttonShareCard.setVisibility(View.GONE);
                buttonEditAndSend.setVisibility(View.VISIBLE);
            }else{
                linearLayoutShareCardBg.setVisibility(View.VISIBLE);
                buttonShareCard.setVisibility(View.VISIBLE);
                buttonEditAndSend.setVisibility(View.GONE);
            }

            getSupportLoaderManager().destroyLoader(CursorLoaderFlagManager.GET_PAGE_BY_CARD_ID);
        } else if (id == CursorLoaderFlagManager.GET_USER_SAVED_BY_SAVED_ID_AND_USER_ID) {
            // Reads at most the first row; the break stops after one.
            userSaved = null;
            while (cursor.moveToNext()) {
                userSaved = UserSaved.convertCursorToUserSaved(cursor);
                break;
            }

            if (userSaved != null) {
                imageViewSaved.setImageResource(R.drawable.w_saved);
                buttonSaved.setBackgroundResource(R.drawable.ic_fav_done);
                buttonSaved.setOnClickListener(null);
            }
            getSupportLoaderManager().destroyLoader(CursorLoaderFlagManager.GET_USER_SAVED_BY_SAVED_ID_AND_USER_ID);
        } else if (id == CursorLoaderFlagManager.GET_ENVELOPE_BY_ID) {
            envelope = null;
            while (cursor.moveToNext()) {
                envelope = Envelope.convertCursorToEnvelope(cursor);
                break;
            }
            // An envelope id that matches no row is treated like having no envelope at all.
            if (envelope == null) {
                hideEnvelope();
            }

            if(canEditCard()){
                linearLayoutShareCardBg.setVisibility(View.GONE);
                buttonShareCard.setVisibility(View.GONE);
                buttonEditAndSend.setVisibility(View.VISIBLE);
            }else{
                linearLayoutShareCardBg.setVisibility(View.VISIBLE);
                buttonShareCard.setVisibility(View.VISIBLE);
                buttonEditAndSend.setVisibility(View.GONE);
            }

            getSupportLoaderManager().destroyLoader(CursorLoaderFlagManager.GET_ENVELOPE_BY_ID);
        } else if (id == 16) {
            userCard = null;
            while (cursor.moveToNext()) {
                userCard = UserCard.convertCursorToUserCard(cursor);
                break;
            }
            // Any bought record marks the card bought in memory and switches the header to the
            // unlock icon.
            if (userCard != null) {
                card.isBought = 1;
                mHeaderLayout.setTitleRightImageButton("贺卡", null, R.drawable.ic_unlock, null);
            }
            // A card still locked gets the lock drawable at the right end of the share button,
            // sized to its own minimum bounds.
            if (card.price > 0 && card.isBought == 0) {
                Drawable leftDrawable = getResources().getDrawable(R.drawable.ic_share_card_lock);
                leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
                buttonShareCard.setCompoundDrawables(null, null, leftDrawable, null);
            }
            getSupportLoaderManager().destroyLoader(16);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void connectionErrorDialogCancel(Request request) {
    }

    @Override
    public void connectionErrorDialogRetry(Request request) {
    }

    /**
     * All three error callbacks only drop the request from mRequestList; the save made locally is
     * kept.
     */
    @Override
    public void onRequestConnectionError(Request request, int statusCode) {
        if (mRequestList.contains(request)) {
            mRequestList.remove(request);
        }
    }

    @Override
    public void onRequestCustomError(Request request, Bundle bundle) {
        if (mRequestList.contains(request)) {
            mRequestList.remove(request);
        }
    }

    @Override
    public void onRequestDataError(Request request) {
        if (mRequestList.contains(request)) {
            setProgressBarIndeterminateVisibility(false);
            mRequestList.remove(request);
        }
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        // Reacts only to requests this screen tracks in mRequestList, and shows the save-success
        // message for any of them.
        if (mRequestList.contains(request)) {
            setProgressBarIndeterminateVisibility(false);
            mRequestList.remove(request);

            showCustomToast("收藏成功");
        }
    }

    //收藏贺卡
    private void callUserSavedCardWS(long userId, long cardId, int action) {
        // Adds the request to mRequestList so the listener callbacks above recognise and remove
        // it.
        Request request;
        request = VCardRequestFactory.getUserSavedCardRequest(userId, cardId, action);
        mRequestManager.execute(request, this);
        mRequestList.add(request);
    }

    @Override
    public void onImageCompoundStart() {

    }

    @Override
    public void onImageCompoundError() {
        linearLayoutLoadingCard.setVisibility(View.GONE);
    }

    /**
     * Replaces the shown image with the composed file. Example on a 1080×1920 screen at density 3:
     * a 400×600 result gives 800×1200, under the limits of 1080−210=870 and 1920−510=1410, so it
     * is kept. If either side is over its limit, both sides take the limits, so the ratio can
     * change.
     */
    @Override
    public void onImageCompoundSuccess(String path) {
        if (originalBmp != null && !originalBmp.isRecycled()) {
            originalBmp.recycle();
            originalBmp = null;
        }

        linearLayoutLoadingCard.setVisibility(View.GONE);

        originalBmp = BitmapFactory.decodeFile(path);
        bigImgW = originalBmp.getWidth() * 2;
        bigImgH = originalBmp.getHeight() * 2;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int adaptWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 70, dm);
        // imageView的左右padding,卡片宽度
        int maxW = mScreenWidth - adaptWidth ; // 设备宽
        int padding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 170, dm);
        int maxH = mScreenHeight - padding ;// 卡片区域高
        if (bigImgW > maxW || bigImgH > maxH) {
            bigImgW = maxW;
            bigImgH = maxH;
        }
        Log.d(TAG, "bigImgW: " + bigImgW + "|" + "bigImgH: " + bigImgH + "|result:" + path);
        imageViewCard.setImageBitmap(originalBmp);

        // Playback and the card-flip replay now use the composed file instead of the page's
        // original address.
        this.gifCompoundPath =path;

    }

    /**
     * Shows the web view and hides both the play button and the loading view. onHtml5CardLoaded
     * and onPause use it.
     */
    public void hideThumb() {
        gifWebViewCard.setVisibility(View.VISIBLE);
        imageViewPlay.setVisibility(View.GONE);
        linearLayoutLoadingCard.setVisibility(View.GONE);
    }

    /**
     * Shows the static image and the play button and hides the web view. onResume uses it.
     */
    public void showThumb() {
        imageViewCard.setVisibility(View.VISIBLE);
        gifWebViewCard.setVisibility(View.GONE);

        imageViewPlay.setVisibility(View.VISIBLE);

        linearLayoutLoadingCard.setVisibility(View.GONE);
    }

    //html5加载结束
    @Override
    public void onHtml5CardLoadedFinished(String path) {
        gifCompoundPath = path;
    }

    //html5加载开始
    @Override
    public int[] onHtml5CardLoadingStart() {
        linearLayoutLoadingCard.setVisibility(View.GONE);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int adaptWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20, dm);
        // imageView的左右padding,卡片宽度
        bigImgW = mScreenWidth - adaptWidth;
        // 设备宽
        int adaptHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 120, dm);
        // 卡片区域高
        bigImgH = mScreenHeight - adaptHeight;
        Log.d(TAG, "adaptWidth: " + adaptWidth + " | bigImgW: " + bigImgW + " | bigImgH: "  + bigImgH);
        return new int[] { bigImgW, bigImgH };
    }

    @Override
    public void onHtml5CardLoaded() {
        hideThumb();
    }

    public void initSendPopWindowViews() {
        //全屏遮罩
        mLayoutFullScreenMask = (LinearLayout) findViewById(R.id.fullscreen_mask);
        //发送弹层
        mShareCardLayout = (ShareCardLayout) this.findViewById(R.id.edit_share_card);
    }

    /**
     * Listeners are attached on show and removed on hide, so a hidden panel cannot react to taps
     * or items.
     */
    protected void showSendPopWindow() {

        mLayoutFullScreenMask.setOnTouchListener(this);
        mShareCardLayout.setOnShareCardItemClickListener(this);

        mLayoutFullScreenMask.setEnabled(true);
        mShareCardLayout.setEnabled(true);
        //效果
        Animation pushDownInAnimation = AnimationUtils.loadAnimation(this,
                R.anim.push_down_in);
        mShareCardLayout.setAnimation(pushDownInAnimation);
        mShareCardLayout.setVisibility(View.VISIBLE);
        mLayoutFullScreenMask.setVisibility(View.VISIBLE);
    }

    protected void hideSendPopWindow() {
        // Runs only while the panel is shown, so repeated close taps or mask touches do nothing.
        if (null != mShareCardLayout && mShareCardLayout.isShown()) {
            Log.d("EDITANDSENDACTIVITY", "hideSendPopWindow");
            mLayoutFullScreenMask.setEnabled(false);

            mLayoutFullScreenMask.setOnTouchListener(null);
            mShareCardLayout.setOnShareCardItemClickListener(null);

            mShareCardLayout.setEnabled(false);

            // The mask disappears at once while the panel plays its exit animation with an
            // anticipate interpolator before it is marked gone.
            mLayoutFullScreenMask.setVisibility(View.GONE);

            Animation pushDownOutAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.push_down_out);
            pushDownOutAnimation
                    .setInterpolator(AnimationUtils
                            .loadInterpolator(
                                    this,
                                    android.R.anim.anticipate_interpolator));
            mShareCardLayout.setAnimation(pushDownOutAnimation);

            mShareCardLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each share item hands the ordinal of its ShareCardType to shareCard, and results come back
     * through the share callbacks below.
     */
    @Override
    public void onShareCardWeichatClick() {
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
        this.hideSendPopWindow();
    }

    @Override
    public void onLoadShareDataStart() {
        // The loading dialog opens here and is closed by the error, success, cancel, app-check and
        // unsupported-type callbacks. Data-load success leaves it open for the share itself.
        this.showLoadingDialog("开始分享ING,请等待!");
    }

    @Override
    public void onLoadShareDataSuccess() {

    }

    @Override
    public void onLoadShareDataError() {
        this.dismissLoadingDialog();
        this.showCustomToast("网络好像有问题，无法发送!");
    }

    @Override
    public void onShareCardStart(String plateContent) {
    }

    @Override
    public void onShareCardSuccess(String plateContent) {
        this.dismissLoadingDialog();
        this.showCustomToast("此贺卡通过" + plateContent + "分享成功!");
    }

    @Override
    public void onShareCardCancel(String plateContent) {
        this.dismissLoadingDialog();
        this.showCustomToast("此贺卡通过" + plateContent + "分享取消!");
    }

    @Override
    public void onShareCardError(String plateContent) {
        this.dismissLoadingDialog();
        this.showCustomToast("此贺卡通过" + plateContent + "分享失败!");
    }

    @Override
    public void onCheckThirdPartValid(String msg) {
        this.dismissLoadingDialog();
        this.showCustomToast(msg + "未安装或版本过低!");
    }

    @Override
    public void onNoSupportShareType(String name) {

        this.dismissLoadingDialog();

        this.showCustomToast("此贺卡不支持通过" + name + "分享!");
    }

    @Override
    public void onShareCardSaveSuccess() {
        this.showCustomToast("保存成功");
    }

    @Override
    public void onOpenCardSuccess() {
        // Marking the card bought lets the next share click skip the buy dialog. The share button
        // then gets a non-lock drawable in place of the lock.
        this.card.isBought =1;
        //解锁贺卡
        this.showCustomToast("贺卡解锁成功");
        Drawable leftDrawable = getResources().getDrawable(R.drawable.ic_share_card_up);
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        buttonShareCard.setCompoundDrawables(null, null, leftDrawable, null);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.fullscreen_mask:
                // A finger down anywhere on the mask closes the panel. Returning false leaves the
                // event unconsumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.d("StepCompound", "HIDE POPUPWINDOW");
                    this.hideSendPopWindow();
                }

                break;
        }
        return false;
    }
}
