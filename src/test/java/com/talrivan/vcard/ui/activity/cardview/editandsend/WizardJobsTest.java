/*
 * Drives the card edit-and-send wizard end to end under Robolectric. Each test syncs user and
 * catalogue data through Jobs, opens a card in the viewer, taps through to EditAndSendActivity and
 * walks its steps with the helper methods. Camera, gallery and crop requests are answered with PNG
 * files the test writes itself. The Media provider maps a content Uri's last segment to a file
 * under PhotoUtils.IMAGE_PATH, so pictures written by picture() are the ones the wizard reads
 * back. Fields a and synced hold the activity under test and whether sync already ran; a test that
 * edits the database between sync() and open() relies on open() skipping a second sync.
 */
package com.talrivan.vcard.ui.activity.cardview.editandsend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.talrivan.vcard.Jobs;
import com.talrivan.vcard.R;
import com.talrivan.vcard.data.model.Card;
import com.talrivan.vcard.data.model.Music;
import com.talrivan.vcard.data.model.Page;
import com.talrivan.vcard.data.provider.DbCard;
import com.talrivan.vcard.data.provider.DbMusic;
import com.talrivan.vcard.data.provider.DbPage;
import com.talrivan.vcard.data.provider.util.CursorLoaderFlagManager;
import com.talrivan.vcard.data.provider.util.SharePrefenceManager;
import com.talrivan.vcard.data.requestmanager.VCardRequestFactory;
import com.talrivan.vcard.ui.activity.cardview.CardViewActivity;
import com.talrivan.vcard.ui.activity.imagefactory.CompoundImage;
import com.talrivan.vcard.ui.activity.imagefactory.ImageFactoryActivity;
import com.talrivan.vcard.ui.gif.CommonUtil;
import com.talrivan.vcard.ui.gif.GifHelper;
import com.talrivan.vcard.ui.view.GifWebView;
import com.talrivan.vcard.util.PhotoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import com.sun.net.httpserver.HttpServer;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class WizardJobsTest {

	/** The host's media store: a picture's Uri ends with its file name under IMAGE_PATH (its DATA column). */
	public static class Media extends ContentProvider {
		public boolean onCreate() { return true; }
		public Bundle call(String method, String arg, Bundle in) {
			Bundle out = new Bundle();
			// Builds the Uri from the argument's file name only, so IMAGE_PATH + x.png becomes
			// .../images/media/x.png, which query() below maps back to that same file.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + new File(arg).getName()));
			return out;
		}
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// Ignores projection, selection and sort and always returns one row whose DATA is
			// IMAGE_PATH plus the Uri's last segment; the picked.png Uri used by pick() resolves
			// to IMAGE_PATH/picked.png this way.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { PhotoUtils.IMAGE_PATH + uri.getLastPathSegment() });
			return c;
		}
		/**
		 * The remaining operations return null or zero and store nothing, so the provider answers
		 * reads only.
		 */
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * The wizard under test: open() sets it and the helpers below act on it;
	 * aCardWithoutPagesShowsThePreview swaps in a rebuilt one.
	 */
	private EditAndSendActivity a;
	/**
	 * Set once sync() has run; JUnit makes a new instance for each test, so each test syncs at
	 * most once.
	 */
	private boolean synced;


	/**
	 * Registers Media under the media authority and marks external storage mounted, then fetches
	 * the user for device id dev-1 and the whole catalogue from modify time zero; open() reads the
	 * card rows these requests store, so this has to run first.
	 */
	private void sync() throws Exception {
		Jobs.backend();
		Robolectric.setupContentProvider(Media.class, "media");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Jobs.run(VCardRequestFactory.getUserByDeviceIdOrUserIdRequest("", "dev-1"));
		Jobs.run(VCardRequestFactory.getDataByModifyTimeRequest(0, 0, 0, 0, 0, 0, 0, 0));
		synced = true;
	}

	/** Syncs the user and the catalogue, opens the card in the viewer and taps "edit & send" there. */
	private void open(long cardId) throws Exception {
		// Skipping a second sync keeps database edits that a test made after its own sync() call.
		if (!synced) {
			sync();
		}
		// Looks the card up by CARD_ID; moveToFirst relies on the sync having stored that card.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DbCard.CONTENT_URI, null,
				DbCard.Columns.CARD_ID.getName() + " = ?", new String[] { String.valueOf(cardId) }, null);
		c.moveToFirst();
		Card card = Card.convertCursorToCard(c);
		c.close();
		CardViewActivity viewer = Robolectric.buildActivity(CardViewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				CardViewActivity.class).putExtra(CardViewActivity.EXTRA_DATA_CARD, card)).setup().get();
		// Waits until the viewer's page and envelope loaders are gone, so the edit-and-send button
		// acts on a fully loaded card.
		Jobs.until(() -> viewer.getSupportLoaderManager().getLoader(CursorLoaderFlagManager.GET_PAGE_BY_CARD_ID) == null
				&& viewer.getSupportLoaderManager().getLoader(CursorLoaderFlagManager.GET_ENVELOPE_BY_ID) == null);
		viewer.findViewById(R.id.button_edit_and_send).performClick();
		// The click only records an activity start; the wizard is built from that same intent so
		// its extras are exactly what the viewer sent.
		Intent intent = shadowOf(viewer).getNextStartedActivity();
		assertEquals(EditAndSendActivity.class.getName(), intent.getComponent().getClassName());
		a = Robolectric.buildActivity(EditAndSendActivity.class, intent).setup().get();
		Jobs.settle(50);
	}

	private void click(int id) throws Exception {
		// Every helper that clicks calls Jobs.settle(50) afterwards, before the next step reads
		// the screen.
		a.findViewById(id).performClick();
		Jobs.settle(50);
	}

	/** The header's step count, and whether the page on show is the one holding the given view. */
	private void assertStep(String count, int pageView) {
		// The right header text holds the step as position/total, e.g. 1/5 on card 1's first step.
		assertEquals(count, ((TextView) a.findViewById(R.id.header_htv_righttext)).getText().toString());
		// Searches only inside the flipper's current child, so a view that exists on another page
		// does not pass.
		assertNotNull(((ViewFlipper) a.findViewById(R.id.reg_vf_viewflipper)).getCurrentView().findViewById(pageView));
	}

	private static void dialogButton(int id) throws Exception {
		// Clicks in whichever dialog opened last; in these tests button1 of the photo chooser
		// leads to the camera and button2 to the gallery.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		Jobs.settle(50);
	}

	private static void picture(String name, int w, int h) throws Exception {
		// Creates IMAGE_PATH first, since the fake camera or gallery may be the first thing
		// written there.
		new File(PhotoUtils.IMAGE_PATH).mkdirs();
		String path = PhotoUtils.IMAGE_PATH + name;
		// A solid-colour bitmap of the given size saved as PNG, so later checks can find that
		// colour in composed output and compare sizes after decoding.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(path);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Answers the wizard's pending gallery pick with a picture of the given size. */
	private void pick(int w, int h) throws Exception {
		// Takes the next started-for-result request; asserting ACTION_PICK fails the test if a
		// camera or crop request is waiting instead.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		picture("picked.png", w, h);
		// The result Uri ends in picked.png, which the Media provider resolves to the file just
		// written.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/picked.png")));
		Jobs.settle(50);
	}

	private void toStep(int nexts) throws Exception {
		for (int i = 0; i < nexts; i++) {
			click(R.id.reg_btn_next);
		}
	}

	private void toPreview(int nexts) throws Exception {
		toStep(nexts);
		// Also waits until the flipper shows the preview's card image, because the preview is
		// still being built after the last next press.
		Jobs.until(() -> ((ViewFlipper) a.findViewById(R.id.reg_vf_viewflipper)).getCurrentView().findViewById(R.id.imageView_card_view_card) != null);
	}

	@Test
	public void stepsForwardAndBackWithTheCountAndAsksBeforeLeaving() throws Exception {
		open(1);
		assertStep("1/5", R.id.reg_photo_iv_userphoto);
		click(R.id.reg_btn_next);
		assertStep("2/5", R.id.reg_baseinfo_et_name);
		click(R.id.reg_btn_next);
		assertStep("3/5", R.id.VCardRefreshListView_music_list);
		click(R.id.reg_btn_next);
		assertStep("4/5", R.id.reg_envelope_iv_userphoto);
		click(R.id.reg_btn_previous);
		assertStep("3/5", R.id.VCardRefreshListView_music_list);
		click(R.id.reg_btn_previous);
		click(R.id.reg_btn_previous);
		assertStep("1/5", R.id.reg_photo_iv_userphoto);

		// On the first step, previous does not move back but opens the exit dialog; button2 closes
		// it and keeps the activity, the back key shows the same dialog again, and button1
		// finishes.
		click(R.id.reg_btn_previous);
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertEquals("退出编辑", ((TextView) exit.findViewById(R.id.dialog_generic_htv_title)).getText().toString());
		dialogButton(R.id.dialog_generic_btn_button2);
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(exit.isShowing());
		dialogButton(R.id.dialog_generic_btn_button1);
		assertTrue(a.isFinishing());
	}

	@Test
	public void photoFromTheCameraIsPositionedAndCutToTheFrame() throws Exception {
		open(1);
		click(R.id.reg_photo_iv_userphoto);
		dialogButton(R.id.dialog_generic_btn_button1);
		// button1 of the chooser leads to ACTION_IMAGE_CAPTURE; the picture is written under the
		// file name that ends the EXTRA_OUTPUT Uri, which is where the Media provider maps it.
		Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(out.getLastPathSegment(), 300, 400);
		// The result carries no data, so the wizard has to read the picture from the output Uri it
		// passed.
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
		ImageView photo = (ImageView) a.findViewById(R.id.reg_photo_iv_userphoto);
		Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
		// A 300 x 400 capture is shown as 240 x 320, both sides scaled by 0.8, so the aspect ratio
		// holds.
		assertEquals(240, shown.getWidth());
		assertEquals(320, shown.getHeight());

		long t = SystemClock.uptimeMillis();
		// Dragging from (10, 10) to (40, 50) moves the image by 30 and 40; Matrix values 2 and 5
		// are the x and y translation.
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 40, 50, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 40, 50, 0));
		float[] m = new float[9];
		photo.getImageMatrix().getValues(m);
		assertEquals(30f, m[2], 0.01f);
		assertEquals(40f, m[5], 0.01f);

		click(R.id.reg_btn_next);
		assertStep("2/5", R.id.reg_baseinfo_et_name);
		// Leaving step one saves the framed cut as a 200 x 200 PNG named portrait_c_page1.png.
		Bitmap cut = BitmapFactory.decodeFile(PhotoUtils.IMAGE_PATH + "portrait_c_page1.png");
		assertEquals(200, cut.getWidth());
		assertEquals(200, cut.getHeight());
	}

	@Test
	public void baseInfoCutsLongWishesAndKeepsTheSender() throws Exception {
		open(1);
		click(R.id.reg_btn_next);
		EditText wish = (EditText) a.findViewById(R.id.reg_baseinfo_et_wishword);
		TextView left = (TextView) a.findViewById(R.id.VCardTextView_baseinfo_wishword_left);
		// The preset wish is 12 characters and the counter reports 28 left, so the limit is 40.
		assertEquals("祝你生日快乐，天天开心！", wish.getText().toString());
		assertEquals("还可以写28个字", left.getText().toString());
		// The new text is 43 characters; the field keeps 40 and the counter drops to 0.
		wish.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多出来");
		assertEquals(40, wish.length());
		assertEquals("还可以写0个字", left.getText().toString());
		((EditText) a.findViewById(R.id.reg_baseinfo_et_name)).setText("小明");
		((EditText) a.findViewById(R.id.reg_baseinfo_et_send_name)).setText("小红");
		click(R.id.reg_btn_next);
		assertStep("3/5", R.id.VCardRefreshListView_music_list);
		// The sender name typed on this step is stored as the sign name once next is pressed.
		assertEquals("小红", SharePrefenceManager.getUserSignName(a));
	}

	@Test
	public void stampIsAskedForThenPickedAndCroppedInTheCropScreen() throws Exception {
		open(1);
		toStep(3);
		assertStep("4/5", R.id.reg_envelope_iv_userphoto);
		// Pressing next on the envelope step without a stamp opens a prompt dialog; its button1
		// leads to the gallery.
		click(R.id.reg_btn_next);
		assertEquals("温馨提示", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_htv_title)).getText().toString());
		dialogButton(R.id.dialog_generic_btn_button1);
		pick(1600, 600);

		// The gallery answer is followed by a request for ImageFactoryActivity, which the test
		// runs itself.
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ImageFactoryActivity.class.getName(), crop.getComponent().getClassName());
		// Built from the wizard's own request intent; the right button confirms with RESULT_OK,
		// and the result intent is handed back to the wizard.
		ImageFactoryActivity screen = Robolectric.buildActivity(ImageFactoryActivity.class, crop).setup().get();
		Jobs.settle(50);
		screen.findViewById(R.id.imagefactory_btn_right).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		ImageView stamp = (ImageView) a.findViewById(R.id.imageview_reg_envelope_iv_userphoto);
		assertEquals(View.VISIBLE, stamp.getVisibility());
		Bitmap shown = ((BitmapDrawable) stamp.getDrawable()).getBitmap();

		toPreview(1);
		assertStep("5/5", R.id.imageView_card_view_card);
		// The stamp file written for the preview must have the same size as the bitmap shown on
		// the envelope step.
		Bitmap saved = BitmapFactory.decodeFile(PhotoUtils.IMAGE_PATH + "stamp_page1.png");
		assertEquals(shown.getWidth(), saved.getWidth());
		assertEquals(shown.getHeight(), saved.getHeight());
	}

	@Test
	public void musicFromTheCataloguePlaysAndStopsOnLeaving() throws Exception {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Records each MediaPlayer in creation order, so players.get(0) and get(1) are the first
		// and second playbacks.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Registers the tune's absolute address with a 1000 ms duration and no preparation delay,
		// so the shadow player can play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://www.cardshop.example/music/tune.wav"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		sync();
		ContentValues relative = new ContentValues();
		// Every music row's URL becomes the relative path /music/tune.wav, so playback has to
		// resolve it to the registered absolute address.
		relative.put(DbMusic.Columns.MUSIC_URL.getName(), "/music/tune.wav");
		RuntimeEnvironment.getApplication().getContentResolver().update(DbMusic.CONTENT_URI, relative, null, null);
		// Card 2 has two steps, music first and then the preview.
		open(2);
		assertStep("1/2", R.id.VCardRefreshListView_music_list);
		ListView list = (ListView) a.findViewById(R.id.VCardRefreshListView_music_list);
		// Waits until rows beyond the header and footer views exist; position 0 is taken by a
		// header, so rows start at 1.
		Jobs.until(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		assertEquals("新年好", ((Music) list.getItemAtPosition(1)).musicName);
		assertEquals("无音乐", ((Music) list.getItemAtPosition(2)).musicName);

		// Choosing the tune starts the first player; the no-music row ends it without creating
		// another; choosing the tune again creates and starts a second one, which going to the
		// preview ends.
		list.performItemClick(null, 1, 1);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		list.performItemClick(null, 2, 2);
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		list.performItemClick(null, 1, 1);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
		toPreview(1);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
	}

	@Test
	public void normalPreviewIsComposedAndSendOpensTheSharePanel() throws Exception {
		open(1);
		click(R.id.reg_photo_iv_userphoto);
		dialogButton(R.id.dialog_generic_btn_button2);
		pick(300, 400);
		click(R.id.reg_btn_next);
		((EditText) a.findViewById(R.id.reg_baseinfo_et_name)).setText("小明");
		toStep(2);
		click(R.id.reg_envelope_iv_userphoto);
		dialogButton(R.id.dialog_generic_btn_button2);
		pick(200, 200);
		toPreview(1);
		assertStep("5/5", R.id.imageView_card_view_card);
		// The composed final_page1.png must keep the template page's pixel size; the template is
		// read from the local copy that getBigImage gives for its address.
		Bitmap page = BitmapFactory.decodeFile(PhotoUtils.getBigImage("http://resource.cards.example/card/1/page1.png", a));
		Bitmap card = BitmapFactory.decodeFile(PhotoUtils.IMAGE_PATH + "final_page1.png");
		assertEquals(page.getWidth(), card.getWidth());
		assertEquals(page.getHeight(), card.getHeight());
		// the page's window over its photo box (60, 100, 200 x 200 at 320 wide) shows the picked photo
		for (int[] p : new int[][] { { 122, 202 }, { 320, 400 }, { 518, 598 } }) {
			// The mask drops the low three bits of red and blue and the low two of green, allowing
			// small rounding in compositing. The points are the box scaled by two: 2 px inside its
			// top-left corner (122, 202), its centre (320, 400) and 2 px inside its bottom-right
			// corner (518, 598).
			assertEquals(0x3366cc & 0xf8fcf8, card.getPixel(p[0], p[1]) & 0xf8fcf8);
		}
		// a finger on the envelope's strip beside the card brings it forward; 发送 takes its own touch
		View envelope = a.findViewById(R.id.RelativeLayout_card_view_content_envelope);
		// Uses Jobs.tap rather than performClick; a touch at x = 5, half height, switches the tip
		// image to tip_card_view_card.
		Jobs.tap(envelope, 5, envelope.getHeight() / 2);
		assertEquals(R.drawable.tip_card_view_card, shadowOf(((ImageView) a.findViewById(R.id.imageView_card_view_tip)).getDrawable()).getCreatedFromResId());
		View send = a.findViewById(R.id.button_share_card_send);
		Jobs.tap(send, send.getWidth() / 2, send.getHeight() / 2);
		assertEquals(View.VISIBLE, a.findViewById(R.id.edit_share_card).getVisibility());
		// Counts shares already on the WeChat platform so that only a new one is awaited; the test
		// also waits for exactly one upload, then expects one send naming the receiver typed on
		// step two.
		int before = ShareSDK.getPlatform(a, Wechat.NAME).shared.size();
		click(R.id.LinearLayout_share_card_wechat);
		Jobs.until(() -> ShareSDK.getPlatform(a, Wechat.NAME).shared.size() > before && Backend.uploads.size() == 1);
		assertEquals(1, Backend.sends.size());
		assertEquals("小明", Backend.sends.get(0).optString("receive"));
	}

	@Test
	public void gifPreviewKeepsEachFramesDelay() throws Exception {
		open(2);
		toPreview(1);
		// Both files are decoded into frames; the composed GIF must have the template's frame
		// count and each frame's delay.
		GifHelper.GifFrame[] page = CommonUtil.getGif(PhotoUtils.getBigImage("http://resource.cards.example/card/2/page1.gif", a));
		GifHelper.GifFrame[] card = CommonUtil.getGif(PhotoUtils.IMAGE_PATH + "final_page1.gif");
		assertEquals(page.length, card.length);
		for (int i = 0; i < card.length; i++) {
			assertEquals(page[i].delay, card[i].delay);
		}
	}

	@Test
	public void html5PreviewLoadsTheCardPageAndStaysOnThePreview() throws Exception {
		// The name field can be filled straight after opening, and two next presses reach the
		// third and last step, the preview.
		open(3);
		((EditText) a.findViewById(R.id.reg_baseinfo_et_name)).setText("小明");
		click(R.id.reg_btn_next);
		click(R.id.reg_btn_next);
		WebView web = (WebView) a.findViewById(R.id.imageView_card_view_card_for_play);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://resource.cards.example/card/3/index.html", url);
		// Robolectric does not finish loads itself, so the test calls onPageFinished; the wizard
		// then loads a javascript URL that fills the receiver field with the name.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		Jobs.settle(50);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("getElementById('receiver').value=\"小明\""));
		assertStep("3/3", R.id.imageView_card_view_card);
		// Play loads the page again; finishing that load must leave the wizard on the preview with
		// the web view shown.
		click(R.id.imageView_card_view_play_card);
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		Jobs.settle(50);
		assertStep("3/3", R.id.imageView_card_view_card);
		assertEquals(View.VISIBLE, web.getVisibility());
	}

	@Test
	public void reEditPopupGoesBackToTheChosenStepWithItsPictureIntact() throws Exception {
		open(1);
		click(R.id.reg_photo_iv_userphoto);
		dialogButton(R.id.dialog_generic_btn_button2);
		pick(300, 400);
		toStep(3);
		click(R.id.reg_envelope_iv_userphoto);
		dialogButton(R.id.dialog_generic_btn_button2);
		pick(200, 200);
		toPreview(1);
		View reEdit = a.findViewById(R.id.reg_btn_previous);
		// On the preview the previous button is relabelled, and tapping it opens a popup instead
		// of stepping back.
		assertEquals("重新编辑", ((TextView) reEdit).getText().toString());
		Jobs.tap(reEdit, reEdit.getWidth() / 2, reEdit.getHeight() / 2);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The portrait entry closes the popup and jumps to step one; the portrait bitmap must not
		// be recycled, and four next presses reach the preview again.
		popup.getContentView().findViewById(R.id.dialog_reedit_htv_change_portrait).performClick();
		assertFalse(popup.isShowing());
		assertStep("1/5", R.id.reg_photo_iv_userphoto);
		assertFalse(((BitmapDrawable) ((ImageView) a.findViewById(R.id.reg_photo_iv_userphoto)).getDrawable()).getBitmap().isRecycled());
		toPreview(4);
		assertStep("5/5", R.id.imageView_card_view_card);
	}

	@Test
	public void aFirstPageWithoutASenderKeepsTheSavedSignName() throws Exception {
		sync();
		ContentValues noSender = new ContentValues();
		// With SENDER_X set to -1 on every page of card 1, passing the base info step must keep
		// the sign name saved beforehand.
		noSender.put(DbPage.Columns.SENDER_X.getName(), -1);
		RuntimeEnvironment.getApplication().getContentResolver().update(DbPage.CONTENT_URI, noSender,
				DbPage.Columns.CARD_ID.getName() + " = ?", new String[] { "1" });
		SharePrefenceManager.setUserSignName(RuntimeEnvironment.getApplication(), "小红");
		open(1);
		toStep(2);
		assertStep("3/5", R.id.VCardRefreshListView_music_list);
		assertEquals("小红", SharePrefenceManager.getUserSignName(a));
	}

	@Test
	public void anAccountPortraitSlowToArriveStillBecomesTheStamp() throws Exception {
		byte[] png = Files.readAllBytes(new File(Backend.DIR, "files/card/1/head.png").toPath());
		// Port 0 lets the system choose a free port; each request sleeps one second before
		// returning the head.png bytes read from Backend.DIR.
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", x -> {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			x.sendResponseHeaders(200, png.length);
			x.getResponseBody().write(png);
			x.close();
		});
		slow.start();
		try {
			sync();
			// Points the account portrait at the slow server, so its download takes at least a
			// second.
			SharePrefenceManager.setUserCurrentPortraitUrl(RuntimeEnvironment.getApplication(),
					"http://127.0.0.1:" + slow.getAddress().getPort() + "/portrait.png");
			open(1);
			toPreview(4);
			ImageView stamp = (ImageView) a.findViewById(R.id.imageView_card_view_stamp);
			// The stamp must end up as a bitmap and stamp_page1.png must exist, even though the
			// portrait arrived late.
			Jobs.until(() -> stamp.getDrawable() instanceof BitmapDrawable && new File(PhotoUtils.IMAGE_PATH + "stamp_page1.png").isFile());
		} finally {
			// stop(0) closes the server without waiting for exchanges, whether the test passed or
			// failed.
			slow.stop(0);
		}
	}

	@Test
	public void aTemplateThatDoesNotDecodeReportsTheFailureAndShowsThePreview() throws Exception {
		open(1);
		// The cached template for card 1 page 1 is overwritten with text bytes, so decoding it
		// yields no bitmap.
		File page = new File(PhotoUtils.BIG_IMAGE_PATH + "_card_1_page1.png");
		try {
			Files.write(page.toPath(), "not a picture".getBytes("UTF-8"));
			toStep(3);
			click(R.id.reg_envelope_iv_userphoto);
			dialogButton(R.id.dialog_generic_btn_button2);
			pick(200, 200);
			toPreview(1);
			assertStep("5/5", R.id.imageView_card_view_card);
			// Compositing fails, yet the wizard still reaches the preview and shows the failure
			// toast.
			assertEquals("合成图片失败！", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
		} finally {
			// the downloaded template is shared by the other cases
			page.delete();
		}
	}

	@Test
	public void aCardWithoutPagesShowsThePreview() throws Exception {
		open(2);
		// A copy of the wizard's intent with an empty list under the pages extra; the rebuilt
		// activity must still reach the preview as step 2 of 2.
		Intent noPages = new Intent(a.getIntent()).putExtra("com.talrivan.vcard.extra.data.card.pages", new ArrayList<Page>());
		a = Robolectric.buildActivity(EditAndSendActivity.class, noPages).setup().get();
		Jobs.settle(50);
		toPreview(1);
		assertStep("2/2", R.id.imageView_card_view_card);
	}

	@Test
	public void anHtml5PageThroughTheCompoundTaskIsSetUpOnceAndLoaded() throws Exception {
		open(3);
		GifWebView web = (GifWebView) a.findViewById(R.id.imageView_card_view_card_for_play);
		final int[] calls = new int[2];
		// Runs the compound task directly on card 3's first page with factor 2f and null as the
		// last argument, wiring the card's GifWebView and a listener that counts start and loaded
		// callbacks.
		CompoundImage.CompoundImageTask task = new CompoundImage.CompoundImageTask(a, a.pages.get(0), 2f, null);
		task.setHtml5CardView(web);
		task.setHtml5CardListener(new CompoundImage.OnHtml5CardLoadedListener() {
			// The start callback supplies a 300 x 400 size to the task.
			public int[] onHtml5CardLoadingStart() { calls[0]++; return new int[] { 300, 400 }; }
			public void onHtml5CardLoadedFinished(String url) { }
			public void onHtml5CardLoaded() { calls[1]++; }
		});
		// Passes four strings as the task's execute parameters; once the loaded callback has run,
		// start must have run exactly once and the card's index page must be the last URL loaded.
		task.execute("", "小红", "小明", "中秋快乐");
		Jobs.until(() -> calls[1] == 1);
		assertEquals(1, calls[0]);
		assertEquals("http://resource.cards.example/card/3/index.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void anHtml5CardsHeadPhotoIsFetchedOffTheUiThreadThenFillsThePage() throws Exception {
		sync();
		ContentValues head = new ContentValues();
		// Card 3's pages allow a picture change and get the relative path of the head.png that
		// Backend.DIR holds.
		head.put(DbPage.Columns.CAN_CHANGE_PIC.getName(), 1);
		head.put(DbPage.Columns.HEAD_PHOTO.getName(), "/card/1/head.png");
		RuntimeEnvironment.getApplication().getContentResolver().update(DbPage.CONTENT_URI, head,
				DbPage.Columns.CARD_ID.getName() + " = ?", new String[] { "3" });
		open(3);
		toStep(3);
		WebView web = (WebView) a.findViewById(R.id.imageView_card_view_card_for_play);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://resource.cards.example/card/3/index.html", url);
		// Finishing the page load is what triggers the photo fetch for the head_photo field.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		// the download does not hold the UI thread: the page is filled once the photo is here
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// Waits until a javascript URL sets the head_photo field to a PNG data URL.
		Jobs.until(() -> shadowOf(web).getLastLoadedUrl().contains("'head_photo').value=\"data:image/png;base64,iVBOR"));
	}
}
