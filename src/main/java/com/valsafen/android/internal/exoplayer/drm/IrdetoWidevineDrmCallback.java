package com.valsafen.android.internal.exoplayer.drm;

import com.google.android.exoplayer2.drm.MediaDrmCallback;

public class IrdetoWidevineDrmCallback {
    public static MediaDrmCallback createIrdetoWidevineDrmCallback(String configJson) {
        throw new UnsupportedOperationException("TODO");
    }
}
