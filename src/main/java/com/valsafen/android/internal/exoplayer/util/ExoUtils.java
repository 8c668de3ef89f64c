package com.valsafen.android.internal.exoplayer.util;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

public final class ExoUtils {
    private ExoUtils() {
    }

    public static int[] groupToTracksArray(TrackGroup group) {
        throw new UnsupportedOperationException("TODO");
    }

    public static int findFormatIndexOf(TrackGroup group, Format format) {
        throw new UnsupportedOperationException("TODO");
    }
}
