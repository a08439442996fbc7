/*
 * Turns a web service JSON response into a list of User objects. parseResult parses the text,
 * rejects a response that carries an "error" field, then walks the "users" array. It copies the
 * same fields that UserFactory reads from "NewUser". Any JSON failure becomes
 * VCardRequestException("JSONException") and no partial list is returned.
 */
package com.talrivan.vcard.data.factory;

import android.util.Log;

import com.talrivan.vcard.data.exception.VCardRequestException;
import com.talrivan.vcard.data.model.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListFactory {
    
    private static final String TAG = UserListFactory.class.getSimpleName();
    
    private UserListFactory() {
    }
    
    public static ArrayList<User> parseResult(String wsResponse)
            throws VCardRequestException {
        ArrayList<User> userList = new ArrayList<User>();
        try {
            JSONObject parser = new JSONObject(wsResponse);
            // A JSONException while reading the "error" value is ignored, so parsing goes on to
            // the "users" key.
            try {
                if (parser.has("error")) {
                    String error = parser.getString("error");
                    Log.e(TAG, "Data Error: " + error);
                    throw new VCardRequestException(error);
                }
            } catch (JSONException e) {
            }
            // getJSONArray throws instead of returning null, so a missing "users" key ends in the
            // catch below and no null check is needed.
            JSONArray jsonUserArray = parser.getJSONArray("users");
            int size = jsonUserArray.length();
            for (int i = 0; i < size; i++) {
                // Elements are user objects directly, with no wrapper key, e.g.
                // [{"id":1,"user_name":...}].
                JSONObject jsonUser = jsonUserArray.getJSONObject(i);
                User user = new User();
                user.name = jsonUser.getString("user_name");
                user.qq = jsonUser.getString("user_qq");
                user.email = jsonUser.getString("user_email");
                user.portrait = jsonUser.getString("portrait");
                user.gender = jsonUser.getInt("sex");
                user.phoneNumber = jsonUser.getString("phone_num");
                user.weixin = jsonUser.getString("user_weixin");
                user.weiboId = jsonUser.getString("user_weibo_id");
                user.deviceToken = jsonUser.getString("device_token");
                user.userId = jsonUser.getLong("id");
                user.createTime = jsonUser.getLong("create_time");
                user.modifyTime = jsonUser.getLong("update_time");
                // The double from curr_gold is narrowed to float, as in UserFactory.
                user.currentGold = (float) jsonUser.getDouble("curr_gold");
                userList.add(user);
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
            throw new VCardRequestException("JSONException");
        }
        return userList;
    }
}
