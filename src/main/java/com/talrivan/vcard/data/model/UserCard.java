/*
 * Holds one row that links a user to a card and converts it between a database row, an Android
 * Parcel and a debug string. toContentValues writes the four data columns and
 * convertCursorToUserCard reads them back, together with id. writeToParcel and the private Parcel
 * constructor carry all five long fields in one fixed order, and CREATOR connects them for
 * Android.
 */
package com.talrivan.vcard.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.talrivan.vcard.data.provider.DbUserCard;

public class UserCard implements Parcelable {
	public long id;
    public long userCardId;
	public long userId;
	public long createTime;
	public long cardId;

    public UserCard() {
    }

    /**
     * The read order must match writeToParcel exactly. Parcel values carry no names, so changing
     * one side alone makes each value land in the wrong field.
     */
    private UserCard(Parcel in) {
        id = in.readLong();
        userCardId = in.readLong();
        userId = in.readLong();
        createTime = in.readLong();
        cardId = in.readLong();
    }

    /**
	 * @return the ContentValues that represent the user card object
	 */
	public ContentValues toContentValues() {

		// id is not put, so these values never set the row key. Only the four data columns are
		// written.
		ContentValues cv = new ContentValues();
		cv.put(DbUserCard.Columns.USER_CARD_ID.getName(), userCardId);
		cv.put(DbUserCard.Columns.USER_ID.getName(), userId);
		cv.put(DbUserCard.Columns.CREATE_TIME.getName(), createTime);
		cv.put(DbUserCard.Columns.CARD_ID.getName(), cardId);

		return cv;
	}

	/**
	 * @param cursor
	 *            the cursor entries that represent a user card object
	 * @return the user card model object from the cursor entries
	 */
	public static UserCard convertCursorToUserCard(Cursor cursor) {

		// Reads by fixed indexes from DbUserCard.Columns, not by column name. The cursor must be
		// on a row and projected in that column order.
		UserCard c = new UserCard();
		c.id = cursor.getLong(DbUserCard.Columns.ID.getIndex());
		c.userCardId = cursor.getLong(DbUserCard.Columns.USER_CARD_ID.getIndex());
		c.userId = cursor.getLong(DbUserCard.Columns.USER_ID.getIndex());
		c.createTime = cursor.getLong(DbUserCard.Columns.CREATE_TIME.getIndex());
		c.cardId = cursor.getInt(DbUserCard.Columns.CARD_ID.getIndex());

		return c;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeLong(userCardId);
        parcel.writeLong(userId);
        parcel.writeLong(createTime);
        parcel.writeLong(cardId);
	}

	/**
	 * Android's hook for rebuilding a UserCard from a parcel and for allocating typed arrays of
	 * it.
	 */
	public static final Creator<UserCard> CREATOR = new Creator<UserCard>() {

		@Override
		public UserCard createFromParcel(Parcel parcel) {
			return new UserCard(parcel);
		}

		@Override
		public UserCard[] newArray(int size) {
			return new UserCard[size];
		}
	};

	/**
	 * @return A String representation of the user card object
	 */
	public String toString() {

		StringBuilder sb = new StringBuilder();
		// userCardId is not printed. Each field, including the last, ends with " | ".
		sb.append("ID: ").append(id).append(" | ");
		sb.append("USER ID: ").append(userId).append(" | ");
		sb.append("CREATE TIME: ").append(createTime).append(" | ");
		sb.append("CARD ID: ").append(cardId).append(" | ");
		return sb.toString();
	}
}
