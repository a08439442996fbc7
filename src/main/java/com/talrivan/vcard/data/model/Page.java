/*
 * Holds one page's layout and content settings as plain public fields and moves them between three
 * forms: an Android Parcel, ContentValues for a database write, and a Cursor row. The Parcel
 * constructor and writeToParcel must handle the same fields in the same order. toContentValues and
 * convertCursorToPage pair up through the DbPage.Columns names and indexes. PageType and Status
 * travel in every form as ordinals and come back through lookups that return null for unknown
 * numbers. type and status must be set before writing, parcelling or printing, because each of
 * those calls ordinal() on them.
 */
package com.talrivan.vcard.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.talrivan.vcard.data.provider.DbPage;

public class Page implements Parcelable{
	
	/**
	 * Each constant is stored by its ordinal (NORMAL 0 through MOV 4), so reordering or inserting
	 * constants changes what existing database rows and parcels decode to.
	 */
	public enum PageType{
		NORMAL, GIF, HTML5, FLASH, MOV;
		/**
		 * Scans values() for a matching ordinal instead of indexing into the array, so an
		 * out-of-range number gives null rather than an exception: 2 returns HTML5, while 5 or -1
		 * returns null.
		 */
		public static PageType getPageType(int type){
			PageType pt = null;
			for(PageType p: PageType.values()){
				if(p.ordinal() == type) {
					pt = p;
					break;
				}
			}
			return pt;
		}
	};
	
	/**
	 * Read from the cursor and written to the parcel, but left out of toContentValues, so a
	 * database write never sets it from here.
	 */
	public long id;				// id in local db
	public long pageId;
	public String originalUrl;
	/**
	 * Null when the stored or parcelled ordinal matched no PageType.
	 */
	public PageType type;
	public Status status;
	public int canChangePic;
	public int receiverBlueColor;
	public int receiverGreenColor;
	public int receiverRedColor;
	public int receiverX;
	public int receiverY;
	public int senderBlueColor;
	public int senderGreenColor;
	public int senderRedColor;
	public int senderX;
	public int senderY;
	public int fontSize;
	public String fontName;
	public int canWriteWord;
	public int wordBlueColor;
	public int wordGreenColor;
	public int wordRedColor;
	public int wordFontSize;
	public int wordWidth;
	public int wordX;
	public int wordY;
	public long createTime; // epoch time
	public long modifyTime; // epoch time
	public long cardId;
	public int photoX;
	public int photoY;
	public int photoW;
	public int photoH;
	public int index;
	public String headPhoto;
	public int pageH;
	public int pageW;
	public String headPhotoBg;
	public int wishWordLength;

    /**
     * Leaves every field at its Java default: numbers 0, strings null, and type and status null,
     * so callers must set both enums before parcelling, writing or printing the page.
     */
    public Page(){}
	/**
	 * A Parcel carries no field names, so this must read fields in exactly the order writeToParcel
	 * writes them; a field added at a different position in either method shifts every later
	 * value.
	 */
	private Page(Parcel in){
		this.id = in.readLong();
		this.pageId = in.readLong();
		this.originalUrl = in.readString();
		// An unknown ordinal leaves type, and on the next line status, null instead of failing
		// here.
		this.type = PageType.getPageType(in.readInt());
		this.status = Status.getStatus(in.readInt());
		this.canChangePic = in.readInt();
		this.receiverBlueColor = in.readInt();
		this.receiverGreenColor = in.readInt();
		this.receiverRedColor = in.readInt();
		this.receiverX = in.readInt();
		this.receiverY = in.readInt();
		this.senderBlueColor = in.readInt();
		this.senderGreenColor = in.readInt();
		this.senderRedColor = in.readInt();
		this.senderX = in.readInt();
		this.senderY = in.readInt();
		this.fontSize = in.readInt();
		this.fontName = in.readString();
		this.canWriteWord = in.readInt();
		this.wordBlueColor = in.readInt();
		this.wordGreenColor = in.readInt();
		this.wordRedColor = in.readInt();
		this.wordFontSize = in.readInt();
		this.wordWidth = in.readInt();
		this.wordX = in.readInt();
		this.wordY = in.readInt();
		this.createTime = in.readLong();
		this.modifyTime = in.readLong();
		this.cardId = in.readLong();
		this.photoX = in.readInt();
		this.photoY = in.readInt();
		this.photoW = in.readInt();
		this.photoH = in.readInt();
		this.index = in.readInt();
		this.headPhoto = in.readString();
		this.pageH = in.readInt();
		this.pageW = in.readInt();
		this.headPhotoBg = in.readString();
		this.wishWordLength = in.readInt();
	}
	
