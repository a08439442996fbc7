/*
 * Builds a share panel by inflating a layout resource into this LinearLayout, sizing nine share
 * items to about a third of the screen width each, and turning their taps into calls on one
 * listener interface. The constructors run init, which inflates, then finds and sizes the views in
 * initViews, then attaches this class as click handler in initEvents. That order matters because
 * initEvents uses the fields that initViews fills. onClick maps each view id to one listener
 * method, and with no listener set, taps do nothing.
 */
package com.talrivan.vcard.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talrivan.vcard.R;

public class ShareCardLayout extends LinearLayout implements android.view.View.OnClickListener {
    private Context context;
    private LayoutInflater mInflater;

    private LinearLayout mLinearLayoutLeftShareCardWechat;
    private LinearLayout mLinearLayoutShareCardWechatQuan;
    private LinearLayout mLinearLayoutShareCardWeibo;
    private LinearLayout mLinearLayoutShareCardQQ;
    private LinearLayout mLinearLayoutShareCardQZone;
    private LinearLayout mLinearLayoutShareCardTC;
    private LinearLayout mLinearLayoutShareCardEmail;
    private LinearLayout mLinearLayoutShareCardSms;
    private LinearLayout mLinearLayoutShareCardSave;
    private Button mButtonClose;
    private View mShareCardLayout;



    // 创建回调接口 分享点击
    public interface OnShareCardItemClickListener {
        /**
         * Each method matches one tappable view in the inflated layout; this class only reports
         * the tap, and the host decides what sharing or closing means.
         */
        void onShareCardWeichatClick();
        void onShareCardWeichatQuanClick();
        void onShareCardWeiboClick();
        void onShareCardQQClick();
        void onShareCardQzoneClick();
        void onShareCardTCClick();
        void onShareCardEmailClick();
        void onShareCardSmsClick();
        void onShareCardSaveClick();
        void onShareCardCloseClick();
    }
    // 创建回调接口实例
    private OnShareCardItemClickListener itemClickListener;

    /**
     * Both constructors run the same init, so the panel is built whether it is created in code or
     * from XML.
     */
    public ShareCardLayout(Context context) {
        super(context);
        init(context);
    }

