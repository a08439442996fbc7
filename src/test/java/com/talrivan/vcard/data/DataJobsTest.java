/*
 * Tests each data request end to end. A request built by VCardRequestFactory runs through Jobs.run
 * and the Backend server answers it. The test then checks the returned Bundle, the provider
 * tables, shared preferences, notifications and what Backend recorded. setUp restarts Backend and
 * clears app state before every test, so ids such as the first send start afresh. Helpers build
 * the recurring requests: user fetches or creates the device's user, sync asks for everything
 * newer than each table's newest modify time, and send records a card send for that user.
 */
package com.talrivan.vcard.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.sun.net.httpserver.HttpServer;
import com.talrivan.vcard.Jobs;
import com.talrivan.vcard.data.model.Banner;
import com.talrivan.vcard.data.model.UserUsed;
import com.talrivan.vcard.data.model.Version;
import com.talrivan.vcard.data.operation.GetDataByModifyTimeOperation;
import com.talrivan.vcard.data.provider.DbActivity;
import com.talrivan.vcard.data.provider.DbCard;
import com.talrivan.vcard.data.provider.DbCardCategory;
import com.talrivan.vcard.data.provider.DbCardMusic;
import com.talrivan.vcard.data.provider.DbCardSendMode;
import com.talrivan.vcard.data.provider.DbCardTag;
import com.talrivan.vcard.data.provider.DbCategory;
import com.talrivan.vcard.data.provider.DbEnvelope;
import com.talrivan.vcard.data.provider.DbMusic;
import com.talrivan.vcard.data.provider.DbPage;
import com.talrivan.vcard.data.provider.DbTag;
import com.talrivan.vcard.data.provider.DbUser;
import com.talrivan.vcard.data.provider.DbUserUsed;
import com.talrivan.vcard.data.provider.DbVersion;
import com.talrivan.vcard.data.provider.util.SharePrefenceManager;
import com.talrivan.vcard.data.requestmanager.VCardRequestFactory;
import com.talrivan.vcard.ui.http.HttpUpload;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;

import backend.Backend;

