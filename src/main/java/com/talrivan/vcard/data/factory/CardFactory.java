/*
 * Parses a single card from a web-service reply whose fields sit under "NewCard", copying each one
 * into a new Card. Unlike the list factories, a JSONException while reading the "error" value is
 * not ignored. It falls to the same outer catch and becomes
 * VCardRequestException("JSONException").
 */
package com.talrivan.vcard.data.factory;

import android.util.Log;

import com.talrivan.vcard.data.exception.VCardRequestException;
import com.talrivan.vcard.data.model.Card;
import com.talrivan.vcard.data.model.Status;

import org.json.JSONException;
import org.json.JSONObject;

public final class CardFactory {
	private static final String TAG = CardFactory.class.getSimpleName();

	private CardFactory() {
	}

	public static Card parseResult(String wsResponse) throws VCardRequestException {
		Card card = new Card();
		try {
			JSONObject parser = new JSONObject(wsResponse);
			// A reply carrying "error" never reaches the card fields; its text becomes the
			// exception message.
			if(parser.has("error")) {
				String error = parser.getString("error");
				Log.e(TAG, "Data Error: " + error);
				throw new VCardRequestException(error);
			}
			JSONObject jsonCard = parser.getJSONObject("NewCard");
			
			card.cardId = jsonCard.getLong("id");
			card.model = jsonCard.getInt("card_model");
			card.envelopeId = jsonCard.getLong("cover_id");
			card.name = jsonCard.getString("card_name");
			card.weixinTitle = jsonCard.getString("weixin_title");
			card.showPosition = jsonCard.getInt("show_position");
			card.canChangeMusic = jsonCard.getInt("can_change_music");
			// The JSON number is read as a double and narrowed to float, so e.g. 12.345678901 is
			// stored as about 12.345679.
			card.price = (float)jsonCard.getDouble("price");
			card.description = jsonCard.getString("description");
			card.createTime = jsonCard.getLong("create_time");
			card.modifyTime = jsonCard.getLong("update_time");
			card.usedCount = jsonCard.getLong("used_count");
			card.savedCount = jsonCard.getLong("saved_count");
			card.thumbnail = jsonCard.getString("native_thumbnail");
			card.isTop = jsonCard.getInt("is_top");
			// Every field here is required: each getX call throws JSONException when its key is
			// absent or not convertible, and the whole parse fails.
			card.status = Status.getStatus(jsonCard.getInt("status"));
			return card;
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "JSONException", e);
			throw new VCardRequestException("JSONException");
		}
	}
}
