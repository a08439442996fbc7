/*
 * Reads one Version from a web service JSON response, or returns null when the response carries no
 * version. After parsing and the "error" check, the "Version" key decides the result: if it is
 * absent or JSON null the result is null, otherwise each field is copied. Callers must handle a
 * null return as well as VCardRequestException.
 */
package com.talrivan.vcard.data.factory;

import android.util.Log;

import com.talrivan.vcard.data.exception.VCardRequestException;
import com.talrivan.vcard.data.model.Status;
import com.talrivan.vcard.data.model.Version;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionFactory {
    private static final String TAG = VersionFactory.class.getSimpleName();

    private VersionFactory() {
    }

    public static Version parseResult(String wsResponse)
            throws VCardRequestException {
        Version version = new Version();
        try {
            JSONObject parser = new JSONObject(wsResponse);
            // A JSONException while reading the "error" value is swallowed, so the "Version" check
            // still runs.
            try {
                if (parser.has("error")) {
                    String error = parser.getString("error");
                    Log.e(TAG, "Data Error: " + error);
                    throw new VCardRequestException(error);
                }
            } catch (JSONException e) {
            }
            // isNull is true both for a missing key and for an explicit null, so {} and
            // {"Version":null} both return null.
            if (parser.isNull("Version")) {
                version = null;
            }
            else {
                JSONObject jsonVersion = parser.getJSONObject("Version");
                version.versionId = jsonVersion.getLong("id");
                version.versionName = jsonVersion.getString("version_name");
                // version_summary is stored in the field named sumary.
                version.sumary = jsonVersion.getString("version_summary");
                version.createTime = jsonVersion.getLong("create_time");
                version.status = Status.getStatus(jsonVersion.getInt("status"));
                version.versionImage = jsonVersion.getString("version_image");
                version.downloadUrl = jsonVersion.getString("download_url");
                // version_type and version_number are kept as raw ints.
                version.type = jsonVersion.getInt("version_type");
                version.versionNumber = jsonVersion.getInt("version_number");
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
            throw new VCardRequestException("JSONException");
        }
        return version;
    }

}
