package com.valsafen.android.internal.exoplayer;

import com.google.android.exoplayer2.Format;

public class VideoFormatDTO {
    public Format toExoFormat(String id) {
        throw new UnsupportedOperationException("TODO");
    }
}
