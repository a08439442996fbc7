/*
 * Drives the launcher, the four main tabs and the card and category lists under Robolectric, using
 * the seed data that Backend serves. Each test calls Jobs.backend, then start, which runs the
 * launcher until the provider holds every seeded card and a user id is stored. Activities are then
 * built with open, and their XListViews are driven through clicks and raw touch events. rows, row
 * and cardIds read the adapter past the XListView's header and footer views. addCategory and
 * addCard append to the live seed arrays, so they must run before the pull that should fetch them.
 * syncs counts the modify-time requests in Jobs.requests, so a test can tell how many syncs one
 * gesture caused.
 */
package com.talrivan.vcard.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.talrivan.vcard.Jobs;
import com.talrivan.vcard.R;
import com.talrivan.vcard.data.model.Card;
import com.talrivan.vcard.data.model.Category;
import com.talrivan.vcard.data.model.UserSaved;
import com.talrivan.vcard.data.provider.DbCard;
import com.talrivan.vcard.data.provider.DbUserSaved;
import com.talrivan.vcard.data.provider.util.SharePrefenceManager;
import com.talrivan.vcard.data.requestmanager.VCardRequestFactory;
import com.talrivan.vcard.ui.activity.cardview.CardViewActivity;
import com.talrivan.vcard.ui.activity.cardview.CategoryCardListActivity;
import com.talrivan.vcard.ui.activity.cardview.SavedCardListActivity;
import com.talrivan.vcard.ui.activity.maintabs.MainTabActivity;
import com.talrivan.vcard.ui.activity.maintabs.MainTabsAlarmActivity;
import com.talrivan.vcard.ui.activity.maintabs.MainTabsCategoryActivity;
import com.talrivan.vcard.ui.activity.maintabs.MainTabsLatestActivity;
import com.talrivan.vcard.ui.activity.maintabs.MainTabsMoreActivity;
import com.talrivan.vcard.ui.dialog.BaseDialog;
import com.talrivan.vcard.ui.dialog.BaseDialogForTip;
import com.talrivan.vcard.ui.view.XListView;
import com.talrivan.vcard.util.PhotoUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import backend.Backend;

