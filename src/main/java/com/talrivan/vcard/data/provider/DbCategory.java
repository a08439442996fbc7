/*
 * Describes the dbCategory SQLite table and supplies the statements that create, upgrade and
 * bulk-fill it. createTable builds the table with a primary key on _id and an index on categoryId.
 * upgradeTable rebuilds the table only when the old version is below 1. getBulkInsertString and
 * bindValuesInBulkInsert must be used together: the first gives a prepared INSERT with eight
 * placeholders, and the second fills them from a ContentValues row in the same column order. The
 * Columns enum supplies every column name and type used in these statements, and PROJECTION lists
 * the columns in enum order so getIndex matches cursor positions for that projection.
 */
package com.talrivan.vcard.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import com.talrivan.vcard.data.provider.util.ColumnMetadata;

/**
 * Columns for the main data table
 */
@SuppressWarnings("unused")
public class DbCategory {

    /**
     * Log tag taken from the simple class name, "DbCategory", and used by upgradeTable.
     */
    private static final String LOG_TAG = DbCategory.class.getSimpleName();
    
    /**
     * The table name
     */
    public static final String TABLE_NAME = "dbCategory";

    /**
     * MIME types in Android's cursor convention: the dir form describes a set of category rows and
     * the item form a single row.
     */
    public static final String TYPE_DIR_TYPE = "vnd.android.cursor.dir/vcarddb-dbcategory";
    public static final String TYPE_ELEM_TYPE = "vnd.android.cursor.item/vcarddb-dbcategory";

    /**
     * The URI for this table is the provider's base content URI with "/dbCategory" appended, so
     * the path segment equals the table name.
     */
    public static final Uri CONTENT_URI = Uri.parse(VCardContent.CONTENT_URI + "/" + TABLE_NAME);

    /**
     * This utility class cannot be instantiated
     */
    private DbCategory() {}


    /**
     * Create the table and necessary indexes
     * @param db the database
     */
    public static void createTable(SQLiteDatabase db) {
        // Each column is emitted as "name type" in a fixed order, giving "CREATE TABLE dbCategory
        // (_id integer, categoryId integer, categoryName text, sumary text, createTime integer,
        // modifyTime integer, status integer, categoryImage text, PRIMARY KEY (_id));".
        final StringBuilder s = new StringBuilder();
        s.append("CREATE TABLE ");
        s.append(TABLE_NAME);
        s.append(" (");
        s.append(Columns.ID.getName());
        s.append(" ");
        s.append(Columns.ID.getType());
        s.append(", ");
        s.append(Columns.CATEGORY_ID.getName());
        s.append(" ");
        s.append(Columns.CATEGORY_ID.getType());
        s.append(", ");
        s.append(Columns.CATEGORY_NAME.getName());
        s.append(" ");
        s.append(Columns.CATEGORY_NAME.getType());
        s.append(", ");
        s.append(Columns.SUMARY.getName());
        s.append(" ");
        s.append(Columns.SUMARY.getType());
        s.append(", ");
        s.append(Columns.CREATE_TIME.getName());
        s.append(" ");
        s.append(Columns.CREATE_TIME.getType());
        s.append(", ");
        s.append(Columns.MODIFY_TIME.getName());
        s.append(" ");
        s.append(Columns.MODIFY_TIME.getType());
        s.append(", ");
        s.append(Columns.STATUS.getName());
        s.append(" ");
        s.append(Columns.STATUS.getType());
        s.append(", ");
        s.append(Columns.CATEGORY_IMAGE.getName());
        s.append(" ");
        s.append(Columns.CATEGORY_IMAGE.getType());
        s.append(", PRIMARY KEY ("); 
        s.append(Columns.ID.getName());
        s.append("));");
        db.execSQL(s.toString());

        // The builder is cleared and reused because execSQL runs one statement per call. Neither
        // statement uses IF NOT EXISTS, so createTable must only run on a database that has
        // neither the table nor the dbcategory_id index.
        s.delete(0, s.length());
        s.append("CREATE INDEX ");
        s.append("dbcategory_id");
        s.append(" on ");
        s.append(TABLE_NAME);
        s.append("(");
        s.append(Columns.CATEGORY_ID.getName());
        s.append(");");
        db.execSQL(s.toString());
    }
    