    public ShareCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context){
        this.context = context;
        mInflater = LayoutInflater.from(context);
        // Inflated with a null root, so the layout_ attributes on the resource's root view are
        // ignored; addView then gives it this LinearLayout's default layout parameters.
        mShareCardLayout = mInflater.inflate(R.layout.common_dialog_share_card, null);
        this.addView(mShareCardLayout);
        initViews();
        initEvents();
    }

    public void initViews(){
        /**屏幕宽度*/
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        // Widths come from the full display width in pixels, not from this view's measured width,
        // so the items are sized before any layout pass.
        int screenWidth = dm.widthPixels;
        int borderWidth = 5;
        // The 5 is in dp and is converted to pixels for this display's density.
        borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderWidth, dm);
        // Integer division drops any remainder. E.g. a 1080 px screen at density 3 gives a 15 px
        // border and an item width of (1080 - 15) / 3 = 355 px.
        int itemWidth = (screenWidth - borderWidth) / 3;

        //微信
        mLinearLayoutLeftShareCardWechat = (LinearLayout) this.findViewByShareCardId(R.id.LinearLayout_share_card_wechat);
        // The cast requires each item to sit directly in a RelativeLayout in the inflated layout;
        // any other parent type throws ClassCastException. Setting the params back is what applies
        // the new width.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLinearLayoutLeftShareCardWechat.getLayoutParams();
        params.width = itemWidth;
        mLinearLayoutLeftShareCardWechat.setLayoutParams(params);

        //微信朋友圈
        mLinearLayoutShareCardWechatQuan = (LinearLayout) this.findViewByShareCardId(R.id.LinearLayout_share_card_wechat_quan);
        // Same width rule as the first item; all nine items are handled identically.
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mLinearLayoutShareCardWechatQuan.getLayoutParams();
        params1.width = itemWidth;
        mLinearLayoutShareCardWechatQuan.setLayoutParams(params1);

        //微博
        mLinearLayoutShareCardWeibo = (LinearLayout) this.findViewByShareCardId(R.id.LinearLayout_share_card_weibo);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) mLinearLayoutShareCardWeibo.getLayoutParams();
        params2.width = itemWidth;
        mLinearLayoutShareCardWeibo.setLayoutParams(params2);

        //qq
        mLinearLayoutShareCardQQ = (LinearLayout) this.findViewByShareCardId(R.id.LinearLayout_share_card_qq);
        RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) mLinearLayoutShareCardQQ.getLayoutParams();
        params3.width = itemWidth;
        mLinearLayoutShareCardQQ.setLayoutParams(params3);

        //qq空间
        mLinearLayoutShareCardQZone = (LinearLayout) this.findViewByShareCardId(R.id.LinearLayout_share_card_qzone);
        RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) mLinearLayoutShareCardQZone.getLayoutParams();
        params4.width = itemWidth;
        mLinearLayoutShareCardQZone.setLayoutParams(params4);

        //TC官网名片
        mLinearLayoutShareCardTC = (LinearLayout) this.findViewByShareCardId(R.id.LinearLayout_share_card_tc);
        RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) mLinearLayoutShareCardTC.getLayoutParams();
        params5.width = itemWidth;
        mLinearLayoutShareCardTC.setLayoutParams(params5);

        //电子邮件
        mLinearLayoutShareCardEmail = (LinearLayout) this.findViewByShareCardId(R.id.LinearLayout_share_card_email);
        RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) mLinearLayoutShareCardEmail.getLayoutParams();
        params6.width = itemWidth;
        mLinearLayoutShareCardEmail.setLayoutParams(params6);

        //短信
        mLinearLayoutShareCardSms = (LinearLayout) this.findViewByShareCardId(R.id.LinearLayout_share_card_sms);
        RelativeLayout.LayoutParams params7 = (RelativeLayout.LayoutParams) mLinearLayoutShareCardSms.getLayoutParams();
        params7.width = itemWidth;
        mLinearLayoutShareCardSms.setLayoutParams(params7);

        //保存本地
        mLinearLayoutShareCardSave = (LinearLayout) this.findViewByShareCardId(R.id.LinearLayout_share_card_save);
        RelativeLayout.LayoutParams params8 = (RelativeLayout.LayoutParams) mLinearLayoutShareCardSave.getLayoutParams();
        params8.width = itemWidth;
        mLinearLayoutShareCardSave.setLayoutParams(params8);


        //关闭按钮
        mButtonClose = (Button) this.findViewByShareCardId(R.id.button_share_card_close);
    }

    /**
     * Registers this one object as click handler for all ten views, so onClick has to tell them
     * apart by id. The close button keeps the size given in the layout.
     */
    public void initEvents(){
        mLinearLayoutLeftShareCardWechat.setOnClickListener(this);
        mLinearLayoutShareCardWechatQuan.setOnClickListener(this);
        mLinearLayoutShareCardWeibo.setOnClickListener(this);
        mLinearLayoutShareCardQQ.setOnClickListener(this);
        mLinearLayoutShareCardQZone.setOnClickListener(this);
        mLinearLayoutShareCardTC.setOnClickListener(this);
        mLinearLayoutShareCardEmail.setOnClickListener(this);
        mLinearLayoutShareCardSms.setOnClickListener(this);
        mLinearLayoutShareCardSave.setOnClickListener(this);
        mButtonClose.setOnClickListener(this);
    }

    /**
     * Null is accepted and makes every tap a no-op, since onClick checks for null before each
     * call. Only one listener is kept, and a new one replaces the old.
     */
    public void setOnShareCardItemClickListener(OnShareCardItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    /** 对findViewByID进行封装 */
    public View findViewByShareCardId(int id) {
        // Searches only inside the inflated share layout, so ids must belong to that resource; an
        // id not found there yields null.
        return mShareCardLayout.findViewById(id);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view; an id with no case leaves the switch without
        // any call.
        switch (v.getId()){
            //关闭
            case R.id.button_share_card_close:
                // The close case only notifies the listener; nothing here hides or removes the
                // panel, so the host has to do that.
                if(itemClickListener != null){
                    itemClickListener.onShareCardCloseClick();
                }
                break;
            //微信
            case R.id.LinearLayout_share_card_wechat:
                // Every branch repeats the same null check, so the listener can be set or cleared
                // at any time between taps.
                if(itemClickListener != null){
                    itemClickListener.onShareCardWeichatClick();
                }
                break;
            //微信朋友圈
            case R.id.LinearLayout_share_card_wechat_quan:
                if(itemClickListener != null){
                    itemClickListener.onShareCardWeichatQuanClick();
                }
                break;
            //微博
            case R.id.LinearLayout_share_card_weibo:
                if(itemClickListener != null){
                    itemClickListener.onShareCardWeiboClick();
                }
                break;
            //qq
            case R.id.LinearLayout_share_card_qq:
                if(itemClickListener != null){
                    itemClickListener.onShareCardQQClick();
                }
                break;
            //qq空间
            case R.id.LinearLayout_share_card_qzone:
                if(itemClickListener != null){
                    itemClickListener.onShareCardQzoneClick();
                }
                break;
            //TC官网名片
            case R.id.LinearLayout_share_card_tc:
                if(itemClickListener != null){
                    itemClickListener.onShareCardTCClick();
                }
                break;
            //电子邮件
            case R.id.LinearLayout_share_card_email:
                if(itemClickListener != null){
                    itemClickListener.onShareCardEmailClick();
                }
                break;
            //短信
            case R.id.LinearLayout_share_card_sms:
                if(itemClickListener != null){
                    itemClickListener.onShareCardSmsClick();
                }
                break;
            //存为本地
            case R.id.LinearLayout_share_card_save:
                if(itemClickListener != null){
                    itemClickListener.onShareCardSaveClick();
                }
                break;
        }
    }
}
