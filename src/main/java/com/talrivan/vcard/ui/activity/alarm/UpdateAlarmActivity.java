/*
 * Builds a new reminder from user input and saves it as an Alarm row through the content resolver.
 * The title can be typed or filled from a preset tag button. The date starts as today and can be
 * changed with a date picker. Toggles set the lunar flag and the pinned flag, and the
 * advance-notice choices come back from AlarmNotifyActivity. getToday and the date listener both
 * write the shared mYear/mMonth/mDay fields, which updateAlarm reads when saving. onCreate must
 * find the views before it attaches listeners or sets text.
 */
package com.talrivan.vcard.ui.activity.alarm;

import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.widget.DatePicker;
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
import com.talrivan.vcard.ui.activity.maintabs.TabItemActivity;
import com.talrivan.vcard.ui.view.HeaderLayout;

import java.sql.Date;
import java.util.Calendar;

/**
 * Serves as the click listener for every control, and onClick picks the action by view id.
 */
public class UpdateAlarmActivity extends TabItemActivity implements HeaderLayout.onBackButtonClickListener,
		View.OnClickListener {

	private static final String TAG = UpdateAlarmActivity.class
			.getSimpleName();
	/**
	 * Passed to startActivityForResult when opening the notice screen; onActivityResult checks
	 * only the result code.
	 */
	private final static int REQUEST_CODE_SET_NOTIFY = 1;
	/**
	 * Id handed to showDialog so that onCreateDialog knows to build the date picker.
	 */
	private static final int DIALOG_DATE_PICKER = 1;

	private HeaderLayout mHeaderLayout;

	// 上
	private LinearLayout mTagsDownLayout;
	private ImageView mTagMore;
	// 下
	private ImageView mGregLunarImg, mAlarmMoreSetting, mIsTop;
	private LinearLayout mSetting;
	private RelativeLayout mAlarmNotify;
	private TextView mNotifyTime, mAlarmDate;

	/**
	 * Filled from the notice screen's boolean array in the same order as NOTIFY_TIMES. They are
	 * saved as 1 or 0.
	 */
	private boolean notifybefore0, notifybefore1, notifybefore3, notifybefore7;
	/**
	 * isLunar flips each time the calendar-type image is tapped, and updateDateImage redraws that
	 * image from it.
	 */
	private boolean isLeap = false, isLunar = false;

	private ImageView mTag1, mTag2, mTag3, mTag4, mTag5, mTag6, mTag7, mTag8,
			mTag9, mTag10, mTag11;
	private EditText mTitle, mComment;
	private ImageView mAddAlarm;

	/**
	 * Entry i is the title set by tag button i+1, so update_tag_7 writes TAG_NAMES[6].
	 */
	private static final String[] TAG_NAMES = { "老爸生日", "老妈生日", "TA的生日", "宝宝生日",
			"结婚纪念日", "恋爱纪念日", "老婆生日", "周年纪念", "绝对不能忘的日子", "好基友生日", "亲爱的生日" };

	/**
	 * Labels for the notice array in order: indices 0 to 3 stand for same day, 1, 3 and 7 days
	 * before.
	 */
	private static final String[] NOTIFY_TIMES = { "当天", "前1天", "前3天", "前7天" };

	/**
	 * isSetTitle decides whether the save button works. The other three flags are flipped by their
	 * buttons and redrawn by the matching update method.
	 */
	private boolean isSetTitle = false, isShowMoreTags = false,
			isShowMoreSetting = false, isTop = false;

	/**
	 * The month is kept 1-based (January = 1), unlike Calendar.MONTH.
	 */
	private int mYear, mMonth, mDay;

	/**
	 * Extra key under which AlarmNotifyActivity returns a boolean array with at least four
	 * entries.
	 */
	public static final String ALARM_NOTIFY = "alarm_notify";

	private SQLiteOpenHelper mDatabase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_alarm);

		// initViews must run first, because initEvents and init both use the views it looks up.
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void init() {
		// getToday also seeds mYear/mMonth/mDay, so saving without opening the picker stores
		// today's date.
		mAlarmDate.setText(getToday());
		mDatabase = VCardProvider.getDatabaseHelper(this);
	}

	@Override
	protected void initViews() {
		mHeaderLayout = (HeaderLayout) findViewById(R.id.update_alarm_header);
		mHeaderLayout.init(HeaderLayout.HeaderStyle.DEFAULT_TITLE);
		mHeaderLayout.setDefaultTitle("添加提醒", null);
		mHeaderLayout.setBackButton(R.drawable.btn_back, this);

		mTagsDownLayout = (LinearLayout) findViewById(R.id.update_tags_down_layout);
		mTagMore = (ImageView) findViewById(R.id.update_tag_more);

		mGregLunarImg = (ImageView) findViewById(R.id.update_ImageView_alarm_date);
		mAlarmMoreSetting = (ImageView) findViewById(R.id.update_alarm_more_setting);
		mSetting = (LinearLayout) findViewById(R.id.update_setting);
		mIsTop = (ImageView) findViewById(R.id.update_ImageView_alarm_top);
		mAlarmNotify = (RelativeLayout) findViewById(R.id.update_RelativeLayout_alarm_notify);
		mNotifyTime = (TextView) findViewById(R.id.update_TextView_alarm_notify);
		mAlarmDate = (TextView) findViewById(R.id.update_TextView_alarm_date);

		mTitle = (EditText) findViewById(R.id.update_alarm_title);
		mComment = (EditText) findViewById(R.id.update_alarm_comment);
		mAddAlarm = (ImageView) findViewById(R.id.update_btn_add_alarm);

		mTag1 = (ImageView) findViewById(R.id.update_tag_1);
		mTag2 = (ImageView) findViewById(R.id.update_tag_2);
		mTag3 = (ImageView) findViewById(R.id.update_tag_3);
		mTag4 = (ImageView) findViewById(R.id.update_tag_4);
		mTag5 = (ImageView) findViewById(R.id.update_tag_5);
		mTag6 = (ImageView) findViewById(R.id.update_tag_6);
		mTag7 = (ImageView) findViewById(R.id.update_tag_7);
		mTag8 = (ImageView) findViewById(R.id.update_tag_8);
		mTag9 = (ImageView) findViewById(R.id.update_tag_9);
		mTag10 = (ImageView) findViewById(R.id.update_tag_10);
		mTag11 = (ImageView) findViewById(R.id.update_tag_11);
	}

	@Override
	protected void initEvents() {
		mIsTop.setOnClickListener(this);
		mAlarmMoreSetting.setOnClickListener(this);
		mGregLunarImg.setOnClickListener(this);
		mTagMore.setOnClickListener(this);
		mAlarmNotify.setOnClickListener(this);
		mAddAlarm.setOnClickListener(this);
		mAlarmDate.setOnClickListener(this);

		mTag1.setOnClickListener(this);
		mTag2.setOnClickListener(this);
		mTag3.setOnClickListener(this);
		mTag4.setOnClickListener(this);
		mTag5.setOnClickListener(this);
		mTag6.setOnClickListener(this);
		mTag7.setOnClickListener(this);
		mTag8.setOnClickListener(this);
		mTag9.setOnClickListener(this);
		mTag10.setOnClickListener(this);
		mTag11.setOnClickListener(this);

		mTitle.addTextChangedListener(mWatcher);
		// Starts the save button disabled, since isSetTitle is still false while the title is
		// empty.
		updateSaveBtn();
	}

	/**
	 * 文本框监听
	 */
	private TextWatcher mWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Uses the raw, untrimmed length: "" turns the flag off, and any single character
			// turns it on.
			int amount = s.toString().length();
			if (amount > 0) {
				isSetTitle = true;
			} else {
				isSetTitle = false;
			}
			updateSaveBtn();
		}
	};

	/**
	 * 获取当前日期
	 */
	private String getToday() {
		// A java.sql.Date is used here only as a Date holding the current time.
		Date today = new Date(System.currentTimeMillis());
		Calendar c = Calendar.getInstance();
		c.setTime(today);
		mYear = c.get(Calendar.YEAR);
		// Calendar.MONTH is 0 for January, so adding 1 stores 1.
		mMonth = c.get(Calendar.MONTH) + 1;
		mDay = c.get(Calendar.DAY_OF_MONTH);
		return mYear + "年" + mMonth + "月" + mDay + "日";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_tag_1: // 标签
			mTitle.setText(TAG_NAMES[0]);
			break;
		case R.id.update_tag_2:
			mTitle.setText(TAG_NAMES[1]);
			break;
		case R.id.update_tag_3:
			mTitle.setText(TAG_NAMES[2]);
			break;
		case R.id.update_tag_4:
			mTitle.setText(TAG_NAMES[3]);
			break;
		case R.id.update_tag_5:
			mTitle.setText(TAG_NAMES[4]);
			break;
		case R.id.update_tag_6:
			mTitle.setText(TAG_NAMES[5]);
			break;
		case R.id.update_tag_more:
			// The same button opens and closes the extra tag row, and updateTags swaps its icon.
			isShowMoreTags = !isShowMoreTags;
			updateTags();
			break;
		case R.id.update_tag_7:
			mTitle.setText(TAG_NAMES[6]);
			break;
		case R.id.update_tag_8:
			mTitle.setText(TAG_NAMES[7]);
			break;
		case R.id.update_tag_9:
			mTitle.setText(TAG_NAMES[8]);
			break;
		case R.id.update_tag_10:
			mTitle.setText(TAG_NAMES[9]);
			break;
		case R.id.update_tag_11:
			mTitle.setText(TAG_NAMES[10]);
			break;
		case R.id.update_btn_add_alarm: // 保存
			updateAlarm();
			break;
		case R.id.update_ImageView_alarm_date:
			// Only the flag and the icon change; the stored year, month and day are not converted.
			isLunar = !isLunar;
			updateDateImage();
			break;
		case R.id.update_TextView_alarm_date:
			// Android builds managed dialogs once per id, so later taps reuse the picker created
			// by onCreateDialog.
			showDialog(DIALOG_DATE_PICKER);
			break;
		case R.id.update_alarm_more_setting:
			isShowMoreSetting = !isShowMoreSetting;
			updateMoreSetting();
			break;
		case R.id.update_RelativeLayout_alarm_notify:
			Intent intent = new Intent();
			intent.setClass(this, AlarmNotifyActivity.class);
			// The chosen notice days come back in onActivityResult.
			startActivityForResult(intent, REQUEST_CODE_SET_NOTIFY);
			break;
		case R.id.update_ImageView_alarm_top:
			isTop = !isTop;
			updateIsTop();
			break;
		}
	}

	/**
	 * 保存提醒
	 */
	private void updateAlarm() {
		// The earlier pinned reminder is unpinned before this one is inserted with isTop = 1.
		if (isTop) {
			resetIsTop();
		}
		String title = mTitle.getEditableText().toString().trim();
		String comment = mComment.getEditableText().toString().trim();

		Alarm alarm = new Alarm();

		alarm.before0Notify = notifybefore0 ? 1 : 0;
		alarm.before1Notify = notifybefore1 ? 1 : 0;
		alarm.before3Notify = notifybefore3 ? 1 : 0;
		alarm.before7Notify = notifybefore7 ? 1 : 0;
		alarm.createTime = System.currentTimeMillis();
		alarm.isLeap = isLeap ? 1 : 0;
		alarm.isLunar = isLunar ? 1 : 0;
		alarm.isRecycle = 1;
		alarm.isTop = isTop ? 1 : 0;
		alarm.note = comment;
		alarm.notifyDay = mDay;
		alarm.notifyMonth = mMonth;
		alarm.notifyType = 0;
		alarm.notifyYear = mYear;
		alarm.title = title;
		// userId is left at its default unless the preference holds a non-empty id, which is
		// parsed as a long.
		if (!TextUtils.isEmpty(SharePrefenceManager.getUserId(this))) {
			alarm.userId = Long.valueOf(SharePrefenceManager.getUserId(this));
		}
		ContentValues values = alarm.toContentValues();
		Uri returnUri = getContentResolver().insert(DbAlarm.CONTENT_URI, values);
		// A null Uri means the insert failed, so the screen stays open with no message.
		if (returnUri != null) {
			showCustomToast("保存成功");
			finish();
		}
	}

	/**
	 * 对于置顶状态,将原有的置顶事件自动更新为非置顶状态
	 */
	private void resetIsTop() {
		// Fetches the reminders currently marked pinned.
		Cursor cursor = getContentResolver().query(DbAlarm.CONTENT_URI, null,
				"is_top = ?", new String[] { "1" }, null);
		if (cursor.getCount() > 0) {
			// Only the first matching row is converted and unpinned.
			cursor.moveToFirst();
			Alarm alarm = Alarm.convertCursorToAlarm(cursor);
			alarm.isTop = 0;
			ContentValues values = alarm.toContentValues();
			// Writes back all of that row's values with isTop cleared, matched by its _id.
			getContentResolver().update(DbAlarm.CONTENT_URI, values,
					"_id = ?", new String[] { String.valueOf(alarm.id) });
		}
		cursor.close();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		// The picker opens on the current date, not on mYear/mMonth/mDay.
		final Calendar c = Calendar.getInstance();

		Dialog dialog = null;
		switch (id) {
		case DIALOG_DATE_PICKER: // 提醒时间日期选择器
			dialog = new DatePickerDialog(this, dateSetListener,
					c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			break;
		}
		return dialog;
	}

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = (monthOfYear + 1); // 日历从0开始的，所以月份必须+1
			mDay = dayOfMonth;
			// Uses the same text format as getToday, so the label and the saved fields agree.
			mAlarmDate.setText(mYear + "年" + mMonth + "月" + mDay + "日");
		}
	};

	private void updateSaveBtn() {
		// Changes both the image and clickability, so taps on a disabled button never reach
		// updateAlarm.
		if (isSetTitle) {
			mAddAlarm.setImageResource(R.drawable.btn_add_alarm_enable);
			mAddAlarm.setClickable(true);
		} else {
			mAddAlarm.setImageResource(R.drawable.btn_add_alarm_disable);
			mAddAlarm.setClickable(false);
		}
	}

	private void updateMoreSetting() {
		int settingVisibility = isShowMoreSetting ? View.VISIBLE : View.GONE;
		// Once the settings panel is shown, the button that opened it is hidden.
		int moreImgVisibility = !isShowMoreSetting ? View.VISIBLE : View.GONE;
		mAlarmMoreSetting.setVisibility(moreImgVisibility);
		mSetting.setVisibility(settingVisibility);
	}

	private void updateTags() {
		// The extra tags and the close icon are shown together; when hidden, the "more" icon comes
		// back.
		int visibility = isShowMoreTags ? View.VISIBLE : View.GONE;
		int src = isShowMoreTags ? R.drawable.tag_close : R.drawable.tag_more;
		mTagsDownLayout.setVisibility(visibility);
		mTagMore.setImageResource(src);
	}

	private void updateDateImage() {
		int src = isLunar ? R.drawable.lunar : R.drawable.greg;
		mGregLunarImg.setImageResource(src);
	}

	private void updateIsTop() {
		int src = isTop ? R.drawable.top_on : R.drawable.top_off;
		mIsTop.setImageResource(src);
	}

	/**
	 * 标题栏返回按钮监听
	 */
	@Override
	public void onBackButtonClick() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled notice screen leaves the earlier choices and
		// label as they were.
		switch (resultCode) {
		case RESULT_OK:
			Bundle extras = data.getExtras();
			boolean[] notifies = extras.getBooleanArray(ALARM_NOTIFY);
			notifybefore0 = notifies[0];
			notifybefore1 = notifies[1];
			notifybefore3 = notifies[2];
			notifybefore7 = notifies[3];
			// Shows the chosen notice days as text, built by getNotifyTimeString.
			mNotifyTime.setText(getNotifyTimeString(notifies));
			break;
		}
	}

	/**
	 * 获取设置的提前提醒日期String
	 */
	private String getNotifyTimeString(boolean[] notifies) {
		// Joins the labels of the true entries with "/". For {true,false,true,false} the result is
		// NOTIFY_TIMES[0] + "/" + NOTIFY_TIMES[2]. An all-false array gives "".
		String result = "";
		boolean isFirst = true;
		for (int i = 0; i < notifies.length; i++) {
			if (notifies[i]) {
				// isFirst keeps a "/" from coming before the first chosen label.
				if (isFirst) {
					isFirst = false;
					result = result + NOTIFY_TIMES[i];
				} else {
					result = result + "/" + NOTIFY_TIMES[i];
				}
			}
		}
		return result;
	}
}
