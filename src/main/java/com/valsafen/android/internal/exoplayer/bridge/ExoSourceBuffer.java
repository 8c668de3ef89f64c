/*
 * Exposes one media track's buffer to page script as methods callable from JavaScript. Each method
 * converts its string or microsecond arguments and hands the work to the shared TrackWrapper.
 * Segment addresses arrive as plain strings and are wrapped into segment-scheme URIs before being
 * queued. Format changes are decoded from JSON with the DTO that matches the track's type.
 */
package com.valsafen.android.internal.exoplayer.bridge;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.webkit.JavascriptInterface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.gson.Gson;
import com.valsafen.android.internal.exoplayer.AudioFormatDTO;
import com.valsafen.android.internal.exoplayer.TheoMediaSource;
import com.valsafen.android.internal.exoplayer.TrackWrapper;
import com.valsafen.android.internal.exoplayer.VideoFormatDTO;
import com.valsafen.android.internal.exoplayer.util.TimeRange;
import com.valsafen.android.internal.player.ValsaFenSerializer;

public class ExoSourceBuffer {
    private static final String TAG = "ExoSourceBuffer";
    private final TrackWrapper trackWrapper;
    private final TheoMediaSource theoMediaSource;

    /**
     * Package-private, so instances are made within the bridge package; both arguments are kept
     * for every later bridge call.
     */
    ExoSourceBuffer(TrackWrapper trackWrapper, TheoMediaSource theoMediaSource) {
        this.trackWrapper = trackWrapper;
        this.theoMediaSource = theoMediaSource;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void setActiveFormat(String format) {
        String formatId = trackWrapper.getTrackId();
        // The JSON shape must match the track type: a video track decodes VideoFormatDTO, any
        // other track type decodes AudioFormatDTO, and both build the Format with the track's own
        // id.
        Format exoFormat = isVideoBuffer() ?
                new Gson().fromJson(format, VideoFormatDTO.class).toExoFormat(formatId)
                : new Gson().fromJson(format, AudioFormatDTO.class).toExoFormat(formatId);

        trackWrapper.switchQuality(exoFormat);
    }

    private boolean isVideoBuffer() {
        return trackWrapper.getTrackType() == C.TRACK_TYPE_VIDEO;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void appendInitializer(String segmentUri) {
        Uri uri = createSegmentUri(segmentUri);
        trackWrapper.appendInitializer(uri);
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void append(String segmentUri, long startTimeUs, long endTimeUs) {
        Uri uri = createSegmentUri(segmentUri);
        TimeRange timeRange = TimeRange.fromMicroSeconds(startTimeUs, endTimeUs);
        trackWrapper.append(uri, timeRange);

        // Runs after the segment is queued so the media source sees the new range;
        // appendInitializer and remove do not trigger it.
        theoMediaSource.update();
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void remove(long startTimeUs, long endTimeUs) {
        TimeRange timeRange = TimeRange.fromMicroSeconds(startTimeUs, endTimeUs);
        trackWrapper.remove(timeRange);
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public String buffered() {
        // The buffered ranges are returned as a JSON string for script to parse.
        return ValsaFenSerializer.toJson(trackWrapper.getBuffered());
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void endOfStream() {
        trackWrapper.endOfStream();
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void reset() {
        trackWrapper.reset();
    }

    @NonNull
    private Uri createSegmentUri(String segmentUri) {
        // Builds a hierarchical URI with scheme segment, no authority, and the script's string as
        // its path.
        return new Uri.Builder().scheme("segment").path(segmentUri).build();
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void unload() {
        trackWrapper.unload();
    }
}