	/**
	 * Android uses this to rebuild Page objects from a Parcel through the private constructor.
	 */
	public static final Parcelable.Creator<Page> CREATOR = new Parcelable.Creator<Page>() {
		
		@Override
		public Page[] newArray(int size) {
			// Only allocates the array; its slots stay null until Android fills them.
			return new Page[size];
		}
		
		@Override
		public Page createFromParcel(Parcel in) {
			return new Page(in);
		}
	};
	@Override
	public int describeContents() {
		// 0 because no file descriptors or other special objects are written.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// id is parcelled, so a Page passed between components keeps its local row id even though
		// toContentValues drops it.
		dest.writeLong(this.id);
		dest.writeLong(this.pageId);
		dest.writeString(this.originalUrl);
		// Throws NullPointerException if type or status is null; both go out as ordinals so the
		// constructor can decode them with the same lookups.
		dest.writeInt(this.type.ordinal());
		dest.writeInt(this.status.ordinal());
		dest.writeInt(this.canChangePic);
		dest.writeInt(this.receiverBlueColor);
		dest.writeInt(this.receiverGreenColor);
		dest.writeInt(this.receiverRedColor);
		dest.writeInt(this.receiverX);
		dest.writeInt(this.receiverY);
		dest.writeInt(this.senderBlueColor);
		dest.writeInt(this.senderGreenColor);
		dest.writeInt(this.senderRedColor);
		dest.writeInt(this.senderX);
		dest.writeInt(this.senderY);
		dest.writeInt(this.fontSize);
		// Strings may be null; writeString and readString carry a null through unchanged.
		dest.writeString(this.fontName);
		dest.writeInt(this.canWriteWord);
		dest.writeInt(this.wordBlueColor);
		dest.writeInt(this.wordGreenColor);
		dest.writeInt(this.wordRedColor);
		dest.writeInt(this.wordFontSize);
		dest.writeInt(this.wordWidth);
		dest.writeInt(this.wordX);
		dest.writeInt(this.wordY);
		dest.writeLong(this.createTime);
		dest.writeLong(this.modifyTime);
		dest.writeLong(this.cardId);
		dest.writeInt(this.photoX);
		dest.writeInt(this.photoY);
		dest.writeInt(this.photoW);
		dest.writeInt(this.photoH);
		dest.writeInt(this.index);
		dest.writeString(this.headPhoto);
		dest.writeInt(this.pageH);
		dest.writeInt(this.pageW);
		dest.writeString(this.headPhotoBg);
		dest.writeInt(this.wishWordLength);
	}
	
