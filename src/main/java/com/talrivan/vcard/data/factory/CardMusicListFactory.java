/*
 * Converts a "Music" array into CardMusic links that tie a music id to a card id. The array can
 * come from a full reply or be a card's sibling "Music" array passed in by CardListFactory.
 * parseResult adds the top-level "error" check and maps every JSONException to
 * VCardRequestException, while getCardMusics does the per-item work.
 */
package com.talrivan.vcard.data.factory;

import android.util.Log;

import com.talrivan.vcard.data.exception.VCardRequestException;
import com.talrivan.vcard.data.model.CardMusic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardMusicListFactory {
	private static final String TAG = CardMusicListFactory.class.getSimpleName();

	private CardMusicListFactory() {
		
	}

	public static ArrayList<CardMusic> parseResult(String wsResponse) throws VCardRequestException {
		ArrayList<CardMusic> cardMusicList = new ArrayList<CardMusic>();
		try {
			JSONObject parser = new JSONObject(wsResponse);
			try {
				// An "error" key ends the call with its text as the message; a JSONException while
				// reading that text is discarded.
				if(parser.has("error")) {
					String error = parser.getString("error");
					Log.e(TAG, "Data Error: " + error);
					throw new VCardRequestException(error);
				}
			} catch(JSONException e) {}
			JSONArray jsonCardMusicArray = parser.getJSONArray("Music");
			cardMusicList = getCardMusics(jsonCardMusicArray);
		} catch (JSONException e) {
			Log.e(TAG, "JSONException", e);
			throw new VCardRequestException("JSONException");
		}
		return cardMusicList;
	}
	
	public static ArrayList<CardMusic> getCardMusics(JSONArray jsonCardMusicArray) throws JSONException {
		ArrayList<CardMusic> cardMusicList = new ArrayList<CardMusic>();
		// Null input, as from an absent per-card "Music" key, gives an empty list.
		if(jsonCardMusicArray != null) {
			int size = jsonCardMusicArray.length();
			for(int i = 0; i < size; ++i) {
				// Fields are nested under "TCardMusic"; "is_default" is kept as the raw int, not a
				// boolean.
				JSONObject jsonCardMusic = jsonCardMusicArray.getJSONObject(i).getJSONObject("TCardMusic"); 
				CardMusic cardMusic = new CardMusic();
				cardMusic.cardMusicId = jsonCardMusic.getLong("id");
				cardMusic.musicId = jsonCardMusic.getLong("music_id");
				cardMusic.cardId = jsonCardMusic.getLong("card_id");
				cardMusic.isDefault = jsonCardMusic.getInt("is_default");
				
				cardMusicList.add(cardMusic);
			}
		}
		return cardMusicList;
	}
}
