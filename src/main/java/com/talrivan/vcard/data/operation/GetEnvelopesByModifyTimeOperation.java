/*
 * Fetches the envelopes changed since a given time and stores them in the local envelope table.
 * execute posts the caller's modify time, parses the body into Envelope objects and calls
 * updateEnvelopeDb. The combined sync operation also calls updateEnvelopeDb directly. Rows are
 * replaced by envelope id through one provider batch that deletes first and then inserts.
 */
package com.talrivan.vcard.data.operation;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.talrivan.vcard.data.exception.VCardRequestException;
import com.talrivan.vcard.data.factory.EnvelopeListFactory;
import com.talrivan.vcard.data.model.Envelope;
import com.talrivan.vcard.data.provider.DbEnvelope;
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

public final class GetEnvelopesByModifyTimeOperation implements RequestService.Operation {
	private static final String TAG = GetEnvelopesByModifyTimeOperation.class
			.getSimpleName();
	public static final String MODIFY_TIME = "com.talrivan.vcard.extra.modify_time";

	/**
	 * Runs on the request service's worker thread, because conn.execute() blocks until the server
	 * answers.
	 */
	public Bundle execute(Context context, Request request)
			throws ConnectionException, DataException, CustomRequestException {
		String url = "http://www.cardserver.example/new_card/getCoverByModifyTime.json";
		// Here is the code to execute the request
		NetworkConnection conn = new NetworkConnection(context, url);
		// Method.GET or Method.POST if you want to send parameters
		conn.setMethod(NetworkConnection.Method.POST);

		ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
		// MODIFY_TIME must be stored in the request as a long; its decimal string is what the
		// server receives.
		BasicNameValuePair modifyTimeParam = new BasicNameValuePair("modify_time",
				request.getLongAsString(MODIFY_TIME));
		parameters.add(modifyTimeParam);

		// Once your parameters ready, set them into your connection object
		conn.setParameters(parameters);
		// Executing the request
		NetworkConnection.ConnectionResult result = conn.execute();
		Log.d(TAG, result.body);
		ArrayList<Envelope> envelopeList = EnvelopeListFactory
				.parseResult(result.body);

		updateEnvelopeDb(envelopeList, context);
		// Results are persisted only, and no bundle is returned to the caller.
		return null;
	}

	/**
	 * An empty list means nothing changed, so no batch is built and existing rows stay untouched.
	 */
	public static void updateEnvelopeDb(ArrayList<Envelope> envelopeList,
			Context context) throws VCardRequestException {
		int envelopeListSize = envelopeList.size();// 信封信息数
		if (envelopeListSize > 0) {
			ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();// ContentProviderOperation批处理
			ProviderCriteria criteria = new ProviderCriteria();// 查询条件
			List<Long> needToDeleteEnvelopeIds = new ArrayList<Long>();// 需要删除的envelopeId

			for (int i = 0; i < envelopeListSize; i++) {
				operationList.add(ContentProviderOperation
						.newInsert(DbEnvelope.CONTENT_URI)
						.withValues(envelopeList.get(i).toContentValues())
						.build());
				// The ids of all incoming envelopes become the delete set, so each updated
				// envelope's previous row is removed before its new version is inserted.
				needToDeleteEnvelopeIds
						.add(envelopeList.get(i).envelopeId);
			}

			// The single delete built from these ids is put at index 0. For ids 2 and 4 the
			// provider runs: delete where id in (2, 4), insert 2, insert 4.
			criteria.addInList(DbEnvelope.Columns.ENVELOPE_ID,
					needToDeleteEnvelopeIds);
			// 删除原版本数据
			operationList.add(0, ContentProviderOperation.newDelete(DbEnvelope.CONTENT_URI)
					.withSelection(criteria.getWhereClause(), criteria.getWhereParams()).build());
			// A RemoteException or OperationApplicationException from the provider becomes
			// VCardRequestException with a fixed message.
			try {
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
