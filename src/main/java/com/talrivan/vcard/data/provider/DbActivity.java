/*
 * Defines the dbActivity SQLite table and the SQL that creates, rebuilds and bulk-fills it. The
 * Columns enum is the one list of names and types. createTable, PROJECTION, getBulkInsertString
 * and bindValuesInBulkInsert all walk it in ordinal order. A column's getIndex is therefore both
 * its cursor position under PROJECTION and its insert placeholder number minus one.
 * bindValuesInBulkInsert fills a SQLiteStatement compiled from getBulkInsertString with one
 * ContentValues row per call.
 */
package com.talrivan.vcard.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import com.talrivan.vcard.data.provider.util.ColumnMetadata;

public class DbActivity
{
    private static final String LOG_TAG = DbActivity.class.getSimpleName();

    public static final String TABLE_NAME = "dbActivity";
    /**
     * Content URI for the whole table: the provider's base URI with the table name appended as one
     * more path segment.
     */
    public static final Uri CONTENT_URI = Uri.parse(VCardContent.CONTENT_URI + "/" + TABLE_NAME);

    /**
     * MIME type for a result of many rows; TYPE_ELEM_TYPE below is the single-row form, following
     * Android's cursor.dir and cursor.item convention.
     */
    public static final String TYPE_DIR_TYPE = "vnd.android.cursor.dir/vcarddb-dbactivity";
    public static final String TYPE_ELEM_TYPE = "vnd.android.cursor.item/vcarddb-dbactivity";

    /**
     * Listed in enum ordinal order, so a cursor opened with this projection holds each column at
     * its getIndex position, e.g. STATUS at 5. Reordering either this array or the enum breaks
     * that match.
     */
    public static final String[] PROJECTION = {
            Columns.ID.getName(), Columns.ACTIVITY_ID.getName(), Columns.ACTIVITY_NAME.getName(), Columns.ACTIVITY_DESCRIPTION.getName(),
            Columns.CREATE_TIME.getName(), Columns.STATUS.getName(), Columns.ACTIVITY_IMAGE.getName(), Columns.REDIRECT_URL.getName(),
            Columns.REWARD.getName(), Columns.PARAM_VALUE.getName(), Columns.PARAM_NAME.getName(), Columns.MODIFY_TIME.getName()};

    /**
     * Private so the class is used only through its static members.
     */
    private DbActivity()
    {
    }

    /**
     * Uses CREATE TABLE without IF NOT EXISTS, so calling it while the table exists throws, which
     * is why upgradeTable drops first. Each column is written as name then type, e.g. "actName
     * text".
     */
    public static void createTable(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE "+ TABLE_NAME +" (" +
                Columns.ID.getName() + " " + Columns.ID.getType() + ", " +
                Columns.ACTIVITY_ID.getName() + " " + Columns.ACTIVITY_ID.getType() + ", " +
                Columns.ACTIVITY_NAME.getName() + " " + Columns.ACTIVITY_NAME.getType() + ", " +
                Columns.ACTIVITY_DESCRIPTION.getName() + " "+Columns.ACTIVITY_DESCRIPTION.getType() + ", " +
                Columns.CREATE_TIME.getName() + " "+Columns.CREATE_TIME.getType() + ", " +
                Columns.STATUS.getName() + " " + Columns.STATUS.getType() + ", " +
                Columns.ACTIVITY_IMAGE.getName() + " "+Columns.ACTIVITY_IMAGE.getType() + ", " +
                Columns.REDIRECT_URL.getName() + " " + Columns.REDIRECT_URL.getType() + ", " +
                Columns.REWARD.getName() + " " + Columns.REWARD.getType() + ", " +
                Columns.PARAM_VALUE.getName() + " " + Columns.PARAM_VALUE.getType() + ", " +
                Columns.PARAM_NAME.getName() + " " + Columns.PARAM_NAME.getType() + ", " +
                Columns.MODIFY_TIME.getName() + " " + Columns.MODIFY_TIME.getType()  +
                ", PRIMARY KEY ("+Columns.ID.getName()+"));");
        // Non-unique index on actId, so several rows may share an activity id while lookups by it
        // avoid a full scan. Dropping the table also drops this index, which lets a rebuild reuse
        // the fixed name.
        db.execSQL("CREATE INDEX dbactivity_id on " +TABLE_NAME +"("+ Columns.ACTIVITY_ID.getName() +");");
    }

