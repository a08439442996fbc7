/*
 * Describes the dbUserCard SQLite table for the VCard content provider: its URI and MIME types, a
 * column enum whose declaration order fixes cursor indexes, DDL to create and rebuild the table,
 * and a prepared INSERT with a binder for bulk loads. The Columns enum is the one source of names
 * and types that every other member reads. getBulkInsertString and bindValuesInBulkInsert work as
 * a pair. The statement lists fourteen columns with userId moved after isSend, and the binder
 * fills the fourteen placeholders in that same order. Adding, removing or reordering a column
 * means changing both together.
 */
package com.talrivan.vcard.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.talrivan.vcard.data.provider.util.ColumnMetadata;

/**
 * Defines table and column names for the "dbUserCard" database table.
 */
public class DbUserUsed {

    /**
     * Tag for the data-loss message that upgradeTable logs.
     */
    private static final String LOG_TAG = DbUserUsed.class.getSimpleName();

    public static final String TABLE_NAME = "dbUserCard";

    /**
     * The content URI for this table.
     */
    public static final Uri CONTENT_URI = Uri.parse(VCardContent.CONTENT_URI + "/" + TABLE_NAME);
    /**
     * MIME types for a whole-table result and a single-row result, following Android's
     * vnd.android.cursor.dir and vnd.android.cursor.item convention.
     */
    public static final String TYPE_DIR_TYPE = "vnd.android.cursor.dir/vcarddb-dbusercard";
    public static final String TYPE_ELEM_TYPE = "vnd.android.cursor.item/vcarddb-dbusercard";

    /**
     * Lists the columns in enum declaration order, so a cursor queried with this projection
     * returns each column at the position Columns.getIndex reports; for example, CARD_ID is
     * ordinal 9 and sits at index 9. createTable and the bulk insert use a different order, with
     * USER_ID after IS_SEND.
     */
    public static final String[] PROJECTION = {
            Columns.ID.getName(),
            Columns.USER_CARD_PORTRAIT.getName(),
            Columns.RECEIVER.getName(),
            Columns.SENDER.getName(),
            Columns.WORD.getName(),
            Columns.MUSIC_URL.getName(),
            Columns.STAMP.getName(),
            Columns.USER_ID.getName(),
            Columns.ENVELOPE_ID.getName(),
            Columns.CARD_ID.getName(),
            Columns.MUSIC_ID.getName(),
            Columns.IS_SEND.getName(),

            Columns.CREATE_TIME.getName(),
            Columns.USER_USED_ID.getName(),
    };

    /**
     * Each constant pairs an SQL column name with its SQLite type keyword; createTable
     * concatenates these pairs into the column definitions.
     */
    public enum Columns implements ColumnMetadata {
        ID("_id", "integer"),
        USER_CARD_PORTRAIT("userCardPortrait", "text"),
        RECEIVER("receiver", "text"),
        SENDER("sender", "text"),
        WORD("word", "text"),
        MUSIC_URL("musicUrl", "text"),
        STAMP("stamp", "text"),
        USER_ID("userId", "integer"),
        ENVELOPE_ID("envelopeId", "integer"),
        CARD_ID("cardId", "integer"),
        MUSIC_ID("musicId", "integer"),
        IS_SEND("isSend", "integer"),
        CREATE_TIME("createTime", "integer"),
        USER_USED_ID("userUsedId", "integer");


        private final String mName;
        private final String mType;

        private Columns(String name, String type) {
            mName = name;
            mType = type;
        }

