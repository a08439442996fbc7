/*
 * Describes the SQLite table of music entries for the vCard content provider: its name, MIME
 * types, content URI, columns and the SQL to create, rebuild and bulk-fill it, plus an index on
 * the music id column. The Columns enum holds each column's name and type, and PROJECTION,
 * createTable, getBulkInsertString and bindValuesInBulkInsert all follow its declaration order.
 * Bulk loading compiles getBulkInsertString once and binds each row with bindValuesInBulkInsert,
 * whose positions 1 to 8 depend on that order.
 */
package com.talrivan.vcard.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import com.talrivan.vcard.data.provider.util.ColumnMetadata;

public class DbMusic {

    private static final String LOG_TAG = DbMusic.class.getSimpleName();
    
    public static final String TABLE_NAME = "dbMusic";
    
    public static final String TYPE_DIR_TYPE =
            "vnd.android.cursor.dir/vcarddb-dbmusic";
    public static final String TYPE_ELEM_TYPE =
            "vnd.android.cursor.item/vcarddb-dbmusic";
    
    public static final Uri CONTENT_URI = Uri.parse(VCardContent.CONTENT_URI + "/" + TABLE_NAME);
    
    /**
     * Same order as the Columns enum, so Columns.getIndex gives each column's cursor index when
     * this projection is used; for example, MUSIC_URL is 6.
     */
    public static final String[] PROJECTION = {Columns.ID.getName(),
                                               Columns.MUSIC_ID.getName(),
                                               Columns.MUSIC_NAME.getName(),
                                               Columns.CREATE_TIME.getName(),
                                               Columns.MODIFY_TIME.getName(),
                                               Columns.STATUS.getName(),
                                               Columns.MUSIC_URL.getName(),
                                               Columns.MUSIC_ICON.getName()};
    public enum Columns implements ColumnMetadata {
        
        ID("_id", "integer"),
        MUSIC_ID("musicId", "integer"),
        MUSIC_NAME("musicName", "text"),
        CREATE_TIME("createTime", "integer"),
        MODIFY_TIME("modifyTime", "integer"),
        STATUS("status", "integer"),
        MUSIC_URL("musicUrl", "text"),
        MUSIC_ICON("musicIcon", "text");
        
        private final String mName;
        private final String mType;

        Columns(String name, String type) {
            mName = name;
            mType = type;
        }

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

    private DbMusic() {
        // This class cannot be instantiated
    }

    /** Creates the underlying database table */
    public static void createTable(SQLiteDatabase db) {
        // The table statement has no IF NOT EXISTS and runs before the index, because CREATE INDEX
        // needs the table to exist; if the table already exists, the first execSQL throws.
        StringBuilder builder = new StringBuilder("CREATE TABLE ");
        builder.append(TABLE_NAME);
        builder.append(" (").append(Columns.ID.getName()).append(" ").append(Columns.ID.getType());
        builder.append(", ").append(Columns.MUSIC_ID.getName()).append(" ").append(Columns.MUSIC_ID.getType());
        builder.append(", ").append(Columns.MUSIC_NAME.getName()).append(" ").append(Columns.MUSIC_NAME.getType());
        builder.append(", ").append(Columns.CREATE_TIME.getName()).append(" ").append(Columns.CREATE_TIME.getType());
        builder.append(", ").append(Columns.MODIFY_TIME.getName()).append(" ").append(Columns.MODIFY_TIME.getType());
        builder.append(", ").append(Columns.STATUS.getName()).append(" ").append(Columns.STATUS.getType());
        builder.append(", ").append(Columns.MUSIC_URL.getName()).append(" ").append(Columns.MUSIC_URL.getType());
        builder.append(", ").append(Columns.MUSIC_ICON.getName()).append(" ").append(Columns.MUSIC_ICON.getType());

        builder.append(", PRIMARY KEY (").append(Columns.ID.getName()).append(")");
        builder.append(");");

        db.execSQL(builder.toString());
        // Creates an index named dbmusic_id on the musicId column, with the lowercased table name
        // forming the index name. Because SQLite drops a table's indexes along with the table,
        // upgradeTable can call createTable again without a name clash.
        db.execSQL("CREATE INDEX " + TABLE_NAME.toLowerCase()  + "_id on " + 
        		TABLE_NAME + "(" 
        		+ Columns.MUSIC_ID.getName() + 
        		");");        
    }

    /**
     * Upgrade the correct version of the table based on oldVersion and
     * newVersion
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An old version below 1 drops the table and its index and rebuilds it empty, so going
        // from 0 to 3 discards all music rows.
        if (oldVersion < 1) {
           Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " +
                    newVersion + ", data will be lost!");

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
            createTable(db);
            return;
        }

        // Equal versions are a no-op; any other change, such as 1 to 2, throws, since no migration
        // path exists here.
        if (oldVersion != newVersion) {
            throw new IllegalStateException("Error upgrading the database to version " +
                    newVersion);
        }
    }    

    public static String getBulkInsertString() {
        StringBuilder builder = new StringBuilder();
        builder.append("INSERT INTO ");
        builder.append(DbMusic.TABLE_NAME);
        // Eight columns and eight ? placeholders in enum order; bindValuesInBulkInsert binds to
        // these positions.
        builder.append(" ( ").append(Columns.ID.getName())
                             .append(", ").append(Columns.MUSIC_ID.getName())
                             .append(", ").append(Columns.MUSIC_NAME.getName())
                             .append(", ").append(Columns.CREATE_TIME.getName())
                             .append(", ").append(Columns.MODIFY_TIME.getName())
                             .append(", ").append(Columns.STATUS.getName())
                             .append(", ").append(Columns.MUSIC_URL.getName())
                             .append(", ").append(Columns.MUSIC_ICON.getName())
                             .append(" ) VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
        return builder.toString();
    }

    public static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
    	
        // The id, music id and both time keys must be present and convertible to a number, and
        // status to an integer. Otherwise the getter returns null and unboxing it throws
        // NullPointerException.
        stmt.bindLong(1, values.getAsLong(Columns.ID.getName()));
        stmt.bindLong(2, values.getAsLong(Columns.MUSIC_ID.getName()));

        // Null text values are stored as empty strings instead of SQL NULL; this holds for the
        // name, URL and icon.
        String musicName = values.getAsString(Columns.MUSIC_NAME.getName());
        stmt.bindString(3, musicName == null ? "" : musicName);
        stmt.bindLong(4, values.getAsLong(Columns.CREATE_TIME.getName()));
        stmt.bindLong(5, values.getAsLong(Columns.MODIFY_TIME.getName()));
        stmt.bindLong(6, values.getAsInteger(Columns.STATUS.getName()));
        String url = values.getAsString(Columns.MUSIC_URL.getName());
        stmt.bindString(7, url == null ? "" : url);
        // The url variable is reused for the icon value, which goes to position 8.
        url = values.getAsString(Columns.MUSIC_ICON.getName());
        stmt.bindString(8, url == null ? "" : url);

    }
}
