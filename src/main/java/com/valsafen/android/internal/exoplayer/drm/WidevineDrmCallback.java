/*
 * Holds the helpers every Widevine callback here is built on. parse turns configuration JSON into
 * a DRMPreIntegrationConfiguration with Gson. createHttpCallback makes an ExoPlayer HTTP callback
 * for a chosen license URL and attaches the configuration's headers to every key request. The
 * plain callback passes the configured URL and the caller's user agent.
 */
package com.valsafen.android.internal.exoplayer.drm;

import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.gson.Gson;
import com.valsafen.android.api.source.drm.preintegration.DRMPreIntegrationConfiguration;

import java.util.Map;

/**
 * Plain Widevine: key requests are posted to the configured license URL with the configured
 * headers. The integrations build their callbacks on the same helpers.
 */
public class WidevineDrmCallback {
    public static MediaDrmCallback createWidevineDrmCallback(DRMPreIntegrationConfiguration config, String userAgent) {
        return createHttpCallback(config, config.getLicenseAcquisitionURL(), userAgent);
    }

    /**
     * Package-private, so the integration callbacks all read their configuration JSON the same
     * way.
     */
    static DRMPreIntegrationConfiguration parse(String configJson) {
        return new Gson().fromJson(configJson, DRMPreIntegrationConfiguration.class);
    }

    static HttpMediaDrmCallback createHttpCallback(DRMPreIntegrationConfiguration config, String licenseUrl, String userAgent) {
        // The configured URL wins over any URL the DRM module puts in the key request.
        HttpMediaDrmCallback callback = new HttpMediaDrmCallback(licenseUrl, true, new DefaultHttpDataSource.Factory().setUserAgent(userAgent));
        // Headers are optional; without them the callback sends no extra key request properties.
        if (config.getHeaders() != null) {
            for (Map.Entry<String, String> header : config.getHeaders().entrySet()) {
                callback.setKeyRequestProperty(header.getKey(), header.getValue());
            }
        }
        return callback;
    }
}
