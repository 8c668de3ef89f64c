/*
 * Makes a Widevine license callback from page script's JSON configuration. The license URL gets an
 * extra query flag, and every key request carries the identity headers set here. Parsing the
 * configuration and building the HTTP callback are handled by WidevineDrmCallback.
 */
package com.valsafen.android.internal.exoplayer.drm;

import android.net.Uri;
import android.util.Base64;

import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.gson.JsonObject;
import com.valsafen.android.api.source.drm.preintegration.DRMPreIntegrationConfiguration;

import java.nio.charset.StandardCharsets;

/**
 * DRMtoday: the caller is named by the x-dt-custom-data header (Base64 JSON of userId, sessionId
 * and merchant) and, with token authorization, by the x-dt-auth-token header.
 */
public class CastlabsWidevineDrmCallback {
    public static MediaDrmCallback createCastlabsWidevineDrmCallback(String configJson) {
        DRMPreIntegrationConfiguration config = WidevineDrmCallback.parse(configJson);
        // Without specConform the license proxy wraps the license in JSON.
        String url = Uri.parse(config.getLicenseAcquisitionURL()).buildUpon()
                .appendQueryParameter("specConform", "true").build().toString();
        HttpMediaDrmCallback callback = WidevineDrmCallback.createHttpCallback(config, url, null);

        JsonObject customData = new JsonObject();
        customData.addProperty("userId", config.getUserId());
        customData.addProperty("sessionId", config.getSessionId());
        customData.addProperty("merchant", config.getMerchant());
        // Example: {"userId":"u","sessionId":"s","merchant":"m"} is encoded as UTF-8 and then as
        // Base64 without line breaks, because a header value has to stay on one line.
        byte[] customDataBytes = customData.toString().getBytes(StandardCharsets.UTF_8);
        callback.setKeyRequestProperty("x-dt-custom-data", Base64.encodeToString(customDataBytes, Base64.NO_WRAP));
        if (config.getAuthToken() != null) {
            callback.setKeyRequestProperty("x-dt-auth-token", config.getAuthToken());
        }
        return callback;
    }
}
