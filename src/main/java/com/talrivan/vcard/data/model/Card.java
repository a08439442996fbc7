/*
 * Holds one card template and converts its scalar fields between a database Cursor, a
 * ContentValues set keyed by DbCard columns, and an Android Parcel. The page, music, send-mode,
 * tag and category lists and the envelope object are public fields that none of these conversions
 * touch. A Card freshly built from a cursor or a parcel therefore has all of them null. Status is
 * stored as its ordinal in all three forms and turned back through Status.getStatus.
 */
package com.talrivan.vcard.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.talrivan.vcard.data.provider.DbCard;

import java.util.ArrayList;

public class Card implements Parcelable {
    public long id;
    public long cardId;
    public int model;
    public long envelopeId;
    public String name;
    public String weixinTitle;
    public int showPosition;
    public int canChangeMusic;
    /**
     * Stored through ContentValues as a Float and read with getFloat, so it keeps float precision;
     * for example, 9.99 comes back as the nearest float value.
     */
    public float price;
    public String description;
    public long createTime;
    public long modifyTime;
    public long usedCount;
    public long savedCount;
    public String thumbnail;
    public int isTop;
    public Status status;
    /**
     * isBought is parcelled but is not part of toContentValues or convertCursorToCard. It survives
     * a Parcel round trip, but it is 0 after a database round trip.
     */
    public int isBought;
    public ArrayList<Page> pages;
    public ArrayList<CardMusic> cardMusics;
    public ArrayList<CardSendMode> cardSendModes;
    public Envelope envelope;
    public ArrayList<CardTag> cardTags;
    public ArrayList<CardCategory> cardCategories;

    public Card() {
    }

