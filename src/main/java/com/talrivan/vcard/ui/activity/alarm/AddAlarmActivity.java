/*
 * Lets the user create or edit a dated reminder with a title, a Gregorian or lunar date,
 * notify-before options, a pin-to-top flag and a note. getIntentInfo reads the mode and, when
 * editing, the Alarm parcelable; initViews, initEvents and init then build the form from that
 * state. mYear, mMonth, mDay and mIsLeap hold the date in whichever calendar isLunar selects, and
 * each picker or toggle rewrites them. Saving goes through resetIsTop first when pinned, then
 * either writes the row through the content resolver (no stored user id) or sends a request whose
 * outcome arrives in the RequestListener callbacks.
 */
package com.talrivan.vcard.ui.activity.alarm;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivan.vcard.R;
import com.talrivan.vcard.data.model.Alarm;
import com.talrivan.vcard.data.provider.DbAlarm;
import com.talrivan.vcard.data.provider.VCardProvider;
import com.talrivan.vcard.data.provider.util.SharePrefenceManager;
import com.talrivan.vcard.data.requestmanager.VCardRequestFactory;
import com.talrivan.vcard.ui.activity.alarm.util.AlarmCalendar;
import com.talrivan.vcard.ui.activity.alarm.util.AlarmUtil;
import com.talrivan.vcard.ui.activity.alarm.util.LunarCalendar2;
import com.talrivan.vcard.ui.activity.maintabs.TabItemActivity;
import com.talrivan.vcard.ui.view.HeaderLayout;
import com.talrivan.vcard.ui.view.LunarDateTimePickerDialog;
import com.talrivan.vcard.ui.view.MyDateTimePickerDialog;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.sql.Date;
import java.util.Calendar;

