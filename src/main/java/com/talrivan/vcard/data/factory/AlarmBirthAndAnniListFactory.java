/*
 * Parses reminder responses from the web service into Alarm objects. parseResult reads the
 * notification array and builds a list through getAlarms, and parseAlarmResult reads one
 * Notification object and fills fewer fields. parseLastUpdateTime reads only last_update_time. The
 * list and single-object parsers first turn a top-level error value into a VCardRequestException.
 * Every parser rethrows JSON failures as a VCardRequestException with the message JSONException.
 */
package com.talrivan.vcard.data.factory;

import android.util.Log;

import com.talrivan.vcard.data.exception.VCardRequestException;
import com.talrivan.vcard.data.model.Alarm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmBirthAndAnniListFactory {

    private static final String TAG = AlarmBirthAndAnniListFactory.class.getSimpleName();

    private AlarmBirthAndAnniListFactory() {

    }

    public static ArrayList<Alarm> parseResult(String wsResponse)
            throws VCardRequestException {
        ArrayList<Alarm> alarmList = new ArrayList<Alarm>();
        try {
            JSONObject parser = new JSONObject(wsResponse);
            try {
                if (parser.has("error")) {
                    String error = parser.getString("error");
                    Log.e(TAG, "Data Error: " + error);
                    throw new VCardRequestException(error);
                }
            } catch (JSONException e) {
            }
            // The array key is lowercase notification, while each element inside it is keyed
            // Notification.
            JSONArray jsonAlarmArray = parser.getJSONArray("notification");
            return getAlarms(jsonAlarmArray);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
            throw new VCardRequestException("JSONException");
        }
    }

    /**
     * Builds one Alarm from a response holding a single Notification object. Unlike getAlarms, it
     * does not set isRecycle, updateTime or createTime, and it treats note as optional.
     */
    public static Alarm parseAlarmResult(String wsResponse)
            throws VCardRequestException {
        Alarm alarm = new Alarm();
        try {
            JSONObject parser = new JSONObject(wsResponse);
            // A JSONException while reading the error value is ignored here. A
            // VCardRequestException for a present error still reaches the caller, because this
            // catch handles only JSONException.
            try {
                if (parser.has("error")) {
                    String error = parser.getString("error");
                    Log.e(TAG, "Data Error: " + error);
                    throw new VCardRequestException(error);
                }
            } catch (JSONException e) {
            }

            // A missing Notification key or a non-object value throws, and the caller sees it as
            // the generic JSONException message.
            JSONObject jsonAlarm = parser.getJSONObject("Notification");

            alarm.id = jsonAlarm.getLong("id");
            alarm.userId = jsonAlarm.getLong("user_id");
            alarm.notifyType = jsonAlarm.getInt("notify_type");
            alarm.notifyYear = jsonAlarm.getInt("notify_year");
            alarm.notifyMonth = jsonAlarm.getInt("notify_month");
            alarm.notifyDay = jsonAlarm.getInt("notify_day");
            alarm.isLunar = jsonAlarm.getInt("is_lunar");
            alarm.isLeap = jsonAlarm.getInt("is_leap");

            alarm.before7Notify = jsonAlarm.getInt("before_seven_notify");
            alarm.before3Notify = jsonAlarm.getInt("before_three_notify");
            alarm.before1Notify = jsonAlarm.getInt("before_one_notify");

            alarm.before0Notify = jsonAlarm.getInt("before_zero_notify");
            alarm.isTop = jsonAlarm.getInt("is_top");
            alarm.title = jsonAlarm.getString("title");
            // note may be absent here, leaving alarm.note as constructed; getAlarms instead
            // requires it.
            if (jsonAlarm.has("note")) {
                alarm.note = jsonAlarm.getString("note");
            }
            return alarm;
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
            throw new VCardRequestException("JSONException");
        }
    }

    /**
     * No error check is made here. An error-only response lacks last_update_time, so getLong
     * throws and the caller gets the generic JSONException message instead of the server's error
     * text.
     */
    public static long parseLastUpdateTime(String wsResponse)
            throws VCardRequestException {
        try {
            JSONObject parser = new JSONObject(wsResponse);
            return parser.getLong("last_update_time");
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
            throw new VCardRequestException("JSONException");
        }
    }

    /**
     * A null array yields an empty list. Any element missing one of its keys aborts the whole
     * parse with a JSONException.
     */
    public static ArrayList<Alarm> getAlarms(JSONArray jsonAlarmArray)
            throws JSONException {
        ArrayList<Alarm> alarmList = new ArrayList<Alarm>();
        if (jsonAlarmArray != null) {
            int size = jsonAlarmArray.length();
            for (int i = 0; i < size; i++) {
                // Each element is a wrapper such as {"Notification":{...}}, so the fields sit one
                // level down.
                JSONObject jsonAlarm = jsonAlarmArray.getJSONObject(i)
                        .getJSONObject("Notification");
                Alarm alarm = new Alarm();
                alarm.id = jsonAlarm.getLong("id");
                alarm.userId = jsonAlarm.getLong("user_id");
                alarm.notifyType = jsonAlarm.getInt("notify_type");
                alarm.notifyYear = jsonAlarm.getInt("notify_year");
                alarm.notifyMonth = jsonAlarm.getInt("notify_month");
                alarm.notifyDay = jsonAlarm.getInt("notify_day");
                alarm.isLunar = jsonAlarm.getInt("is_lunar");
                alarm.isLeap = jsonAlarm.getInt("is_leap");
                // These three fields are read only in the list form, not by parseAlarmResult.
                alarm.isRecycle = jsonAlarm.getInt("is_recycle");
                alarm.updateTime = jsonAlarm.getLong("update_time");
                alarm.createTime = jsonAlarm.getLong("create_time");
                alarm.before7Notify = jsonAlarm.getInt("before_seven_notify");
                alarm.before3Notify = jsonAlarm.getInt("before_three_notify");
                alarm.before1Notify = jsonAlarm.getInt("before_one_notify");
                alarm.before0Notify = jsonAlarm.getInt("before_zero_notify");
                alarm.isTop = jsonAlarm.getInt("is_top");
                alarm.title = jsonAlarm.getString("title");
                // note is required here, so a list entry without it throws and fails the whole
                // list.
                alarm.note = jsonAlarm.getString("note");
                alarmList.add(alarm);
            }
        }
        return alarmList;
    }

}
