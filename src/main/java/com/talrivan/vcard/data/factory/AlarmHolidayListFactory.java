/*
 * Parses holiday data from the web service into Holiday objects. parseResult rejects a response
 * that has a top-level error, then reads the holiday array and passes it to getAlarmHolidays,
 * which unwraps each element's Holiday object. parseLastUpdateTime reads only last_update_time.
 * Both public parsers log JSON failures and rethrow them as a VCardRequestException with the
 * message JSONException.
 */
package com.talrivan.vcard.data.factory;

import android.util.Log;

import com.talrivan.vcard.data.exception.VCardRequestException;
import com.talrivan.vcard.data.model.Holiday;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmHolidayListFactory {

    private static final String TAG = AlarmHolidayListFactory.class.getSimpleName();

    private AlarmHolidayListFactory() {

    }

    public static ArrayList<Holiday> parseResult(String wsResponse)
            throws VCardRequestException {
        ArrayList<Holiday> holidayList = new ArrayList<Holiday>();
        try {
            JSONObject parser = new JSONObject(wsResponse);
            // A VCardRequestException for a present error passes through this catch, which handles
            // only JSONException.
            try {
                if (parser.has("error")) {
                    String error = parser.getString("error");
                    Log.e(TAG, "Data Error: " + error);
                    throw new VCardRequestException(error);
                }
            } catch (JSONException e) {
            }
            // Lowercase holiday holds the array, and each element wraps a capitalised Holiday
            // object.
            JSONArray jsonAlarmHolidayArray = parser.getJSONArray("holiday");
            return getAlarmHolidays(jsonAlarmHolidayArray);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
            throw new VCardRequestException("JSONException");
        }
    }

    /**
     * There is no error-field check, so an error-only response fails on the missing key with the
     * generic message.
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
     * A null array yields an empty list. Every key is read with a get method and so is required,
     * meaning one incomplete entry aborts the whole list.
     */
    public static ArrayList<Holiday> getAlarmHolidays(JSONArray jsonAlarmHolidayArray)
            throws JSONException {
        ArrayList<Holiday> alarmHolidayList = new ArrayList<Holiday>();
        if (jsonAlarmHolidayArray != null) {
            int size = jsonAlarmHolidayArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject jsonAlarmHoliday = jsonAlarmHolidayArray.getJSONObject(i)
                        .getJSONObject("Holiday");
                Holiday holiday = new Holiday();
                holiday.id = jsonAlarmHoliday.getLong("id");
                holiday.holidayName = jsonAlarmHoliday.getString("holiday_name");
                // The date is stored as separate year, month and day integers, alongside the
                // is_lunar flag read as an integer.
                holiday.holidayYear = jsonAlarmHoliday.getInt("holiday_year");
                holiday.holidayMonth = jsonAlarmHoliday.getInt("holiday_month");
                holiday.holidayDay = jsonAlarmHoliday.getInt("holiday_day");
                holiday.isLunar = jsonAlarmHoliday.getInt("is_lunar");
                holiday.updateTime = jsonAlarmHoliday.getLong("update_time");
                holiday.createTime = jsonAlarmHoliday.getLong("create_time");
                // Holidays carry the same four advance-reminder flags as alarms, but no leap, top
                // or note fields.
                holiday.before7Notify = jsonAlarmHoliday.getInt("before_seven_notify");
                holiday.before3Notify = jsonAlarmHoliday.getInt("before_three_notify");
                holiday.before1Notify = jsonAlarmHoliday.getInt("before_one_notify");
                holiday.before0Notify = jsonAlarmHoliday.getInt("before_zero_notify");
                alarmHolidayList.add(holiday);
            }
        }
        return alarmHolidayList;
    }

}
