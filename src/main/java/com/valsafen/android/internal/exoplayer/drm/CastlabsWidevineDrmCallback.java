package com.valsafen.android.internal.exoplayer.drm;

import com.google.android.exoplayer2.drm.MediaDrmCallback;

public class CastlabsWidevineDrmCallback {
    public static MediaDrmCallback createCastlabsWidevineDrmCallback(String configJson) {
        throw new UnsupportedOperationException("TODO");
    }
}
