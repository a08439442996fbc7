/*
 * Defines the dbUserSaved SQLite table, which pairs a user_id with a card_id, a creation time and
 * a userSavedId. It holds the DDL, the upgrade rule and a five-column prepared INSERT for bulk
 * loading. The Columns enum supplies names and types in one order. PROJECTION, createTable,
 * getBulkInsertString and bindValuesInBulkInsert all follow that order, so getIndex() matches the
 * cursor and bind positions.
 */
package com.talrivan.vcard.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import com.talrivan.vcard.data.provider.util.ColumnMetadata;

/**
 * DbUserSaved Table Definition
 */
public class DbUserSaved {
    private static final String LOG_TAG = DbUserSaved.class.getSimpleName();

    public static final String TABLE_NAME = "dbUserSaved";

    public static final String TYPE_ELEM_TYPE = "vnd.android.cursor.item/vcarddb-dbusersaved";
    public static final String TYPE_DIR_TYPE = "vnd.android.cursor.dir/vcarddb-dbusersaved";

    public static final Uri CONTENT_URI = Uri.parse(VCardContent.CONTENT_URI + "/dbUserSaved");

    private DbUserSaved() {
    }

    public static final String[] PROJECTION = {
            Columns.ID.getName(),
            Columns.USER_ID.getName(),
            Columns.CARD_ID.getName(),
            Columns.CREATE_TIME.getName(),
            Columns.USER_SAVED_ID.getName(),
    };

    /**
     * Builds only the table, keyed on _id. Unlike the other table classes here, it creates no
     * secondary index, so lookups by card_id or user_id scan the table.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                + Columns.ID.getName() + " " + Columns.ID.getType() + ", "
                + Columns.USER_ID.getName() + " " + Columns.USER_ID.getType() + ", "
                + Columns.CARD_ID.getName() + " " + Columns.CARD_ID.getType() + ", "
                + Columns.CREATE_TIME.getName() + " " + Columns.CREATE_TIME.getType() + ", "
                + Columns.USER_SAVED_ID.getName() + " " + Columns.USER_SAVED_ID.getType() + ", "

                + "PRIMARY KEY (" + Columns.ID.getName() + ")" + ");");
    }

    /**
     * An old version below 1 means a drop and rebuild that discards rows. An equal version is a
     * no-op. Any other pair, for example 1 to 2, throws IllegalStateException.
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
                + Columns.USER_ID.getName() + ", "
                + Columns.CARD_ID.getName() + ", "
                + Columns.CREATE_TIME.getName() + ", "
                + Columns.USER_SAVED_ID.getName()
                + " ) VALUES (?, ?, ?, ?, ?)";
    }

    /**
     * Fills positions 1 to 5 in the column order of getBulkInsertString. Every value is read with
     * getAsLong, so a missing or unconvertible entry throws NullPointerException on unboxing. A
     * duplicate _id makes the insert fail on the primary key.
     */
    public static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
        int col = 1;
        stmt.bindLong(col++, values.getAsLong(Columns.ID.getName()));
        stmt.bindLong(col++, values.getAsLong(Columns.USER_ID.getName()));
        stmt.bindLong(col++, values.getAsLong(Columns.CARD_ID.getName()));
        stmt.bindLong(col++, values.getAsLong(Columns.CREATE_TIME.getName()));
        stmt.bindLong(col++, values.getAsLong(Columns.USER_SAVED_ID.getName()));
    }

    public enum Columns implements ColumnMetadata {
        ID("_id", "integer"),
        USER_ID("user_id", "integer"),
        CARD_ID("card_id", "integer"),
        CREATE_TIME("createTime", "integer"),
        USER_SAVED_ID("userSavedId", "integer");

        private final String mName;

        private final String mType;

        Columns(String name, String type) {
            mName = name;
            mType = type;
        }

        @Override
        public int getIndex() {
            return this.ordinal();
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
