/*
 * Shows a popup with four card re-edit options (change the portrait, write the wish words, pick
 * music, change the stamp), inflated from include_dialog_reedit_card with an alpha animation.
 * initViews fills the four view fields, and initEvents routes their taps to onClick. onClick
 * forwards each tap to the registered listener and then dismisses the popup. The hide methods let
 * a caller drop options that don't apply; they and initEvents need initViews to have run first.
 */
package com.talrivan.vcard.ui.popupwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.talrivan.vcard.R;
import com.talrivan.vcard.ui.view.VCardTextView;

public class CardReEditPopupWindow extends BasePopupWindow implements View.OnClickListener {

    /**
     * May be null; taps then only dismiss the popup.
     */
    private onReEditPopupItemClickListener mOnReEditPopupItemClickListener;
    private VCardTextView mHtvChangePortrait, mHtvWriteWishword, mHtvSelectMusic, mHtvChangeStamp;

    public CardReEditPopupWindow(Context context, int width, int height) {
        super(LayoutInflater.from(context).inflate(R.layout.include_dialog_reedit_card,null), width, height);
        setAnimationStyle(R.style.Popup_Animation_Alpha);
    }

    /**
     * Implemented by the popup's owner; each method matches one option and is called before the
     * popup dismisses.
     */
    public interface onReEditPopupItemClickListener {
        public void onChangePortraitClick();
        public void onWriteWishwordClick();
        public void onSelectMusicClick();
        public void onChangeStampClick();
    }
    
    @Override
    public void initViews() {
        mHtvChangePortrait = (VCardTextView) findViewById(R.id.dialog_reedit_htv_change_portrait);
        mHtvWriteWishword = (VCardTextView) findViewById(R.id.dialog_reedit_htv_write_wishword);
        // This id must match the one in onClick's case label for the music tap to be forwarded.
        mHtvSelectMusic = (VCardTextView) findViewById(R.id.dialog_reedut_htv_select_music);
        mHtvChangeStamp = (VCardTextView) findViewById(R.id.dialog_reedit_htv_change_stamp);
    }

    @Override
    public void init() {
        
    }

    @Override
    public void initEvents() {
        mHtvChangePortrait.setOnClickListener(this);
        mHtvWriteWishword.setOnClickListener(this);
        mHtvSelectMusic.setOnClickListener(this);
        mHtvChangeStamp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_reedit_htv_change_portrait:
                if (null != mOnReEditPopupItemClickListener) {
                    mOnReEditPopupItemClickListener.onChangePortraitClick();
                }
                break;
            case R.id.dialog_reedit_htv_write_wishword:
                if (null != mOnReEditPopupItemClickListener) {
                    mOnReEditPopupItemClickListener.onWriteWishwordClick();
                }
                break;
            case R.id.dialog_reedut_htv_select_music:
                if (null != mOnReEditPopupItemClickListener) {
                    mOnReEditPopupItemClickListener.onSelectMusicClick();
                }
                break;
            case R.id.dialog_reedit_htv_change_stamp:
                if (null != mOnReEditPopupItemClickListener) {
                    mOnReEditPopupItemClickListener.onChangeStampClick();
                }
                break;
            default:
                break;
        }
        // Reached for every click, including ids with no case, so any tap closes the popup.
        dismiss();
    }
    
    /**
     * Replaces any earlier listener; passing null turns the options into plain dismiss buttons.
     */
    public void setOnReEditPopupItemClickListener(onReEditPopupItemClickListener onReEditPopupItemClickListener) {
        this.mOnReEditPopupItemClickListener = onReEditPopupItemClickListener;
    }
    
    /**
     * View.GONE takes the option out of the layout, so the remaining options close up rather than
     * leaving a gap.
     */
    public void hideChangePortrait() {
        mHtvChangePortrait.setVisibility(View.GONE);
    }
    
    public void hideWriteWishword() {
        mHtvWriteWishword.setVisibility(View.GONE);
    }
    
    public void hideSelectMusic() {
        mHtvSelectMusic.setVisibility(View.GONE);
    }
    
    public void hideChangeStamp() {
        mHtvChangeStamp.setVisibility(View.GONE);
    }
}