    /**
     * Upgrade the table if necessary
     * @param db the database
     * @param oldVersion the old database version
     * @param newVersion the new database version
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version rule: 0→1 drops and recreates the table and loses its rows; 1→1 does nothing;
        // any other change, such as 1→2, falls to the exception below.
        if (oldVersion < 1) {
            // This is the initial creation of the table
            Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
            
            // IF EXISTS lets the drop succeed on a fresh database as well as on one that holds an
            // older table.
            final StringBuilder s = new StringBuilder();
            s.append("DROP TABLE IF EXISTS ");
            s.append(TABLE_NAME);
            s.append(";");
            db.execSQL(s.toString());
            createTable(db);
        } else if (oldVersion != newVersion) {
            // Any version pair other than equal versions or an old version below 1 aborts the
            // upgrade by throwing.
            throw new IllegalStateException("Error upgrading the database to version " + newVersion);
        }
    }

    /**
     * @return the insert statement for bulk inserts
     */
    public static String getBulkInsertString() {
        // Columns are named in the same order that bindValuesInBulkInsert binds them, and the
        // placeholder count (eight) must match that column count.
        StringBuilder s = new StringBuilder();
        s.append("INSERT INTO ");
        s.append(TABLE_NAME);
        s.append(" ( ");
        s.append(Columns.ID.getName());
        s.append(", ");
        s.append(Columns.CATEGORY_ID.getName());
        s.append(", ");
        s.append(Columns.CATEGORY_NAME.getName());
        s.append(", ");
        s.append(Columns.SUMARY.getName());
        s.append(", ");
        s.append(Columns.CREATE_TIME.getName());
        s.append(", ");
        s.append(Columns.MODIFY_TIME.getName());
        s.append(", ");
        s.append(Columns.STATUS.getName());
        s.append(", ");
        s.append(Columns.CATEGORY_IMAGE.getName());
        s.append(" ) VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
        return  s.toString();
    }

    /**
     * Helper function to bind values in a bulk insert
     * @param stmt Bulk insert statement
     * @param values Values to bind
     */
    public static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
        // SQLite parameter indexes start at 1; incrementing after each bind keeps each value
        // aligned with its column in getBulkInsertString.
        int index = 1;
        // getAsLong returns null when the key is absent or cannot be converted, and unboxing null
        // for bindLong throws NullPointerException, so every numeric column must be present in
        // values.
        stmt.bindLong(index++, values.getAsLong(Columns.ID.getName()));
        stmt.bindLong(index++, values.getAsLong(Columns.CATEGORY_ID.getName()));
        {
            // A missing text value is stored as an empty string rather than SQL NULL, since
            // bindString does not accept null.
            String value = values.getAsString(Columns.CATEGORY_NAME.getName());
            if (value == null) {
                value = "";
            }
            stmt.bindString(index++, value);
        }
        {
            String value = values.getAsString(Columns.SUMARY.getName());
            if (value == null) {
                value = "";
            }
            stmt.bindString(index++, value);
        }
        stmt.bindLong(index++, values.getAsLong(Columns.CREATE_TIME.getName()));
        stmt.bindLong(index++, values.getAsLong(Columns.MODIFY_TIME.getName()));
        // status is read as an Integer and widened to long for bindLong; a missing key throws on
        // unboxing, as with the other numbers.
        stmt.bindLong(index++, values.getAsInteger(Columns.STATUS.getName()));

        {
            String value = values.getAsString(Columns.CATEGORY_IMAGE.getName());
            if (value == null) {
                value = "";
            }
            stmt.bindString(index++, value);
        }
    }



    /**
     * Constant order fixes each column's ordinal, which getIndex returns and which PROJECTION
     * follows.
     */
    public enum Columns implements ColumnMetadata {
        ID("_id", "integer"),
        CATEGORY_ID("categoryId", "integer"),
        CATEGORY_NAME("categoryName", "text"),
        SUMARY("sumary", "text"),
        CREATE_TIME("createTime", "integer"),
        MODIFY_TIME("modifyTime", "integer"),
        STATUS("status", "integer"),
        CATEGORY_IMAGE("categoryImage", "text");

        private final String mName;
        private final String mType;

        /**
         * Constructor which sets the name and type for this column
         * @param name the column name
         * @param type the column type
         */
        private Columns (String name, String type) {
            mName = name;
            mType = type;
        }

        /**
         * @return the index of the enum, which represents it's position in the select statement, which corresponds with the make projection
         */
        public int getIndex() {
            // For example, STATUS returns 6, the position of "status" in PROJECTION; reordering
            // the constants shifts every index.
            return ordinal();
        }

        /**
         * @return the column name to be used in the where statement
         */
        public String getName() {
            return mName;
        }

        @Override
        public String getType() {
            return mType;
        }
    }

    /**
     * Built in enum order, so a cursor queried with this projection has each column at
     * Columns.getIndex().
     */
    public static final String[] PROJECTION = new String[] {
            Columns.ID.getName(),
            Columns.CATEGORY_ID.getName(),
            Columns.CATEGORY_NAME.getName(),
            Columns.SUMARY.getName(),
            Columns.CREATE_TIME.getName(),
            Columns.MODIFY_TIME.getName(),
            Columns.STATUS.getName(),
            Columns.CATEGORY_IMAGE.getName()
    };
}
