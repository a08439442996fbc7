/*
 * Tests the reminder requests: holiday sync, birthday and anniversary sync, and adding, updating
 * and deleting a user's reminder, each run through Jobs.run against Backend. setUp registers user
 * 1 on the server and seeds one local alarm and one local holiday at rowid 5, so rows the app
 * writes later can be told apart by their ids. Assertions read rows as "_id:name" pairs and check
 * the alarm_config preferences.
 */
package com.talrivan.vcard.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import com.talrivan.vcard.Jobs;
import com.talrivan.vcard.data.model.Alarm;
import com.talrivan.vcard.data.model.Holiday;
import com.talrivan.vcard.data.provider.DbAlarm;
import com.talrivan.vcard.data.provider.DbHoliday;
import com.talrivan.vcard.data.requestmanager.VCardRequestFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** The reminder requests through the app's request path against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReminderDataJobsTest {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	@Before
	public void setUp() throws Exception {
		Jobs.backend();
		// Registers user 1 with device token dev-1, so reminder requests for userId 1 find a user.
		Backend.users.put(1L, new JSONObject().put("id", 1).put("device_token", "dev-1"));
		// a reminder and a holiday synced earlier, so new rowids differ from the server ids
		ContentValues earlier = alarm("旧提醒").toContentValues();
		earlier.put("_id", 5);
		app().getContentResolver().insert(DbAlarm.CONTENT_URI, earlier);
		earlier = new Holiday().toContentValues();
		earlier.put("_id", 5);
		earlier.put("holiday_name", "旧节日");
		app().getContentResolver().insert(DbHoliday.CONTENT_URI, earlier);
	}


	/** "_id:name" of each row, in _id order. */
	private static String rows(Uri uri, String name) {
		Cursor c = app().getContentResolver().query(uri, new String[] { "_id", name }, null, null, "_id");
		StringBuilder s = new StringBuilder();
		while (c.moveToNext()) {
			s.append(c.getLong(0)).append(':').append(c.getString(1)).append(' ');
		}
		c.close();
		return s.toString().trim();
	}

	private static SharedPreferences prefs() {
		return app().getSharedPreferences("alarm_config", Context.MODE_PRIVATE);
	}

	private static Alarm alarm(String title) {
		// The same fixed fields for user 1 every time, with only the title varying. The server
		// later reports notify_day 12 back.
		Alarm a = new Alarm();
		a.userId = 1;
		a.notifyType = 1;
		a.notifyYear = 1990;
		a.notifyMonth = 5;
		a.notifyDay = 12;
		a.before1Notify = 1;
		a.title = title;
		a.note = "";
		return a;
	}

	@Test
	public void holidaysSyncUnderTheirServerIds() throws Exception {
		assertEquals("finished", Jobs.run(VCardRequestFactory.getHolidaysByUpdateTimeRequest(0)));
		// A second sync from 0 adds nothing, so rerunning replaces rows rather than duplicating
		// them.
		assertEquals("finished", Jobs.run(VCardRequestFactory.getHolidaysByUpdateTimeRequest(0)));
		// New rows would get rowids 6 and 7 after the seeded 5. Ids 1 and 2 show that the server
		// ids are written as _id, while the seeded row stays.
		assertEquals("1:春节 2:国庆节 5:旧节日", rows(DbHoliday.CONTENT_URI, "holiday_name"));
		assertEquals(1400000072L, prefs().getLong("holiday_last_update_time", 0));
		// a holiday read back and handed on in a parcel stays a holiday
		Cursor c = app().getContentResolver().query(DbHoliday.CONTENT_URI, DbHoliday.PROJECTION, null, null, "_id");
		c.moveToFirst();
		Parcel p = Parcel.obtain();
		Holiday.convertCursorToHoliday(c).writeToParcel(p, 0);
		c.close();
		// Rewound before reading, because writing leaves the position at the end of the data.
		p.setDataPosition(0);
		Holiday h = Holiday.CREATOR.createFromParcel(p);
		p.recycle();
		assertEquals("春节 1", h.holidayName + " " + h.alarmType);
	}

	@Test
	public void birthdaysAndAnniversariesSyncUnderTheirServerIdsAndOwnTime() throws Exception {
		Jobs.run(VCardRequestFactory.getAddAlarmRequest(alarm("老爸生日")));
		Jobs.run(VCardRequestFactory.getAddAlarmRequest(alarm("结婚纪念日")));
		// Removes the local rows the two adds wrote and keeps only the seeded one, so the sync
		// alone has to restore them.
		app().getContentResolver().delete(DbAlarm.CONTENT_URI, "_id < 5", null);
		assertEquals("finished", Jobs.run(VCardRequestFactory.getAlarmsByUpdateTimeAndUserIdRequest(1, 0)));
		assertEquals("finished", Jobs.run(VCardRequestFactory.getAlarmsByUpdateTimeAndUserIdRequest(1, 0)));
		assertEquals("1:老爸生日 2:结婚纪念日 5:旧提醒", rows(DbAlarm.CONTENT_URI, "title"));
		// The stored time equals the update time of server reminder 2.
		assertEquals(Backend.notifications.get(2L).getLong("update_time"), prefs().getLong("birth_and_anni_last_update_time", 0));
		// Reminder sync writes its own key and leaves the holiday key unset.
		assertFalse(prefs().contains("holiday_last_update_time"));
	}

	@Test
	public void addStoresTheReminderOnTheServerAndLocally() throws Exception {
		assertEquals("finished", Jobs.run(VCardRequestFactory.getAddAlarmRequest(alarm("老妈生日"))));
		// notificationsOf(1) lists user 1's reminders on the server.
		JSONObject n = Backend.notificationsOf(1).get(0);
		assertEquals("老妈生日", n.getString("title"));
		assertEquals(12, n.getInt("notify_day"));
		// The local row takes the server's id, not the next rowid 6.
		assertEquals(n.getLong("id") + ":老妈生日 5:旧提醒", rows(DbAlarm.CONTENT_URI, "title"));
	}

	@Test
	public void updateChangesTheServerReminderAndItsRow() throws Exception {
		Jobs.run(VCardRequestFactory.getAddAlarmRequest(alarm("老妈生日")));
		Alarm edited = alarm("老妈六十大寿");
		edited.id = Backend.notificationsOf(1).get(0).getLong("id");
		assertEquals("finished", Jobs.run(VCardRequestFactory.getUpdateAlarmRequest(edited)));
		// Still one server reminder, so the update changed it in place.
		assertEquals(1, Backend.notifications.size());
		assertEquals("老妈六十大寿", Backend.notifications.get(edited.id).getString("title"));
		assertEquals(edited.id + ":老妈六十大寿 5:旧提醒", rows(DbAlarm.CONTENT_URI, "title"));
	}

	@Test
	public void deleteRemovesTheServerReminder() throws Exception {
		Jobs.run(VCardRequestFactory.getAddAlarmRequest(alarm("老妈生日")));
		Jobs.run(VCardRequestFactory.getAddAlarmRequest(alarm("老爸生日")));
		// Deletes server reminder 1 and leaves only reminder 2.
		assertEquals("finished", Jobs.run(VCardRequestFactory.getDeleteAlarmRequest(1)));
		assertEquals("[2]", Backend.notifications.keySet().toString());
	}
}
