/*
 * Holds one row that records a saved card for a user and converts it between a database row, an
 * Android Parcel and a debug string. Apart from the userSavedId field and the DbUserSaved column
 * set, its layout matches UserCard. The row methods write four data columns and read those four
 * plus id. The parcel pair carries all five long fields in one fixed order.
 */
package com.talrivan.vcard.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.talrivan.vcard.data.provider.DbUserSaved;

public class UserSaved implements Parcelable {
	public long id;
    public long userSavedId;
	public long userId;
	public long createTime;
	public long cardId;

    public UserSaved() {
    }

    /**
     * The read order mirrors writeToParcel. Reordering, adding or dropping a field on only one
     * side corrupts every value after it.
     */
    private UserSaved(Parcel in) {
        id = in.readLong();
        userSavedId = in.readLong();
        userId = in.readLong();
        createTime = in.readLong();
        cardId = in.readLong();
    }

    /**
	 * @return the ContentValues that represent the saved card object
	 */
	public ContentValues toContentValues() {

		// id is left out, so the row key is never written from these values.
		ContentValues cv = new ContentValues();
		cv.put(DbUserSaved.Columns.USER_SAVED_ID.getName(), userSavedId);
		cv.put(DbUserSaved.Columns.USER_ID.getName(), userId);
		cv.put(DbUserSaved.Columns.CREATE_TIME.getName(), createTime);
		cv.put(DbUserSaved.Columns.CARD_ID.getName(), cardId);

		return cv;
	}

	/**
	 * @param cursor
	 *            the cursor entries that represent a saved card object
	 * @return the saved card model object from the cursor entries
	 */
	public static UserSaved convertCursorToUserSaved(Cursor cursor) {

		// Column positions come from DbUserSaved.Columns indexes. The cursor must be positioned on
		// a row and must list its columns in that order.
		UserSaved c = new UserSaved();
		c.id = cursor.getLong(DbUserSaved.Columns.ID.getIndex());
		c.userSavedId = cursor.getLong(DbUserSaved.Columns.USER_SAVED_ID.getIndex());
		c.userId = cursor.getLong(DbUserSaved.Columns.USER_ID.getIndex());
		c.createTime = cursor.getLong(DbUserSaved.Columns.CREATE_TIME.getIndex());
		c.cardId = cursor.getInt(DbUserSaved.Columns.CARD_ID.getIndex());

		return c;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeLong(userSavedId);
        parcel.writeLong(userId);
        parcel.writeLong(createTime);
        parcel.writeLong(cardId);
	}

	/**
	 * Android uses createFromParcel to rebuild a UserSaved and newArray to allocate typed arrays.
	 */
	public static final Creator<UserSaved> CREATOR = new Creator<UserSaved>() {

		@Override
		public UserSaved createFromParcel(Parcel parcel) {
			return new UserSaved(parcel);
		}

		@Override
		public UserSaved[] newArray(int size) {
			return new UserSaved[size];
		}
	};

	/**
	 * @return A String representation of the saved card object
	 */
	public String toString() {

		StringBuilder sb = new StringBuilder();
		// userSavedId is not printed. A trailing " | " follows the last field.
		sb.append("ID: ").append(id).append(" | ");
		sb.append("USER ID: ").append(userId).append(" | ");
		sb.append("CREATE TIME: ").append(createTime).append(" | ");
		sb.append("CARD ID: ").append(cardId).append(" | ");
		return sb.toString();
	}
}
