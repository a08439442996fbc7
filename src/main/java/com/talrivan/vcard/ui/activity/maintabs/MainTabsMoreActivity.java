/*
 * Shows the More tab: the user's gold count, portrait and name read from shared preferences, the
 * image disk cache size with a confirm-to-clear dialog, and a list of published activities read
 * once from the content provider. onCreate wires views, listeners, initial data and the dialog in
 * that order, and init starts a CursorLoader whose rows are copied into actList before the loader
 * is destroyed. Tapping the portrait row while name or portrait is empty starts
 * GetThirdUserInfoActivity for a result. onActivityResult stores the returned profile and adds
 * gold, keeping currentGold and the stored preference in step after each change.
 */
package com.talrivan.vcard.ui.activity.maintabs;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.talrivan.vcard.R;
import com.talrivan.vcard.data.model.Activity;
import com.talrivan.vcard.data.model.Status;
import com.talrivan.vcard.data.provider.DbActivity;
import com.talrivan.vcard.data.provider.util.CursorLoaderFlagManager;
import com.talrivan.vcard.data.provider.util.ProviderCriteria;
import com.talrivan.vcard.data.provider.util.SharePrefenceManager;
import com.talrivan.vcard.ui.activity.AboutActivity;
import com.talrivan.vcard.ui.activity.more.GetThirdUserInfoActivity;
import com.talrivan.vcard.ui.adapter.ActAdapter;
import com.talrivan.vcard.ui.dialog.BaseDialog;
import com.talrivan.vcard.ui.dialog.BaseDialogForTip;
import com.talrivan.vcard.ui.view.HeaderLayout;
import com.talrivan.vcard.ui.volley.image.ImageCacheManager;
import com.talrivan.vcard.util.JsonUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class MainTabsMoreActivity extends TabItemActivity implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Request codes that onActivityResult uses to tell which result came back; a result under the
     * share code only adds 2 gold.
     */
    public static final int REQUEST_CODE_THIRD_PART_USER = 1;
    public static final int REQUEST_CODE_SHARE_THIRD_PART = 2;
    /**
     * Extra key under which GetThirdUserInfoActivity returns the profile as a JSON string.
     */
    public static final String EXTRA_DATA_THIRD_PART_USER = "com.talrivan.vcard.etra.data.third_part_user";
    private HeaderLayout mHeaderLayout;
    private ImageView mRightSubMenu;
    private TextView textViewImgCache, textViewCurrentGold, textViewUserName;
    /**
     * Kept as a float but always shown truncated to an int, so 12.0 shows as "12".
     */
    private float currentGold;
    private RelativeLayout relativeLayoutClearCache, relativeLayoutAboutVCard,
            relativeLayoutPortrait;
    private ListView listViewAct;
    private ActAdapter actAdapter;
    /**
     * Backing list shared with actAdapter; rows are appended in onLoadFinished and the adapter is
     * told afterwards.
     */
    private ArrayList<Activity> actList;
    private NetworkImageView imageViewPortrait;
    private String currentPortrait, currentUserName;

    /**
     * Built once in onCreate and shown again on each clear-cache tap.
     */
    private BaseDialog mClearCacheDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintabs_more);
        // initViews must run first because initEvents and init dereference the view fields it
        // assigns.
        initViews();
        initEvents();
        init();
        // The dialog is built last but still inside onCreate, before any click can reach onClick
        // and call show on it.
        initClearCacheDialog();
    }

    @Override
    protected void initViews() {
        mHeaderLayout = (HeaderLayout) findViewById(R.id.more_header);
        mHeaderLayout.init(HeaderLayout.HeaderStyle.DEFAULT_TITLE);
        mHeaderLayout.setDefaultTitle("更多", null);
        mHeaderLayout.hideLogo();
        relativeLayoutClearCache = (RelativeLayout) findViewById(R.id.RelativeLayout_clear_cache);
        textViewImgCache = (TextView) findViewById(R.id.TextView_clear_cache);
        textViewCurrentGold = (TextView) findViewById(R.id.TextView_current_gold);
        textViewUserName = (TextView) findViewById(R.id.TextView_portrait);
        imageViewPortrait = (NetworkImageView) findViewById(R.id.ImageView_portrait);
        imageViewPortrait.setDefaultImageResId(R.drawable.ic_stamp_default);
        imageViewPortrait.setErrorImageResId(R.drawable.ic_stamp_default);
        relativeLayoutPortrait = (RelativeLayout) findViewById(R.id.RelativeLayout_portrait);
        relativeLayoutAboutVCard = (RelativeLayout) findViewById(R.id.RelativeLayout_about_vcard);
        listViewAct = (ListView) findViewById(R.id.ListView_activity_list);
        mRightSubMenu = (ImageView) findViewById(R.id.ImageView_toggle_1);
    }

    @Override
    protected void initEvents() {
        relativeLayoutPortrait.setOnClickListener(this);
        relativeLayoutAboutVCard.setOnClickListener(this);
        relativeLayoutClearCache.setOnClickListener(this);

    }

    @Override
    protected void init() {
        // Gold comes from shared preferences; later changes in onActivityResult write back through
        // the same manager.
        currentGold = SharePrefenceManager.getUserCurrentGold(this);
        textViewCurrentGold.setText("" + (int) currentGold);
        currentPortrait = SharePrefenceManager.getUserCurrentPortraitUrl(this);
        currentUserName = SharePrefenceManager.getUserName(this);
        // With an empty stored name the TextView keeps whatever text the layout gives it.
        if (!currentUserName.equals("")) {
            textViewUserName.setText(currentUserName);
        }
        // The default and error images set in initViews show while this URL loads or if it fails.
        imageViewPortrait.setImageUrl(currentPortrait, ImageCacheManager.getInstance()
                .getImageLoader());
        actList = new ArrayList<Activity>();
        actAdapter = new ActAdapter(this, actList);
        listViewAct.setAdapter(actAdapter);
        // Triggers onCreateLoader with this id; the query result arrives in onLoadFinished.
        getSupportLoaderManager().initLoader(CursorLoaderFlagManager.GET_ACTIVITY_LIST, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on every resume, so the label reflects a clear or new downloads after
        // returning to this tab.
        long currentCacheSize = ImageCacheManager.getInstance().getDiskLruImageCache()
                .getCurrentCacheSize();
        Log.d("MainTabsMoreActivity", "currentCacheSize: " + currentCacheSize);
        DecimalFormat df = new DecimalFormat("###.##");
        // bytes to megabytes
        float m = currentCacheSize / 1048576F;
        String ret = df.format(m);
        textViewImgCache.setText("清除缓存(" + ret + "M)");

        // The static tab host may not exist yet, hence the null check before hiding the More tab's
        // marker.
        if (MainTabActivity.instance != null) {
            MainTabActivity.instance.hideMorePoint();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.RelativeLayout_portrait:
                // Re-read here rather than trusting the fields, since onActivityResult may have
                // stored new values.
                currentPortrait = SharePrefenceManager.getUserCurrentPortraitUrl(this);
                currentUserName = SharePrefenceManager.getUserName(this);
                // Only a missing name or portrait opens the login screen; with both present the
                // tap does nothing.
                if (currentUserName.equals("") || currentPortrait.equals("")) {
                    intent = new Intent(this, GetThirdUserInfoActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_THIRD_PART_USER);
                }
                break;
            case R.id.RelativeLayout_about_vcard:
                Intent aboutIntent = new Intent(this, AboutActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.RelativeLayout_clear_cache:
                // Clearing happens only from the dialog's confirm button.
                mClearCacheDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_THIRD_PART_USER == requestCode) {
            if (resultCode == RESULT_OK) {

                // The extra is read only on RESULT_OK, which GetThirdUserInfoActivity sets
                // together with this JSON extra.
                String thirdPartUser = data.getStringExtra(EXTRA_DATA_THIRD_PART_USER);
                Log.d("MainTabsMoreActivity", thirdPartUser);
                HashMap<String, String> mapUserInfo = JsonUtils.getPortraitAndName(thirdPartUser);
                String thirdPartUserPortrait = mapUserInfo.get("portrait");
                String thirdPartUserName = mapUserInfo.get("name");
                // The name, portrait and 5-gold bonus are shown only when a portrait came back;
                // the two stored values below are written either way.
                if (!TextUtils.isEmpty(thirdPartUserPortrait)) {
                    textViewUserName.setText(thirdPartUserName);
                    imageViewPortrait.setImageUrl(thirdPartUserPortrait, ImageCacheManager.getInstance()
                            .getImageLoader());
                    // Bonus for linking an account, e.g. 10 becomes 15 and shows as "15", saved
                    // immediately so it survives a restart.
                    currentGold += 5.0F;
                    SharePrefenceManager.setUserCurrentGold(this, currentGold);
                    textViewCurrentGold.setText("" + (int) currentGold);
                    showCoinsTipDialog();
                }
                SharePrefenceManager.setUserCurrentPortraitUrl(this, thirdPartUserPortrait);
                SharePrefenceManager.setUserName(this, thirdPartUserName);
                // Hides the header's right toggle image once a profile result has been received.
                mRightSubMenu.setVisibility(View.GONE);
            }
        } else if (REQUEST_CODE_SHARE_THIRD_PART == requestCode) {
            if (resultCode == RESULT_OK) {
                // Share reward: 2 gold per successful result, e.g. 15 becomes 17.
                currentGold += 2.0F;
                SharePrefenceManager.setUserCurrentGold(this, currentGold);
                textViewCurrentGold.setText("" + (int) currentGold);
            }
        }
    }

    /**
     * Tip dialog announcing the 5-gold bonus; its single button only dismisses it.
     */
    private void showCoinsTipDialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        BaseDialogForTip.getDialog(this, "恭喜您!", "成功完成注册，成为微贺卡的一员！微贺卡奖励你5枚金币！",
                "我知道啦", listener).show();
    }

    private void initClearCacheDialog() {
        // Button one confirms, dismissing first and then clearing; button two cancels the dialog
        // and leaves the cache as it was.
        mClearCacheDialog = BaseDialog.getDialog(this, "提示", "确认要清除贺卡缓存么?", "确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mClearCacheDialog.dismiss();
                clearCache();
            }
        }, "取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mClearCacheDialog.cancel();
            }
        });
        // Styles the two buttons, orange for confirm and blue for cancel, both with white text.
        mClearCacheDialog.setButton1Background(R.drawable.bg_button_orange);
        mClearCacheDialog.setButton1TextColor(getResources().getColor(R.color.white));
        mClearCacheDialog.setButton2Background(R.drawable.bg_button_blue);
        mClearCacheDialog.setButton2TextColor(getResources().getColor(R.color.white));
    }

    private void clearCache() {
        // The label is reset right away; the next onResume reads the real size back from the
        // cache.
        textViewImgCache.setText("清除缓存(0M)");
        ImageCacheManager.getInstance().getDiskLruImageCache().removeAllCache();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Loader<Cursor> loader = null;
        // Only the activity-list id is handled; any other id gets a null loader.
        if (id == CursorLoaderFlagManager.GET_ACTIVITY_LIST) {
            ProviderCriteria criteria = new ProviderCriteria();
            // Filters on the ordinal of PUBLISHED, so the stored status values depend on the
            // Status enum's declaration order; rows are ordered by MODIFY_TIME with the flag set
            // to false.
            criteria.addEq(DbActivity.Columns.STATUS, Status.PUBLISHED.ordinal());
            criteria.addSortOrder(DbActivity.Columns.MODIFY_TIME, false);
            loader = new CursorLoader(this, DbActivity.CONTENT_URI, DbActivity.PROJECTION,
                    criteria.getWhereClause(), criteria.getWhereParams(), criteria.getOrderClause());
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == CursorLoaderFlagManager.GET_ACTIVITY_LIST) {
            // Rows are appended without clearing actList, each converted to an Activity before
            // being added.
            while (cursor.moveToNext()) {
                Activity act = Activity.convertCursorToActivity(cursor);
                Log.d("MORE ACT", act.toString());
                actList.add(act);
            }
            actAdapter.notifyDataSetChanged();
            // Destroying the loader after one pass means the list is read once per init and later
            // provider changes do not refresh it.
            getSupportLoaderManager().destroyLoader(CursorLoaderFlagManager.GET_ACTIVITY_LIST);
        }
    }

    /**
     * Nothing to release here because every row was already copied into Activity objects.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
