/*
 * Describes the dbEnvelope SQLite table and supplies the statements that create, upgrade and
 * bulk-fill it. createTable builds the table with a primary key on _id and an index on envelopeId.
 * upgradeTable rebuilds the table only when the old version is below 1. getBulkInsertString and
 * bindValuesInBulkInsert must be used together: the first gives a prepared INSERT with eighteen
 * placeholders, and the second fills them from a ContentValues row in the same order and logs each
 * row's modifyTime. The Columns enum supplies names and types, and PROJECTION follows enum order.
 * That order differs from the order of the table's columns, so getIndex is only valid for cursors
 * built with PROJECTION.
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
public class DbEnvelope {

    /**
     * Log tag taken from the simple class name, "DbEnvelope", and used by upgradeTable.
     */
    private static final String LOG_TAG = DbEnvelope.class.getSimpleName();
    
    /**
     * The table name
     */
    public static final String TABLE_NAME = "dbEnvelope";

    /**
     * MIME types in Android's cursor convention: the dir form describes a set of envelope rows and
     * the item form a single row.
     */
    public static final String TYPE_DIR_TYPE = "vnd.android.cursor.dir/vcarddb-dbenvelope";
    public static final String TYPE_ELEM_TYPE = "vnd.android.cursor.item/vcarddb-dbenvelope";

    /**
     * The URI for this table is the provider's base content URI with "/dbEnvelope" appended, so
     * the path segment equals the table name.
     */
    public static final Uri CONTENT_URI = Uri.parse(VCardContent.CONTENT_URI + "/" + TABLE_NAME);

    /**
     * This utility class cannot be instantiated
     */
    private DbEnvelope() {}


    /**
     * Create the table and necessary indexes
     * @param db the database
     */
    public static void createTable(SQLiteDatabase db) {
        // Columns are declared in table order _id, frontImgUrl, envelopeId, backImgUrl,
        // createTime, modifyTime, status, name, align, stampImgUrl, receiverX, receiverY,
        // receiverW, fontName, fontSize, postmarkImgUrl, canChangeStamp, topImgUrl. This is not
        // the enum order, so with SELECT * name sits at position 7, while NAME.getIndex() returns
        // 1.
        final StringBuilder s = new StringBuilder();
        s.append("CREATE TABLE ");
        s.append(TABLE_NAME);
        s.append(" (");
        s.append(Columns.ID.getName());
        s.append(" ");
        s.append(Columns.ID.getType());
        s.append(", ");
        s.append(Columns.FRONT_IMG_URL.getName());
        s.append(" ");
        s.append(Columns.FRONT_IMG_URL.getType());
        s.append(", ");
        s.append(Columns.ENVELOPE_ID.getName());
        s.append(" ");
        s.append(Columns.ENVELOPE_ID.getType());
        s.append(", ");
        s.append(Columns.BACK_IMG_URL.getName());
        s.append(" ");
        s.append(Columns.BACK_IMG_URL.getType());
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
        s.append(Columns.NAME.getName());
        s.append(" ");
        s.append(Columns.NAME.getType());
        s.append(", ");
        s.append(Columns.ALIGN.getName());
        s.append(" ");
        s.append(Columns.ALIGN.getType());
        s.append(", ");
        s.append(Columns.STAMP_IMG_URL.getName());
        s.append(" ");
        s.append(Columns.STAMP_IMG_URL.getType());
        s.append(", ");
        s.append(Columns.RECEIVER_X.getName());
        s.append(" ");
        s.append(Columns.RECEIVER_X.getType());
        s.append(", ");
        s.append(Columns.RECEIVER_Y.getName());
        s.append(" ");
        s.append(Columns.RECEIVER_Y.getType());
        s.append(", ");
        s.append(Columns.RECEIVER_W.getName());
        s.append(" ");
        s.append(Columns.RECEIVER_W.getType());
        s.append(", ");
        s.append(Columns.FONT_NAME.getName());
        s.append(" ");
        s.append(Columns.FONT_NAME.getType());
        s.append(", ");
        s.append(Columns.FONT_SIZE.getName());
        s.append(" ");
        s.append(Columns.FONT_SIZE.getType());
        s.append(", ");
        s.append(Columns.POSTMARK_IMG_URL.getName());
        s.append(" ");
        s.append(Columns.POSTMARK_IMG_URL.getType());
        s.append(", ");
        s.append(Columns.CAN_CHANGE_STAMP.getName());
        s.append(" ");
        s.append(Columns.CAN_CHANGE_STAMP.getType());
        s.append(", ");
        s.append(Columns.TOP_IMG_URL.getName());
        s.append(" ");
        s.append(Columns.TOP_IMG_URL.getType());
        s.append(", PRIMARY KEY ("); 
        s.append(Columns.ID.getName());
        s.append("));");
        db.execSQL(s.toString());

        // The builder is cleared and reused because execSQL runs one statement per call. Neither
        // statement uses IF NOT EXISTS, so createTable must only run on a database that has
        // neither the table nor the dbenvelope_id index.
        s.delete(0, s.length());
        s.append("CREATE INDEX dbenvelope_id");
        s.append(" on ");
        s.append(TABLE_NAME);
        s.append("(");
        s.append(Columns.ENVELOPE_ID.getName());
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
        // Columns are named in table order, not enum order, and bindValuesInBulkInsert binds in
        // exactly this sequence. Adding a column means changing this list, the placeholder count
        // and the bind sequence together.
        StringBuilder s = new StringBuilder();
        s.append("INSERT INTO ");
        s.append(TABLE_NAME);
        s.append(" ( ");
        s.append(Columns.ID.getName());
        s.append(", ");
        s.append(Columns.FRONT_IMG_URL.getName());
        s.append(", ");
        s.append(Columns.ENVELOPE_ID.getName());
        s.append(", ");
        s.append(Columns.BACK_IMG_URL.getName());
        s.append(", ");
        s.append(Columns.CREATE_TIME.getName());
        s.append(", ");
        s.append(Columns.MODIFY_TIME.getName());
        s.append(", ");
        s.append(Columns.STATUS.getName());
        s.append(", ");
        s.append(Columns.NAME.getName());
        s.append(", ");
        s.append(Columns.ALIGN.getName());
        s.append(", ");
        s.append(Columns.STAMP_IMG_URL.getName());
        s.append(", ");
        s.append(Columns.RECEIVER_X.getName());
        s.append(", ");
        s.append(Columns.RECEIVER_Y.getName());
        s.append(", ");
        s.append(Columns.RECEIVER_W.getName());
        s.append(", ");
        s.append(Columns.FONT_NAME.getName());
        s.append(", ");
        s.append(Columns.FONT_SIZE.getName());
        s.append(", ");
        s.append(Columns.POSTMARK_IMG_URL.getName());
        s.append(", ");
        s.append(Columns.CAN_CHANGE_STAMP.getName());
        s.append(", ");
        s.append(Columns.TOP_IMG_URL.getName());
        // Eighteen placeholders, one for each column named above.
        s.append(" ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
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
        // throws NullPointerException, so every numeric column must be present in values.
        stmt.bindLong(index++, values.getAsLong(Columns.ID.getName()));
        {
            // A missing text value is stored as an empty string rather than SQL NULL, since
            // bindString does not accept null; the same pattern is used for every text column
            // below.
            String value = values.getAsString(Columns.FRONT_IMG_URL.getName());
            if (value == null) {
                value = "";
            }
            stmt.bindString(index++, value);
        }
        stmt.bindLong(index++, values.getAsLong(Columns.ENVELOPE_ID.getName()));
        {
            String value = values.getAsString(Columns.BACK_IMG_URL.getName());
            if (value == null) {
                value = "";
            }
            stmt.bindString(index++, value);
        }
        stmt.bindLong(index++, values.getAsLong(Columns.CREATE_TIME.getName()));
        // modifyTime is read into a local variable so the value that gets bound is also written to
        // the debug log for each inserted row.
        long modifyTime = values.getAsLong(Columns.MODIFY_TIME.getName());
        Log.d("DbEnvelope", "modifyTime: " + modifyTime);
        stmt.bindLong(index++, modifyTime);
        // The Integer-valued columns, starting with status, are widened to long for bindLong; a
        // missing key throws on unboxing.
        stmt.bindLong(index++, values.getAsInteger(Columns.STATUS.getName()));

        {
            String value = values.getAsString(Columns.NAME.getName());
            if (value == null) {
                value = "";
            }
            stmt.bindString(index++, value);
        }
        // align is bound between name and stampImgUrl, matching its place in the INSERT column
        // list.
        stmt.bindLong(index++, values.getAsInteger(Columns.ALIGN.getName()));

        {
            String value = values.getAsString(Columns.STAMP_IMG_URL.getName());
            if (value == null) {
                value = "";
            }
            stmt.bindString(index++, value);
        }
        // receiverX, receiverY and receiverW occupy parameters 11, 12 and 13, in that order.
        stmt.bindLong(index++, values.getAsInteger(Columns.RECEIVER_X.getName()));
        stmt.bindLong(index++, values.getAsInteger(Columns.RECEIVER_Y.getName()));
        stmt.bindLong(index++, values.getAsInteger(Columns.RECEIVER_W.getName()));

        {
            String value = values.getAsString(Columns.FONT_NAME.getName());
            if (value == null) {
                value = "";
            }
            stmt.bindString(index++, value);
        }
        stmt.bindLong(index++, values.getAsInteger(Columns.FONT_SIZE.getName()));

        {
            String value = values.getAsString(Columns.POSTMARK_IMG_URL.getName());
            if (value == null) {
                value = "";
            }
            stmt.bindString(index++, value);
        }
        // canChangeStamp is stored as an integer, like the other Integer-valued columns.
        stmt.bindLong(index++, values.getAsInteger(Columns.CAN_CHANGE_STAMP.getName()));

        {
            String value = values.getAsString(Columns.TOP_IMG_URL.getName());
            if (value == null) {
                value = "";
            }
            stmt.bindString(index++, value);
        }
    }



    /**
     * Constant order fixes getIndex and PROJECTION order; it differs from the CREATE TABLE and
     * INSERT order, which is written out by hand in those methods.
     */
    public enum Columns implements ColumnMetadata {
        ID("_id", "integer"),
        NAME("name", "text"),
        ENVELOPE_ID("envelopeId", "integer"),
        FRONT_IMG_URL("frontImgUrl", "text"),
        BACK_IMG_URL("backImgUrl", "text"),
        CREATE_TIME("createTime", "integer"),
        MODIFY_TIME("modifyTime", "integer"),
        STATUS("status", "integer"),
        ALIGN("align", "integer"),
        STAMP_IMG_URL("stampImgUrl", "text"),
        RECEIVER_X("receiverX", "integer"),
        RECEIVER_Y("receiverY", "integer"),
        RECEIVER_W("receiverW", "integer"),
        FONT_NAME("fontName", "text"),
        FONT_SIZE("fontSize", "integer"),
        POSTMARK_IMG_URL("postmarkImgUrl", "text"),
        CAN_CHANGE_STAMP("canChangeStamp", "integer"),
        TOP_IMG_URL("topImgUrl", "text");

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
            // For example, FONT_NAME returns 13, the position of "fontName" in PROJECTION;
            // reordering the constants shifts every index.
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
     * Columns.getIndex(); cursors over the table's own column order do not.
     */
    public static final String[] PROJECTION = new String[] {
            Columns.ID.getName(),
            Columns.NAME.getName(),
            Columns.ENVELOPE_ID.getName(),
            Columns.FRONT_IMG_URL.getName(),
            Columns.BACK_IMG_URL.getName(),
            Columns.CREATE_TIME.getName(),
            Columns.MODIFY_TIME.getName(),
            Columns.STATUS.getName(),
            Columns.ALIGN.getName(),
            Columns.STAMP_IMG_URL.getName(),
            Columns.RECEIVER_X.getName(),
            Columns.RECEIVER_Y.getName(),
            Columns.RECEIVER_W.getName(),
            Columns.FONT_NAME.getName(),
            Columns.FONT_SIZE.getName(),
            Columns.POSTMARK_IMG_URL.getName(),
            Columns.CAN_CHANGE_STAMP.getName(),
            Columns.TOP_IMG_URL.getName()
    };
}
