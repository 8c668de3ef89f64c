/*
 * Describes one appended segment. TheoChunkSource orders segments by their range and turns them
 * into chunks, and segments that share an initializer URI share one extractor.
 */
package com.valsafen.android.internal.exoplayer;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.valsafen.android.internal.exoplayer.util.TimeRange;

/**
 * One appended media segment: its data, time range, format, and the initializer (null when none)
 * it needs.
 */
public class TheoSegment {
    private final Uri dataUri;
    private final TimeRange range;
    private final Format format;
    /**
     * Compared with equals to decide whether a new extractor is needed; null keeps the current
     * extractor.
     */
    private final Uri initializerUri;

    public TheoSegment(Uri dataUri, TimeRange range, Format format, Uri initializerUri) {
        this.dataUri = dataUri;
        this.range = range;
        this.format = format;
        this.initializerUri = initializerUri;
    }

    public Uri getDataUri() {
        return dataUri;
    }

    public TimeRange getRange() {
        return range;
    }

    public Format getFormat() {
        return format;
    }

    public Uri getInitializerUri() {
        return initializerUri;
    }
}
