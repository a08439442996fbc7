/*
 * Holds one envelope design (image URLs, the receiver text box position and width, font,
 * alignment, stamp flag, timestamps and status) and moves it between three forms. These are a
 * Parcel for passing between Android components, ContentValues for writing to the DbEnvelope
 * table, and a Cursor row for reading back. Align and Status are stored in both the parcel and the
 * database as ordinal ints and turned back through Align.getAlign and Status.getStatus. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them, and the cursor
 * reader depends on the column indexes DbEnvelope.Columns reports.
 */
package com.talrivan.vcard.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.talrivan.vcard.data.provider.DbEnvelope;

public class Envelope implements Parcelable {

	/**
	 * Alignment is persisted by ordinal, so ALIGN_CENTER is 0 and ALIGN_BOTTOM is 4. Inserting or
	 * reordering constants changes the meaning of every stored row and parcel.
	 */
	public enum Align {
		ALIGN_CENTER, ALIGN_LEFT, ALIGN_RIGHT, ALIGN_TOP, ALIGN_BOTTOM;

		/**
		 * Searches linearly for the constant whose ordinal equals align. For example, 3 gives
		 * ALIGN_TOP, while a negative value or anything above 4 matches nothing and returns null
		 * rather than throwing.
		 */
		public static Align getAlign(int align) {
			Align retn = null;
			for (Align value : Align.values()) {
				if (value.ordinal() == align) {
					retn = value;
					break;
				}
			}
			return retn;
		}
	}

	/**
	 * Local row key read from the ID column. toContentValues leaves it out, so it travels only
	 * through the cursor and the parcel.
	 */
	public long id;
	public long envelopeId;
	public String name;
	public String frontImgUrl;
	public String backImgUrl;
	public String topImgUrl;
	public String stampImgUrl;
	/**
	 * The receiver box position and width are kept as plain ints, with no unit or range check in
	 * this class.
	 */
	public int receiverX;
	public int receiverY;
	public int receiverW;
	public String fontName;
	public int fontSize;
	public Align align;
	public String postmarkImgUrl;
	/**
	 * Kept as an int rather than a boolean in the parcel, the database and toString alike.
	 */
	public int canChangeStamp;
	public long createTime;
	public long modifyTime;
	public Status status;

	public Envelope() {

	}

	/**
	 * Reads fields in the same order writeToParcel writes them. Adding, removing or reordering a
	 * field in one method without the other shifts every later read onto the wrong value.
	 */
	private Envelope(Parcel source) {
		this.id = source.readLong();
		this.envelopeId = source.readLong();
		this.name = source.readString();
		this.frontImgUrl = source.readString();
		this.backImgUrl = source.readString();
		this.topImgUrl = source.readString();
		this.stampImgUrl = source.readString();
		this.receiverX = source.readInt();
		this.receiverY = source.readInt();
		this.receiverW = source.readInt();
		this.fontName = source.readString();
		this.fontSize = source.readInt();
		// An ordinal outside Align's range leaves align null here.
		this.align = Align.getAlign(source.readInt());
		this.postmarkImgUrl = source.readString();
		this.canChangeStamp = source.readInt();
		this.createTime = source.readLong();
		this.modifyTime = source.readLong();
		this.status = Status.getStatus(source.readInt());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeLong(this.envelopeId);
		dest.writeString(this.name);
		dest.writeString(this.frontImgUrl);
		dest.writeString(this.backImgUrl);
		dest.writeString(this.topImgUrl);
		dest.writeString(this.stampImgUrl);
		dest.writeInt(this.receiverX);
		dest.writeInt(this.receiverY);
		dest.writeInt(this.receiverW);
		dest.writeString(this.fontName);
		dest.writeInt(this.fontSize);
		dest.writeInt(this.align.ordinal());
		dest.writeString(this.postmarkImgUrl);
		dest.writeInt(this.canChangeStamp);
		dest.writeLong(this.createTime);
		dest.writeLong(this.modifyTime);
		dest.writeInt(this.status.ordinal());
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ID: ").append(this.id).append(" | ");
		sb.append("ENVELOPE_ID: ").append(this.envelopeId).append(" | ");
		sb.append("NAME: ").append(this.name).append(" | ");
		sb.append("FRONT_IMG_URL: ").append(this.frontImgUrl).append(" | ");
		sb.append("BACK_IMG_URL: ").append(this.backImgUrl).append(" | ");
		sb.append("TOP_IMG_URL: ").append(this.topImgUrl).append(" | ");
		sb.append("STAMP_IMG_URL: ").append(this.stampImgUrl).append(" | ");
		sb.append("RECEIVER_X: ").append(this.receiverX).append(" | ");
		sb.append("RECEIVER_Y: ").append(this.receiverY).append(" | ");
		sb.append("RECEIVER_W: ").append(this.receiverW).append(" | ");
		sb.append("FONT_NAME: ").append(this.fontName).append(" | ");
		sb.append("FONT_SIZE: ").append(this.fontSize).append(" | ");
		sb.append("ALIGN: ").append(this.align.ordinal()).append(" | ");
		sb.append("POSTMARK_IMG_URL: ").append(this.postmarkImgUrl).append(" | ");
		sb.append("CAN_CHANGE_STAMP: ").append(this.canChangeStamp).append(" | ");
		sb.append("CREATE_TIME: ").append(this.createTime).append(" | ");
		sb.append("MODIFY_TIME: ").append(this.modifyTime).append(" | ");
		sb.append("STATUS: ").append(this.status.ordinal()).append(" | ");
		return sb.toString();
	}

