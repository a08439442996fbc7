/*
 * Drives the More tab and the screens it reaches under Robolectric: gold, name and portrait,
 * third-party sign-in and sharing through ShareSDK, cache clearing, About, contact and feedback,
 * the update download and the web page. The ShareSDK Platform objects are set up and read
 * directly. Tests give them an account with setAccount, and read the posts and follows recorded in
 * shared and followed. open clicks a view and builds the activity from the intent it started.
 * Results go back by handing the child's result code and intent to receiveResult on the shadow of
 * the tab. start fills the provider with the backend's gold activities and a user id before the
 * tab is built.
 */
package com.talrivan.vcard.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivan.vcard.Jobs;
import com.talrivan.vcard.R;
import com.talrivan.vcard.data.provider.DbActivity;
import com.talrivan.vcard.data.provider.util.SharePrefenceManager;
import com.talrivan.vcard.ui.activity.maintabs.MainTabsLatestActivity;
import com.talrivan.vcard.ui.activity.maintabs.MainTabsMoreActivity;
import com.talrivan.vcard.ui.activity.more.GetThirdUserInfoActivity;
import com.talrivan.vcard.ui.dialog.BaseDialog;
import com.talrivan.vcard.ui.dialog.FeedbackSuccessDialog;
import com.talrivan.vcard.ui.view.GifWebView;
import com.talrivan.vcard.ui.view.Html5CardView;
import com.talrivan.vcard.ui.volley.image.ImageCacheManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;

