/*
 * Defines the dbUser SQLite table of user profiles: its column list, the DDL with a name index,
 * the upgrade rule and a 15-column prepared INSERT for bulk loading. The Columns enum supplies
 * every name and SQL type. PROJECTION, createTable, getBulkInsertString and bindValuesInBulkInsert
 * walk it in the same order, so getIndex() matches both the cursor position and the bind position.
 * The bulk-insert pair is package-private, so only classes in this package compile the INSERT once
 * and bind it per row.
 */
package com.talrivan.vcard.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import com.talrivan.vcard.data.provider.util.ColumnMetadata;

/**
 * DbUser Table Definition
 */
public class DbUser {
    private static final String LOG_TAG = DbUser.class.getSimpleName();

    public static final String TABLE_NAME = "dbUser";

    public static final String TYPE_ELEM_TYPE = "vnd.android.cursor.item/vcarddb-dbuser";
    public static final String TYPE_DIR_TYPE = "vnd.android.cursor.dir/vcarddb-dbuser";

    /**
     * Adds this table's path segment to the provider's base URI, and the provider presumably
     * matches incoming URIs against it.
     */
    public static final Uri CONTENT_URI = Uri.parse(VCardContent.CONTENT_URI + "/dbUser");

    private DbUser() {
    }

    /**
     * Kept in enum order, so Columns.X.getIndex() is X's column index in a cursor that uses this
     * projection.
     */
    public static final String[] PROJECTION = {
            Columns.ID.getName(),
            Columns.NAME.getName(),
            Columns.QQ.getName(),
            Columns.EMAIL.getName(),
            Columns.PORTRAIT.getName(),
            Columns.GENDER.getName(),
            Columns.PHONE_NUMBER.getName(),
            Columns.DESCRIPTION.getName(),
            Columns.WEIXIN.getName(),
            Columns.WEIBO_ID.getName(),
            Columns.DEVICE_TOKEN.getName(),
            Columns.USER_ID.getName(),
            Columns.CREATE_TIME.getName(),
            Columns.MODIFY_TIME.getName(),
            Columns.CURRENT_GOLD.getName(),
    };

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                + Columns.ID.getName() + " " + Columns.ID.getType() + ", "
                + Columns.NAME.getName() + " " + Columns.NAME.getType() + ", "
                + Columns.QQ.getName() + " " + Columns.QQ.getType() + ", "
                + Columns.EMAIL.getName() + " " + Columns.EMAIL.getType() + ", "
                + Columns.PORTRAIT.getName() + " " + Columns.PORTRAIT.getType() + ", "
                + Columns.GENDER.getName() + " " + Columns.GENDER.getType() + ", "
                + Columns.PHONE_NUMBER.getName() + " " + Columns.PHONE_NUMBER.getType() + ", "
                + Columns.DESCRIPTION.getName() + " " + Columns.DESCRIPTION.getType() + ", "
                + Columns.WEIXIN.getName() + " " + Columns.WEIXIN.getType() + ", "
                + Columns.WEIBO_ID.getName() + " " + Columns.WEIBO_ID.getType() + ", "
                + Columns.DEVICE_TOKEN.getName() + " " + Columns.DEVICE_TOKEN.getType() + ", "
                + Columns.USER_ID.getName() + " " + Columns.USER_ID.getType() + ", "
                + Columns.CREATE_TIME.getName() + " " + Columns.CREATE_TIME.getType() + ", "
                + Columns.MODIFY_TIME.getName() + " " + Columns.MODIFY_TIME.getType() + ", "
                + Columns.CURRENT_GOLD.getName() + " " + Columns.CURRENT_GOLD.getType() + ", "
                + "PRIMARY KEY (" + Columns.ID.getName() + ")" + ");");
        // Indexes name for lookups by name. It has no IF NOT EXISTS, so this statement only
        // succeeds on a fresh table or after the DROP in upgradeTable.
        db.execSQL("CREATE INDEX dbUser_name on " + TABLE_NAME + "(" + Columns.NAME.getName() + ");");
    }

    /**
     * Only a database older than version 1 is rebuilt, and its data is discarded. An equal version
     * is left alone. Any other pair, such as 1 to 2, throws IllegalStateException.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldV, int newV) {
        if (oldV < 1) {
            Log.i(LOG_TAG, "Upgrading from version " + oldV + " to " + newV
                    + ", data will be lost!");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
            createTable(db);
        } else if (oldV != newV) {
            throw new IllegalStateException("Error upgrading the database to version " + newV);
        }
    }

    /* package */ static String getBulkInsertString() {
        // There are fifteen placeholders, one per column in enum order; adding a column means
        // updating this list, the count of question marks and the binder together.
        return "INSERT INTO " + TABLE_NAME + " ( "
                + Columns.ID.getName() + ", "
                + Columns.NAME.getName() + ", "
                + Columns.QQ.getName() + ", "
                + Columns.EMAIL.getName() + ", "
                + Columns.PORTRAIT.getName() + ", "
                + Columns.GENDER.getName() + ", "
                + Columns.PHONE_NUMBER.getName() + ", "
                + Columns.DESCRIPTION.getName() + ", "
                + Columns.WEIXIN.getName() + ", "
                + Columns.WEIBO_ID.getName() + ", "
                + Columns.DEVICE_TOKEN.getName() + ", "
                + Columns.USER_ID.getName() + ", "
                + Columns.CREATE_TIME.getName() + ", "
                + Columns.MODIFY_TIME.getName() + ", "
                + Columns.CURRENT_GOLD.getName()
                + " ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    }

    /* package */ static void bindValuesInBulkInsert(SQLiteStatement stmt, ContentValues values) {
        // Each bind advances col, so the binding sequence must match getBulkInsertString exactly;
        // binding one column out of order shifts every later value into the wrong column.
        int col = 1;
        stmt.bindLong(col++, values.getAsLong(Columns.ID.getName()));

        // Each text column below turns a missing or null value into an empty string, so rows
        // loaded here never hold NULL text.
        String name = values.getAsString(Columns.NAME.getName());
        stmt.bindString(col++, name == null ? "" : name);

        String qq = values.getAsString(Columns.QQ.getName());
        stmt.bindString(col++, qq == null ? "" : qq);

        String email = values.getAsString(Columns.EMAIL.getName());
        stmt.bindString(col++, email == null ? "" : email);

        String portrait = values.getAsString(Columns.PORTRAIT.getName());
        stmt.bindString(col++, portrait == null ? "" : portrait);

        String gender = values.getAsString(Columns.GENDER.getName());
        stmt.bindString(col++, gender == null ? "" : gender);

        String phoneNumber = values.getAsString(Columns.PHONE_NUMBER.getName());
        stmt.bindString(col++, phoneNumber == null ? "" : phoneNumber);

        String description = values.getAsString(Columns.DESCRIPTION.getName());
        stmt.bindString(col++, description == null ? "" : description);

        String weixin = values.getAsString(Columns.WEIXIN.getName());
        stmt.bindString(col++, weixin == null ? "" : weixin);

        String weiboId = values.getAsString(Columns.WEIBO_ID.getName());
        stmt.bindString(col++, weiboId == null ? "" : weiboId);

        String deviceToken = values.getAsString(Columns.DEVICE_TOKEN.getName());
        stmt.bindString(col++, deviceToken == null ? "" : deviceToken);

        // userId and both timestamps must be present; a missing one makes getAsLong return null,
        // and unboxing that null throws NullPointerException before the row is inserted.
        stmt.bindLong(col++, values.getAsLong(Columns.USER_ID.getName()));
        stmt.bindLong(col++, values.getAsLong(Columns.CREATE_TIME.getName()));
        stmt.bindLong(col++, values.getAsLong(Columns.MODIFY_TIME.getName()));
        // getAsFloat narrows the value to float before bindDouble widens it, so currentGold keeps
        // only float precision; 0.1 is stored as about 0.10000000149.
        stmt.bindDouble(col++, values.getAsFloat(Columns.CURRENT_GOLD.getName()));
    }

    public enum Columns implements ColumnMetadata {
        ID("_id", "integer"),
        NAME("name", "text"),
        QQ("qq", "text"),
        EMAIL("email", "text"),
        PORTRAIT("portrait", "text"),
        GENDER("gender", "integer"),
        PHONE_NUMBER("phoneNumber", "text"),
        DESCRIPTION("description", "text"),
        WEIXIN("weixin", "text"),
        WEIBO_ID("weiboId", "text"),
        /**
         * This value is stored under the column name title, so raw SQL and cursor lookups must use
         * title rather than deviceToken.
         */
        DEVICE_TOKEN("title", "text"),
        USER_ID("userId", "integer"),
        CREATE_TIME("createTime", "integer"),
        MODIFY_TIME("modifyTime", "integer"),
        CURRENT_GOLD("currentGold", "float");

        private final String mName;

        private final String mType;

        Columns(String name, String type) {
            mName = name;
            mType = type;
        }

        /**
         * Returns the enum position, which is also the column's index in PROJECTION and in a
         * cursor built from it.
         */
        @Override
        public int getIndex() {
            return this.ordinal();
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public String getType() {
            return mType;
        }
    }
}
