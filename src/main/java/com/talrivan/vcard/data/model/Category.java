/*
 * Moves a category record, with a name, summary text, image string, times and a Status, between a
 * Cursor row, a ContentValues and a Parcel. Status is stored as its ordinal in both the column and
 * the parcel and is decoded through Status.getStatus, so the order of the Status constants is part
 * of the stored format. writeToParcel and the private Parcel constructor keep one interleaved
 * order of longs, strings and an int, which CREATOR relies on.
 */
package com.talrivan.vcard.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.talrivan.vcard.data.provider.DbCategory;

/**
 * convert Category from Cursor
 * generate ContentValues
 */
public class Category implements Parcelable {

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    public long id;
    public long categoryId;
    public String categoryName;
    /**
     * Named to match the SUMARY column in DbCategory; like categoryName and categoryImage, it may
     * be null, because Parcel.writeString and readString carry null through.
     */
    public String sumary;
    public long modifyTime;
    public long createTime;
    public Status status;
    public String categoryImage;

    public Category() {
    }

    /**
     * Reads the fields in writeToParcel's order: two longs, two strings, two longs, status as an
     * int, then the image string. Any change must be made on both sides.
     */
    private Category(Parcel in) {
        id = in.readLong();
        categoryId = in.readLong();
        categoryName = in.readString();
        sumary = in.readString();
        modifyTime = in.readLong();
        createTime = in.readLong();
        status = Status.getStatus(in.readInt());
        categoryImage = in.readString();
    }

    /**
     * status must be non-null here because ordinal() is called on it. id is not put, so the values
     * hold only data columns.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(DbCategory.Columns.CATEGORY_ID.getName(), categoryId);
        cv.put(DbCategory.Columns.CATEGORY_NAME.getName(), categoryName);
        cv.put(DbCategory.Columns.SUMARY.getName(), sumary);
        cv.put(DbCategory.Columns.MODIFY_TIME.getName(), modifyTime);
        cv.put(DbCategory.Columns.CREATE_TIME.getName(), createTime);
        cv.put(DbCategory.Columns.STATUS.getName(), status.ordinal());
        cv.put(DbCategory.Columns.CATEGORY_IMAGE.getName(), categoryImage);

        return cv;
    }

    /**
     * Reads by the fixed indexes from DbCategory.Columns, so the cursor must be on a row with
     * those columns at those positions. STATUS goes through Status.getStatus.
     */
    public static Category convertCursorToCategory(Cursor cursor) {
        Category c = new Category();
        c.id = cursor.getLong(DbCategory.Columns.ID.getIndex());
        c.categoryId = cursor.getLong(DbCategory.Columns.CATEGORY_ID.getIndex());
        c.categoryName = cursor.getString(DbCategory.Columns.CATEGORY_NAME.getIndex());
        c.sumary = cursor.getString(DbCategory.Columns.SUMARY.getIndex());
        c.modifyTime = cursor.getLong(DbCategory.Columns.MODIFY_TIME.getIndex());
        c.createTime = cursor.getLong(DbCategory.Columns.CREATE_TIME.getIndex());
        c.status = Status.getStatus(cursor.getInt(DbCategory.Columns.STATUS.getIndex()));
        c.categoryImage = cursor.getString(DbCategory.Columns.CATEGORY_IMAGE.getIndex());
        return c;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(categoryId);
        dest.writeString(categoryName);
        dest.writeString(sumary);
        dest.writeLong(modifyTime);
        dest.writeLong(createTime);
        dest.writeInt(status.ordinal());
        dest.writeString(categoryImage);
    }

    @Override
    public String toString() {
        // Produces, for example, "ID: 1 | CATEGORY NAME: News | SUMARY: ... | MODIFY TIME: 80 |
        // CREATE TIME: 70 | STATUS: X | CATEGORY IMAGE: null | ". Null strings print as "null",
        // but a null status throws at status.name().
        StringBuilder sb = new StringBuilder();
        sb.append("ID: ").append(id).append(" | ");
        sb.append("CATEGORY NAME: ").append(categoryName).append(" | ");
        sb.append("SUMARY: ").append(sumary).append(" | ");
        sb.append("MODIFY TIME: ").append(modifyTime).append(" | ");
        sb.append("CREATE TIME: ").append(createTime).append(" | ");
        sb.append("STATUS: ").append(status.name()).append(" | ");
        sb.append("CATEGORY IMAGE: ").append(categoryImage).append(" | ");
        return sb.toString();
    }
}
