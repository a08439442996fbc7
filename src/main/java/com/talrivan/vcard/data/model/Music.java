/*
 * Holds one music entry (its own id, name, URL, icon, timestamps and a Status) and converts it
 * between a Parcel, DbMusic ContentValues and a Cursor row. Status travels as its ordinal in both
 * the parcel and the database and is restored through Status.getStatus. The Parcel constructor
 * reads the eight fields in the same order writeToParcel writes them.
 */
package com.talrivan.vcard.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.talrivan.vcard.data.provider.DbMusic;

public class Music implements Parcelable {

	public long id;
	public long musicId;
	public String musicName;
	public long modifyTime;
	public long createTime;
	public Status status;
	public String musicUrl;
	public String musicIcon;

	public Music() {

	}

	/**
	 * Any change to the field order in writeToParcel must be made here too, or later reads pick up
	 * the wrong values.
	 */
	private Music(Parcel source) {
		id = source.readLong();
		musicId = source.readLong();
		musicName = source.readString();
		modifyTime = source.readLong();
		createTime = source.readLong();
		status = Status.getStatus(source.readInt());
		musicUrl=source.readString();
		musicIcon = source.readString();
	}

	/**
	 * Leaves id out and stores status as status.ordinal(), so status must be set before this call
	 * or it throws NullPointerException.
	 */
	public ContentValues toContentValues(){
		ContentValues cv = new ContentValues();
		cv.put(DbMusic.Columns.MUSIC_ID.getName(), musicId);
		cv.put(DbMusic.Columns.MUSIC_NAME.getName(), musicName);
		cv.put(DbMusic.Columns.MODIFY_TIME.getName(), modifyTime);
		cv.put(DbMusic.Columns.CREATE_TIME.getName(), createTime);
		cv.put(DbMusic.Columns.STATUS.getName(), status.ordinal());
		cv.put(DbMusic.Columns.MUSIC_URL.getName(), musicUrl);
		cv.put(DbMusic.Columns.MUSIC_ICON.getName(), musicIcon);
		return cv;
	}
	
	/**
	 * Reads by the fixed indexes DbMusic.Columns reports, so the cursor must be positioned on a
	 * row whose columns follow that order.
	 */
	public static Music convertCursorToMusic(Cursor cursor){
		Music music = new Music();
		music.id = cursor.getLong(DbMusic.Columns.ID.getIndex());
		music.musicId = cursor.getLong(DbMusic.Columns.MUSIC_ID.getIndex());
		music.musicName = cursor.getString(DbMusic.Columns.MUSIC_NAME.getIndex());
		music.modifyTime = cursor.getLong(DbMusic.Columns.MODIFY_TIME.getIndex());
		music.createTime = cursor.getLong(DbMusic.Columns.CREATE_TIME.getIndex());
		music.status = Status.getStatus(cursor.getInt(DbMusic.Columns.STATUS.getIndex()));
		music.musicUrl = cursor.getString(DbMusic.Columns.MUSIC_URL.getIndex());
		music.musicIcon = cursor.getString(DbMusic.Columns.MUSIC_ICON.getIndex());
		return music;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeLong(this.musicId);
		dest.writeString(this.musicName);
		dest.writeLong(this.modifyTime);
		dest.writeLong(this.createTime);
		// Throws NullPointerException if status is null.
		dest.writeInt(this.status.ordinal());
		dest.writeString(this.musicUrl);
		dest.writeString(this.musicIcon);

	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ID").append(": ").append(id).append(" | ");
		sb.append("TAG NAME").append(": ").append(musicName).append(" | ");
		sb.append("MODIFY TIME").append(": ").append(modifyTime).append(" | ");
		sb.append("CREATE TIME").append(": ").append(createTime).append(" | ");
		sb.append("STATUS").append(": ").append(status.name()).append(" | ");
		return sb.toString();
	}

	public static final Parcelable.Creator<Music> CREATOR = new Parcelable.Creator<Music>() {

		@Override
		public Music createFromParcel(Parcel source) {
			return new Music(source);
		}

		@Override
		public Music[] newArray(int size) {
			return new Music[size];
		}
	};
}