/** The data jobs through the app's request path (factory, manager, service, operation) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {

	/**
	 * Relative paths resolve against the working directory, so these files are found only when
	 * tests run from the directory that holds stubs.
	 */
	private static final String PHOTO = new File("stubs/backend/files/card/1/thumb.png").getAbsolutePath();
	private static final String STAMP = new File("stubs/backend/files/tag.png").getAbsolutePath();

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Jobs.backend();
	}

	private static Bundle run(Request request) throws Exception {
		// Any outcome other than a finish fails the test here, so callers can read the result
		// Bundle directly.
		assertEquals("finished", Jobs.run(request));
		return Jobs.result;
	}

	private long user() throws Exception {
		// An empty user id plus a device id asks the server for that device's user. The id is then
		// read back from shared preferences, where the request left it.
		run(VCardRequestFactory.getUserByDeviceIdOrUserIdRequest("", "dev-1"));
		return Long.parseLong(SharePrefenceManager.getUserId(app));
	}

	private Cursor query(Uri uri, String column) {
		// Every query is sorted by _id, so row lists come out in a fixed order.
		return app.getContentResolver().query(uri, new String[] { column }, null, null, "_id");
	}

	private int count(Uri uri) {
		Cursor c = query(uri, "_id");
		int n = c.getCount();
		c.close();
		return n;
	}

	/** The newest modify time of a table, as UpdateDataManager reads it (0 when empty). */
	private long latest(Uri uri) {
		// The aggregate always yields exactly one row, so moveToFirst succeeds even on an empty
		// table.
		Cursor c = query(uri, "max(modifyTime)");
		c.moveToFirst();
		long t = c.getLong(0);
		c.close();
		return t;
	}

	private String rows(Uri... uris) {
		// Lists each table's rowids followed by a comma and ends each table with "|". Two tables
		// holding ids 1 and 2 give "1,|2,|".
		StringBuilder b = new StringBuilder();
		for (Uri uri : uris) {
			Cursor c = query(uri, "_id");
			while (c.moveToNext()) {
				b.append(c.getLong(0)).append(',');
			}
			c.close();
			b.append('|');
		}
		return b.toString();
	}

	private Request sync() {
		// The eight times follow the factory's argument order: card, category, tag, envelope,
		// music, page, send mode, activity. Empty tables send all zeros and receive the whole
		// catalogue.
		return VCardRequestFactory.getDataByModifyTimeRequest(latest(DbCard.CONTENT_URI), latest(DbCategory.CONTENT_URI),
				latest(DbTag.CONTENT_URI), latest(DbEnvelope.CONTENT_URI), latest(DbMusic.CONTENT_URI), latest(DbPage.CONTENT_URI),
				latest(DbCardSendMode.CONTENT_URI), latest(DbActivity.CONTENT_URI));
	}

	private UserUsed send(String photo, String stamp) throws Exception {
		UserUsed uu = new UserUsed();
		// user() runs a request of its own, so it completes before the send request is built.
		uu.userId = user();
		uu.cardId = 1;
		uu.musicId = 2;
		uu.userCardPortrait = photo;
		uu.stamp = stamp;
		uu.receiver = "小明";
		uu.sender = "小红";
		uu.word = "生日快乐";
		uu.channel = 3;
		// The Bundle carries the stored UserUsed back as a parcelable, with the server's id filled
		// in.
		return run(VCardRequestFactory.getSendCardRequest(uu)).getParcelable(VCardRequestFactory.BUNDLE_EXTRA_DATA_USER_SEND_CARD);
	}

	@Test
	public void userIsCreatedForTheDevice() throws Exception {
		long id = user();
		// The id kept locally must be the one the server assigned.
		assertEquals(Backend.users.keySet().iterator().next().longValue(), id);
		assertEquals(1, count(DbUser.CONTENT_URI));
		// a new user has no gold; gold the server gives later comes with the user's next fetch
		assertEquals(0f, SharePrefenceManager.getUserCurrentGold(app), 0f);
		// Changing gold on the server and then fetching by user id shows that the fetch overwrites
		// the preference and replaces the user row rather than adding a second one.
		Backend.users.get(id).put("curr_gold", 7);
		run(VCardRequestFactory.getUserByDeviceIdOrUserIdRequest(String.valueOf(id), ""));
		assertEquals(7f, SharePrefenceManager.getUserCurrentGold(app), 0f);
		assertEquals(1, count(DbUser.CONTENT_URI));
	}

	@Test
	public void catalogueSyncFillsTheTablesAndASecondSyncBringsOnlyTheChange() throws Exception {
		// The operation reports the kinds of data that changed as a "|"-joined string. A first
		// sync into empty tables changes cards and categories.
		assertEquals("CARD|CATEGORY", run(sync()).getString(GetDataByModifyTimeOperation.EXTRA_DATA_CARD_STRING));
		// Expected row counts, index for index with tables below.
		int[] expected = { 4, 5, 5, 4, 32, 3, 2, 2, 2, 5, 2 };
		Uri[] tables = { DbCard.CONTENT_URI, DbCardCategory.CONTENT_URI, DbCardMusic.CONTENT_URI, DbCardTag.CONTENT_URI,
				DbCardSendMode.CONTENT_URI, DbCategory.CONTENT_URI, DbTag.CONTENT_URI, DbEnvelope.CONTENT_URI,
				DbMusic.CONTENT_URI, DbPage.CONTENT_URI, DbActivity.CONTENT_URI };
		// Indexes 5 to 10 are the six tables without card rows, whose rowids must survive the
		// second sync untouched.
		Uri[] unchanged = Arrays.copyOfRange(tables, 5, 11);
		String untouched = rows(unchanged);

		// Renames the second seeded card and moves its update time forward, so only this card is
		// newer than the local newest card.
		Backend.seed.getJSONArray("cards").getJSONObject(1).getJSONObject("NewCard").put("card_name", "新春快乐").put("update_time", 1400000100);
		// Only "CARD" now, and the counts checked below stay the same, so the change replaced a
		// card rather than adding one.
		assertEquals("CARD", run(sync()).getString(GetDataByModifyTimeOperation.EXTRA_DATA_CARD_STRING));
		for (int i = 0; i < tables.length; i++) {
			assertEquals(expected[i], count(tables[i]));
		}
		assertEquals(untouched, rows(unchanged));
		// Rowid 2 is gone and rowid 5 is new, so the changed card was written as a new row. The
		// cardId = 2 query below finds that row with the new name.
		assertEquals("1,3,4,5,|", rows(DbCard.CONTENT_URI));
		Cursor c = app.getContentResolver().query(DbCard.CONTENT_URI, new String[] { "name" }, "cardId = 2", null, null);
		c.moveToFirst();
		assertEquals("新春快乐", c.getString(0));
		c.close();
	}

	@Test
	public void updateCheckGetsTheLatestVersion() throws Exception {
		// Asking with version 0 returns the server's current version.
		Version v = run(VCardRequestFactory.getLatestVersionRequest(0)).getParcelable(VCardRequestFactory.BUNDLE_EXTRA_DATA_VERSION);
		assertEquals(1, v.versionNumber);
		assertEquals("http://www.cardserver.example/apk/vcard.apk", v.downloadUrl);
	}

	@Test
	public void bannerIsFetched() throws Exception {
		// an update time in milliseconds, past an int's range
		Backend.seed.getJSONObject("banner").put("update_time", 1400000080000L);
		Banner b = run(VCardRequestFactory.getBannerRequest()).getParcelable(VCardRequestFactory.BUNDLE_EXTRA_DATA_BANNER);
		assertEquals("http://www.cardhome.example/banner.png", b.bannerImage);
		assertEquals(1400000080000L, b.modifyTime);
		// Writes the banner into the DbVersion table and reads it back, showing that a millisecond
		// time survives the column and the cursor conversion as a long.
		app.getContentResolver().insert(DbVersion.CONTENT_URI, b.toContentValues());
		Cursor c = app.getContentResolver().query(DbVersion.CONTENT_URI, DbVersion.PROJECTION, null, null, null);
		c.moveToFirst();
		assertEquals(1400000080000L, Banner.convertCursorToBanner(c).modifyTime);
		c.close();
	}

	@Test
	public void sentCardIsRecordedWithItsPhotoAndStamp() throws Exception {
		// With PHOTO and STAMP set on the send, the files travel with the send request itself.
		UserUsed sent = send(PHOTO, STAMP);
		JSONObject s = Backend.sends.get(0);
		// This is the first send since setUp, so its server id is 1.
		assertEquals(1, sent.userUsedId);
		assertEquals(3, s.getInt("channel"));
		assertEquals("小明|小红|生日快乐", s.getString("receive") + "|" + s.getString("sender") + "|" + s.getString("wish_word"));
		// Both paths the server recorded must point at files it received with content, not at
		// empty ones.
		assertTrue(Backend.files.get(s.getString("photo")).length > 0 && Backend.files.get(s.getString("stamp")).length > 0);
		// kept locally and read back through the table's projection
		app.getContentResolver().insert(DbUserUsed.CONTENT_URI, sent.toContentValues());
		Cursor c = app.getContentResolver().query(DbUserUsed.CONTENT_URI, DbUserUsed.PROJECTION, null, null, null);
		c.moveToFirst();
		UserUsed kept = UserUsed.convertCursorToUserUsed(c);
		c.close();
		// Compares the three ids in one string, so a mismatch shows all of them at once.
		assertEquals(sent.userId + " " + sent.cardId + " " + sent.musicId, kept.userId + " " + kept.cardId + " " + kept.musicId);
	}

	@Test
	public void uploadSendsPhotoAndStampAndPostsItsProgress() throws Exception {
		// Sends without a photo or stamp, then uploads both separately under the send's id.
		UserUsed sent = send("", "");
		new HttpUpload(app).execute(String.valueOf(sent.userUsedId), PHOTO, STAMP);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 12 belongs to the upload. The test waits until its text reads as finished.
		Jobs.until(() -> shadowOf(nm).getNotification(12) != null
				&& "图像上传完成".equals(String.valueOf(shadowOf(nm).getNotification(12).extras.getCharSequence(Notification.EXTRA_TEXT))));
		JSONObject upload = Backend.uploads.get(0);
		// The server records the received bytes per part, and these must equal the file sizes.
		assertEquals(new File(PHOTO).length(), upload.getLong("photo"));
		assertEquals(new File(STAMP).length(), upload.getLong("stamp"));
		// The upload also sets the send's photo path on the server, under send id 1.
		assertEquals("/upload/1/photo.jpg", Backend.sends.get(0).getString("photo"));
	}

	@Test
	public void cardIsSavedAsFavourite() throws Exception {
		long userId = user();
		// Saves card 2 for the user. The result flag is true when the server accepts it.
		assertTrue(run(VCardRequestFactory.getUserSavedCardRequest(userId, 2, 1)).getBoolean(VCardRequestFactory.BUNDLE_EXTRA_DATA_RESULT));
		assertEquals(2, Backend.favourites.get(0).getLong("card_id"));
	}

	@Test
	public void feedbackIsSent() throws Exception {
		long userId = user();
		assertTrue(run(VCardRequestFactory.getUserFeedbackRequest(userId, "很好用")).getBoolean(VCardRequestFactory.BUNDLE_EXTRA_DATA_RESULT));
		assertEquals("很好用", Backend.feedback.get(0).getString("feedback"));
	}

	@Test
	public void singleTableSyncsFillTheirTables() throws Exception {
		run(VCardRequestFactory.getCategoriesByModifyTimeRequest(0));
		run(VCardRequestFactory.getEnvelopesByModifyTimeRequest(0));
		run(VCardRequestFactory.getMusicsByModifyTimeRequest(0));
		run(VCardRequestFactory.getPagesByModifyTimeRequest(0));
		// Tags start from a nonzero time, so only 1 of the 2 tags a full sync loads arrives. The
		// other tables start at 0 and fill completely.
		run(VCardRequestFactory.getTagsByModifyTimeRequest(1400000001));
		run(VCardRequestFactory.getCardsByModifyTimeRequest(0));
		// Card sync also fills the send-mode table, which is the last count.
		assertEquals("3 2 2 5 1 4 32", count(DbCategory.CONTENT_URI) + " " + count(DbEnvelope.CONTENT_URI) + " "
				+ count(DbMusic.CONTENT_URI) + " " + count(DbPage.CONTENT_URI) + " " + count(DbTag.CONTENT_URI) + " "
				+ count(DbCard.CONTENT_URI) + " " + count(DbCardSendMode.CONTENT_URI));
	}

	@Test
	public void unreachableServerIsAConnectionErrorAndAnErrorReplyACustomError() throws Exception {
		// With nothing listening, the request cannot connect and reports status -1.
		Backend.stop();
		try {
			assertEquals("connection error -1", Jobs.run(VCardRequestFactory.getBannerRequest()));
		} finally {
			// Restarted in finally, so a failing assertion does not leave the rest of the test
			// without a server.
			Backend.start();
		}
		// An error reply to an unknown user id becomes a custom error, and its message is placed
		// in the result Bundle.
		assertEquals("custom error", Jobs.run(VCardRequestFactory.getUserByDeviceIdOrUserIdRequest("999", "")));
		assertEquals("unknown user 999", Jobs.result.getString(VCardRequestFactory.BUNDLE_EXTRA_ERROR_MESSAGE));
	}

	/** Runs an upload of the send's photo and stamp and returns the text its notification ends with. */
	private String upload(UserUsed sent) throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelled first, so the final text of an earlier upload is not taken for this one.
		nm.cancel(12);
		new HttpUpload(app).execute(String.valueOf(sent.userUsedId), PHOTO, STAMP);
		final String[] text = new String[1];
		// Keeps polling while the text is still the in-progress one. The assignment inside the
		// condition keeps the last text read, and that text is returned.
		Jobs.until(() -> shadowOf(nm).getNotification(12) != null
				&& !"正在上传中..".equals(text[0] = String.valueOf(shadowOf(nm).getNotification(12).extras.getCharSequence(Notification.EXTRA_TEXT))));
		return text[0];
	}

	@Test
	public void uploadThatFailsSaysSo() throws Exception {
		UserUsed sent = send("", "");
		// First failure: Backend is stopped, so the upload cannot connect.
		Backend.stop();
		HttpServer failing = null;
		try {
			assertEquals("图像上传失败", upload(sent));
			// Second failure: a server on port 80 drains each request body and answers 500 with no
			// response body, which is what the length -1 means.
			failing = HttpServer.create(new InetSocketAddress(80), 0);
			failing.createContext("/", x -> {
				x.getRequestBody().readAllBytes();
				x.sendResponseHeaders(500, -1);
				x.close();
			});
			failing.start();
			assertEquals("图像上传失败", upload(sent));
		} finally {
			if (failing != null) {
				// Stopped at once, with a delay of 0, before Backend starts again.
				failing.stop(0);
			}
			Backend.start();
		}
	}
}
