/*
 * Defines the SQLite table of send modes for the content provider: six columns, the provider URI
 * and MIME types, and the SQL to create, rebuild and bulk-fill the table. It follows the same
 * pattern as the page table. The order of Columns is repeated in PROJECTION, the CREATE TABLE
 * text, the INSERT column list and the binding order, and these must stay aligned.
 * getBulkInsertString yields a six-placeholder INSERT that bindValuesInBulkInsert fills for one
 * row of ContentValues.
 */
package com.talrivan.vcard.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import com.talrivan.vcard.data.provider.util.ColumnMetadata;

public class DbSendMode {
    /**
     * Tag for the data-loss notice that upgradeTable logs before it drops the table.
     */
    private static final String LOG_TAG = DbSendMode.class.getSimpleName();
    /** Table name */
    public static final String TABLE_NAME = "dbSendMode";
    
    /** This class cannot be instantiated */
    private DbSendMode() {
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
            Columns.SEND_MODE_ID.getName(), 
            Columns.SEND_MODE_NAME.getName(),
            Columns.CREATE_TIME.getName(),
            Columns.MODIFY_TIME.getName(),
            Columns.STATUS.getName() };
    
    /** Columns which are exposed externally */
    public enum Columns implements ColumnMetadata {
        /**
         * Ordinals 0 to 5 equal cursor positions for queries using PROJECTION; SEND_MODE_NAME is
         * stored under the column name modeName.
         */
        ID("_id", "integer"),
        SEND_MODE_ID("sendModeId", "integer"),
        SEND_MODE_NAME("modeName", "text"),
        CREATE_TIME("createTime", "integer"),
        MODIFY_TIME("modifyTime", "integer"),
        STATUS("status", "integer");
        

        private final String mName;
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
        // Declares the six columns with their enum types, with _id as primary key through a table
        // constraint and no NOT NULL or DEFAULT clauses.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                + Columns.ID.getName() + " " + Columns.ID.getType() + ", "
                + Columns.SEND_MODE_ID.getName() + " " + Columns.SEND_MODE_ID.getType() + ", "
                + Columns.SEND_MODE_NAME.getName() + " " + Columns.SEND_MODE_NAME.getType() + ", "
                + Columns.CREATE_TIME.getName() + " " + Columns.CREATE_TIME.getType() + ", "
                + Columns.MODIFY_TIME.getName() + " " + Columns.MODIFY_TIME.getType() + ", "
                + Columns.STATUS.getName() + " " + Columns.STATUS.getType() + ", "
                + "PRIMARY KEY (" + Columns.ID.getName()
                + "));");
        // Indexes sendModeId under the name "dbsendmode_id", which differs from the page table's
        // "dbpage_id"; both live in the same database.
        db.execSQL("CREATE INDEX " + TABLE_NAME.toLowerCase()
                + "_id on " + TABLE_NAME + "("
                + Columns.SEND_MODE_ID.getName() + ");");
    }

    /**
     * Upgrades the database tables
     * 
     * @param db The current database
     * @param oldVersion the old database version
     * @param newVersion the new database version
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Same rule as the page table: versions below 1 drop and recreate the table and lose its
        // rows, equal versions of 1 or more leave it as it is, and any other change throws.
        if (oldVersion < 1) {
            Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to "
                    + newVersion + ", data will be lost!");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
            createTable(db);
        } else if (oldVersion != newVersion) {
            throw new IllegalStateException(
                    "Error upgrading the database to version " + newVersion);
        }
    }
    
    public static String getBulkInsertString() {
        // Six columns in enum order, matched one for one by the six placeholders and by the bind
        // order in bindValuesInBulkInsert.
        return "INSERT INTO " + DbSendMode.TABLE_NAME + " ( "
                + DbSendMode.Columns.ID.getName() + ", "
                + DbSendMode.Columns.SEND_MODE_ID.getName() + ", "
                + DbSendMode.Columns.SEND_MODE_NAME.getName() + ", "
                + DbSendMode.Columns.CREATE_TIME.getName() + ", "
                + DbSendMode.Columns.MODIFY_TIME.getName() + ", "
                + DbSendMode.Columns.STATUS.getName()
                + " ) VALUES (?, ?, ?, ?, ?, ?)";
    }
    
    public static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
        int i =1;
        // Parameters start at 1. A missing or unconvertible numeric value makes getAsLong or
        // getAsInteger return null, and unboxing it throws NullPointerException, so values must
        // hold every numeric key.
        stmt.bindLong(i++, values.getAsLong(DbSendMode.Columns.ID.getName()));//id
        stmt.bindLong(i++, values.getAsLong(DbSendMode.Columns.SEND_MODE_ID.getName()));//modeId
        // A missing or null mode name is stored as an empty string rather than null.
        String str = values.getAsString(DbSendMode.Columns.SEND_MODE_NAME.getName());//modeName
        if (str == null) {
            str = "";
        }
        stmt.bindString(i++, str);
        long lValue = values.getAsLong(DbSendMode.Columns.CREATE_TIME.getName());// create time
        stmt.bindLong(i++, lValue);
        lValue = values.getAsLong(DbSendMode.Columns.MODIFY_TIME.getName());// modify time
        stmt.bindLong(i++, lValue);
        int iValue = values.getAsInteger(DbSendMode.Columns.STATUS.getName());// status
        stmt.bindLong(i++, iValue);
    }
}
