/*
 * Performs a combined incremental sync: one POST carries a separate last-modify time for each kind
 * of content, and the reply holds lists of cards, categories, tags, envelopes, music, pages and
 * gold activities. execute parses the reply into a map keyed by list name. It then hands each list
 * to the static update method of the matching single-type operation, or to updateActivity here.
 * Every update replaces rows by id through a delete-first provider batch. The returned bundle
 * carries a short string that tells the UI whether cards and/or categories changed.
 * updateCardSendModeDb and updateActivity use the same replace-by-id pattern for send modes and
 * activities.
 */
package com.talrivan.vcard.data.operation;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.talrivan.vcard.data.exception.VCardRequestException;
import com.talrivan.vcard.data.factory.DataMapFactory;
import com.talrivan.vcard.data.model.Activity;
import com.talrivan.vcard.data.model.Card;
import com.talrivan.vcard.data.model.CardSendMode;
import com.talrivan.vcard.data.model.Category;
import com.talrivan.vcard.data.model.Envelope;
import com.talrivan.vcard.data.model.Music;
import com.talrivan.vcard.data.model.Page;
import com.talrivan.vcard.data.model.Tag;
import com.talrivan.vcard.data.provider.DbActivity;
import com.talrivan.vcard.data.provider.DbCardSendMode;
import com.talrivan.vcard.data.provider.util.ProviderCriteria;
import com.talrivan.vcard.ui.activity.maintabs.MainTabActivity;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public final class GetDataByModifyTimeOperation implements RequestService.Operation {
	private static final String TAG = GetDataByModifyTimeOperation.class
			.getSimpleName();
	/**
	 * Key of the result string in the returned bundle; see the value built from returnStr.
	 */
	public static final String EXTRA_DATA_CARD_STRING = "com.talrivan.vcard.extra.card_string";

	/**
	 * Request extras holding the client's last known modify time for each content type; each one
	 * is read as a long and posted under its own form field name.
	 */
	public static final String CARD_MODIFY_TIME = "com.talrivan.vcard.extra.card_modify_time";

	public static final String CATEGORY_MODIFY_TIME = "com.talrivan.vcard.extra.category_modify_time";

	public static final String TAG_MODIFY_TIME = "com.talrivan.vcard.extra.tag_modify_time";
	public static final String ENVELOPE_MODIFY_TIME = "com.talrivan.vcard.extra.envelope_modify_time";
	public static final String MUSIC_MODIFY_TIME = "com.talrivan.vcard.extra.music_modify_time";
	public static final String PAGE_MODIFY_TIME = "com.talrivan.vcard.extra.page_modify_time";
	public static final String SEND_MODE_MODIFY_TIME = "com.talrivan.vcard.extra.send_mode_modify_time";
	public static final String GOLD_ACT_MODIFY_TIME = "com.talrivan.vcard.extra.gold_act_modify_time";

	@Override
	public Bundle execute(Context context, Request request)
			throws ConnectionException, DataException, CustomRequestException {
		String url = "http://www.cardserver.example/new_card/getDataByModifyTime.json";
		// Here is the code to execute the request
		NetworkConnection conn = new NetworkConnection(context, url);
		// Method.GET or Method.POST if you want to send parameters
		conn.setMethod(NetworkConnection.Method.POST);

		ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
		// Every modify-time extra must be present as a long in the request, because each one is
		// read through getLongAsString.
		BasicNameValuePair cardModifyTime = new BasicNameValuePair(
				"card_modify_time", request.getLongAsString(CARD_MODIFY_TIME));
		parameters.add(cardModifyTime);
		BasicNameValuePair categoryModifyTime = new BasicNameValuePair(
				"category_modify_time",
				request.getLongAsString(CATEGORY_MODIFY_TIME));
		parameters.add(categoryModifyTime);
		BasicNameValuePair tagModifyTime = new BasicNameValuePair(
				"tag_modify_time", request.getLongAsString(TAG_MODIFY_TIME));
		parameters.add(tagModifyTime);
		BasicNameValuePair envelopeModifyTime = new BasicNameValuePair(
				"envelope_modify_time",
				request.getLongAsString(ENVELOPE_MODIFY_TIME));
		parameters.add(envelopeModifyTime);
		BasicNameValuePair musicModifyTime = new BasicNameValuePair(
				"music_modify_time", request.getLongAsString(MUSIC_MODIFY_TIME));
		parameters.add(musicModifyTime);
		BasicNameValuePair pageModifyTime = new BasicNameValuePair(
				"page_modify_time", request.getLongAsString(PAGE_MODIFY_TIME));
		parameters.add(pageModifyTime);
		// The form field is named send_way_modify_time, not send_mode, so the server-side name
		// differs from the extra's name.
		BasicNameValuePair sendModeModifyTime = new BasicNameValuePair(
				"send_way_modify_time",
				request.getLongAsString(SEND_MODE_MODIFY_TIME));
		parameters.add(sendModeModifyTime);

		BasicNameValuePair goldActModifyTime = new BasicNameValuePair(
				"gold_act_modify_time",
				request.getLongAsString(GOLD_ACT_MODIFY_TIME));
		parameters.add(goldActModifyTime);

		// A fixed from_type value is sent with every sync request, whatever the request holds.
		BasicNameValuePair fromType = new BasicNameValuePair("from_type", "2");
		parameters.add(fromType);

		// Once your parameters ready, set them into your connection object
		conn.setParameters(parameters);
		// Executing the request
		NetworkConnection.ConnectionResult result = conn.execute();
		// Holds flags for the UI, built only from the card and category lists. Cards alone gives
		// "CARD", categories alone gives "|CATEGORY", both give "CARD|CATEGORY", and neither
		// leaves the string empty.
		String returnStr = "";
		// The map is keyed by the JSON list names. A key missing from the map makes the matching
		// get return null, and the size() calls and update methods below then throw
		// NullPointerException.
		Map<String, ArrayList<?>> dataMap = DataMapFactory
				.parseResult(result.body);

		// The casts are unchecked, so a wrong element type only shows up later, when elements are
		// read in the update methods.
		ArrayList<Card> cardList = (ArrayList<Card>) dataMap.get("cards");
		ArrayList<Category> categoryList = (ArrayList<Category>) dataMap
				.get("categories");
		ArrayList<Tag> tagList = (ArrayList<Tag>) dataMap.get("tags");
		ArrayList<Envelope> envelopeList = (ArrayList<Envelope>) dataMap
				.get("envelopes");
		ArrayList<Music> musicList = (ArrayList<Music>) dataMap.get("musics");
		ArrayList<Page> pageList = (ArrayList<Page>) dataMap.get("pages");
		ArrayList<Activity> actList = (ArrayList<Activity>) dataMap
				.get("gold_acts");

		// Only presence is tested; the number of changed cards or categories is not passed on.
		if (cardList.size() > 0) {
			returnStr += "CARD";
		}
		if (categoryList.size() > 0) {
			returnStr += "|CATEGORY";
		}

		// Each update applies its own batch, so they are not one transaction. If one of them
		// throws, the earlier ones stay written and the later ones never run. Categories are
		// written first; activities are written last.
		GetCategoriesByModifyTimeOperation.updateCategoryDb(categoryList,
				context);
		GetCardsByModifyTimeOperation.updateCardDb(cardList, context);
		GetMusicsByModifyTimeOperation.updateMusicDb(musicList, context);
		GetTagsByModifyTimeOperation.updateTagDb(tagList, context);
		GetEnvelopesByModifyTimeOperation.updateEnvelopeDb(envelopeList,
				context);
		GetPagesByModifyTimeOperation.updatePageDb(pageList, context);
		updateActivity(actList, context);
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_DATA_CARD_STRING, returnStr);
		// The caller always receives a bundle here, unlike the single-type operations, which
		// return null.
		return bundle;
	}

	/**
	 * Replaces card send-mode rows by cardSendModeId, using the same delete-then-insert batch as
	 * the other update methods. An empty list does nothing.
	 */
	public static void updateCardSendModeDb(ArrayList<CardSendMode> sendModeList, Context context) throws VCardRequestException {
		int sendModeListSize = sendModeList.size();// 发送方式信息数
		if (sendModeListSize > 0) {
			ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();// ContentProviderOperation批处理
			ProviderCriteria criteria = new ProviderCriteria();// 查询条件
			List<Long> needToDeleteSendModeIds = new ArrayList<Long>();// 需要删除的cardSendModeId

			for (int i = 0; i < sendModeListSize; i++) {
				operationList.add(ContentProviderOperation
						.newInsert(DbCardSendMode.CONTENT_URI)
						.withValues(sendModeList.get(i).toContentValues())
						.build());
				// The id is read once, then both logged and queued for the delete that clears the
				// old version of this row.
				long modeId = sendModeList.get(i).cardSendModeId;
				needToDeleteSendModeIds.add(modeId);
				
				Log.d(TAG, "needToDeletePageIds: " + modeId);
			}

			// All collected ids go into one IN criterion, so a single delete covers the whole
			// list. That delete is put at the front of the batch so it cannot remove the rows
			// being inserted.
			criteria.addInList(DbCardSendMode.Columns.CARD_SEND_MODE_ID,
					needToDeleteSendModeIds);
			Log.d(TAG, "criteria.getWhereClause(): " + criteria.getWhereClause());
			// 删除原版本数据
			operationList.add(0, ContentProviderOperation.newDelete(DbCardSendMode.CONTENT_URI)
					.withSelection(criteria.getWhereClause(), criteria.getWhereParams()).build());
			// Binder and provider failures are both turned into VCardRequestException, which
			// execute lets propagate to the request service.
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
	
	/**
	 * Replaces gold-activity rows by actId and shows the more-tab badge when at least one activity
	 * arrives. An empty list leaves both the table and the badge unchanged.
	 */
	public static void updateActivity(ArrayList<Activity> actList, Context context) throws VCardRequestException {
		int actListSize = actList.size();// 活动信息数
		if (actListSize > 0) {
			// The badge is set before the batch runs and only if the main tab screen currently
			// exists.
			MainTabActivity instance = MainTabActivity.instance;
			if (instance != null)
				instance.showMorePoint();
			ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();// ContentProviderOperation批处理
			ProviderCriteria criteria = new ProviderCriteria();// 查询条件
			List<Long> needToDeleteActIds = new ArrayList<Long>();// 需要删除的actId

			for (int i = 0; i < actListSize; i++) {
				operationList.add(ContentProviderOperation
						.newInsert(DbActivity.CONTENT_URI)
						.withValues(actList.get(i).toContentValues())
						.build());
				long actId = actList.get(i).actId;
				needToDeleteActIds.add(actId);
				
				Log.d(TAG, "needToDeletePageIds: " + actId);
			}

			// For actIds 3 and 7 the batch becomes: delete where activity id in (3, 7), then the
			// two inserts. Re-sending an activity therefore replaces it rather than adding a
			// duplicate.
			criteria.addInList(DbActivity.Columns.ACTIVITY_ID,
					needToDeleteActIds);
			Log.d(TAG, "criteria.getWhereClause()updateActivity: " + criteria.getWhereClause());
			// 删除原版本数据
			operationList.add(0, ContentProviderOperation.newDelete(DbActivity.CONTENT_URI)
					.withSelection(criteria.getWhereClause(), criteria.getWhereParams()).build());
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
