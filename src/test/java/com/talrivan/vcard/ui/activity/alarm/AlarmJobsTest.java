/*
 * Exercises the reminder tab, its add, edit and notice screens, AlarmManager scheduling,
 * rescheduling at boot and the fired-reminder notification under Robolectric. setUp calls
 * Jobs.backend before each test. logIn registers user 1 and stores its id, so saves, edits and
 * deletes go through the backend; without it, a save lands only in the local DbAlarm provider.
 * serverReminder seeds that user's reminders. openTab marks the tab as already opened once, so it
 * does not start the add screen by itself. Expected day counts come from LocalDate and
 * LunarCalendar2, and expected alarm times from nine. They are compared with the scheduled alarms,
 * split by their alarm_type extra.
 */
package com.talrivan.vcard.ui.activity.alarm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivan.vcard.Jobs;
import com.talrivan.vcard.R;
import com.talrivan.vcard.data.model.Alarm;
import com.talrivan.vcard.data.model.Holiday;
import com.talrivan.vcard.data.provider.DbAlarm;
import com.talrivan.vcard.data.provider.DbCard;
import com.talrivan.vcard.data.provider.DbHoliday;
import com.talrivan.vcard.data.provider.util.SharePrefenceManager;
import com.talrivan.vcard.ui.activity.alarm.util.AlarmCalendar;
import com.talrivan.vcard.ui.activity.alarm.util.AlarmUtil;
import com.talrivan.vcard.ui.activity.alarm.util.LunarCalendar2;
import com.talrivan.vcard.ui.activity.maintabs.MainTabsAlarmActivity;
import com.talrivan.vcard.ui.adapter.AlarmAdapter;
import com.talrivan.vcard.ui.view.LunarDateTimePickerDialog;
import com.talrivan.vcard.ui.view.MyDateTimePickerDialog;
import com.talrivan.vcard.ui.view.wheel.WheelView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;

