/*
 * Robolectric tests drive the card viewer (CardViewActivity) and the send screen
 * (CardSendActivity) through their real views, against the fake Backend and the Jobs helper, which
 * runs requests and waits on conditions. Each test starts with latest(), which edits the seed and
 * syncs before opening the grid. tap() then clicks a card and captures the viewer intent, and
 * view() builds the viewer and waits for its loading to end. Outcomes are read from Backend's
 * recorded sends, favourites and uploads, from each ShareSDK Platform's shared list of
 * ShareParams, from content-provider tables, and from the latest toast and dialog.
 */
package com.talrivan.vcard.ui.activity.cardview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivan.vcard.Jobs;
import com.talrivan.vcard.R;
import com.talrivan.vcard.data.model.Card;
import com.talrivan.vcard.data.model.UserSaved;
import com.talrivan.vcard.data.provider.DbUserCard;
import com.talrivan.vcard.data.provider.DbUserSaved;
import com.talrivan.vcard.data.provider.util.SharePrefenceManager;
import com.talrivan.vcard.data.requestmanager.VCardRequestFactory;
import com.talrivan.vcard.ui.activity.ShareWeiboActivity;
import com.talrivan.vcard.ui.activity.maintabs.MainTabsLatestActivity;
import com.talrivan.vcard.util.PhotoUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;

