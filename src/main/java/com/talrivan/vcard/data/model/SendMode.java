/*
 * Carries one send mode record and converts it between a Parcel, ContentValues keyed by DbSendMode
 * column names, and a Cursor row read by DbSendMode column positions. status moves as its ordinal
 * in every form and is decoded with Status.getStatus, which yields null for unknown numbers.
 */
package com.talrivan.vcard.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.talrivan.vcard.data.provider.DbSendMode;

public class SendMode implements Parcelable{
	
	public long id;					// id in local db
	public long modeId;				// id on server
	public String modeName;			// send mode name
	public long modifyTime;			// epoch time
	public long createTime;			// epoch time
	public Status status;
	
	public SendMode(){
	}
	
	/**
	 * Must read in the same order writeToParcel writes: id, modeId, modeName, modifyTime,
	 * createTime, then status.
	 */
	private SendMode(Parcel in){
		this.id = in.readLong();
		this.modeId = in.readLong();
		this.modeName = in.readString();
		this.modifyTime = in.readLong();
		this.createTime = in.readLong();
		this.status = Status.getStatus(in.readInt());
	}
	
	/**
	 * Leaves out the local id; status is stored as its ordinal, so PUBLISHED becomes 1, and a null
	 * status throws here.
	 */
	public ContentValues toContentValues(){
		ContentValues cv = new ContentValues();
		cv.put(DbSendMode.Columns.SEND_MODE_ID.getName(), this.modeId);
		cv.put(DbSendMode.Columns.SEND_MODE_NAME.getName(), this.modeName);
		cv.put(DbSendMode.Columns.MODIFY_TIME.getName(), this.modifyTime);
		cv.put(DbSendMode.Columns.CREATE_TIME.getName(), this.createTime);
		cv.put(DbSendMode.Columns.STATUS.getName(), this.status.ordinal());
		return cv;
	}
	
	/**
	 * Reads the current row by fixed column positions, so the cursor must be on a row whose
	 * columns sit where DbSendMode.Columns indexes say.
	 */
	public static SendMode convertCursorToSendMode(Cursor cursor){
		SendMode c = new SendMode();
		c.id = cursor.getLong(DbSendMode.Columns.ID.getIndex());
		c.modeId = cursor.getLong(DbSendMode.Columns.SEND_MODE_ID.getIndex());
		c.modeName = cursor.getString(DbSendMode.Columns.SEND_MODE_NAME.getIndex());
		c.modifyTime = cursor.getLong(DbSendMode.Columns.MODIFY_TIME.getIndex());
		c.createTime = cursor.getLong(DbSendMode.Columns.CREATE_TIME.getIndex());
		c.status = Status.getStatus(cursor.getInt(DbSendMode.Columns.STATUS.getIndex()));
		return c;
	}
	
	public static final Parcelable.Creator<SendMode> CREATOR = new Parcelable.Creator<SendMode>() {
		
		@Override
		public SendMode[] newArray(int size) {
			return new SendMode[size];
		}
		
		@Override
		public SendMode createFromParcel(Parcel in) {
			return new SendMode(in);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeLong(this.modeId);
		dest.writeString(this.modeName);
		dest.writeLong(this.modifyTime);
		dest.writeLong(this.createTime);
		dest.writeInt(this.status.ordinal());
	}
	
	/**
	 * Prints status by name rather than by ordinal, so a null status throws here too.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ID: ").append(this.id).append(" | ");
		sb.append("CATEGORY NAME: ").append(this.modeName).append(" | ");
		sb.append("MODIFY TIME: ").append(this.modifyTime).append(" | ");
		sb.append("CREATE TIME: ").append(this.createTime).append(" | ");
		sb.append("STATUS: ").append(this.status.name()).append(" | ");
		return sb.toString();
	}
	
}
