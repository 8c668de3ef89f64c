package com.valsafen.android.internal.exoplayer.drm;

import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.valsafen.android.api.source.drm.preintegration.DRMPreIntegrationConfiguration;

public class WidevineDrmCallback {
    public static MediaDrmCallback createWidevineDrmCallback(DRMPreIntegrationConfiguration config, String userAgent) {
        throw new UnsupportedOperationException("TODO");
    }
}
