/*
 * Fetches tags changed since a given modification time from the card service and mirrors them into
 * the local tag table. execute posts the MODIFY_TIME extra as modify_time, parses the body with
 * TagListFactory and passes the list to updateTagDb. updateTagDb is public and static, so a tag
 * list can also be stored without a request. It builds one provider batch with a delete of every
 * listed tag id followed by one insert per tag, so refreshed tags replace their previous rows.
 */
package com.talrivan.vcard.data.operation;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.talrivan.vcard.data.exception.VCardRequestException;
import com.talrivan.vcard.data.factory.TagListFactory;
import com.talrivan.vcard.data.model.Tag;
import com.talrivan.vcard.data.provider.DbTag;
import com.talrivan.vcard.data.provider.util.ProviderCriteria;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public final class GetTagsByModifyTimeOperation implements RequestService.Operation {

	/**
	 * Same extra key text as the page operation, so a caller can fill both requests the same way;
	 * read as a long and sent as decimal text.
	 */
	public static final String MODIFY_TIME = "com.talrivan.vcard.extra.modify_time";

	private static final String TAG = GetTagsByModifyTimeOperation.class.getSimpleName();

	@Override
	public Bundle execute(Context context, Request request)
			throws ConnectionException,
			DataException, CustomRequestException {

		String url = "http://www.cards-service.example/new_card/getTagByModifyTime.json";
		NetworkConnection networkConnection = new NetworkConnection(context,
				url);
		networkConnection.setMethod(NetworkConnection.Method.POST);

		final ArrayList<BasicNameValuePair> parameterList = new ArrayList<BasicNameValuePair>();

		BasicNameValuePair modifyTimePair = new BasicNameValuePair(
				"modify_time", request.getLongAsString(MODIFY_TIME));

		parameterList.add(modifyTimePair);

		networkConnection.setParameters(parameterList);

		// Network failures leave through execute's declared exceptions before anything is parsed
		// or stored.
		NetworkConnection.ConnectionResult result = networkConnection.execute();
		Log.d(TAG, result.body);
		ArrayList<Tag> tagList = TagListFactory.parseResult(result.body);

		updateTagDb(tagList, context);

		/** No extra data needs to be returned **/
		return null;
	}
	
	/**
	 * With an empty list the method returns at once and issues no provider calls, leaving stored
	 * tags untouched.
	 */
	public static void updateTagDb(ArrayList<Tag> tagList, Context context)
			throws VCardRequestException {

		int tagListSize = tagList.size();
		if (tagListSize > 0) {
			ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
			ProviderCriteria criteria = new ProviderCriteria();

			List<Long> needToDeleteTagIds = new ArrayList<Long>();

			for (int i = 0; i < tagListSize; i++) {
				operationList.add(ContentProviderOperation
						.newInsert(DbTag.CONTENT_URI)
						.withValues(tagList.get(i).toContentValues()).build());
				// Collects each tag id for the delete that will clear old copies before the new
				// rows go in.
				needToDeleteTagIds.add(tagList.get(i).tagId);
			}

			// delete the needToDeleteTagIds
			criteria.addInList(DbTag.Columns.TAG_ID, needToDeleteTagIds);

			// Placed at index 0 so the batch deletes before inserting. Example: tags 4 and 9 give
			// [delete where tag id in (4, 9), insert 4, insert 9].
			operationList.add(0, ContentProviderOperation.newDelete(DbTag.CONTENT_URI)
					.withSelection(criteria.getWhereClause(), criteria.getWhereParams()).build());

			try {
				// Operations run in list order; a RemoteException or OperationApplicationException
				// is reported as one VCardRequestException.
				context.getContentResolver().applyBatch(
						"com.talrivan.vcard.provider.VCardProvider", operationList);
			} catch (RemoteException e) {
				throw new VCardRequestException("存储失败");
			} catch (OperationApplicationException e) {
				throw new VCardRequestException("存储失败");
			}
			
		}
	}

}
