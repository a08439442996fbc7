/*
 * Carries one banner record between a database Cursor, a ContentValues set and an Android Parcel,
 * using DbVersion's column names and positions. Each field is paired with one DbVersion column:
 * bannerId with VERSION_ID, paramValue with VERSION_NAME, paramName with SUMARY, bannerImage with
 * VERSION_IMAGE, redirectUrl with DOWNLOAD_URL and modifyTime with TYPE. toContentValues and
 * convertCursorToBanner must keep these pairings identical, or a value written under one column is
 * read back into a different field.
 */
package com.talrivan.vcard.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.talrivan.vcard.data.provider.DbVersion;

public class Banner implements Parcelable {

    public long id;
    public long bannerId;
    public String paramValue;
    public String paramName;
    public long createTime;
    /**
     * Stored as its ordinal. A null status makes toContentValues, writeToParcel and toString throw
     * NullPointerException.
     */
    public Status status;
    public String bannerImage;
    public String redirectUrl;
    public long modifyTime;

    public Banner() {
    }

    /**
     * Reads the fields in writeToParcel's order, so the two methods must change together.
     */
    private Banner(Parcel in) {
        id = in.readLong();
        bannerId = in.readLong();
        paramValue = in.readString();
        paramName = in.readString();
        createTime = in.readLong();
        status = Status.getStatus(in.readInt());
        bannerImage = in.readString();
        redirectUrl = in.readString();
        modifyTime = in.readLong();
    }

    /**
     * id is left out of the column set; only convertCursorToBanner reads it back.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(DbVersion.Columns.VERSION_ID.getName(), this.bannerId);
        cv.put(DbVersion.Columns.VERSION_NAME.getName(), this.paramValue);
        cv.put(DbVersion.Columns.SUMARY.getName(), this.paramName);
        cv.put(DbVersion.Columns.CREATE_TIME.getName(), this.createTime);
        cv.put(DbVersion.Columns.STATUS.getName(), this.status.ordinal());
        cv.put(DbVersion.Columns.VERSION_IMAGE.getName(), this.bannerImage);
        cv.put(DbVersion.Columns.DOWNLOAD_URL.getName(), this.redirectUrl);
        // modifyTime, a long, is stored under the TYPE column and read back from that same column
        // with getLong.
        cv.put(DbVersion.Columns.TYPE.getName(), this.modifyTime);

        return cv;
    }

    /**
     * Reads the cursor's current row by fixed DbVersion.Columns positions. The cursor must already
     * be on a row, and it is left where it is.
     */
    public static Banner convertCursorToBanner(Cursor cursor) {
        Banner banner = new Banner();
        banner.id = cursor.getLong(DbVersion.Columns.ID.getIndex());
        banner.bannerId = cursor.getLong(DbVersion.Columns.VERSION_ID.getIndex());
        banner.paramValue = cursor.getString(DbVersion.Columns.VERSION_NAME.getIndex());
        banner.paramName = cursor.getString(DbVersion.Columns.SUMARY.getIndex());
        banner.createTime = cursor.getLong(DbVersion.Columns.CREATE_TIME.getIndex());
        banner.status = Status.getStatus(cursor.getInt(DbVersion.Columns.STATUS.getIndex()));
        banner.bannerImage = cursor.getString(DbVersion.Columns.VERSION_IMAGE.getIndex());
        banner.redirectUrl = cursor.getString(DbVersion.Columns.DOWNLOAD_URL.getIndex());
        banner.modifyTime = cursor.getLong(DbVersion.Columns.TYPE.getIndex());
        return banner;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.bannerId);
        dest.writeString(this.paramValue);
        dest.writeString(this.paramName);
        dest.writeLong(this.createTime);
        dest.writeInt(this.status.ordinal());
        dest.writeString(this.bannerImage);
        dest.writeString(this.redirectUrl);
        dest.writeLong(this.modifyTime);
    }

    public static final Parcelable.Creator<Banner> CREATOR = new Parcelable.Creator<Banner>() {
        public Banner createFromParcel(Parcel in) {
            return new Banner(in);
        }

        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };

    @Override
    public String toString() {
        // Prints id, both parameters, the two times, the status name and the redirect URL, with '
        // | ' after each one.
        StringBuilder sb = new StringBuilder();
        sb.append("ID: ").append(this.id).append(" | ");
        sb.append("PARAM VALUE: ").append(this.paramValue).append(" | ");
        sb.append("PARAM NAME: ").append(this.paramName).append(" | ");
        sb.append("CREATE TIME: ").append(this.createTime).append(" | ");
        sb.append("STATUS: ").append(this.status.name()).append(" | ");
        sb.append("REDIRECT URL: ").append(this.redirectUrl).append(" | ");
        sb.append("MODIFY TIME: ").append(this.modifyTime).append(" | ");
        return sb.toString();
    }

}
