/*
 * Describes the SQLite table of holidays for the vCard content provider: its name, MIME types,
 * content URI, column list and the SQL to create, rebuild and bulk-fill it. The Columns enum is
 * the single source of column names and types, and PROJECTION, createTable, getBulkInsertString
 * and bindValuesInBulkInsert all list those columns in the same enum order. A caller
 * bulk-inserting rows compiles the string from getBulkInsertString once, then calls
 * bindValuesInBulkInsert for each ContentValues. The bind positions 1 to 12 assume that exact
 * column order. upgradeTable either rebuilds the table from scratch or rejects the version change.
 */
package com.talrivan.vcard.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import com.talrivan.vcard.data.provider.util.ColumnMetadata;

public class DbHoliday {


    
    public static final String TABLE_NAME = "t_holiday";
    /**
     * MIME type for a set of holiday rows, following the Android vnd.android.cursor.dir
     * convention; TYPE_ELEM_TYPE below is the matching single-row type.
     */
    public static final String TYPE_DIR_TYPE =
            "vnd.android.cursor.dir/vcarddb-dbholiday";
    public static final String TYPE_ELEM_TYPE =
            "vnd.android.cursor.item/vcarddb-dbholiday";
    private static final String TAG = DbHoliday.class.getSimpleName();
    /**
     * Appends the table name as a path segment to the provider's base URI, so the URI and the SQL
     * table share one name.
     */
    public static final Uri CONTENT_URI = Uri.parse(VCardContent.CONTENT_URI + "/" + TABLE_NAME);
    /**
     * Lists every column in enum declaration order, so a cursor queried with this projection has
     * each column at the index returned by Columns.getIndex; adding or reordering a column means
     * changing both.
     */
    public static final String[] PROJECTION = {Columns.ID.getName(),Columns.HOLIDAY_YEAR.getName(),Columns.HOLIDAY_MONTH.getName(),Columns.HOLIDAY_DAY.getName(),Columns.IS_LUNAR.getName(),Columns.CREATE_TIME.getName(),Columns.UPDATE_TIME.getName(),Columns.BEFORE_7_NOTIFY.getName(),Columns.BEFORE_3_NOTIFY.getName(),Columns.BEFORE_1_NOTIFY.getName(),Columns.BEFORE_0_NOTIFY.getName(),Columns.HOLIDAY_NAME.getName()};
    public enum Columns implements ColumnMetadata {
        
        
        ID("_id", "integer"),
        HOLIDAY_YEAR("holiday_year", "integer"),
        HOLIDAY_MONTH("holiday_month", "integer"),
        HOLIDAY_DAY("holiday_day", "integer"),
        IS_LUNAR("is_lunar", "integer"),
        CREATE_TIME("create_time", "integer"),
        UPDATE_TIME("update_time", "integer"),
        BEFORE_7_NOTIFY("before_seven_notify", "integer"),
        BEFORE_3_NOTIFY("before_three_notify", "integer"),
        BEFORE_1_NOTIFY("before_one_notify", "integer"),
        BEFORE_0_NOTIFY("before_zero_notify", "integer"),
        HOLIDAY_NAME("holiday_name", "text");
        private final String mName;
        private final String mType;

        Columns(String name, String type) {
            mName = name;
            mType = type;
        }

        /**
         * Returns the enum ordinal, which equals the column's position only for cursors built with
         * PROJECTION; for example, HOLIDAY_NAME gives 11.
         */
        public int getIndex() {
            return ordinal();
        }

        @Override
        public String getName() {
            return mName;
        }

        public String getType() {
            return mType;
        }
    }

    private DbHoliday() {
        // This class cannot be instantiated
    }

