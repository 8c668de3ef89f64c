package com.valsafen.android.internal.exoplayer;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.valsafen.android.internal.exoplayer.util.TimeRange;

public class TheoSegment {
    public TheoSegment(Uri dataUri, TimeRange range, Format format, Uri initializerUri) {
    }

    public Uri getDataUri() {
        throw new UnsupportedOperationException("TODO");
    }
}
