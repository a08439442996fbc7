/*
 * Describes the dbCardMusic table, whose rows hold a card id, a creation time, a music id, a
 * default flag and a cardMusicId, and supplies its create, upgrade and bulk-insert SQL. The
 * Columns enum drives PROJECTION, the CREATE TABLE text, the INSERT column list and the bind
 * order, so they must stay in the same sequence. A caller compiles getBulkInsertString once and
 * binds each row with bindValuesInBulkInsert before executing it.
 */
package com.talrivan.vcard.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import com.talrivan.vcard.data.provider.util.ColumnMetadata;

public class DbCardMusic {
    private static final String LOG_TAG = DbCardMusic.class.getSimpleName();

    public static final String TABLE_NAME = "dbCardMusic";

    public static final Uri CONTENT_URI = Uri.parse(VCardContent.CONTENT_URI + "/" + TABLE_NAME);

    public static final String TYPE_DIR_TYPE = "vnd.android.cursor.dir/vcarddb-dbcardmusic";

    public static final String TYPE_ELEM_TYPE = "vnd.android.cursor.item/vcarddb-dbcardmusic";

    /**
     * The constant IS_DEFAULT maps to the stored name idDefault, so SQL and ContentValues keys
     * must use getName() rather than the constant's spelling. getIndex is the ordinal and matches
     * the PROJECTION position, 0 to 5.
     */
    public static enum Columns implements ColumnMetadata {
        ID("_id", "integer"),
        CARD_ID("cardId", "integer"),
        CREATE_TIME("createTime", "integer"),
        MUSIC_ID("musicId", "integer"),
        IS_DEFAULT("idDefault", "integer"),
        CARD_MUSIC_ID("cardMusicId", "integer");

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
        Columns.MUSIC_ID.getName(),
        Columns.IS_DEFAULT.getName(),
        Columns.CARD_MUSIC_ID.getName(),
    };

    /**
     * Six integer columns with _id as the primary key, which SQLite treats as the rowid, plus an
     * index on cardId. Without IF NOT EXISTS, a second call throws.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE " + TABLE_NAME + " ("
                        + Columns.ID.getName() + " "+ Columns.ID.getType()  + ", "
                        + Columns.CARD_ID.getName() + " "+ Columns.CARD_ID.getType()  + ", "
                        + Columns.CREATE_TIME.getName() + " "+ Columns.CREATE_TIME.getType()  + ", "
                        + Columns.MUSIC_ID.getName() + " "+ Columns.MUSIC_ID.getType()  + ", "
                        + Columns.IS_DEFAULT.getName() + " "+ Columns.IS_DEFAULT.getType()  + ", "
                        + Columns.CARD_MUSIC_ID.getName() + " "+ Columns.CARD_MUSIC_ID.getType()  + ", PRIMARY KEY ("
                        + Columns.ID.getName() + ")"
                        + ");");
        db.execSQL("CREATE INDEX dbcardmusic_id on " + TABLE_NAME + "("
                + Columns.CARD_ID.getName() + ");");
    }
    private DbCardMusic() {
    }

    /**
     * Old versions below 1 drop and rebuild the table, losing rows; equal versions do nothing; any
     * other pair, including a downgrade, throws IllegalStateException.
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
     * Six names and six placeholders; placeholder n receives the nth bind below.
     */
    public static String getBulkInsertString() {
        return  "INSERT INTO " + TABLE_NAME + " ( "
                + Columns.ID.getName() + ", "
                + Columns.CARD_ID.getName() + ", "
                + Columns.CREATE_TIME.getName() + ", "
                + Columns.MUSIC_ID.getName() + ", "
                + Columns.IS_DEFAULT.getName() + ", "
                + Columns.CARD_MUSIC_ID.getName()
                + " " + ") VALUES (?, ?, ?, ?, ?, ?)";
    }

    /**
     * Binds indexes 1 to 6 in Columns order; any missing or unconvertible key gives a null that
     * fails on unboxing with NullPointerException.
     */
    public static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
        int i = 1;
            stmt.bindLong(i++, values.getAsLong(Columns.ID.getName()));
            stmt.bindLong(i++, values.getAsLong(Columns.CARD_ID.getName()));
            stmt.bindLong(i++, values.getAsLong(Columns.CREATE_TIME.getName()));
            stmt.bindLong(i++, values.getAsLong(Columns.MUSIC_ID.getName()));
            // getAsInteger converts a stored number with intValue and parses a String, but returns
            // null for a Boolean, so true here throws where DbCard accepts a boolean flag. A Long
            // of 4294967297 narrows to 1.
            stmt.bindLong(i++, values.getAsInteger(Columns.IS_DEFAULT.getName()));
            stmt.bindLong(i++, values.getAsLong(Columns.CARD_MUSIC_ID.getName()));
    }

}
