/*
 * Turns a web service JSON response into a list of SendMode objects. parseResult parses the text,
 * rejects a response that carries an "error" field, and passes the "send_ways" array to
 * getSendModes. getSendModes builds one SendMode per element from its id, name, timestamps and
 * status. Any JSON failure reaches parseResult's callers as
 * VCardRequestException("JSONException").
 */
package com.talrivan.vcard.data.factory;

import android.util.Log;

import com.talrivan.vcard.data.exception.VCardRequestException;
import com.talrivan.vcard.data.model.SendMode;
import com.talrivan.vcard.data.model.Status;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendModeListFactory {

    private static final String TAG = SendModeListFactory.class.getSimpleName();

    private SendModeListFactory() {
    }

    public static ArrayList<SendMode> parseResult(String wsResponse)
            throws VCardRequestException {
        ArrayList<SendMode> sendModeList = new ArrayList<SendMode>();
        try {
            JSONObject parser = new JSONObject(wsResponse);
            // A JSONException while reading the "error" value is ignored, so parsing goes on to
            // the "send_ways" key.
            try {
                if (parser.has("error")) {
                    String error = parser.getString("error");
                    Log.e(TAG, "Data Error: " + error );
                    throw new VCardRequestException(error);
                }
            } catch (JSONException e) {
            }

            // The response key is "send_ways", not a name matching the model; a missing key or a
            // non-array value throws and is reported below.
            JSONArray jsonSendModeArray = parser.getJSONArray("send_ways");
            sendModeList = getSendModes(jsonSendModeArray);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
            // Only the fixed message "JSONException" is passed on; the cause is kept in the log
            // alone.
            throw new VCardRequestException("JSONException");
        }
        return sendModeList;
    }

    /**
     * Returns an empty list for a null array; a missing or mistyped field in any element throws
     * JSONException and drops the whole list.
     */
    public static ArrayList<SendMode> getSendModes(JSONArray jsonSendModeArray)
            throws JSONException {
        ArrayList<SendMode> sendModeList = new ArrayList<SendMode>();
        if (jsonSendModeArray != null) {
            int size = jsonSendModeArray.length();
            JSONObject jsonSendMode;
            SendMode sendMode;
            for (int i = 0; i < size; i++) {
                // Each element wraps the fields under a "SendWay" key, e.g.
                // [{"SendWay":{"id":2,...}}].
                jsonSendMode = jsonSendModeArray.getJSONObject(i)
                        .getJSONObject("SendWay");
                sendMode = new SendMode();

                sendMode.modeId = jsonSendMode.getLong("id");
                // The JSON "way_name" fills modeName.
                sendMode.modeName = jsonSendMode.getString("way_name");
                sendMode.createTime = jsonSendMode.getLong("create_time");
                sendMode.modifyTime = jsonSendMode.getLong("update_time");
                sendMode.status = Status
                        .getStatus(jsonSendMode.getInt("status"));
                sendModeList.add(sendMode);
            }
        }
        return sendModeList;
    }
}
