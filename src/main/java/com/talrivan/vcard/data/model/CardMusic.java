/*
 * Moves a record linking a card to a music id, with a creation time and a default marker, between
 * a Cursor row, a ContentValues and a Parcel. convertCursorToCardMusic fills a fresh instance from
 * the cursor's current row, and toContentValues turns the public fields back into column values.
 * writeToParcel and the private Parcel constructor carry the same six fields in one fixed order,
 * which CREATOR relies on.
 */
package com.talrivan.vcard.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.talrivan.vcard.data.provider.DbCardMusic;

/**
 * convert CardMusic from Cursor
 * generate ContentValues
 */
public class CardMusic implements Parcelable {

    public static final Creator<CardMusic> CREATOR = new Creator<CardMusic>() {
        @Override
        public CardMusic createFromParcel(Parcel in) {
            return new CardMusic(in);
        }

        @Override
        public CardMusic[] newArray(int size) {
            return new CardMusic[size];
        }
    };

    public long id;
    public long cardMusicId;
    public long musicId;
    public long createTime;
    public long cardId;
    /**
     * Kept as an int in every form (column, parcel, field) rather than a boolean, so callers
     * compare it numerically.
     */
    public int isDefault;

    public CardMusic() {
    }

    /**
     * The read order (id, cardMusicId, musicId, createTime, cardId, isDefault) must match
     * writeToParcel exactly; a mismatch shifts every later value.
     */
    private CardMusic(Parcel in) {
        id = in.readLong();
        cardMusicId = in.readLong();
        musicId = in.readLong();
        createTime = in.readLong();
        cardId = in.readLong();
        isDefault = in.readInt();
    }

    /**
     * Writes five columns and omits id, so the values hold only data columns and no row key.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(DbCardMusic.Columns.CARD_MUSIC_ID.getName(), cardMusicId);
        cv.put(DbCardMusic.Columns.MUSIC_ID.getName(), musicId);
        cv.put(DbCardMusic.Columns.CREATE_TIME.getName(), createTime);
        cv.put(DbCardMusic.Columns.CARD_ID.getName(), cardId);
        cv.put(DbCardMusic.Columns.IS_DEFAULT.getName(), isDefault);
        return cv;

    }

    /**
     * Uses the fixed indexes from DbCardMusic.Columns, so the cursor must be positioned on a row
     * and expose those columns at exactly those positions.
     */
    public static CardMusic convertCursorToCardMusic(Cursor cursor) {
        CardMusic c = new CardMusic();
        c.id = cursor.getLong(DbCardMusic.Columns.ID.getIndex());
        c.cardMusicId = cursor.getLong(DbCardMusic.Columns.CARD_MUSIC_ID.getIndex());
        c.musicId = cursor.getLong(DbCardMusic.Columns.MUSIC_ID.getIndex());
        c.createTime = cursor.getLong(DbCardMusic.Columns.CREATE_TIME.getIndex());
        c.cardId = cursor.getInt(DbCardMusic.Columns.CARD_ID.getIndex());
        c.isDefault = cursor.getInt(DbCardMusic.Columns.IS_DEFAULT.getIndex());
        return c;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(cardMusicId);
        dest.writeLong(musicId);
        dest.writeLong(createTime);
        dest.writeLong(cardId);
        dest.writeInt(isDefault);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Produces, for example, "ID: 4 | MUSIC ID: 20 | CREATE TIME: 1000 | CARD ID: 9 | ";
        // isDefault and cardMusicId are not printed.
        sb.append("ID: ").append(id).append(" | ");
        sb.append("MUSIC ID: ").append(musicId).append(" | ");
        sb.append("CREATE TIME: ").append(createTime).append(" | ");
        sb.append("CARD ID: ").append(cardId).append(" | ");
        return sb.toString();
    }
}
