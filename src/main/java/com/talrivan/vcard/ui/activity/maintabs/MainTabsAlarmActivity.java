/*
 * Shows the reminders tab, which merges birthday and anniversary alarms with holidays into one
 * sorted list, with a filter bar and a separate panel for one pinned alarm. At startup it asks the
 * server for holidays and, when a user id is stored, for that user's alarms changed since the
 * saved update times. When a tracked request finishes or fails, local cursor loaders query the
 * content providers ten rows per page for the selected filter. Each finished loader fills its
 * source list and is then destroyed, and updateUI rebuilds the adapter list from both sources.
 * Pull-down refresh runs through UpdateDataManager, pull-up loads the next page, and a delete or a
 * RESULT_OK from the add or edit screen resets to page 1 and reloads both lists.
 */
package com.talrivan.vcard.ui.activity.maintabs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivan.vcard.R;
import com.talrivan.vcard.data.model.Alarm;
import com.talrivan.vcard.data.model.AlarmType;
import com.talrivan.vcard.data.model.BaseAlarm;
import com.talrivan.vcard.data.model.Holiday;
import com.talrivan.vcard.data.provider.DbAlarm;
import com.talrivan.vcard.data.provider.DbHoliday;
import com.talrivan.vcard.data.provider.util.CursorLoaderFlagManager;
import com.talrivan.vcard.data.provider.util.ProviderCriteria;
import com.talrivan.vcard.data.provider.util.SharePrefenceManager;
import com.talrivan.vcard.data.provider.util.UpdateDataManager;
import com.talrivan.vcard.data.requestmanager.VCardRequestFactory;
import com.talrivan.vcard.ui.activity.alarm.AddAlarmActivity;
import com.talrivan.vcard.ui.activity.alarm.AlarmConstant;
import com.talrivan.vcard.ui.activity.alarm.util.AlarmUtil;
import com.talrivan.vcard.ui.adapter.AlarmAdapter;
import com.talrivan.vcard.ui.view.HeaderLayout;
import com.talrivan.vcard.ui.view.XListView;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One instance handles the header add button, the list's pull gestures and item clicks, both
 * cursor loaders, request results and update-manager events. All of these share the paging and
 * filter fields below, so a change to one path affects the others.
 */
