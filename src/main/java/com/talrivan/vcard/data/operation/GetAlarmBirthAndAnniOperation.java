/*
 * Fetches birthday and anniversary alarms changed since a given time for one user, then syncs them
 * into the local alarm table. execute posts the update time and user id, parses the alarm list and
 * a new update time from the same response body, and saves that time in the "alarm_config"
 * preferences. It then calls updateNotificationDb. That method replaces every returned alarm by id
 * in one batch of a single delete followed by the inserts. The time is committed before the
 * database is written, so a later storage failure still leaves the new time saved.
 */
package com.talrivan.vcard.data.operation;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.talrivan.vcard.data.exception.VCardRequestException;
import com.talrivan.vcard.data.factory.AlarmBirthAndAnniListFactory;
import com.talrivan.vcard.data.factory.AlarmHolidayListFactory;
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

public final class GetAlarmBirthAndAnniOperation implements RequestService.Operation {

    private static final String TAG = GetAlarmBirthAndAnniOperation.class.getSimpleName();

    /**
     * 上一次请求的当前时间
     */
    public static final String UPDATE_TIME = "com.talrivan.vcard.extra.update_time";
    /**
     * 上一次请求时使用的userId
     */
    public static final String USER_ID = "com.talrivan.vcard.extra.user_id";

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException,
            DataException, CustomRequestException {

        final String url = "http://www.vcard-service.example/new_card/getNotify.json";

        NetworkConnection connection = new NetworkConnection(context, url);
        connection.setMethod(NetworkConnection.Method.POST);

        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        // Both values are read with getLongAsString, so they are sent as the decimal text of
        // longs.
        BasicNameValuePair timeParam = new BasicNameValuePair("update_time",
                request.getLongAsString(UPDATE_TIME));

        BasicNameValuePair userIdParam = new BasicNameValuePair("user_id",
                request.getLongAsString(USER_ID));

        params.add(timeParam);
        params.add(userIdParam);

        // 设置请求参数
        connection.setParameters(params);

        // 开启http请求
        NetworkConnection.ConnectionResult result = connection.execute();
        Log.d(TAG, result.body);

        // 解析返回的数据
        ArrayList<Alarm> newAlarmList = AlarmBirthAndAnniListFactory.parseResult(result.body);


        // The next sync time is taken from the same response body as the alarm list.
        long newUpdateTime = AlarmHolidayListFactory.parseLastUpdateTime(result.body);

        // A parsed time of 0 means no usable time came back; the stored value is then left as it
        // was.
        if (0 != newUpdateTime) {
            SharedPreferences sp = context.getSharedPreferences("alarm_config",
                    Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("birth_and_anni_last_update_time", newUpdateTime);
            // commit writes synchronously, so the time is saved before the database update runs.
            editor.commit();
        }

        // 更新数据库
        updateNotificationDb(newAlarmList, context);
        return null;
    }

    /**
     * Replaces each alarm in the list by id. All inserts are queued first, then one delete
     * covering every id is put in front of them, and the whole list is applied in one batch.
     */
    public static void updateNotificationDb(ArrayList<Alarm> newAlarmList, Context context) throws VCardRequestException {
        // 获取当前获取的个数
        int alarmListSize = newAlarmList.size();
        // An empty list writes nothing, so no batch runs with an empty id list in its delete
        // clause.
        if (alarmListSize > 0) {
            // 多个操作集合
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

            ProviderCriteria providerCriteria = new ProviderCriteria();
            List<Long> needToDeleteAlarmIds = new ArrayList<Long>();
            // For each alarm, the insert forces the ID column to the alarm's id, and that same id
            // is collected for the delete. For example, ids 5 and 9 give inserts for 5 and 9 and
            // one delete of rows whose id is in (5, 9).
            for (int i = 0; i < alarmListSize; i++) {
                operations.add(ContentProviderOperation.newInsert(DbAlarm.CONTENT_URI).withValues(newAlarmList.get(i).toContentValues())
                        .withValue(DbAlarm.Columns.ID.getName(), newAlarmList.get(i).id).build());
                needToDeleteAlarmIds.add(newAlarmList.get(i).id);
            }


            // Builds a single IN clause from all collected ids, so one delete removes every row
            // about to be re-inserted.
            providerCriteria.addInList(DbAlarm.Columns.ID, needToDeleteAlarmIds);

            // 先删除所有要更新的提醒
            operations.add(0, ContentProviderOperation.newDelete(DbAlarm.CONTENT_URI)
                    .withSelection(providerCriteria.getWhereClause(), providerCriteria.getWhereParams()).build());

            // The delete sits at index 0, so old rows are removed before the new ones go in;
            // otherwise the delete would also remove the rows just inserted.
            try {
                // 将所有的提醒插入数据库

                context.getContentResolver().applyBatch("com.talrivan.vcard.provider.VCardProvider",
                        operations);

            } catch (RemoteException e) {
                throw new VCardRequestException("存储失败");
            } catch (OperationApplicationException e) {
                throw new VCardRequestException("存储失败");
            }
        }
    }
}
