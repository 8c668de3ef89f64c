/*
 * Holds one buffer track: its group of formats, the active format index, an initializer URI for
 * each format, and the sample stream whose TheoChunkSource receives segments. The constructor
 * registers the wrapper with the track selector, and unload removes it again. Before append can
 * work, a sample stream must be set and switchQuality must set the active format, or the
 * assertions fail. After a reset, the next switchQuality asks the selector for a hard quality
 * switch.
 */
package com.valsafen.android.internal.exoplayer;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.chunk.ChunkSampleStream;
import com.valsafen.android.internal.exoplayer.util.Assert;
import com.valsafen.android.internal.exoplayer.util.ExoUtils;
import com.valsafen.android.internal.exoplayer.util.TimeRange;

import java.util.HashMap;
import java.util.List;

/**
 * Wraps a theo buffer track.
 */
public class TrackWrapper {

    private final String trackId;
    private final int trackType;
    private final TrackGroup trackGroup;
    private final TheoTrackSelector trackSelector;

    private TheoTrackSelection trackSelection;
    private ChunkSampleStream<TheoChunkSource> sampleStream;

    /**
     * Starts as C.INDEX_UNSET and is set only by switchQuality; getActiveFormatIndex asserts that
     * it has been set.
     */
    private int activeFormatIndex;
    /**
     * Keyed by format index. A format that has no initializer stored here yields null from
     * getActiveInitializer.
     */
    private HashMap<Integer, Uri> initializerSegments;
    /**
     * Set by reset and consumed by the next switchQuality, so a single reset triggers at most one
     * hard switch.
     */
    private boolean streamResetRequired;

    public TrackWrapper(String trackId,
                        int trackType,
                        TrackGroup trackGroup,
                        TheoTrackSelector trackSelector) {
        this.trackId = trackId;
        this.trackType = trackType;
        this.trackGroup = trackGroup;
        this.trackSelector = trackSelector;
        activeFormatIndex = C.INDEX_UNSET; // Invalid
        initializerSegments = new HashMap<>();
        streamResetRequired = false;
        // Registration comes last, after every field has been assigned.
        this.trackSelector.addTrack(this);
    }

    private boolean isPrepared() {
        return sampleStream != null;
    }

    public void setSampleStream(ChunkSampleStream<TheoChunkSource> sampleStream) {
        this.sampleStream = sampleStream;
    }

    public String getTrackId() {
        return trackId;
    }

    public int getTrackType() {
        return trackType;
    }

    public List<TimeRange> getBuffered() {
        final TheoChunkSource chunkSource = sampleStream.getChunkSource();
        return chunkSource.getTimeLineData();
    }

    public TrackGroup getTrackGroup() {
        return trackGroup;
    }

    public boolean hasTrackGroup(TrackGroup trackGroup) {
        return this.trackGroup.equals(trackGroup);
    }

    public TheoTrackSelection getTrackSelection() {
        return trackSelection;
    }

    public void setTrackSelection(TheoTrackSelection trackSelection) {
        this.trackSelection = trackSelection;
    }

    public int getActiveFormatIndex() {
        Assert.expression(activeFormatIndex != C.INDEX_UNSET);
        return activeFormatIndex;
    }

    private Format getActiveFormat() {
        final int activeFormatIndex = getActiveFormatIndex();
        return trackGroup.getFormat(activeFormatIndex);
    }

    private Uri getActiveInitializer() {
        final int activeFormatIndex = getActiveFormatIndex();
        return initializerSegments.get(activeFormatIndex);
    }

    /**
     * The flag is cleared before doHardQualitySwitch runs. Example: reset, then two calls to
     * switchQuality; only the first call triggers the hard switch.
     */
    public void switchQuality(Format format) {
        activeFormatIndex = ExoUtils.findFormatIndexOf(trackGroup, format);

        if (streamResetRequired) {
            streamResetRequired = false;
            trackSelector.doHardQualitySwitch();
        }
    }

    public void appendInitializer(Uri initializer) {
        Assert.expression(isPrepared());

        final int formatIndex = getActiveFormatIndex();
        // Replaces any initializer stored earlier for the same format.
        initializerSegments.put(formatIndex, initializer);
    }

    public void append(Uri uri, TimeRange range) {
        Assert.expression(isPrepared());

        final Format format = getActiveFormat();
        final Uri initializer = getActiveInitializer();
        // The segment captures the format and initializer at the moment of the append. Later
        // quality switches therefore do not change segments already appended.
        final TheoSegment segment = new TheoSegment(uri, range, format, initializer);
        final TheoChunkSource chunkSource = sampleStream.getChunkSource();
        chunkSource.append(segment);
    }

    public void remove(TimeRange range) {
        Assert.expression(isPrepared());

        final TheoChunkSource chunkSource = sampleStream.getChunkSource();
        chunkSource.remove(range);
    }

    public void endOfStream() {
        Assert.expression(isPrepared());

        final TheoChunkSource chunkSource = sampleStream.getChunkSource();
        chunkSource.tagEndOfStream();
    }

    /**
     * The flag is set first so the next quality switch is a hard one. Stored files are removed
     * while the chunk source's segment list is read, and only then is the chunk source reset.
     */
    public void reset() {
        streamResetRequired = true;
        removeSegments();

        if (sampleStream != null) {
            final TheoChunkSource chunkSource = sampleStream.getChunkSource();
            chunkSource.reset();
        }
    }

    private void removeSegments() {
        // Without a sample stream this returns early, so initializerSegments is not cleared in
        // that case.
        if (sampleStream == null) {
            return;
        }

        final TheoChunkSource chunkSource = sampleStream.getChunkSource();
        final TheoDataSource dataSource = chunkSource.getDataSource();

        final List<TheoSegment> segments = chunkSource.getSegments();
        for (TheoSegment segment : segments) {
            // Each segment's data file is removed from the data source, followed by every stored
            // initializer file.
            dataSource.remove(segment.getDataUri());
        }

        for (Uri initializer : initializerSegments.values()) {
            dataSource.remove(initializer);
        }

        initializerSegments.clear();
    }

    /**
     * Order matters: reset deletes stored data through the chunk source before the stream is
     * released. Setting sampleStream to null afterwards makes isPrepared false.
     */
    public void unload() {
        reset();
        trackSelector.removeTrack(this);

        if (sampleStream != null) {
            sampleStream.release();
            sampleStream = null;
        }
    }
}
