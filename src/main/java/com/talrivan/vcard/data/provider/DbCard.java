/*
 * Describes the SQLite table dbCard and supplies the SQL to create it, rebuild it on upgrade and
 * insert rows through one precompiled statement. The Columns enum is the single list of column
 * names and declared types, and PROJECTION, the CREATE TABLE text, the INSERT column list and the
 * bind sequence in bindValuesInBulkInsert all follow its order. A caller compiles
 * getBulkInsertString once, then binds each row's ContentValues with bindValuesInBulkInsert before
 * running the statement. Adding a column means changing all four places in step, plus the
 * placeholder count.
 */
package com.talrivan.vcard.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import com.talrivan.vcard.data.provider.util.ColumnMetadata;

public class DbCard {
    private static final String LOG_TAG = DbCard.class.getSimpleName();

    /**
     * Table name used in every SQL string here and as the last path segment of CONTENT_URI.
     */
    public static final String TABLE_NAME = "dbCard";

    /**
     * Formed by appending "/dbCard" to the provider's base content URI.
     */
    public static final Uri CONTENT_URI = Uri.parse(VCardContent.CONTENT_URI + "/" + TABLE_NAME);

    /**
     * MIME type for a result of many rows; TYPE_ELEM_TYPE below is the single-row form, following
     * Android's vnd.android.cursor.dir and vnd.android.cursor.item convention.
     */
    public static final String TYPE_DIR_TYPE = "vnd.android.cursor.dir/vcarddb-dbcard";

    public static final String TYPE_ELEM_TYPE = "vnd.android.cursor.item/vcarddb-dbcard";

    /**
     * Each constant pairs the SQL column name with its declared SQLite type. getIndex returns the
     * ordinal, which equals the column's position in PROJECTION, so on a cursor queried with
     * PROJECTION, CAN_CHANGE_MUSIC.getIndex() is 16. Reordering or inserting constants shifts
     * every such index.
     */
    public static enum Columns implements ColumnMetadata {
        ID("_id", "integer"),
        MODEL("model", "integer"),
        ENVELOPE_ID("envelopeId", "integer"),
        IS_TOP("isTop", "integer"),
        CREATE_TIME("createTime", "integer"),
        MODIFY_TIME("modifyTime", "integer"),
        STATUS("status", "integer"),
        NAME("name", "text"),
        CARD_ID("cardId", "integer"),
        WEIXIN_TITLE("weixinTitle", "text"),
        DESCRIPTION("description", "text"),
        SHOW_POSITION("showPosition", "integer"),
        THUMBNAIL("thumbnail", "text"),
        /**
         * Declared float, which gives the column REAL affinity in SQLite; every other numeric
         * column here is integer.
         */
        PRICE("price", "float"),
        USED_COUNT("usedCount", "integer"),
        SAVED_COUNT("savedCount", "integer"),
        CAN_CHANGE_MUSIC("canChangeMusic", "integer");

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

    /**
     * Kept in Columns order, so cursor column i holds the constant whose ordinal is i.
     */
    public static final String [] PROJECTION = {
        Columns.ID.getName(),
        Columns.MODEL.getName(),
        Columns.ENVELOPE_ID.getName(),
        Columns.IS_TOP.getName(),
        Columns.CREATE_TIME.getName(),
        Columns.MODIFY_TIME.getName(),
        Columns.STATUS.getName(),
        Columns.NAME.getName(),
        Columns.CARD_ID.getName(),
        Columns.WEIXIN_TITLE.getName(),
        Columns.DESCRIPTION.getName(),
        Columns.SHOW_POSITION.getName(),
        Columns.THUMBNAIL.getName(),
        Columns.PRICE.getName(),
        Columns.USED_COUNT.getName(),
        Columns.SAVED_COUNT.getName(),
        Columns.CAN_CHANGE_MUSIC.getName(),
    };

    /**
     * Creates the table and an index on cardId. _id is declared integer with a table-level PRIMARY
     * KEY, which in SQLite makes it an alias of the rowid. Neither statement uses IF NOT EXISTS,
     * so calling this while the table or index already exists throws SQLiteException.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE " + TABLE_NAME + " ("
                        + Columns.ID.getName() + " "+ Columns.ID.getType()  + ", "
                        + Columns.MODEL.getName() + " "+ Columns.MODEL.getType()  + ", "
                        + Columns.ENVELOPE_ID.getName() + " "+ Columns.ENVELOPE_ID.getType()  + ", "
                        + Columns.IS_TOP.getName() + " "+ Columns.IS_TOP.getType()  + ", "
                        + Columns.CREATE_TIME.getName() + " "+ Columns.CREATE_TIME.getType()  + ", "
                        + Columns.MODIFY_TIME.getName() + " "+ Columns.MODIFY_TIME.getType()  + ", "
                        + Columns.STATUS.getName() + " "+ Columns.STATUS.getType()  + ", "
                        + Columns.NAME.getName() + " "+ Columns.NAME.getType()  + ", "
                        + Columns.CARD_ID.getName() + " "+ Columns.CARD_ID.getType()  + ", "
                        + Columns.WEIXIN_TITLE.getName() + " "+ Columns.WEIXIN_TITLE.getType()  + ", "
                        + Columns.DESCRIPTION.getName() + " "+ Columns.DESCRIPTION.getType()  + ", "
                        + Columns.SHOW_POSITION.getName() + " "+ Columns.SHOW_POSITION.getType()  + ", "
                        + Columns.THUMBNAIL.getName() + " "+ Columns.THUMBNAIL.getType()  + ", "
                        + Columns.PRICE.getName() + " "+ Columns.PRICE.getType()  + ", "
                        + Columns.USED_COUNT.getName() + " "+ Columns.USED_COUNT.getType()  + ", "
                        + Columns.SAVED_COUNT.getName() + " "+ Columns.SAVED_COUNT.getType()  + ", "
                        + Columns.CAN_CHANGE_MUSIC.getName() + " "+ Columns.CAN_CHANGE_MUSIC.getType()  + ", PRIMARY KEY ("
                        + Columns.ID.getName() + ")"
                        + ");");
        // Index names share one namespace per database, so each table in this package gives its
        // index a distinct name.
        db.execSQL("CREATE INDEX dbcard_id on " + TABLE_NAME + "("
                + Columns.CARD_ID.getName() + ");");
    }
    /**
     * Holds only static members and is never instantiated.
     */
    private DbCard() {
    }