	/**
	 * Builds a single debug line of labelled fields, each followed by " | ", so the result also
	 * ends with that separator.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ID: ").append(this.id).append(" | ");
		sb.append("PAGE_ID: ").append(this.pageId).append(" | ");
		sb.append("ORIGINAL_URL: ").append(this.originalUrl).append(" | ");
		// type and status are shown as ordinals, and this throws if either is null, as it is for a
		// Page made with the no-arg constructor and never filled.
		sb.append("TYPE: ").append(this.type.ordinal()).append(" | ");
		sb.append("STATUS: ").append(this.status.ordinal()).append(" | ");
		sb.append("CAN_CHANGE_PIC: ").append(this.canChangePic).append(" | ");
		sb.append("RECEIVER_BLUE_COLOR: ").append(this.receiverBlueColor).append(" | ");
		sb.append("RECEIVER_GREEN_COLOR: ").append(this.receiverGreenColor).append(" | ");
		sb.append("RECEIVER_RED_COLOR: ").append(this.receiverRedColor).append(" | ");
		sb.append("RECEIVER_X: ").append(this.receiverX).append(" | ");
		sb.append("RECEIVER_Y: ").append(this.receiverY).append(" | ");
		sb.append("SENDER_BLUE_COLOR: ").append(this.senderBlueColor).append(" | ");
		sb.append("SENDER_GREEN_COLOR: ").append(this.senderGreenColor).append(" | ");
		sb.append("SENDER_RED_COLOR: ").append(this.senderRedColor).append(" | ");
		sb.append("SENDER_X: ").append(this.senderX).append(" | ");
		sb.append("SENDER_Y: ").append(this.senderY).append(" | ");
		sb.append("FONT_SIZE: ").append(this.fontSize).append(" | ");
		sb.append("FONT_NAME: ").append(this.fontName).append(" | ");
		sb.append("CAN_WRITE_WORD: ").append(this.canWriteWord).append(" | ");
		sb.append("WORD_BLUE_COLOR: ").append(this.wordBlueColor).append(" | ");
		sb.append("WORD_GREEN_COLOR: ").append(this.wordGreenColor).append(" | ");
		sb.append("WORD_RED_COLOR: ").append(this.wordRedColor).append(" | ");
		sb.append("WORD_FONT_SIZE: ").append(this.wordFontSize).append(" | ");
		sb.append("WORD_WIDTH: ").append(this.wordWidth).append(" | ");
		sb.append("WORD_X: ").append(this.wordX).append(" | ");
		sb.append("WORD_Y: ").append(this.wordY).append(" | ");
		sb.append("CREATE_TIME: ").append(this.createTime).append(" | ");
		sb.append("MODIFY_TIME: ").append(this.modifyTime).append(" | ");
		sb.append("CARD_ID: ").append(this.cardId).append(" | ");
		sb.append("PHOTO_X: ").append(this.photoX).append(" | ");
		sb.append("PHOTO_Y: ").append(this.photoY).append(" | ");
		sb.append("PHOTO_W: ").append(this.photoW).append(" | ");
		sb.append("PHOTO_H: ").append(this.photoH).append(" | ");
		sb.append("INDEX: ").append(this.index).append(" | ");
		sb.append("HEAD PHOTO: ").append(this.headPhoto).append(" | ");
		sb.append("HEAD PHOTO BG: ").append(this.headPhotoBg).append(" | ");
		sb.append("PAGE H: ").append(this.pageH).append(" | ");
		sb.append("PAGE W: ").append(this.pageW).append(" | ");
		return sb.toString();
	}
	
	/**
	 * Maps each field to its DbPage column name for an insert or update; id is not included, and
	 * the enums go in as ordinals, so a GIF page stores TYPE 1 and a PUBLISHED one STATUS 1.
	 */
	public ContentValues toContentValues(){
		ContentValues cv = new ContentValues();
		cv.put(DbPage.Columns.PAGE_ID.getName(), this.pageId);
		cv.put(DbPage.Columns.ORIGINAL_URL.getName(), this.originalUrl);
		cv.put(DbPage.Columns.TYPE.getName(), this.type.ordinal());
		cv.put(DbPage.Columns.STATUS.getName(), this.status.ordinal());
		cv.put(DbPage.Columns.CAN_CHANGE_PIC.getName(), this.canChangePic);
		cv.put(DbPage.Columns.RECEIVER_BLUE_COLOR.getName(), this.receiverBlueColor);
		cv.put(DbPage.Columns.RECEIVER_GREEN_COLOR.getName(), this.receiverGreenColor);
		cv.put(DbPage.Columns.RECEIVER_RED_COLOR.getName(), this.receiverRedColor);
		cv.put(DbPage.Columns.RECEIVER_X.getName(), this.receiverX);
		cv.put(DbPage.Columns.RECEIVER_Y.getName(), this.receiverY);
		cv.put(DbPage.Columns.SENDER_BLUE_COLOR.getName(), this.senderBlueColor);
		cv.put(DbPage.Columns.SENDER_GREEN_COLOR.getName(), this.senderGreenColor);
		cv.put(DbPage.Columns.SENDER_RED_COLOR.getName(), this.senderRedColor);
		cv.put(DbPage.Columns.SENDER_X.getName(), this.senderX);
		cv.put(DbPage.Columns.SENDER_Y.getName(), this.senderY);
		cv.put(DbPage.Columns.FONT_SIZE.getName(), this.fontSize);
		cv.put(DbPage.Columns.FONT_NAME.getName(), this.fontName);
		cv.put(DbPage.Columns.CAN_WRITE_WORD.getName(), this.canWriteWord);
		cv.put(DbPage.Columns.WORD_BLUE_COLOR.getName(), this.wordBlueColor);
		cv.put(DbPage.Columns.WORD_GREEN_COLOR.getName(), this.wordGreenColor);
		cv.put(DbPage.Columns.WORD_RED_COLOR.getName(), this.wordRedColor);
		cv.put(DbPage.Columns.WORD_FONT_SIZE.getName(), this.wordFontSize);
		cv.put(DbPage.Columns.WORD_WIDTH.getName(), this.wordWidth);
		cv.put(DbPage.Columns.WORD_X.getName(), this.wordX);
		cv.put(DbPage.Columns.WORD_Y.getName(), this.wordY);
		cv.put(DbPage.Columns.CREATE_TIME.getName(), this.createTime);
		cv.put(DbPage.Columns.MODIFY_TIME.getName(), this.modifyTime);
		cv.put(DbPage.Columns.CARD_ID.getName(), this.cardId);
		cv.put(DbPage.Columns.PHOTO_X.getName(), this.photoX);
		cv.put(DbPage.Columns.PHOTO_Y.getName(), this.photoY);
		cv.put(DbPage.Columns.PHOTO_W.getName(), this.photoW);
		cv.put(DbPage.Columns.PHOTO_H.getName(), this.photoH);
		cv.put(DbPage.Columns.INDEX.getName(), this.index);
		cv.put(DbPage.Columns.HEAD_PHOTO.getName(), this.headPhoto);
		cv.put(DbPage.Columns.PAGE_H.getName(), this.pageH);
		cv.put(DbPage.Columns.PAGE_W.getName(), this.pageW);
		cv.put(DbPage.Columns.HEAD_PHOTO_BG.getName(), this.headPhotoBg);
		cv.put(DbPage.Columns.WISH_WORD_LEGNTH.getName(), this.wishWordLength);
		return cv;
	}
	
