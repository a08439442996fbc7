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
public class DbCardTag {

    private static final String LOG_TAG = DbCardTag.class.getSimpleName();
    
    /**
     * The table name
     */
    public static final String TABLE_NAME = "dbCardTag";

    /**
     * MIME types for a set of rows and for a single row.
     */
    public static final String TYPE_DIR_TYPE = "vnd.android.cursor.dir/vcarddb-dbcardtag";
    public static final String TYPE_ELEM_TYPE = "vnd.android.cursor.item/vcarddb-dbcardtag";

    /**
     * The path segment after the provider URI is the table name.
     */
    public static final Uri CONTENT_URI = Uri.parse(VCardContent.CONTENT_URI + "/" + TABLE_NAME);

    /**
     * This utility class cannot be instantiated
     */
    private DbCardTag() {}


    /**
     * Create the table and necessary indexes
     * @param db the database
     */
    public static void createTable(SQLiteDatabase db) {
        final StringBuilder s = new StringBuilder();
        s.append("CREATE TABLE ");
        s.append(TABLE_NAME);
        s.append(" (");
        s.append(Columns.ID.getName());
        s.append(" ");
        s.append(Columns.ID.getType());
        s.append(", ");
        s.append(Columns.CARD_ID.getName());
        s.append(" ");
        s.append(Columns.CARD_ID.getType());
        s.append(", ");
        s.append(Columns.CREATE_TIME.getName());
        s.append(" ");
        s.append(Columns.CREATE_TIME.getType());
        s.append(", ");
        s.append(Columns.TAG_ID.getName());
        s.append(" ");
        s.append(Columns.TAG_ID.getType());
        s.append(", ");
        s.append(Columns.TAG_WEIGHT.getName());
        s.append(" ");
        s.append(Columns.TAG_WEIGHT.getType());
        s.append(", ");
        s.append(Columns.MODIFY_TIME.getName());
        s.append(" ");
        s.append(Columns.MODIFY_TIME.getType());
        s.append(", ");
        s.append(Columns.CARD_TAG_ID.getName());
        s.append(" ");
        s.append(Columns.CARD_TAG_ID.getType());
        // The type is "integer" and this single column is the primary key, so _id becomes the
        // SQLite rowid alias. An explicit _id in a bulk insert sets the rowid, and a duplicate _id
        // fails the plain INSERT.
        s.append(", PRIMARY KEY ("); 
        s.append(Columns.ID.getName());
        s.append("));");
        db.execSQL(s.toString());

        s.delete(0, s.length());
        // Index names share one namespace across the database, hence the table prefix. This index
        // covers cardId, not _id.
        s.append("CREATE INDEX dbcardtag_id");
        s.append(" on ");
        s.append(TABLE_NAME);
        s.append("(");
        s.append(Columns.CARD_ID.getName());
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
        // Only version 0 rebuilds the table, and that drops all rows. Equal versions do nothing,
        // and any other pair throws. A new schema version therefore needs its own branch here.
        if (oldVersion < 1) {
            // This is the initial creation of the table
            Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
            
            final StringBuilder s = new StringBuilder();
            // createTable uses plain CREATE TABLE and CREATE INDEX, which fail if the objects
            // already exist, so the drop must come first. Dropping the table also drops its index.
            s.append("DROP TABLE IF EXISTS ");
            s.append(TABLE_NAME);
            s.append(";");
            db.execSQL(s.toString());
            createTable(db);
        } else if (oldVersion != newVersion) {
            throw new IllegalStateException("Error upgrading the database to version " + newVersion);
        }
    }

    /**
     * @return the insert statement for bulk inserts
     */
    public static String getBulkInsertString() {
        StringBuilder s = new StringBuilder();
        s.append("INSERT INTO ");
        s.append(TABLE_NAME);
        s.append(" ( ");
        s.append(Columns.ID.getName());
        s.append(", ");
        s.append(Columns.CARD_ID.getName());
        s.append(", ");
        s.append(Columns.CREATE_TIME.getName());
        s.append(", ");
        s.append(Columns.TAG_ID.getName());
        s.append(", ");
        s.append(Columns.TAG_WEIGHT.getName());
        s.append(", ");
        s.append(Columns.MODIFY_TIME.getName());
        s.append(", ");
        s.append(Columns.CARD_TAG_ID.getName());
        // There are seven placeholders, one per listed column. Adding a column means changing this
        // list, this count and bindValuesInBulkInsert together.
        s.append(" ) VALUES (?, ?, ?, ?, ?, ?, ?)");
        return  s.toString();
    }

    /**
     * Helper function to bind values in a bulk insert
     * @param stmt Bulk insert statement
     * @param values Values to bind
     */
    public static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
        // Bind positions are 1-based and must follow the column order of getBulkInsertString, not
        // the enum order. Every key must be present. getAsLong and getAsInteger return null for a
        // missing or unconvertible value, and unboxing that null throws NullPointerException.
        int index = 1;
        stmt.bindLong(index++, values.getAsLong(Columns.ID.getName()));
        stmt.bindLong(index++, values.getAsLong(Columns.CARD_ID.getName()));
        stmt.bindLong(index++, values.getAsLong(Columns.CREATE_TIME.getName()));
        stmt.bindLong(index++, values.getAsLong(Columns.TAG_ID.getName()));
        // The Integer from getAsInteger widens to long for bindLong.
        stmt.bindLong(index++, values.getAsInteger(Columns.TAG_WEIGHT.getName()));
        stmt.bindLong(index++, values.getAsLong(Columns.MODIFY_TIME.getName()));
        stmt.bindLong(index++, values.getAsLong(Columns.CARD_TAG_ID.getName()));
    }

    /**
     * Each constant pairs a column name with the SQL type used verbatim in createTable.
     */
    public enum Columns implements ColumnMetadata {
        ID("_id", "integer"),
        CARD_ID("cardId", "integer"),
        CREATE_TIME("createTime", "integer"),
        TAG_ID("tagId", "integer"),
        TAG_WEIGHT("tagWeight", "integer"),
        MODIFY_TIME("modifyTime", "integer"),
        CARD_TAG_ID("cardTagId", "integer");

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
            // The ordinal equals the column's position in PROJECTION, so the enum constants and
            // PROJECTION must stay in the same order.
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

    public static final String[] PROJECTION = new String[] {
            Columns.ID.getName(),
            Columns.CARD_ID.getName(),
            Columns.CREATE_TIME.getName(),
            Columns.TAG_ID.getName(),
            Columns.TAG_WEIGHT.getName(),
            Columns.MODIFY_TIME.getName(),
            Columns.CARD_TAG_ID.getName()
    };
}
