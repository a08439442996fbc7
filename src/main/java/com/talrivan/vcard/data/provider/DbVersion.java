/*
 * Describes the dbVersion SQLite table: its provider URI and MIME types, a column enum, DDL to
 * create or rebuild the table, and a prepared INSERT with a matching binder for bulk loads. Here
 * the enum, PROJECTION, CREATE TABLE, the INSERT column list and the bind order all follow one
 * sequence, so a cursor index, a table column position and a placeholder number coincide. Any
 * change to the columns must keep all five in step.
 */
package com.talrivan.vcard.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.talrivan.vcard.data.provider.util.ColumnMetadata;

public class DbVersion {

	private static final String LOG_TAG = DbVersion.class.getSimpleName();

	public static final String TABLE_NAME = "dbVersion";

	public static final Uri CONTENT_URI = Uri.parse(VCardContent.CONTENT_URI
			+ "/" + TABLE_NAME);
	public static final String TYPE_DIR_TYPE = "vnd.android.cursor.dir/vcarddb-dbversion";
	public static final String TYPE_ELEM_TYPE = "vnd.android.cursor.item/vcarddb-dbversion";

	/**
	 * A projection of all columns in the version table.
	 */
	public static final String[] PROJECTION = { Columns.ID.getName(),
			Columns.VERSION_ID.getName(), Columns.VERSION_NAME.getName(),
			Columns.SUMARY.getName(),
			Columns.CREATE_TIME.getName(), Columns.STATUS.getName(),
			Columns.VERSION_IMAGE.getName(), Columns.DOWNLOAD_URL.getName(),
			Columns.TYPE.getName(),
			Columns.VERSION_NUMBER.getName() };

	/**
	 * TYPE maps to the column versionType, so SQL must use getName rather than the constant's own
	 * name.
	 */
	public enum Columns implements ColumnMetadata {

		ID("_id", "integer"), VERSION_ID("versionId", "integer"), VERSION_NAME(
				"versionName", "text"), SUMARY("sumary", "text"), CREATE_TIME(
				"createTime", "integer"), STATUS("status", "integer"), VERSION_IMAGE(
				"versionImage", "text"), DOWNLOAD_URL("downloadUrl", "text"), TYPE(
				"versionType", "integer"), VERSION_NUMBER("versionNumber",
				"integer");

		private final String mName;
		private final String mType;

		private Columns(String name, String type) {
			mName = name;
			mType = type;
		}

		@Override
		public int getIndex() {
			// The ordinal equals the column's position in PROJECTION and in the table; for
			// example, STATUS is ordinal 5.
			return ordinal();
		}

		@Override
		public String getName() {
			return mName;
		}

		@Override
		public String getType() {
			return mType;
		}
	}

	/**
	 * A private constructor to avoid direct instantiation.
	 */
	private DbVersion() {
	}

	/**
	 * Creates ten columns with _id as the primary key and indexes versionId. The statement has no
	 * IF NOT EXISTS, so it fails if the table already exists.
	 */
	public static void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
				+ Columns.ID.getName() + " " + Columns.ID.getType() + ", "
				+ Columns.VERSION_ID.getName() + " " + Columns.VERSION_ID.getType() + ", "
				+ Columns.VERSION_NAME.getName() + " " + Columns.VERSION_NAME.getType() + ", "
				+ Columns.SUMARY.getName() + " " + Columns.SUMARY.getType() + ", "
				+ Columns.CREATE_TIME.getName() + " " + Columns.CREATE_TIME.getType() + ", "
				+ Columns.STATUS.getName() + " " + Columns.STATUS.getType() + ", "
				+ Columns.VERSION_IMAGE.getName() + " " + Columns.VERSION_IMAGE.getType() + ", "
				+ Columns.DOWNLOAD_URL.getName() + " " + Columns.DOWNLOAD_URL.getType() + ", "
				+ Columns.TYPE.getName() + " " + Columns.TYPE.getType() + ", "
				+ Columns.VERSION_NUMBER.getName() + " " + Columns.VERSION_NUMBER.getType()

				+ ", PRIMARY KEY (" + Columns.ID.getName() + ")" + ");");
		
		db.execSQL("CREATE INDEX dbversion_id on "+TABLE_NAME+"("+Columns.VERSION_ID.getName()+");");
	}

	/**
	 * An oldVersion below 1 drops and recreates the table, losing all rows, and equal versions do
	 * nothing. Any other pair, such as 1 to 2, throws IllegalStateException.
	 */
	public static void upgradeTable(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		if (oldVersion < 1) {
			Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to "
					+ newVersion + ", data will be lost!");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
			createTable(db);
			return;
		} else if (oldVersion == newVersion) {
			return;
		} else {
			throw new IllegalStateException("Error upgrading the database to version "
					+ newVersion);
		}
	}

	/**
	 * Ten columns and ten placeholders in enum order, so placeholder n takes the column whose
	 * ordinal is n minus 1.
	 */
	public static String getBulkInsertString() {
		return "INSERT INTO " + TABLE_NAME + " ( "
				+ Columns.ID.getName() 
				+ ", " + Columns.VERSION_ID.getName() 
				+ ", " + Columns.VERSION_NAME.getName() 
				+ ", " + Columns.SUMARY.getName()
				+ ", " + Columns.CREATE_TIME.getName() 
				+ ", " + Columns.STATUS.getName() 
				+ ", " + Columns.VERSION_IMAGE.getName()
				+ ", " + Columns.DOWNLOAD_URL.getName() 
				+ ", " + Columns.TYPE.getName() 
				+ ", " + Columns.VERSION_NUMBER.getName()

				+ " )" + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	}

	public static void bindValuesInBulkInsert(final SQLiteStatement stmt,
			final ContentValues values) {
		// SQLite parameters are 1-based, so index starts at 1 and advances once per bind, in
		// insert order.
		int index = 1;

		// getAsLong and getAsInteger return null for a missing key, and unboxing that null throws
		// NullPointerException, so every numeric column must be present in values.
		stmt.bindLong(index++, values.getAsLong(Columns.ID.getName()));
		stmt.bindLong(index++, values.getAsLong(Columns.VERSION_ID.getName()));
		// Null or empty text binds as an empty string, so text columns never hold NULL from this
		// path.
		stmt.bindString(
				index++,
				TextUtils.isEmpty(values.getAsString(Columns.VERSION_NAME
						.getName())) ? "" : values.getAsString(Columns.VERSION_NAME
						.getName()));
		stmt.bindString(
				index++,
				TextUtils.isEmpty(values.getAsString(Columns.SUMARY.getName())) ? "" : values.getAsString(Columns.SUMARY
						.getName()));
		stmt.bindLong(index++, values.getAsLong(Columns.CREATE_TIME.getName()));
		// status, versionType and versionNumber are read as Integer and widened to long.
		stmt.bindLong(index++, values.getAsInteger(Columns.STATUS.getName()));
		stmt.bindString(
				index++,
				TextUtils.isEmpty(values.getAsString(Columns.VERSION_IMAGE
						.getName())) ? "" : values
						.getAsString(Columns.VERSION_IMAGE.getName()));
		stmt.bindString(
				index++,
				TextUtils.isEmpty(values.getAsString(Columns.DOWNLOAD_URL
						.getName())) ? "" : values.getAsString(Columns.DOWNLOAD_URL
						.getName()));
		stmt.bindLong(index++, values.getAsInteger(Columns.TYPE.getName()));
		stmt.bindLong(index++, values.getAsInteger(Columns.VERSION_NUMBER
						.getName()));

	}
}
