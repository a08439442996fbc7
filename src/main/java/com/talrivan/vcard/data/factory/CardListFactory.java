/*
 * Parses the card list from a reply's "cards" array, building each Card from its "NewCard" object
 * and attaching four child lists read from sibling arrays in the same element. getCards passes
 * those child arrays to CardCategoryListFactory, CardMusicListFactory, CardTagListFactory and
 * CardSendModeListFactory, and DataMapFactory reuses getCards itself. parseResult only adds the
 * error-key check and turns any JSONException into VCardRequestException.
 */
package com.talrivan.vcard.data.factory;

import android.util.Log;

import com.talrivan.vcard.data.exception.VCardRequestException;
import com.talrivan.vcard.data.model.Card;
import com.talrivan.vcard.data.model.Status;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardListFactory {
	private static final String TAG = CardListFactory.class.getSimpleName();

	private CardListFactory() {
		
	}

	/**
	 * Returns the full list or throws; one malformed card anywhere in "cards" fails the whole
	 * call.
	 */
	public static ArrayList<Card> parseResult(String wsResponse) throws VCardRequestException {
		ArrayList<Card> cardList = new ArrayList<Card>();
		
		try {
			JSONObject parser = new JSONObject(wsResponse);
			try {
				// An "error" key aborts with its text; a JSONException while reading that text is
				// swallowed and parsing continues.
				if(parser.has("error")) {
					String error = parser.getString("error");
					Log.e(TAG, "Data Error: " + error);
					throw new VCardRequestException(error);
				}
			} catch(JSONException e) {}
			JSONArray jsonCardArray = parser.getJSONArray("cards");
			cardList = getCards(jsonCardArray);
		} catch (JSONException e) {
			Log.e(TAG, "JSONException", e);
			throw new VCardRequestException("JSONException");
		}
		return cardList;
	}
	
	public static ArrayList<Card> getCards(JSONArray jsonCardArray) throws JSONException {
		ArrayList<Card> cardList = new ArrayList<Card>();
		// A null array gives an empty list.
		if(jsonCardArray != null) {
			int size = jsonCardArray.length();
			for(int i = 0; i < size; ++i) {
				// Each element is a root object: the card fields sit under "NewCard", while
				// "Category", "Music", "Tag" and "SendWay" are its siblings.
				JSONObject jsonCardRoot = jsonCardArray.getJSONObject(i);
				JSONObject jsonCard = jsonCardRoot.getJSONObject("NewCard");
				Card card = new Card();
				card.cardId = jsonCard.getLong("id");
				card.model = jsonCard.getInt("card_model");
				card.envelopeId = jsonCard.getLong("cover_id");
				card.name = jsonCard.getString("card_name");
				card.weixinTitle = jsonCard.getString("weixin_title");
				card.showPosition = jsonCard.getInt("show_position");
				card.canChangeMusic = jsonCard.getInt("can_change_music");
				card.price = (float)jsonCard.getDouble("price");
				card.description = jsonCard.getString("description");
				card.createTime = jsonCard.getLong("create_time");
				card.modifyTime = jsonCard.getLong("update_time");
				card.usedCount = jsonCard.getLong("used_count");
				card.savedCount = jsonCard.getLong("saved_count");
				card.thumbnail = jsonCard.getString("native_thumbnail");
				card.isTop = jsonCard.getInt("is_top");
				card.status = Status.getStatus(jsonCard.getInt("status"));
				
				// optJSONArray returns null for an absent or non-array key, and each child factory
				// turns null into an empty list, so all four fields get a list even when the reply
				// omits them. Example: an element with only "NewCard" and "Tag" gives empty
				// category, music and send-mode lists.
				JSONArray jsonCardCategories = jsonCardRoot.optJSONArray("Category");
				card.cardCategories = CardCategoryListFactory.getCardCategories(jsonCardCategories);
				
				JSONArray jsonCardMusics = jsonCardRoot.optJSONArray("Music");
				card.cardMusics = CardMusicListFactory.getCardMusics(jsonCardMusics);
				
				JSONArray jsonCardTags = jsonCardRoot.optJSONArray("Tag");
				card.cardTags = CardTagListFactory.getCardTags(jsonCardTags);
				
				JSONArray jsonCardSendModes = jsonCardRoot.optJSONArray("SendWay");
				card.cardSendModes = CardSendModeListFactory.getCardSendModes(jsonCardSendModes);
				
				cardList.add(card);
			}
		}
		
		return cardList;
	}
}
