/*
 * Carries one tag record and converts it between a Parcel, ContentValues keyed by DbTag column
 * names, and a Cursor row read by DbTag column positions. status moves as its ordinal in every
 * form and is decoded with Status.getStatus, which yields null for unknown numbers. tagImage is
 * the last field in every form, so the parcel order must keep it after status.
 */
package com.talrivan.vcard.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.talrivan.vcard.data.provider.DbTag;

public class Tag implements Parcelable{
	
	public long id;				// id in local db
	public long tagId;				// id on server
	public String tagName;			// tag name
	public long modifyTime;			// epoch time
	public long createTime;			// epoch time
	public Status status;
	public String tagImage;

    public Tag(){
	}
	
	/**
	 * Must mirror writeToParcel field for field: id, tagId, tagName, modifyTime, createTime,
	 * status, then tagImage.
	 */
	private Tag(Parcel in){
		this.id = in.readLong();
		this.tagId = in.readLong();
		this.tagName = in.readString();
		this.modifyTime = in.readLong();
		this.createTime = in.readLong();
		this.status = Status.getStatus(in.readInt());
		this.tagImage = in.readString();
	}
	
	/**
	 * Omits the local id; status goes in as its ordinal, so DELETED becomes 2, and a null status
	 * throws here.
	 */
	public ContentValues toContentValues(){
		ContentValues cv = new ContentValues();
		cv.put(DbTag.Columns.TAG_ID.getName(), this.tagId);
		cv.put(DbTag.Columns.TAG_NAME.getName(), this.tagName);
		cv.put(DbTag.Columns.MODIFY_TIME.getName(), this.modifyTime);
		cv.put(DbTag.Columns.CREATE_TIME.getName(), this.createTime);
		cv.put(DbTag.Columns.STATUS.getName(), this.status.ordinal());
		cv.put(DbTag.Columns.TAG_IMAGE.getName(), this.tagImage);
		return cv;
	}
	
	/**
	 * Reads the current row by fixed column positions from DbTag.Columns, so the cursor must
	 * already sit on a row laid out in that column order.
	 */
	public static Tag convertCursorToTag(Cursor cursor){
		Tag c = new Tag();
		c.id = cursor.getLong(DbTag.Columns.ID.getIndex());
		c.tagId = cursor.getLong(DbTag.Columns.TAG_ID.getIndex());
		c.tagName = cursor.getString(DbTag.Columns.TAG_NAME.getIndex());
		c.modifyTime = cursor.getLong(DbTag.Columns.MODIFY_TIME.getIndex());
		c.createTime = cursor.getLong(DbTag.Columns.CREATE_TIME.getIndex());
		c.status = Status.getStatus(cursor.getInt(DbTag.Columns.STATUS.getIndex()));
		c.tagImage = cursor.getString(DbTag.Columns.TAG_IMAGE.getIndex());
		return c;
	}
	
	public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
		
		@Override
		public Tag[] newArray(int size) {
			return new Tag[size];
		}
		
		@Override
		public Tag createFromParcel(Parcel in) {
			return new Tag(in);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Calling ordinal() on status throws if it is null, for example after decoding an unknown
	 * number.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeLong(this.tagId);
		dest.writeString(this.tagName);
		dest.writeLong(this.modifyTime);
		dest.writeLong(this.createTime);
		dest.writeInt(this.status.ordinal());
		dest.writeString(this.tagImage);
	}
	
	/**
	 * Shows status by name, so it also needs a non-null status.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ID: ").append(this.id).append(" | ");
		sb.append("TAG NAME: ").append(this.tagName).append(" | ");
		sb.append("MODIFY TIME: ").append(this.modifyTime).append(" | ");
		sb.append("CREATE TIME: ").append(this.createTime).append(" | ");
		sb.append("STATUS: ").append(this.status.name()).append(" | ");
		return sb.toString();
	}
	
}
