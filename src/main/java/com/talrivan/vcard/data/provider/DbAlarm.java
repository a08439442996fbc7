/*
 * Defines the t_notification SQLite table and the SQL that creates, rebuilds and bulk-fills it.
 * The table has sixteen integer columns and two text columns. The Columns enum drives everything:
 * createTable, PROJECTION, getBulkInsertString and bindValuesInBulkInsert list the 18 columns in
 * ordinal order. getIndex is therefore both the cursor position under PROJECTION and the
 * placeholder number minus one. bindValuesInBulkInsert fills a SQLiteStatement compiled from
 * getBulkInsertString with one ContentValues row per call.
 */
package com.talrivan.vcard.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import com.talrivan.vcard.data.provider.util.ColumnMetadata;

public class DbAlarm
{
    private static final String TAG = DbAlarm.class.getSimpleName();

    public static final String TABLE_NAME = "t_notification";
    /**
     * Content URI for the whole table: the provider's base URI with the table name appended as one
     * more path segment.
     */
    public static final Uri CONTENT_URI = Uri.parse(VCardContent.CONTENT_URI + "/" + TABLE_NAME);

    /**
     * MIME type for a result of many rows; TYPE_ELEM_TYPE is the single-row form, following
     * Android's cursor.dir and cursor.item convention.
     */
    public static final String TYPE_DIR_TYPE = "vnd.android.cursor.dir/vcarddb-dbalarm";
    public static final String TYPE_ELEM_TYPE = "vnd.android.cursor.item/vcarddb-dbalarm";

    /**
     * Eighteen names in ordinal order, so under this projection TITLE is cursor column 16 and NOTE
     * is 17.
     */
    public static final String[] PROJECTION = {
            Columns.ID.getName(),
            Columns.USER_ID.getName(),
            Columns.NOTIFY_TYPE.getName(),
            Columns.NOTIFY_YEAR.getName(),
            Columns.NOTIFY_MONTH.getName(),
            Columns.NOTIFY_DAY.getName(),
            Columns.IS_LEAP.getName(),
            Columns.IS_LUNAR.getName(),
            Columns.IS_RECYCLE.getName(),
            Columns.CREATE_TIME.getName(),
            Columns.UPDATE_TIME.getName(),
            Columns.BEFORE_7_NOTIFY.getName(),
            Columns.BEFORE_3_NOTIFY.getName(),
            Columns.BEFORE_1_NOTIFY.getName(),
            Columns.BEFORE_0_NOTIFY.getName(),
            Columns.IS_TOP.getName(),
            Columns.TITLE.getName(),
            Columns.NOTE.getName()};

    /**
     * Private so the class is used only through its static members.
     */
    private DbAlarm()
    {
    }

    /**
     * Uses no IF NOT EXISTS and creates no secondary index. A second call on an existing table
     * throws, which is why upgradeTable drops first. _id is the only key, so many rows may share
     * one user_id.
     */
    public static void createTable(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE "+ TABLE_NAME +" (" +
                Columns.ID.getName() + " " + Columns.ID.getType() + ", " +
                Columns.USER_ID.getName() + " " + Columns.USER_ID.getType() + ", " +
                Columns.NOTIFY_TYPE.getName() + " " + Columns.NOTIFY_TYPE.getType() + ", " +
                Columns.NOTIFY_YEAR.getName() + " "+Columns.NOTIFY_YEAR.getType() + ", " +
                Columns.NOTIFY_MONTH.getName() + " "+Columns.NOTIFY_MONTH.getType() + ", " +
                Columns.NOTIFY_DAY.getName() + " " + Columns.NOTIFY_DAY.getType() + ", " +
                Columns.IS_LEAP.getName() + " " + Columns.IS_LEAP.getType() + ", " +
                Columns.IS_LUNAR.getName() + " " + Columns.IS_LUNAR.getType() + ", " +
                Columns.IS_RECYCLE.getName() + " " + Columns.IS_RECYCLE.getType() + ", " +
                Columns.CREATE_TIME.getName() + " " + Columns.CREATE_TIME.getType() + ", " +
                Columns.UPDATE_TIME.getName() + " " + Columns.UPDATE_TIME.getType() + ", " +
                Columns.BEFORE_7_NOTIFY.getName() + " " + Columns.BEFORE_7_NOTIFY.getType() + ", " +
                Columns.BEFORE_3_NOTIFY.getName() + " " + Columns.BEFORE_3_NOTIFY.getType() + ", " +
                Columns.BEFORE_1_NOTIFY.getName() + " " + Columns.BEFORE_1_NOTIFY.getType() + ", " +
                Columns.BEFORE_0_NOTIFY.getName() + " " + Columns.BEFORE_0_NOTIFY.getType() + ", " +
                Columns.IS_TOP.getName() + " " + Columns.IS_TOP.getType() + ", " +
                Columns.TITLE.getName() + " " + Columns.TITLE.getType() + ", " +
                Columns.NOTE.getName() + " " + Columns.NOTE.getType()  +
                ", PRIMARY KEY ("+Columns.ID.getName()+"));");
    }