    /**
     * Reads the 18 scalar fields in writeToParcel's order, ending with isBought; none of the
     * collections is read.
     */
    private Card(Parcel in) {
        id = in.readLong();
        cardId = in.readLong();
        model = in.readInt();
        envelopeId = in.readLong();
        name = in.readString();
        weixinTitle = in.readString();
        showPosition = in.readInt();
        canChangeMusic = in.readInt();
        price = in.readFloat();
        description = in.readString();
        createTime = in.readLong();
        modifyTime = in.readLong();
        usedCount = in.readLong();
        savedCount = in.readLong();
        thumbnail = in.readString();
        isTop = in.readInt();
        status = Status.getStatus(in.readInt());
        isBought = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the same 18 values that the private constructor reads, in the same order. A null
     * status throws at the ordinal() call, partway through the parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.cardId);
        dest.writeInt(this.model);
        dest.writeLong(this.envelopeId);
        dest.writeString(this.name);
        dest.writeString(this.weixinTitle);
        dest.writeInt(this.showPosition);
        dest.writeInt(this.canChangeMusic);
        dest.writeFloat(this.price);
        dest.writeString(this.description);
        dest.writeLong(this.createTime);
        dest.writeLong(this.modifyTime);
        dest.writeLong(this.usedCount);
        dest.writeLong(this.savedCount);
        dest.writeString(this.thumbnail);
        dest.writeInt(this.isTop);
        dest.writeInt(this.status.ordinal());
        dest.writeInt(this.isBought);
    }

    /**
     * Rebuilds Card objects from a Parcel through the private constructor, and allocates Card
     * arrays.
     */
    public static final Creator<Card> CREATOR = new Creator<Card>() {
        public Card createFromParcel(Parcel in) {
            return new Card(in);
        }

        public Card[] newArray(int size) {
            return new Card[size];
        }
    };

    @Override
    public String toString() {
        // Dumps the fields for logging, with ' | ' after each one. Status appears as its ordinal
        // number, for example 'STATUS: 1', and isBought is not printed.
        StringBuilder sb = new StringBuilder();
        sb.append("ID: ").append(this.id).append(" | ");
        sb.append(" CARD_ID: ").append(this.cardId).append(" | ");
        sb.append(" MODEL: ").append(this.model).append(" | ");
        sb.append(" ENVELOPE_ID: ").append(this.envelopeId).append(" | ");
        sb.append(" NAME: ").append(this.name).append(" | ");
        sb.append(" WEIXIN_TITLE: ").append(this.weixinTitle).append(" | ");
        sb.append(" SHOW_POSITION: ").append(this.showPosition).append(" | ");
        sb.append(" CAN_CHANGE_MUSIC: ").append(this.canChangeMusic).append(" | ");
        sb.append(" PRICE: ").append(this.price).append(" | ");
        sb.append(" DESCRIPTION: ").append(this.description).append(" | ");
        sb.append(" CREATE_TIME: ").append(this.createTime).append(" | ");
        sb.append(" MODIFY_TIME: ").append(this.modifyTime).append(" | ");
        sb.append(" USED_COUNT: ").append(this.usedCount).append(" | ");
        sb.append(" SAVED_COUNT: ").append(this.savedCount).append(" | ");
        sb.append(" THUMBNAIL: ").append(this.thumbnail).append(" | ");
        sb.append(" IS_TOP: ").append(this.isTop).append(" | ");
        sb.append(" STATUS: ").append(this.status.ordinal()).append(" | ");
        return sb.toString();
    }

    /**
     * Puts 16 columns, leaving out the local id and isBought; status must be non-null for
     * ordinal() to succeed.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(DbCard.Columns.CARD_ID.getName(), this.cardId);
        cv.put(DbCard.Columns.MODEL.getName(), this.model);
        cv.put(DbCard.Columns.ENVELOPE_ID.getName(), this.envelopeId);
        cv.put(DbCard.Columns.NAME.getName(), this.name);
        cv.put(DbCard.Columns.WEIXIN_TITLE.getName(), this.weixinTitle);
        cv.put(DbCard.Columns.SHOW_POSITION.getName(), this.showPosition);
        cv.put(DbCard.Columns.CAN_CHANGE_MUSIC.getName(), this.canChangeMusic);
        cv.put(DbCard.Columns.PRICE.getName(), this.price);
        cv.put(DbCard.Columns.DESCRIPTION.getName(), this.description);
        cv.put(DbCard.Columns.CREATE_TIME.getName(), this.createTime);
        cv.put(DbCard.Columns.MODIFY_TIME.getName(), this.modifyTime);
        cv.put(DbCard.Columns.USED_COUNT.getName(), this.usedCount);
        cv.put(DbCard.Columns.SAVED_COUNT.getName(), this.savedCount);
        cv.put(DbCard.Columns.THUMBNAIL.getName(), this.thumbnail);
        cv.put(DbCard.Columns.IS_TOP.getName(), this.isTop);
        cv.put(DbCard.Columns.STATUS.getName(), this.status.ordinal());

        return cv;
    }

    /**
     * Fills 17 fields from the cursor's current row by fixed DbCard.Columns positions, so the
     * query's column layout must match them. isBought stays 0 and the collections stay null.
     */
    public static Card convertCursorToCard(Cursor cursor) {
        Card card = new Card();
        card.id = cursor.getLong(DbCard.Columns.ID.getIndex());
        card.cardId = cursor.getLong(DbCard.Columns.CARD_ID.getIndex());
        card.model = cursor.getInt(DbCard.Columns.MODEL.getIndex());
        card.envelopeId = cursor.getLong(DbCard.Columns.ENVELOPE_ID.getIndex());
        card.name = cursor.getString(DbCard.Columns.NAME.getIndex());
        card.weixinTitle = cursor.getString(DbCard.Columns.WEIXIN_TITLE.getIndex());
        card.showPosition = cursor.getInt(DbCard.Columns.SHOW_POSITION.getIndex());
        card.canChangeMusic = cursor.getInt(DbCard.Columns.CAN_CHANGE_MUSIC.getIndex());
        card.price = cursor.getFloat(DbCard.Columns.PRICE.getIndex());
        card.description = cursor.getString(DbCard.Columns.DESCRIPTION.getIndex());
        card.createTime = cursor.getLong(DbCard.Columns.CREATE_TIME.getIndex());
        card.modifyTime = cursor.getLong(DbCard.Columns.MODIFY_TIME.getIndex());
        card.usedCount = cursor.getLong(DbCard.Columns.USED_COUNT.getIndex());
        card.savedCount = cursor.getLong(DbCard.Columns.SAVED_COUNT.getIndex());
        card.thumbnail = cursor.getString(DbCard.Columns.THUMBNAIL.getIndex());
        card.isTop = cursor.getInt(DbCard.Columns.IS_TOP.getIndex());

        card.status = Status.getStatus(cursor.getInt(DbCard.Columns.STATUS.getIndex()));

        return card;
    }
}
