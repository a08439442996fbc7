/*
 * Moves a record tying a card to a send mode, with times, an int flag and a Status, between a
 * Cursor row, a ContentValues and a Parcel. Status is stored in both the column and the parcel as
 * its ordinal and is turned back into a constant through Status.getStatus. This makes the
 * declaration order of Status constants part of the stored format. writeToParcel and the private
 * Parcel constructor must keep the same eight-field order for CREATOR to rebuild instances
 * correctly.
 */
package com.talrivan.vcard.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.talrivan.vcard.data.provider.DbCardSendMode;

/**
 * convert CardSendMode from Cursor
 * generate ContentValues
 */
public class CardSendMode implements Parcelable {
    public static final Creator<CardSendMode> CREATOR = new Creator<CardSendMode>()

    {
        @Override
        public CardSendMode createFromParcel(Parcel in) {
            return new CardSendMode(in);
        }

        @Override
        public CardSendMode[] newArray(int size) {
            return new CardSendMode[size];
        }
    };

    public long id;
    public long cardSendModeId;
    public long sendModeId;
    public long modifyTime;
    public long createTime;
    public long cardId;
    public int flag;
    /**
     * Written as status.ordinal() in toContentValues and writeToParcel, so it must be non-null
     * before either call. Reordering Status constants changes what existing rows and parcels
     * decode to.
     */
    public Status status;

    public CardSendMode() {
    }

    /**
     * Reads the fields in writeToParcel's order: six longs, then flag, then status as an int. The
     * int types must match too, since reading a long where an int was written misaligns the rest.
     */
    private CardSendMode(Parcel in) {
        id = in.readLong();
        cardSendModeId = in.readLong();
        sendModeId = in.readLong();
        modifyTime = in.readLong();
        createTime = in.readLong();
        cardId = in.readLong();
        flag = in.readInt();
        status = Status.getStatus(in.readInt());
    }

    /**
     * Fills every column except id; flag goes to the MODE_FLAG column, and status becomes its
     * ordinal.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(DbCardSendMode.Columns.CARD_SEND_MODE_ID.getName(), cardSendModeId);
        cv.put(DbCardSendMode.Columns.SEND_MODE_ID.getName(), sendModeId);
        cv.put(DbCardSendMode.Columns.MODIFY_TIME.getName(), modifyTime);
        cv.put(DbCardSendMode.Columns.CREATE_TIME.getName(), createTime);
        cv.put(DbCardSendMode.Columns.CARD_ID.getName(), cardId);
        cv.put(DbCardSendMode.Columns.MODE_FLAG.getName(), flag);
        cv.put(DbCardSendMode.Columns.STATUS.getName(), status.ordinal());
        return cv;

    }

    /**
     * Each value comes from a fixed index in DbCardSendMode.Columns, so the cursor must be on a
     * valid row whose layout matches those indexes. STATUS is decoded last through
     * Status.getStatus.
     */
    public static CardSendMode convertCursorToCardSendMode(Cursor cursor) {
        CardSendMode c = new CardSendMode();
        c.id = cursor.getLong(DbCardSendMode.Columns.ID.getIndex());
        c.cardSendModeId = cursor.getLong(DbCardSendMode.Columns.CARD_SEND_MODE_ID.getIndex());
        c.sendModeId = cursor.getLong(DbCardSendMode.Columns.SEND_MODE_ID.getIndex());
        c.modifyTime = cursor.getLong(DbCardSendMode.Columns.MODIFY_TIME.getIndex());
        c.createTime = cursor.getLong(DbCardSendMode.Columns.CREATE_TIME.getIndex());
        c.cardId = cursor.getInt(DbCardSendMode.Columns.CARD_ID.getIndex());
        c.flag = cursor.getInt(DbCardSendMode.Columns.MODE_FLAG.getIndex());
        c.status = Status.getStatus(cursor.getInt(DbCardSendMode.Columns.STATUS.getIndex()));

        return c;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(cardSendModeId);
        dest.writeLong(sendModeId);
        dest.writeLong(modifyTime);
        dest.writeLong(createTime);
        dest.writeLong(cardId);
        dest.writeInt(flag);
        // Status is written last, after flag, mirroring the constructor's final readInt.
        dest.writeInt(status.ordinal());

    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Produces, for example, "ID: 1 | SEND MODE ID: 2 | MODIFY TIME: 50 | CREATE TIME: 40 |
        // CARD ID: 9 | STATUS: X | FLAG: 0 | ", where X is the constant's name; cardSendModeId is
        // not printed.
        sb.append("ID: ").append(id).append(" | ");
        sb.append("SEND MODE ID: ").append(sendModeId).append(" | ");
        sb.append("MODIFY TIME: ").append(modifyTime).append(" | ");
        sb.append("CREATE TIME: ").append(createTime).append(" | ");
        sb.append("CARD ID: ").append(cardId).append(" | ");
        sb.append("STATUS: ").append(status.name()).append(" | ");
        sb.append("FLAG: ").append(flag).append(" | ");
        return sb.toString();
    }
}
