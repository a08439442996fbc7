/*
 * Defines the dbUserCardBuy SQLite table, which links a user_id to a card_id with a creation time
 * and a userCardId. It holds the DDL, with an index on card_id, the upgrade rule and a five-column
 * prepared INSERT. The Columns enum drives every list in the same order. getBulkInsertString gives
 * the statement that bindValuesInBulkInsert then fills once per row.
 */
package com.talrivan.vcard.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import com.talrivan.vcard.data.provider.util.ColumnMetadata;

/**
 * DbUserCardBuy Table Definition
 */
public class DbUserCard {
    private static final String LOG_TAG = DbUserCard.class.getSimpleName();

    /**
     * The stored table, URI path and MIME types all use dbUserCardBuy, which differs from the
     * class name; SQL and URIs must use this value.
     */
    public static final String TABLE_NAME = "dbUserCardBuy";

    public static final String TYPE_ELEM_TYPE = "vnd.android.cursor.item/vcarddb-dbusercardbuy";
    public static final String TYPE_DIR_TYPE = "vnd.android.cursor.dir/vcarddb-dbusercardbuy";

    public static final Uri CONTENT_URI = Uri.parse(VCardContent.CONTENT_URI + "/dbUserCardBuy");

    private DbUserCard() {
    }

    public static final String[] PROJECTION = {
            Columns.ID.getName(),
            Columns.USER_ID.getName(),
            Columns.CARD_ID.getName(),
            Columns.CREATE_TIME.getName(),
            Columns.USER_CARD_ID.getName(),
    };

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                + Columns.ID.getName() + " " + Columns.ID.getType() + ", "
                + Columns.USER_ID.getName() + " " + Columns.USER_ID.getType() + ", "
                + Columns.CARD_ID.getName() + " " + Columns.CARD_ID.getType() + ", "
                + Columns.CREATE_TIME.getName() + " " + Columns.CREATE_TIME.getType() + ", "
                + Columns.USER_CARD_ID.getName() + " " + Columns.USER_CARD_ID.getType() + ", "

                + "PRIMARY KEY (" + Columns.ID.getName() + ")" + ");");
        // Indexes card_id so rows for a card can be found without a full scan. With no IF NOT
        // EXISTS, a second createTable on the same database fails.
        db.execSQL("CREATE INDEX dbUser_card_buy on " + TABLE_NAME + "(" + Columns.CARD_ID.getName() + ");");
    }

    /**
     * Below version 1, the table is dropped and rebuilt, losing its rows. At the same version,
     * nothing happens. Any other version change throws IllegalStateException.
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
                + Columns.USER_CARD_ID.getName()
                + " ) VALUES (?, ?, ?, ?, ?)";
    }

    /**
     * All five columns are bound as integers at positions 1 to 5 in getBulkInsertString order.
     * Each value must be present, because a null from getAsLong throws NullPointerException when
     * unboxed. A repeated _id fails the insert on the primary key.
     */
    public static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
        int col = 1;
        stmt.bindLong(col++, values.getAsLong(Columns.ID.getName()));
        stmt.bindLong(col++, values.getAsLong(Columns.USER_ID.getName()));
        stmt.bindLong(col++, values.getAsLong(Columns.CARD_ID.getName()));
        stmt.bindLong(col++, values.getAsLong(Columns.CREATE_TIME.getName()));
        stmt.bindLong(col++, values.getAsLong(Columns.USER_CARD_ID.getName()));
    }

    public enum Columns implements ColumnMetadata {
        ID("_id", "integer"),
        USER_ID("user_id", "integer"),
        CARD_ID("card_id", "integer"),
        CREATE_TIME("createTime", "integer"),
        USER_CARD_ID("userCardId", "integer");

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
