/*
 * Builds one User from the "NewUser" object in a web service JSON response. The text is parsed and
 * checked for an "error" field, then every user field is copied. Any JSON problem is printed,
 * logged and rethrown as VCardRequestException("JSONException").
 */
package com.talrivan.vcard.data.factory;

import android.util.Log;

import com.talrivan.vcard.data.exception.VCardRequestException;
import com.talrivan.vcard.data.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserFactory {

    private static final String TAG = UserFactory.class.getSimpleName();

    private UserFactory() {
    }

    public static User parseResult(String wsResponse)
            throws VCardRequestException {
        // The User is created up front but only returned once every field has been read.
        User user = new User();
        try {
            JSONObject parser = new JSONObject(wsResponse);
            // Unlike the list factories, nothing catches a JSONException here: if reading "error"
            // fails, the catch below converts it to VCardRequestException("JSONException").
            if (parser.has("error")) {
                String error = parser.getString("error");
                Log.e(TAG, "Data Error: " + error);
                throw new VCardRequestException(error);
            }
            JSONObject jsonUser = parser.getJSONObject("NewUser");
            user.name = jsonUser.getString("user_name");
            user.qq = jsonUser.getString("user_qq");
            user.email = jsonUser.getString("user_email");
            user.portrait = jsonUser.getString("portrait");
            // The JSON "sex" is kept as a raw int in gender.
            user.gender = jsonUser.getInt("sex");
            user.phoneNumber = jsonUser.getString("phone_num");
            user.weixin = jsonUser.getString("user_weixin");
            user.weiboId = jsonUser.getString("user_weibo_id");
            user.deviceToken = jsonUser.getString("device_token");
            user.userId = jsonUser.getLong("id");
            user.createTime = jsonUser.getLong("create_time");
            user.modifyTime = jsonUser.getLong("update_time");
            // curr_gold is read as a double and narrowed to float: 12.5 stays 12.5f, but values
            // that need more than float precision are rounded.
            user.currentGold = (float) jsonUser.getDouble("curr_gold");

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSONException", e);
            throw new VCardRequestException("JSONException");
        }
        return user;
    }

}
