/*
 * Moves a record holding the ids of a card and a category between three forms: a Cursor row read
 * by convertCursorToCardCategory, a ContentValues built by toContentValues, and a Parcel written
 * by writeToParcel and read back through CREATOR. The four public long fields are the shared state
 * and are set directly by callers. The Parcel write order and the Parcel read order must stay
 * identical.
 */
package com.talrivan.vcard.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.talrivan.vcard.data.provider.DbCardCategory;

/**
 * convert CardCategory from Cursor
 * generate ContentValues
 */
public class CardCategory implements Parcelable {

    /**
     * Rebuilds instances through the private Parcel constructor; newArray only allocates, so every
     * slot of the returned array starts as null.
     */
    public static final Creator<CardCategory> CREATOR = new Creator<CardCategory>() {
        @Override
        public CardCategory createFromParcel(Parcel in) {
            return new CardCategory(in);
        }

        @Override
        public CardCategory[] newArray(int size) {
            return new CardCategory[size];
        }
    };

    public long id;
    public long cardCategoryId;
    public long categoryId;
    public long cardId;

    public CardCategory() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them (id, cardCategoryId,
     * categoryId, cardId); swapping any two would silently exchange their values.
     */
    private CardCategory(Parcel in) {
        id = in.readLong();
        cardCategoryId = in.readLong();
        categoryId = in.readLong();
        cardId = in.readLong();
    }

    /**
     * Only the three reference columns are put; id is left out, so the values carry no row key.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(DbCardCategory.Columns.CARD_CATEGORY_ID.getName(), cardCategoryId);
        cv.put(DbCardCategory.Columns.CATEGORY_ID.getName(), categoryId);
        cv.put(DbCardCategory.Columns.CARD_ID.getName(), cardId);
        return cv;
    }

    /**
     * Reads the cursor's current row at the fixed indexes from DbCardCategory.Columns, so the
     * cursor must sit on a row and hold those columns at those positions.
     */
    public static CardCategory convertCursorToCardCategory(Cursor cursor) {
        CardCategory c = new CardCategory();
        c.id = cursor.getLong(DbCardCategory.Columns.ID.getIndex());
        c.cardCategoryId = cursor.getLong(DbCardCategory.Columns.CARD_CATEGORY_ID.getIndex());
        c.categoryId = cursor.getLong(DbCardCategory.Columns.CATEGORY_ID.getIndex());
        c.cardId = cursor.getLong(DbCardCategory.Columns.CARD_ID.getIndex());
        return c;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(cardCategoryId);
        dest.writeLong(categoryId);
        dest.writeLong(cardId);

    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Produces, for example, "ID: 3 | CATEGORY ID: 7 | CARD ID: 12 | ", ending with a trailing
        // separator.
        sb.append("ID: ").append(id).append(" | ");
        sb.append("CATEGORY ID: ").append(categoryId).append(" | ");
        sb.append("CARD ID: ").append(cardId).append(" | ");
        return sb.toString();
    }
}
