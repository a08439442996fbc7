package com.talrivan.vcard.data.provider;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.talrivan.vcard.Jobs;
import com.talrivan.vcard.data.factory.CardListFactory;
import com.talrivan.vcard.data.operation.GetCardsByModifyTimeOperation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CatalogueStoreTest {

	@Before
	public void setUp() throws Exception {
		Jobs.fresh();
	}

	private static String card(long id, String name, long categoryId) {
		return "{\"NewCard\":{\"id\":" + id + ",\"card_model\":0,\"cover_id\":1,\"card_name\":\"" + name
				+ "\",\"weixin_title\":\"t\",\"show_position\":0,\"can_change_music\":1,\"price\":0,"
				+ "\"description\":\"d\",\"create_time\":1,\"update_time\":2,\"used_count\":0,"
				+ "\"saved_count\":0,\"native_thumbnail\":\"/t.png\",\"is_top\":1,\"status\":1},"
				+ "\"Category\":[{\"TCardCategory\":{\"id\":" + (100 + id) + ",\"category_id\":" + categoryId
				+ ",\"card_id\":" + id + "}}]}";
	}

	private static int count(android.net.Uri uri, String selection, String... args) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(uri, null, selection, args.length == 0 ? null : args, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void syncedCardsAndCategoriesAreStoredOnceAndReadBack() throws Exception {
		android.content.Context context = RuntimeEnvironment.getApplication();
		GetCardsByModifyTimeOperation.updateCardDb(CardListFactory.parseResult(
				"{\"cards\":[" + card(1, "a", 7) + "," + card(2, "b", 8) + "]}"), context);
		// a second sync of the same cards replaces them instead of adding copies
		GetCardsByModifyTimeOperation.updateCardDb(CardListFactory.parseResult(
				"{\"cards\":[" + card(1, "a2", 7) + "," + card(2, "b", 7) + "]}"), context);

		assertEquals(2, count(DbCard.CONTENT_URI, null));
		assertEquals(1, count(DbCard.CONTENT_URI, DbCard.Columns.NAME.getName() + " = ?", "a2"));
		assertEquals(2, count(DbCardCategory.CONTENT_URI, DbCardCategory.Columns.CATEGORY_ID.getName() + " = ?", "7"));
		assertEquals(0, count(DbCardCategory.CONTENT_URI, DbCardCategory.Columns.CATEGORY_ID.getName() + " = ?", "8"));
	}
}
