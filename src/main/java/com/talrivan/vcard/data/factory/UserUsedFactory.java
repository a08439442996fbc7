/*
 * Builds one UserUsed record from the "SendCard" object in a web service JSON response. After the
 * "error" check, most fields are copied from the JSON, music_id is read as optional, and
 * envelopeId, musicUrl and isSend get fixed values. A failure to read any required field is
 * printed, logged and rethrown as VCardRequestException("JSONException").
 */
package com.talrivan.vcard.data.factory;

import android.util.Log;

import com.talrivan.vcard.data.exception.VCardRequestException;
import com.talrivan.vcard.data.model.UserUsed;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserUsedFactory {
    private static final String TAG = UserUsedFactory.class.getSimpleName();

    private UserUsedFactory() {
    }

    public static UserUsed parseResult(String wsResponse)
            throws VCardRequestException {
        UserUsed uc = new UserUsed();
        try {
            JSONObject parser = new JSONObject(wsResponse);
            // There is no inner catch here: a JSONException while reading "error" is converted by
            // the catch below.
            if (parser.has("error")) {
                String error = parser.getString("error");
                Log.e(TAG, "Data Error: " + error);
                throw new VCardRequestException(error);
            }

            JSONObject jsonUserUsed = parser.getJSONObject("SendCard");
            uc.userUsedId = jsonUserUsed.getLong("id");
            uc.userId = jsonUserUsed.getLong("user_id");
            // The response has no envelope id, so envelopeId is set to 0.
            uc.envelopeId = 0;
            uc.cardId = jsonUserUsed.getLong("card_id");
            // optLong makes music_id the only optional field: a missing or non-numeric value gives
            // 0 instead of throwing.
            uc.musicId = jsonUserUsed.optLong("music_id");
            uc.userCardPortrait = jsonUserUsed.getString("photo");
            uc.receiver = jsonUserUsed.getString("receive");
            uc.sender = jsonUserUsed.getString("sender");
            uc.word = jsonUserUsed.getString("wish_word");
            // musicUrl is not read from the response and gets a fixed value.
            uc.musicUrl = "";
            uc.stamp = jsonUserUsed.getString("stamp");
            // isSend is fixed to 1 for every record parsed here.
            uc.isSend = 1;
            uc.createTime = jsonUserUsed.getLong("create_time");

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSONException", e);
            throw new VCardRequestException("JSONException");
        }
        return uc;
    }

}
