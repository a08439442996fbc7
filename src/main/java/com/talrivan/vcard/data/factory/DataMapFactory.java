/*
 * Parses one combined web-service reply holding seven arrays and returns them as typed lists in a
 * map keyed by the same names: "cards", "categories", "tags", "envelopes", "musics", "pages" and
 * "gold_acts". Each array goes to the matching list factory's array method, so item rules are
 * those factories' rules. Callers read the map by key and must cast each ArrayList<?> to its
 * element type.
 */
package com.talrivan.vcard.data.factory;

import android.util.Log;

import com.talrivan.vcard.data.exception.VCardRequestException;
import com.talrivan.vcard.data.model.Activity;
import com.talrivan.vcard.data.model.Card;
import com.talrivan.vcard.data.model.Category;
import com.talrivan.vcard.data.model.Envelope;
import com.talrivan.vcard.data.model.Music;
import com.talrivan.vcard.data.model.Page;
import com.talrivan.vcard.data.model.Tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataMapFactory {
	private static final String TAG = DataMapFactory.class.getSimpleName();

	private DataMapFactory() {
		
	}

	/**
	 * Either the map with all seven lists is returned or VCardRequestException is thrown. A
	 * JSONException from any array becomes VCardRequestException("JSONException"), and the partly
	 * filled map is discarded.
	 */
	public static Map<String, ArrayList<?>> parseResult(String wsResponse) throws VCardRequestException {
		Map<String, ArrayList<?>> dataMap = new HashMap<String, ArrayList<?>>();
		try {
			JSONObject parser = new JSONObject(wsResponse);
			try {
				// An "error" key aborts with its text; a JSONException while reading that text is
				// ignored.
				if(parser.has("error")) {
					String error = parser.getString("error");
					Log.e(TAG, "Data Error: " + error);
					throw new VCardRequestException(error);
				}
			} catch(JSONException e) {}
			
			// All seven keys are required: getJSONArray throws for an absent or non-array value,
			// and this happens before any item is parsed, so e.g. a reply without "pages" fails at
			// once.
			JSONArray jsonCardArray = parser.getJSONArray("cards");
			JSONArray jsonCategoryArray = parser.getJSONArray("categories");
			JSONArray jsonTagArray = parser.getJSONArray("tags");
			JSONArray jsonEnvelopeArray = parser.getJSONArray("envelopes");
			JSONArray jsonMusicArray = parser.getJSONArray("musics");
			JSONArray jsonPageArray = parser.getJSONArray("pages");
			JSONArray jsonActArray = parser.getJSONArray("gold_acts");
			
			ArrayList<Card> cardList = CardListFactory.getCards(jsonCardArray);
			ArrayList<Category> categoryList = CategoryListFactory.getCategories(jsonCategoryArray);
			ArrayList<Tag> tagList = TagListFactory.getTags(jsonTagArray);
			ArrayList<Envelope> envelopeList = EnvelopeListFactory.getEnvelopes(jsonEnvelopeArray);
			ArrayList<Music> musicList = MusicListFactory.getMusics(jsonMusicArray);
			ArrayList<Page> pageList = PageListFactory.getPages(jsonPageArray);
			ArrayList<Activity> actList = ActivityListFactory.getActivities(jsonActArray);
			
			// Map keys repeat the JSON keys, so a caller asks for "gold_acts" to get the Activity
			// list.
			dataMap.put("cards", cardList);
			dataMap.put("categories", categoryList);
			dataMap.put("tags", tagList);
			dataMap.put("envelopes", envelopeList);
			dataMap.put("musics", musicList);
			dataMap.put("pages", pageList);
			dataMap.put("gold_acts", actList);
		} catch (JSONException e) {
			Log.e(TAG, "JSONException", e);
			throw new VCardRequestException("JSONException");
		}
		return dataMap;
	}
}
