/*
 * Models one holiday reminder (date parts, a lunar flag, four advance-notice flags and a name) as
 * a BaseAlarm, and converts it to and from a Parcel, DbHoliday ContentValues and a Cursor row.
 * Every path that builds an instance goes through the no-argument constructor, so alarmType ends
 * up 1 whether the object is new, unparcelled or read from the database. The parcel layout and the
 * cursor reader both cover the same twelve fields, and the Parcel constructor must read them in
 * writeToParcel's order.
 */
package com.talrivan.vcard.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.talrivan.vcard.data.provider.DbHoliday;

public class Holiday extends BaseAlarm implements Parcelable{


    public long id;
    /**
     * Year, month and day are separate ints, and isLunar decides whether they are a lunar or solar
     * date. No range check is made here.
     */
    public int holidayYear;
    public int holidayMonth;
    public int holidayDay;
    /**
     * 是否为农历，1是农历，0非农历
     */
    public int isLunar;
    public long createTime;
    public long updateTime;
    /**
     * 标记是否需要提前一周提醒
     */
    public int before7Notify;
    /**
     * 标记是否需要提前三天提醒
     */
    public int before3Notify;
    /**
     * 标记是否需要提前一天提醒
     */
    public int before1Notify;
    /**
     * 标记是否需要当天提醒
     */
    public int before0Notify;
    public String holidayName;

    /**
     * Only this constructor sets alarmType to 1. alarmType is not written to the parcel, so the
     * Parcel constructor calls this one first to get the value.
     */
    public Holiday() {
        alarmType = 1;
    }

    private Holiday(Parcel source) {
        this();
        id = source.readLong();
        holidayYear = source.readInt();
        holidayMonth = source.readInt();
        holidayDay = source.readInt();
        isLunar = source.readInt();
        createTime = source.readLong();
        updateTime = source.readLong();
        before7Notify = source.readInt();
        before3Notify = source.readInt();
        before1Notify = source.readInt();
        before0Notify = source.readInt();
        holidayName = source.readString();
    }

    /**
     * Puts eleven columns and leaves out id. alarmType is not written either, since every instance
     * rebuilds it as 1 in the constructor.
     */
    public ContentValues toContentValues(){
        ContentValues cv = new ContentValues();
        cv.put(DbHoliday.Columns.HOLIDAY_YEAR.getName(), holidayYear);
        cv.put(DbHoliday.Columns.HOLIDAY_MONTH.getName(), holidayMonth);
        cv.put(DbHoliday.Columns.HOLIDAY_DAY.getName(), holidayDay);
        cv.put(DbHoliday.Columns.IS_LUNAR.getName(), isLunar);
        cv.put(DbHoliday.Columns.CREATE_TIME.getName(), createTime);
        cv.put(DbHoliday.Columns.UPDATE_TIME.getName(), updateTime);
        cv.put(DbHoliday.Columns.BEFORE_7_NOTIFY.getName(), before7Notify);
        cv.put(DbHoliday.Columns.BEFORE_3_NOTIFY.getName(), before3Notify);
        cv.put(DbHoliday.Columns.BEFORE_1_NOTIFY.getName(), before1Notify);
        cv.put(DbHoliday.Columns.BEFORE_0_NOTIFY.getName(), before0Notify);
        cv.put(DbHoliday.Columns.HOLIDAY_NAME.getName(), holidayName);
        return cv;
    }


    /**
     * new Holiday() sets alarmType to 1 before any column is read. Columns are read by fixed
     * index, so the cursor must be on a row and follow DbHoliday's column order.
     */
    public static Holiday convertCursorToHoliday(Cursor cursor){
        Holiday holiday = new Holiday();
        holiday.id = cursor.getLong(DbHoliday.Columns.ID.getIndex());
        holiday.holidayYear = cursor.getInt(DbHoliday.Columns.HOLIDAY_YEAR.getIndex());
        holiday.holidayMonth = cursor.getInt(DbHoliday.Columns.HOLIDAY_MONTH.getIndex());
        holiday.holidayDay = cursor.getInt(DbHoliday.Columns.HOLIDAY_DAY.getIndex());
        holiday.isLunar = cursor.getInt(DbHoliday.Columns.IS_LUNAR.getIndex());
        holiday.createTime = cursor.getLong(DbHoliday.Columns.CREATE_TIME.getIndex());
        holiday.updateTime = cursor.getLong(DbHoliday.Columns.UPDATE_TIME.getIndex());
        holiday.before7Notify = cursor.getInt(DbHoliday.Columns.BEFORE_7_NOTIFY.getIndex());
        holiday.before3Notify = cursor.getInt(DbHoliday.Columns.BEFORE_3_NOTIFY.getIndex());
        holiday.before1Notify = cursor.getInt(DbHoliday.Columns.BEFORE_1_NOTIFY.getIndex());
        holiday.before0Notify = cursor.getInt(DbHoliday.Columns.BEFORE_0_NOTIFY.getIndex());
        holiday.holidayName = cursor.getString(DbHoliday.Columns.HOLIDAY_NAME.getIndex());
        return holiday;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(holidayYear);
        dest.writeInt(holidayMonth);
        dest.writeInt(holidayDay);
        dest.writeInt(isLunar);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeInt(before7Notify);
        dest.writeInt(before3Notify);
        dest.writeInt(before1Notify);
        dest.writeInt(before0Notify);
        dest.writeString(holidayName);

    }

    /**
     * createFromParcel goes through the private constructor, which chains to Holiday() before
     * reading.
     */
    public static final Parcelable.Creator<Holiday> CREATOR = new Parcelable.Creator<Holiday>() {
        @Override
        public Holiday createFromParcel(Parcel source) {
            return new Holiday(source);
        }

        @Override
        public Holiday[] newArray(int size) {
            return new Holiday[size];
        }
    };

}
