/*
 * Exposes a SQLite database of nineteen tables through the Android content-provider interface.
 * Each incoming URI is matched by the nested UriType enum, which maps a path either to a whole
 * table or, when the path ends in a numeric segment, to one row by its _id. The matched constant
 * supplies the table name for the query, insert, update and delete calls. All operations share one
 * static SQLiteDatabase, opened lazily by getDatabase, and its DatabaseHelper creates or upgrades
 * every table through the Db* classes. applyBatch and bulkInsert wrap their work in a transaction
 * on that shared handle, and writes notify the content resolver afterwards so observers can
 * reload.
 */
package com.talrivan.vcard.data.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

/**
 * Content provider. This class allows access, query, update and delete information in the internal database
 */
public final class VCardProvider extends ContentProvider {

	/**
	 * Used as the tag for the log line written when DatabaseHelper creates the tables.
	 */
	private static final String LOG_TAG = VCardProvider.class.getSimpleName();
	private static final boolean ACTIVATE_ALL_LOGS = false;
	/**
	 * Every URI handled here must carry this authority, because the matcher only registers paths
	 * under it; a URI with any other authority makes matchUri throw.
	 */
	public static final String AUTHORITY = "com.talrivan.vcard.provider.VCardProvider";


	// Name and version of the internal database
	protected static final String DATABASE_NAME = "VCard.db";
	/**
	 * Passed to DatabaseHelper; raising it makes SQLiteOpenHelper call onUpgrade, with the old and
	 * new numbers, the next time an existing file is opened.
	 */
	public static final int DATABASE_VERSION = 1;

	// Singleton database object
	private static SQLiteDatabase mDatabase;
	// Matcher for Uri operation requested
	private static final UriMatcher sUriMatcher = new UriMatcher(-1); // Matcher for different URI's

	// Loads the enum so that every path is registered in the matcher before it is used
	static {
		// Touching the enum forces its class initialisation, and each constant's constructor then
		// adds its path to sUriMatcher. sUriMatcher is declared above this block, so it already
		// exists when those constructors run.
		UriType.values();
	}

	// Enumeration for Uri used by the provider
	private enum UriType {
		// List of URI mapping to a specific table
		DB_USER("dbUser", "dbUser", "vnd.android.cursor.item/vcarddb-dbuser"),
		/**
		 * The plain path matches the whole table and the "/#" path matches one row, since #
		 * accepts only a numeric segment. Both paths name the same table, and the third argument
		 * is the string getType returns for that constant.
		 */
		DB_USER_ID("dbUser/#", "dbUser", "vnd.android.cursor.dir/vcarddb-dbuser"),

		DB_CARD("dbCard", "dbCard", "vnd.android.cursor.item/vcarddb-dbcard"),
		DB_CARD_ID("dbCard/#", "dbCard", "vnd.android.cursor.dir/vcarddb-dbcard"),

		DB_PAGE("dbPage", "dbPage", "vnd.android.cursor.item/vcarddb-dbpage"),
		DB_PAGE_ID("dbPage/#", "dbPage", "vnd.android.cursor.dir/vcarddb-dbpage"),

		DB_CATEGORY("dbCategory", "dbCategory", "vnd.android.cursor.item/vcarddb-dbcategory"),
		DB_CATEGORY_ID("dbCategory/#", "dbCategory", "vnd.android.cursor.dir/vcarddb-dbcategory"),

		DB_USER_USED("dbUserCard", "dbUserCard", "vnd.android.cursor.item/vcarddb-dbusercard"),
		DB_USER_USED_ID("dbUserCard/#", "dbUserCard", "vnd.android.cursor.dir/vcarddb-dbusercard"),

		DB_USER_SAVED("dbUserSaved", "dbUserSaved", "vnd.android.cursor.item/vcarddb-dbusersaved"),
		DB_USER_SAVED_ID("dbUserSaved/#", "dbUserSaved", "vnd.android.cursor.dir/vcarddb-dbusersaved"),

		DB_USER_CARD("dbUserCardBuy", "dbUserCardBuy", "vnd.android.cursor.item/vcarddb-dbusercardbuy"),
		DB_USER_CARD_ID("dbUserCardBuy/#", "dbUserCardBuy", "vnd.android.cursor.dir/vcarddb-dbusercardbuy"),

