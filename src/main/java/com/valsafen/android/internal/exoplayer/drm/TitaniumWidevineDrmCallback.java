package com.valsafen.android.internal.exoplayer.drm;

import com.google.android.exoplayer2.drm.MediaDrmCallback;

public class TitaniumWidevineDrmCallback {
    public static MediaDrmCallback createTitaniumWidevineDrmCallback(String configJson) {
        throw new UnsupportedOperationException("TODO");
    }
}
