/*
 * Defines the SQLite table of card pages for the content provider: its column names and types, the
 * provider URI and MIME types, and the SQL to create, rebuild and bulk-fill the table. The Columns
 * enum fixes the column order. PROJECTION, the CREATE TABLE text, the INSERT column list and the
 * binding order each name the constants one by one in that same order, so a change to one must be
 * copied to the others. getBulkInsertString yields a parameterised INSERT whose placeholders
 * bindValuesInBulkInsert fills for one row of ContentValues. upgradeTable rebuilds the table only
 * from versions below 1.
 */
package com.talrivan.vcard.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import com.talrivan.vcard.data.provider.util.ColumnMetadata;

/**
 * Table of pages of cards.
 */
public class DbPage {
    /**
     * Tag for the data-loss notice that upgradeTable logs before it drops the table.
     */
    private static final String LOG_TAG = DbPage.class.getSimpleName();
    /** Table name */
    public static final String TABLE_NAME = "dbPage";
    
    /** This class cannot be instantiated */
    private DbPage() {
    }

    /** Content uri */
    public static final Uri CONTENT_URI = Uri.parse(VCardContent.CONTENT_URI + "/"
            + TABLE_NAME);

    /** Mime type for a list of elements */
    public static final String TYPE_DIR_TYPE = "vnd.android.cursor.dir/vcarddb-"
            + TABLE_NAME.toLowerCase();

    /** Mime type for an element */
    public static final String TYPE_ELEM_TYPE = "vnd.android.cursor.item/vcarddb-"
            + TABLE_NAME.toLowerCase();

    /** Projection used for fastest queries */
    public static final String[] PROJECTION = {
            Columns.ID.getName(),
            Columns.PAGE_ID.getName(),
            Columns.ORIGINAL_URL.getName(),
            Columns.TYPE.getName(),
            Columns.CREATE_TIME.getName(),
            Columns.MODIFY_TIME.getName(),
            Columns.STATUS.getName(),
            Columns.CAN_CHANGE_PIC.getName(),
            Columns.RECEIVER_BLUE_COLOR.getName(),
            Columns.RECEIVER_GREEN_COLOR.getName(),
            Columns.RECEIVER_RED_COLOR.getName(),
            Columns.RECEIVER_X.getName(),
            Columns.RECEIVER_Y.getName(),
            Columns.SENDER_BLUE_COLOR.getName(),
            Columns.SENDER_GREEN_COLOR.getName(),
            Columns.SENDER_RED_COLOR.getName(),
            Columns.SENDER_X.getName(),
            Columns.SENDER_Y.getName(),
            Columns.FONT_SIZE.getName(),
            Columns.FONT_NAME.getName(),
            Columns.CAN_WRITE_WORD.getName(),
            Columns.WORD_BLUE_COLOR.getName(),
            Columns.WORD_GREEN_COLOR.getName(),
            Columns.WORD_RED_COLOR.getName(),
            Columns.WORD_X.getName(),
            Columns.WORD_Y.getName(),
            Columns.WORD_FONT_SIZE.getName(),
            Columns.WORD_WIDTH.getName(),
            Columns.CARD_ID.getName(),
            Columns.PHOTO_X.getName(),
            Columns.PHOTO_Y.getName(),
            Columns.PHOTO_W.getName(),
            Columns.PHOTO_H.getName(),
            Columns.INDEX.getName(),
            Columns.HEAD_PHOTO.getName(),
            Columns.PAGE_H.getName(),
            Columns.PAGE_W.getName(),
            Columns.HEAD_PHOTO_BG.getName(),
            Columns.WISH_WORD_LEGNTH.getName()
    };
    
