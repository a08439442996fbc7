/*
 * Parses envelope definitions from an "envelopes" array into Envelope objects. Each carries image
 * URLs for the front, back, top, stamp and postmark, plus the receiver text box position, width,
 * font and alignment. parseResult handles a full reply with the usual "error" check and exception
 * mapping, and getEnvelopes parses the array and is also called by DataMapFactory.
 */
package com.talrivan.vcard.data.factory;

import android.util.Log;

import com.talrivan.vcard.data.exception.VCardRequestException;
import com.talrivan.vcard.data.model.Envelope;
import com.talrivan.vcard.data.model.Status;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnvelopeListFactory {
	private static final String TAG = EnvelopeListFactory.class.getSimpleName();

	private EnvelopeListFactory() {
		
	}

	/**
	 * Returns the whole list or throws VCardRequestException; a single envelope missing a required
	 * field fails the call.
	 */
	public static ArrayList<Envelope> parseResult(String wsResponse) throws VCardRequestException {
		ArrayList<Envelope> cardEnvelopeList = new ArrayList<Envelope>();
		try {
			JSONObject parser = new JSONObject(wsResponse);
			try {
				// An "error" key aborts with its text; a JSONException while reading it is ignored
				// and the "envelopes" lookup still runs.
				if(parser.has("error")) {
					String error = parser.getString("error");
					Log.e(TAG, "Data Error: " + error);
					throw new VCardRequestException(error);
				}
			} catch(JSONException e) {}
			JSONArray jsonEnvelopeArray = parser.getJSONArray("envelopes");
			cardEnvelopeList = getEnvelopes(jsonEnvelopeArray);
		} catch (JSONException e) {
			Log.e(TAG, "JSONException", e);
			throw new VCardRequestException("JSONException");
		}
		return cardEnvelopeList;
	}
	
	public static ArrayList<Envelope> getEnvelopes(JSONArray jsonEnvelopeArray) throws JSONException {
		ArrayList<Envelope> cardEnvelopeList = new ArrayList<Envelope>();
		// Null input yields an empty list.
		if(jsonEnvelopeArray != null) {
			int size = jsonEnvelopeArray.length();
			for(int i = 0; i < size; ++i) {
				// Each element wraps its fields in "NewCover"; apart from "name", every field read
				// below is required and throws JSONException when absent.
				JSONObject jsonEnvelope = jsonEnvelopeArray.getJSONObject(i).getJSONObject("NewCover"); 
				Envelope envelope = new Envelope();
				envelope.envelopeId = jsonEnvelope.getLong("id");
				
				envelope.createTime = jsonEnvelope.getLong("create_time");
				envelope.modifyTime = jsonEnvelope.getLong("update_time");
				envelope.status = Status.getStatus(jsonEnvelope.getInt("status"));
				envelope.name = jsonEnvelope.optString("name"); // optional field
				envelope.frontImgUrl = jsonEnvelope.getString("front_image");
				envelope.backImgUrl = jsonEnvelope.getString("back_image");
				envelope.topImgUrl = jsonEnvelope.getString("top_image");
				envelope.stampImgUrl = jsonEnvelope.getString("stamp_url");
				// receive_left, receive_top and receive_width become receiverX, receiverY and
				// receiverW, the integer placement of the receiver text.
				envelope.receiverX = jsonEnvelope.getInt("receive_left");
				envelope.receiverY = jsonEnvelope.getInt("receive_top");
				envelope.receiverW = jsonEnvelope.getInt("receive_width");
				envelope.fontName = jsonEnvelope.getString("receive_font_name");
				envelope.fontSize = jsonEnvelope.getInt("receive_font_size");
				envelope.align = Envelope.Align.getAlign(jsonEnvelope.getInt("receive_align"));
				envelope.postmarkImgUrl = jsonEnvelope.getString("postmark");
				// can_change_stamp stays a raw int, as can_change_music does in CardFactory.
				envelope.canChangeStamp = jsonEnvelope.getInt("can_change_stamp");
				
				cardEnvelopeList.add(envelope);
			}
		}
		return cardEnvelopeList;
	}
}