/** Tests the reminder tab, the add/edit screens, scheduling, the receiver and the service against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {

	/**
	 * 24 × 3600 × 1000 milliseconds.
	 */
	private static final long DAY = 86400000L;

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	@Before
	public void setUp() throws Exception {
		Jobs.backend();
	}

	private static void logIn() throws Exception {
		// The user record has id 1, matching the user_id of every serverReminder, and the stored
		// id "1" links the app to it.
		Backend.users.put(1L, new JSONObject().put("id", 1).put("device_token", "dev-1"));
		SharePrefenceManager.setUserId(app(), "1");
	}

	private static void serverReminder(long id, String title, int year, int month, int day, int lunar, int top) throws Exception {
		// Each reminder is of notify_type 1, recurs every year and has only the on-the-day notice.
		// Its update and create times are 1500000000 + id, so every reminder gets a distinct time.
		Backend.notifications.put(id, new JSONObject().put("id", id).put("user_id", 1).put("notify_type", 1).put("notify_year", year)
				.put("notify_month", month).put("notify_day", day).put("is_lunar", lunar).put("is_leap", 0).put("is_recycle", 1)
				.put("update_time", 1500000000L + id).put("create_time", 1500000000L + id).put("before_seven_notify", 0)
				.put("before_three_notify", 0).put("before_one_notify", 0).put("before_zero_notify", 1).put("is_top", top)
				.put("title", title).put("note", ""));
	}

	private static MainTabsAlarmActivity openTab() {
		// Storing is_first as false in alarm_config skips the first-launch jump to the add screen.
		app().getSharedPreferences("alarm_config", Context.MODE_PRIVATE).edit().putBoolean("is_first", false).commit();
		return Robolectric.buildActivity(MainTabsAlarmActivity.class).setup().get();
	}

	/** Days from today to the next time this solar month/day comes. */
	private static int daysTo(int month, int day) {
		// This year's date is moved on a year if it has already passed, so today gives 0. Asked on
		// 10 June for 9 June, the count runs to 9 June next year.
		LocalDate today = LocalDate.now(), d = today.withMonth(month).withDayOfMonth(day);
		return (int) ChronoUnit.DAYS.between(today, d.isBefore(today) ? d.plusYears(1) : d);
	}

	/** Days from today to the next day that is this lunar month/day outside a leap month, whatever year a reminder stores. */
	private static int daysToLunar(int month, int day) {
		LocalDate d = LocalDate.now();
		// Walks forward one day at a time from today. get_leap() is empty for days outside a leap
		// month, so a date in a leap month with the same number never counts.
		for (LunarCalendar2 l; ; d = d.plusDays(1)) {
			l = new LunarCalendar2(GregorianCalendar.from(d.atStartOfDay(ZoneId.systemDefault())));
			if (l.month == month && l.day == day && l.get_leap().isEmpty()) {
				return (int) ChronoUnit.DAYS.between(LocalDate.now(), d);
			}
		}
	}

	/** The list's rows as the adapter draws them (after the refresh header). */
	private static List<View> rows(Activity tab) {
		// Position 0 is the refresh header and the last position the footer, so with 6 adapter
		// items, positions 1 to 4 are the data rows.
		ListAdapter adapter = ((ListView) tab.findViewById(R.id.alarm_list)).getAdapter();
		List<View> rows = new ArrayList<View>();
		for (int i = 1; i < adapter.getCount() - 1; i++) {
			rows.add(adapter.getView(i, null, null));
		}
		return rows;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** title → "date label|days" of each row; days never fall along the list. */
	private static Map<String, String> listed(Activity tab) {
		// Also asserts that the days left never fall down the list, so the rows must be sorted by
		// days remaining.
		Map<String, String> shown = new HashMap<String, String>();
		int last = -1;
		for (View row : rows(tab)) {
			int days = Integer.parseInt(text(row, R.id.alarm_remain_day));
			assertTrue(days >= last);
			last = days;
			shown.put(text(row, R.id.alarm_title), text(row, R.id.alarm_time) + "|" + days);
		}
		return shown;
	}

	/**
	 * Returns null when no row has this title, which the tests wait on while the list reloads.
	 */
	private static View row(Activity tab, String title) {
		for (View row : rows(tab)) {
			if (title.equals(text(row, R.id.alarm_title))) {
				return row;
			}
		}
		return null;
	}

	private static void touch(View v, float downX, float upX) {
		// Down and up 100 ms apart at y=10. Equal x values make a tap, which opens the editor; 200
		// to 100 is a leftward swipe, which shows the row's delete button.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, downX, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, upX, 10, 0));
	}

	private static int digit(Activity tab, int id) {
		// The resource id the digit's drawable was created from, compared with an entry of
		// AlarmAdapter.NUMBER_IMAGES.
		return shadowOf(((ImageView) tab.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String toast() {
		return text(ShadowToast.getLatestToast().getView(), R.id.toast_text);
	}

	private static List<ShadowAlarmManager.ScheduledAlarm> scheduled() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** 09:00 on date, n days before, as the app counts it. */
	private static long nine(LocalDate date, int before) {
		// The start of date in the default zone, minus before whole days, plus 32400000 ms (9 h).
		// For example, before = 7 gives 09:00 seven days before date.
		return date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() - before * DAY + 32400000L;
	}

	/** Trigger times of the reminders (type 0) or the holidays (type 1) in AlarmManager. */
	private static long[] triggerTimes(int type) {
		// Sorted, so the order in which alarms were set does not matter. Reminders carry
		// alarm_type 0 and holidays 1.
		return scheduled().stream().filter(a -> shadowOf(a.operation).getSavedIntent().getIntExtra("alarm_type", -1) == type)
				.mapToLong(a -> a.triggerAtTime).sorted().toArray();
	}

	private static Cursor reminders() {
		Cursor c = app().getContentResolver().query(DbAlarm.CONTENT_URI, null, null, null, null);
		// The cursor is positioned on its first row for the caller, which must close it; on an
		// empty table getCount still gives 0.
		c.moveToFirst();
		return c;
	}

	private static AddAlarmActivity openAddScreen(MainTabsAlarmActivity tab) {
		// The tab's right header button, labelled 添加, starts the add screen for
		// REQUEST_CODE_ADD_NOTIFY.
		assertEquals("添加", text(tab, R.id.header_ib_right_imagebutton));
		tab.findViewById(R.id.header_ib_right_imagebutton).performClick();
		ShadowActivity.IntentForResult add = shadowOf(tab).getNextStartedActivityForResult();
		assertEquals(MainTabsAlarmActivity.REQUEST_CODE_ADD_NOTIFY, add.requestCode);
		return Robolectric.buildActivity(AddAlarmActivity.class, add.intent).setup().get();
	}

	/** Checks the notices on the day, one, three and seven days before on the notice screen and takes them back. */
	private static void notices(AddAlarmActivity add, boolean... checked) {
		// The more-settings toggle must be opened first so that the notice row can be clicked.
		add.findViewById(R.id.alarm_more_setting).performClick();
		add.findViewById(R.id.RelativeLayout_alarm_notify).performClick();
		Intent noticeIntent = shadowOf(add).getNextStartedActivityForResult().intent;
		AlarmNotifyActivity notice = Robolectric.buildActivity(AlarmNotifyActivity.class, noticeIntent).setup().get();
		// The boxes are in the order of checked: on the day, 1, 3 and 7 days before.
		int[] boxes = { R.id.cb_alarm_notify1, R.id.cb_alarm_notify2, R.id.cb_alarm_notify3, R.id.cb_alarm_notify4 };
		for (int i = 0; i < boxes.length; i++) {
			((CheckBox) notice.findViewById(boxes[i])).setChecked(checked[i]);
		}
		assertEquals("返回", text(notice, R.id.header_iv_logo));
		// The 返回 button finishes the notice screen, and its result is handed back to the add
		// screen.
		notice.findViewById(R.id.header_iv_logo).performClick();
		shadowOf(add).receiveResult(noticeIntent, shadowOf(notice).getResultCode(), shadowOf(notice).getResultIntent());
	}

	private static void pick(AlertDialog picker, int year, int month, int day) {
		((WheelView) picker.findViewById(R.id.year)).setCurrentItem(year - AlarmCalendar.MIN_YEAR);
		((WheelView) picker.findViewById(R.id.month)).setCurrentItem(month);
		((WheelView) picker.findViewById(R.id.day)).setCurrentItem(day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the chosen date reach the add screen's label before it is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void openTabSyncsAndListsRemindersWithDaysLeftAndThePinnedOneOnTop() throws Exception {
		logIn();
		LocalDate soon = LocalDate.now().plusDays(3);
		// A solar reminder 3 days ahead, a lunar one on 8/10 and a solar one on 5/20 that is
		// pinned.
		serverReminder(1, "老妈生日", 1960, soon.getMonthValue(), soon.getDayOfMonth(), 0, 0);
		serverReminder(2, "结婚纪念日", 2024, 8, 10, 1, 0);
		serverReminder(3, "宝宝生日", 2020, 5, 20, 0, 1);
		MainTabsAlarmActivity tab = openTab();
		// 4 rows: the two unpinned reminders and two holidays. The pinned reminder shows in the
		// top bar instead of the list.
		Jobs.until(() -> rows(tab).size() == 4);
		// the synced reminders get their alarms
		Jobs.until(() -> soon.getYear() != LocalDate.now().getYear() || Arrays.binarySearch(triggerTimes(0), nine(soon, 0)) >= 0);

		Map<String, String> all = new HashMap<String, String>();
		all.put("老妈生日", soon.getMonthValue() + "月" + soon.getDayOfMonth() + "日|3");
		// Lunar dates are labelled as lunar month and day, and holidays count their days the same
		// way as reminders.
		all.put("结婚纪念日", "八月初十|" + daysToLunar(8, 10));
		all.put("春节", "正月初一|" + daysToLunar(1, 1));
		all.put("国庆节", "10月1日|" + daysTo(10, 1));
		assertEquals(all, listed(tab));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.alarm_top_layout).getVisibility());
		assertEquals("宝宝生日", text(tab, R.id.top_alarm_title));
		assertEquals("5月20日", text(tab, R.id.top_date));
		// The top bar shows the days left as three digit images: 123 days gives images 1, 2 and 3.
		int days = daysTo(5, 20);
		assertEquals(AlarmAdapter.NUMBER_IMAGES[days / 100], digit(tab, R.id.top_day_num_hundred));
		assertEquals(AlarmAdapter.NUMBER_IMAGES[days / 10 % 10], digit(tab, R.id.top_day_num_ten));
		assertEquals(AlarmAdapter.NUMBER_IMAGES[days % 10], digit(tab, R.id.top_day_num_single));
		ListView list = (ListView) tab.findViewById(R.id.alarm_list);
		// Clicking holiday rows must start nothing; only reminder rows open the editor.
		for (int i = 1; i <= 4; i++) {
			if (list.getAdapter().getItem(i) instanceof Holiday) {
				list.performItemClick(null, i, i);
			}
		}
		assertNull(shadowOf(tab).getNextStartedActivityForResult());

		// The festival filter keeps only holidays, the birthday/anniversary filter only reminders,
		// and All restores every row.
		tab.findViewById(R.id.alarm_fest_btn).performClick();
		assertEquals("[国庆节, 春节]", new java.util.TreeSet<String>(listed(tab).keySet()).toString());
		tab.findViewById(R.id.alarm_birth_anni_btn).performClick();
		assertEquals("[结婚纪念日, 老妈生日]", new java.util.TreeSet<String>(listed(tab).keySet()).toString());
		tab.findViewById(R.id.alarm_all_btn).performClick();
		assertEquals(all, listed(tab));
	}

	@Test
	public void pullUpLoadsTheNextPageAndReloadsAfterADeleteAndPullDownRefreshes() throws Exception {
		logIn();
		for (int i = 1; i <= 12; i++) {
			// Twelve reminders on 1 to 12 June. The first page shows 10 of them plus the two
			// holidays, 12 rows without 提醒2. The footer click loads the other two, giving 14.
			serverReminder(i, "提醒" + i, 2000, 6, i, 0, 0);
		}
		MainTabsAlarmActivity tab = openTab();
		Jobs.until(() -> rows(tab).size() == 12);
		assertFalse(listed(tab).containsKey("提醒2"));
		tab.findViewById(R.id.xlistview_footer_content).performClick();
		Jobs.until(() -> rows(tab).size() == 14);
		assertTrue(listed(tab).keySet().containsAll(Arrays.asList("提醒1", "提醒2", "提醒12", "春节")));
		// a second pull-up, when only the holidays had no second page, asks for the next page and adds no rows
		tab.findViewById(R.id.xlistview_footer_content).performClick();
		// After 1000 ms the list still has 14 rows.
		Jobs.settle(1000);
		assertEquals(14, rows(tab).size());
		View row = row(tab, "提醒12");
		// The swipe shows the delete button. The delete leaves 11 reminders on the backend, and
		// the list reloads only its first page: 10 + 2 = 12 rows, not 13.
		touch(row, 200, 100);
		row.findViewById(R.id.alarm_btn_delete).performClick();
		Jobs.until(() -> Backend.notifications.size() == 11 && rows(tab).size() == 12);
		// The settle checks that no later load changes the 12 rows.
		Jobs.settle(1000);
		assertEquals(12, rows(tab).size());

		View list = tab.findViewById(R.id.alarm_list);
		long t = SystemClock.uptimeMillis();
		// A raw drag of 800 px down the list starts a refresh, whose progress bar shows at once
		// and hides when the refresh ends.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 800, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 800, 0));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.xlistview_header_progressbar).getVisibility());
		Jobs.until(() -> tab.findViewById(R.id.xlistview_header_progressbar).getVisibility() != View.VISIBLE);
		// The refresh also syncs the cards, so the DbCard provider is no longer empty.
		Cursor cards = app().getContentResolver().query(DbCard.CONTENT_URI, null, null, null, null);
		assertTrue(cards.getCount() > 0);
		cards.close();
		assertEquals(12, rows(tab).size());
	}

	@Test
	public void firstLaunchOpensTheAddScreen() {
		// The first build starts the add screen with mode 1. A second build finds the flag stored
		// and starts nothing.
		MainTabsAlarmActivity tab = Robolectric.buildActivity(MainTabsAlarmActivity.class).setup().get();
		ShadowActivity.IntentForResult add = shadowOf(tab).getNextStartedActivityForResult();
		assertEquals(AddAlarmActivity.class.getName(), add.intent.getComponent().getClassName());
		assertEquals(1, add.intent.getIntExtra("mode", 0));
		MainTabsAlarmActivity later = Robolectric.buildActivity(MainTabsAlarmActivity.class).setup().get();
		assertNull(shadowOf(later).getNextStartedActivityForResult());
	}

	@Test
	public void addASolarReminderWithNoticesAndPinWithoutAUserSavesLocallySchedulesAndLists() throws Exception {
		MainTabsAlarmActivity tab = openTab();
		AddAlarmActivity add = openAddScreen(tab);
		View save = add.findViewById(R.id.btn_add_alarm);
		// Save stays unclickable until a title is given; tag_2 fills it in.
		assertFalse(save.isClickable());
		add.findViewById(R.id.tag_2).performClick();
		assertTrue(save.isClickable());

		LocalDate date = LocalDate.now().plusDays(8);
		add.findViewById(R.id.TextView_alarm_date).performClick();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(picker instanceof MyDateTimePickerDialog);
		// Month and day are passed counted from 0, and the label shows them counted from 1.
		pick(picker, date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth() - 1);
		assertEquals(date.getYear() + "年" + date.getMonthValue() + "月" + date.getDayOfMonth() + "日", text(add, R.id.TextView_alarm_date));

		// The day, 1 day and 7 days before are chosen, and the label lists them in that order.
		notices(add, true, true, false, true);
		assertEquals("当天/前1天/前7天", text(add, R.id.TextView_alarm_notify));
		add.findViewById(R.id.ImageView_alarm_top).performClick();

		save.performClick();
		assertEquals("保存成功", toast());
		assertTrue(add.isFinishing());
		Cursor c = reminders();
		assertEquals(1, c.getCount());
		assertEquals("老妈生日", c.getString(DbAlarm.Columns.TITLE.getIndex()));
		assertEquals(1, c.getInt(DbAlarm.Columns.IS_TOP.getIndex()));
		assertEquals(date.getDayOfMonth(), c.getInt(DbAlarm.Columns.NOTIFY_DAY.getIndex()));
		c.close();
		// The date is 8 days ahead, so 7 days before is tomorrow and all three times are still
		// ahead. A date in the next calendar year gets no alarms.
		long[] expected = date.getYear() == LocalDate.now().getYear() ? new long[] { nine(date, 7), nine(date, 1), nine(date, 0) } : new long[0];
		assertArrayEquals(expected, triggerTimes(0));

		// The add screen's result makes the tab reload, and since the reminder is pinned it
		// appears in the top bar.
		shadowOf(tab).receiveResult(add.getIntent(), Activity.RESULT_OK, shadowOf(add).getResultIntent());
		Jobs.until(() -> "老妈生日".equals(text(tab, R.id.top_alarm_title)));
	}

	@Test
	public void addALunarReminderWithAUserSavesOnTheServerSchedulesAndLists() throws Exception {
		logIn();
		MainTabsAlarmActivity tab = openTab();
		AddAlarmActivity add = openAddScreen(tab);
		((EditText) add.findViewById(R.id.alarm_title)).setText("奶奶生日");
		// The image beside the date switches the picker to lunar dates.
		add.findViewById(R.id.ImageView_alarm_date).performClick();
		add.findViewById(R.id.TextView_alarm_date).performClick();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(picker instanceof LunarDateTimePickerDialog);
		// In 2025 the month wheel has a leap sixth month at index 6, so indexes 6 and 9 give the
		// leap sixth month, day 10.
		pick(picker, 2025, 6, 9);
		assertEquals("二零二五年闰六月初十", text(add, R.id.TextView_alarm_date));
		// then the first lunar date at least three days ahead outside a leap month, noticed on the day and one day before
		LocalDate date = LocalDate.now().plusDays(2);
		LunarCalendar2 lunar;
		do {
			date = date.plusDays(1);
			lunar = new LunarCalendar2(GregorianCalendar.from(date.atStartOfDay(ZoneId.systemDefault())));
		} while (lunar.get_leap().length() > 0);
		// Months after a leap month sit one wheel slot later. With leap 6 and month 8, the index
		// is 8 and not 7.
		int leap = AlarmCalendar.leapMonth(lunar.year);
		add.findViewById(R.id.TextView_alarm_date).performClick();
		pick((AlertDialog) ShadowDialog.getLatestDialog(), lunar.year, lunar.month - (leap != 0 && lunar.month > leap ? 0 : 1), lunar.day - 1);
		String label = text(add, R.id.TextView_alarm_date);
		notices(add, true, true, false, false);

		add.findViewById(R.id.btn_add_alarm).performClick();
		Jobs.until(() -> add.isFinishing());
		assertEquals("保存成功", toast());
		// The backend stores the lunar month and day, marked lunar and not leap.
		JSONObject n = Backend.notificationsOf(1).get(0);
		assertEquals("奶奶生日", n.getString("title"));
		assertEquals("1 0 " + lunar.month + " " + lunar.day, n.getInt("is_lunar") + " " + n.getInt("is_leap") + " " + n.getInt("notify_month") + " " + n.getInt("notify_day"));
		Cursor c = reminders();
		// The local row takes the id the backend assigned.
		assertEquals(n.getLong("id"), c.getLong(DbAlarm.Columns.ID.getIndex()));
		c.close();
		// Alarms for one day before and on the day, or none when the date falls in the next year.
		// They are set after the backend answers, hence the wait.
		final long[] expected = date.getYear() == LocalDate.now().getYear() ? new long[] { nine(date, 1), nine(date, 0) } : new long[0];
		Jobs.until(() -> Arrays.equals(expected, triggerTimes(0)));

		shadowOf(tab).receiveResult(add.getIntent(), Activity.RESULT_OK, shadowOf(add).getResultIntent());
		Jobs.until(() -> row(tab, "奶奶生日") != null);
		// The row drops the year from the picker's label, and its days left equal the solar days
		// to the chosen date.
		assertEquals(label.substring(label.indexOf('年') + 1) + "|" + daysTo(date.getMonthValue(), date.getDayOfMonth()), listed(tab).get("奶奶生日"));
	}

	@Test
	public void editAndDeleteAReminderOnTheServerAndInTheList() throws Exception {
		logIn();
		serverReminder(7, "老爸生日", 1958, 3, 3, 0, 0);
		MainTabsAlarmActivity tab = openTab();
		Jobs.until(() -> row(tab, "老爸生日") != null);

		// A tap on the row opens the editor for REQUEST_CODE_UPDATE_NOTIFY, titled 修改提醒.
		touch(row(tab, "老爸生日"), 100, 100);
		ShadowActivity.IntentForResult edit = shadowOf(tab).getNextStartedActivityForResult();
		assertEquals(MainTabsAlarmActivity.REQUEST_CODE_UPDATE_NOTIFY, edit.requestCode);
		AddAlarmActivity editor = Robolectric.buildActivity(AddAlarmActivity.class, edit.intent).setup().get();
		assertEquals("修改提醒", text(editor, R.id.header_stv_title));
		EditText title = (EditText) editor.findViewById(R.id.alarm_title);
		assertEquals("老爸生日", title.getText().toString());
		title.setText("老爸七十大寿");
		editor.findViewById(R.id.btn_add_alarm).performClick();
		// Saving the edit renames the reminder on the backend before the editor finishes.
		Jobs.until(() -> editor.isFinishing());
		assertEquals("老爸七十大寿", Backend.notifications.get(7L).getString("title"));
		shadowOf(tab).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		Jobs.until(() -> row(tab, "老爸七十大寿") != null);
		// 3 rows: the renamed reminder and two holidays.
		assertEquals(3, rows(tab).size());

		View row = row(tab, "老爸七十大寿");
		touch(row, 200, 100);
		row.findViewById(R.id.alarm_btn_delete).performClick();
		// The delete empties both the backend and the local provider.
		Jobs.until(() -> Backend.notifications.isEmpty() && row(tab, "老爸七十大寿") == null);
		Cursor c = reminders();
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void bootReschedulesValidRemindersAndHolidaysOfOneIdAndAFiredOneIsNotifiedAndOpensOnTap() throws Exception {
		LocalDate today = LocalDate.now();
		ContentValues alarm = new ContentValues();
		// The reminder and the holiday share _id 3 in separate tables, and both must still be
		// scheduled after boot.
		alarm.put("_id", 3);
		alarm.put("title", "老妈生日");
		alarm.put("notify_year", 1960);
		alarm.put("notify_month", today.getMonthValue());
		alarm.put("notify_day", today.getDayOfMonth());
		alarm.put("is_lunar", 0);
		alarm.put("before_zero_notify", 1);
		alarm.put("before_seven_notify", 1);
		app().getContentResolver().insert(DbAlarm.CONTENT_URI, alarm);
		ContentValues holiday = new ContentValues();
		holiday.put("_id", 3);
		holiday.put("holiday_name", "今天的节日");
		holiday.put("holiday_year", today.getYear());
		holiday.put("holiday_month", today.getMonthValue());
		holiday.put("holiday_day", today.getDayOfMonth());
		holiday.put("is_lunar", 0);
		holiday.put("before_zero_notify", 1);
		app().getContentResolver().insert(DbHoliday.CONTENT_URI, holiday);

		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Two alarms, one of each alarm_type. The reminder's 7-days-before notice would fall in
		// the past, so it only has its time on the day.
		Jobs.until(() -> scheduled().size() == 2);
		assertArrayEquals(new long[] { nine(today, 0) }, triggerTimes(0));
		assertArrayEquals(new long[] { nine(today, 0) }, triggerTimes(1));

		for (ShadowAlarmManager.ScheduledAlarm a : scheduled()) {
			if (shadowOf(a.operation).getSavedIntent().getIntExtra("alarm_type", -1) == 0) {
				// Sending the reminder's PendingIntent posts one notification with its title.
				a.operation.send();
			}
		}
		Jobs.settle(100);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("新提醒", posted.get(0).tickerText.toString());
		assertEquals("老妈生日", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// The notification's tap intent opens the editor on that reminder.
		Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		AddAlarmActivity opened = Robolectric.buildActivity(AddAlarmActivity.class, tap).setup().get();
		assertEquals("修改提醒", text(opened, R.id.header_stv_title));
		assertEquals("老妈生日", text(opened, R.id.alarm_title));
	}

	@Test
	public void remindTimesFollowTheChosenNoticesAndSkipTheTooCloseOnes() {
		LocalDate today = LocalDate.now();
		// The result holds times for the day, 1, 3 and 7 days before. -1 marks a chosen notice
		// that would fall before today: at k = 2, the 3- and 7-day notices are -1.
		for (int k : new int[] { 0, 2, 5, 10 }) {
			LocalDate d = today.plusDays(k);
			long[] times = AlarmUtil.getAlarmRemindTime(d.getMonthValue(), d.getDayOfMonth(), true, true, true, true);
			// A date in the next calendar year gives null.
			if (d.getYear() != today.getYear()) {
				assertNull(times);
				continue;
			}
			assertArrayEquals(new long[] { nine(d, 0), k >= 1 ? nine(d, 1) : -1, k >= 3 ? nine(d, 3) : -1, k >= 7 ? nine(d, 7) : -1 }, times);
		}
		// A notice that was not chosen gives 0, and the last flag selects the on-the-day notice.
		assertArrayEquals(new long[] { nine(today, 0), 0, 0, 0 },
				AlarmUtil.getAlarmRemindTime(today.getMonthValue(), today.getDayOfMonth(), false, false, false, true));
		// A date already past this year gives null.
		LocalDate past = today.minusDays(1);
		if (past.getYear() == today.getYear()) {
			assertNull(AlarmUtil.getAlarmRemindTime(past.getMonthValue(), past.getDayOfMonth(), true, true, true, true));
		}

		// The 7- and 3-day notices would fall before today and the 1-day notice is off, so only
		// 09:00 today is scheduled.
		ContentValues values = new ContentValues();
		values.put("_id", 9L);
		values.put("notify_year", 2000);
		values.put("notify_month", today.getMonthValue());
		values.put("notify_day", today.getDayOfMonth());
		values.put("is_lunar", 0);
		values.put("before_seven_notify", 1);
		values.put("before_three_notify", 1);
		values.put("before_one_notify", 0);
		values.put("before_zero_notify", 1);
		AlarmUtil.handleBirthAndAnniContentValues(values, false);
		assertArrayEquals(new long[] { nine(today, 0) }, triggerTimes(0));
	}

	@Test
	public void aLunarBirthdayStoredWithItsBirthYearIsCountedAndScheduledOnItsNextDate() throws Exception {
		logIn();
		// The first date at least three days ahead outside a leap month.
		LocalDate date = LocalDate.now().plusDays(2);
		LunarCalendar2 lunar;
		do {
			date = date.plusDays(1);
			lunar = new LunarCalendar2(GregorianCalendar.from(date.atStartOfDay(ZoneId.systemDefault())));
		} while (lunar.get_leap().length() > 0);
		// Birth years 1950 and 1948 are stored, yet both count to the next occurrence of their
		// lunar month and day.
		serverReminder(1, "外婆生日", 1950, lunar.month, lunar.day, 1, 1);
		serverReminder(2, "外公生日", 1948, lunar.month, lunar.day, 1, 0);
		MainTabsAlarmActivity tab = openTab();
		Jobs.until(() -> row(tab, "外公生日") != null);
		int days = (int) ChronoUnit.DAYS.between(LocalDate.now(), date);
		assertEquals(days, Integer.parseInt(text(row(tab, "外公生日"), R.id.alarm_remain_day)));
		assertEquals("外婆生日", text(tab, R.id.top_alarm_title));
		assertEquals(AlarmAdapter.NUMBER_IMAGES[days / 10 % 10], digit(tab, R.id.top_day_num_ten));
		assertEquals(AlarmAdapter.NUMBER_IMAGES[days % 10], digit(tab, R.id.top_day_num_single));
		// Both reminders fall on the same day, so two alarms share one time.
		final long[] expected = date.getYear() == LocalDate.now().getYear() ? new long[] { nine(date, 0), nine(date, 0) } : new long[0];
		Jobs.until(() -> Arrays.equals(expected, triggerTimes(0)));
	}

	@Test
	public void thePinnedBarHidesUnderTheHolidayFilterAndGoesOnceTheReminderIsUnpinned() throws Exception {
		ContentValues pinned = new ContentValues();
		pinned.put("title", "宝宝生日");
		pinned.put("notify_year", 2020);
		pinned.put("notify_month", 5);
		pinned.put("notify_day", 20);
		pinned.put("is_lunar", 0);
		pinned.put("is_top", 1);
		app().getContentResolver().insert(DbAlarm.CONTENT_URI, pinned);
		MainTabsAlarmActivity tab = openTab();
		View bar = tab.findViewById(R.id.alarm_top_layout);
		Jobs.until(() -> bar.getVisibility() == View.VISIBLE);
		tab.findViewById(R.id.alarm_fest_btn).performClick();
		// The holiday filter hides the pinned bar, and All shows it again.
		assertEquals(View.GONE, bar.getVisibility());
		tab.findViewById(R.id.alarm_all_btn).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());

		// unpinned in the editor its notification opens, then another reminder is added from the tab
		Cursor c = reminders();
		// Mode 2 opens the editor on an existing reminder, built from the cursor's row.
		Intent edit = new Intent(app(), AddAlarmActivity.class).putExtra("mode", 2).putExtra("alarm", Alarm.convertCursorToAlarm(c));
		c.close();
		AddAlarmActivity editor = Robolectric.buildActivity(AddAlarmActivity.class, edit).setup().get();
		// Unpinning and saving finishes the editor, with no user needed.
		editor.findViewById(R.id.ImageView_alarm_top).performClick();
		editor.findViewById(R.id.btn_add_alarm).performClick();
		assertTrue(editor.isFinishing());
		AddAlarmActivity add = openAddScreen(tab);
		// tag_1 fills in the title 老爸生日, which is saved as the second reminder.
		add.findViewById(R.id.tag_1).performClick();
		add.findViewById(R.id.btn_add_alarm).performClick();
		shadowOf(tab).receiveResult(add.getIntent(), Activity.RESULT_OK, shadowOf(add).getResultIntent());
		Jobs.until(() -> row(tab, "宝宝生日") != null && row(tab, "老爸生日") != null);
		// Once the list holds both reminders, nothing is pinned, so the bar stays hidden.
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void aDeleteUnderTheReminderFilterKeepsTheHolidaysForAll() throws Exception {
		logIn();
		serverReminder(1, "提醒1", 2000, 6, 1, 0, 0);
		serverReminder(2, "提醒2", 2000, 6, 2, 0, 0);
		MainTabsAlarmActivity tab = openTab();
		Jobs.until(() -> rows(tab).size() == 4);
		tab.findViewById(R.id.alarm_birth_anni_btn).performClick();
		View row = row(tab, "提醒1");
		// Deleting under the reminder filter leaves one row. The settle lets any reload end before
		// the filter changes.
		touch(row, 200, 100);
		row.findViewById(R.id.alarm_btn_delete).performClick();
		Jobs.until(() -> Backend.notifications.size() == 1 && rows(tab).size() == 1);
		Jobs.settle(500);
		tab.findViewById(R.id.alarm_all_btn).performClick();
		// All brings back both holidays beside the remaining reminder.
		assertEquals("[国庆节, 提醒2, 春节]", new java.util.TreeSet<String>(listed(tab).keySet()).toString());
	}
}
