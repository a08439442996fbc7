/*
 * Describes the dbCardCategory table, whose rows hold a card id, a category id and a
 * cardCategoryId, and supplies its create, upgrade and bulk-insert SQL. Columns fixes the order
 * used by PROJECTION, the CREATE TABLE text, the INSERT column list and the bind sequence, so
 * those must change together. A caller compiles getBulkInsertString once and calls
 * bindValuesInBulkInsert for each row.
 */
package com.talrivan.vcard.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import com.talrivan.vcard.data.provider.util.ColumnMetadata;

public class DbCardCategory {
    private static final String LOG_TAG = DbCardCategory.class.getSimpleName();

    public static final String TABLE_NAME = "dbCardCategory";

    public static final Uri CONTENT_URI = Uri.parse(VCardContent.CONTENT_URI + "/" + TABLE_NAME);

    public static final String TYPE_DIR_TYPE = "vnd.android.cursor.dir/vcarddb-dbcardcategory";

    public static final String TYPE_ELEM_TYPE = "vnd.android.cursor.item/vcarddb-dbcardcategory";

    /**
     * getIndex returns the ordinal, which matches the position in PROJECTION: ID is 0 and
     * CARD_CATEGORY_ID is 3.
     */
    public static enum Columns implements ColumnMetadata {
        ID("_id", "integer"),
        CARD_ID("cardId", "integer"),
        CATEGORY_ID("categoryId", "integer"),
        CARD_CATEGORY_ID("cardCategoryId", "integer");

        private final String mName;

        private final String mType;

        private Columns(String name, String type) {
            mName = name;
            mType = type;
        }

        @Override
        public int getIndex() {
            return ordinal();
        }

        @Override
        public String getType() {
            return mType;
        }

        @Override
        public String getName() {
            return mName;
        }
    }

    public static final String [] PROJECTION = {
        Columns.ID.getName(),
        Columns.CARD_ID.getName(),
        Columns.CATEGORY_ID.getName(),
        Columns.CARD_CATEGORY_ID.getName(),
    };

    /**
     * Indexes cardId, not _id; _id needs no index because as an integer primary key it is the
     * rowid. Both statements throw if their object already exists.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE " + TABLE_NAME + " ("
                        + Columns.ID.getName() + " "+ Columns.ID.getType()  + ", "
                        + Columns.CARD_ID.getName() + " "+ Columns.CARD_ID.getType()  + ", "
                        + Columns.CATEGORY_ID.getName() + " "+ Columns.CATEGORY_ID.getType()  + ", "
                        + Columns.CARD_CATEGORY_ID.getName() + " "+ Columns.CARD_CATEGORY_ID.getType()  + ", PRIMARY KEY ("
                        + Columns.ID.getName() + ")"
                        + ");");
        // Named distinctly from the other tables' indexes because index names are unique per
        // database.
        db.execSQL("CREATE INDEX dbcardcategory_id on " + TABLE_NAME + "("
                + Columns.CARD_ID.getName() + ");");
    }
    private DbCardCategory() {
    }

    /**
     * Old versions below 1 drop and rebuild the table with data loss, equal versions do nothing,
     * and any other pair throws IllegalStateException.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 1) {
            Log.i(LOG_TAG, "Upgrading from version " + oldVersion
                    + " to " + newVersion + ", data will be lost!");

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
            createTable(db);

            return;
        }

        if (oldVersion != newVersion) {
            throw new IllegalStateException("Error upgrading the database to version "
                    + newVersion);
        }
    }

    /**
     * Four names and four placeholders, in the same order as the binds below.
     */
    public static String getBulkInsertString() {
        return  "INSERT INTO " + TABLE_NAME + " ( "
                + Columns.ID.getName() + ", "
                + Columns.CARD_ID.getName() + ", "
                + Columns.CATEGORY_ID.getName() + ", "
                + Columns.CARD_CATEGORY_ID.getName()
                + " " + ") VALUES (?, ?, ?, ?)";
    }

    /**
     * Binds four longs at indexes 1 to 4 in Columns order. Every key must be present and
     * convertible to Long; a missing one makes getAsLong return null and unboxing throws
     * NullPointerException, leaving later placeholders unbound.
     */
    public static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
        int i = 1;
            stmt.bindLong(i++, values.getAsLong(Columns.ID.getName()));
            stmt.bindLong(i++, values.getAsLong(Columns.CARD_ID.getName()));
            stmt.bindLong(i++, values.getAsLong(Columns.CATEGORY_ID.getName()));
            stmt.bindLong(i++, values.getAsLong(Columns.CARD_CATEGORY_ID.getName()));
    }

}
