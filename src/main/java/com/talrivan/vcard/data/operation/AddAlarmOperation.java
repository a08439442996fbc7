/*
 * Sends one alarm to the server as a form POST and then stores the alarm the server returns in the
 * local alarm table. execute builds one name/value pair per alarm field from the Alarm in the
 * request, runs the connection and parses the response body into a new Alarm. It then hands that
 * alarm to updateNotificationDb. That method deletes any local row with the same id and inserts
 * the new one in a single batch. The operation returns no result bundle, so callers learn of
 * success only because no exception is thrown.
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

public final class AddAlarmOperation implements RequestService.Operation {

    private static final String TAG = AddAlarmOperation.class.getSimpleName();

    // 标记需要上传的Alarm对象
    public static final String ALARM = "com.talrivan.vcard.extra.alarm";

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException,
            DataException, CustomRequestException {

        // Fixed endpoint; every alarm is created through this one POST call.
        final String url = "http://www.vcard-service.example/new_card/addNotify.json";

        NetworkConnection connection = new NetworkConnection(context, url);
        connection.setMethod(NetworkConnection.Method.POST);


        // 组装Alarm的请求参数
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        // The request must carry an Alarm parcelable under ALARM, because every parameter below
        // reads a field from it.
        Alarm alarm = (Alarm) request.getParcelable(ALARM);

        // Every field goes through String.valueOf, so numbers and flags reach the server as their
        // plain text forms; for example, a notifyMonth of 3 is sent as "3".
        BasicNameValuePair userId = new BasicNameValuePair("user_id", String.valueOf(alarm.userId));
        BasicNameValuePair notifyType = new BasicNameValuePair("notify_type", String
                .valueOf(alarm.notifyType));
        BasicNameValuePair notifyYear = new BasicNameValuePair("notify_year", String
                .valueOf(alarm.notifyYear));
        BasicNameValuePair notifyMonth = new BasicNameValuePair("notify_month", String
                .valueOf(alarm.notifyMonth));
        BasicNameValuePair notifyDay = new BasicNameValuePair("notify_day", String
                .valueOf(alarm.notifyDay));
        BasicNameValuePair isLunar = new BasicNameValuePair("is_lunar", String
                .valueOf(alarm.isLunar));
        BasicNameValuePair isLeap = new BasicNameValuePair("is_leap", String
                .valueOf(alarm.isLeap));
        BasicNameValuePair before7Notify = new BasicNameValuePair("before_seven_notify", String
                .valueOf(alarm.before7Notify));
        BasicNameValuePair before3Notify = new BasicNameValuePair("before_three_notify", String
                .valueOf(alarm.before3Notify));
        BasicNameValuePair before1Notify = new BasicNameValuePair("before_one_notify", String
                .valueOf(alarm.before1Notify));
        BasicNameValuePair before0Notify = new BasicNameValuePair("before_zero_notify", String
                .valueOf(alarm.before0Notify));
        BasicNameValuePair isTop = new BasicNameValuePair("is_top", String
                .valueOf(alarm.isTop));
        BasicNameValuePair title = new BasicNameValuePair("title", String
                .valueOf(alarm.title));
        BasicNameValuePair note = new BasicNameValuePair("note", String
                .valueOf(alarm.note));

        params.add(userId);
        params.add(notifyType);
        params.add(notifyYear);
        params.add(notifyMonth);
        params.add(notifyDay);
        params.add(isLunar);
        params.add(isLeap);
        params.add(before7Notify);
        params.add(before3Notify);
        params.add(before1Notify);
        params.add(before0Notify);
        params.add(isTop);
        params.add(title);
        params.add(note);

        // 设置请求参数
        connection.setParameters(params);

        // 开启http请求
        NetworkConnection.ConnectionResult result = connection.execute();
        // Logs the raw response body before parsing, which is the only trace of what the server
        // answered.
        Log.d(TAG, result.body);

        // 解析返回的数据
        Alarm newAlarm = AlarmBirthAndAnniListFactory.parseAlarmResult(result.body);

        // 更新数据库
        updateNotificationDb(newAlarm, context);

        // No result data is handed back; the outcome lives only in the local alarm table.
        return null;
    }

    /**
     * Replaces the local row for one alarm by deleting any row with its id and then inserting it
     * again. It is public and static so other code can store an already-parsed alarm without
     * making a network call.
     */
    public static void updateNotificationDb(Alarm newAlarm, Context context) throws VCardRequestException {
        // 多个操作集合
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        ProviderCriteria providerCriteria = new ProviderCriteria();
        List<Long> needToDeleteAlarmIds = new ArrayList<Long>();
        // withValue comes after withValues, so the ID column always holds newAlarm.id even if
        // toContentValues already set a different one.
        operations.add(ContentProviderOperation.newInsert(DbAlarm.CONTENT_URI)
                .withValues(newAlarm.toContentValues())
                .withValue(DbAlarm.Columns.ID.getName(), newAlarm.id).build());
        // The id list has exactly one entry here, and it drives the delete selection below.
        needToDeleteAlarmIds.add(newAlarm.id);

        // The delete is put at index 0 so it runs before the insert in the batch; if it came
        // second, it would remove the row that had just been inserted.
        providerCriteria.addInList(DbAlarm.Columns.ID, needToDeleteAlarmIds);

        // 先删除要更新的提醒
        operations.add(0, ContentProviderOperation.newDelete(DbAlarm.CONTENT_URI)
                .withSelection(providerCriteria.getWhereClause(), providerCriteria.getWhereParams()).build());

        try {
            // Runs the delete and the insert in one applyBatch call on the provider's authority,
            // in list order.
            context.getContentResolver().applyBatch("com.talrivan.vcard.provider.VCardProvider",
                    operations);
        } catch (RemoteException e) {
            // Both batch failure types become the same VCardRequestException, and the original
            // exception is not kept as its cause.
            throw new VCardRequestException("存储失败");
        } catch (OperationApplicationException e) {
            throw new VCardRequestException("存储失败");
        }
    }
}
