/*
 * Checks that a ProviderCriteria's where clause, parameters, sort order and limit, passed to the
 * content resolver, select the expected category rows. Each test inserts categories 1 to 5 with
 * modify times 10 to 50, category 3 deleted and the rest published. setUp only resets provider
 * state, because no server takes part.
 */
package com.talrivan.vcard.data.provider.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.database.Cursor;

import com.talrivan.vcard.Jobs;
import com.talrivan.vcard.data.model.Category;
import com.talrivan.vcard.data.model.Status;
import com.talrivan.vcard.data.provider.DbCategory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProviderCriteriaTest {

	@Before
	public void setUp() throws Exception {
		Jobs.fresh();
	}

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	private void insertCategories() {
		for (long id = 1; id <= 5; id++) {
			Category c = new Category();
			c.categoryId = id;
			c.categoryName = "c" + id;
			c.modifyTime = id * 10;
			c.status = id == 3 ? Status.DELETED : Status.PUBLISHED;
			resolver.insert(DbCategory.CONTENT_URI, c.toContentValues());
		}
	}

	private ArrayList<Long> ids(ProviderCriteria criteria) {
		Cursor cursor = resolver.query(DbCategory.CONTENT_URI, DbCategory.PROJECTION, criteria.getWhereClause(),
				criteria.getWhereParams(), criteria.getOrderClause());
		ArrayList<Long> ids = new ArrayList<Long>();
		while (cursor.moveToNext()) {
			ids.add(cursor.getLong(DbCategory.Columns.CATEGORY_ID.getIndex()));
		}
		cursor.close();
		return ids;
	}

	@Test
	public void conditionsSortAndPageTheQuery() {
		insertCategories();
		ProviderCriteria page = new ProviderCriteria();
		// Published rows are 1, 2, 4 and 5. Newest first they are 5, 4, 2, 1, and the limit of 2
		// with 2 keeps the last two, 2 and 1.
		page.addEq(DbCategory.Columns.STATUS, Status.PUBLISHED.ordinal());
		page.addSortOrder(DbCategory.Columns.MODIFY_TIME, false);
		page.addLimit(2, 2);
		assertEquals(Arrays.asList(2L, 1L), ids(page));

		ProviderCriteria first = new ProviderCriteria();
		first.addSortOrder(DbCategory.Columns.MODIFY_TIME, false);
		// Only the newest row, 5, comes back, so -1 as the second argument skips nothing.
		first.addLimit(1, -1);
		assertEquals(Arrays.asList(5L), ids(first));
	}

	@Test
	public void inListMatchesEveryIdAndEmptyCriteriaMatchAll() {
		insertCategories();
		ProviderCriteria in = new ProviderCriteria();
		in.addInList(DbCategory.Columns.CATEGORY_ID, Arrays.asList(2L, 4L, 5L));
		// IN with three ids deletes exactly those three rows.
		assertEquals(3, resolver.delete(DbCategory.CONTENT_URI, in.getWhereClause(), in.getWhereParams()));

		ProviderCriteria none = new ProviderCriteria();
		// No conditions give a null clause, which matches every remaining row, including the
		// deleted category 3.
		assertNull(none.getWhereClause());
		assertEquals(Arrays.asList(1L, 3L), ids(none));
	}
}
