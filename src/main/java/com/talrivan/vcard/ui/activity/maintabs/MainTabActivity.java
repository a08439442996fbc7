/*
 * Hosts the main screen as a four-tab TabHost whose tabs launch the latest, category, alarm and
 * more activities, each tab tagged with its activity's class name. onCreate records the app open
 * with Parse analytics, sets the layout, then runs initViews before initTabs, because the tabs are
 * added to the TabHost that initViews captures. The static instance is set in onResume and cleared
 * in onPause, so callers can reach the visible screen to show or hide red-dot badges on the
 * category and more tabs, or return to the first tab. onDestroy deletes a photo file and stops
 * ShareSDK.
 */
package com.talrivan.vcard.ui.activity.maintabs;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

import cn.sharesdk.framework.ShareSDK;

import com.talrivan.vcard.R;
import com.talrivan.vcard.data.provider.util.SharePrefenceManager;
import com.talrivan.vcard.util.PhotoUtils;
import com.talrivan.vcard.util.Util;
import com.parse.ParseAnalytics;

/** 主界面 4个Tab： 1.最新 2.分类 3.提醒 4.更多 */
public class MainTabActivity extends TabActivity {

    /**
     * Non-null only while this activity is resumed, so callers must null-check it before using the
     * badge or tab methods.
     */
    public static MainTabActivity instance;

    /**
     * Badge views are assigned in initTabs, so they are null until onCreate has run.
     */
    private ImageView imageViewCategoryPoint;
    private ImageView imageViewMorePoint;
    private TabHost mTabHost;
    private TabWidget tabWidget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ParseAnalytics.trackAppOpened(getIntent()); // >>分析
        setContentView(R.layout.activity_maintabs);
        initViews();
        initTabs();
    }

    /** 初始化所有的View */
    private void initViews() {
        // 获取TabHost
        mTabHost = getTabHost();
        // 获取tabWidget
        tabWidget = getTabWidget();

    }

    /** 初始化所有的Tab */
    private void initTabs() {

        // 获取布局填充器
        LayoutInflater inflater = LayoutInflater.from(this);

        // 最新Tab
        View latestView = inflater.inflate(R.layout.common_bottombar_tab_latest, null);
        // Tabs are added in the order latest, category, alarm, more, so index 0 is the latest tab.
        TabHost.TabSpec latestTabSpec = mTabHost.newTabSpec(MainTabsLatestActivity.class.getName()).setIndicator(latestView);
        latestTabSpec.setContent(new Intent(this, MainTabsLatestActivity.class));
        mTabHost.addTab(latestTabSpec);

        // 分类Tab
        View categoryView = inflater.inflate(R.layout.common_bottombar_tab_category, null);
        TabHost.TabSpec categoryTabSpec = mTabHost.newTabSpec(MainTabsCategoryActivity.class.getName()).setIndicator(categoryView);
        categoryTabSpec.setContent(new Intent(this, MainTabsCategoryActivity.class));
        mTabHost.addTab(categoryTabSpec);
        // Looked up inside this tab's own inflated indicator view.
        imageViewCategoryPoint = (ImageView) categoryView.findViewById(R.id.ImageView_tab_category_label);

        // 提醒Tab
        View alarmView = inflater.inflate(R.layout.common_bottombar_tab_alarm, null);
        TabHost.TabSpec alarmTabSpec = mTabHost.newTabSpec(MainTabsAlarmActivity.class.getName()).setIndicator(alarmView);
        alarmTabSpec.setContent(new Intent(this, MainTabsAlarmActivity.class));
        mTabHost.addTab(alarmTabSpec);

        // 更多Tab
        View moreView = inflater.inflate(R.layout.common_bottombar_tab_more, null);
        TabHost.TabSpec moreTabSpec = mTabHost.newTabSpec(MainTabsMoreActivity.class.getName()).setIndicator(moreView);
        moreTabSpec.setContent(new Intent(this, MainTabsMoreActivity.class));
        mTabHost.addTab(moreTabSpec);
        imageViewMorePoint = (ImageView) moreView.findViewById(R.id.ImageView_tab_profile_label);

        for (int i = 0; i < tabWidget.getChildCount(); i++) {
        }
    }

    /** 分类红点：第一次只记录标记，之后显示 */
    public void showCategoryPoint() {
        // A flag of 0 means no badge was requested yet: the first call only stores the flag and
        // keeps the dot hidden, and later calls show it. Example: the first call after install
        // sees 0 and stores the flag, and the second call makes the dot visible.
        int justDownload = SharePrefenceManager.getCategoryPointFlag(this);
        if (justDownload == 0) {
            // 第一次不显示
            SharePrefenceManager.setCategoryPointFlag(this);
        } else {
            // Posted to the UI thread so this method can be called from a background thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    imageViewCategoryPoint.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    /**
     * Unlike showCategoryPoint, this touches the view directly, so it must run on the UI thread.
     */
    public void hideCategoryPoint() {
        imageViewCategoryPoint.setVisibility(View.GONE);
    }

    /** 更多红点：第一次只记录标记，之后显示 */
    public void showMorePoint() {
        // Same first-call rule as the category badge, but with its own stored flag.
        int justDownload = SharePrefenceManager.getMorePointFlag(this);
        if (justDownload == 0) {
            // 第一次不显示
            SharePrefenceManager.setMorePointFlag(this);
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    imageViewMorePoint.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    public void hideMorePoint() {
        imageViewMorePoint.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        Log.d("MainTabActivity", "onDestroy");

        // Cleanup runs before super.onDestroy.
        PhotoUtils.deleteImageFile();
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.e("MainTabActivity", "onLowMemory");
        Util.memoryPanic();
    }

    @Override
    public void onResume() {
        // onPause clears this again, so no reference is kept to a paused screen.
        instance = this;
        super.onResume();
    }

    @Override
    public void onPause() {
        instance = null;
        super.onPause();
    }

    public void showLatestView() {
        // Index 0 is the latest tab, since it was added first in initTabs.
        mTabHost.setCurrentTab(0);
    }

}
