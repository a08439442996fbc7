/*
 * Bundles one used-card record, made of ids for user, envelope, card and music plus strings for
 * portrait, receiver, sender, word, music URL and stamp. It converts the record between a database
 * row, an Android Parcel and a debug string. The parcel pair carries all seventeen fields.
 * toContentValues writes thirteen columns, and convertCursorToUserUsed reads those thirteen plus
 * id. As a result, channel, finalImage and sendModeFlag survive a parcel round trip but are 0,
 * null and 0 after a load from the database.
 */
package com.talrivan.vcard.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.talrivan.vcard.data.provider.DbUserUsed;

public class UserUsed implements Parcelable {

	public long id;
	public long userId;
	public long envelopeId;
	public long cardId;
	public long musicId;
    public long userUsedId;
	public String userCardPortrait;
	public String receiver;
	public String sender;
	public String word;
	public String musicUrl;
	public String stamp;
	public long createTime;
    /**
     * isSend is a plain int, written with put and read with getInt on the row path and writeInt
     * and readInt on the parcel path.
     */
    public int isSend;

    /**
     * channel, finalImage and sendModeFlag travel only through parcels. The row conversion and
     * toString do not cover them.
     */
    public int channel;

    public String finalImage;
    public int sendModeFlag;

	public UserUsed() {
	}