public class MainTabsAlarmActivity extends TabItemActivity implements HeaderLayout.onRightImageButtonClickListener,
        XListView.IXListViewListener, AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>,
        RequestManager.RequestListener, UpdateDataManager.OnUpdateDataListener {
    private static final String TAG = MainTabsAlarmActivity.class.getSimpleName();

    /**
     * Both codes are passed to startActivityForResult, but onActivityResult switches only on the
     * result code, so adding and editing trigger the same reload.
     */
    public static final int REQUEST_CODE_ADD_NOTIFY = 1;
    public static final int REQUEST_CODE_UPDATE_NOTIFY = 2;
    public static final int MSG_START_REFRESH = 1;
    public static final int MSG_STOP_REFRESH = 2;
    /**
     * Handled by mHandler, which the adapter receives, with the alarm's row id carried in arg1.
     */
    public static final int MSG_DELETE_ALARM = 3;
    /**
     * Preference file holding the is_first flag and both last-update timestamps, which init reads
     * with a default of 0.
     */
    public static final String ALARM_SP = "alarm_config";
    public static final String HOLIDAY_LAST_UPDATE_TIME = "holiday_last_update_time";
    public static final String BIRTH_AND_ANNI_LAST_UPDATE_TIME = "birth_and_anni_last_update_time";

    private HeaderLayout mHeaderLayout;
    private ImageButton mAlarmAllBtn;
    private ImageButton mAlarmBirthAnniBtn;
    private ImageButton mAlarmFestBtn;
    private XListView mAlarmListView;
    /**
     * The list the adapter shows. updateList clears and refills it from mBirthAndAnniList and
     * mFestList on every updateUI.
     */
    private List<BaseAlarm> mAlarmList;
    /**
     * Holds the alarm rows of every page loaded so far. updateList removes a pinned first row from
     * it and keeps that row in mTopAlarm instead.
     */
    private List<Alarm> mBirthAndAnniList;
    private List<Holiday> mFestList;
    private UpdateDataManager updateDataManager;

    private Request getBirthAndAnniRequest;
    private Request getFestRequest;
    private Request deleteAlarmRequest;

    /**
     * One-based page number shared by both loaders. The query offset is (page - 1) * limit, so
     * page 3 with limit 10 skips 20 rows and reads rows 20 to 29.
     */
    private int page = 1;
    private int limit = 10;

    private static final int ALARM_ALL = 1;
    private static final int ALARM_BIRTH_ANNI = 2;
    private static final int ALARM_FEST = 3;
    /**
     * Selects which loaders initLoader starts and which lists updateList merges. It holds one of
     * the three ALARM_ values.
     */
    private int mCurrentAlarm = ALARM_ALL;

    /**
     * Set in onCreateLoader and cleared in onLoadFinished. While it is true, onLoadMore does not
     * advance the page and reloadData destroys the loaders before restarting them.
     */
    private boolean isLoading = false;
    /**
     * Each flag tells onLoadFinished to append that source's rows instead of replacing them. It is
     * cleared when that source finishes, and the other source reads it before deciding whether to
     * step the page back.
     */
    private boolean isLoadMoreBirth = false;
    private boolean isLoadMoreFest = false;
    // Whether any source had rows for the page the last pull-up asked for
    private boolean hasPageData = false;
    private RelativeLayout mTopAlarmLayout;
    private AlarmAdapter mAdapter;

    // Holiday 节日最后一次更新的时间
    private long mHolidayLastUpdateTime = 0;
    // BirthAndAnni 生日和纪念日最后一次更新的时间
    private long mBirthAndAnniLastUpdateTime = 0;
    // 置顶的提醒, 可能是生日也可能是纪念日
    private Alarm mTopAlarm = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent();
        // The first launch opens the add screen once. The flag is written before the activity
        // starts, so later launches skip this step.
        if (isFirst()) {
            setIsFirst(false);
            goToAddAlarm();
        }
    }

    /**
     * Switching the filter only redraws from the lists already in memory and starts no new query.
     * A filter therefore shows just the rows loaded for the pages fetched so far.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.alarm_all_btn:
                    mCurrentAlarm = ALARM_ALL;
                    break;
                case R.id.alarm_birth_anni_btn:
                    mCurrentAlarm = ALARM_BIRTH_ANNI;
                    break;
                case R.id.alarm_fest_btn:
                    mCurrentAlarm = ALARM_FEST;
                    break;

                default:
                    break;
            }
            updateUI();
        }
    };

    /**
     * Receives delete requests posted through the adapter. Other message codes fall through and do
     * nothing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DELETE_ALARM:
                    int alarmId = msg.arg1;
                    deleteAlarm(alarmId);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The server delete is sent only when a user id is stored, but the local row is always
     * deleted. Both lists are then cleared and both reloaded, whichever filter is shown.
     */
    private void deleteAlarm(int alarmId) {
        if (!TextUtils.isEmpty(SharePrefenceManager.getUserId(this))) {
            callDeleteAlarmWS(alarmId);
        }
        getContentResolver().delete(DbAlarm.CONTENT_URI, "_id = ?",
                new String[]{String.valueOf(alarmId)});
        // Both lists are cleared and the page reset before the loaders restart, so page 1 replaces
        // everything. Because a loader is destroyed after each finish, initLoader builds a new
        // query here rather than reusing an old cursor.
        mBirthAndAnniList.clear();
        mFestList.clear();
        page = 1;
        getSupportLoaderManager().initLoader(CursorLoaderFlagManager.GET_ALARM_LIST, null, this);
        getSupportLoaderManager().initLoader(CursorLoaderFlagManager.GET_HOLIDAY_LIST, null, this);
    }

    private void callDeleteAlarmWS(int alarmId) {
        // Adding the request to mRequestList lets onRequestFinished recognise it and rerun the
        // loaders.
        deleteAlarmRequest = VCardRequestFactory.getDeleteAlarmRequest(alarmId);
        mRequestManager.execute(deleteAlarmRequest, this);
        mRequestList.add(deleteAlarmRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private List<Alarm> getAlarmListFromDB() {
        List<Alarm> list = new ArrayList<Alarm>();
        // 按is_top获得置顶的提醒
        Cursor topCursor = getContentResolver().query(DbAlarm.CONTENT_URI, null, "is_top = ?",
                new String[]{"1"}, null);
        if (topCursor.getCount() > 0) {
            topCursor.moveToFirst();
            Alarm topAlarm = Alarm.convertCursorToAlarm(topCursor);
            list.add(topAlarm);
        }
        topCursor.close();
        // 按is_top获得非置顶的提醒
        Cursor normalCursor = getContentResolver().query(DbAlarm.CONTENT_URI, null, "is_top = ?",
                new String[]{"0"}, null);
        if (normalCursor.getCount() > 0) {
            normalCursor.moveToFirst();
            do {
                Alarm alarm = Alarm.convertCursorToAlarm(normalCursor);
                list.add(alarm);
            } while (!normalCursor.isLast() && normalCursor.moveToNext());
            return list;
        }
        return list;
    }

    private void setContent() {
        setContentView(R.layout.activity_maintabs_alarm);
        initViews();
        initEvents();
        init();
    }

    private boolean isFirst() {
        // With no stored value the default is true, so a fresh install counts as the first launch.
        SharedPreferences sp = this.getSharedPreferences(ALARM_SP, Context.MODE_PRIVATE);
        boolean isFirst = sp.getBoolean("is_first", true);
        return isFirst;
    }

    private void setIsFirst(boolean isFirst) {
        SharedPreferences sp = this.getSharedPreferences(ALARM_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("is_first", isFirst);
        // commit writes the flag synchronously before goToAddAlarm starts the next activity.
        editor.commit();
    }

    @Override
    protected void initViews() {
        mHeaderLayout = (HeaderLayout) findViewById(R.id.alarm_header);
        mHeaderLayout.init(HeaderLayout.HeaderStyle.DEFAULT_TITLE);
        mHeaderLayout.setTitleRightImageButton("提醒", null,
                R.drawable.btn_alarm_add, this);
        mHeaderLayout.setRightButtonText("添加");
        mHeaderLayout.setTitlePos(mDensity, 50);
        mHeaderLayout.hideLogo();
        mHeaderLayout.bringToFront();

        mAlarmAllBtn = (ImageButton) findViewById(R.id.alarm_all_btn);
        mAlarmBirthAnniBtn = (ImageButton) findViewById(R.id.alarm_birth_anni_btn);
        mAlarmFestBtn = (ImageButton) findViewById(R.id.alarm_fest_btn);
        mAlarmListView = (XListView) findViewById(R.id.alarm_list);
        // Pull-down calls onRefresh and pull-up calls onLoadMore, both through the XListView
        // listener set in initEvents.
        mAlarmListView.setPullLoadEnable(true);
        mAlarmListView.setPullRefreshEnable(true);
        mTopAlarmLayout = (RelativeLayout) findViewById(R.id.alarm_top_layout);
    }

    @Override
    protected void initEvents() {
        mAlarmAllBtn.setOnClickListener(mOnClickListener);
        mAlarmBirthAnniBtn.setOnClickListener(mOnClickListener);
        mAlarmFestBtn.setOnClickListener(mOnClickListener);
        mAlarmListView.setXListViewListener(this);
        mAlarmListView.setOnItemClickListener(this);
    }

    @Override
    protected void init() {
        SharedPreferences sp = this.getSharedPreferences(ALARM_SP, Context.MODE_PRIVATE);
        mAlarmList = new ArrayList<BaseAlarm>();
        mBirthAndAnniList = new ArrayList<Alarm>();
        mFestList = new ArrayList<Holiday>();
        // The adapter receives mAlarmList itself, and updateList later hands the same list back
        // through setAlarmList after refilling it.
        mAdapter = new AlarmAdapter(this, mAlarmList);
        mAdapter.setHandler(mHandler);
        mAlarmListView.setAdapter(mAdapter);

        // Both timestamps default to 0 when they have never been saved, so the first request asks
        // for everything changed since time 0.
        mHolidayLastUpdateTime = sp.getLong(HOLIDAY_LAST_UPDATE_TIME, 0);
        mBirthAndAnniLastUpdateTime = sp.getLong(BIRTH_AND_ANNI_LAST_UPDATE_TIME, 0);
        // get all holidays
        callGetHolidayListWS(mHolidayLastUpdateTime);
        // get all birthday and anni alarm
        if (!TextUtils.isEmpty(SharePrefenceManager.getUserId(this))) {
            callGetBirthAndAnniListWS(Long.valueOf(SharePrefenceManager.getUserId(this)), mBirthAndAnniLastUpdateTime);
        }

    }

    /**
     * Starts the loaders that the current filter needs, at the current page.
     * LoaderManager.initLoader reuses a loader that still exists under the same id, so a fresh
     * query with a new page happens only after onLoadFinished or reloadData has destroyed the old
     * one.
     */
    private void initLoader() {
        switch (mCurrentAlarm) {
            case ALARM_ALL:
                getSupportLoaderManager().initLoader(CursorLoaderFlagManager.GET_ALARM_LIST, null, this);
                getSupportLoaderManager().initLoader(CursorLoaderFlagManager.GET_HOLIDAY_LIST, null, this);
                break;
            case ALARM_BIRTH_ANNI:
                getSupportLoaderManager().initLoader(CursorLoaderFlagManager.GET_ALARM_LIST, null, this);
                break;
            case ALARM_FEST:
                getSupportLoaderManager().initLoader(CursorLoaderFlagManager.GET_HOLIDAY_LIST, null, this);
                break;
        }
    }

    private void callGetHolidayListWS(long updateTime) {
        // Rows changed since updateTime are requested. The loaders run only after this tracked
        // request finishes or fails.
        getFestRequest = VCardRequestFactory.getHolidaysByUpdateTimeRequest(updateTime);
        mRequestManager.execute(getFestRequest, this);
        mRequestList.add(getFestRequest);
    }

    private void callGetBirthAndAnniListWS(long userId, long updateTime) {
        getBirthAndAnniRequest = VCardRequestFactory.getAlarmsByUpdateTimeAndUserIdRequest(userId, updateTime);
        mRequestManager.execute(getBirthAndAnniRequest, this);
        mRequestList.add(getBirthAndAnniRequest);
    }

    @Override
    public void onRightButtonClick() {
        goToAddAlarm();
    }

    private void goToAddAlarm() {
        Intent intent = new Intent(this, AddAlarmActivity.class);
        Bundle bundle = new Bundle();
        // Mode 1 opens the editor empty for a new alarm. onItemClick uses mode 2 and also passes
        // the alarm.
        bundle.putInt("mode", 1);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_ADD_NOTIFY);
    }

    private void updateUI() {
        updateBtnList();
        updateList();
    }

    /**
     * 根据当前的button状态和各list的内容来更新界面
     */
    private void updateList() {
        mAlarmList.clear();
        switch (mCurrentAlarm) {
            case ALARM_ALL:
                // The alarm loader sorts pinned rows first, so a pinned alarm can only be at index
                // 0. It moves to the panel and is removed from the list, and a later updateList
                // with the same data finds no pinned row but keeps mTopAlarm as it is.
                if (!mBirthAndAnniList.isEmpty() && 1 == mBirthAndAnniList.get(0).isTop) {
                    mTopAlarm = mBirthAndAnniList.get(0);
                    updateTopAlarm(mTopAlarm);
                    mBirthAndAnniList.remove(0);
                }
                for (Alarm alarm : mBirthAndAnniList) {
                    mAlarmList.add(alarm);
                }
                for (Holiday holiday : mFestList) {
                    mAlarmList.add(holiday);
                }
                break;
            case ALARM_BIRTH_ANNI:
                // Same extraction as in the all filter, because the birthday and anniversary view
                // also shows the pinned panel.
                if (!mBirthAndAnniList.isEmpty() && 1 == mBirthAndAnniList.get(0).isTop) {
                    mTopAlarm = mBirthAndAnniList.get(0);
                    updateTopAlarm(mTopAlarm);
                    mBirthAndAnniList.remove(0);
                }
                for (Alarm alarm : mBirthAndAnniList) {
                    mAlarmList.add(alarm);
                }
                break;
            case ALARM_FEST:
                for (Holiday holiday : mFestList) {
                    mAlarmList.add(holiday);
                }
                break;
        }
        //如果不含置顶的提醒, 则不显示top提醒栏
        if (mTopAlarm == null || mCurrentAlarm == ALARM_FEST) {
            mTopAlarmLayout.setVisibility(View.GONE);
        } else {
            mTopAlarmLayout.setVisibility(View.VISIBLE);
        }
        // 最后对list进行排序
        Collections.sort(mAlarmList, comparator);
        mAdapter.setAlarmList(mAlarmList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Orders pinned alarms first and everything else by ascending remainDays. Only ALARM_NORMAL
     * entries are cast to Alarm, because holidays have no isTop field.
     */
    Comparator<BaseAlarm> comparator = new Comparator<BaseAlarm>() {
        @Override
        public int compare(BaseAlarm s1, BaseAlarm s2) {
            // 置顶 > 非置顶
            if (s1.alarmType == AlarmConstant.ALARM_NORMAL) {
                Alarm a1 = (Alarm) s1;
                if (1 == a1.isTop)
                    return -1;
            }
            if (s2.alarmType == AlarmConstant.ALARM_NORMAL) {
                Alarm a2 = (Alarm) s2;
                if (1 == a2.isTop)
                    return 1;
            }
            // Example: remaining days of 5 and 30 give -25, so the entry five days away sorts
            // first.
            return s1.remainDays - s2.remainDays;
        }
    };

    /**
     * 根据传入的参数更新top alram的内容, 和所要显示的Layout
     */
    private void updateTopAlarm(Alarm alarm) {
        mTopAlarmLayout.setVisibility(View.VISIBLE);
        // Views are looked up inside mTopAlarmLayout on every call, so this method depends on the
        // panel's layout ids.
        TextView alarmTitle = (TextView) mTopAlarmLayout.findViewById(R.id.top_alarm_title);
        TextView alarmTime = (TextView) mTopAlarmLayout.findViewById(R.id.top_date);
        ImageView alarmRemainDayHundred = (ImageView) mTopAlarmLayout
                .findViewById(R.id.top_day_num_hundred);
        ImageView alarmRemainDayTen = (ImageView) mTopAlarmLayout
                .findViewById(R.id.top_day_num_ten);
        ImageView alarmRemainDaySingle = (ImageView) mTopAlarmLayout
                .findViewById(R.id.top_day_num_single);
        ImageView comments = (ImageView) mTopAlarmLayout.findViewById(R.id.top_comments);

        alarmTitle.setText(alarm.title);

        String dateString = AlarmUtil.getDateString(alarm.isLunar, alarm.notifyMonth, alarm.notifyDay);
        alarmTime.setText(dateString);

        int month = alarm.notifyMonth;
        int day = alarm.notifyDay;
        if (1 == alarm.isLunar) {
            // For a lunar date, the next solar date holds the month at index 1 and the day at
            // index 2, whatever year is stored. Its year is not used.
            int[] dates = AlarmUtil.getNextSolarDate(month, day - 1);
            month = dates[1];
            day = dates[2];
        }
        int remainDay = AlarmUtil.getRemainDay(month, day);
        // The remaining days are split into three digit images, for example 127 becomes 1, 2 and
        // 7, each used as an index into AlarmAdapter.NUMBER_IMAGES.
        int hundredNum = remainDay / 100;
        int tenNum = (remainDay % 100) / 10;
        int singleNum = remainDay % 10;
        alarmRemainDayHundred.setImageResource(AlarmAdapter.NUMBER_IMAGES[hundredNum]);
        alarmRemainDayTen.setImageResource(AlarmAdapter.NUMBER_IMAGES[tenNum]);
        alarmRemainDaySingle.setImageResource(AlarmAdapter.NUMBER_IMAGES[singleNum]);
        // The comment icon appears only when the alarm has a non-empty note.
        comments.setVisibility(TextUtils.isEmpty(alarm.note)?View.GONE:View.VISIBLE);
        mTopAlarmLayout.setClickable(true);
    }

    /**
     * 更新中上面三个按钮的状态
     */
    private void updateBtnList() {
        // All three backgrounds are reset first so that exactly one button shows as pressed for
        // the current filter.
        mAlarmAllBtn.setBackgroundResource(R.drawable.btn_alarm_all_normal);
        mAlarmBirthAnniBtn.setBackgroundResource(R.drawable.btn_alarm_birth_anni_normal);
        mAlarmFestBtn.setBackgroundResource(R.drawable.btn_alarm_fest_normal);
        switch (mCurrentAlarm) {
            case ALARM_ALL:
                mAlarmAllBtn.setBackgroundResource(R.drawable.btn_alarm_all_pressed);
                break;
            case ALARM_BIRTH_ANNI:
                mAlarmBirthAnniBtn.setBackgroundResource(R.drawable.btn_alarm_birth_anni_pressed);
                break;
            case ALARM_FEST:
                mAlarmFestBtn.setBackgroundResource(R.drawable.btn_alarm_fest_pressed);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The manager is created once and reused. Later pulls only call start, and its progress
        // arrives through the three onUpdateData callbacks.
        if (updateDataManager == null) {
            updateDataManager = new UpdateDataManager(this, mRequestManager, mRequestList);
            updateDataManager.setDataUpdateType(UpdateDataManager.DATA_UPDATE_LATEST_PULL_REFRESH);
            updateDataManager.setOnUpdateDataListener(this);
        }
        updateDataManager.start();
    }

    @Override
    public void onLoadMore() {
        // The dialog is shown even when no new page starts. It is dismissed in onLoaded.
        showLoadingDialog("努力加载中...");
        // While a load is running, the page is neither advanced nor requested again.
        if (!isLoading) {
            switch (mCurrentAlarm) {
                case ALARM_ALL:
                    isLoadMoreBirth = true;
                    isLoadMoreFest = true;
                    break;
                case ALARM_BIRTH_ANNI:
                    isLoadMoreBirth = true;
                    break;
                case ALARM_FEST:
                    isLoadMoreFest = true;
                    break;
                default:
                    break;
            }
            // Cleared before the new page's loaders report, so that each source ORs in only its
            // result for this page.
            hasPageData = false;
            // For example, from page 1 the all filter asks both tables for rows 10 to 19.
            page++;
            initLoader();
        }
    }

    /**
     * 提醒的点击
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list view's positions run one ahead of mAlarmList, so position 1 maps to index 0.
        BaseAlarm base = mAlarmList.get(position - 1);
        // Only birthday and anniversary entries open the editor, in mode 2 with the Alarm
        // parcelled under "alarm". Tapping a holiday does nothing.
        if (base.alarmType == AlarmConstant.ALARM_NORMAL) {
            Alarm alarm = (Alarm) base;
            Intent intent = new Intent(this, AddAlarmActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("mode", 2);
            bundle.putParcelable("alarm", alarm);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE_UPDATE_NOTIFY);
        }
    }

    public void reloadData() {
        // A running loader would otherwise be returned as it is by initLoader. Destroying it first
        // forces a new query.
        if (isLoading) {
            getSupportLoaderManager().destroyLoader(CursorLoaderFlagManager.GET_ALARM_LIST);
            getSupportLoaderManager().destroyLoader(CursorLoaderFlagManager.GET_HOLIDAY_LIST);
        }
        initLoader();
    }

    private void onLoaded() {
        // Stops both the pull-down header and the pull-up footer, whichever started the load, and
        // then redraws from the current lists.
        dismissLoadingDialog();
        mAlarmListView.stopRefresh();
        mAlarmListView.stopLoadMore();
        mAlarmListView.setRefreshTime("刚刚");
        updateUI();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // An id other than the two known loader ids yields null.
        CursorLoader loader = null;
        if (id == CursorLoaderFlagManager.GET_ALARM_LIST) {
            isLoading = true;

            ProviderCriteria criteria = new ProviderCriteria();
            // Pinned rows sort first, then the newest rows. This puts a pinned alarm at the first
            // position of page 1, where updateList looks for it.
            criteria.addSortOrder(DbAlarm.Columns.IS_TOP, false);
            criteria.addSortOrder(DbAlarm.Columns.CREATE_TIME, false);
            criteria.addEq(DbAlarm.Columns.NOTIFY_TYPE, AlarmType.ANNI.ordinal());
            // The page limit and offset go into the criteria whose order clause is passed as the
            // sort order.
            criteria.addLimit(limit, (page - 1) * limit);
            loader = new CursorLoader(this, DbAlarm.CONTENT_URI, DbAlarm.PROJECTION, null, null,
                    criteria.getOrderClause());
        } else if (id == CursorLoaderFlagManager.GET_HOLIDAY_LIST) {
            isLoading = true;

            ProviderCriteria criteria = new ProviderCriteria();
            criteria.addSortOrder(DbHoliday.Columns.CREATE_TIME, false);
            criteria.addLimit(limit, (page - 1) * limit);
            // Holidays sort newest first and page with the same limit and offset as alarms.
            loader = new CursorLoader(this, DbHoliday.CONTENT_URI, DbHoliday.PROJECTION, null, null,
                    criteria.getOrderClause());
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == CursorLoaderFlagManager.GET_ALARM_LIST) {
            // A load that is not a pull-up, such as the first load, a delete or a result from the
            // editor, replaces the list and forgets the pinned alarm.
            if (!isLoadMoreBirth) {
                mBirthAndAnniList.clear();
                mTopAlarm = null;
            }
            isLoadMoreBirth = false;
            boolean hasData = false;
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    Alarm alarm = Alarm.convertCursorToAlarm(cursor);
                    // Days remaining are computed once at load time and are what the comparator
                    // sorts by.
                    alarm.remainDays = getAlarmRemainDays(alarm);
                    mBirthAndAnniList.add(alarm);
                    hasData = true;
                } while (!cursor.isLast() && cursor.moveToNext());
            }
            // A page past the first that no source had rows for steps page back once the other
            // source's pull-up load is done too, so the next pull-up asks for the same page again
            // and no source reloads a page it already had. Page 1 is never decremented.
            hasPageData |= hasData;
            // Example: with the all filter on page 2, alarms return 0 rows while holidays are
            // still loading, so the page stays at 2. If holidays then also return 0 rows, the page
            // drops back to 1.
            if (!hasPageData && page > 1 && !isLoadMoreFest) {
                page--;
            }
            isLoading = false;
            // Destroying the loader lets the next initLoader build a new query with the current
            // page instead of returning this finished cursor.
            getSupportLoaderManager().destroyLoader(CursorLoaderFlagManager.GET_ALARM_LIST);
        } else if (loader.getId() == CursorLoaderFlagManager.GET_HOLIDAY_LIST) {
            if (!isLoadMoreFest) {
                mFestList.clear();
            }
            isLoadMoreFest = false;
            boolean hasData = false;
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    Holiday holiday = Holiday.convertCursorToHoliday(cursor);
                    holiday.remainDays = getHolidayRemainDays(holiday);
                    mFestList.add(holiday);
                    hasData = true;
                } while (!cursor.isLast() && cursor.moveToNext());
            }
            hasPageData |= hasData;
            if (!hasPageData && page > 1 && !isLoadMoreBirth) {
                page--;
            }
            isLoading = false;
            getSupportLoaderManager().destroyLoader(CursorLoaderFlagManager.GET_HOLIDAY_LIST);
        }
        // Runs after each loader finishes, so the all filter redraws twice, once per source.
        onLoaded();
    }

    /**
     * 得到生日或纪念日的剩余天数
     */
    private int getAlarmRemainDays(Alarm alarm) {
        int month = alarm.notifyMonth;
        int day = alarm.notifyDay;
        if (1 == alarm.isLunar) {
            // A lunar date is first converted to its next solar month and day, and then the days
            // remaining until that date are counted.
            int[] dates = AlarmUtil.getNextSolarDate(month, day - 1);
            month = dates[1];
            day = dates[2];
        }
        return AlarmUtil.getRemainDay(month, day);
    }

    /**
     * 得到节日的剩余天数
     */
    private int getHolidayRemainDays(Holiday holiday) {
        int month = holiday.holidayMonth;
        int day = holiday.holidayDay;
        if (1 == holiday.isLunar) {
            // Holidays follow the same lunar conversion as alarms, using their own month and day
            // fields.
            int[] dates = AlarmUtil.getNextSolarDate(month, day - 1);
            month = dates[1];
            day = dates[2];
        }
        return AlarmUtil.getRemainDay(month, day);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onRequestConnectionError(Request request, int errorCode) {
        // A failed server call still runs the loaders, so the screen shows whatever the local
        // tables already hold.
        if (mRequestList.contains(request)) {
            mRequestList.remove(request);
        }
        initLoader();
    }

    @Override
    public void onRequestCustomError(Request request, Bundle customError) {
        if (mRequestList.contains(request)) {
            mRequestList.remove(request);
        }
        initLoader();
    }

    @Override
    public void onRequestDataError(Request request) {
        if (mRequestList.contains(request)) {
            mRequestList.remove(request);
        }
        initLoader();
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        // Only tracked requests trigger a reload. The sync-finished broadcast is sent for every
        // finished request.
        if (mRequestList.contains(request)) {
            mRequestList.remove(request);
            initLoader();
        }
        Intent intent = new Intent();
        intent.setAction("com.broadcast.sync.finished");
        sendBroadcast(intent);
    }

    @Override
    public void onUpdateDataStart() {
        // The dialog opened here is dismissed by onLoaded when the update finishes or fails.
        showLoadingDialog("努力加载中...");
    }

    @Override
    public void onUpdateDataFinished() {
        onLoaded();
    }

    @Override
    public void onUpdateDataError() {
        // The lists are redrawn from what is already loaded, and then the user sees an error
        // toast.
        onLoaded();
        showCustomToast("数据加载错误，稍后重试!");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code with RESULT_OK reloads both tables from page 1. Other results leave the
        // lists unchanged.
        switch (resultCode) {
            case RESULT_OK:
                mBirthAndAnniList.clear();
                mFestList.clear();
                page = 1;
                getSupportLoaderManager().initLoader(CursorLoaderFlagManager.GET_ALARM_LIST, null, this);
                getSupportLoaderManager().initLoader(CursorLoaderFlagManager.GET_HOLIDAY_LIST, null, this);
                break;

            default:
                break;
        }
    }

}