	/**
	 * Builds a Page from the cursor's current row using the fixed positions from
	 * DbPage.Columns.getIndex() rather than looking columns up by name, so the cursor must already
	 * be moved onto a row and its columns must sit at those positions; a query with another
	 * projection would read the wrong columns.
	 */
	public static Page convertCursorToPage(Cursor cursor){
		Page page = new Page();
		// ID is read here, unlike in toContentValues, so a loaded Page carries its local row id.
		page.id = cursor.getLong(DbPage.Columns.ID.getIndex());
		page.pageId = cursor.getLong(DbPage.Columns.PAGE_ID.getIndex());
		page.originalUrl = cursor.getString(DbPage.Columns.ORIGINAL_URL.getIndex());
		// TYPE and STATUS hold ordinals; numbers with no matching constant come back as null,
		// which later makes writeToParcel, toString and toContentValues throw.
		page.type = PageType.getPageType(cursor.getInt(DbPage.Columns.TYPE.getIndex()));
		page.status = Status.getStatus(cursor.getInt(DbPage.Columns.STATUS.getIndex()));
		page.canChangePic = cursor.getInt(DbPage.Columns.CAN_CHANGE_PIC.getIndex());
		page.receiverBlueColor = cursor.getInt(DbPage.Columns.RECEIVER_BLUE_COLOR.getIndex());
		page.receiverGreenColor = cursor.getInt(DbPage.Columns.RECEIVER_GREEN_COLOR.getIndex());
		page.receiverRedColor = cursor.getInt(DbPage.Columns.RECEIVER_RED_COLOR.getIndex());
		page.receiverX = cursor.getInt(DbPage.Columns.RECEIVER_X.getIndex());
		page.receiverY = cursor.getInt(DbPage.Columns.RECEIVER_Y.getIndex());
		page.senderBlueColor = cursor.getInt(DbPage.Columns.SENDER_BLUE_COLOR.getIndex());
		page.senderGreenColor = cursor.getInt(DbPage.Columns.SENDER_GREEN_COLOR.getIndex());
		page.senderRedColor = cursor.getInt(DbPage.Columns.SENDER_RED_COLOR.getIndex());
		page.senderX = cursor.getInt(DbPage.Columns.SENDER_X.getIndex());
		page.senderY = cursor.getInt(DbPage.Columns.SENDER_Y.getIndex());
		page.fontSize = cursor.getInt(DbPage.Columns.FONT_SIZE.getIndex());
		page.fontName = cursor.getString(DbPage.Columns.FONT_NAME.getIndex());
		page.canWriteWord = cursor.getInt(DbPage.Columns.CAN_WRITE_WORD.getIndex());
		page.wordBlueColor = cursor.getInt(DbPage.Columns.WORD_BLUE_COLOR.getIndex());
		page.wordGreenColor = cursor.getInt(DbPage.Columns.WORD_GREEN_COLOR.getIndex());
		page.wordRedColor = cursor.getInt(DbPage.Columns.WORD_RED_COLOR.getIndex());
		page.wordFontSize = cursor.getInt(DbPage.Columns.WORD_FONT_SIZE.getIndex());
		page.wordWidth = cursor.getInt(DbPage.Columns.WORD_WIDTH.getIndex());
		page.wordX = cursor.getInt(DbPage.Columns.WORD_X.getIndex());
		page.wordY = cursor.getInt(DbPage.Columns.WORD_Y.getIndex());
		page.createTime = cursor.getLong(DbPage.Columns.CREATE_TIME.getIndex());
		page.modifyTime = cursor.getLong(DbPage.Columns.MODIFY_TIME.getIndex());
		page.cardId = cursor.getLong(DbPage.Columns.CARD_ID.getIndex());
		page.photoX = cursor.getInt(DbPage.Columns.PHOTO_X.getIndex());
		page.photoY = cursor.getInt(DbPage.Columns.PHOTO_Y.getIndex());
		page.photoW = cursor.getInt(DbPage.Columns.PHOTO_W.getIndex());
		page.photoH = cursor.getInt(DbPage.Columns.PHOTO_H.getIndex());
		page.index = cursor.getInt(DbPage.Columns.INDEX.getIndex());
		page.headPhoto = cursor.getString(DbPage.Columns.HEAD_PHOTO.getIndex());
		page.pageH = cursor.getInt(DbPage.Columns.PAGE_H.getIndex());
		page.pageW = cursor.getInt(DbPage.Columns.PAGE_W.getIndex());
		page.headPhotoBg = cursor.getString(DbPage.Columns.HEAD_PHOTO_BG.getIndex());
		page.wishWordLength = cursor.getInt(DbPage.Columns.WISH_WORD_LEGNTH.getIndex());
		return page;
	}
	
}