public class AddAlarmActivity extends TabItemActivity implements
        HeaderLayout.onBackButtonClickListener, View.OnClickListener, RequestManager.RequestListener {

    /**
     * Extra key for the boolean array returned by AlarmNotifyActivity; indexes 0 to 3 line up with
     * notifybefore0, 1, 3 and 7 and with NOTIFY_TIMES.
     */
    public static final String ALARM_NOTIFY = "alarm_notify";
    /**
     * Request code used when opening the notify screen from the notify row.
     */
    private static final int REQUEST_CODE_SET_NOTIFY = 1;

    private static final String TAG = AddAlarmActivity.class.getSimpleName();

    /**
     * Indexed by the tag buttons, tag_1 to tag_11 mapping to indexes 0 to 10, so the order here
     * must follow the buttons in the layout.
     */
    private static final String[] TAG_NAMES = { "老爸生日", "老妈生日", "TA的生日", "宝宝生日",
	    "结婚纪念日", "恋爱纪念日", "老婆生日", "周年纪念", "绝对不能忘的日子", "好基友生日", "亲爱的生日" };
    /**
     * Labels for the four notify options, in the same index order as the notify flags, joined by
     * getNotifyTimeString.
     */
    private static final String[] NOTIFY_TIMES = { "当天", "前1天", "前3天", "前7天" };
    private static final int DIALOG_DATE_PICKER = 1;
    /**
     * isSetTitle decides whether the save button is enabled; isLunar says which calendar the date
     * fields are currently expressed in.
     */
    private boolean isLunar = false, isSetTitle = false;
    private boolean isShowMoreTags = false, isShowMoreSetting = false,
            isTop = false;
    private HeaderLayout mHeaderLayout;
    private ImageView mGregLunarImg, mIsTop, mAddAlarm, mAlarmMoreSetting,
            mTag1, mTag2, mTag3, mTag4, mTag5, mTag6, mTag7, mTag8, mTag9,
            mTag10, mTag11, mTagMore;
    private TextView mAlarmDate, mNotifyTime;
    private RelativeLayout mAlarmNotify;
    private EditText mTitle, mComment;
    private LinearLayout mSetting, mTagsDownLayout;

    /**
     * Kept as booleans while editing and written to the Alarm as 1 or 0 on save.
     */
    private boolean notifybefore0, notifybefore1, notifybefore3, notifybefore7;

    private boolean mIsLeap = false;
    /**
     * A year of 0 means no date is set, and the display and conversion code skip that case.
     */
    private int mYear = 0, mMonth = 0, mDay = 0;
    /**
     * Non-null only in edit mode; updateAlarm writes the form values straight into this object.
     */
    private Alarm mAlarm = null;

    private Request addAlarmRequest;
    private Request updateAlarmRequest;

    // 1 = add a new alarm, 2 = edit an existing alarm
    private int mMode = 1;
    /**
     * Kept so setResult can hand the launching intent back to the caller on success.
     */
    private Intent intent;

    private SQLiteOpenHelper mDatabase;

    /**
     * Any non-empty text, spaces included, counts as a title here, so "  " enables saving even
     * though the saved title is trimmed to empty.
     */
    private TextWatcher mWatcher = new TextWatcher()
    {
        @Override
        public void afterTextChanged (Editable s)
        {
            final int amount = s.toString ().length ();
            if (amount > 0)
            {
                isSetTitle = true;
            }
            else
            {
                isSetTitle = false;
            }
            updateSaveBtn ();
        }

        @Override
        public void beforeTextChanged (CharSequence s, int start, int count,
                int after)
        {
        }

        @Override
        public void onTextChanged (CharSequence s, int start, int before,
                int count)
        {
        }
    };

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_add_alarm);

        // Must run before initViews, because the header title depends on mMode, and before init,
        // which reads mAlarm.
        getIntentInfo ();

        initViews ();
        initEvents ();
        // Runs last because it writes into the views found by initViews; setting the title here
        // fires mWatcher, added in initEvents, which enables the save button when editing.
        init ();
    }

    private void getIntentInfo ()
    {
        intent = getIntent ();
        Bundle b = intent.getExtras ();
        if (b != null)
        {
            mMode = b.getInt ("mode");
            // Only edit mode reads the alarm parcelable; in add mode mAlarm stays null.
            if (2 == mMode)
            {
                mAlarm = b.getParcelable ("alarm");
            }
        }
    }

    @Override
    protected void init ()
    {
        // Copies the stored 1/0 flags and date into fields so later toggles and saves start from
        // the alarm's values; any other case starts from today's Gregorian date.
        if (2 == mMode && mAlarm != null)
        {
            notifybefore0 = 1 == mAlarm.before0Notify;
            notifybefore1 = 1 == mAlarm.before1Notify;
            notifybefore3 = 1 == mAlarm.before3Notify;
            notifybefore7 = 1 == mAlarm.before7Notify;

            mIsLeap = 1 == mAlarm.isLeap;
            isLunar = 1 == mAlarm.isLunar;
            isTop = 1 == mAlarm.isTop;

            mDay = mAlarm.notifyDay;
            mMonth = mAlarm.notifyMonth;
            mYear = mAlarm.notifyYear;

            mTitle.setText (mAlarm.title);
            mGregLunarImg.setImageResource (1 == mAlarm.isLeap ? R.drawable.lunar
                    : R.drawable.greg);
            // With a stored year of 0 the date label keeps whatever text the layout gave it.
            if (mYear != 0 && !isLunar)
            {
                mAlarmDate.setText (mYear + "年" + mMonth + "月" + mDay + "日");
            }
            else if (mYear != 0 && isLunar)
            {
                mAlarmDate.setText (getChineseDateString (mYear, mMonth, mDay));
            }
            // Builds the flag array in NOTIFY_TIMES order, the same shape onActivityResult
            // receives.
            mNotifyTime.setText (getNotifyTimeString (new boolean[]
            { 1 == mAlarm.before0Notify, 1 == mAlarm.before1Notify,
                    1 == mAlarm.before3Notify, 1 == mAlarm.before7Notify }));
            mIsTop.setImageResource (1 == mAlarm.isTop ? R.drawable.top_on
                    : R.drawable.top_off);
            mComment.setText (mAlarm.note);

            updateIsTop ();
            updateDateImage ();
        }
        else
        {
            // getToday also fills mYear, mMonth and mDay as a side effect, so a new alarm defaults
            // to today even if the picker is never opened.
            mAlarmDate.setText (getToday ());
        }

        mDatabase = VCardProvider.getDatabaseHelper (this);
    }

    @Override
    protected void initViews ()
    {
        mHeaderLayout = (HeaderLayout) findViewById (R.id.add_alarm_header);
        mHeaderLayout.init (HeaderLayout.HeaderStyle.DEFAULT_TITLE);
        // Depends on mMode already being set by getIntentInfo.
        if (2 == mMode)
        {
            mHeaderLayout.setDefaultTitle ("修改提醒", null);
        }
        else
        {
            mHeaderLayout.setDefaultTitle ("添加提醒", null);
        }
        mHeaderLayout.setBackButton (R.drawable.btn_back, this);

        mTagsDownLayout = (LinearLayout) findViewById (R.id.tags_down_layout);
        mTagMore = (ImageView) findViewById (R.id.tag_more);
        mGregLunarImg = (ImageView) findViewById (R.id.ImageView_alarm_date);
        mAlarmMoreSetting = (ImageView) findViewById (R.id.alarm_more_setting);
        mSetting = (LinearLayout) findViewById (R.id.setting);
        mIsTop = (ImageView) findViewById (R.id.ImageView_alarm_top);
        mAlarmNotify = (RelativeLayout) findViewById (R.id.RelativeLayout_alarm_notify);
        mNotifyTime = (TextView) findViewById (R.id.TextView_alarm_notify);
        mAlarmDate = (TextView) findViewById (R.id.TextView_alarm_date);
        mTitle = (EditText) findViewById (R.id.alarm_title);
        mComment = (EditText) findViewById (R.id.alarm_comment);
        mAddAlarm = (ImageView) findViewById (R.id.btn_add_alarm);
        mTag1 = (ImageView) findViewById (R.id.tag_1);
        mTag2 = (ImageView) findViewById (R.id.tag_2);
        mTag3 = (ImageView) findViewById (R.id.tag_3);
        mTag4 = (ImageView) findViewById (R.id.tag_4);
        mTag5 = (ImageView) findViewById (R.id.tag_5);
        mTag6 = (ImageView) findViewById (R.id.tag_6);
        mTag7 = (ImageView) findViewById (R.id.tag_7);
        mTag8 = (ImageView) findViewById (R.id.tag_8);
        mTag9 = (ImageView) findViewById (R.id.tag_9);
        mTag10 = (ImageView) findViewById (R.id.tag_10);
        mTag11 = (ImageView) findViewById (R.id.tag_11);
    }

    @Override
    protected void initEvents ()
    {
        mIsTop.setOnClickListener (this);
        mAlarmMoreSetting.setOnClickListener (this);
        mGregLunarImg.setOnClickListener (this);
        mTagMore.setOnClickListener (this);
        mAlarmNotify.setOnClickListener (this);
        mAddAlarm.setOnClickListener (this);
        mAlarmDate.setOnClickListener (this);
        mTag1.setOnClickListener (this);
        mTag2.setOnClickListener (this);
        mTag3.setOnClickListener (this);
        mTag4.setOnClickListener (this);
        mTag5.setOnClickListener (this);
        mTag6.setOnClickListener (this);
        mTag7.setOnClickListener (this);
        mTag8.setOnClickListener (this);
        mTag9.setOnClickListener (this);
        mTag10.setOnClickListener (this);
        mTag11.setOnClickListener (this);
        mTitle.addTextChangedListener (mWatcher);
        // The first call leaves the button disabled because isSetTitle starts false.
        updateSaveBtn ();
    }

    private String getToday ()
    {
        // The java.sql.Date is only used as a Date value for Calendar.setTime.
        Date curDate = new Date (System.currentTimeMillis ());
        Calendar calendar = Calendar.getInstance ();
        calendar.setTime (curDate);
        mYear = calendar.get (Calendar.YEAR);
        // Calendar.MONTH is zero-based, so a value of 2 in March becomes 3 here; every stored
        // month is 1 to 12.
        mMonth = calendar.get (Calendar.MONTH) + 1;
        mDay = calendar.get (Calendar.DAY_OF_MONTH);
        return mYear + "年" + mMonth + "月" + mDay + "日";
    }

    @Override
    public void onClick (View v)
    {
        // Tag buttons only replace the title text; mWatcher then updates the save button.
        switch (v.getId ())
        {
        case R.id.tag_1:
            mTitle.setText (TAG_NAMES[0]);
            break;
        case R.id.tag_2:
            mTitle.setText (TAG_NAMES[1]);
            break;
        case R.id.tag_3:
            mTitle.setText (TAG_NAMES[2]);
            break;
        case R.id.tag_4:
            mTitle.setText (TAG_NAMES[3]);
            break;
        case R.id.tag_5:
            mTitle.setText (TAG_NAMES[4]);
            break;
        case R.id.tag_6:
            mTitle.setText (TAG_NAMES[5]);
            break;
        case R.id.tag_more:
            isShowMoreTags = !isShowMoreTags;
            updateTags ();
            break;
        case R.id.tag_7:
            mTitle.setText (TAG_NAMES[6]);
            break;
        case R.id.tag_8:
            mTitle.setText (TAG_NAMES[7]);
            break;
        case R.id.tag_9:
            mTitle.setText (TAG_NAMES[8]);
            break;
        case R.id.tag_10:
            mTitle.setText (TAG_NAMES[9]);
            break;
        case R.id.tag_11:
            mTitle.setText (TAG_NAMES[10]);
            break;
        // Reachable only while the button is clickable, which updateSaveBtn ties to a non-empty
        // title; mode 1 inserts, any other mode updates mAlarm.
        case R.id.btn_add_alarm:
            if (mMode == 1)
            {
                addNewAlarm();
            }
            else
            {
                updateAlarm ();
            }
            break;
        case R.id.ImageView_alarm_date:
            // The flag flips first, so updateAlarmDateView converts the current values into the
            // newly chosen calendar.
            isLunar = !isLunar;
            updateDateImage();
            updateAlarmDateView();
            break;
        case R.id.TextView_alarm_date:
            // The picker matches the current calendar; only the lunar one reports a leap month,
            // which getChineseDateString reads back through mIsLeap.
            if (isLunar)
            {
                new LunarDateTimePickerDialog (AddAlarmActivity.this,
                        new LunarDateTimePickerDialog.OnLunarDateTimeSetListener () {
                            @Override
                            public void onDateTimeSet (int year,
                                    int monthOfYear, int dayOfMonth,
                                    boolean isLeapMonth)
                            {
                                mYear = year;
                                mMonth = monthOfYear;
                                mDay = dayOfMonth;
                                mIsLeap = isLeapMonth;
                                mAlarmDate.setText (getChineseDateString (
                                        mYear, mMonth, mDay));
                            }
                        }).show ();
            }
            else
            {
                new MyDateTimePickerDialog (AddAlarmActivity.this,
                        new MyDateTimePickerDialog.OnDateTimeSetListener () {
                            @Override
                            public void onDateTimeSet (int year,
                                    int monthOfYear, int dayOfMonth)
                            {
                                mYear = year;
                                mMonth = monthOfYear;
                                mDay = dayOfMonth;
                                mAlarmDate.setText (mYear + "年" + mMonth + "月"
                                        + mDay + "日");
                            }
                        }).show ();
            }
            break;
        case R.id.alarm_more_setting:
            isShowMoreSetting = !isShowMoreSetting;
            updateMoreSetting ();
            break;
        case R.id.RelativeLayout_alarm_notify:
            // This local intent shadows the field, so the intent later passed to setResult is not
            // affected.
            Intent intent = new Intent ();
            intent.setClass (this, AlarmNotifyActivity.class);
            startActivityForResult (intent, REQUEST_CODE_SET_NOTIFY);
            break;
        case R.id.ImageView_alarm_top:
            isTop = !isTop;
            updateIsTop ();
            break;
        }
    }

    /**
     * Converts the stored date after isLunar has flipped. Switching to Gregorian treats the
     * current values as lunar and passes them to AlarmCalendar with the day reduced by one, then
     * clears the leap flag. Switching to lunar reads the values as Gregorian and takes the lunar
     * year, month and day from LunarCalendar2.
     */
    private void updateAlarmDateView ()
    {
        if (mYear != 0 && !isLunar)
        {
            int[] dates = AlarmCalendar.sCalendarLundarToSolar (mYear, mMonth,
                    mDay - 1);
            mYear = dates[0];
            mMonth = dates[1];
            mDay = dates[2];

            mIsLeap = false;
            mAlarmDate.setText (mYear + "年" + mMonth + "月" + mDay + "日");
        }
        else if (mYear != 0 && isLunar)
        {
            // Only year, month and day are set; the other fields keep the current time.
            Calendar cal = Calendar.getInstance ();
            cal.set (Calendar.YEAR, mYear);
            // Calendar wants a zero-based month, so stored month 3 is set as 2.
            cal.set (Calendar.MONTH, mMonth - 1);
            cal.set (Calendar.DAY_OF_MONTH, mDay);
            LunarCalendar2 lunarCal = new LunarCalendar2 (cal);

            mYear = lunarCal.year;
            mMonth = lunarCal.month;
            mDay = lunarCal.day;

            // The leap flag is taken from the leap marker in the lunar calendar's text, not from a
            // numeric field.
            if (lunarCal.get_leap ().contains ("闰"))
            {
                mIsLeap = true;
            }
            else
            {
                mIsLeap = false;
            }

            mAlarmDate.setText (getChineseDateString (mYear, mMonth, mDay));
        }
    }

    /**
     * The leap marker comes from the mIsLeap field rather than a parameter, so callers must set
     * mIsLeap before building the string.
     */
    private String getChineseDateString (int y, int m, int d)
    {
        String leapStr = "";
        if (mIsLeap)
        {
            leapStr = "闰";
        }
        return AlarmUtil.numToStr (y) + "年" + leapStr
                + AlarmUtil.getMonth (m) + "月" + AlarmUtil.getChinaDayString (d);
    }

    /**
     * Builds a fresh Alarm from the form; isRecycle and notifyType are always 1 and createTime is
     * the save moment.
     */
    private void addNewAlarm ()
    {
        // check is update the other top item
        if (isTop)
        {
            resetIsTop ();
        }

        // Title and note are trimmed before storing, even though the watcher counts untrimmed
        // length.
        String title = mTitle.getEditableText ().toString ().trim ();
        String comment = mComment.getEditableText ().toString ().trim ();

        Alarm alarm = new Alarm ();
        alarm.before0Notify = notifybefore0 ? 1 : 0;
        alarm.before1Notify = notifybefore1 ? 1 : 0;
        alarm.before3Notify = notifybefore3 ? 1 : 0;
        alarm.before7Notify = notifybefore7 ? 1 : 0;
        alarm.createTime = System.currentTimeMillis ();
        alarm.isLeap = mIsLeap ? 1 : 0;
        alarm.isLunar = isLunar ? 1 : 0;
        alarm.isRecycle = 1;
        alarm.isTop = isTop ? 1 : 0;
        alarm.note = comment;
        alarm.notifyDay = mDay;
        alarm.notifyMonth = mMonth;
        alarm.notifyType = 1;
        alarm.notifyYear = mYear;
        alarm.title = title;

        // An empty stored user id means a local save; otherwise the alarm goes to the server and
        // the screen stays open until a request callback runs.
        if (TextUtils.isEmpty (SharePrefenceManager
                .getUserId (AddAlarmActivity.this)))
        {
            ContentValues values = alarm.toContentValues ();
            Uri returnUri = getContentResolver ().insert (DbAlarm.CONTENT_URI,
                    values);
            // A null Uri from insert means the row was not written; the user gets a failure toast
            // and stays on the form.
            if (returnUri != null)
            {
                showCustomToast ("保存成功");
                // Called only after a successful insert, with the values written and the new row id.
                values.put (DbAlarm.Columns.ID.getName (), ContentUris.parseId (returnUri));
                AlarmUtil.handleBirthAndAnniContentValues (values, false);
                // RESULT_OK with the launching intent tells the caller to refresh before this
                // screen closes.
                setResult (RESULT_OK, intent);
                finish ();
            }
            else
            {
                showCustomToast ("操作失败，请稍后重试！");
            }
        }
        else
        {
            // only a logged-in user has a numeric id to parse
            alarm.userId = Long.valueOf (SharePrefenceManager
                    .getUserId (AddAlarmActivity.this));
            callAddAlarmWS (alarm);
        }

    }

    /**
     * Edits mAlarm in place, so it needs edit mode with an alarm parcelable present; createTime is
     * kept and only updateTime is refreshed.
     */
    private void updateAlarm ()
    {
        // check is update the other top item
        if (isTop)
        {
            resetIsTop ();
        }

        String title = mTitle.getEditableText ().toString ().trim ();
        String comment = mComment.getEditableText ().toString ().trim ();

        mAlarm.before0Notify = notifybefore0 ? 1 : 0;
        mAlarm.before1Notify = notifybefore1 ? 1 : 0;
        mAlarm.before3Notify = notifybefore3 ? 1 : 0;
        mAlarm.before7Notify = notifybefore7 ? 1 : 0;
        mAlarm.updateTime = System.currentTimeMillis ();
        mAlarm.isLeap = mIsLeap ? 1 : 0;
        mAlarm.isLunar = isLunar ? 1 : 0;
        mAlarm.isTop = isTop ? 1 : 0;
        mAlarm.note = comment;
        mAlarm.notifyDay = mDay;
        mAlarm.notifyMonth = mMonth;
        mAlarm.notifyType = 1;
        mAlarm.notifyYear = mYear;
        mAlarm.title = title;

        if (TextUtils.isEmpty (SharePrefenceManager
                .getUserId (AddAlarmActivity.this)))
        {
            ContentValues values = mAlarm.toContentValues ();
            // Updates by row id; the return value is the number of rows changed, so 0 means no row
            // matched and the failure toast is shown.
            int re = getContentResolver ().update (DbAlarm.CONTENT_URI, values,
                    "_id = ?", new String[]
                    { String.valueOf (mAlarm.id) });
            if (re > 0)
            {
                showCustomToast ("保存成功");
                // The id is put into the values explicitly before handing them on, in the same way
                // as after an insert.
                values.put (DbAlarm.Columns.ID.getName (), mAlarm.id);
                AlarmUtil.handleBirthAndAnniContentValues (values, false);
                setResult (RESULT_OK, intent);
                finish ();
            }
            else
            {
                showCustomToast ("操作失败，请稍后重试！");
            }
        }
        else
        {
            callUpdateAlarmWS (mAlarm);
        }
    }

    /**
     * The request is added to mRequestList so the callbacks can tell this activity's requests from
     * others and remove them when they end.
     */
    private void callAddAlarmWS (Alarm alarm)
    {
        addAlarmRequest = VCardRequestFactory.getAddAlarmRequest (alarm);
        mRequestManager.execute (addAlarmRequest, this);
        mRequestList.add (addAlarmRequest);
    }

    private void callUpdateAlarmWS (Alarm alarm)
    {
        updateAlarmRequest = VCardRequestFactory.getUpdateAlarmRequest (alarm);
        mRequestManager.execute (updateAlarmRequest, this);
        mRequestList.add (updateAlarmRequest);
    }

    /**
     * Keeps a single pinned alarm: finds rows with is_top = 1, clears the flag on the first one
     * and writes it back by id. When editing an alarm that is already pinned, this clears its own
     * row, and the update that follows sets it back to 1.
     */
    private void resetIsTop ()
    {
        Cursor cursor = getContentResolver ().query (DbAlarm.CONTENT_URI, null,
                "is_top = ?", new String[]
                { "1" }, null);

        // An empty result leaves every row unchanged; the cursor is closed on both paths.
        if (cursor.getCount () > 0)
        {
            cursor.moveToFirst ();
            Alarm alarm = Alarm.convertCursorToAlarm (cursor);
            alarm.isTop = 0;
            ContentValues values = alarm.toContentValues ();
            final String[] columnsArgs = new String[] {
                    String.valueOf(alarm.id)
            };
            getContentResolver().update(DbAlarm.CONTENT_URI, values,
                    "_id = ?", columnsArgs);
        }

        cursor.close();
    }

    /**
     * Toggling clickable together with the image means clicks on the disabled button never reach
     * onClick.
     */
    private void updateSaveBtn ()
    {
        if (isSetTitle)
        {
            mAddAlarm.setImageResource (R.drawable.btn_add_alarm_enable);
            mAddAlarm.setClickable (true);
        }
        else
        {
            mAddAlarm.setImageResource (R.drawable.btn_add_alarm_disable);
            mAddAlarm.setClickable (false);
        }
    }

    /**
     * The expand button hides itself once the panel is shown, so this toggle opens the panel but
     * never closes it.
     */
    private void updateMoreSetting ()
    {
        int settingVisibility = isShowMoreSetting ? View.VISIBLE : View.GONE;
        int moreImgVisibility = isShowMoreSetting ? View.GONE : View.VISIBLE;

        mAlarmMoreSetting.setVisibility (moreImgVisibility);
        mSetting.setVisibility (settingVisibility);
    }

    /**
     * The tag_more button both shows the second tag row and swaps its own icon to a close icon,
     * and a second click reverses both.
     */
    private void updateTags ()
    {
        int visibility = isShowMoreTags ? View.VISIBLE : View.GONE;
        int res = isShowMoreTags ? R.drawable.tag_close : R.drawable.tag_more;

        mTagsDownLayout.setVisibility (visibility);
        mTagMore.setImageResource (res);
    }

    /**
     * The image follows isLunar; callers update that flag first.
     */
    private void updateDateImage ()
    {
        int res = isLunar ? R.drawable.lunar : R.drawable.greg;
        mGregLunarImg.setImageResource (res);

    }

    private void updateIsTop ()
    {
        int res = isTop ? R.drawable.top_on : R.drawable.top_off;
        mIsTop.setImageResource (res);
    }

    @Override
    public void onBackButtonClick ()
    {
        finish ();
    }

    /**
     * Only the result code is checked; the returned array is expected to hold four flags in
     * NOTIFY_TIMES order.
     */
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        switch (resultCode)
        {
        case RESULT_OK:
            boolean[] res = data.getExtras ().getBooleanArray (ALARM_NOTIFY);
            notifybefore0 = res[0];
            notifybefore1 = res[1];
            notifybefore3 = res[2];
            notifybefore7 = res[3];
            mNotifyTime.setText (getNotifyTimeString (res));
            break;
        }
    }

    /**
     * Joins the labels of the true flags with "/": for {true, false, true, false} the result is
     * NOTIFY_TIMES[0] + "/" + NOTIFY_TIMES[2]. With all flags false it returns an empty string.
     */
    private String getNotifyTimeString (boolean[] res)
    {
        String re = "";
        boolean isFirst = true;
        for (int i = 0; i < res.length; i++)
        {
            if (res[i])
            {
                if (isFirst)
                {
                    isFirst = false;
                    re += NOTIFY_TIMES[i];
                }
                else
                {
                    re += ("/" + NOTIFY_TIMES[i]);
                }
            }
        }
        return re;
    }

    /**
     * Each error callback drops the request from mRequestList and shows a failure toast, leaving
     * the form open so the user can save again.
     */
    @Override
    public void onRequestConnectionError (Request request, int statusCode)
    {
        if(mRequestList.contains (request))
        {
            mRequestList.remove (request);
        }
        showCustomToast ("操作失败，请稍后重试！");
    }

    @Override
    public void onRequestCustomError (Request request, Bundle resultData)
    {
        if(mRequestList.contains (request))
        {
            mRequestList.remove (request);
        }
        showCustomToast ("操作失败，请稍后重试！");
    }

    @Override
    public void onRequestDataError (Request request)
    {
        if(mRequestList.contains (request))
        {
            mRequestList.remove (request);
        }
        showCustomToast ("操作失败，请稍后重试！");
    }

    /**
     * Only a request this activity issued closes the screen with RESULT_OK; the sync broadcast
     * below is sent for every finished request, tracked or not.
     */
    @Override
    public void onRequestFinished (Request request, Bundle resultData)
    {
        if(mRequestList.contains (request))
        {
            mRequestList.remove (request);
            showCustomToast ("保存成功");
            setResult (RESULT_OK, this.intent);
            finish ();
        }
        Intent intent = new Intent();
        // Receivers listening for this action learn that a server request has finished.
        intent.setAction ("com.broadcast.sync.finished");
        sendBroadcast (intent);
    }
}
