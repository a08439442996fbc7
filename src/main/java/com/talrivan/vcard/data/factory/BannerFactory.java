/*
 * Parses a single banner response into a Banner, or null when the response has no banner. After
 * throwing a VCardRequestException for any top-level error, parseResult reads the Banner object
 * and copies its fields. JSON failures are logged and rethrown as a VCardRequestException with the
 * message JSONException.
 */
package com.talrivan.vcard.data.factory;

import android.util.Log;

import com.talrivan.vcard.data.exception.VCardRequestException;
import com.talrivan.vcard.data.model.Banner;
import com.talrivan.vcard.data.model.Status;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerFactory {
    private static final String TAG = BannerFactory.class.getSimpleName();

    private BannerFactory() {

    }

    public static Banner parseResult(String wsResponse)
            throws VCardRequestException {
        // Created up front and replaced with null when no banner is present, so callers must
        // handle a null result.
        Banner banner = new Banner();
        try {
            JSONObject parser = new JSONObject(wsResponse);
            try {
                if (parser.has("error")) {
                    String error = parser.getString("error");
                    Log.e(TAG, "Data Error: " + error);
                    throw new VCardRequestException(error);
                }
            } catch (JSONException e) {
            }
            // a missing or null banner yields null
            if (parser.isNull("Banner")) {
                banner = null;
            } else {
                // Every field here is required, so a banner missing any of them raises the generic
                // JSONException rather than returning a partial object.
                JSONObject jsonBanner = parser.getJSONObject("Banner");
                banner.bannerId = jsonBanner.getLong("id");
                banner.paramName = jsonBanner.getString("app_redirect");
                banner.paramValue = jsonBanner.getString("app_param");
                banner.createTime = jsonBanner.getLong("create_time");
                banner.status = Status.getStatus(jsonBanner.getInt("status"));
                // Unlike the activity image, banner_image is read strictly and must be present.
                banner.bannerImage = jsonBanner.getString("banner_image");
                banner.redirectUrl = jsonBanner.getString("banner_url");
                banner.modifyTime = jsonBanner.getLong("update_time");
            }
            return banner;
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
            throw new VCardRequestException("JSONException");
        }
    }

}