		DB_TAG("dbTag", "dbTag", "vnd.android.cursor.item/vcarddb-dbtag"),
		DB_TAG_ID("dbTag/#", "dbTag", "vnd.android.cursor.dir/vcarddb-dbtag"),

		DB_MUSIC("dbMusic", "dbMusic", "vnd.android.cursor.item/vcarddb-dbmusic"),
		DB_MUSIC_ID("dbMusic/#", "dbMusic", "vnd.android.cursor.dir/vcarddb-dbmusic"),

		DB_CARD_MUSIC("dbCardMusic", "dbCardMusic", "vnd.android.cursor.item/vcarddb-dbcardmusic"),
		DB_CARD_MUSIC_ID("dbCardMusic/#", "dbCardMusic", "vnd.android.cursor.dir/vcarddb-dbcardmusic"),

		DB_CARD_TAG("dbCardTag", "dbCardTag", "vnd.android.cursor.item/vcarddb-dbcardtag"),
		DB_CARD_TAG_ID("dbCardTag/#", "dbCardTag", "vnd.android.cursor.dir/vcarddb-dbcardtag"),

		DB_CARD_SEND_MODE("dbCardSendMode", "dbCardSendMode", "vnd.android.cursor.item/vcarddb-dbcardsendmode"),
		DB_CARD_SEND_MODE_ID("dbCardSendMode/#", "dbCardSendMode", "vnd.android.cursor.dir/vcarddb-dbcardsendmode"),

		DB_SEND_MODE("dbSendMode", "dbSendMode", "vnd.android.cursor.item/vcarddb-dbsendmode"),
		DB_SEND_MODE_ID("dbSendMode/#", "dbSendMode", "vnd.android.cursor.dir/vcarddb-dbsendmode"),

		DB_CARD_CATEGORY("dbCardCategory", "dbCardCategory", "vnd.android.cursor.item/vcarddb-dbcardcategory"),
		DB_CARD_CATEGORY_ID("dbCardCategory/#", "dbCardCategory", "vnd.android.cursor.dir/vcarddb-dbcardcategory"),

		DB_ALARM("t_notification", "t_notification", "vnd.android.cursor.item/vcarddb-dbalarm"),
		DB_ALARM_ID("t_notification/#", "t_notification", "vnd.android.cursor.dir/vcarddb-dbalarm"),

		DB_HOLIDAY("t_holiday", "t_holiday", "vnd.android.cursor.item/vcarddb-dbholiday"),
		DB_HOLIDAY_ID("t_holiday/#", "t_holiday", "vnd.android.cursor.dir/vcarddb-dbholiday"),

		DB_VERSION("dbVersion", "dbVersion", "vnd.android.cursor.item/vcarddb-dbversion"),
		DB_VERSION_ID("dbVersion/#", "dbVersion", "vnd.android.cursor.dir/vcarddb-dbversion"),

		DB_ACTIVITY("dbActivity", "dbActivity", "vnd.android.cursor.item/vcarddb-dbactivity"),
		DB_ACTIVITY_ID("dbActivity/#", "dbActivity", "vnd.android.cursor.dir/vcarddb-dbactivity"),

		DB_ENVELOPE("dbEnvelope", "dbEnvelope", "vnd.android.cursor.item/vcarddb-dbenvelope"),
		DB_ENVELOPE_ID("dbEnvelope/#", "dbEnvelope", "vnd.android.cursor.dir/vcarddb-dbenvelope");

		/**
		 * Set once by the constructor and used as the SQL table name in every provider operation.
		 */
		private String mTableName;
		/**
		 * Returned unchanged by getType.
		 */
		private String mType;

		/**
		 * This is used to populate the {@link #sUriMatcher} with the table associated with the authority
		 * @param matchPath Path to match.
		 */
		UriType(String matchPath, String tableName, String type) {
			mTableName = tableName;
			mType = type;
			// The ordinal is the match code, so matchUri can turn a code back into a constant by
			// indexing the constants array; both sides use ordinal, so the mapping stays
			// consistent if constants are reordered.
			sUriMatcher.addURI(AUTHORITY, matchPath, this.ordinal());
		}

		/**
		 * @return Table name associated with this URI
		 */
		String getTableName() {
			return mTableName;
		}