import backend.Backend;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/** Viewing, saving, unlocking and sharing a card, from a tap on it in a card list (CardAdapter). */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

	/** By channel number. */
	private static final String[] PLATFORMS = { Wechat.NAME, WechatMoments.NAME, SinaWeibo.NAME, QQ.NAME, TencentWeibo.NAME,
			QZone.NAME, ShortMessage.NAME, Email.NAME };
	/**
	 * The share text every channel is expected to carry for card 4, in both the viewer and the
	 * send-screen tests.
	 */
	private static final String WORDS = "愿你一切顺利！";

	/**
	 * The application context that bought(), platform() and the preference calls all use.
	 */
	private final Context app = RuntimeEnvironment.getApplication();


	/** Syncs the user and the catalogue, card 4 (3 gold, fixed stamp) left with nothing to edit, and opens the latest grid. */
	private static MainTabsLatestActivity latest() throws Exception {
		// The seed is edited after this call and before the sync requests, so the card data the
		// app stores already carries the changed values.
		Jobs.backend();
		for (int i = 0; i < Backend.seed.getJSONArray("pages").length(); i++) {
			JSONObject p = Backend.seed.getJSONArray("pages").getJSONObject(i).getJSONObject("NewPage");
			// Only pages of card 4 are changed; the unlock test then expects its edit-and-send
			// button hidden, while the send-screen tests, which build the viewer without finishing
			// its load, still see it.
			if (p.getLong("card_id") == 4) {
				p.put("receive_x", -1).put("sender_x", -1).put("has_word_text", 0);
			}
		}
		// Each request is run to completion by Jobs.run, so the user and the whole catalogue
		// (everything modified since time 0) are stored before the grid opens.
		Jobs.run(VCardRequestFactory.getUserByDeviceIdOrUserIdRequest("", "dev-1"));
		Jobs.run(VCardRequestFactory.getDataByModifyTimeRequest(0, 0, 0, 0, 0, 0, 0, 0));
		// setup() takes the activity through create, start and resume, so the grid fills from its
		// own loaders; tap() waits for that.
		return Robolectric.buildActivity(MainTabsLatestActivity.class).setup().get();
	}

	/** Taps the card in the screen's card list and returns the viewer's intent once its images are fetched. */
	private static Intent tap(Activity host, int listId, long cardId) throws Exception {
		ListView list = (ListView) host.findViewById(listId);
		// More adapter rows than headers plus footers means at least one card row is loaded;
		// without this wait, the scan below could run over an empty list and click nothing.
		Jobs.until(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		// Rows are built straight from the adapter with a null convertView, so cards outside the
		// visible area can still be clicked. Each row holds up to three cells, and each cell is
		// tagged with its Card.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			for (int cell : new int[] { R.id.RelativeLayout_card_item_left, R.id.RelativeLayout_card_item_middle, R.id.RelativeLayout_card_item_right }) {
				View v = row.findViewById(cell);
				// Cells missing from a row are skipped. Every cell holding the card is clicked, so
				// a card listed twice would be tapped twice.
				if (v != null && v.getTag() instanceof Card && ((Card) v.getTag()).cardId == cardId) {
					v.performClick();
				}
			}
		}
		// A one-element array lets the lambda keep the intent it polls for. The assertion below
		// fails if the first started activity is anything but the viewer.
		final Intent[] next = new Intent[1];
		Jobs.until(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
		assertEquals(CardViewActivity.class.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	private static CardViewActivity view(Activity host, int listId, long cardId) throws Exception {
		CardViewActivity a = Robolectric.buildActivity(CardViewActivity.class, tap(host, listId, cardId)).setup().get();
		// The viewer counts as ready only when its loading panel is gone and no loader is still
		// running; tests that need a viewer that has not finished loading call create() themselves
		// instead.
		Jobs.until(() -> a.findViewById(R.id.LinearLayout_card_view_loading_card).getVisibility() == View.GONE
				&& !a.getSupportLoaderManager().hasRunningLoaders());
		return a;
	}

	private static String toast() {
		// Reads the text view of the app's custom toast layout, so a toast shown without that
		// layout, or no toast at all, makes this throw.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	private static void confirm() {
		// Clicks the first button of the newest dialog, which is how the gold-unlock confirmations
		// are accepted.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_btn_button1).performClick();
	}

	private int bought() {
		// Counts rows in the user-card table, which holds the cards bought: 0 before an unlock and
		// 1 after.
		Cursor c = app.getContentResolver().query(DbUserCard.CONTENT_URI, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private Platform platform(int channel) {
		Platform p = ShareSDK.getPlatform(app, PLATFORMS[channel]);
		// Emptying the shared list means sent() sees only the share caused by the next click.
		p.shared.clear();
		return p;
	}

	/** Waits for the send on the channel and the share it leads to; a panel keeps one send, whose channel each share updates. */
	private static Platform.ShareParams sent(int channel, Platform p) throws Exception {
		// The send list stays at one entry across a channel loop; only its channel changes, e.g.
		// from 0 to 7. Requiring both the channel match and exactly one share keeps a stale send
		// from an earlier channel from passing.
		Jobs.until(() -> Backend.sends.size() == 1 && Backend.sends.get(0).getInt("channel") == channel && p.shared.size() == 1);
		return p.shared.get(0);
	}

	private static void assertSaved() {
		// Exactly one non-empty file must sit in Pictures/vcard, so a test that saved twice would
		// fail here.
		File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "vcard").listFiles();
		assertTrue(saved.length == 1 && saved[0].length() > 0);
	}

	@Test
	public void aCardShowsComposedSwapsWithItsEnvelopeAndPlays() throws Exception {
		// The sign name is set before the sync; it later shows up as the sender filled into the
		// HTML5 card's page.
		SharePrefenceManager.setUserSignName(app, "小明");
		MainTabsLatestActivity latest = latest();
		CardViewActivity still = view(latest, R.id.VCardRefreshListView_latest_card_list, 1);
		// Card 1 is a still card, so it has no play button, and viewing it leaves one image file
		// under IMAGE_PATH.
		assertEquals(View.GONE, still.findViewById(R.id.imageView_card_view_play_card).getVisibility());
		assertTrue(new File(PhotoUtils.IMAGE_PATH).list().length == 1);
		ImageView tip = (ImageView) still.findViewById(R.id.imageView_card_view_tip);
		// a finger on the envelope's strip beside the card
		View envelope = still.findViewById(R.id.RelativeLayout_card_view_content_envelope);
		// Tapping at x = 5, halfway down the envelope, lands on the strip beside the card. Each
		// swap changes the tip image: an envelope tap leads to the card tip, and a card tap leads
		// back to the envelope tip.
		Jobs.tap(envelope, 5, envelope.getHeight() / 2);
		assertEquals(R.drawable.tip_card_view_card, shadowOf(tip.getDrawable()).getCreatedFromResId());
		still.findViewById(R.id.RelativeLayout_card_view_content_card).performClick();
		assertEquals(R.drawable.tip_card_view_envelope, shadowOf(tip.getDrawable()).getCreatedFromResId());

		CardViewActivity gif = view(latest, R.id.VCardRefreshListView_latest_card_list, 2);
		// Card 2 is animated: it shows no envelope, and play loads a local gif into the WebView.
		assertEquals(View.GONE, gif.findViewById(R.id.RelativeLayout_card_view_content_envelope).getVisibility());
		gif.findViewById(R.id.imageView_card_view_play_card).performClick();
		WebView web = (WebView) gif.findViewById(R.id.imageView_card_view_card_for_play);
		assertEquals(View.VISIBLE, web.getVisibility());
		String played = shadowOf(web).getLastLoadedUrl();
		assertTrue(played.startsWith("file://" + PhotoUtils.IMAGE_PATH) && played.endsWith(".gif") && new File(played.substring(7)).length() > 0);

		// the grids leave HTML5 cards out; one saved earlier shows in Saved cards
		UserSaved saved = new UserSaved();
		// The saved row needs the synced user's numeric id; parseLong throws if no user id is set.
		saved.userId = Long.parseLong(SharePrefenceManager.getUserId(app));
		saved.cardId = 3;
		app.getContentResolver().insert(DbUserSaved.CONTENT_URI, saved.toContentValues());
		CardViewActivity html5 = view(Robolectric.buildActivity(SavedCardListActivity.class).setup().get(), R.id.VCardRefreshListView_saved_card_list, 3);
		assertEquals("播放", ((TextView) html5.findViewById(R.id.imageView_card_view_play_card)).getText().toString());
		html5.findViewById(R.id.imageView_card_view_play_card).performClick();
		web = (WebView) html5.findViewById(R.id.imageView_card_view_card_for_play);
		assertEquals("http://media.cards.example/card/3/index.html", shadowOf(web).getLastLoadedUrl());
		// The page-finished hook is called by hand, because the shadow WebView never finishes
		// loading. The viewer answers by loading a script URL that fills the sender field with the
		// sign name and the wish field with the card's wish text.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		String filled = shadowOf(web).getLastLoadedUrl();
		assertTrue(filled, filled.contains("'sender').value=\"小明\"") && filled.contains("'wish_word').value=\"花好月圆，阖家团圆。\""));
	}

	@Test
	public void aSavedCardIsSentToTheServerAndListedInSavedCards() throws Exception {
		MainTabsLatestActivity latest = latest();
		CardViewActivity a = view(latest, R.id.VCardRefreshListView_latest_card_list, 1);
		a.findViewById(R.id.button_save).performClick();
		// Waits until the backend holds exactly one favourite and a toast has been shown.
		Jobs.until(() -> Backend.favourites.size() == 1 && ShadowToast.getLatestToast() != null);
		JSONObject f = Backend.favourites.get(0);
		// The user id, card id and save action 1 are compared as one string, so a mismatch prints
		// all three values.
		assertEquals(SharePrefenceManager.getUserId(app) + " 1 1", f.getLong("user_id") + " " + f.getLong("card_id") + " " + f.getInt("save_action"));
		assertEquals("收藏成功", toast());
		// A saved card's save button loses its listener, so a second tap cannot record the
		// favourite again.
		assertFalse(a.findViewById(R.id.button_save).hasOnClickListeners());

		SavedCardListActivity saved = Robolectric.buildActivity(SavedCardListActivity.class).setup().get();
		CardViewActivity again = Robolectric.buildActivity(CardViewActivity.class,
				tap(saved, R.id.VCardRefreshListView_saved_card_list, 1)).setup().get();
		// This viewer is built without view(), so the test waits only for the save button to lose
		// its listener, which marks the card as already saved, and then checks the saved-word
		// image.
		Jobs.until(() -> !again.findViewById(R.id.button_save).hasOnClickListeners());
		assertEquals(R.drawable.w_saved, shadowOf(((ImageView) again.findViewById(R.id.imageView_card_view_save_word)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aPaidCardIsUnlockedWithGoldThenSharedOnEveryChannelAndSaved() throws Exception {
		MainTabsLatestActivity latest = latest();
		CardViewActivity a = view(latest, R.id.VCardRefreshListView_latest_card_list, 4);
		View share = a.findViewById(R.id.button_share_card_send);
		assertEquals(View.VISIBLE, share.getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.button_edit_and_send).getVisibility());

		// Card 4 costs 3 gold. With 2 gold, confirming buys nothing. With 5, one card is bought
		// and 5 - 3 = 2 gold remains.
		SharePrefenceManager.setUserCurrentGold(app, 2);
		share.performClick();
		confirm();
		assertEquals(0, bought());
		SharePrefenceManager.setUserCurrentGold(app, 5);
		share.performClick();
		confirm();
		assertEquals(1, bought());
		assertEquals(2f, SharePrefenceManager.getUserCurrentGold(app), 0);
		assertEquals("贺卡解锁成功", toast());

		// an account portrait, which becomes the stamp
		SharePrefenceManager.setUserCurrentPortraitUrl(app, "http://resource.cards.example/card/1/head.png");
		share.performClick();
		Jobs.until(() -> !a.getSupportLoaderManager().hasRunningLoaders());
		assertEquals(View.VISIBLE, a.findViewById(R.id.edit_share_card).getVisibility());
		// QQ not signed in: nothing is shared, the viewer says so and tells of no success
		platform(3).setAccount(null);
		ShadowToast.reset();
		a.findViewById(R.id.LinearLayout_share_card_qq).performClick();
		Jobs.until(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("QQ好友未安装或版本过低!", toast());
		assertEquals(1, ShadowToast.shownToastCount());
		// Besides the single failure toast, no progress dialog may be left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// a signed-in QQ
		ShareSDK.getPlatform(app, QQ.NAME).setAccount(new HashMap<String, Object>());
		int[] panel = { R.id.LinearLayout_share_card_wechat, R.id.LinearLayout_share_card_wechat_quan, R.id.LinearLayout_share_card_weibo,
				R.id.LinearLayout_share_card_qq, R.id.LinearLayout_share_card_tc, R.id.LinearLayout_share_card_qzone,
				R.id.LinearLayout_share_card_sms, R.id.LinearLayout_share_card_email };
		// Channels 0, 1 and 3 (WeChat, Moments, QQ) share the portrait as imageUrl; the others
		// share the saved first-page image by local path. Only Sina Weibo (2) carries no link. For
		// example, ch = 4 expects imagePath to equal the page path.
		String page = PhotoUtils.BIG_IMAGE_PATH + "_card_4_page1.png", portrait = "http://resource.cards.example/card/1/head.png";
		for (int ch = 0; ch < panel.length; ch++) {
			Platform p = platform(ch);
			a.findViewById(panel[ch]).performClick();
			Platform.ShareParams s = sent(ch, p);
			assertEquals(WORDS, s.text);
			assertEquals(ch < 2 || ch == 3 ? portrait : page, ch < 2 || ch == 3 ? s.imageUrl : s.imagePath);
			assertEquals(ch == 2 ? null : "http://www.greetings.example/new_card/showCard/1", s.url);
		}
		// the channels whose send mode says so (WeChat, Moments, Sina, QQ, QZone) upload the stamp
		Jobs.until(() -> Backend.uploads.size() == 5);
		assertTrue(Backend.uploads.get(4).getInt("stamp") > 0);

		a.findViewById(R.id.LinearLayout_share_card_save).performClick();
		assertEquals("保存成功", toast());
		assertSaved();
	}

	@Test
	public void theSendScreenUnlocksAndSharesOnEveryChannelWithWeiboTextEdited() throws Exception {
		MainTabsLatestActivity latest = latest();
		// the send screen is what "edit & send" opens while the viewer has not yet found anything to edit
		CardViewActivity viewer = Robolectric.buildActivity(CardViewActivity.class,
				tap(latest, R.id.VCardRefreshListView_latest_card_list, 4)).create().get();
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.button_edit_and_send).getVisibility());
		viewer.findViewById(R.id.button_edit_and_send).performClick();
		Intent intent = shadowOf(viewer).getNextStartedActivity();
		assertEquals(CardSendActivity.class.getName(), intent.getComponent().getClassName());
		CardSendActivity a = Robolectric.buildActivity(CardSendActivity.class, intent).setup().get();
		Jobs.until(() -> !a.getSupportLoaderManager().hasRunningLoaders());
		// The overlay marks the card as locked; buying with enough gold hides it.
		assertEquals(View.VISIBLE, a.findViewById(R.id.ImageView_card_send_overlay).getVisibility());
		SharePrefenceManager.setUserCurrentGold(app, 5);
		a.findViewById(R.id.RelativeLayout_card_send_buy_card).performClick();
		confirm();
		assertEquals(View.GONE, a.findViewById(R.id.ImageView_card_send_overlay).getVisibility());
		assertEquals(1, bought());
		assertEquals(2f, SharePrefenceManager.getUserCurrentGold(app), 0);

		ShareSDK.getPlatform(app, QQ.NAME).setAccount(new HashMap<String, Object>());
		int[] items = { R.id.RelativeLayout_card_send_weixin_friend, R.id.RelativeLayout_card_send_weixin_quan, R.id.RelativeLayout_card_send_weibo,
				R.id.RelativeLayout_card_send_qq_friend, R.id.RelativeLayout_card_send_tc, R.id.RelativeLayout_card_send_qzone,
				R.id.RelativeLayout_card_send_sms, R.id.RelativeLayout_card_send_email };
		String link = "http://www.greeting-card-share.example/new_card/showCard/1";
		for (int ch = 0; ch < items.length; ch++) {
			Platform p = platform(ch);
			a.findViewById(items[ch]).performClick();
			ShareWeiboActivity weibo = null;
			// The Sina (2) and Tencent (4) Weibo channels first open an editor prefilled with
			// WORDS. The text is replaced before sharing, and the editor must be finishing
			// afterwards.
			if (ch == 2 || ch == 4) {
				final Intent[] next = new Intent[1];
				Jobs.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
				weibo = Robolectric.buildActivity(ShareWeiboActivity.class, next[0]).setup().get();
				assertEquals(WORDS, ((TextView) weibo.findViewById(R.id.EditText_weibo_text)).getText().toString());
				((TextView) weibo.findViewById(R.id.EditText_weibo_text)).setText("生日快乐");
				weibo.findViewById(R.id.button_weibo_share).performClick();
			}
			Platform.ShareParams s = sent(ch, p);
			// Per channel: Sina gets the edited text plus a space and its own link, Tencent only
			// the edited text, QQ and QZone WORDS with the link appended directly, and the rest
			// WORDS alone.
			String[] text = { WORDS, WORDS, "生日快乐 http://www.cards.example/new_card/showCard/1", WORDS + link, "生日快乐", WORDS + link, WORDS, WORDS };
			assertEquals(text[ch], s.text);
			// WeChat and Moments send image data plus the link; every other channel sends the path
			// of card 4's thumbnail.
			assertTrue(ch < 2 ? s.imageData != null && link.equals(s.url) : s.imagePath.endsWith("_card_4_thumb.png"));
			assertEquals("分享成功", toast());
			assertTrue(weibo == null || weibo.isFinishing());
		}
		// a failed share says so, a cancelled one says nothing
		ShadowToast.reset();
		// The listener is called directly with action code 9; settle(50) gives any posted toast
		// time to appear before the check.
		a.getVCardPlatformActionListener().onCancel(ShareSDK.getPlatform(app, SinaWeibo.NAME), 9);
		Jobs.settle(50);
		assertEquals(null, ShadowToast.getLatestToast());
		a.getVCardPlatformActionListener().onError(ShareSDK.getPlatform(app, SinaWeibo.NAME), 9, new Exception("test"));
		Jobs.settle(50);
		assertEquals("分享失败", toast());

		a.findViewById(R.id.RelativeLayout_card_send_save).performClick();
		// Only the prefix is checked, since the send screen's save toast may carry more text after
		// "保存成功".
		assertTrue(toast().startsWith("保存成功"));
		assertSaved();
	}

	@Test
	public void withNoUserTheViewerSavesNothingAndTheSendScreenOpensLocked() throws Exception {
		MainTabsLatestActivity latest = latest();
		// The user id is cleared after the sync, so the viewer and the send screen act as if there
		// is no user.
		SharePrefenceManager.setUserId(app, "");
		CardViewActivity viewer = Robolectric.buildActivity(CardViewActivity.class,
				tap(latest, R.id.VCardRefreshListView_latest_card_list, 4)).create().get();
		viewer.findViewById(R.id.button_save).performClick();
		// After settle(200), neither the local saved table nor the backend may hold a favourite.
		Jobs.settle(200);
		Cursor c = app.getContentResolver().query(DbUserSaved.CONTENT_URI, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
		assertTrue(Backend.favourites.isEmpty());

		viewer.findViewById(R.id.button_edit_and_send).performClick();
		CardSendActivity a = Robolectric.buildActivity(CardSendActivity.class, shadowOf(viewer).getNextStartedActivity()).setup().get();
		Jobs.until(() -> !a.getSupportLoaderManager().hasRunningLoaders());
		SharePrefenceManager.setUserCurrentGold(app, 5);
		a.findViewById(R.id.RelativeLayout_card_send_buy_card).performClick();
		// With no user, buying shows no confirmation dialog even with 5 gold, and the overlay
		// stays up.
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ImageView_card_send_overlay).getVisibility());
	}

	@Test
	public void aCardSwapsWithItsEnvelopeBeforeItsPagesAreRead() throws Exception {
		MainTabsLatestActivity latest = latest();
		// Only create() runs, so both swaps happen before the pages are read; the tip must still
		// end on the envelope image.
		CardViewActivity a = Robolectric.buildActivity(CardViewActivity.class,
				tap(latest, R.id.VCardRefreshListView_latest_card_list, 1)).create().get();
		a.findViewById(R.id.RelativeLayout_card_view_content_envelope).performClick();
		a.findViewById(R.id.RelativeLayout_card_view_content_card).performClick();
		ImageView tip = (ImageView) a.findViewById(R.id.imageView_card_view_tip);
		assertEquals(R.drawable.tip_card_view_envelope, shadowOf(tip.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aShareIsReportedOnceWhenItsPlatformAnswers() throws Exception {
		CardViewActivity a = view(latest(), R.id.VCardRefreshListView_latest_card_list, 1);
		a.findViewById(R.id.button_share_card_send).performClick();
		Jobs.until(() -> !a.getSupportLoaderManager().hasRunningLoaders());
		Platform p = platform(6);
		ShadowToast.reset();
		a.findViewById(R.id.LinearLayout_share_card_sms).performClick();
		// SMS is channel 6. The extra settle(100) after the share gives any duplicate report time
		// to show, so the count of 1 proves the share was reported only once.
		sent(6, p);
		Jobs.settle(100);
		assertEquals("此贺卡通过短信分享成功!", toast());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void aShareWithNoUserYetOpensThePanel() throws Exception {
		CardViewActivity a = view(latest(), R.id.VCardRefreshListView_latest_card_list, 1);
		// The user id is cleared only after the viewer has loaded, and opening the share panel
		// still works without it.
		SharePrefenceManager.setUserId(app, "");
		a.findViewById(R.id.button_share_card_send).performClick();
		Jobs.until(() -> !a.getSupportLoaderManager().hasRunningLoaders());
		assertEquals(View.VISIBLE, a.findViewById(R.id.edit_share_card).getVisibility());
	}

	/** Takes back the account the sharing tests give QQ, so a later test's QQ sign-in fails as it should. */
	@After
	public void signOut() {
		ShareSDK.getPlatform(app, QQ.NAME).setAccount(null);
	}
}
