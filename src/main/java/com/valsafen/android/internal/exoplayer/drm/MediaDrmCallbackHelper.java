package com.valsafen.android.internal.exoplayer.drm;

import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.gson.Gson;
import com.valsafen.android.api.source.drm.preintegration.DRMPreIntegrationConfiguration;

/**
 * Picks a DRM license callback from the JSON config. A named integration gets its own callback
 * built from the raw JSON; otherwise plain Widevine is used with userAgent.
 */
public class MediaDrmCallbackHelper {
    public static MediaDrmCallback createMediaDrmCallback(String configJson, String userAgent) {

        // Parsed here to read the integration; the integration factories receive the original
        // string instead.
        DRMPreIntegrationConfiguration drmConfig = new Gson()
                .fromJson(configJson, DRMPreIntegrationConfiguration.class);

        MediaDrmCallback drmCallback;
        // A null integration means plain Widevine. Any integration not listed below throws
        // IllegalArgumentException.
        if (drmConfig.getIntegration() != null) {
            switch (drmConfig.getIntegration()) {
                // supported (pre)integrations
                case DRMTODAY:
                    drmCallback = CastlabsWidevineDrmCallback.createCastlabsWidevineDrmCallback(configJson);
                    break;
                case IRDETO:
                    drmCallback = IrdetoWidevineDrmCallback.createIrdetoWidevineDrmCallback(configJson);
                    break;
                case TITANIUM:
                    drmCallback = TitaniumWidevineDrmCallback.createTitaniumWidevineDrmCallback(configJson);
                    break;
                default:
                    // throw error if integration set but not available
                    throw new IllegalArgumentException("Unsupported DRM integration type: " + drmConfig.getIntegration());
            }
        } else {
            // plain drm
            drmCallback = WidevineDrmCallback.createWidevineDrmCallback(drmConfig, userAgent);
        }

        return drmCallback;
    }
}