    /**
     * Creates the underlying database table
     */
    public static void createTable(SQLiteDatabase db) {
        // Produces one statement of the form CREATE TABLE t_holiday (_id integer, holiday_year
        // integer, ..., holiday_name text, PRIMARY KEY (_id)); there is no IF NOT EXISTS, so
        // running it when the table already exists makes execSQL throw.
        StringBuilder builder = new StringBuilder("CREATE TABLE ");
        builder.append(TABLE_NAME);
        builder.append(" (").append(Columns.ID.getName()).append(" ").append(Columns.ID.getType());
        builder.append(", ").append(Columns.HOLIDAY_YEAR.getName()).append(" ").append(Columns.HOLIDAY_YEAR.getType());
        builder.append(", ").append(Columns.HOLIDAY_MONTH.getName()).append(" ").append(Columns.HOLIDAY_MONTH.getType());
        builder.append(", ").append(Columns.HOLIDAY_DAY.getName()).append(" ").append(Columns.HOLIDAY_DAY.getType());
        builder.append(", ").append(Columns.IS_LUNAR.getName()).append(" ").append(Columns.IS_LUNAR.getType());
        builder.append(", ").append(Columns.CREATE_TIME.getName()).append(" ").append(Columns.CREATE_TIME.getType());
        builder.append(", ").append(Columns.UPDATE_TIME.getName()).append(" ").append(Columns.UPDATE_TIME.getType());
        builder.append(", ").append(Columns.BEFORE_7_NOTIFY.getName()).append(" ").append(Columns.BEFORE_7_NOTIFY.getType());
        builder.append(", ").append(Columns.BEFORE_3_NOTIFY.getName()).append(" ").append(Columns.BEFORE_3_NOTIFY.getType());
        builder.append(", ").append(Columns.BEFORE_1_NOTIFY.getName()).append(" ").append(Columns.BEFORE_1_NOTIFY.getType());
        builder.append(", ").append(Columns.BEFORE_0_NOTIFY.getName()).append(" ").append(Columns.BEFORE_0_NOTIFY.getType());
        builder.append(", ").append(Columns.HOLIDAY_NAME.getName()).append(" ").append(Columns.HOLIDAY_NAME.getType());

        builder.append(", PRIMARY KEY (").append(Columns.ID.getName()).append(")");
        builder.append(");");

        db.execSQL(builder.toString());
    }

    /**
     * Upgrade the correct version of the table based on oldVersion and
     * newVersion
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any old version below 1 drops the table and rebuilds it empty, so going from oldVersion
        // 0 to newVersion 2 loses all rows; the return skips the version check below.
        if (oldVersion < 1) {
           Log.i(TAG, "Upgrading from version " + oldVersion + " to " +
                               newVersion + ", data will be lost!");

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
            createTable(db);
            return;
        }

        // Equal versions leave the table untouched, while any other pair, such as 1 to 2, throws,
        // because no step-by-step migration is defined here.
        if (oldVersion != newVersion) {
            throw new IllegalStateException("Error upgrading the database to version " +
                    newVersion);
        }
    }

    /**
     * Builds an INSERT with twelve ? placeholders in enum column order, to be compiled into a
     * SQLiteStatement and reused for every row that bindValuesInBulkInsert fills.
     */
    public static String getBulkInsertString() {
        StringBuilder builder = new StringBuilder();
        builder.append("INSERT INTO ");
        builder.append(DbHoliday.TABLE_NAME);
        builder.append(" ( ").append(Columns.ID.getName()).append(", ").append(Columns.HOLIDAY_YEAR.getName()).append(", ").append(Columns.HOLIDAY_MONTH.getName()).append(", ").append(Columns.HOLIDAY_DAY.getName()).append(", ").append(Columns.IS_LUNAR.getName()).append(", ").append(Columns.CREATE_TIME.getName()).append(", ").append(Columns.UPDATE_TIME.getName()).append(", ").append(Columns.BEFORE_7_NOTIFY.getName()).append(", ").append(Columns.BEFORE_3_NOTIFY.getName()).append(", ").append(Columns.BEFORE_1_NOTIFY.getName()).append(", ").append(Columns.BEFORE_0_NOTIFY.getName()).append(", ").append(Columns.HOLIDAY_NAME.getName()).append(" ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        return builder.toString();
    }

    public static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
        // Positions 1 to 12 must match the column order in getBulkInsertString. Every numeric key
        // must be present in values: a missing or unconvertible entry makes getAsLong or
        // getAsInteger return null, and unboxing it throws NullPointerException.
        stmt.bindLong(1, values.getAsLong(Columns.ID.getName()));
        stmt.bindLong(2, values.getAsInteger(Columns.HOLIDAY_YEAR.getName()));
        stmt.bindLong(3, values.getAsInteger(Columns.HOLIDAY_MONTH.getName()));
        stmt.bindLong(4, values.getAsInteger(Columns.HOLIDAY_DAY.getName()));
        stmt.bindLong(5, values.getAsInteger(Columns.IS_LUNAR.getName()));
        stmt.bindLong(6, values.getAsLong(Columns.CREATE_TIME.getName()));
        stmt.bindLong(7, values.getAsLong(Columns.UPDATE_TIME.getName()));
        stmt.bindLong(8, values.getAsLong(Columns.BEFORE_7_NOTIFY.getName()));
        stmt.bindLong(9, values.getAsLong(Columns.BEFORE_3_NOTIFY.getName()));
        stmt.bindLong(10, values.getAsLong(Columns.BEFORE_1_NOTIFY.getName()));
        stmt.bindLong(11, values.getAsLong(Columns.BEFORE_0_NOTIFY.getName()));
        // A missing or null name is stored as an empty string rather than SQL NULL.
        String holidayName = values.getAsString(Columns.HOLIDAY_NAME.getName());
        stmt.bindString(12, holidayName == null ? "" : holidayName);

    }
}
