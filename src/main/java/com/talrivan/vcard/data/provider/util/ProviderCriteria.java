package com.talrivan.vcard.data.provider.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the selection, selection arguments and sort order handed to the provider.
 */
public class ProviderCriteria {

	private final StringBuilder mWhere = new StringBuilder();
	private final ArrayList<String> mParams = new ArrayList<String>();
	private final StringBuilder mOrder = new StringBuilder();
	private String mLimit = "";

	private void and(String condition) {
		if (mWhere.length() > 0) {
			mWhere.append(" AND ");
		}
		mWhere.append(condition);
	}

	public void addEq(ColumnMetadata column, long value) {
		and(column.getName() + " = ?");
		mParams.add(String.valueOf(value));
	}

	public void addInList(ColumnMetadata column, List<Long> values) {
		StringBuilder in = new StringBuilder();
		for (Long value : values) {
			in.append(in.length() > 0 ? ",?" : "?");
			mParams.add(String.valueOf(value));
		}
		and(column.getName() + " IN (" + in + ")");
	}

	public void addSortOrder(ColumnMetadata column, boolean ascending) {
		if (mOrder.length() > 0) {
			mOrder.append(",");
		}
		mOrder.append(column.getName()).append(ascending ? " ASC" : " DESC");
	}

	public void addLimit(long limit, long offset) {
		mLimit = " LIMIT " + limit + (offset >= 0 ? " OFFSET " + offset : "");
	}

	public String getWhereClause() {
		return mWhere.length() == 0 ? null : mWhere.toString();
	}

	public String[] getWhereParams() {
		return mParams.isEmpty() ? null : mParams.toArray(new String[mParams.size()]);
	}

	public String getOrderClause() {
		return mOrder.length() == 0 ? null : mOrder + mLimit;
	}
}