import backend.Backend;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

	/**
	 * One URL serves both as the portrait stored in preferences and as the avatar the Weibo
	 * account returns, so both can be compared with it.
	 */
	private static final String PORTRAIT = "http://www.cardhome.example/banner.png";

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String toast() {
		// The toast uses a custom view, so its text is read from the toast_text view inside it.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	/** The app's start: the user and the catalogue (with the gold activities) come from the backend. */
	private static void start() throws Exception {
		Jobs.backend();
		Robolectric.buildActivity(AppstartActivity.class).setup();
		// Polls until the DbActivity provider holds 2 rows and a non-empty user id is stored. The
		// gold-activities test then expects those same 2 rows in its list.
		Jobs.until(() -> {
			Cursor c = app().getContentResolver().query(DbActivity.CONTENT_URI, null, null, null, null);
			int n = c.getCount();
			c.close();
			return n == 2 && !"".equals(SharePrefenceManager.getUserId(app()));
		});
	}

	/** Clicks a view and returns the activity it starts, built from the started intent. */
	private static <T extends Activity> T open(Activity from, int id, Class<T> type) {
		// The class of the started intent is checked before building, so a click that starts the
		// wrong screen fails here.
		from.findViewById(id).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Takes back the account the sign-in test gives Weibo, so a later test's Weibo sign-in fails as it should. */
	@After
	public void signOut() {
		ShareSDK.getPlatform(app(), SinaWeibo.NAME).setAccount(null);
	}

	@Test
	public void goldNameAndPortraitShow() throws Exception {
		Jobs.backend();
		// Gold 12.7 is shown as "12": the fraction is dropped, not rounded.
		SharePrefenceManager.setUserCurrentGold(app(), 12.7F);
		SharePrefenceManager.setUserName(app(), "Li");
		SharePrefenceManager.setUserCurrentPortraitUrl(app(), PORTRAIT);
		MainTabsMoreActivity more = Robolectric.buildActivity(MainTabsMoreActivity.class).setup().get();
		assertEquals("12", text(more, R.id.TextView_current_gold));
		assertEquals("Li", text(more, R.id.TextView_portrait));
		final ImageView portrait = (ImageView) more.findViewById(R.id.ImageView_portrait);
		// Until the network image arrives, the portrait shows the ic_stamp_default resource.
		assertEquals(R.drawable.ic_stamp_default, shadowOf(portrait.getDrawable()).getCreatedFromResId());
		// the image loader hands out its bitmaps in batches after 100 ms
		Jobs.until(() -> {
			// Each poll advances the main looper by 100 ms, so a pending batch of bitmaps can be
			// delivered before the drawable is checked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return shadowOf(portrait.getDrawable()).getCreatedFromResId() != R.drawable.ic_stamp_default;
		});
		// The fetched portrait also lands in the disk cache, whose size is then above zero.
		assertTrue(ImageCacheManager.getInstance().getDiskLruImageCache().getCurrentCacheSize() > 0);
	}

	@Test
	public void thirdPartySignInFillsNameAndPortraitAndEarnsGold() throws Exception {
		Jobs.backend();
		SharePrefenceManager.setUserCurrentGold(app(), 5F);
		MainTabsMoreActivity more = Robolectric.buildActivity(MainTabsMoreActivity.class).setup().get();

		// no account on the platform: the error leaves the sign-in open, Back leaves all as it was
		ShareSDK.getPlatform(app(), QZone.NAME).setAccount(null);
		GetThirdUserInfoActivity signIn = open(more, R.id.RelativeLayout_portrait, GetThirdUserInfoActivity.class);
		signIn.findViewById(R.id.imageView_qq_user_info).performClick();
		Jobs.settle(50);
		assertFalse(signIn.isFinishing());
		// Back finishes the sign-in. Its result, fed to the More tab, leaves the gold at 5 and the
		// portrait URL empty.
		signIn.onBackButtonClick();
		ShadowActivity.IntentForResult request = shadowOf(more).getNextStartedActivityForResult();
		shadowOf(more).receiveResult(request.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
		assertEquals("5", text(more, R.id.TextView_current_gold));
		assertEquals("", SharePrefenceManager.getUserCurrentPortraitUrl(app()));

		// screen_name and avatar_large are the fields the sign-in turns into the user's name and
		// portrait, as the assertions below show.
		HashMap<String, Object> user = new HashMap<String, Object>();
		user.put("screen_name", "Li");
		user.put("avatar_large", PORTRAIT);
		Platform weibo = ShareSDK.getPlatform(app(), SinaWeibo.NAME);
		weibo.setAccount(user);
		// shared is cleared so that only posts made by this sign-in are counted.
		weibo.shared.clear();
		signIn = open(more, R.id.RelativeLayout_portrait, GetThirdUserInfoActivity.class);
		signIn.findViewById(R.id.imageView_weibo_user_info).performClick();
		Jobs.settle(50);
		assertTrue(signIn.isFinishing());
		request = shadowOf(more).getNextStartedActivityForResult();
		assertEquals(MainTabsMoreActivity.REQUEST_CODE_THIRD_PART_USER, request.requestCode);
		shadowOf(more).receiveResult(request.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
		// The sign-in earns gold: 5 becomes 10.
		assertEquals("10", text(more, R.id.TextView_current_gold));
		assertEquals("Li", text(more, R.id.TextView_portrait));
		assertEquals("Li", SharePrefenceManager.getUserName(app()));
		assertEquals(PORTRAIT, SharePrefenceManager.getUserCurrentPortraitUrl(app()));
		// A dialog is still showing when the result has been handled.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// only the promotion is posted to the user's Weibo
		assertEquals(1, weibo.shared.size());
		assertEquals(GetThirdUserInfoActivity.SHARE_DESCRIPTION, weibo.shared.get(0).text);
	}

	@Test
	public void goldActivitiesListAndSharingTheAppEarnsGold() throws Exception {
		start();
		MainTabsMoreActivity more = Robolectric.buildActivity(MainTabsMoreActivity.class).setup().get();
		final ListView list = (ListView) more.findViewById(R.id.ListView_activity_list);
		// The two adapter rows are the two gold activities that start put in the provider, and row
		// 1 is the app-share activity.
		Jobs.until(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("分享应用", ((TextView) row.findViewById(R.id.TextView_act_name)).getText().toString());
		int gold = Integer.parseInt(text(more, R.id.TextView_current_gold));

		// The row's bar starts ShareCardAppActivity for REQUEST_CODE_SHARE_THIRD_PART.
		row.findViewById(R.id.RelativeLayout_act_bar).performClick();
		ShadowActivity.IntentForResult request = shadowOf(more).getNextStartedActivityForResult();
		assertEquals(MainTabsMoreActivity.REQUEST_CODE_SHARE_THIRD_PART, request.requestCode);
		ShareCardAppActivity share = Robolectric.buildActivity(ShareCardAppActivity.class, request.intent).setup().get();
		Platform weibo = ShareSDK.getPlatform(app(), SinaWeibo.NAME);
		weibo.shared.clear();
		share.findViewById(R.id.RelativeLayout_card_send_weibo).performClick();
		Jobs.settle(50);
		assertEquals(ShareCardAppActivity.SHARE_DESCRIPTION, weibo.shared.get(0).text);
		// The Weibo post carries the share text and an image file that is not empty.
		assertTrue(new File(weibo.shared.get(0).imagePath).length() > 0);
		assertEquals("分享成功", toast());
		assertTrue(share.isFinishing());
		shadowOf(more).receiveResult(request.intent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
		// The share's result adds 2 gold to the count read before the click.
		assertEquals(String.valueOf(gold + 2), text(more, R.id.TextView_current_gold));
	}

	@Test
	public void clearingTheImageCacheDropsItsSize() throws Exception {
		Jobs.backend();
		// A 1572864-byte file, 1.5 × 1048576, is put in the images cache directory, so the label
		// reads 1.5M.
		File cached = new File(app().getCacheDir(), "images/cached");
		FileOutputStream out = new FileOutputStream(cached);
		out.write(new byte[1572864]);
		out.close();
		ActivityController<MainTabsMoreActivity> controller = Robolectric.buildActivity(MainTabsMoreActivity.class).setup();
		MainTabsMoreActivity more = controller.get();
		// The label is computed when the tab is built, so the file must exist before setup.
		assertEquals("清除缓存(1.5M)", text(more, R.id.TextView_clear_cache));

		more.findViewById(R.id.RelativeLayout_clear_cache).performClick();
		BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// button1 of the confirm dialog clears the cache, closes the dialog and sets the label to
		// 0M.
		dialog.findViewById(R.id.dialog_generic_btn_button1).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("清除缓存(0M)", text(more, R.id.TextView_clear_cache));
		// The label still reads 0M after a pause and resume, and the cached file is gone from
		// disk.
		controller.pause().resume();
		assertEquals("清除缓存(0M)", text(more, R.id.TextView_clear_cache));
		assertFalse(cached.exists());
	}

	@Test
	public void aboutFollowsWeiboOpensContactAndSendsFeedback() throws Exception {
		start();
		MainTabsMoreActivity more = Robolectric.buildActivity(MainTabsMoreActivity.class).setup().get();
		AboutActivity about = open(more, R.id.RelativeLayout_about_vcard, AboutActivity.class);
		Platform weibo = ShareSDK.getPlatform(app(), SinaWeibo.NAME);
		// followed is cleared so that the Weibo follow click adds exactly one id, read at index 0.
		weibo.followed.clear();
		about.findViewById(R.id.RelativeLayout_weibo).performClick();
		assertEquals("1234567890", weibo.followed.get(0));
		open(about, R.id.RelativeLayout_contact, ContactActivity.class);

		FeedbackActivity feedback = open(about, R.id.RelativeLayout_feedback, FeedbackActivity.class);
		EditText edit = (EditText) feedback.findViewById(R.id.EditText_feedback);
		View submit = feedback.findViewById(R.id.button_submit);
		// Text of only spaces gets the first toast, and a short text padded with spaces gets the
		// second. Neither reaches the backend, which holds exactly one feedback afterwards.
		edit.setText("   ");
		submit.performClick();
		assertEquals("给我们点建议呗～～", toast());
		edit.setText(" 太少了 ");
		submit.performClick();
		assertEquals("多写几个字呗～～", toast());
		edit.setText("希望多一些生日贺卡的样式");
		submit.performClick();
		// A valid text is posted with the stored user id, and the success dialog opens once the
		// backend answers.
		Jobs.until(() -> ShadowDialog.getLatestDialog() instanceof FeedbackSuccessDialog);
		assertEquals(1, Backend.feedback.size());
		assertEquals("希望多一些生日贺卡的样式", Backend.feedback.get(0).getString("feedback"));
		assertEquals(SharePrefenceManager.getUserId(app()), Backend.feedback.get(0).getString("user_id"));
		FeedbackSuccessDialog done = (FeedbackSuccessDialog) ShadowDialog.getLatestDialog();
		((EditText) done.findViewById(R.id.dialog_edittext_enter)).setText("12345");
		done.findViewById(R.id.dialog_generic_btn_button1).performClick();
		assertEquals("您输入的QQ号码为:12345", toast());
	}

	@Test
	public void updateIsDownloadedWithProgressAndInstalled() throws Exception {
		Jobs.backend();
		// version_number 2 makes the served version newer, and version_name 1.1 appears in the
		// dialog's message.
		Backend.seed.getJSONObject("version").put("version_number", 2).put("version_name", "1.1");
		// With external storage mounted, the download is written to vcard_update.apk there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the served file stands for an APK of this app signed with its key
		PackageManager pm = app().getPackageManager();
		// The installed package and the archive at the APK path report the same package name and
		// signature.
		Signature[] key = { new Signature("0102") };
		shadowOf(pm).getInternalMutablePackageInfo(app().getPackageName()).signatures = key;
		File apk = new File(Environment.getExternalStorageDirectory(), "vcard_update.apk");
		PackageInfo archive = new PackageInfo();
		archive.packageName = app().getPackageName();
		archive.signatures = key;
		shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), archive);

		final MainTabsLatestActivity latest = Robolectric.buildActivity(MainTabsLatestActivity.class).setup().get();
		Jobs.until(() -> ShadowDialog.getLatestDialog() instanceof BaseDialog && "有新本版啦～".equals(
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_htv_title)).getText().toString()));
		BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.dialog_generic_htv_message)).getText().toString().contains("最新版本: 1.1"));
		// button1 of the update dialog starts the download.
		dialog.findViewById(R.id.dialog_generic_btn_button1).performClick();

		final NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 12 shows the download progress and must reach 100.
		Jobs.until(() -> {
			Notification n = shadowOf(nm).getNotification(12);
			return n != null && n.extras.getInt(Notification.EXTRA_PROGRESS) == 100;
		});
		// The install intent opens the downloaded file as a package archive. Its bytes must equal
		// the backend's vcard.apk file.
		Jobs.until(() -> shadowOf(latest).peekNextStartedActivity() != null);
		Intent install = shadowOf(latest).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		assertArrayEquals(Files.readAllBytes(new File(Backend.DIR, "files/apk/vcard.apk").toPath()), Files.readAllBytes(apk.toPath()));
		// After the install intent has been sent, the same notification's text changes to 下载完成.
		Jobs.until(() -> "下载完成".equals(shadowOf(nm).getNotification(12).extras.getString(Notification.EXTRA_TEXT)));
	}

	@Test
	public void webPageLoadsAndShowsItsErrorTipOnFailure() throws Exception {
		String url = "http://www.cardhome.example/banner.html";
		Intent intent = new Intent(app(), WebViewActivity.class).putExtra(WebViewActivity.EXTRA_DATA_REDIRECT_URL, url);
		// The page starts loading the redirect_url extra as soon as the activity is set up.
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(R.id.WebView_page);
		View tip = page.findViewById(R.id.TextView_error_tip);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// a failed load: WebView reports the error, then finishes the page
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
		client.onPageFinished(web, url);
		// Idling the main looper runs the UI updates posted by the two callbacks: the error tip
		// shows and the WebView hides.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertEquals(View.GONE, web.getVisibility());

		// tapping the tip loads the page again
		tip.performClick();
		// Tapping the tip reloads the page behind a loading dialog.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// A finish with no error in between closes the dialog, hides the tip and shows the WebView
		// again.
		client.onPageFinished(web, url);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, tip.getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());
	}

	@Test
	public void secureAddressesLoadAsGiven() throws Exception {
		String url = "https://www.cardhome.example/banner.html";
		// An https address is loaded exactly as given, both by the activity and by loadGif.
		Intent intent = new Intent(app(), WebViewActivity.class).putExtra(WebViewActivity.EXTRA_DATA_REDIRECT_URL, url);
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		GifWebView web = (GifWebView) page.findViewById(R.id.WebView_page);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// the image form, and the HTML5 card view
		web.loadGif("https://www.cardhome.example/banner.png");
		assertEquals("https://www.cardhome.example/banner.png", shadowOf(web).getLastLoadedUrl());
		// Html5CardView is built straight from the activity and loads the address through loadGif,
		// unchanged.
		Html5CardView card = new Html5CardView(page);
		card.loadGif(url);
		assertEquals(url, shadowOf(card).getLastLoadedUrl());
	}
}
