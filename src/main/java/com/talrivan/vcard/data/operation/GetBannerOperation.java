/*
 * Fetches banner data with a parameterless POST, parses it and returns it in a bundle. Unlike the
 * other operations, it writes nothing locally and hands its result back to the caller.
 */
package com.talrivan.vcard.data.operation;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.talrivan.vcard.data.factory.BannerFactory;
import com.talrivan.vcard.data.model.Banner;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

public final class GetBannerOperation implements RequestService.Operation {

    private static final String TAG = GetBannerOperation.class.getSimpleName();

    // 请求返回数据类型
    public static final String PARAM_RETURN_FORMAT = "com.talrivan.vcard.extra.returnFormat";
    // 请求版本对应的类型
    public static final String PARAM_VERSION_TYPE = "com.talrivan.vcard.extra.params.version.type";
    // 当前版本号
    public static final String PARAM_CURRENT_VERSION_NUMBER = "com.talrivan.vcard.extra.params.current.version.number";

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException,
            DataException, CustomRequestException {

        // No parameters are set before this connection is executed.
        final String url = "http://www.vcard-service.example/new_card/getBanner.json";

        NetworkConnection connection = new NetworkConnection(context, url);
        connection.setMethod(NetworkConnection.Method.POST);

        // 开启http请求
        NetworkConnection.ConnectionResult result = connection.execute();
        Log.d(TAG, result.body);

        // 解析返回的数据
        Banner banner = BannerFactory.parseResult(result.body);


        // The parsed Banner is returned under the "com.talrivan.vcard.extra.banner" key, so the
        // receiving code must read that same key.
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.talrivan.vcard.extra.banner", banner);
        return bundle;
    }
}
