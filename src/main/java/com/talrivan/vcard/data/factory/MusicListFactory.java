/*
 * Turns a web service JSON response into a list of Music objects. parseResult parses the text,
 * rejects a response that carries an "error" field, then passes the "musics" array to getMusics,
 * which builds one Music per element. Any JSON problem in either step reaches callers as an
 * exception, so a partly filled list is never returned.
 */
package com.talrivan.vcard.data.factory;

import android.util.Log;

import com.talrivan.vcard.data.exception.VCardRequestException;
import com.talrivan.vcard.data.model.Music;
import com.talrivan.vcard.data.model.Status;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicListFactory {

    private static final String TAG = MusicListFactory.class.getSimpleName();

    /**
     * Private constructor, because the class only offers static methods.
     */
    private MusicListFactory() {
    }

    public static ArrayList<Music> parseResult(String wsResponse)
            throws VCardRequestException {
        ArrayList<Music> musicList = new ArrayList<Music>();
        try {
            JSONObject parser = new JSONObject(wsResponse);
            // A JSONException while reading the "error" value is swallowed here, so parsing goes
            // on to the "musics" key instead of failing with the error text.
            try {
                if (parser.has("error")) {
                    String error = parser.getString("error");
                    Log.e(TAG, "Data Error: " + error);
                    throw new VCardRequestException(error);
                }
            } catch (JSONException e) {
            }

            // A missing "musics" key or a non-array value throws JSONException, which is reported
            // below; an empty array yields an empty list.
            JSONArray jsonMusicArray = parser.getJSONArray("musics");
            musicList = getMusics(jsonMusicArray);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
            // The underlying exception is only logged; the thrown exception carries the fixed
            // message "JSONException" and not the cause.
            throw new VCardRequestException("JSONException");
        }
        return musicList;
    }

    /**
     * Returns an empty list for a null array. A missing key or wrong type in any element throws
     * JSONException and discards the entries already built.
     */
    public static ArrayList<Music> getMusics(JSONArray jsonMusicArray)
            throws JSONException {
        ArrayList<Music> musicList = new ArrayList<>();
        if (jsonMusicArray != null) {
            int size = jsonMusicArray.length();
            JSONObject jsonMusic;
            Music music;
            for (int i = 0; i < size; i++) {
                // Each array element wraps the fields under a "Music" key, e.g.
                // [{"Music":{"id":3,...}}].
                jsonMusic = jsonMusicArray.getJSONObject(i).getJSONObject(
                        "Music");
                music = new Music();
                music.musicId = jsonMusic.getLong("id");
                music.musicName = jsonMusic.getString("music_name");
                music.musicUrl = jsonMusic.getString("music_url");
                music.musicIcon = jsonMusic.getString("music_icon");
                music.createTime = jsonMusic.getLong("create_time");
                // The JSON "update_time" fills modifyTime; the JSON and model names differ here.
                music.modifyTime = jsonMusic.getLong("update_time");
                music.status = Status.getStatus(jsonMusic.getInt("status"));
                musicList.add(music);
            }
        }
        return musicList;
    }
}
