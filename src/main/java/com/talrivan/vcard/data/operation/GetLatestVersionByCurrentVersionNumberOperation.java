/*
 * Asks the server for the latest app version, given the current version number, and hands the
 * parsed Version back to the caller in a bundle. Nothing is written to the database.
 */
package com.talrivan.vcard.data.operation;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.talrivan.vcard.data.factory.VersionFactory;
import com.talrivan.vcard.data.model.Version;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public final class GetLatestVersionByCurrentVersionNumberOperation implements RequestService.Operation {
    private static final String TAG = GetLatestVersionByCurrentVersionNumberOperation.class.getSimpleName();
    public static final String PARAM_CURRENT_VERSION_NUMBER = "com.talrivan.vcard.extra.params.current.version.number";
    public static final String PARAM_VERSION_TYPE = "com.talrivan.vcard.extra.params.version.type";
    public static final String PARAM_RETURN_FORMAT = "com.talrivan.vcard.extra.returnFormat";
    
    /**
     * Blocks on a POST, so it runs on the request service's worker thread. The parsed Version is
     * returned under a fixed extra key.
     */
    public Bundle execute(Context context, Request request)
            throws ConnectionException, DataException, CustomRequestException {
    		String url = "http://www.cardserver.example/new_card/getLastVersion.json";
        // Here is the code to execute the request
        NetworkConnection conn = new NetworkConnection(context, url);
        // Method.GET or Method.POST if you want to send parameters
        conn.setMethod(NetworkConnection.Method.POST);
        
        // The current version number is read as a string and sent exactly as given.
        String currentVersionNumber = request.getString(PARAM_CURRENT_VERSION_NUMBER);
        ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
        BasicNameValuePair currentVersionNumberPara = new BasicNameValuePair(
				"version_number", currentVersionNumber);
        parameters.add(currentVersionNumberPara);
        
        // The version type is fixed here rather than read from the request, so PARAM_VERSION_TYPE
        // has no effect on what is sent.
        BasicNameValuePair versionType = new BasicNameValuePair("version_type", "1");
        parameters.add(versionType);
        
		// Once your parameters ready, set them into your connection object
		conn.setParameters(parameters);
        // Executing the request
        NetworkConnection.ConnectionResult result = conn.execute();
        Log.d(TAG, result.body);
        // Turns the reply body into a single Version; parse failures surface as the exceptions
        // this method declares.
        Version version = VersionFactory.parseResult(result.body);
        Bundle bundle = new Bundle();
        // Callers must read the result with this exact key, because no constant for it is defined.
        bundle.putParcelable("com.talrivan.vcard.extra.version", version);
        return bundle;
    }
}
