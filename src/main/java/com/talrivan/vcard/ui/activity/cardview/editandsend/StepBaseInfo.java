/*
 * Runs the first step of the edit-and-send flow, collecting receiver, sender and wish-word text
 * for a card. initViews queries the card's pages from the DbPage provider. It enables each field
 * only when the first returned page has coordinates for it, prefills the sender from saved
 * preferences, and takes the wish-word limit from all pages. initEvents then registers this class
 * as the wish-word TextWatcher, which trims over-long text and refreshes the remaining-count
 * label. doNext hides the keyboard, saves the sender name and passes control to the next-action
 * listener.
 */
package com.talrivan.vcard.ui.activity.cardview.editandsend;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.talrivan.vcard.R;
import com.talrivan.vcard.data.model.Card;
import com.talrivan.vcard.data.model.Page;
import com.talrivan.vcard.data.provider.DbPage;
import com.talrivan.vcard.data.provider.util.SharePrefenceManager;
import com.talrivan.vcard.ui.view.VCardTextView;

public class StepBaseInfo extends EditAndSendStep implements TextWatcher {

    private boolean mIsChange = true;

    private EditText mReceiver;

    private EditText mSender;

    private EditText mWishword;

    private Page mPage;

    /**
     * Largest wishWordLength over all pages of the card, set in initViews; with no pages it stays
     * 0, so onTextChanged cuts any typed wish word down to empty.
     */
    private int maxLen;

    private VCardTextView wishwordLeft;

    public StepBaseInfo(EditAndSendActivity activity, View contentRootView) {
        super(activity, contentRootView);
    }

    @SuppressLint("NewApi")
    @Override
    public void initViews() {
        // Only the page that the query returns first decides which fields are enabled.
        mPage = getPage(mActivity.card);

        mReceiver = (EditText) findViewById(R.id.reg_baseinfo_et_name);
        if (mPage.receiverX < 0 || mPage.receiverY < 0) {
            // 页面没有收件人位置，禁用输入
            mReceiver.setEnabled(false);
            mReceiver.setBackgroundResource(R.drawable.edittext_normal_alpha);
            mReceiver.setHint("");
        }

        mSender = (EditText) findViewById(R.id.reg_baseinfo_et_send_name);
        // A stored signature name wins; an empty one falls back to the account user name.
        String signName = SharePrefenceManager.getUserSignName(mActivity);
        if (signName.equals("")) {
            signName = SharePrefenceManager.getUserName(mActivity);
        }
        mSender.setText(signName);

        if (mPage.senderX < 0 || mPage.senderY < 0) {
            // 页面没有发件人位置，禁用输入
            mSender.setEnabled(false);
            mSender.setBackgroundResource(R.drawable.edittext_normal_alpha);
            // Clearing happens after the prefill above, so a disabled sender field always ends up
            // empty.
            mSender.setText("");
            mSender.setHint("");
        }

        mWishword = (EditText) findViewById(R.id.reg_baseinfo_et_wishword);
        mWishword.setText(mActivity.card.description);
        if (mPage.wordX < 0 || mPage.wordY < 0) {
            // 页面没有贺言位置，禁用输入
            mWishword.setEnabled(false);
            mWishword.setBackgroundResource(R.drawable.edittext_normal_alpha_large);
            mWishword.setText("");
        }

        wishwordLeft = (VCardTextView) findViewById(R.id.VCardTextView_baseinfo_wishword_left);
        // The limit comes from every page of the card, not only the first page used for
        // coordinates.
        maxLen = getWishWordLength(mActivity.card);
        int left = maxLen;
        // The count uses the field text, so a wish word cleared above shows the full maxLen.
        // Example: maxLen 50 with a 12-character description gives 38; a description of 50 or more
        // characters gives 0.
        if (!TextUtils.isEmpty(mActivity.card.description)) {
            if (maxLen <= mActivity.card.description.length()) {
                left = 0;
            } else {
                left = maxLen - mWishword.getText().length();
            }
        }

        wishwordLeft.setText("还可以写" + left + "个字");

        //初始化覆层
        mActivity.initFullScreenMask();
    }


