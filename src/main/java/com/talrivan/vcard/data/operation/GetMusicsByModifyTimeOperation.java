/*
 * Fetches the music entries changed since a given time and mirrors them into the local music
 * table. execute posts the caller's modify time, parses the reply into Music objects and passes
 * them to updateMusicDb. The combined sync operation calls updateMusicDb as well. Rows are
 * replaced by music id in one provider batch: a delete of all incoming ids, then one insert each.
 */
package com.talrivan.vcard.data.operation;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.talrivan.vcard.data.exception.VCardRequestException;
import com.talrivan.vcard.data.factory.MusicListFactory;
import com.talrivan.vcard.data.model.Music;
import com.talrivan.vcard.data.provider.DbMusic;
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

public final class GetMusicsByModifyTimeOperation implements RequestService.Operation {
	private static final String TAG = GetMusicsByModifyTimeOperation.class
			.getSimpleName();
	public static final String MODIFY_TIME = "com.talrivan.vcard.extra.modify_time";

	/**
	 * Blocks on the network, so it runs on the service's worker thread. It throws the declared
	 * request exceptions on connection or parse failure, and VCardRequestException when the write
	 * fails.
	 */
	public Bundle execute(Context context, Request request)
			throws ConnectionException, DataException, CustomRequestException {
		String url = "http://www.cardserver.example/new_card/getMusicByModifyTime.json";
		// Here is the code to execute the request
		NetworkConnection conn = new NetworkConnection(context, url);
		// Method.GET or Method.POST if you want to send parameters
		conn.setMethod(NetworkConnection.Method.POST);

		ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
		BasicNameValuePair modifyTimeParam = new BasicNameValuePair("modify_time",
				request.getLongAsString(MODIFY_TIME));
		parameters.add(modifyTimeParam);

		// Once your parameters ready, set them into your connection object
		conn.setParameters(parameters);
		// Executing the request
		NetworkConnection.ConnectionResult result = conn.execute();
		Log.d(TAG, result.body);
		ArrayList<Music> musicList = MusicListFactory
				.parseResult(result.body);
		// The parsed list goes straight to the database; nothing is kept in memory afterwards.
		updateMusicDb(musicList, context);
		return null;
	}

	/**
	 * Static so that other operations can reuse it with lists they have parsed themselves.
	 */
	public static void updateMusicDb(ArrayList<Music> musicList,
			Context context) throws VCardRequestException {
		// With zero entries the method returns without touching the provider.
		int musicListSize = musicList.size();// 音乐信息数
		if (musicListSize > 0) {
			ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();// ContentProviderOperation批处理
			ProviderCriteria criteria = new ProviderCriteria();// 查询条件
			List<Long> needToDeleteMusicIds = new ArrayList<Long>();// 需要删除的musicId

			for (int i = 0; i < musicListSize; i++) {
				operationList.add(ContentProviderOperation
						.newInsert(DbMusic.CONTENT_URI)
						.withValues(musicList.get(i).toContentValues())
						.build());
				// Collecting each musicId lets one delete remove the stored copies of every entry
				// about to be re-inserted.
				needToDeleteMusicIds.add(musicList.get(i).musicId);
			}

			// The delete is prepended to the batch so it runs before the inserts. For ids 1 and 6
			// the order is: delete where id in (1, 6), insert 1, insert 6. Appending it instead
			// would wipe the new rows.
			criteria.addInList(DbMusic.Columns.MUSIC_ID, needToDeleteMusicIds);
			// 删除原版本数据
			operationList.add(0, ContentProviderOperation.newDelete(DbMusic.CONTENT_URI)
					.withSelection(criteria.getWhereClause(), criteria.getWhereParams()).build());
			// Either provider failure is rethrown as the app's request exception, so a failed
			// write reaches the request service as an error.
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
