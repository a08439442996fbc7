/*
 * Defines the dbTag SQLite table behind a content URI: its columns, the DDL that builds it, the
 * upgrade rule and a prepared INSERT for bulk loading. The Columns enum is the one list of names
 * and SQL types. PROJECTION, createTable, getBulkInsertString and bindValuesInBulkInsert all read
 * it in the same column order. A caller compiles getBulkInsertString once and then calls
 * bindValuesInBulkInsert for each row, so the binding order must follow the placeholder order.
 */
package com.talrivan.vcard.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import com.talrivan.vcard.data.provider.util.ColumnMetadata;

/**
 * DbTag Table Definition
 */
public class DbTag {
    private static final String LOG_TAG = DbTag.class.getSimpleName();

    public static final String TABLE_NAME = "dbTag";

    /**
     * These follow the Android cursor MIME convention: the item type describes one row and the dir
     * type a set of rows.
     */
    public static final String TYPE_ELEM_TYPE = "vnd.android.cursor.item/vcarddb-dbtag";
    public static final String TYPE_DIR_TYPE = "vnd.android.cursor.dir/vcarddb-dbtag";

    public static final Uri CONTENT_URI = Uri.parse(VCardContent.CONTENT_URI + "/dbTag");

    private DbTag() {
    }

    /**
     * Listed in Columns enum order, so a column's getIndex() is its position in a cursor built
     * from this projection; reordering either one breaks that match.
     */
    public static final String[] PROJECTION = {
            Columns.ID.getName(),
            Columns.TAG_ID.getName(),
            Columns.TAG_NAME.getName(),
            Columns.CREATE_TIME.getName(),
            Columns.MODIFY_TIME.getName(),
            Columns.STATUS.getName(),
            Columns.TAG_IMAGE.getName(),
    };

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                + Columns.ID.getName() + " " + Columns.ID.getType() + ", "
                + Columns.TAG_ID.getName() + " " + Columns.TAG_ID.getType() + ", "
                + Columns.TAG_NAME.getName() + " " + Columns.TAG_NAME.getType() + ", "
                + Columns.CREATE_TIME.getName() + " " + Columns.CREATE_TIME.getType() + ", "
                + Columns.MODIFY_TIME.getName() + " " + Columns.MODIFY_TIME.getType() + ", "
                + Columns.STATUS.getName() + " " + Columns.STATUS.getType() + ", "
                + Columns.TAG_IMAGE.getName() + " " + Columns.TAG_IMAGE.getType() + ", "

                + "PRIMARY KEY (" + Columns.ID.getName() + ")" + ");");

        // The tagId index has no IF NOT EXISTS, so createTable fails if the table already exists;
        // upgradeTable drops the table first, and SQLite drops its indexes with it.
        db.execSQL("CREATE INDEX dbtag_id on " + TABLE_NAME + "(" + Columns.TAG_ID.getName() + ");");
    }

    /**
     * Traced: oldV 0 to newV 1 drops and rebuilds the table, so every row is lost; 1 to 1 does
     * nothing; 1 to 2 or 2 to 1 throws IllegalStateException.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldV, int newV) {
        if (oldV < 1) {
            Log.i(LOG_TAG, "Upgrading from version " + oldV + " to " + newV
                    + ", data will be lost!");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
            createTable(db);
        } else if (oldV != newV) {
            throw new IllegalStateException("Error upgrading the database to version " + newV);
        }
    }

    public static String getBulkInsertString() {
        return "INSERT INTO " + TABLE_NAME + " ( "
                + Columns.ID.getName() + ", "
                + Columns.TAG_ID.getName() + ", "
                + Columns.TAG_NAME.getName() + ", "
                + Columns.CREATE_TIME.getName() + ", "
                + Columns.MODIFY_TIME.getName() + ", "
                + Columns.STATUS.getName() + ", "
                + Columns.TAG_IMAGE.getName()
                + " ) VALUES (?, ?, ?, ?, ?, ?, ?)";
    }


    /**
     * Binds one row to a statement compiled from getBulkInsertString, using 1-based indexes in
     * that string's column order. The numeric values must be present and convertible, because
     * getAsLong and getAsInteger otherwise return null and unboxing it throws
     * NullPointerException. A duplicate _id violates the primary key and fails the insert.
     */
    public static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
        int col = 1;
        stmt.bindLong(col++, values.getAsLong(DbTag.Columns.ID.getName()));
        stmt.bindLong(col++, values.getAsLong(DbTag.Columns.TAG_ID.getName()));

        String tagName = values.getAsString(DbTag.Columns.TAG_NAME.getName());
        // A missing tag name is stored as an empty string, not NULL; tagImage below is handled the
        // same way.
        stmt.bindString(col++, tagName == null ? "" : tagName);
        stmt.bindLong(col++, values.getAsLong(DbTag.Columns.CREATE_TIME.getName()));
        stmt.bindLong(col++, values.getAsLong(DbTag.Columns.MODIFY_TIME.getName()));
        stmt.bindLong(col++, values.getAsInteger(DbTag.Columns.STATUS.getName()));
        String tagImage = values.getAsString(DbTag.Columns.TAG_IMAGE.getName());
        stmt.bindString(col++, tagImage == null ? "" : tagImage);
    }

    public enum Columns implements ColumnMetadata {
        ID("_id", "integer"),
        TAG_ID("tagId", "integer"),
        TAG_NAME("tagName", "text"),
        CREATE_TIME("createTime", "integer"),
        MODIFY_TIME("modifyTime", "integer"),
        STATUS("status", "integer"),
        TAG_IMAGE("tagImage", "text");

        private final String mName;

        private final String mType;

        Columns(String name, String type) {
            mName = name;
            mType = type;
        }

        @Override
        public int getIndex() {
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
}
