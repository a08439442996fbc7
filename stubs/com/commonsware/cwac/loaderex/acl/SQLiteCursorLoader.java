// Replacement for CWAC LoaderEx's SQLiteCursorLoader (support-v4 flavour): runs a raw query on the
// helper's readable database in the background and delivers the cursor.
package com.commonsware.cwac.loaderex.acl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Unlike CWAC LoaderEx's SQLiteCursorLoader, this stub has no insert, update, replace, delete or
 * execSQL methods, so it can only run its query.
 */
public class SQLiteCursorLoader extends AsyncTaskLoader<Cursor> {

	private final SQLiteOpenHelper mHelper;
	private final String mRawQuery;
	private final String[] mArgs;
	private Cursor mCursor;

	public SQLiteCursorLoader(Context context, SQLiteOpenHelper helper, String rawQuery, String[] args) {
		super(context);
		mHelper = helper;
		mRawQuery = rawQuery;
		mArgs = args;
	}

	@Override
	public Cursor loadInBackground() {
		Cursor cursor = mHelper.getReadableDatabase().rawQuery(mRawQuery, mArgs);
		cursor.getCount();
		return cursor;
	}

	@Override
	public void deliverResult(Cursor cursor) {
		if (isReset()) {
			if (cursor != null) {
				cursor.close();
			}
			return;
		}
		Cursor old = mCursor;
		mCursor = cursor;
		if (isStarted()) {
			super.deliverResult(cursor);
		}
		if (old != null && old != cursor && !old.isClosed()) {
			old.close();
		}
	}

	@Override
	protected void onStartLoading() {
		if (mCursor != null) {
			deliverResult(mCursor);
		}
		if (takeContentChanged() || mCursor == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void onCanceled(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		mCursor = null;
	}
}