    /**
     * The read order differs from the declaration order, with envelopeId read before userId. It
     * matches writeToParcel, which is the order that counts, because Parcel reads are positional.
     */
    private UserUsed(Parcel in) {
        id = in.readLong();
        envelopeId = in.readLong();
        userId = in.readLong();
        cardId = in.readLong();
        musicId = in.readLong();
        userCardPortrait = in.readString();
        receiver = in.readString();
        sender = in.readString();
        word = in.readString();
        musicUrl = in.readString();
        stamp = in.readString();
        userUsedId = in.readLong();
        isSend = in.readInt();
        createTime = in.readLong();
        channel = in.readInt();
        finalImage = in.readString();
        sendModeFlag = in.readInt();
    }

    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeLong(id);
        parcel.writeLong(envelopeId);
        parcel.writeLong(userId);
        parcel.writeLong(cardId);
        parcel.writeLong(musicId);
        parcel.writeString(userCardPortrait);
        parcel.writeString(receiver);
        parcel.writeString(sender);
        parcel.writeString(word);
        parcel.writeString(musicUrl);
        parcel.writeString(stamp);
        parcel.writeLong(userUsedId);
        parcel.writeInt(isSend);
        parcel.writeLong(createTime);
        parcel.writeInt(channel);
        parcel.writeString(finalImage);
        parcel.writeInt(sendModeFlag);
    }

    /**
     * @return A String representation of the used card object
     */
    public String toString() {
        // Prints fourteen fields and leaves out channel, finalImage and sendModeFlag. Each entry,
        // the last included, ends with " | ".
        StringBuilder sb = new StringBuilder();
        sb.append("ID: ").append(id).append(" | ");
        sb.append("USER_ID: ").append(userId).append(" | ");
        sb.append("ENVELOPE_ID: ").append(envelopeId).append(" | ");
        sb.append("CARD_ID: ").append(cardId).append(" | ");
        sb.append("MUSIC_ID: ").append(musicId).append(" | ");
        sb.append("USER_CARD_PORTRAIT: ").append(userCardPortrait).append(" | ");
        sb.append("RECEIVER: ").append(receiver).append(" | ");
        sb.append("SENDER: ").append(sender).append(" | ");
        sb.append("WORD: ").append(word).append(" | ");
        sb.append("MUSIC_URL: ").append(musicUrl).append(" | ");
        sb.append("STAMP: ").append(stamp).append(" | ");
        sb.append("IS_SEND: ").append(isSend).append(" | ");
        sb.append("CREATE_TIME: ").append(createTime).append(" | ");
        sb.append("USER_USED_ID: ").append(userUsedId).append(" | ");
        return sb.toString();
    }

    /**
	 * @return the ContentValues that represent the used card object
	 */
	public ContentValues toContentValues() {

		// id, channel, finalImage and sendModeFlag are not put, so an insert or update from these
		// values never sets them.
		ContentValues cv = new ContentValues();
		cv.put(DbUserUsed.Columns.USER_ID.getName(), userId);
		cv.put(DbUserUsed.Columns.ENVELOPE_ID.getName(), envelopeId);
		cv.put(DbUserUsed.Columns.CARD_ID.getName(), cardId);
        cv.put(DbUserUsed.Columns.MUSIC_ID.getName(), musicId);
        cv.put(DbUserUsed.Columns.USER_CARD_PORTRAIT.getName(), userCardPortrait);
        cv.put(DbUserUsed.Columns.RECEIVER.getName(), receiver);
        cv.put(DbUserUsed.Columns.SENDER.getName(), sender);
        cv.put(DbUserUsed.Columns.WORD.getName(), word);
        cv.put(DbUserUsed.Columns.MUSIC_URL.getName(), musicUrl);
        cv.put(DbUserUsed.Columns.STAMP.getName(), stamp);
		cv.put(DbUserUsed.Columns.IS_SEND.getName(), isSend);
        cv.put(DbUserUsed.Columns.CREATE_TIME.getName(), createTime);
        cv.put(DbUserUsed.Columns.USER_USED_ID.getName(), userUsedId);
		return cv;
	}

	/**
	 * @param cursor
	 *            the cursor entries that represent a used card object
	 * @return the used card model object from the cursor entries
	 */
	public static UserUsed convertCursorToUserUsed(Cursor cursor) {

		// Reads the current row through fixed DbUserUsed.Columns indexes, not names. The cursor
		// must be positioned on a row and projected in that column order.
		UserUsed uc = new UserUsed();
        uc.id = cursor.getLong(DbUserUsed.Columns.ID.getIndex());
        uc.userId = cursor.getLong(DbUserUsed.Columns.USER_ID.getIndex());
        uc.envelopeId = cursor.getLong(DbUserUsed.Columns.ENVELOPE_ID.getIndex());
		uc.cardId = cursor.getLong(DbUserUsed.Columns.CARD_ID.getIndex());
		uc.musicId = cursor.getLong(DbUserUsed.Columns.MUSIC_ID.getIndex());
		uc.userCardPortrait = cursor.getString(DbUserUsed.Columns.USER_CARD_PORTRAIT.getIndex());
        uc.receiver = cursor.getString(DbUserUsed.Columns.RECEIVER.getIndex());
        uc.sender = cursor.getString(DbUserUsed.Columns.SENDER.getIndex());
		uc.word = cursor.getString(DbUserUsed.Columns.WORD.getIndex());
		uc.musicUrl = cursor.getString(DbUserUsed.Columns.MUSIC_URL.getIndex());
		uc.stamp = cursor.getString(DbUserUsed.Columns.STAMP.getIndex());
        uc.isSend = cursor.getInt(DbUserUsed.Columns.IS_SEND.getIndex());
        uc.createTime = cursor.getLong(DbUserUsed.Columns.CREATE_TIME.getIndex());
        // channel, finalImage and sendModeFlag are not read, so they keep their defaults of 0,
        // null and 0.
        uc.userUsedId = cursor.getLong(DbUserUsed.Columns.USER_USED_ID.getIndex());
		return uc;
	}

	/**
	 * Android calls createFromParcel to rebuild a UserUsed and newArray to allocate typed arrays.
	 */
	public static final Creator<UserUsed> CREATOR = new Creator<UserUsed>() {

		@Override
		public UserUsed createFromParcel(Parcel parcel) {
			return new UserUsed(parcel);
		}

		@Override
		public UserUsed[] newArray(int size) {
			return new UserUsed[size];
		}
	};
}
