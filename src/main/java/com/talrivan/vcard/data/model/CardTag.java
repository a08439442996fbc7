/*
 * Moves a weighted tag assignment for a card between a Cursor row, a ContentValues and a Parcel.
 * convertCursorToCardTag reads the cursor's current row by fixed column indexes, and
 * toContentValues maps the public fields back to column names. writeToParcel and the private
 * Parcel constructor share one field order, and CREATOR depends on that order to rebuild
 * instances.
 */
package com.talrivan.vcard.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.talrivan.vcard.data.provider.DbCardTag;

/**
 * convert CardTag from Cursor
 * generate ContentValues
 */
public class CardTag implements Parcelable {

    public static final Creator<CardTag> CREATOR = new Creator<CardTag>() {
        @Override
        public CardTag createFromParcel(Parcel in) {
            return new CardTag(in);
        }

        @Override
        public CardTag[] newArray(int size) {
            return new CardTag[size];
        }
    };

    public long id;
    public long cardTagId;
    public long tagId;
    public long modifyTime;
    public long createTime;
    public long cardId;
    /**
     * Stored in the TAG_WEIGHT column and parcelled as an int after the six long fields.
     */
    public int weight;

    public CardTag() {
    }

    /**
     * The order here (id, cardTagId, tagId, modifyTime, createTime, cardId, weight) must match
     * writeToParcel. Reading an int where a long was written, or the reverse, shifts every
     * following field.
     */
    private CardTag(Parcel in) {
        id = in.readLong();
        cardTagId = in.readLong();
        tagId = in.readLong();
        modifyTime = in.readLong();
        createTime = in.readLong();
        cardId = in.readLong();
        weight = in.readInt();
    }

    /**
     * Fills six columns and leaves id out, so the result carries no row key.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(DbCardTag.Columns.CARD_TAG_ID.getName(), cardTagId);
        cv.put(DbCardTag.Columns.TAG_ID.getName(), tagId);
        cv.put(DbCardTag.Columns.MODIFY_TIME.getName(), modifyTime);
        cv.put(DbCardTag.Columns.CREATE_TIME.getName(), createTime);
        cv.put(DbCardTag.Columns.CARD_ID.getName(), cardId);
        cv.put(DbCardTag.Columns.TAG_WEIGHT.getName(), weight);
        return cv;
    }

    /**
     * Indexes come from DbCardTag.Columns rather than getColumnIndex lookups, so the cursor must
     * be on a row and laid out with those columns at those positions.
     */
    public static CardTag convertCursorToCardTag(Cursor cursor) {
        CardTag c = new CardTag();
        c.id = cursor.getLong(DbCardTag.Columns.ID.getIndex());
        c.cardTagId = cursor.getLong(DbCardTag.Columns.CARD_TAG_ID.getIndex());
        c.tagId = cursor.getLong(DbCardTag.Columns.TAG_ID.getIndex());
        c.modifyTime = cursor.getLong(DbCardTag.Columns.MODIFY_TIME.getIndex());
        c.createTime = cursor.getLong(DbCardTag.Columns.CREATE_TIME.getIndex());
        c.cardId = cursor.getInt(DbCardTag.Columns.CARD_ID.getIndex());
        c.weight = cursor.getInt(DbCardTag.Columns.TAG_WEIGHT.getIndex());
        return c;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(cardTagId);
        dest.writeLong(tagId);
        dest.writeLong(modifyTime);
        dest.writeLong(createTime);
        dest.writeLong(cardId);
        dest.writeInt(weight);

    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Produces, for example, "ID: 2 | TAG ID: 5 | MODIFY TIME: 70 | CREATE TIME: 60 | CARD ID:
        // 9 | ", with a trailing separator; cardTagId and weight are not printed.
        sb.append("ID: ").append(id).append(" | ");
        sb.append("TAG ID: ").append(tagId).append(" | ");
        sb.append("MODIFY TIME: ").append(modifyTime).append(" | ");
        sb.append("CREATE TIME: ").append(createTime).append(" | ");
        sb.append("CARD ID: ").append(cardId).append(" | ");
        return sb.toString();
    }
}