        @Override
        public int getIndex() {
            // The index is the declaration position, so it is valid only against PROJECTION or
            // another projection in this same order; inserting a constant mid-enum shifts every
            // later index.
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
    private DbUserUsed() {
    }

    /**
     * Creates every column with _id as the primary key, then indexes cardId so lookups by card
     * need no full scan. The statement has no IF NOT EXISTS, so it fails on a database that
     * already has the table.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                + Columns.ID.getName() + " " + Columns.ID.getType()
                + ", " + Columns.USER_CARD_PORTRAIT.getName() + " " + Columns.USER_CARD_PORTRAIT.getType()
                + ", " + Columns.RECEIVER.getName() + " " + Columns.RECEIVER.getType()
                + ", " + Columns.SENDER.getName() + " " + Columns.SENDER.getType()
                + ", " + Columns.WORD.getName() + " " + Columns.WORD.getType()
                + ", " + Columns.MUSIC_URL.getName() + " " + Columns.MUSIC_URL.getType()
                + ", " + Columns.STAMP.getName() + " " + Columns.STAMP.getType()
                + ", " + Columns.ENVELOPE_ID.getName() + " " + Columns.ENVELOPE_ID.getType()
                + ", " + Columns.CARD_ID.getName() + " " + Columns.CARD_ID.getType()
                + ", " + Columns.MUSIC_ID.getName() + " " + Columns.MUSIC_ID.getType()
                + ", " + Columns.IS_SEND.getName() + " " + Columns.IS_SEND.getType()
                + ", " + Columns.USER_ID.getName() + " " + Columns.USER_ID.getType()
                + ", " + Columns.CREATE_TIME.getName() + " " + Columns.CREATE_TIME.getType()
                + ", " + Columns.USER_USED_ID.getName() + " " + Columns.USER_USED_ID.getType()
                + ", PRIMARY KEY (" + Columns.ID.getName() + ")"
                + ");");
        db.execSQL("CREATE INDEX " + TABLE_NAME + "_Card_ID on " + TABLE_NAME + "(" + Columns.CARD_ID.getName() + ");");
    }

    /**
     * Only two cases are supported: an oldVersion below 1 drops and rebuilds the table, discarding
     * its rows, and an unchanged version does nothing. For example, 0 to 3 rebuilds, 2 to 2
     * returns, and 1 to 2 throws IllegalStateException; because the oldVersion check runs first, 0
     * to 0 also rebuilds.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 1) {
            Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion
                    + ", data will be lost!");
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
     * Builds an INSERT with fourteen placeholders whose column order follows createTable rather
     * than PROJECTION.
     */
    static String getBulkInsertString() {
        return "INSERT INTO " + TABLE_NAME
                +  " ( "
                + Columns.ID.getName()
                + ", " + Columns.USER_CARD_PORTRAIT.getName()
                + ", " + Columns.RECEIVER.getName()
                + ", " + Columns.SENDER.getName()
                + ", " + Columns.WORD.getName()
                + ", " + Columns.MUSIC_URL.getName()
                + ", " + Columns.STAMP.getName()
                + ", " + Columns.ENVELOPE_ID.getName()
                + ", " + Columns.CARD_ID.getName()
                + ", " + Columns.MUSIC_ID.getName()
                + ", " + Columns.IS_SEND.getName()
                + ", " + Columns.USER_ID.getName()
                + ", " + Columns.CREATE_TIME.getName()
                + ", " + Columns.USER_USED_ID.getName()
                + " )"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    }

    /**
     * Binds one row onto a statement compiled from getBulkInsertString, starting at position 1 as
     * SQLite parameters require. Null or empty text binds as an empty string, so text columns are
     * never stored as NULL from this path. Numeric values are unboxed, so a missing key makes the
     * getter return null and the call throw NullPointerException.
     */
    static void bindValuesInBulkInsert(final SQLiteStatement stmt, final ContentValues values) {
        int index = 1;

        stmt.bindLong(index++, values.getAsLong(Columns.ID.getName()));
        stmt.bindString(index++, TextUtils.isEmpty(values.getAsString(Columns.USER_CARD_PORTRAIT.getName())) ? "" : values.getAsString(Columns.USER_CARD_PORTRAIT.getName()));
        stmt.bindString(index++, TextUtils.isEmpty(values.getAsString(Columns.RECEIVER.getName())) ? "" : values.getAsString(Columns.RECEIVER.getName()));
        stmt.bindString(index++, TextUtils.isEmpty(values.getAsString(Columns.SENDER.getName())) ? "" : values.getAsString(Columns.SENDER.getName()));
        stmt.bindString(index++, TextUtils.isEmpty(values.getAsString(Columns.WORD.getName())) ? "" : values.getAsString(Columns.WORD.getName()));
        stmt.bindString(index++, TextUtils.isEmpty(values.getAsString(Columns.MUSIC_URL.getName())) ? "" : values.getAsString(Columns.MUSIC_URL.getName()));
        stmt.bindString(index++, TextUtils.isEmpty(values.getAsString(Columns.STAMP.getName())) ? "" : values.getAsString(Columns.STAMP.getName()));
        stmt.bindLong(index++, values.getAsLong(Columns.ENVELOPE_ID.getName()));
        stmt.bindLong(index++, values.getAsLong(Columns.CARD_ID.getName()));
        stmt.bindLong(index++, values.getAsLong(Columns.MUSIC_ID.getName()));
        // isSend is read as an Integer and widened to long for binding.
        stmt.bindLong(index++, values.getAsInteger(Columns.IS_SEND.getName()));
        stmt.bindLong(index++, values.getAsLong(Columns.USER_ID.getName()));
        stmt.bindLong(index++, values.getAsLong(Columns.CREATE_TIME.getName()));
        stmt.bindLong(index++, values.getAsLong(Columns.USER_USED_ID.getName()));

    }
}