    /**
     * 取出第一页数据
     */
    private Page getPage(Card card) {
        ContentResolver resolver = mActivity.getContentResolver();

        // The query filters by card id with a bound argument and gives no sort order, so "first"
        // means the provider's default row order.
        Cursor cursor = resolver.query(DbPage.CONTENT_URI, null,
                DbPage.Columns.CARD_ID.getName() + "= ?", new String[]{String.valueOf(card.cardId)}, null);

        cursor.moveToFirst();

        Page page = Page.convertCursorToPage(cursor);

        cursor.close();

        return page;
    }

    /**
     * 贺卡的贺言最大长度
     */
    private int getWishWordLength(Card card) {
        int maxLen = 0;

        ContentResolver resolver = mActivity.getContentResolver();

        Cursor cursor = resolver.query(DbPage.CONTENT_URI, null,
                DbPage.Columns.CARD_ID.getName() + "= ?", new String[]{String.valueOf(card.cardId)}, null);

        // The cursor starts before the first row, so this loop visits every returned page; an
        // empty result leaves maxLen at 0.
        while (cursor.moveToNext()) {
            Page p = Page.convertCursorToPage(cursor);

            if (p.wishWordLength > maxLen) {
                maxLen = p.wishWordLength;
            }
        }

        cursor.close();

        return maxLen;
    }

    @Override
    public void initEvents() {
        // Only the wish-word field is watched; receiver and sender have no length limit in this
        // class.
        mWishword.addTextChangedListener(this);
    }

    @Override
    public void doNext() {

        // The keyboard is hidden only when a view currently holds focus, and the soft-input mode
        // below keeps it hidden afterwards.
        View view = mActivity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

        mActivity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        //更新用户签名设置
        // A page without a sender position cleared the disabled field, so the saved name stays.
        if (mSender.isEnabled()) {
            SharePrefenceManager.setUserSignName(mActivity, mSender.getText().toString());
        }

        mOnNextActionListener.next();
    }

    @Override
    public boolean validate() {

        return true;
    }

    public EditText getReceiverInput() {
        return mReceiver;
    }

    public EditText getSenderInput() {
        return mSender;
    }

    public EditText getWishwordInput() {
        return mWishword;
    }

    /**
     * A disabled sender or wish-word field returns an empty string, because initViews cleared its
     * text.
     */
    public String getReceiver() {
        return mReceiver.getText().toString();
    }

    public String getSender() {
        return mSender.getText().toString();
    }

    public String getWishword() {
        return mWishword.getText().toString();
    }

    @Override
    public boolean isChange() {
        return mIsChange;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        Editable editable = mWishword.getText();
        int len = editable.length();
        // Over the limit, the text is cut to its first maxLen characters and the cursor is
        // clamped. Example: maxLen 5 and "abcdefg" with the cursor at 7 becomes "abcde" with the
        // cursor at 5.
        if (len > maxLen) {
            int selEndIndex = Selection.getSelectionEnd(editable);
            String str = editable.toString();
            // 截取新字符串
            String newStr = str.substring(0, maxLen);
            // setText re-enters onTextChanged; the new length equals maxLen, so that nested call
            // takes the else branch and sets the label to 0 left.
            mWishword.setText(newStr);
            editable = mWishword.getText();

            // 新字符串的长度
            int newLen = editable.length();
            // 旧光标位置超过字符串长度
            if (selEndIndex > newLen) {
                selEndIndex = editable.length();
            }
            // 设置新光标所在的位置
            Selection.setSelection(editable, selEndIndex);

        } else {
            // Example: maxLen 50 with 20 characters typed shows 30 left.
            int left = maxLen - len;
            wishwordLeft.setText("还可以写" + left + "个字");
        }

    }

}