	public ContentValues toContentValues() {
		// The debug log runs before any value is put, so a null align or status fails here first.
		Log.d("ENVELOPE", this.toString());
		ContentValues cv = new ContentValues();
		// id is not put, so the values cover every column except ID.
		cv.put(DbEnvelope.Columns.ENVELOPE_ID.getName(), this.envelopeId);
		cv.put(DbEnvelope.Columns.NAME.getName(), this.name);
		cv.put(DbEnvelope.Columns.FRONT_IMG_URL.getName(), this.frontImgUrl);
		cv.put(DbEnvelope.Columns.BACK_IMG_URL.getName(), this.backImgUrl);
		cv.put(DbEnvelope.Columns.TOP_IMG_URL.getName(), this.topImgUrl);
		cv.put(DbEnvelope.Columns.STAMP_IMG_URL.getName(), this.stampImgUrl);
		cv.put(DbEnvelope.Columns.RECEIVER_X.getName(), this.receiverX);
		cv.put(DbEnvelope.Columns.RECEIVER_Y.getName(), this.receiverY);
		cv.put(DbEnvelope.Columns.RECEIVER_W.getName(), this.receiverW);
		cv.put(DbEnvelope.Columns.FONT_NAME.getName(), this.fontName);
		cv.put(DbEnvelope.Columns.FONT_SIZE.getName(), this.fontSize);
		cv.put(DbEnvelope.Columns.ALIGN.getName(), this.align.ordinal());
		cv.put(DbEnvelope.Columns.POSTMARK_IMG_URL.getName(), this.postmarkImgUrl);
		cv.put(DbEnvelope.Columns.CAN_CHANGE_STAMP.getName(), this.canChangeStamp);
		cv.put(DbEnvelope.Columns.CREATE_TIME.getName(), this.createTime);
		cv.put(DbEnvelope.Columns.MODIFY_TIME.getName(), this.modifyTime);
		cv.put(DbEnvelope.Columns.STATUS.getName(), this.status.ordinal());

		return cv;
	}

	/**
	 * Reads the cursor's current row by the fixed index each column constant reports, not by name
	 * lookup. The cursor must already be positioned on a row and laid out in DbEnvelope's column
	 * order.
	 */
	public static Envelope convertCursorToEnvelope(Cursor cursor) {
		Envelope envelope = new Envelope();
		envelope.id = cursor.getLong(DbEnvelope.Columns.ID.getIndex());
		envelope.envelopeId = cursor.getLong(DbEnvelope.Columns.ENVELOPE_ID.getIndex());
		envelope.name = cursor.getString(DbEnvelope.Columns.NAME.getIndex());
		envelope.frontImgUrl = cursor.getString(DbEnvelope.Columns.FRONT_IMG_URL.getIndex());
		envelope.backImgUrl = cursor.getString(DbEnvelope.Columns.BACK_IMG_URL.getIndex());
		envelope.topImgUrl = cursor.getString(DbEnvelope.Columns.TOP_IMG_URL.getIndex());
		envelope.stampImgUrl = cursor.getString(DbEnvelope.Columns.STAMP_IMG_URL.getIndex());
		envelope.receiverX = cursor.getInt(DbEnvelope.Columns.RECEIVER_X.getIndex());
		envelope.receiverY = cursor.getInt(DbEnvelope.Columns.RECEIVER_Y.getIndex());
		envelope.receiverW = cursor.getInt(DbEnvelope.Columns.RECEIVER_W.getIndex());
		envelope.fontName = cursor.getString(DbEnvelope.Columns.FONT_NAME.getIndex());
		envelope.fontSize = cursor.getInt(DbEnvelope.Columns.FONT_SIZE.getIndex());
		envelope.align = Align.getAlign(cursor.getInt(DbEnvelope.Columns.ALIGN.getIndex()));
		envelope.postmarkImgUrl = cursor.getString(DbEnvelope.Columns.POSTMARK_IMG_URL.getIndex());
		envelope.canChangeStamp = cursor.getInt(DbEnvelope.Columns.CAN_CHANGE_STAMP.getIndex());
		envelope.createTime = cursor.getLong(DbEnvelope.Columns.CREATE_TIME.getIndex());
		envelope.modifyTime = cursor.getLong(DbEnvelope.Columns.MODIFY_TIME.getIndex());
		envelope.status = Status.getStatus(cursor.getInt(DbEnvelope.Columns.STATUS.getIndex()));

		return envelope;
	}

	/**
	 * Required by Parcelable; createFromParcel delegates to the private Parcel constructor.
	 */
	public static final Parcelable.Creator<Envelope> CREATOR = new Parcelable.Creator<Envelope>() {

		@Override
		public Envelope createFromParcel(Parcel source) {
			return new Envelope(source);
		}

		@Override
		public Envelope[] newArray(int size) {
			return new Envelope[size];
		}
	};

}
