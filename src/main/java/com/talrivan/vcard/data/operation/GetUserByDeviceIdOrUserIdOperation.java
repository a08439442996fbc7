/*
 * Looks up a user on the card service by user id, or by device token when no user id is given,
 * then caches the result and returns it. execute picks one identifying field, posts it, parses the
 * body with UserFactory and passes the User to updateUserDb before putting it in the result
 * Bundle. updateUserDb writes the user's gold and id to shared preferences, then replaces the
 * user's row by deleting any row with that user id and inserting the new values.
 */
package com.talrivan.vcard.data.operation;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.talrivan.vcard.data.factory.UserFactory;
import com.talrivan.vcard.data.model.User;
import com.talrivan.vcard.data.provider.DbUser;
import com.talrivan.vcard.data.provider.util.ProviderCriteria;
import com.talrivan.vcard.data.provider.util.SharePrefenceManager;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * 通过 user_id和 device_token 获取用户信息
 */
public final class GetUserByDeviceIdOrUserIdOperation implements RequestService.Operation {

	/** Request parameters **/
	public static final String PARAM_USER_ID = "com.talrivan.vcard.extra.params.userId";
	public static final String PARAM_DEVICE_ID = "com.talrivan.vcard.extra.params.deviceId";
	public static final String PARAM_RETURN_FORMAT = "com.talrivan.vcard.extra.returnFormat";

	private static final String TAG = GetUserByDeviceIdOrUserIdOperation.class.getSimpleName();

	@Override
	public Bundle execute(Context context, Request request)
			throws ConnectionException, DataException, CustomRequestException {

		String url = "http://www.cards-service.example/new_card/getUser.json";
		NetworkConnection networkConnection = new NetworkConnection(context,
				url);
		networkConnection.setMethod(NetworkConnection.Method.POST);

		// Both extras are plain strings; a value that is blank after trimming counts as absent.
		String userId = request.getString(PARAM_USER_ID);
		String deviceId = request.getString(PARAM_DEVICE_ID);
		final ArrayList<BasicNameValuePair> parameterList = new ArrayList<BasicNameValuePair>();
		// user_id takes precedence over device_token
		if (userId != null && !userId.trim().equals("")) {
			BasicNameValuePair userIdPair = new BasicNameValuePair(
					"user_id", userId	);
			parameterList.add(userIdPair);
		}else if(deviceId != null && !deviceId.trim().equals("")){
			BasicNameValuePair deviceTokenPair = new BasicNameValuePair(
					"device_token",deviceId);
			parameterList.add(deviceTokenPair);			
		}
		
		
		// If both ids are null or blank the list stays empty and the request is posted with no
		// parameters.
		networkConnection.setParameters(parameterList);

		NetworkConnection.ConnectionResult result = networkConnection.execute();
		Log.d ( TAG,result.body );
		User user = UserFactory.parseResult(result.body);
		// The local row and preferences are updated before the Bundle is built and returned.
		updateUserDb(user, context);
		
		Bundle bundle = new Bundle();
		// Callers read the parsed User back under this key.
		bundle.putParcelable("com.talrivan.vcard.extra.user", user);
		return bundle;
	}
	
	/**
	 * Delete and insert are two separate provider calls, not a batch, and the preferences are
	 * written before either of them.
	 */
	public static void updateUserDb(User user, Context context) {
		
		Log.d(TAG, user.toString ());
		ProviderCriteria criteria = new ProviderCriteria();
		criteria.addEq(DbUser.Columns.USER_ID, user.userId);
		
		SharePrefenceManager.setUserCurrentGold(context, user.currentGold);
		// The id is stored as decimal text, e.g. user 42 becomes "42".
		SharePrefenceManager.setUserId(context, Long.toString(user.userId));
		
		// Removing any existing row for this user id first keeps the table at one row per user
		// after the insert.
		context.getContentResolver().delete(DbUser.CONTENT_URI, criteria.getWhereClause(), criteria.getWhereParams());
		context.getContentResolver().insert(DbUser.CONTENT_URI, user.toContentValues());
	}
}
