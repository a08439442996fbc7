/*
 * Turns a web service JSON response into a list of Tag objects. parseResult parses the text,
 * rejects a response that carries an "error" field, and passes the "tags" array to getTags.
 * getTags builds one Tag per element from its id, name, timestamps, status and image. A JSON
 * failure anywhere ends as VCardRequestException("JSONException").
 */
package com.talrivan.vcard.data.factory;

import android.util.Log;

import com.talrivan.vcard.data.exception.VCardRequestException;
import com.talrivan.vcard.data.model.Status;
import com.talrivan.vcard.data.model.Tag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagListFactory {

    private static final String TAG = TagListFactory.class.getSimpleName();

    private TagListFactory() {
    }

    public static ArrayList<Tag> parseResult(String wsResponse)
            throws VCardRequestException {
        ArrayList<Tag> tagList = new ArrayList<Tag>();
        try {
            JSONObject parser = new JSONObject(wsResponse);
            // A JSONException while reading the "error" value is swallowed, so parsing continues
            // with the "tags" key.
            try {
                if (parser.has("error")) {
                    String error = parser.getString("error");
                    Log.e(TAG, "Data Error: " + error);
                    throw new VCardRequestException(error);
                }
            } catch (JSONException e) {
            }

            // A missing "tags" key or a non-array value throws JSONException, which is caught
            // below.
            JSONArray jsonTagArray = parser.getJSONArray("tags");
            tagList = getTags(jsonTagArray);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
            throw new VCardRequestException("JSONException");
        }
        return tagList;
    }

    /**
     * Returns an empty list for a null array; any element lacking a field throws and discards the
     * tags already built.
     */
    public static ArrayList<Tag> getTags(JSONArray jsonTagArray)
            throws JSONException {
        ArrayList<Tag> tagList = new ArrayList<Tag>();
        if (jsonTagArray != null) {
            int size = jsonTagArray.length();
            JSONObject jsonTag;
            Tag tag;
            for (int i = 0; i < size; i++) {
                // Each element wraps the fields under a "NewTag" key, e.g.
                // [{"NewTag":{"id":5,...}}].
                jsonTag = jsonTagArray.getJSONObject(i).getJSONObject("NewTag");
                tag = new Tag();

                tag.tagId = jsonTag.getLong("id");
                tag.tagName = jsonTag.getString("tag_name");
                tag.createTime = jsonTag.getLong("create_time");
                tag.modifyTime = jsonTag.getLong("update_time");
                tag.status = Status.getStatus(jsonTag.getInt("status"));
                // tag_image is required like the other fields; without it the whole list fails.
                tag.tagImage = jsonTag.getString("tag_image");
                tagList.add(tag);
            }
        }
        return tagList;
    }
}
