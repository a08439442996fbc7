/*
 * Turns a web-service JSON reply into a list of CardCategory links, each holding its own id plus a
 * category id and a card id. parseResult checks for a top-level "error" key, then hands the
 * "Category" array to getCardCategories. CardListFactory also calls getCardCategories directly
 * with each card's "Category" array.
 */
package com.talrivan.vcard.data.factory;

import android.util.Log;

import com.talrivan.vcard.data.exception.VCardRequestException;
import com.talrivan.vcard.data.model.CardCategory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardCategoryListFactory {
	private static final String TAG = CardCategoryListFactory.class.getSimpleName();

	private CardCategoryListFactory() {
		
	}

	/**
	 * Any JSONException from malformed text, a missing "Category" key or a bad item ends in
	 * VCardRequestException("JSONException"), so callers get the whole list or nothing, never part
	 * of one.
	 */
	public static ArrayList<CardCategory> parseResult(String wsResponse) throws VCardRequestException {
		ArrayList<CardCategory> cardCategoryList = new ArrayList<CardCategory>();
		try {
			JSONObject parser = new JSONObject(wsResponse);
			try {
				// An "error" key ends the call with a VCardRequestException carrying the server
				// text; a JSONException while reading that text is ignored and parsing goes on to
				// the array.
				if(parser.has("error")) {
					String error = parser.getString("error");
					Log.e(TAG, "Data Error: " + error);
					throw new VCardRequestException(error);
				}
			} catch(JSONException e) {}
			JSONArray jsonCardCategoryArray = parser.getJSONArray("Category");
			cardCategoryList = getCardCategories(jsonCardCategoryArray);
		} catch (JSONException e) {
			Log.e(TAG, "JSONException", e);
			throw new VCardRequestException("JSONException");
		}
		return cardCategoryList;
	}
	
	public static ArrayList<CardCategory> getCardCategories(JSONArray jsonCardCategoryArray) throws JSONException {
		ArrayList<CardCategory> cardCategoryList = new ArrayList<CardCategory>();
		// A null array, as optJSONArray gives for an absent key, yields an empty list rather than
		// an exception.
		if(jsonCardCategoryArray != null) {
			int size = jsonCardCategoryArray.length();
			for(int i = 0; i < size; ++i) {
				// Each element must be an object wrapping its fields under "TCardCategory"; a
				// missing wrapper or a non-numeric id throws JSONException and fails the whole
				// list.
				JSONObject jsonCardCategory = jsonCardCategoryArray.getJSONObject(i).getJSONObject("TCardCategory");
				CardCategory cardCategory = new CardCategory();
				cardCategory.cardCategoryId = jsonCardCategory.getLong("id");
				cardCategory.categoryId = jsonCardCategory.getLong("category_id");
				cardCategory.cardId = jsonCardCategory.getLong("card_id");
				
				cardCategoryList.add(cardCategory);
			}
		}
		return cardCategoryList;
	}
}
