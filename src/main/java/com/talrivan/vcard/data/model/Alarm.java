/*
 * Holds one reminder row and moves it between a database Cursor, a ContentValues set keyed by
 * DbAlarm column names, and an Android Parcel. The date parts, flags and four advance-notice
 * settings are all plain ints, so unlike the sibling models no conversion here depends on a
 * non-null enum. The alarmType and remainDays inherited from BaseAlarm are carried by none of the
 * three forms. An Alarm built by the public constructor, by convertCursorToAlarm or from a parcel
 * starts with both at zero.
 */
package com.talrivan.vcard.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.talrivan.vcard.data.provider.DbAlarm;

public class Alarm extends BaseAlarm implements Parcelable {
    public long id;
    public long userId;
    public int notifyType;
    public int notifyYear;
    public int notifyMonth;
    public int notifyDay;
    public int isLeap;
    public int isLunar;
    public int isRecycle;
    public long createTime;
    public long updateTime;
    /**
     * The four beforeNNotify values are stored and parcelled as raw ints; no method in this class
     * reads or interprets them.
     */
    public int before7Notify;
    public int before3Notify;
    public int before1Notify;
    public int before0Notify;
    public int isTop;
    public String title;
    public String note;

    /**
     * Sets alarmType to 0 explicitly, which is the same value the BaseAlarm field initializer
     * already gives.
     */
    public Alarm() {
        this.alarmType = 0;
    }

    /**
     * Reads fields in the same order writeToParcel writes them. alarmType is not read, so it keeps
     * its initializer value of 0.
     */
    private Alarm(Parcel in) {
        id = in.readLong();
        userId = in.readLong();
        notifyType = in.readInt();
        notifyYear = in.readInt();
        notifyMonth = in.readInt();
        notifyDay = in.readInt();
        isLeap = in.readInt();
        isLunar = in.readInt();
        isRecycle = in.readInt();
        createTime = in.readLong();
        updateTime = in.readLong();
        before7Notify = in.readInt();
        before3Notify = in.readInt();
        before1Notify = in.readInt();
        before0Notify = in.readInt();
        isTop = in.readInt();
        title = in.readString();
        note = in.readString();
    }

    /**
     * The column set leaves out id, so only the cursor conversion reads the row key. It also
     * leaves out the inherited alarmType and remainDays.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(DbAlarm.Columns.USER_ID.getName(), this.userId);
        cv.put(DbAlarm.Columns.NOTIFY_TYPE.getName(), this.notifyType);
        cv.put(DbAlarm.Columns.NOTIFY_YEAR.getName(), this.notifyYear);
        cv.put(DbAlarm.Columns.NOTIFY_MONTH.getName(), this.notifyMonth);
        cv.put(DbAlarm.Columns.NOTIFY_DAY.getName(), this.notifyDay);
        cv.put(DbAlarm.Columns.IS_LEAP.getName(), this.isLeap);
        cv.put(DbAlarm.Columns.IS_LUNAR.getName(), this.isLunar);
        cv.put(DbAlarm.Columns.IS_RECYCLE.getName(), this.isRecycle);
        cv.put(DbAlarm.Columns.CREATE_TIME.getName(), this.createTime);
        cv.put(DbAlarm.Columns.UPDATE_TIME.getName(), this.updateTime);
        cv.put(DbAlarm.Columns.BEFORE_7_NOTIFY.getName(), this.before7Notify);
        cv.put(DbAlarm.Columns.BEFORE_3_NOTIFY.getName(), this.before3Notify);
        cv.put(DbAlarm.Columns.BEFORE_1_NOTIFY.getName(), this.before1Notify);
        cv.put(DbAlarm.Columns.BEFORE_0_NOTIFY.getName(), this.before0Notify);
        cv.put(DbAlarm.Columns.IS_TOP.getName(), this.isTop);
        cv.put(DbAlarm.Columns.TITLE.getName(), this.title);
        cv.put(DbAlarm.Columns.NOTE.getName(), this.note);
        return cv;
    }

    /**
     * Reads the cursor's current row using the positions from DbAlarm.Columns.getIndex, so the
     * query must return that column layout; the cursor must already be on a row and is neither
     * moved nor closed.
     */
    public static Alarm convertCursorToAlarm(Cursor cursor) {
        Alarm alarm = new Alarm();
        alarm.id = cursor.getLong(DbAlarm.Columns.ID.getIndex());
        alarm.userId = cursor.getLong(DbAlarm.Columns.USER_ID.getIndex());
        alarm.notifyType = cursor.getInt(DbAlarm.Columns.NOTIFY_TYPE.getIndex());
        alarm.notifyYear = cursor.getInt(DbAlarm.Columns.NOTIFY_YEAR.getIndex());
        alarm.notifyMonth = cursor.getInt(DbAlarm.Columns.NOTIFY_MONTH.getIndex());
        alarm.notifyDay = cursor.getInt(DbAlarm.Columns.NOTIFY_DAY.getIndex());
        alarm.isLeap = cursor.getInt(DbAlarm.Columns.IS_LEAP.getIndex());
        alarm.isLunar = cursor.getInt(DbAlarm.Columns.IS_LUNAR.getIndex());
        alarm.isRecycle = cursor.getInt(DbAlarm.Columns.IS_RECYCLE.getIndex());
        alarm.createTime = cursor.getLong(DbAlarm.Columns.CREATE_TIME.getIndex());
        alarm.updateTime = cursor.getLong(DbAlarm.Columns.UPDATE_TIME.getIndex());
        alarm.before7Notify = cursor.getInt(DbAlarm.Columns.BEFORE_7_NOTIFY.getIndex());
        alarm.before3Notify = cursor.getInt(DbAlarm.Columns.BEFORE_3_NOTIFY.getIndex());
        alarm.before1Notify = cursor.getInt(DbAlarm.Columns.BEFORE_1_NOTIFY.getIndex());
        alarm.before0Notify = cursor.getInt(DbAlarm.Columns.BEFORE_0_NOTIFY.getIndex());
        alarm.isTop = cursor.getInt(DbAlarm.Columns.IS_TOP.getIndex());
        alarm.title = cursor.getString(DbAlarm.Columns.TITLE.getIndex());
        alarm.note = cursor.getString(DbAlarm.Columns.NOTE.getIndex());
        return alarm;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format that the private constructor reads back. A new field must
        // be added at the same position in both methods.
        dest.writeLong(this.id);
        dest.writeLong(this.userId);
        dest.writeInt(this.notifyType);
        dest.writeInt(this.notifyYear);
        dest.writeInt(this.notifyMonth);
        dest.writeInt(this.notifyDay);
        dest.writeInt(this.isLeap);
        dest.writeInt(this.isLunar);
        dest.writeInt(this.isRecycle);
        dest.writeLong(this.createTime);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.before7Notify);
        dest.writeInt(this.before3Notify);
        dest.writeInt(this.before1Notify);
        dest.writeInt(this.before0Notify);
        dest.writeInt(this.isTop);
        dest.writeString(this.title);
        dest.writeString(this.note);
    }

    /**
     * Android's hook for turning a Parcel back into an Alarm and for allocating Alarm arrays.
     */
    public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {
        public Alarm createFromParcel(Parcel in) {
            return new Alarm(in);
        }

        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };

}
