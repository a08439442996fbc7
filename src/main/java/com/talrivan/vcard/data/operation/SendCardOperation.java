/*
 * Sends a card: reads a UserUsed parcel from the request, turns its ids, text fields, channel and
 * two image files into POST form fields, and posts them to the card service. The stamp and the
 * portrait are loaded from the file paths in the parcel, converted to bytes by Util.bmpToByteArray
 * and sent as URL-safe Base64 text. The server's reply is parsed by UserUsedFactory and returned
 * in the Bundle; nothing is written to the local database here.
 */
package com.talrivan.vcard.data.operation;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.talrivan.vcard.data.factory.UserUsedFactory;
import com.talrivan.vcard.data.model.UserUsed;
import com.talrivan.vcard.util.PhotoUtils;
import com.talrivan.vcard.util.Util;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;
import com.parse.codec.binary.Base64;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * 发送贺卡
 */

public final class SendCardOperation implements RequestService.Operation {

	/** Request parameters **/
	public static final String PARAM_USER_USED = "com.talrivan.vcard.extra.params.userUsed";
	public static final String PARAM_RETURN_FORMAT = "com.talrivan.vcard.extra.returnFormat";

	private static final String TAG = SendCardOperation.class.getSimpleName();

	@Override
	public Bundle execute(Context context, Request request)
			throws ConnectionException, DataException, CustomRequestException {

		String url = "http://www.cards-service.example/new_card/send_card.json";
		NetworkConnection networkConnection = new NetworkConnection(context,
				url);
		networkConnection.setMethod(NetworkConnection.Method.POST);

		// The caller must put a UserUsed under PARAM_USER_USED; the cast and the toString call
		// that follows expect it to be present.
		UserUsed uu = (UserUsed) request.getParcelable(PARAM_USER_USED);
		Log.d(TAG, uu.toString());

		final ArrayList<BasicNameValuePair> parameterList = new ArrayList<BasicNameValuePair>();

		// Numeric ids are sent as decimal text, e.g. userId 42 becomes user_id=42.
		BasicNameValuePair userIdPair = new BasicNameValuePair("user_id",
				Long.toString(uu.userId));
		parameterList.add(userIdPair);

		BasicNameValuePair cardIdPair = new BasicNameValuePair("card_id",
				Long.toString(uu.cardId));
		parameterList.add(cardIdPair);

		BasicNameValuePair musicIdPair = new BasicNameValuePair("music_id",
				Long.toString(uu.musicId));
		parameterList.add(musicIdPair);

		// URL-safe Base64 uses '-' and '_' instead of '+' and '/' and adds no padding, so the form
		// value contains no '+', '/' or '=' characters; the false flag is passed to bmpToByteArray
		// unchanged.
		String stampPhotoArray = Base64
				.encodeBase64URLSafeString(Util.bmpToByteArray(PhotoUtils
						.getBitmapFromFile(uu.stamp), false));
		BasicNameValuePair stampPair = new BasicNameValuePair("stamp",
				stampPhotoArray);
		parameterList.add(stampPair);

		// Same encoding path as the stamp, applied to the portrait file.
		String userPhotoArray = Base64.encodeBase64URLSafeString(Util
				.bmpToByteArray(PhotoUtils.getBitmapFromFile(uu.userCardPortrait),
						false));
		BasicNameValuePair photoPair = new BasicNameValuePair("photo",
				userPhotoArray);
		parameterList.add(photoPair);

		BasicNameValuePair receiverPair = new BasicNameValuePair("receive",
				uu.receiver);
		parameterList.add(receiverPair);

		BasicNameValuePair senderPair = new BasicNameValuePair("sender",
				uu.sender);
		parameterList.add(senderPair);

		BasicNameValuePair wishPair = new BasicNameValuePair("wish_word",
				uu.word);
		parameterList.add(wishPair);

		BasicNameValuePair channelPair = new BasicNameValuePair("channel",
				Integer.toString(uu.channel));
		parameterList.add(channelPair);

		// id carries the record's own userUsedId, separate from the user_id sent above.
		BasicNameValuePair idPair = new BasicNameValuePair("id",
				Long.toString(uu.userUsedId));
		parameterList.add(idPair);

		networkConnection.setParameters(parameterList);

		NetworkConnection.ConnectionResult result = networkConnection.execute();
		Log.d(TAG, result.body);
		UserUsed userUsed = UserUsedFactory.parseResult(result.body);

		final Bundle bundle = new Bundle();
		// Callers read the server's version of the sent card under this key.
		bundle.putParcelable("com.talrivan.vcard.extra.user.send.card",
						userUsed);

		return bundle;
	}
}