    /**
     * Only an old version below 1 is rebuilt, by dropping the table and recreating it empty. Equal
     * versions do nothing. Any other pair, e.g. 1 to 2 or 2 to 1, throws IllegalStateException, so
     * a new schema version needs its own branch here.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        if (oldVersion < 1)
        {
            Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
            
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
            createTable(db);
        }
        else if (oldVersion != newVersion)
        {
            throw new IllegalStateException("Error upgrading the database to version " + newVersion);
        }
    }

    /**
     * Twelve column names and twelve placeholders in enum order. Adding a column means extending
     * this list, the placeholders and the binder together.
     */
    public static String getBulkInsertString()
    {
        return "INSERT INTO "+ TABLE_NAME +" ( " +
                Columns.ID.getName() + ", " +
                Columns.ACTIVITY_ID.getName() + ", " +
                Columns.ACTIVITY_NAME.getName() + ", " +
                Columns.ACTIVITY_DESCRIPTION.getName() + ", " +
                Columns.CREATE_TIME.getName() + ", " +
                Columns.STATUS.getName() + ", " +
                Columns.ACTIVITY_IMAGE.getName() + ", " +
                Columns.REDIRECT_URL.getName() + ", " +
                Columns.REWARD.getName() + ", " +
                Columns.PARAM_VALUE.getName() + ", " +
                Columns.PARAM_NAME.getName() + ", " +
                Columns.MODIFY_TIME.getName() + " ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    }

    /**
     * Placeholders are 1-based, so index runs from 1 to 12 and equals getIndex() + 1. The six
     * numeric keys must be present and convertible. Otherwise ContentValues returns null, and
     * unboxing that null for bindLong throws NullPointerException.
     */
    public static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values)
    {
        int index = 1;
        //Bind values, starting from 1
        stmt.bindLong(index++, values.getAsLong(Columns.ID.getName()));
        stmt.bindLong(index++, values.getAsLong(Columns.ACTIVITY_ID.getName()));
        String s = values.getAsString(Columns.ACTIVITY_NAME.getName());
        // Missing text is bound as an empty string, never SQL NULL; the same rule holds for every
        // text column below.
        stmt.bindString(index++, s == null ? "" : s);
        s = values.getAsString(Columns.ACTIVITY_DESCRIPTION.getName());
        stmt.bindString(index++, s == null ? "" : s);
        stmt.bindLong(index++, values.getAsLong(Columns.CREATE_TIME.getName()));
        // STATUS, and REWARD below, are read as Integer and widened to long by bindLong.
        stmt.bindLong(index++, values.getAsInteger(Columns.STATUS.getName()));
        s = values.getAsString(Columns.ACTIVITY_IMAGE.getName());
        stmt.bindString(index++, s == null ? "" : s);
        s = values.getAsString(Columns.REDIRECT_URL.getName());
        stmt.bindString(index++, s == null ? "" : s);
        stmt.bindLong(index++, values.getAsInteger(Columns.REWARD.getName()));
        s = values.getAsString(Columns.PARAM_VALUE.getName());
        stmt.bindString(index++, s == null ? "" : s);
        s = values.getAsString(Columns.PARAM_NAME.getName());
        stmt.bindString(index++, s == null ? "" : s);
        // Twelfth and last placeholder; index ends at 13 and is not used again.
        stmt.bindLong(index++, values.getAsLong(Columns.MODIFY_TIME.getName()));
    }

    /**
     * Each constant's ordinal is its column position, and getIndex returns it. Inserting a
     * constant in the middle shifts the index of every later column.
     */
    public static enum Columns implements ColumnMetadata
    {
        ID("_id", "integer"),                                     // 0
        ACTIVITY_ID("actId", "integer"),                          // 1
        ACTIVITY_NAME("actName", "text"),                         // 2
        ACTIVITY_DESCRIPTION("actDesc", "text"),                  // 3
        CREATE_TIME("createTime", "integer"),                     // 4
        STATUS("status", "integer"),                              // 5
        ACTIVITY_IMAGE("actImage", "text"),                       // 6
        REDIRECT_URL("redirectUrl", "text"),                      // 7
        REWARD("actReward", "integer"),                           // 8
        PARAM_VALUE("paramValue", "text"),                        // 9
        PARAM_NAME("paramName", "text"),                          // 10
        MODIFY_TIME("modifyTime", "integer");                     // 11

        private final String mName;
        private final String mType;

        private Columns(String name, String type)
        {
            mName = name;
            mType = type;
        }

        @Override
        public int getIndex()
        {
            return this.ordinal();
        }

        @Override
        public String getName()
        {
            return mName;
        }

        @Override
        public String getType()
        {
            return mType;
        }
    }
}