		/**
		 * @return Type string for this URI.
		 */
		String getType() {
			return mType;
		}
	}

	/** Match the given URI to an enum in the {@link #UriType} table.
	 *
	 * @param uri The uri to match.
	 * @return The constant in the {@link #UriType}
	 */
	private static UriType matchUri(Uri uri) {
		// The matcher was built with -1 as its no-match code, so any unregistered path yields a
		// negative value here.
		final int match = sUriMatcher.match(uri);
		if (match < 0) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		} else {
			// getEnumConstants lists constants in declaration order, the same order as ordinal;
			// for example, code 3 gives DB_CARD_ID (DB_USER 0, DB_USER_ID 1, DB_CARD 2, DB_CARD_ID
			// 3).
			return UriType.class.getEnumConstants()[match];
		}
	}

	/**
	 * Get the database or create it if it does not exists.
	 *
	 * @param context The context.
	 * @return The database.
	 */
	public static synchronized SQLiteDatabase getDatabase(Context context) {
		// The handle is static and shared by every method and instance; it is reopened if it has
		// been closed elsewhere. The method is synchronized, so two threads cannot both open it.
		if (mDatabase == null || !mDatabase.isOpen()) {
			// A new helper is built on each reopen; getWritableDatabase is what runs
			// DatabaseHelper.onCreate on a new file, or onUpgrade when the stored version is lower
			// than DATABASE_VERSION.
			DatabaseHelper helper = new DatabaseHelper(context, DATABASE_NAME);
			mDatabase = helper.getWritableDatabase();
			if (mDatabase != null)
				mDatabase.setLockingEnabled(true);
		}
		return mDatabase;
	}

	/**
	 * Cached separately from mDatabase; getDatabase does not use this instance and builds its own
	 * helper whenever it reopens.
	 */
	private static DatabaseHelper helpInstance = null;
	public synchronized static DatabaseHelper getDatabaseHelper(Context context){
		if(helpInstance == null)
			helpInstance = new DatabaseHelper(context, DATABASE_NAME);
		return helpInstance;
	}


	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// An unknown URI throws IllegalArgumentException here, before the database is touched.
		UriType match = matchUri(uri);

		// Every UriType constant is listed in one of the two case groups below, so for any matched
		// URI this is replaced by the row count SQLite returns.
		int returnCode = -1;
		String id;
		Context context = getContext();

		SQLiteDatabase db = getDatabase(context);
		switch (match) {
			case DB_USER:
			case DB_CARD:
			case DB_PAGE:
			case DB_CATEGORY:
			case DB_USER_USED:
			case DB_USER_SAVED:
			case DB_USER_CARD:
			case DB_TAG:
			case DB_MUSIC:
			case DB_CARD_MUSIC:
			case DB_CARD_TAG:
			case DB_CARD_SEND_MODE:
			case DB_SEND_MODE:
			case DB_CARD_CATEGORY:
			case DB_ALARM:
			case DB_HOLIDAY:
			case DB_VERSION:
			case DB_ACTIVITY:
			case DB_ENVELOPE:
				// Selection and arguments pass straight through; a null selection deletes every
				// row of the table.
				returnCode = db.delete(match.getTableName(), selection, selectionArgs);
				break;

			case DB_USER_ID:
			case DB_CARD_ID:
			case DB_PAGE_ID:
			case DB_CATEGORY_ID:
			case DB_USER_USED_ID:
			case DB_USER_SAVED_ID:
			case DB_USER_CARD_ID:
			case DB_TAG_ID:
			case DB_MUSIC_ID:
			case DB_CARD_MUSIC_ID:
			case DB_CARD_TAG_ID:
			case DB_CARD_SEND_MODE_ID:
			case DB_SEND_MODE_ID:			
			case DB_CARD_CATEGORY_ID:
			case DB_ALARM_ID:
			case DB_HOLIDAY_ID:
			case DB_VERSION_ID:
			case DB_ACTIVITY_ID:
			case DB_ENVELOPE_ID:
				// Segment 0 is the table path and segment 1 is the row id; for example, dbCard/5
				// gives "5".
				id = uri.getPathSegments().get(1);
				// Example: selection "name = ?" with args {"x"} and id "5" becomes "_id = ? AND
				// (name = ?)" with args {"5", "x"}, so the id always binds to the first
				// placeholder.
				returnCode = db.delete(match.getTableName(),
						whereWithId(selection),
						addIdToSelectionArgs(id, selectionArgs));
				break;
			default:
				break;
		}
		// Observers are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return returnCode;
	}
	
    /**
     * Builds the row-id clause. The caller's selection is wrapped in parentheses so that an OR
     * inside it stays under the id test: "a = 1 OR b = 2" becomes "_id = ? AND (a = 1 OR b = 2)".
     * A null selection leaves just "_id = ?".
     */
    private String whereWithId(String selection) {
        StringBuilder sb = new StringBuilder(256);
            sb.append("_id");
            sb.append(" = ?");
        // Appending additional selection criteria
        if (selection != null) {
            sb.append(" AND (");
            sb.append(selection);
            sb.append(')');
        }
        return sb.toString();
    }
    /**
     * The id goes first because whereWithId places its placeholder first, and the caller's
     * arguments follow in their original order. A new array is built, so the caller's array is not
     * changed; for example, {"x","y"} with id "5" gives {"5","x","y"}.
     */
    private String[] addIdToSelectionArgs(String id, String[] selectionArgs) {
        String[] newSelectionArgs;
        if (selectionArgs == null) {
            newSelectionArgs = new String[] {id};
        } else {
            int len = selectionArgs.length;
            newSelectionArgs = new String[len + 1];
            newSelectionArgs[0] = id;
            System.arraycopy(selectionArgs, 0, newSelectionArgs, 1, len);
        }
        return newSelectionArgs;
    }

	@Override
	public String getType(Uri uri) {
		// Unknown URIs throw rather than return null.
		UriType match = matchUri(uri);
		return match.getType();
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		UriType match = matchUri(uri);

		Context context = getContext();

		SQLiteDatabase db = getDatabase(context);

		long insertId = -1;
		Uri insertUri = null;
		switch (match) {
			case DB_USER:
			case DB_CARD:
			case DB_PAGE:
			case DB_CATEGORY:
			case DB_USER_USED:
			case DB_USER_SAVED:
			case DB_USER_CARD:
			case DB_TAG:
			case DB_MUSIC:
			case DB_CARD_MUSIC:
			case DB_CARD_TAG:
			case DB_CARD_SEND_MODE:
			case DB_SEND_MODE:
			case DB_CARD_CATEGORY:
			case DB_ALARM:
			case DB_HOLIDAY:
			case DB_VERSION:
			case DB_ACTIVITY:
			case DB_ENVELOPE:
				// Only whole-table URIs reach this insert; a row-id URI falls to default and
				// throws. "foo" is the null-column hack: if values is empty, SQLite is asked to
				// insert NULL into a column of that name, because an INSERT with no columns is not
				// valid SQL.
				insertId = db.insert(match.getTableName(), "foo" , values);
				// SQLiteDatabase.insert returns -1 on failure instead of throwing, so the caller
				// receives null in that case.
				if (insertId == -1)
					insertUri = null;
				else  {
					// Example: if the new row in the dbCard table gets id 7, the result is the
					// request URI followed by /7.
					insertUri = ContentUris.withAppendedId(uri, insertId);
				}
				// Notify the content resolver about the change.
				getContext().getContentResolver().notifyChange(uri, null);
				return insertUri;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {

		// Each operation calls back into this provider's insert, update or delete. Those fetch the
		// same static handle, so they join the transaction opened here.
		SQLiteDatabase db = getDatabase(getContext());
		db.beginTransaction();
		try {
			final int numOperations = operations.size();
			final ContentProviderResult[] results = new ContentProviderResult[numOperations];
			for (int i = 0; i < numOperations; i++) {
				ContentProviderOperation  operation = operations.get(i);
				// results carries the earlier outcomes, so an operation can use back references to
				// ids produced by operations before index i.
				results[i] = operation.apply(this, results, i);
				// If another thread is waiting for the database, this commits the work done so far
				// and starts a new transaction, so the batch is atomic only between yield points.
				db.yieldIfContendedSafely();
			}
			// Reached only if every operation returned normally; an exception skips it, and
			// endTransaction then rolls back the uncommitted work.
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}
	
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		UriType match = matchUri(uri);
		
		Context context = getContext();
		SQLiteDatabase db = getDatabase(context);
		// The transaction begins before the switch, so the finally block always has one to end,
		// including when the default case throws.
		db.beginTransaction();
		// Each case either sets this or throws, so a call that returns never returns -1.
		int result = -1;
		try {
			switch (match) {
				case DB_USER: {
					// Each Db* class supplies both the INSERT text and the binder that fills its
					// placeholders from a ContentValues; the two must agree on column order. One
					// compiled statement is reused for every row.
					SQLiteStatement insertStmt = db.compileStatement(DbUser.getBulkInsertString());
					for (ContentValues value : values) {
						DbUser.bindValuesInBulkInsert(insertStmt, value);
						insertStmt.execute();
						// Resets every placeholder to NULL, so a column the binder leaves unbound
						// for the next row does not keep the previous row's value.
						insertStmt.clearBindings();
					}
					insertStmt.close();
					// Marked successful only after every row has executed; if execute throws, for
					// example on a constraint, the flag is never set and endTransaction rolls back
					// all rows of this call.
					db.setTransactionSuccessful();
					// Any failed row throws, so this count of rows given equals the rows written;
					// an empty array returns 0 and writes nothing.
					result = values.length;
				} break;
				// Same steps as DB_USER, using DbCard's statement and binder; the cases below
				// follow the same pattern with their own Db* class.
				case DB_CARD: {
					SQLiteStatement insertStmt = db.compileStatement(DbCard.getBulkInsertString());
					for (ContentValues value : values) {
						DbCard.bindValuesInBulkInsert(insertStmt, value);
						insertStmt.execute();
						insertStmt.clearBindings();
					}
					insertStmt.close();
					db.setTransactionSuccessful();
					result = values.length;
				} break;
				case DB_PAGE: {
					SQLiteStatement insertStmt = db.compileStatement(DbPage.getBulkInsertString());
					for (ContentValues value : values) {
						DbPage.bindValuesInBulkInsert(insertStmt, value);
						insertStmt.execute();
						insertStmt.clearBindings();
					}
					insertStmt.close();
					db.setTransactionSuccessful();
					result = values.length;
				} break;
				case DB_CATEGORY: {
					SQLiteStatement insertStmt = db.compileStatement(DbCategory.getBulkInsertString());
					for (ContentValues value : values) {
						DbCategory.bindValuesInBulkInsert(insertStmt, value);
						insertStmt.execute();
						insertStmt.clearBindings();
					}
					insertStmt.close();
					db.setTransactionSuccessful();
					result = values.length;
				} break;
				case DB_USER_USED: {
					SQLiteStatement insertStmt = db.compileStatement(DbUserUsed.getBulkInsertString());
					for (ContentValues value : values) {
						DbUserUsed.bindValuesInBulkInsert(insertStmt, value);
						insertStmt.execute();
						insertStmt.clearBindings();
					}
					insertStmt.close();
					db.setTransactionSuccessful();
					result = values.length;
				} break;
				case DB_USER_SAVED: {
					SQLiteStatement insertStmt = db.compileStatement(DbUserSaved.getBulkInsertString());
					for (ContentValues value : values) {
						DbUserSaved.bindValuesInBulkInsert(insertStmt, value);
						insertStmt.execute();
						insertStmt.clearBindings();
					}
					insertStmt.close();
					db.setTransactionSuccessful();
					result = values.length;
				} break;
				case DB_USER_CARD: {
					SQLiteStatement insertStmt = db.compileStatement(DbUserCard.getBulkInsertString());
					for (ContentValues value : values) {
						DbUserCard.bindValuesInBulkInsert(insertStmt, value);
						insertStmt.execute();
						insertStmt.clearBindings();
					}
					insertStmt.close();
					db.setTransactionSuccessful();
					result = values.length;
				} break;
				case DB_TAG: {
					SQLiteStatement insertStmt = db.compileStatement(DbTag.getBulkInsertString());
					for (ContentValues value : values) {
						DbTag.bindValuesInBulkInsert(insertStmt, value);
						insertStmt.execute();
						insertStmt.clearBindings();
					}
					insertStmt.close();
					db.setTransactionSuccessful();
					result = values.length;
				} break;
				case DB_MUSIC: {
					SQLiteStatement insertStmt = db.compileStatement(DbMusic.getBulkInsertString());
					for (ContentValues value : values) {
						DbMusic.bindValuesInBulkInsert(insertStmt, value);
						insertStmt.execute();
						insertStmt.clearBindings();
					}
					insertStmt.close();
					db.setTransactionSuccessful();
					result = values.length;
				} break;
				case DB_CARD_MUSIC: {
					SQLiteStatement insertStmt = db.compileStatement(DbCardMusic.getBulkInsertString());
					for (ContentValues value : values) {
						DbCardMusic.bindValuesInBulkInsert(insertStmt, value);
						insertStmt.execute();
						insertStmt.clearBindings();
					}
					insertStmt.close();
					db.setTransactionSuccessful();
					result = values.length;
				} break;
				case DB_CARD_TAG: {
					SQLiteStatement insertStmt = db.compileStatement(DbCardTag.getBulkInsertString());
					for (ContentValues value : values) {
						DbCardTag.bindValuesInBulkInsert(insertStmt, value);
						insertStmt.execute();
						insertStmt.clearBindings();
					}
					insertStmt.close();
					db.setTransactionSuccessful();
					result = values.length;
				} break;
				case DB_CARD_SEND_MODE: {
					SQLiteStatement insertStmt = db.compileStatement(DbCardSendMode.getBulkInsertString());
					for (ContentValues value : values) {
						DbCardSendMode.bindValuesInBulkInsert(insertStmt, value);
						insertStmt.execute();
						insertStmt.clearBindings();
					}
					insertStmt.close();
					db.setTransactionSuccessful();
					result = values.length;
				} break;
				case DB_SEND_MODE: {
					SQLiteStatement insertStmt = db.compileStatement(DbSendMode.getBulkInsertString());
					for (ContentValues value : values) {
						DbSendMode.bindValuesInBulkInsert(insertStmt, value);
						insertStmt.execute();
						insertStmt.clearBindings();
					}
					insertStmt.close();
					db.setTransactionSuccessful();
					result = values.length;
				} break;
				case DB_CARD_CATEGORY: {
					SQLiteStatement insertStmt = db.compileStatement(DbCardCategory.getBulkInsertString());
					for (ContentValues value : values) {
						DbCardCategory.bindValuesInBulkInsert(insertStmt, value);
						insertStmt.execute();
						insertStmt.clearBindings();
					}
					insertStmt.close();
					db.setTransactionSuccessful();
					result = values.length;
				} break;
				case DB_ALARM: {
					SQLiteStatement insertStmt = db.compileStatement(DbAlarm.getBulkInsertString());
					for (ContentValues value : values) {
						DbAlarm.bindValuesInBulkInsert(insertStmt, value);
						insertStmt.execute();
						insertStmt.clearBindings();
					}					
					insertStmt.close();
					db.setTransactionSuccessful();
					result = values.length;
				} break;
				case DB_HOLIDAY: {
					SQLiteStatement insertStmt = db.compileStatement(DbHoliday.getBulkInsertString());
					for (ContentValues value : values) {
						DbHoliday.bindValuesInBulkInsert(insertStmt, value);
						insertStmt.execute();
						insertStmt.clearBindings();
					}		
					insertStmt.close();
					db.setTransactionSuccessful();
					result = values.length;
				} break;
				case DB_VERSION: {
					SQLiteStatement insertStmt = db.compileStatement(DbVersion.getBulkInsertString());
					for (ContentValues value : values) {
						DbVersion.bindValuesInBulkInsert(insertStmt, value);
						insertStmt.execute();
						insertStmt.clearBindings();
					}		
					insertStmt.close();
					db.setTransactionSuccessful();
					result = values.length;
				} break;
				case DB_ACTIVITY: {
					SQLiteStatement insertStmt = db.compileStatement(DbActivity.getBulkInsertString());
					for (ContentValues value : values) {
						DbActivity.bindValuesInBulkInsert(insertStmt, value);
						insertStmt.execute();
						insertStmt.clearBindings();
					}		
					insertStmt.close();
					db.setTransactionSuccessful();
					result = values.length;
				} break;
				case DB_ENVELOPE: {
					SQLiteStatement insertStmt = db.compileStatement(DbEnvelope.getBulkInsertString());
					for (ContentValues value : values) {
						DbEnvelope.bindValuesInBulkInsert(insertStmt, value);
						insertStmt.execute();
						insertStmt.clearBindings();
					}		
					insertStmt.close();
					db.setTransactionSuccessful();
					result = values.length;
				} break;
				default:
					// Row-id URIs end up here; the exception leaves through finally, which ends
					// the transaction without success, and skips the notification.
					throw new IllegalArgumentException("Unknown URI " + uri);
			}
		} finally {
			 // Commits only if setTransactionSuccessful ran in the matched case.
			 db.endTransaction();
		}
		// Notify the content resolver about the change.
		context.getContentResolver().notifyChange(uri, null);
		// Notification happens only after a committed insert, because an exception skips it.
		return result;
	}

	@Override
	public boolean onCreate() {
		// The database is not opened here; the first query or write opens it through getDatabase.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Cursors are set to watch this fixed URI rather than the requested one. Whether they see
        // the notifyChange calls made by insert, update and delete therefore depends on how this
        // URI relates to the table URIs.
        Uri retUri = VCardContent.CONTENT_URI;
		UriType match = matchUri(uri);

		Context context = getContext();

		SQLiteDatabase db = getDatabase(context);
	
	    Cursor c = null;
	    String id;

		switch (match) {
			case DB_USER:
			case DB_CARD:
			case DB_PAGE:
			case DB_CATEGORY:
			case DB_USER_USED:
			case DB_USER_SAVED:
			case DB_USER_CARD:
			case DB_TAG:
			case DB_MUSIC:
			case DB_CARD_MUSIC:
			case DB_CARD_TAG:
			case DB_CARD_SEND_MODE:
			case DB_SEND_MODE:
			case DB_CARD_CATEGORY:
			case DB_ALARM:
			case DB_HOLIDAY:
			case DB_VERSION:
			case DB_ACTIVITY:
			case DB_ENVELOPE:
				// groupBy and having are null; projection, selection and sortOrder pass through
				// unchanged.
				c = db.query(match.getTableName(),
						projection,
						selection,
						selectionArgs,
						null, null,
						sortOrder);
				break;
							
			case DB_USER_ID:
			case DB_CARD_ID:
			case DB_PAGE_ID:
			case DB_CATEGORY_ID:
			case DB_USER_USED_ID:
			case DB_USER_SAVED_ID:
			case DB_USER_CARD_ID:
			case DB_TAG_ID:
			case DB_MUSIC_ID:
			case DB_CARD_MUSIC_ID:
			case DB_CARD_TAG_ID:
			case DB_CARD_SEND_MODE_ID:
			case DB_SEND_MODE_ID:			
			case DB_CARD_CATEGORY_ID:
			case DB_ALARM_ID:
			case DB_HOLIDAY_ID:
			case DB_VERSION_ID:
			case DB_ACTIVITY_ID:
			case DB_ENVELOPE_ID:
				// Same id handling as delete: dbTag/12 gives "12", which is bound to the _id
				// placeholder ahead of the caller's arguments.
				id = uri.getPathSegments().get(1);
			    c = db.query(match.getTableName(),
			    		projection,
			    		whereWithId(selection),
			    		addIdToSelectionArgs(id,selectionArgs),
			    		null, null,
			    		sortOrder);
				break;
			default:
				break;
		}

		// isTemporary is false for providers the system instantiates, so this is where the
		// notification URI gets set.
		if (c != null && !isTemporary()) {
			c.setNotificationUri(getContext().getContentResolver(), retUri);
		}
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
		UriType match = matchUri(uri);

		int returnCode = -1;
		String id;
		Context context = getContext();
		SQLiteDatabase db = getDatabase(context);
		switch (match) {
			case DB_USER:
			case DB_CARD:
			case DB_PAGE:
			case DB_CATEGORY:
			case DB_USER_USED:
			case DB_USER_SAVED:
			case DB_USER_CARD:
			case DB_TAG:
			case DB_MUSIC:
			case DB_CARD_MUSIC:
			case DB_CARD_TAG:
			case DB_CARD_SEND_MODE:
			case DB_SEND_MODE:
			case DB_CARD_CATEGORY:
			case DB_ALARM:
			case DB_HOLIDAY:
			case DB_VERSION:
			case DB_ACTIVITY:
			case DB_ENVELOPE:
				// values are applied to every row matching the selection; a null selection updates
				// the whole table.
				returnCode = db.update(match.getTableName(), values, selection, selectionArgs);
				break;
						
			case DB_USER_ID:
			case DB_CARD_ID:
			case DB_PAGE_ID:
			case DB_CATEGORY_ID:
			case DB_USER_USED_ID:
			case DB_USER_SAVED_ID:
			case DB_USER_CARD_ID:
			case DB_TAG_ID:
			case DB_MUSIC_ID:
			case DB_CARD_MUSIC_ID:
			case DB_CARD_TAG_ID:
			case DB_CARD_SEND_MODE_ID:
			case DB_SEND_MODE_ID:			
			case DB_CARD_CATEGORY_ID:
			case DB_ALARM_ID:
			case DB_HOLIDAY_ID:
			case DB_VERSION_ID:
			case DB_ACTIVITY_ID:
			case DB_ENVELOPE_ID:
				// Segment 1 holds the row id, which is combined with the caller's selection
				// exactly as in delete.
				id = uri.getPathSegments().get(1);
				returnCode = db.update(match.getTableName(),
						values,
						whereWithId(selection),
						addIdToSelectionArgs(id, selectionArgs));
				break;
			default:
				break;
		}

        // Sent whether or not any row changed.
        getContext().getContentResolver().notifyChange(uri, null);

        return returnCode;
	}

	/**
	 * Implement open helper when the provider is awaken.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * A null cursor factory gives the default cursors; the version comes from
		 * DATABASE_VERSION.
		 */
		DatabaseHelper(Context context, String filename) {
			super(context, filename, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// SQLiteOpenHelper calls this only when the database file has just been created, and
			// wraps it in its own transaction. The Db* classes create their tables in the order
			// below.
			Log.d(LOG_TAG, "Creating VCardProvider database");
            DbUser.createTable(db);
            DbCard.createTable(db);
            DbEnvelope.createTable(db);
            DbCategory.createTable(db);
            DbPage.createTable(db);
            DbUserSaved.createTable(db);
            DbUserUsed.createTable(db);
            DbTag.createTable(db);
            DbMusic.createTable(db);

            DbCardMusic.createTable(db);
            DbCardTag.createTable(db);
            DbCardCategory.createTable(db);

            DbVersion.createTable(db);
            DbSendMode.createTable(db);
            DbCardSendMode.createTable(db);

            DbUserCard.createTable(db);

			DbActivity.createTable(db);

            DbAlarm.createTable(db);
            DbHoliday.createTable(db);


        }

		/**
		 * Runs when the stored version is lower than DATABASE_VERSION; each table class decides
		 * for itself what to do with the two numbers.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            DbUser.upgradeTable(db, oldVersion, newVersion);
            DbCard.upgradeTable(db, oldVersion, newVersion);
            DbEnvelope.upgradeTable(db, oldVersion, newVersion);
            DbCategory.upgradeTable(db, oldVersion, newVersion);
            DbPage.upgradeTable(db, oldVersion, newVersion);
            DbUserSaved.upgradeTable(db, oldVersion, newVersion);
            DbUserUsed.upgradeTable(db, oldVersion, newVersion);
            DbTag.upgradeTable(db, oldVersion, newVersion);
            DbMusic.upgradeTable(db, oldVersion, newVersion);
            DbCardMusic.upgradeTable(db, oldVersion, newVersion);
            DbCardTag.upgradeTable(db, oldVersion, newVersion);
            DbCardCategory.upgradeTable(db, oldVersion, newVersion);

            DbAlarm.upgradeTable(db, oldVersion, newVersion);
            DbHoliday.upgradeTable(db, oldVersion, newVersion);
            DbVersion.upgradeTable(db, oldVersion, newVersion);

            DbSendMode.upgradeTable(db, oldVersion, newVersion);
            DbCardSendMode.upgradeTable(db, oldVersion, newVersion);

            DbUserCard.upgradeTable(db, oldVersion, newVersion);

			DbActivity.upgradeTable(db, oldVersion, newVersion);


		}

		/**
		 * Left empty, so nothing extra runs each time the database is opened.
		 */
		@Override
		public void onOpen(SQLiteDatabase db) {

		}

	}
}
