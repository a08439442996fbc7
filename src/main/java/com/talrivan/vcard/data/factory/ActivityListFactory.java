/*
 * Turns a web-service JSON response into a list of Activity objects. parseResult first throws any
 * top-level error value as a VCardRequestException, then hands the gold_acts array to
 * getActivities, which builds one Activity per entry. Any parse or missing-key failure inside
 * parseResult is logged and rethrown as a VCardRequestException with the message JSONException, so
 * callers see a single exception type.
 */
package com.talrivan.vcard.data.factory;

import android.util.Log;

import com.talrivan.vcard.data.exception.VCardRequestException;
import com.talrivan.vcard.data.model.Activity;
import com.talrivan.vcard.data.model.Status;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityListFactory {

    private static final String TAG = ActivityListFactory.class.getSimpleName();

    /**
     * Static helpers only, so the class is not instantiated.
     */
    private ActivityListFactory() {

    }

    public static ArrayList<Activity> parseResult(String wsResponse)
            throws VCardRequestException {
        ArrayList<Activity> actList = new ArrayList<Activity>();
        try {
            JSONObject parser = new JSONObject(wsResponse);
            // The inner catch swallows only a JSONException from reading the error value. The
            // VCardRequestException thrown here is not a JSONException, so it escapes both catches
            // and reaches the caller.
            try {
                if (parser.has("error")) {
                    String error = parser.getString("error");
                    Log.e(TAG, "Data Error: " + error);
                    throw new VCardRequestException(error);
                }
            } catch (JSONException e) {
            }
            // getJSONArray throws when gold_acts is missing or not an array, and the outer catch
            // turns that into a VCardRequestException.
            JSONArray jsonActArray = parser.getJSONArray("gold_acts");
            return getActivities(jsonActArray);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
            throw new VCardRequestException("JSONException");
        }
    }

    /**
     * A null array gives an empty list. The first entry lacking a required key aborts the whole
     * list with a JSONException.
     */
    public static ArrayList<Activity> getActivities(JSONArray jsonActArray)
            throws JSONException {
        ArrayList<Activity> actList = new ArrayList<Activity>();
        if (jsonActArray != null) {
            int size = jsonActArray.length();
            for (int i = 0; i < size; i++) {
                // Each array element wraps its fields in a GoldActivities object, so the fields
                // sit one level below the element.
                JSONObject jsonAct = jsonActArray.getJSONObject(i)
                        .getJSONObject("GoldActivities");
                Activity act = new Activity();
                act.actId = jsonAct.getLong("id");
                act.actName = jsonAct.getString("act_name");
                act.createTime = jsonAct.getLong("create_time");
                act.modifyTime = jsonAct.getLong("update_time");
                act.status = Status.getStatus(jsonAct.getInt("status"));
                // This is the only optional field: a missing act_image becomes an empty string
                // instead of throwing.
                act.actImage = jsonAct.optString("act_image");
                act.paramName = jsonAct.getString("app_redirect");
                act.paramValue = jsonAct.getString("app_param");
                act.redirectUrl = jsonAct.getString("activity_url");
                act.actDesc = jsonAct.getString("act_description");
                act.reward = jsonAct.getInt("gold");
                actList.add(act);
            }
        }
        return actList;
    }

}
