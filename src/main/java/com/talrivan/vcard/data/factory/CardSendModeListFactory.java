/*
 * Builds CardSendMode records from a "SendWay" array, either from a full reply via parseResult or
 * from a card's sibling array via getCardSendModes, as CardListFactory calls it. Each record links
 * a card id to a "way_type" value with a flag and a Status.
 */
package com.talrivan.vcard.data.factory;

import android.util.Log;

import com.talrivan.vcard.data.exception.VCardRequestException;
import com.talrivan.vcard.data.model.CardSendMode;
import com.talrivan.vcard.data.model.Status;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardSendModeListFactory {
	private static final String TAG = CardSendModeListFactory.class.getSimpleName();

	private CardSendModeListFactory() {
		
	}

	/**
	 * Any JSONException, including a missing "SendWay" key, becomes
	 * VCardRequestException("JSONException"); an "error" key becomes one carrying the server text.
	 */
	public static ArrayList<CardSendMode> parseResult(String wsResponse) throws VCardRequestException {
		ArrayList<CardSendMode> cardSendModeList = new ArrayList<CardSendMode>();
		try {
			JSONObject parser = new JSONObject(wsResponse);
			try {
				if(parser.has("error")) {
					String error = parser.getString("error");
					Log.e(TAG, "Data Error: " + error);
					throw new VCardRequestException(error);
				}
			} catch(JSONException e) {}
			JSONArray jsonCardSendModeArray = parser.getJSONArray("SendWay");
			cardSendModeList = getCardSendModes(jsonCardSendModeArray);
		} catch (JSONException e) {
			Log.e(TAG, "JSONException", e);
			throw new VCardRequestException("JSONException");
		}
		return cardSendModeList;
	}
	
	public static ArrayList<CardSendMode> getCardSendModes(JSONArray jsonCardSendModeArray) throws JSONException {
		ArrayList<CardSendMode> cardSendModeList = new ArrayList<CardSendMode>();
		// Null input yields an empty list.
		if(jsonCardSendModeArray != null) {
			int size = jsonCardSendModeArray.length();
			for(int i = 0; i < size; ++i) {
				// Unlike the other list factories, items are read directly from each array
				// element, with no wrapping object.
				JSONObject jsonCardSendMode = jsonCardSendModeArray.getJSONObject(i); 
				CardSendMode cardSendMode = new CardSendMode();
				cardSendMode.cardSendModeId = jsonCardSendMode.getLong("id");
				cardSendMode.sendModeId = jsonCardSendMode.getLong("way_type");
				// Both timestamps use optLong, so an absent or non-numeric value becomes 0 instead
				// of failing the item; every other field is required.
				cardSendMode.modifyTime = jsonCardSendMode.optLong("update_time");
				cardSendMode.createTime = jsonCardSendMode.optLong("create_time");
				cardSendMode.cardId = jsonCardSendMode.getLong("card_id");
				cardSendMode.flag = jsonCardSendMode.getInt("flag");
				// getInt throws when "status" is absent, which fails the whole list, not just this
				// item.
				cardSendMode.status = Status.getStatus(jsonCardSendMode.getInt("status"));
				
				cardSendModeList.add(cardSendMode);
			}
		}
		return cardSendModeList;
	}
}
