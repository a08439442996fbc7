/*
 * Maps a "Tag" array into CardTag records that link a tag id to a card id with a weight.
 * parseResult handles a full reply and checks the "error" key first. getCardTags handles the array
 * alone, and CardListFactory also calls it for each card's sibling "Tag" array.
 */
package com.talrivan.vcard.data.factory;

import android.util.Log;

import com.talrivan.vcard.data.exception.VCardRequestException;
import com.talrivan.vcard.data.model.CardTag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardTagListFactory {
	private static final String TAG = CardTagListFactory.class.getSimpleName();

	private CardTagListFactory() {
		
	}

	public static ArrayList<CardTag> parseResult(String wsResponse) throws VCardRequestException {
		ArrayList<CardTag> cardTagList = new ArrayList<CardTag>();
		try {
			JSONObject parser = new JSONObject(wsResponse);
			try {
				// An "error" key aborts with its text; a JSONException raised while reading it is
				// dropped and the "Tag" lookup still runs.
				if(parser.has("error")) {
					String error = parser.getString("error");
					Log.e(TAG, "Data Error: " + error);
					throw new VCardRequestException(error);
				}
			} catch(JSONException e) {}
			JSONArray jsonCardTagArray = parser.getJSONArray("Tag");
			cardTagList = getCardTags(jsonCardTagArray);
		} catch (JSONException e) {
			Log.e(TAG, "JSONException", e);
			throw new VCardRequestException("JSONException");
		}
		return cardTagList;
	}
	
	public static ArrayList<CardTag> getCardTags(JSONArray jsonCardTagArray) throws JSONException {
		ArrayList<CardTag> cardTagList = new ArrayList<CardTag>();
		// An absent array (null) gives an empty list.
		if(jsonCardTagArray != null) {
			int size = jsonCardTagArray.length();
			for(int i = 0; i < size; ++i) {
				// Fields sit under "TCardTag" inside each element; a missing wrapper throws
				// JSONException.
				JSONObject jsonCardTag = jsonCardTagArray.getJSONObject(i).getJSONObject("TCardTag"); 
				CardTag cardTag = new CardTag();
				cardTag.cardTagId = jsonCardTag.getLong("id");
				cardTag.tagId = jsonCardTag.getLong("tag_id");
				// optLong gives 0 for a missing or non-numeric timestamp, so only id, tag_id,
				// card_id and tag_weight are required.
				cardTag.modifyTime = jsonCardTag.optLong("update_time");
				cardTag.createTime = jsonCardTag.optLong("create_time");
				cardTag.cardId = jsonCardTag.getLong("card_id");
				cardTag.weight = jsonCardTag.getInt("tag_weight");
				
				cardTagList.add(cardTag);
			}
		}
		return cardTagList;
	}
}
