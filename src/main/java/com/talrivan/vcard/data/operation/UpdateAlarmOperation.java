/*
 * Uploads one alarm to the card service and stores the version the server sends back. execute
 * reads an Alarm parcel, sends every alarm field as a string form value, parses the reply with
 * AlarmBirthAndAnniListFactory.parseAlarmResult and passes the resulting Alarm to
 * updateNotificationDb. updateNotificationDb replaces the local row for that alarm id with one
 * provider batch, a delete by id followed by an insert, so the row is swapped in list order rather
 * than added twice.
 */
package com.talrivan.vcard.data.operation;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.talrivan.vcard.data.exception.VCardRequestException;
import com.talrivan.vcard.data.factory.AlarmBirthAndAnniListFactory;
import com.talrivan.vcard.data.model.Alarm;
import com.talrivan.vcard.data.provider.DbAlarm;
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

/**
 * 上传提醒
 */
public final class UpdateAlarmOperation implements RequestService.Operation {

	/** Request parameters **/
	public static final String ALARM = "com.talrivan.vcard.extra.alarm";

	private static final String TAG = UpdateAlarmOperation.class.getSimpleName();

	@Override
	public Bundle execute(Context context, Request request)
			throws ConnectionException, DataException, CustomRequestException {

		String url = "http://www.cards-service.example/new_card/addNotify.json";
		NetworkConnection networkConnection = new NetworkConnection(context,
				url);
		networkConnection.setMethod(NetworkConnection.Method.POST);

		final ArrayList<BasicNameValuePair> parameterList = new ArrayList<BasicNameValuePair>();

		// The caller must supply an Alarm under ALARM; each field is converted with
		// String.valueOf, so numbers become decimal text and booleans true or false.
		Alarm alarm = (Alarm) request.getParcelable(ALARM);
		BasicNameValuePair alarmIdPair = new BasicNameValuePair(
				"id", String.valueOf(alarm.id));
		BasicNameValuePair userIdPair = new BasicNameValuePair(
				"user_id", String.valueOf(alarm.userId));
		BasicNameValuePair notifyTypePair = new BasicNameValuePair(
				"notify_type", String.valueOf(alarm.notifyType));
		BasicNameValuePair notifyYearPair = new BasicNameValuePair(
				"notify_year", String.valueOf(alarm.notifyYear));
		BasicNameValuePair notifyMonthPair = new BasicNameValuePair(
				"notify_month", String.valueOf(alarm.notifyMonth));
		BasicNameValuePair notifyDayPair = new BasicNameValuePair(
				"notify_day", String.valueOf(alarm.notifyDay));
		BasicNameValuePair isLunarPair = new BasicNameValuePair(
				"is_lunar", String.valueOf(alarm.isLunar));
		BasicNameValuePair isLeapPair = new BasicNameValuePair(
				"is_leap", String.valueOf(alarm.isLeap));
		BasicNameValuePair beforeSevenNotifyPair = new BasicNameValuePair(
				"before_seven_notify", String.valueOf(alarm.before7Notify));
		BasicNameValuePair beforeThreeNotifyPair = new BasicNameValuePair(
				"before_three_notify", String.valueOf(alarm.before3Notify));
		BasicNameValuePair beforeOneNotifyPair = new BasicNameValuePair(
				"before_one_notify", String.valueOf(alarm.before1Notify));
		BasicNameValuePair beforeZeroNotifyPair = new BasicNameValuePair(
				"before_zero_notify", String.valueOf(alarm.before0Notify));
		BasicNameValuePair isTopPair = new BasicNameValuePair(
				"is_top", String.valueOf(alarm.isTop));
		// String.valueOf on a null title or note yields the text null, not an omitted field.
		BasicNameValuePair titlePair = new BasicNameValuePair(
				"title", String.valueOf(alarm.title));
		BasicNameValuePair notePair = new BasicNameValuePair(
				"note", String.valueOf(alarm.note));
		
		// Every pair is always sent, whatever the alarm type; there is no field left out for a
		// given notify_type.
		parameterList.add(alarmIdPair);
		parameterList.add(userIdPair);
		parameterList.add(notifyTypePair);
		parameterList.add(notifyYearPair);
		parameterList.add(notifyMonthPair);
		parameterList.add(notifyDayPair);
		
		parameterList.add(isLunarPair);
		parameterList.add(isLeapPair);
		parameterList.add(beforeSevenNotifyPair);
		parameterList.add(beforeThreeNotifyPair);
		
		parameterList.add(beforeOneNotifyPair);
		parameterList.add(beforeZeroNotifyPair);	
		parameterList.add(isTopPair);
		parameterList.add(titlePair);
		
		parameterList.add(notePair);
		
		networkConnection.setParameters(parameterList);

		NetworkConnection.ConnectionResult result = networkConnection.execute();
		Log.d(TAG, result.body);
		// The stored alarm is the parsed reply, not the uploaded parcel, so the table holds
		// whatever values the reply carries.
		Alarm newAlarm = AlarmBirthAndAnniListFactory.parseAlarmResult(result.body);
		updateNotificationDb(newAlarm, context);

		/** No extra data need to be returned **/
		return null;
	}
	
	/**
	 * Unlike the page and tag updaters there is no emptiness check: it always handles exactly one
	 * alarm and always issues the delete and the insert.
	 */
	public static void updateNotificationDb(Alarm alarm,
			Context context) throws VCardRequestException {

		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
		ProviderCriteria criteria = new ProviderCriteria();

		List<Long> needToDeleteAlarmIds = new ArrayList<Long>();

		// withValue is applied after withValues, so the inserted row's ID column is alarm.id
		// whatever toContentValues put there.
		operationList.add(ContentProviderOperation
				.newInsert(DbAlarm.CONTENT_URI)
				.withValues(alarm.toContentValues())
				.withValue(DbAlarm.Columns.ID.getName(), alarm.id).build());
		// A one-element list, e.g. id 12 gives a delete where ID in (12).
		needToDeleteAlarmIds.add(alarm.id);

		// delete the needToDeleteAlarmIds
		criteria.addInList(DbAlarm.Columns.ID, needToDeleteAlarmIds);
		// Index 0 puts the delete ahead of the insert; in the other order the new row would be
		// deleted straight away.
		operationList.add(0, ContentProviderOperation.newDelete(DbAlarm.CONTENT_URI)
				.withSelection(criteria.getWhereClause(), criteria.getWhereParams()).build());

		try {
			// Both failure types are reported as the same VCardRequestException message, without
			// the original exception.
			context.getContentResolver().applyBatch("com.talrivan.vcard.provider.VCardProvider",
					operationList);
		} catch (RemoteException e) {
			throw new VCardRequestException("存储失败");
		} catch (OperationApplicationException e) {
			throw new VCardRequestException("存储失败");
		}
	}
}
