/*
 * Describes the dbCardSendMode table, whose rows hold a card id, a send mode id, a flag, creation
 * and modification times, a cardSendModeId and a status, and supplies its create, upgrade and
 * bulk-insert SQL. Columns fixes one order shared by PROJECTION, the CREATE TABLE text, the INSERT
 * column list and the bind sequence. A caller compiles getBulkInsertString once and binds every
 * row with bindValuesInBulkInsert before executing it. Any new column must be added to all four,
 * with one more placeholder.
 */
package com.talrivan.vcard.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import com.talrivan.vcard.data.provider.util.ColumnMetadata;

public class DbCardSendMode {
    private static final String LOG_TAG = DbCardSendMode.class.getSimpleName();

    public static final String TABLE_NAME = "dbCardSendMode";

    public static final Uri CONTENT_URI = Uri.parse(VCardContent.CONTENT_URI + "/" + TABLE_NAME);

    public static final String TYPE_DIR_TYPE = "vnd.android.cursor.dir/vcarddb-dbcardsendmode";

    public static final String TYPE_ELEM_TYPE = "vnd.android.cursor.item/vcarddb-dbcardsendmode";

    /**
     * The constant MODE_FLAG maps to the stored name flag, so keys and SQL must come from
     * getName(). getIndex is the ordinal, equal to the PROJECTION position: ID is 0 and STATUS is
     * 7.
     */
    public static enum Columns implements ColumnMetadata {
        ID("_id", "integer"),
        CARD_ID("cardId", "integer"),
        CREATE_TIME("createTime", "integer"),
        SEND_MODE_ID("sendModeId", "integer"),
        MODE_FLAG("flag", "integer"),
        MODIFY_TIME("modifyTime", "integer"),
        CARD_SEND_MODE_ID("cardSendModeId", "integer"),
        STATUS("status", "integer");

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
        Columns.CREATE_TIME.getName(),
        Columns.SEND_MODE_ID.getName(),
        Columns.MODE_FLAG.getName(),
        Columns.MODIFY_TIME.getName(),
        Columns.CARD_SEND_MODE_ID.getName(),
        Columns.STATUS.getName(),
    };

    /**
     * All eight columns are integer; _id is the primary key and so the rowid. Neither statement
     * uses IF NOT EXISTS, so this runs only on a database without the table.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE " + TABLE_NAME + " ("
                        + Columns.ID.getName() + " "+ Columns.ID.getType()  + ", "
                        + Columns.CARD_ID.getName() + " "+ Columns.CARD_ID.getType()  + ", "
                        + Columns.CREATE_TIME.getName() + " "+ Columns.CREATE_TIME.getType()  + ", "
                        + Columns.SEND_MODE_ID.getName() + " "+ Columns.SEND_MODE_ID.getType()  + ", "
                        + Columns.MODE_FLAG.getName() + " "+ Columns.MODE_FLAG.getType()  + ", "
                        + Columns.MODIFY_TIME.getName() + " "+ Columns.MODIFY_TIME.getType()  + ", "
                        + Columns.CARD_SEND_MODE_ID.getName() + " "+ Columns.CARD_SEND_MODE_ID.getType()  + ", "
                        + Columns.STATUS.getName() + " "+ Columns.STATUS.getType()  + ", PRIMARY KEY ("
                        + Columns.ID.getName() + ")"
                        + ");");
        // Speeds lookups by cardId; the name differs from the other tables' because index names
        // are unique per database.
        db.execSQL("CREATE INDEX dbcardsendmode_id on " + TABLE_NAME + "("
                + Columns.CARD_ID.getName() + ");");
    }
    private DbCardSendMode() {
    }

    /**
     * Old versions below 1 drop and rebuild the table, discarding rows; the drop also removes
     * dbcardsendmode_id so the rebuild can recreate it. Equal versions do nothing, and any other
     * pair throws.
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
     * Eight names and eight placeholders, in the bind order used below.
     */
    public static String getBulkInsertString() {
        return  "INSERT INTO " + TABLE_NAME + " ( "
                + Columns.ID.getName() + ", "
                + Columns.CARD_ID.getName() + ", "
                + Columns.CREATE_TIME.getName() + ", "
                + Columns.SEND_MODE_ID.getName() + ", "
                + Columns.MODE_FLAG.getName() + ", "
                + Columns.MODIFY_TIME.getName() + ", "
                + Columns.CARD_SEND_MODE_ID.getName() + ", "
                + Columns.STATUS.getName()
                + " " + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
    }

    /**
     * Binds indexes 1 to 8 in Columns order. Each key must be present and convertible, or the
     * getter returns null and unboxing throws NullPointerException partway through the row.
     */
    public static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
        int i = 1;
            stmt.bindLong(i++, values.getAsLong(Columns.ID.getName()));
            stmt.bindLong(i++, values.getAsLong(Columns.CARD_ID.getName()));
            stmt.bindLong(i++, values.getAsLong(Columns.CREATE_TIME.getName()));
            stmt.bindLong(i++, values.getAsLong(Columns.SEND_MODE_ID.getName()));
            // Read as Integer and widened to long; a Long above the int range narrows first, so
            // 4294967297 binds as 1.
            stmt.bindLong(i++, values.getAsInteger(Columns.MODE_FLAG.getName()));
            stmt.bindLong(i++, values.getAsLong(Columns.MODIFY_TIME.getName()));
            stmt.bindLong(i++, values.getAsLong(Columns.CARD_SEND_MODE_ID.getName()));
            // Last bind, index 8; the caller executes the statement.
            stmt.bindLong(i++, values.getAsInteger(Columns.STATUS.getName()));
    }

}