/** The start and browsing jobs, from the launcher through the tabs and the lists' adapters. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Counts every row in the DbCard provider. The cursor is closed before returning, because
	 * start polls this repeatedly.
	 */
	private static int cards() {
		Cursor c = app().getContentResolver().query(DbCard.CONTENT_URI, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** Starts the app from its launcher and lets the start-up sync fill the provider. */
	private static AppstartActivity start() throws Exception {
		// setup runs create, start and resume, so the launcher's start-up work is already under
		// way when the wait below begins.
		AppstartActivity start = Robolectric.buildActivity(AppstartActivity.class).setup().get();
		// The count is read from the seed when start is called, so cards added to the seed before
		// start are expected too.
		final int expected = Backend.seed.getJSONArray("cards").length();
		// Both conditions must hold: getUserId returns something other than "" once the user has
		// been stored, and the card count matches the seed only when the sync has stored every
		// card.
		Jobs.until(() -> !"".equals(SharePrefenceManager.getUserId(app())) && cards() == expected);
		return start;
	}

	private static int rows(XListView list) {
		// The adapter count includes the XListView's header and footer views. For example, 1
		// header, 2 data rows and 1 footer give 4 - 1 - 1 = 2.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static Object row(XListView list, int i) {
		// Data index i sits at adapter position headerCount + i, so row(list, 0) is the first item
		// below the header.
		return list.getAdapter().getItem(list.getHeaderViewsCount() + i);
	}

	private static void pull(XListView list) {
		// The default pull goes from y=100 down to y=700, a long drag.
		pull(list, 700);
	}

	/** A finger's pull from a row down to y; a short one starts no refresh. */
	private static void pull(XListView list, int y) {
		// All four events share the down time t. The move to y=150 starts the drag, the move to y
		// sets how far it goes, and ACTION_UP releases it there. pull(list, 150) therefore drags
		// only 50 px past the first move.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 150, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, y, 0));
	}

	private static long syncs() {
		// Only GET_DATA_BY_MODIFY_TIME requests are counted, so other requests made in between
		// leave the number unchanged.
		return Jobs.requests.stream().filter(r -> r.getRequestType() == VCardRequestFactory.REQUEST_TYPE_GET_DATA_BY_MODIFY_TIME).count();
	}

	/** The ids of the cards a card list shows, row by row. */
	private static String cardIds(XListView list) {
		String ids = "";
		for (int i = 0; i < rows(list); i++) {
			// Each grid row is a Card[]. A null slot adds nothing, and every id is prefixed with a
			// space and the result trimmed, so rows {4, 1} and {null, 6} give "4 1 6".
			for (Card card : (Card[]) row(list, i)) {
				ids += card == null ? "" : " " + card.cardId;
			}
		}
		return ids.trim();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// A null intent lets Robolectric build the default launch intent for type.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static XListView list(Activity a, int id) {
		return (XListView) a.findViewById(id);
	}

	private static JSONArray seed(String list) throws Exception {
		// Returns the live array inside Backend.seed, so a put on it changes what the backend
		// serves from then on.
		return Backend.seed.getJSONArray(list);
	}

	private static void addCategory(long id, long time, int status) throws Exception {
		// The category is wrapped under NewCategory, with create and update time both set to time.
		// status is passed through unchanged; one test uses 0 to set a category apart from the
		// rest.
		seed("categories").put(new JSONObject().put("NewCategory", new JSONObject().put("id", id).put("category_name", "c" + id)
				.put("category_image", "/category/1.png").put("create_time", time).put("update_time", time).put("status", status)));
	}

	private static void addCard(long id, long categoryId, long time) throws Exception {
		// The first seeded card is copied through its JSON text, so the new card has every field
		// but shares no object with the seed. Only id, name and update time change.
		JSONObject card = new JSONObject(seed("cards").getJSONObject(0).getJSONObject("NewCard").toString())
				.put("id", id).put("card_name", "new " + id).put("update_time", time);
		// The link entry takes id 100 + id, so it stays apart from the card ids, and it ties the
		// new card to categoryId.
		seed("cards").put(new JSONObject().put("NewCard", card).put("Category", new JSONArray().put(new JSONObject()
				.put("TCardCategory", new JSONObject().put("id", 100 + id).put("category_id", categoryId).put("card_id", id)))));
	}

	@Test
	public void startGetsTheUserSyncsAndOpensTheTabs() throws Exception {
		Jobs.backend();
		AppstartActivity first = start();
		// On a first run the start button shows. Clicking it starts MainTabActivity and finishes
		// the launcher.
		View button = first.findViewById(R.id.btn_start);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		assertEquals(MainTabActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertTrue(first.isFinishing());

		// Storing is_first as false in use_vcard makes the next launch a later one: the button is
		// gone and nothing starts yet.
		app().getSharedPreferences("use_vcard", Context.MODE_PRIVATE).edit().putBoolean("is_first", false).commit();
		AppstartActivity later = open(AppstartActivity.class, null);
		assertEquals(View.GONE, later.findViewById(R.id.btn_start).getVisibility());
		assertNull(shadowOf(later).getNextStartedActivity());
		// Advancing the main looper by 1000 ms runs the delayed start, which opens the tabs
		// without a click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(MainTabActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
	}

	private static Intent content(TabHost host) {
		// Reads the intent that the current tab's TabSpec hosts, through the shadows of the host
		// and the spec.
		return shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
	}

	@Test
	public void tabsOpenAndRedDotsShowNewCategoriesAndActivities() throws Exception {
		Jobs.backend();
		start();
		TabHost host = open(MainTabActivity.class, null).getTabHost();
		// The host must keep this order: at index i, both the tab tag and the content intent name
		// order[i]'s class.
		Class<?>[] order = { MainTabsLatestActivity.class, MainTabsCategoryActivity.class, MainTabsAlarmActivity.class, MainTabsMoreActivity.class };
		for (int i = 0; i < 4; i++) {
			host.setCurrentTab(i);
			assertEquals(order[i].getName(), host.getCurrentTabTag());
			assertEquals(order[i].getName(), content(host).getComponent().getClassName());
		}
		// The red dots are looked up in the indicator views of tab 1 (categories) and tab 3
		// (more).
		View categoryDot = shadowOf(shadowOf(host).getSpecByTag(order[1].getName())).getIndicatorAsView().findViewById(R.id.ImageView_tab_category_label);
		View moreDot = shadowOf(shadowOf(host).getSpecByTag(order[3].getName())).getIndicatorAsView().findViewById(R.id.ImageView_tab_profile_label);
		// a later run: the first sync with the tabs open only marks that the dots may show
		SharePrefenceManager.setCategoryPointFlag(app());
		SharePrefenceManager.setMorePointFlag(app());
		// A category and a third gold activity, both updated at 1400000100, give the next sync
		// something new for each dot.
		addCategory(4, 1400000100, 1);
		// The second gold activity is copied onto the end of the array, and the copy at index 2
		// then gets id 3 and the new update time.
		seed("gold_acts").put(new JSONObject(seed("gold_acts").getJSONObject(1).toString()));
		seed("gold_acts").getJSONObject(2).getJSONObject("GoldActivities").put("id", 3).put("update_time", 1400000100);
		host.setCurrentTab(0);
		// The pull on the latest list starts the sync. The dots are waited for rather than
		// asserted, because they change only after it returns.
		pull(list(open(MainTabsLatestActivity.class, content(host)), R.id.VCardRefreshListView_latest_card_list));
		Jobs.until(() -> categoryDot.getVisibility() == View.VISIBLE && moreDot.getVisibility() == View.VISIBLE);

		host.setCurrentTab(1);
		// Opening a tab's own activity clears that tab's dot: the categories dot is checked right
		// after its tab opens, and the more dot only after the more tab opens.
		open(MainTabsCategoryActivity.class, content(host));
		assertEquals(View.GONE, categoryDot.getVisibility());
		host.setCurrentTab(2);
		open(MainTabsAlarmActivity.class, content(host));
		host.setCurrentTab(3);
		open(MainTabsMoreActivity.class, content(host));
		assertEquals(View.GONE, moreDot.getVisibility());
	}

	@Test
	public void latestShowsTheGridTipUpdateAndBannerAndRefreshes() throws Exception {
		Jobs.backend();
		start();
		// version_number 2 is served as the newer version, so the latest tab also shows the
		// BaseDialog checked below.
		Backend.seed.getJSONObject("version").put("version_number", 2);
		MainTabsLatestActivity latest = open(MainTabsLatestActivity.class, null);
		final XListView list = list(latest, R.id.VCardRefreshListView_latest_card_list);
		final View banner = latest.findViewById(R.id.RelativeLayout_banner);
		// Three things are awaited together: two grid rows, the banner shown and a BaseDialog
		// among the shown dialogs.
		Jobs.until(() -> rows(list) == 2 && banner.getVisibility() == View.VISIBLE
				&& ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof BaseDialog));
		assertEquals(4, ((Card[]) row(list, 0))[0].cardId);
		// the first row sits just below the banner
		Jobs.settle(100);
		assertEquals(list.getPaddingTop(), list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).getTop());
		// The grid tip appears on this first visit, and is_first is stored as false afterwards.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof BaseDialogForTip));
		assertFalse(app().getSharedPreferences("use_vcard", Context.MODE_PRIVATE).getBoolean("is_first", true));

		// A banner click opens WebViewActivity with the banner's page in the redirect_url extra.
		banner.performClick();
		Intent web = shadowOf(latest).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.cardhome.example/banner.html", web.getStringExtra("com.talrivan.vcard.extra.data.redirect_url"));

		// Card 5, in category 1 and updated later than the seed, takes the first cell after the
		// pull, while the grid still has 2 rows.
		addCard(5, 1, 1400000100);
		pull(list);
		Jobs.until(() -> ((Card[]) row(list, 0))[0].cardId == 5);
		assertEquals(2, rows(list));
	}

	@Test
	public void categoriesPageRefreshAndOpenTheirCardsOnce() throws Exception {
		Jobs.backend();
		// Ten more categories, ids 4 to 13, with id 13 alone given status 0.
		for (int i = 4; i <= 13; i++) {
			addCategory(i, 1300000000 + i, i == 13 ? 0 : 1);
		}
		start();
		MainTabsCategoryActivity categories = open(MainTabsCategoryActivity.class, null);
		final XListView list = list(categories, R.id.VCardRefreshListView_category_list);
		// The first page holds 10 rows. The footer click loads the next page and brings the list
		// to 12.
		Jobs.until(() -> rows(list) == 10);
		// the refresh header takes no room at rest
		assertEquals(0, list.findViewById(R.id.xlistview_header_content).getHeight());
		list.findViewById(R.id.xlistview_footer_content).performClick();
		Jobs.until(() -> rows(list) == 12);

		// Position headerCount + 2 is the third data row, and the intent it starts carries
		// category 1.
		list.performItemClick(null, list.getHeaderViewsCount() + 2, 0);
		Intent intent = shadowOf(categories).getNextStartedActivityForResult().intent;
		assertEquals(1, ((Category) intent.getParcelableExtra(CategoryCardListActivity.EXTRA_DATA_CATEGORY)).categoryId);
		CategoryCardListActivity cards = open(CategoryCardListActivity.class, intent);
		final XListView cardList = list(cards, R.id.VCardRefreshListView_latest_card_list);
		Jobs.until(() -> rows(cardList) == 1);

		// a pull, short or long, opens no category
		pull(list, 150);
		// Idling 200 ms runs any delayed item click, so the null check below also covers a click
		// that would have started late.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertNull(shadowOf(categories).getNextStartedActivityForResult());
		// Category 14 is newer than all the others, so after the long pull it comes first. The
		// refresh also leaves 10 rows, one page, instead of the 12 loaded before.
		addCategory(14, 1400000100, 1);
		pull(list);
		Jobs.until(() -> ((Category) row(list, 0)).categoryId == 14);
		assertEquals(10, rows(list));
		assertNull(shadowOf(categories).getNextStartedActivityForResult());
		// After 100 ms more, the refresh header has shrunk back to zero height.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(0, list.findViewById(R.id.xlistview_header_content).getHeight());

		// The card list refreshes on its own pull, and card 5 takes its first cell.
		addCard(5, 1, 1400000100);
		pull(cardList);
		Jobs.until(() -> ((Card[]) row(cardList, 0))[0].cardId == 5);
		assertEquals(2, rows(cardList));

		// the categories pulled again after the backend gained cards: one sync, each card stored and listed once
		addCard(6, 1, 1400000200);
		// The count is taken before the pull, so the assertion below counts only the syncs that
		// this pull causes.
		long syncs = syncs();
		pull(list);
		// The code first waits until every seeded card is stored, then settles 1000 ms so that a
		// second sync, if one happens, is recorded before the count.
		Jobs.until(() -> cards() == seed("cards").length());
		Jobs.settle(1000);
		assertEquals(syncs + 1, syncs());
		assertEquals(seed("cards").length(), cards());
		final XListView again = list(open(CategoryCardListActivity.class, intent), R.id.VCardRefreshListView_latest_card_list);
		// A fresh card list for category 1 must show 6 5 4 1 with each id once; duplicate rows
		// stored by a second sync would break this string.
		Jobs.until(() -> "6 5 4 1".equals(cardIds(again)));
	}

	@Test
	public void savedCardsEmptyStateReturnsToLatestOnceAndRefreshes() throws Exception {
		Jobs.backend();
		start();
		MainTabActivity tabs = open(MainTabActivity.class, null);
		// The category activity is built through a controller, so the test can cycle pause and
		// resume after feeding it a result.
		ActivityController<MainTabsCategoryActivity> controller = Robolectric.buildActivity(MainTabsCategoryActivity.class).setup();
		MainTabsCategoryActivity categories = controller.get();
		tabs.getTabHost().setCurrentTab(1);
		// The header's right button carries the label 收藏 and starts SavedCardListActivity for a
		// result.
		assertEquals("收藏", ((TextView) categories.findViewById(R.id.header_ib_right_imagebutton)).getText().toString());
		categories.findViewById(R.id.header_ib_right_imagebutton).performClick();
		Intent intent = shadowOf(categories).peekNextStartedActivityForResult().intent;
		assertEquals(SavedCardListActivity.class.getName(), intent.getComponent().getClassName());
		SavedCardListActivity empty = open(SavedCardListActivity.class, intent);
		// With no saved cards, the empty-state layout shows. Its button finishes the list with
		// RESULT_OK.
		assertEquals(View.VISIBLE, empty.findViewById(R.id.LinearLayout_saved_card_list_no_data).getVisibility());
		empty.findViewById(R.id.Button_saved_card_list_no_data).performClick();
		assertTrue(empty.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(empty).getResultCode());
		// After that result and a resume, the host switches to tab 0. Once tab 1 is selected
		// again, a second resume leaves it there, so each result switches only once.
		shadowOf(categories).receiveResult(intent, Activity.RESULT_OK, null);
		controller.pause().resume();
		assertEquals(0, tabs.getTabHost().getCurrentTab());
		tabs.getTabHost().setCurrentTab(1);
		controller.pause().resume();
		assertEquals(1, tabs.getTabHost().getCurrentTab());

		// The saved row belongs to the stored user id, parsed from its string form, and to card 1,
		// so the saved list shows one row.
		UserSaved saved = new UserSaved();
		saved.userId = Long.parseLong(SharePrefenceManager.getUserId(app()));
		saved.cardId = 1;
		saved.createTime = 1;
		app().getContentResolver().insert(DbUserSaved.CONTENT_URI, saved.toContentValues());
		SavedCardListActivity favourites = open(SavedCardListActivity.class, intent);
		final XListView list = list(favourites, R.id.VCardRefreshListView_saved_card_list);
		Jobs.until(() -> rows(list) == 1);
		assertEquals(View.GONE, favourites.findViewById(R.id.LinearLayout_saved_card_list_no_data).getVisibility());
		// The pull shows a loading dialog at once. The test then waits for that dialog to close
		// when the refresh ends.
		pull(list);
		final Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		Jobs.until(() -> !loading.isShowing());
	}

	@Test
	public void aCardFromTheGridOpensWithItsImagesFetched() throws Exception {
		Jobs.backend();
		start();
		MainTabsLatestActivity latest = open(MainTabsLatestActivity.class, null);
		final XListView list = list(latest, R.id.VCardRefreshListView_latest_card_list);
		Jobs.until(() -> rows(list) == 2);
		// getView with a null convertView builds the first data row. Its left cell holds card 4.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.RelativeLayout_card_item_left).performClick();
		// The one-element array lets the lambda keep the intent it finds.
		final Intent[] next = new Intent[1];
		Jobs.until(() -> (next[0] = shadowOf(latest).getNextStartedActivity()) != null);
		assertEquals(CardViewActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(4, ((Card) next[0].getParcelableExtra("com.talrivan.vcard.extra.data.card")).cardId);
		// The card's page and thumbnail images are stored under BIG_IMAGE_PATH with the card id in
		// their names before the card view opens.
		assertTrue(new File(PhotoUtils.BIG_IMAGE_PATH + "_card_4_page1.png").isFile());
		assertTrue(new File(PhotoUtils.BIG_IMAGE_PATH + "_card_4_thumb.png").isFile());
	}
}
