/*
 * Holds one version entry (name, sumary text, image, download URL, type, number and a Status) and
 * converts it between a database row, an Android Parcel and a debug string. Status is the only
 * non-primitive field. Every path stores it as its enum ordinal and rebuilds it with
 * Status.getStatus. toContentValues, writeToParcel and toString all dereference status, so it must
 * be non-null before any of them runs. The row path writes every field except id and reads id
 * back, while the parcel path carries all ten fields in one fixed order.
 */
package com.talrivan.vcard.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.talrivan.vcard.data.provider.DbVersion;

public class Version implements Parcelable {

	public long id;
    public long versionId;
	public String versionName;
	public String sumary;
	public long createTime;
	/**
	 * Persisted and parceled as ordinal(), which follows the declaration order in Status.
	 * Inserting or reordering constants changes the number written for a given status.
	 */
	public Status status;
	public String versionImage;
	public String downloadUrl;
	public int type;
    public int versionNumber;

    public Version() {
    }

    /**
     * Mirrors the writeToParcel order exactly. The int written from status.ordinal() comes back
     * through Status.getStatus.
     */
    private Version(Parcel in) {
        id = in.readLong();
        versionId = in.readLong();
        versionName = in.readString();
        sumary = in.readString();
        createTime = in.readLong();
        status = Status.getStatus(in.readInt());
        versionImage = in.readString();
        downloadUrl = in.readString();
        type = in.readInt();
        versionNumber = in.readInt();
    }

    /**
	 * @return the ContentValues that represent the version object
	 */
	public ContentValues toContentValues() {

		// Nine columns are put, and id is not one of them. The status line throws
		// NullPointerException if status is null.
		ContentValues cv = new ContentValues();
		cv.put(DbVersion.Columns.VERSION_ID.getName(), versionId);
		cv.put(DbVersion.Columns.VERSION_NAME.getName(), versionName);
		cv.put(DbVersion.Columns.SUMARY.getName(), sumary);
		cv.put(DbVersion.Columns.CREATE_TIME.getName(), createTime);
		// Stores the ordinal, so the STATUS column holds an int rather than the constant's name.
		cv.put(DbVersion.Columns.STATUS.getName(), status.ordinal());
		cv.put(DbVersion.Columns.VERSION_IMAGE.getName(), versionImage);
		cv.put(DbVersion.Columns.DOWNLOAD_URL.getName(), downloadUrl);
		cv.put(DbVersion.Columns.TYPE.getName(), type);
        cv.put(DbVersion.Columns.VERSION_NUMBER.getName(), versionNumber);

		return cv;
	}

	/**
	 * @param cursor
	 *            the cursor entries that represent a version object
	 * @return the version model object from the cursor entries
	 */
	public static Version convertCursorToVersion(Cursor cursor) {

		// Uses fixed indexes from DbVersion.Columns. The cursor must be on a row and carry its
		// columns in that order, or values land in the wrong fields.
		Version version = new Version();
		version.id = cursor.getLong(DbVersion.Columns.ID.getIndex());
		version.versionId = cursor.getLong(DbVersion.Columns.VERSION_ID.getIndex());
		version.versionName = cursor.getString(DbVersion.Columns.VERSION_NAME.getIndex());
		version.sumary = cursor.getString(DbVersion.Columns.SUMARY.getIndex());
		version.createTime = cursor.getLong(DbVersion.Columns.CREATE_TIME.getIndex());
		// Maps the stored int back to a Status through Status.getStatus.
		version.status = Status.getStatus(cursor.getInt(DbVersion.Columns.STATUS.getIndex()));
		version.versionImage = cursor.getString(DbVersion.Columns.VERSION_IMAGE.getIndex());
		version.downloadUrl = cursor.getString(DbVersion.Columns.DOWNLOAD_URL.getIndex());
		version.type = cursor.getInt(DbVersion.Columns.TYPE.getIndex());
        version.versionNumber = cursor.getInt(DbVersion.Columns.VERSION_NUMBER.getIndex());

		return version;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
        // The write order here is the parcel format read by the private constructor. The flags
        // argument i is ignored.
        parcel.writeLong(id);
        parcel.writeLong(versionId);
        parcel.writeString(versionName);
        parcel.writeString(sumary);
        parcel.writeLong(createTime);
        // Writes the ordinal, which the private constructor hands to Status.getStatus.
        parcel.writeInt(status.ordinal());
        parcel.writeString(versionImage);
        parcel.writeString(downloadUrl);
        parcel.writeInt(type);
        parcel.writeInt(versionNumber);
	}

	/**
	 * Android's hook for rebuilding a Version from a parcel and for allocating typed arrays.
	 */
	public static final Creator<Version> CREATOR = new Creator<Version>() {

		@Override
		public Version createFromParcel(Parcel parcel) {
			return new Version(parcel);
		}

		@Override
		public Version[] newArray(int size) {
			return new Version[size];
		}
	};

	/**
	 * @return A String representation of the version object
	 */
	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("ID: ").append(id).append(" | ");
		sb.append("VERSION NAME: ").append(versionName).append(" | ");
		sb.append("SUMARY: ").append(sumary).append(" | ");
		sb.append("CREATE TIME: ").append(createTime).append(" | ");
		// name() prints the constant's declared name and throws if status is null. versionId and
		// versionImage are not printed.
		sb.append("STATUS: ").append(status.name()).append(" | ");
		sb.append("DOWNLOAD URL: ").append(downloadUrl).append(" | ");
		sb.append("TYPE: ").append(type).append(" | ");
        sb.append("VERSION NUMBER: ").append(versionNumber).append(" | ");
		return sb.toString();
	}
}
