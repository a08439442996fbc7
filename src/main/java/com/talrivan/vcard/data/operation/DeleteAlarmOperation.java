/*
 * Asks the server to delete one alarm by sending its integer id as a form POST. The response is
 * only logged, and nothing in the local database is changed by this operation.
 */
package com.talrivan.vcard.data.operation;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public final class DeleteAlarmOperation implements RequestService.Operation {

    private static final String TAG = DeleteAlarmOperation.class.getSimpleName();

    // 标记需要删除的Alarm的id
    public static final String ALARM_ID = "com.talrivan.vcard.extra.alarm_id";

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException,
            DataException, CustomRequestException {

        final String url = "http://www.vcard-service.example/new_card/delNotify.json";

        NetworkConnection connection = new NetworkConnection(context, url);
        connection.setMethod(NetworkConnection.Method.POST);


        // 组装请求参数
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        // The request's ALARM_ID value is read as an int and sent as the single "id" parameter.
        int alarmId = request.getInt(ALARM_ID);

        BasicNameValuePair id = new BasicNameValuePair("id", String.valueOf(alarmId));

        params.add(id);

        // 设置请求参数
        connection.setParameters(params);

        // 开启http请求
        NetworkConnection.ConnectionResult result = connection.execute();
        Log.d(TAG, result.body);
        // Returns no bundle; success is signalled only by the absence of an exception.
        return null;
    }
}
