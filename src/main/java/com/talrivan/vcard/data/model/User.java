/*
 * Holds one user's profile in public fields and converts it between three forms: a database row,
 * an Android Parcel and a one-line debug string. toContentValues builds the row for writes, and
 * convertCursorToUser reads a row back by fixed column index. writeToParcel and the private Parcel
 * constructor, reached through CREATOR, form a matched pair that carries all seventeen fields. The
 * row path is narrower. It never writes id, tuijianrenId or password, and on load it reads id but
 * not the other two, so a User loaded from the database has tuijianrenId 0 and password null.
 */
package com.talrivan.vcard.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.talrivan.vcard.data.provider.DbUser;

public final class User implements Parcelable {

    public String name;
    /**
     * Row key, taken from the ID column on load. It is separate from userId, which goes to the
     * USER_ID column and is the value toString labels "ID".
     */
    public long id;
    public long userId;
    public String qq;
    public long tuijianrenId;
    public String email;
    public String portrait;
    public int gender;
    public String phoneNumber;
    public float currentGold;
    public String deviceToken;
    public String description;
    public String weixin;
    public String weiboId;
    /**
     * Travels only through parcels. Neither the row conversion nor toString reads or writes it.
     */
    public String password;

    public long createTime;
    public long modifyTime;

    public User() {
    }

    /**
     * Parcel reads are positional, so this sequence must match writeToParcel field for field.
     * Adding, removing or reordering a field on one side only shifts every later value into the
     * wrong field, or reads past the data.
     */
    private User(Parcel in) {
        name = in.readString();
        qq = in.readString();
        email = in.readString();
        portrait = in.readString();
        gender = in.readInt();
        phoneNumber = in.readString();
        description = in.readString();
        weixin = in.readString();
        weiboId = in.readString();
        deviceToken = in.readString();

        userId = in.readLong();
        tuijianrenId = in.readLong();
        createTime = in.readLong();
        modifyTime = in.readLong();
        currentGold = in.readFloat();
        id = in.readLong();
        password = in.readString();
    }

    /**
     * @return the ContentValues that represent the user object
     */
    public ContentValues toContentValues() {

        // Fourteen columns are put. id, tuijianrenId and password are left out, so an insert or
        // update built from these values never sets them.
        ContentValues cv = new ContentValues();
        cv.put(DbUser.Columns.NAME.getName(), name);
        cv.put(DbUser.Columns.QQ.getName(), qq);
        cv.put(DbUser.Columns.EMAIL.getName(), email);
        cv.put(DbUser.Columns.PORTRAIT.getName(), portrait);
        cv.put(DbUser.Columns.GENDER.getName(), gender);
        cv.put(DbUser.Columns.PHONE_NUMBER.getName(), phoneNumber);
        cv.put(DbUser.Columns.DESCRIPTION.getName(), description);
        cv.put(DbUser.Columns.WEIXIN.getName(), weixin);
        cv.put(DbUser.Columns.WEIBO_ID.getName(), weiboId);
        cv.put(DbUser.Columns.DEVICE_TOKEN.getName(), deviceToken);
        cv.put(DbUser.Columns.USER_ID.getName(), userId);
        cv.put(DbUser.Columns.CREATE_TIME.getName(), createTime);
        cv.put(DbUser.Columns.MODIFY_TIME.getName(), modifyTime);
        // currentGold is stored as a Float value, matching the getFloat read in
        // convertCursorToUser.
        cv.put(DbUser.Columns.CURRENT_GOLD.getName(), currentGold);

        return cv;
    }

    /**
     * @param cursor the cursor entries that represent a user object
     * @return the user model object from the cursor entries
     */
    public static User convertCursorToUser(Cursor cursor) {

        // Reads the cursor's current row through fixed indexes from DbUser.Columns rather than by
        // column name. The cursor must therefore be positioned on a row and queried with the
        // columns in exactly that order; a different projection puts values into the wrong fields.
        User user = new User();
        user.id = cursor.getLong(DbUser.Columns.ID.getIndex());
        user.name = cursor.getString(DbUser.Columns.NAME.getIndex());
        user.qq = cursor.getString(DbUser.Columns.QQ.getIndex());
        user.email = cursor.getString(DbUser.Columns.EMAIL.getIndex());
        user.portrait = cursor.getString(DbUser.Columns.PORTRAIT.getIndex());
        user.gender = cursor.getInt(DbUser.Columns.GENDER.getIndex());
        user.phoneNumber = cursor.getString(DbUser.Columns.PHONE_NUMBER.getIndex());
        user.description = cursor.getString(DbUser.Columns.DESCRIPTION.getIndex());
        user.weixin = cursor.getString(DbUser.Columns.WEIXIN.getIndex());
        user.weiboId = cursor.getString(DbUser.Columns.WEIBO_ID.getIndex());
        user.deviceToken = cursor.getString(DbUser.Columns.DEVICE_TOKEN.getIndex());
        user.userId = cursor.getLong(DbUser.Columns.USER_ID.getIndex());
        user.createTime = cursor.getLong(DbUser.Columns.CREATE_TIME.getIndex());
        user.modifyTime = cursor.getLong(DbUser.Columns.MODIFY_TIME.getIndex());
        // tuijianrenId and password are not read, so they keep their defaults of 0 and null.
        user.currentGold = cursor.getFloat(DbUser.Columns.CURRENT_GOLD.getIndex());

        return user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This write order is the parcel format shared with the private constructor. The flags
        // argument i is ignored.
        parcel.writeString(name);
        parcel.writeString(qq);
        parcel.writeString(email);
        parcel.writeString(portrait);
        parcel.writeInt(gender);
        parcel.writeString(phoneNumber);
        parcel.writeString(description);
        parcel.writeString(weixin);
        parcel.writeString(weiboId);
        parcel.writeString(deviceToken);
        parcel.writeLong(userId);
        parcel.writeLong(tuijianrenId);
        parcel.writeLong(createTime);
        parcel.writeLong(modifyTime);
        parcel.writeFloat(currentGold);
        parcel.writeLong(id);
        parcel.writeString(password);
    }

    /**
     * Android calls createFromParcel to rebuild a User from a parcel and newArray to allocate
     * typed arrays.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {

        @Override
        public User createFromParcel(Parcel parcel) {
            return new User(parcel);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * @return A String representation of the user object
     */
    public String toString() {

        StringBuilder sb = new StringBuilder();
        // Prints userId under the label "ID" and leaves out id, portrait, password, tuijianrenId,
        // both times and currentGold. Every field, including the last, is followed by " | ".
        sb.append("ID: ").append(userId).append(" | ");
        sb.append("NAME: ").append(name).append(" | ");
        sb.append("PHONE_NUMBER: ").append(phoneNumber).append(" | ");
        sb.append("QQ: ").append(qq).append(" | ");
        sb.append("GENDER: ").append(gender).append(" | ");
        sb.append("EMAIL: ").append(email).append(" | ");
        sb.append("WEIXIN: ").append(weixin).append(" | ");
        sb.append("WEIBO: ").append(weiboId).append(" | ");
        sb.append("DEVICE TOKEN: ").append(deviceToken).append(" | ");
        sb.append("DESCRIPTION: ").append(description).append(" | ");
        return sb.toString();
    }
}
