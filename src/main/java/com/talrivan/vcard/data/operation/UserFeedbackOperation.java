/*
 * Posts a user's feedback text to the service's feedback endpoint and reports whether the server
 * accepted it. execute reads the user id and the feedback from the request, sends them as form
 * fields and returns the Boolean from ErrorOrSuccessFactory under the boolean-result key; nothing
 * is stored locally.
 */
package com.talrivan.vcard.data.operation;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.talrivan.vcard.data.factory.ErrorOrSuccessFactory;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * 反馈信息
 */

public final class UserFeedbackOperation implements RequestService.Operation {

	/** Request parameters **/
	public static final String PARAM_USER_ID = "com.talrivan.vcard.extra.params.userId";
	public static final String PARAM_FEEDBACK = "com.talrivan.vcard.extra.params.feedback";
	public static final String PARAM_RETURN_FORMAT = "com.talrivan.vcard.extra.returnFormat";

	private static final String TAG = UserFeedbackOperation.class
			.getSimpleName();

	@Override
	public Bundle execute(Context context, Request request)
			throws ConnectionException, DataException, CustomRequestException {

		String url = "http://www.cards-service.example/users/feedback.json";
		NetworkConnection networkConnection = new NetworkConnection(
				context, url);
		networkConnection.setMethod(NetworkConnection.Method.POST);

		// The user id extra is a long turned into decimal text and sent in the phone_uuid field,
		// e.g. 42 is posted as phone_uuid=42.
		String  userId= request.getLongAsString(PARAM_USER_ID);
		// The feedback string is sent as given, with no trimming or length check.
		String feedback = request.getString(PARAM_FEEDBACK);

		final ArrayList<BasicNameValuePair> parameterList = new ArrayList<BasicNameValuePair>();

		BasicNameValuePair userIdPair = new BasicNameValuePair("phone_uuid",
				userId);
		parameterList.add(userIdPair);

		BasicNameValuePair feedbackPair = new BasicNameValuePair("feedback",
				feedback);
		parameterList.add(feedbackPair);

		networkConnection.setParameters(parameterList);

		NetworkConnection.ConnectionResult result = networkConnection.execute();
		Log.d(TAG, result.body);
		// Only the parsed success flag is kept; the rest of the body is used only in the debug
		// log.
		boolean res = ErrorOrSuccessFactory.parseResult(result.body);

		final Bundle bundle = new Bundle();
		// Same result key as UserSavedCardOperation, so callers read both outcomes the same way.
		bundle.putBoolean("com.talrivan.vcard.extra.boolean.result",res);
		return bundle;
	}
}
