/*
 * Carries one activity record between three forms: a database row read through a Cursor, a
 * ContentValues set keyed by the column names in DbActivity, and an Android Parcel for passing
 * between components. Every form holds the same business fields, and the status enum is stored in
 * each as its ordinal and turned back through Status.getStatus. A Parcel has no field names, so
 * writeToParcel and the private constructor must write and read the fields in the same order.
 */
package com.talrivan.vcard.data.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.talrivan.vcard.data.provider.DbActivity;

public class Activity implements Parcelable {

    public long id;
    public long actId;
    public String paramValue;
    public String paramName;
    public long createTime;
    /**
     * Stored as its ordinal in both the database and the parcel, so reordering the Status
     * constants changes what already saved values mean.
     */
    public Status status;
    public String actImage;
    public String redirectUrl;
    public long modifyTime;
    public String actName;
    public String actDesc;
    public int reward;

    public Activity() {
    }

    /**
     * Rebuilds an instance for CREATOR, reading values in exactly the order writeToParcel wrote
     * them; moving one read shifts every later field onto the wrong value.
     */
    private Activity(Parcel in) {
        id = in.readLong();
        actId = in.readLong();
        paramValue = in.readString();
        paramName = in.readString();
        createTime = in.readLong();
        status = Status.getStatus(in.readInt());
        actImage = in.readString();
        redirectUrl = in.readString();
        modifyTime = in.readLong();
        actName = in.readString();
        actDesc = in.readString();
        reward = in.readInt();
    }

    /**
     * Builds the column-to-value set used for writing a row. The local id is left out, so only
     * convertCursorToActivity reads it. status must be non-null, since calling ordinal() on null
     * throws NullPointerException.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(DbActivity.Columns.ACTIVITY_ID.getName(), this.actId);
        cv.put(DbActivity.Columns.PARAM_VALUE.getName(), this.paramValue);
        cv.put(DbActivity.Columns.PARAM_NAME.getName(), this.paramName);
        cv.put(DbActivity.Columns.CREATE_TIME.getName(), this.createTime);
        cv.put(DbActivity.Columns.STATUS.getName(), this.status.ordinal());
        cv.put(DbActivity.Columns.ACTIVITY_IMAGE.getName(), this.actImage);
        cv.put(DbActivity.Columns.REDIRECT_URL.getName(), this.redirectUrl);
        cv.put(DbActivity.Columns.MODIFY_TIME.getName(), this.modifyTime);
        cv.put(DbActivity.Columns.ACTIVITY_DESCRIPTION.getName(), this.actDesc);
        cv.put(DbActivity.Columns.ACTIVITY_NAME.getName(), this.actName);
        cv.put(DbActivity.Columns.REWARD.getName(), this.reward);

        return cv;
    }

    /**
     * Reads the row the cursor currently points at, using the fixed positions from
     * DbActivity.Columns.getIndex, so the query must return its columns in that layout; the cursor
     * is neither moved nor closed here.
     */
    public static Activity convertCursorToActivity(Cursor cursor) {
        Activity act = new Activity();
        act.id = cursor.getLong(DbActivity.Columns.ID.getIndex());
        act.actId = cursor.getLong(DbActivity.Columns.ACTIVITY_ID.getIndex());
        act.paramValue = cursor.getString(DbActivity.Columns.PARAM_VALUE.getIndex());
        act.paramName = cursor.getString(DbActivity.Columns.PARAM_NAME.getIndex());
        act.createTime = cursor.getLong(DbActivity.Columns.CREATE_TIME.getIndex());
        act.status = Status.getStatus(cursor.getInt(DbActivity.Columns.STATUS.getIndex()));
        act.actImage = cursor.getString(DbActivity.Columns.ACTIVITY_IMAGE.getIndex());
        act.redirectUrl = cursor.getString(DbActivity.Columns.REDIRECT_URL.getIndex());
        act.modifyTime = cursor.getLong(DbActivity.Columns.MODIFY_TIME.getIndex());
        act.actDesc = cursor.getString(DbActivity.Columns.ACTIVITY_DESCRIPTION.getIndex());
        act.actName = cursor.getString(DbActivity.Columns.ACTIVITY_NAME.getIndex());
        act.reward = cursor.getInt(DbActivity.Columns.REWARD.getIndex());
        return act;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.actId);
        dest.writeString(this.paramValue);
        dest.writeString(this.paramName);
        dest.writeLong(this.createTime);
        // A null status throws here, after the earlier fields are already in the parcel.
        dest.writeInt(this.status.ordinal());
        dest.writeString(this.actImage);
        dest.writeString(this.redirectUrl);
        dest.writeLong(this.modifyTime);
        dest.writeString(this.actName);
        dest.writeString(this.actDesc);
        dest.writeInt(reward);
    }

    /**
     * Lets Android rebuild Activity objects from a Parcel through the private constructor, and
     * allocate typed arrays of them.
     */
    public static final Parcelable.Creator<Activity> CREATOR = new Parcelable.Creator<Activity>() {
        public Activity createFromParcel(Parcel in) {
            return new Activity(in);
        }

        public Activity[] newArray(int size) {
            return new Activity[size];
        }
    };

    @Override
    public String toString() {
        // Builds a one-line dump for logging in which each label and value is followed by ' | ',
        // for example 'ID: 5 | PARAM VALUE: x | ... REWARD: 10 | '. status.name() requires a
        // non-null status.
        StringBuilder sb = new StringBuilder();
        sb.append("ID: ").append(this.id).append(" | ");
        sb.append("PARAM VALUE: ").append(this.paramValue).append(" | ");
        sb.append("PARAM NAME: ").append(this.paramName).append(" | ");
        sb.append("CREATE TIME: ").append(this.createTime).append(" | ");
        sb.append("STATUS: ").append(this.status.name()).append(" | ");
        sb.append("REDIRECT URL: ").append(this.redirectUrl).append(" | ");
        sb.append("MODIFY TIME: ").append(this.modifyTime).append(" | ");
        sb.append("ACT NAME: ").append(this.actName).append(" | ");
        sb.append("ACT DESC: ").append(this.actDesc).append(" | ");
        sb.append("REWARD: ").append(this.reward).append(" | ");
        return sb.toString();
    }

}