    /** Columns which are exposed externally */
    public enum Columns implements ColumnMetadata {
        /**
         * Each constant pairs the SQL column name with its SQLite type keyword. The declaration
         * position is the column's index, so inserting or reordering constants shifts every later
         * index and must be matched in PROJECTION, createTable, getBulkInsertString and
         * bindValuesInBulkInsert.
         */
        ID("_id", "integer"),
        PAGE_ID("pageId", "integer"),
        ORIGINAL_URL("originalUrl", "text"),
        TYPE("type", "integer"),
        CREATE_TIME("createTime", "integer"),
        MODIFY_TIME("modifyTime", "integer"),
        STATUS("status", "integer"),
        CAN_CHANGE_PIC("canChangePic", "integer"),
        RECEIVER_BLUE_COLOR("receiverBlueColor", "integer"),
        RECEIVER_GREEN_COLOR("receiverGreenColor", "integer"),
        RECEIVER_RED_COLOR("receiverRedColor", "integer"),
        RECEIVER_X("receiverX", "integer"),
        RECEIVER_Y("receiverY", "integer"),
        SENDER_BLUE_COLOR("senderBlueColor", "integer"),
        SENDER_GREEN_COLOR("senderGreenColor", "integer"),
        SENDER_RED_COLOR("senderRedColor", "integer"),
        SENDER_X("senderX", "integer"),
        SENDER_Y("senderY", "integer"),
        FONT_SIZE("fontSize", "integer"),
        FONT_NAME("fontName", "text"),
        CAN_WRITE_WORD("canWriteWord", "integer"),
        WORD_BLUE_COLOR("wordBlueColor", "integer"),
        WORD_GREEN_COLOR("wordGreenColor", "integer"),
        WORD_RED_COLOR("wordRedColor", "integer"),
        WORD_X("wordX", "integer"),
        WORD_Y("wordY", "integer"),
        WORD_FONT_SIZE("wordFontSize", "integer"),
        WORD_WIDTH("wordWidth", "integer"),
        CARD_ID("cardId", "integer"),
        PHOTO_X("photoX", "integer"),
        PHOTO_Y("photoY", "integer"),
        PHOTO_W("photoW", "integer"),
        PHOTO_H("photoH", "integer"),
        /**
         * The column is stored as pageIndex, not under the constant's name; a bare index would be
         * the SQL keyword INDEX.
         */
        INDEX("pageIndex", "integer"),
        HEAD_PHOTO("headPhoto", "text"),
        PAGE_H("pageH", "integer"),
        PAGE_W("pageW", "integer"),
        HEAD_PHOTO_BG("headPhotoBg","text"),
        WISH_WORD_LEGNTH("wishWordLength","integer");
        

        /**
         * SQL column name used in every generated statement and in PROJECTION.
         */
        private final String mName;
        /**
         * SQLite type keyword written after the column name in CREATE TABLE.
         */
        private final String mType;