    /**
     * Handles the whole version range in one call. Any old version below 1 drops and recreates the
     * table, losing its rows; for example 0 to 2 rebuilds. From old version 1 upward, equal
     * versions do nothing, and any difference, upgrade or downgrade (1 to 2, or 3 to 1), throws.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 1) {
            Log.i(LOG_TAG, "Upgrading from version " + oldVersion
                    + " to " + newVersion + ", data will be lost!");

            // Dropping the table also drops dbcard_id, so the CREATE INDEX in createTable does not
            // collide.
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
     * Lists 17 column names followed by 17 placeholders; the nth placeholder receives the nth bind
     * in bindValuesInBulkInsert, so both must keep the Columns order.
     */
    public static String getBulkInsertString() {
        return  "INSERT INTO " + TABLE_NAME + " ( "
                + Columns.ID.getName() + ", "
                + Columns.MODEL.getName() + ", "
                + Columns.ENVELOPE_ID.getName() + ", "
                + Columns.IS_TOP.getName() + ", "
                + Columns.CREATE_TIME.getName() + ", "
                + Columns.MODIFY_TIME.getName() + ", "
                + Columns.STATUS.getName() + ", "
                + Columns.NAME.getName() + ", "
                + Columns.CARD_ID.getName() + ", "
                + Columns.WEIXIN_TITLE.getName() + ", "
                + Columns.DESCRIPTION.getName() + ", "
                + Columns.SHOW_POSITION.getName() + ", "
                + Columns.THUMBNAIL.getName() + ", "
                + Columns.PRICE.getName() + ", "
                + Columns.USED_COUNT.getName() + ", "
                + Columns.SAVED_COUNT.getName() + ", "
                + Columns.CAN_CHANGE_MUSIC.getName()

                + " " + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?,"
                + " ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    }

    /**
     * Binds one row into a statement compiled from getBulkInsertString. Every other key read with
     * getAsLong, getAsInteger or getAsFloat must be present and convertible. Otherwise the getter
     * returns null and unboxing it throws NullPointerException. A missing envelope id or top flag
     * is bound as NULL, and the top flag may be a number or a boolean. A missing text value is
     * bound as an empty string, so reads return "" rather than null.
     */
    public static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
        // SQLite bind indexes start at 1; each i++ moves to the next placeholder, ending at 17.
        int i = 1;
            // The caller's _id is bound explicitly rather than left for SQLite to assign, so a
            // duplicate id makes the executed insert fail on the primary key.
            stmt.bindLong(i++, values.getAsLong(Columns.ID.getName()));
            stmt.bindLong(i++, values.getAsLong(Columns.MODEL.getName()));
            Long envelopeId = values.getAsLong(Columns.ENVELOPE_ID.getName());
            if (envelopeId == null) stmt.bindNull(i++); else stmt.bindLong(i++, envelopeId);
            Boolean isTop = values.getAsBoolean(Columns.IS_TOP.getName());
            // true binds 1 and false binds 0, so the flag is stored as an integer matching the
            // column's declared type.
            if (isTop == null) stmt.bindNull(i++); else stmt.bindLong(i++, isTop ? 1 : 0);
            stmt.bindLong(i++, values.getAsLong(Columns.CREATE_TIME.getName()));
            stmt.bindLong(i++, values.getAsLong(Columns.MODIFY_TIME.getName()));
            // The Integer widens to long for bindLong.
            stmt.bindLong(i++, values.getAsInteger(Columns.STATUS.getName()));
            String tmp = values.getAsString(Columns.NAME.getName());
            stmt.bindString(i++, tmp == null ? "" : tmp);
            stmt.bindLong(i++, values.getAsLong(Columns.CARD_ID.getName()));
            tmp = values.getAsString(Columns.WEIXIN_TITLE.getName());
            stmt.bindString(i++, tmp == null ? "" : tmp);
            tmp = values.getAsString(Columns.DESCRIPTION.getName());
            stmt.bindString(i++, tmp == null ? "" : tmp);
            stmt.bindLong(i++, values.getAsInteger(Columns.SHOW_POSITION.getName()));
            tmp = values.getAsString(Columns.THUMBNAIL.getName());
            stmt.bindString(i++, tmp == null ? "" : tmp);
            // The float is widened to double before binding, so a price of 0.1f is stored as
            // 0.10000000149011612, not 0.1.
            stmt.bindDouble(i++, values.getAsFloat(Columns.PRICE.getName()));
            stmt.bindLong(i++, values.getAsLong(Columns.USED_COUNT.getName()));
            stmt.bindLong(i++, values.getAsLong(Columns.SAVED_COUNT.getName()));
        // Last of the 17 binds; the method neither executes nor resets the statement.
        stmt.bindLong(i++, values.getAsInteger(Columns.CAN_CHANGE_MUSIC.getName()));
    }

}