    /**
     * Only an old version below 1 is rebuilt. Equal versions are a no-op, and any other pair
     * throws IllegalStateException, so a schema change needs a new branch before the version
     * number moves.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        if (oldVersion < 1)
        {
            Log.i(TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
            
            // Existing rows go with the table; nothing is copied into the recreated one.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
            createTable(db);
        }
        else if (oldVersion != newVersion)
        {
            throw new IllegalStateException("Error upgrading the database to version " + newVersion);
        }
    }

    /**
     * Eighteen placeholders match eighteen column names. Their count and order must stay in step
     * with bindValuesInBulkInsert, which binds exactly indices 1 to 18.
     */
    public static String getBulkInsertString()
    {
        return "INSERT INTO "+ TABLE_NAME +" ( " +
                Columns.ID.getName() + ", " +
                Columns.USER_ID.getName() + ", " +
                Columns.NOTIFY_TYPE.getName() + ", " +
                Columns.NOTIFY_YEAR.getName() + ", " +
                Columns.NOTIFY_MONTH.getName() + ", " +
                Columns.NOTIFY_DAY.getName() + ", " +
                Columns.IS_LEAP.getName() + ", " +
                Columns.IS_LUNAR.getName() + ", " +
                Columns.IS_RECYCLE.getName() + ", " +
                Columns.CREATE_TIME.getName() + ", " +
                Columns.UPDATE_TIME.getName() + ", " +
                Columns.BEFORE_7_NOTIFY.getName() + ", " +
                Columns.BEFORE_3_NOTIFY.getName() + ", " +
                Columns.BEFORE_1_NOTIFY.getName() + ", " +
                Columns.BEFORE_0_NOTIFY.getName() + ", " +
                Columns.IS_TOP.getName() + ", " +
                Columns.TITLE.getName() + ", " +
                Columns.NOTE.getName() + " ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    }

    /**
     * Binds one row into placeholders 1 to 18 in enum order. All sixteen numeric keys must be
     * present and convertible, because a null from getAsLong or getAsInteger is unboxed and throws
     * NullPointerException.
     */
    public static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values)
    {
        int index = 1;
        //Bind values starting from 1
        String s;
        // Index 1 is _id; a row repeating an existing id breaks the primary key when the statement
        // runs.
        stmt.bindLong(index++, values.getAsLong(Columns.ID.getName()));
        stmt.bindLong(index++, values.getAsLong(Columns.USER_ID.getName()));
        // The fields from notify_type through is_recycle, and is_top below, are read as Integer
        // and widened to long.
        stmt.bindLong(index++, values.getAsInteger(Columns.NOTIFY_TYPE.getName()));
        stmt.bindLong(index++, values.getAsInteger(Columns.NOTIFY_YEAR.getName()));
        stmt.bindLong(index++, values.getAsInteger(Columns.NOTIFY_MONTH.getName()));
        stmt.bindLong(index++, values.getAsInteger(Columns.NOTIFY_DAY.getName()));
        stmt.bindLong(index++, values.getAsInteger(Columns.IS_LEAP.getName()));
        stmt.bindLong(index++, values.getAsInteger(Columns.IS_LUNAR.getName()));
        stmt.bindLong(index++, values.getAsInteger(Columns.IS_RECYCLE.getName()));
        // The timestamp and before_* fields are read as Long, so they keep the full 64-bit width.
        stmt.bindLong(index++, values.getAsLong(Columns.CREATE_TIME.getName()));
        stmt.bindLong(index++, values.getAsLong(Columns.UPDATE_TIME.getName()));
        stmt.bindLong(index++, values.getAsLong(Columns.BEFORE_7_NOTIFY.getName()));
        stmt.bindLong(index++, values.getAsLong(Columns.BEFORE_3_NOTIFY.getName()));
        stmt.bindLong(index++, values.getAsLong(Columns.BEFORE_1_NOTIFY.getName()));
        stmt.bindLong(index++, values.getAsLong(Columns.BEFORE_0_NOTIFY.getName()));
        stmt.bindLong(index++, values.getAsInteger(Columns.IS_TOP.getName()));
        // Only title and note are text; a missing value is bound as an empty string rather than
        // NULL.
        s = values.getAsString(Columns.TITLE.getName());
        stmt.bindString(index++, s == null ? "" : s);
        s = values.getAsString(Columns.NOTE.getName());
        // Eighteenth and last placeholder; index ends at 19 and is not used again.
        stmt.bindString(index++, s == null ? "" : s);
    }

    /**
     * getIndex returns the ordinal, and the trailing numbers mirror it. Moving or inserting a
     * constant changes the position of every later column for all callers of getIndex.
     */
    public static enum Columns implements ColumnMetadata
    {
        ID("_id", "integer"),                                      // 0
        USER_ID("user_id", "integer"),                           // 1
        NOTIFY_TYPE("notify_type", "integer"),                     // 2
        NOTIFY_YEAR("notify_year", "integer"),                     // 3
        NOTIFY_MONTH("notify_month", "integer"),                    // 4
        NOTIFY_DAY("notify_day", "integer"),                      // 5
        IS_LEAP("is_leap", "integer"),                            // 6
        IS_LUNAR("is_lunar", "integer"),                        // 7
        IS_RECYCLE("is_recycle", "integer"),                       // 8
        CREATE_TIME("create_time", "integer"),                     // 9
        UPDATE_TIME("update_time", "integer"),                     // 10
        BEFORE_7_NOTIFY("before_seven_notify", "integer"),     // 11
        BEFORE_3_NOTIFY("before_three_notify", "integer"),      // 12
        BEFORE_1_NOTIFY("before_one_notify", "integer"),         // 13
        BEFORE_0_NOTIFY("before_zero_notify", "integer"),        // 14
        IS_TOP("is_top","integer"),                              // 15
        TITLE("title", "text"),                     // 16
        NOTE("note", "text");                        // 17

        /**
         * Column name as written into the SQL, and its SQLite type keyword, "integer" or "text".
         */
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