        Columns(String name, String type) {
            mName = name;
            mType = type;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getIndex() {
            // The ordinal, so ID is 0 and WISH_WORD_LEGNTH is 38; this equals a cursor column
            // position only for queries made with PROJECTION.
            return ordinal();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getName() {
            return mName;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getType() {
            return mType;
        }
    }

    /**
     * Creates the data table
     * 
     * @param db The database
     */
    public static void createTable(SQLiteDatabase db) {
        // Every column is declared with its enum type, and _id becomes the primary key through a
        // table constraint. No column has a NOT NULL or DEFAULT clause, so a column left out of an
        // insert stays null.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                + Columns.ID.getName() + " " + Columns.ID.getType() + ", "
                + Columns.PAGE_ID.getName() + " " + Columns.PAGE_ID.getType() + ", "
                + Columns.ORIGINAL_URL.getName() + " " + Columns.ORIGINAL_URL.getType() + ", "
                + Columns.TYPE.getName() + " " + Columns.TYPE.getType() + ", "
                + Columns.CREATE_TIME.getName() + " " + Columns.CREATE_TIME.getType() + ", "
                + Columns.MODIFY_TIME.getName() + " " + Columns.MODIFY_TIME.getType() + ", "
                + Columns.STATUS.getName() + " " + Columns.STATUS.getType() + ", "
                + Columns.CAN_CHANGE_PIC.getName() + " " + Columns.CAN_CHANGE_PIC.getType() + ", "
                + Columns.RECEIVER_BLUE_COLOR.getName() + " " + Columns.RECEIVER_BLUE_COLOR.getType() + ", "
                + Columns.RECEIVER_GREEN_COLOR.getName() + " " + Columns.RECEIVER_GREEN_COLOR.getType() + ", "
                + Columns.RECEIVER_RED_COLOR.getName() + " " + Columns.RECEIVER_RED_COLOR.getType() + ", "
                + Columns.RECEIVER_X.getName() + " " + Columns.RECEIVER_X.getType() + ", "
                + Columns.RECEIVER_Y.getName() + " " + Columns.RECEIVER_Y.getType() + ", "
                + Columns.SENDER_BLUE_COLOR.getName() + " " + Columns.SENDER_BLUE_COLOR.getType() + ", "
                + Columns.SENDER_GREEN_COLOR.getName() + " " + Columns.SENDER_GREEN_COLOR.getType() + ", "
                + Columns.SENDER_RED_COLOR.getName() + " " + Columns.SENDER_RED_COLOR.getType() + ", "
                + Columns.SENDER_X.getName() + " " + Columns.SENDER_X.getType() + ", "
                + Columns.SENDER_Y.getName() + " " + Columns.SENDER_Y.getType() + ", "
                + Columns.FONT_SIZE.getName() + " " + Columns.FONT_SIZE.getType() + ", "
                + Columns.FONT_NAME.getName() + " " + Columns.FONT_NAME.getType() + ", "
                + Columns.CAN_WRITE_WORD.getName() + " " + Columns.CAN_WRITE_WORD.getType() + ", "
                + Columns.WORD_BLUE_COLOR.getName() + " " + Columns.WORD_BLUE_COLOR.getType() + ", "
                + Columns.WORD_GREEN_COLOR.getName() + " " + Columns.WORD_GREEN_COLOR.getType() + ", "
                + Columns.WORD_RED_COLOR.getName() + " " + Columns.WORD_RED_COLOR.getType() + ", "
                + Columns.WORD_X.getName() + " " + Columns.WORD_X.getType() + ", "
                + Columns.WORD_Y.getName() + " " + Columns.WORD_Y.getType() + ", "
                + Columns.WORD_FONT_SIZE.getName() + " " + Columns.WORD_FONT_SIZE.getType() + ", "
                + Columns.WORD_WIDTH.getName() + " " + Columns.WORD_WIDTH.getType() + ", "
                + Columns.CARD_ID.getName() + " " + Columns.CARD_ID.getType() + ", "
                + Columns.PHOTO_X.getName() + " " + Columns.PHOTO_X.getType() + ", "
                + Columns.PHOTO_Y.getName() + " " + Columns.PHOTO_Y.getType() + ", "
                + Columns.PHOTO_W.getName() + " " + Columns.PHOTO_W.getType() + ", "
                + Columns.PHOTO_H.getName() + " " + Columns.PHOTO_H.getType() + ", "
                + Columns.INDEX.getName() + " " + Columns.INDEX.getType() + ", "
                + Columns.HEAD_PHOTO.getName() + " " + Columns.HEAD_PHOTO.getType() + ", "
                + Columns.PAGE_H.getName() + " " + Columns.PAGE_H.getType() + ", "
                + Columns.PAGE_W.getName() + " " + Columns.PAGE_W.getType() + ", "
                + Columns.HEAD_PHOTO_BG.getName() + " " + Columns.HEAD_PHOTO_BG.getType() + ", "
                + Columns.WISH_WORD_LEGNTH.getName() + " " + Columns.WISH_WORD_LEGNTH.getType() + ", "
                + "PRIMARY KEY (" + Columns.ID.getName()
                + "));");
        // Indexes pageId under a name built from the lowercased table name, here "dbpage_id", so
        // lookups by page id need not scan the whole table.
        db.execSQL("CREATE INDEX " + TABLE_NAME.toLowerCase()
                + "_id on " + TABLE_NAME + "("
                + Columns.PAGE_ID.getName() + ");");
    }

    /**
     * Upgrades the database tables
     * 
     * @param db The current database
     * @param oldVersion the old database version
     * @param newVersion the new database version
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Versions below 1 are rebuilt from scratch: the table and all its rows are dropped, then
        // recreated with the current schema. For example old 0 to new 1 rebuilds, old 1 to new 1
        // does nothing, and old 1 to new 2 reaches the exception below.
        if (oldVersion < 1) {
            Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to "
                    + newVersion + ", data will be lost!");
            // IF EXISTS lets the drop succeed even when the table was never created.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
            createTable(db);
        } else if (oldVersion != newVersion) {
            // Any change between two versions that are both 1 or above ends here, so the upgrade
            // stops with an exception.
            throw new IllegalStateException(
                    "Error upgrading the database to version " + newVersion);
        }
    }
    
    public static String getBulkInsertString() {
        // Names the columns in enum order. bindValuesInBulkInsert binds parameter 1 to _id and the
        // last parameter to wishWordLength, so the column list, the number of placeholders and the
        // binding order must change together.
        return "INSERT INTO " + DbPage.TABLE_NAME + " ( "
                + DbPage.Columns.ID.getName() + ", "
                + DbPage.Columns.PAGE_ID.getName() + ", "
                + DbPage.Columns.ORIGINAL_URL.getName() + ", "
                + DbPage.Columns.TYPE.getName() + ", "
                + DbPage.Columns.CREATE_TIME.getName() + ", "
                + DbPage.Columns.MODIFY_TIME.getName() + ", "
                + DbPage.Columns.STATUS.getName() + ", "
                + DbPage.Columns.CAN_CHANGE_PIC.getName() + ", "
                + DbPage.Columns.RECEIVER_BLUE_COLOR.getName() + ", "
                + DbPage.Columns.RECEIVER_GREEN_COLOR.getName() + ", "
                + DbPage.Columns.RECEIVER_RED_COLOR.getName() + ", "
                + DbPage.Columns.RECEIVER_X.getName() + ", "
                + DbPage.Columns.RECEIVER_Y.getName() + ", "
                + DbPage.Columns.SENDER_BLUE_COLOR.getName() + ", "
                + DbPage.Columns.SENDER_GREEN_COLOR.getName() + ", "
                + DbPage.Columns.SENDER_RED_COLOR.getName() + ", "
                + DbPage.Columns.SENDER_X.getName() + ", "
                + DbPage.Columns.SENDER_Y.getName() + ", "
                + DbPage.Columns.FONT_SIZE.getName() + ", "
                + DbPage.Columns.FONT_NAME.getName() + ", "
                + DbPage.Columns.CAN_WRITE_WORD.getName() + ", "
                + DbPage.Columns.WORD_BLUE_COLOR .getName() + ", "
                + DbPage.Columns.WORD_GREEN_COLOR.getName() + ", "
                + DbPage.Columns.WORD_RED_COLOR.getName() + ", "
                + DbPage.Columns.WORD_X.getName() + ", "
                + DbPage.Columns.WORD_Y.getName() + ", "
                + DbPage.Columns.WORD_FONT_SIZE.getName() + ", "
                + DbPage.Columns.WORD_WIDTH.getName() + ", "
                + DbPage.Columns.CARD_ID.getName() + ", "
                + DbPage.Columns.PHOTO_X.getName() + ", "
                + DbPage.Columns.PHOTO_Y.getName() + ", "
                + DbPage.Columns.PHOTO_W.getName() + ", "
                + DbPage.Columns.PHOTO_H.getName() + ", "
                + DbPage.Columns.INDEX.getName() + ", "
                + DbPage.Columns.HEAD_PHOTO.getName() + ", "
                + DbPage.Columns.PAGE_H.getName() + ", "
                + DbPage.Columns.PAGE_W.getName() + ", "    
                + DbPage.Columns.HEAD_PHOTO_BG.getName() + ", "  
                + DbPage.Columns.WISH_WORD_LEGNTH.getName()
                + " ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, "
                + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?,?)";
    }
    
    public static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
        // Statement parameters are numbered from 1. Each bind advances i, so the position of a
        // call, not the column name it reads, decides which placeholder it fills.
        int i = 1;
        // getAsLong and getAsInteger return null when a key is missing or its value can't be
        // converted. Unboxing that null for bindLong throws NullPointerException, so values must
        // hold every numeric column.
        stmt.bindLong(i++, values.getAsLong(DbPage.Columns.ID.getName()));// id
        stmt.bindLong(i++, values.getAsLong(DbPage.Columns.PAGE_ID.getName()));// page id
        // Text columns are handled differently: a missing or null value is replaced by an empty
        // string before binding, so the row stores "" instead of null.
        String str = values.getAsString(DbPage.Columns.ORIGINAL_URL.getName());
        if (str == null) {
            str = "";
        }
        stmt.bindString(i++, str);// url
        stmt.bindLong(i++, values.getAsInteger(DbPage.Columns.TYPE.getName()));// type
        // ID, PAGE_ID, CREATE_TIME, MODIFY_TIME and CARD_ID are read with getAsLong; the remaining
        // numeric columns go through getAsInteger and are widened to long by bindLong.
        long lValue = values.getAsLong(DbPage.Columns.CREATE_TIME.getName());
        stmt.bindLong(i++, lValue);// create time
        lValue = values.getAsLong(DbPage.Columns.MODIFY_TIME.getName());
        stmt.bindLong(i++, lValue);// modify time
        int iValue = values.getAsInteger(DbPage.Columns.STATUS.getName());
        stmt.bindLong(i++, iValue);
        stmt.bindLong(i++, values.getAsInteger(DbPage.Columns.CAN_CHANGE_PIC.getName()));
        stmt.bindLong(i++, values.getAsInteger(DbPage.Columns.RECEIVER_BLUE_COLOR.getName()));
        stmt.bindLong(i++, values.getAsInteger(DbPage.Columns.RECEIVER_GREEN_COLOR.getName()));
        stmt.bindLong(i++, values.getAsInteger(DbPage.Columns.RECEIVER_RED_COLOR.getName()));
        stmt.bindLong(i++, values.getAsInteger(DbPage.Columns.RECEIVER_X.getName()));
        stmt.bindLong(i++, values.getAsInteger(DbPage.Columns.RECEIVER_Y.getName()));
        stmt.bindDouble(i++, values.getAsInteger(DbPage.Columns.SENDER_BLUE_COLOR.getName()));
        stmt.bindLong(i++, values.getAsInteger(DbPage.Columns.SENDER_GREEN_COLOR.getName()));
        stmt.bindLong(i++, values.getAsInteger(DbPage.Columns.SENDER_RED_COLOR.getName()));
        stmt.bindLong(i++, values.getAsInteger(DbPage.Columns.SENDER_X.getName()));
        stmt.bindLong(i++, values.getAsInteger(DbPage.Columns.SENDER_Y.getName()));
        stmt.bindLong(i++, values.getAsInteger(DbPage.Columns.FONT_SIZE.getName()));
        // Same empty-string default as the URL, here for the font name.
        str = values.getAsString(DbPage.Columns.FONT_NAME.getName());
        if (str == null) {
            str = "";
        }
        stmt.bindString(i++, str);
        stmt.bindLong(i++, values.getAsInteger(DbPage.Columns.CAN_WRITE_WORD.getName()));
        stmt.bindLong(i++, values.getAsInteger(DbPage.Columns.WORD_BLUE_COLOR .getName()));
        stmt.bindLong(i++, values.getAsInteger(DbPage.Columns.WORD_GREEN_COLOR.getName()));
        stmt.bindLong(i++, values.getAsInteger(DbPage.Columns.WORD_RED_COLOR.getName()));
        stmt.bindLong(i++, values.getAsInteger(DbPage.Columns.WORD_X.getName()));
        stmt.bindLong(i++, values.getAsInteger(DbPage.Columns.WORD_Y.getName()));
        stmt.bindLong(i++, values.getAsInteger(DbPage.Columns.WORD_FONT_SIZE.getName()));
        stmt.bindLong(i++, values.getAsInteger(DbPage.Columns.WORD_WIDTH.getName()));
        stmt.bindLong(i++, values.getAsLong(DbPage.Columns.CARD_ID.getName()));
        stmt.bindLong(i++, values.getAsInteger(DbPage.Columns.PHOTO_X.getName()));
        stmt.bindLong(i++, values.getAsInteger(DbPage.Columns.PHOTO_Y.getName()));
        stmt.bindLong(i++, values.getAsInteger(DbPage.Columns.PHOTO_W.getName()));
        stmt.bindLong(i++, values.getAsInteger(DbPage.Columns.PHOTO_H.getName()));
        // Fills the pageIndex column, the 34th parameter.
        stmt.bindLong(i++, values.getAsInteger(DbPage.Columns.INDEX.getName()));
        str = values.getAsString(DbPage.Columns.HEAD_PHOTO.getName());
        if (str == null) {
            str = "";
        }
        stmt.bindString(i++, str);
        stmt.bindLong(i++, values.getAsInteger(DbPage.Columns.PAGE_H.getName()));
        stmt.bindLong(i++, values.getAsInteger(DbPage.Columns.PAGE_W.getName()));
        // The last text column, with the same empty-string default, precedes the final numeric
        // bind for wishWordLength.
        str = values.getAsString(DbPage.Columns.HEAD_PHOTO_BG.getName());
        if (str == null) {
            str = "";
        }
        stmt.bindString(i++, str);
        stmt.bindLong(i++, values.getAsInteger(DbPage.Columns.WISH_WORD_LEGNTH.getName()));
    }
}
