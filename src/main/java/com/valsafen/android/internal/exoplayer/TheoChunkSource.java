/*
 * Keeps one track's appended segments sorted by start time and turns the first segment not yet
 * loaded into an initialization chunk or a media chunk. Page script calls append, remove,
 * tagEndOfStream and reset, and the player calls getNextChunk; both sides take this object's lock.
 * getSegments and getTimeLineData return copies, so callers never iterate the live list. One
 * extractor serves every segment that shares an initializer and is replaced when the initializer
 * changes.
 */
package com.valsafen.android.internal.exoplayer;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor;
import com.google.android.exoplayer2.source.chunk.BundledChunkExtractor;
import com.google.android.exoplayer2.source.chunk.Chunk;
import com.google.android.exoplayer2.source.chunk.ChunkExtractor;
import com.google.android.exoplayer2.source.chunk.ChunkHolder;
import com.google.android.exoplayer2.source.chunk.ChunkSource;
import com.google.android.exoplayer2.source.chunk.ContainerMediaChunk;
import com.google.android.exoplayer2.source.chunk.InitializationChunk;
import com.google.android.exoplayer2.source.chunk.MediaChunk;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.valsafen.android.internal.exoplayer.util.TimeRange;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves one track's appended fragmented MP4 segments to its ChunkSampleStream, in time order.
 * Page script appends on its thread while the player loads on its own, hence the locking. It
 * outlives the sample streams that a hard quality switch replaces, so release keeps its state.
 */
public class TheoChunkSource implements ChunkSource {
    private final TheoDataSource dataSource;
    private final int trackType;
    /**
     * Sorted by start time with no two segments overlapping, because append first removes
     * everything the new segment overlaps.
     */
    private final List<TheoSegment> segments = new ArrayList<>();

    /**
     * Set by tagEndOfStream, and reported only once getNextChunk has passed every segment.
     */
    private boolean endOfStream;
    private ChunkExtractor extractor;
    /**
     * The initializer the current extractor was built for. A segment with a different non-null
     * initializer gets a new extractor.
     */
    private Uri extractorInitializer;

    TheoChunkSource(TheoDataSource dataSource, int trackType) {
        this.dataSource = dataSource;
        this.trackType = trackType;
    }

    public synchronized List<TimeRange> getTimeLineData() {
        final List<TimeRange> ranges = new ArrayList<>();
        for (TheoSegment segment : segments) {
            ranges.add(segment.getRange());
        }
        return ranges;
    }

    /**
     * A segment replaces the ones it overlaps, as a new append does in a browser's source buffer.
     */
    public synchronized void append(TheoSegment segment) {
        // Example: with [0,2) [2,4) [4,6) [6,8) in seconds, appending [3,5) removes [2,4) and
        // [4,6). The scan then stops at [6,8), so the new segment goes in at index 1.
        final TimeRange range = segment.getRange();
        remove(range);
        int index = 0;
        while (index < segments.size() && segments.get(index).getRange().getStartUs() < range.getStartUs()) {
            index++;
        }
        segments.add(index, segment);
    }

    /**
     * Removes every segment the range overlaps: what would be left of one no longer starts on a key
     * frame.
     */
    public synchronized void remove(TimeRange range) {
        // The ranges are half-open, so a segment [2,4) and a range [4,6) share only an end point
        // and the segment stays.
        segments.removeIf(segment -> segment.getRange().getStartUs() < range.getEndUs()
                && segment.getRange().getEndUs() > range.getStartUs());
    }

    public synchronized void tagEndOfStream() {
        endOfStream = true;
    }

    /**
     * Dropping the extractor makes the next chunk build a fresh one and load its initializer
     * again.
     */
    public synchronized void reset() {
        segments.clear();
        endOfStream = false;
        extractor = null;
        extractorInitializer = null;
    }

    public TheoDataSource getDataSource() {
        return dataSource;
    }

    public synchronized List<TheoSegment> getSegments() {
        return new ArrayList<>(segments);
    }

    @Override
    public long getAdjustedSeekPositionUs(long positionUs, SeekParameters seekParameters) {
        // Seeks are not moved to a nearby sync point; the requested position is returned as it is.
        return positionUs;
    }

    @Override
    public void maybeThrowError() {
    }

    @Override
    public int getPreferredQueueSize(long playbackPositionUs, List<? extends MediaChunk> queue) {
        // Returning the queue's own size means re-evaluation never discards a loaded chunk.
        return queue.size();
    }

    @Override
    public boolean shouldCancelLoad(long playbackPositionUs, Chunk loadingChunk, List<? extends MediaChunk> queue) {
        return false;
    }

    /**
     * Leaves the holder empty while the next segment is not appended yet; the media source's update
     * makes the player ask again.
     */
    @Override
    public synchronized void getNextChunk(long playbackPositionUs, long loadPositionUs, List<? extends MediaChunk> queue, ChunkHolder out) {
        // Example: if the queue ends at 6s, segments ending at or before 6s are skipped, so [4,6)
        // is passed over and [6,8) is next. An empty queue, as after a seek, starts from
        // loadPositionUs instead.
        final long nextUs = queue.isEmpty() ? loadPositionUs : queue.get(queue.size() - 1).endTimeUs;
        int index = 0;
        while (index < segments.size() && segments.get(index).getRange().getEndUs() <= nextUs) {
            index++;
        }
        if (index == segments.size()) {
            out.endOfStream = endOfStream;
            return;
        }
        final TheoSegment segment = segments.get(index);
        final Uri initializer = segment.getInitializerUri();
        // A segment without an initializer reuses the current extractor. The first segment always
        // creates one.
        if (extractor == null || (initializer != null && !initializer.equals(extractorInitializer))) {
            extractor = new BundledChunkExtractor(new FragmentedMp4Extractor(), trackType, segment.getFormat());
            extractorInitializer = initializer;
        }
        // The extractor knows its sample formats once the initializer is loaded into it.
        if (initializer != null && extractor.getSampleFormats() == null) {
            out.chunk = new InitializationChunk(dataSource, new DataSpec(initializer), segment.getFormat(),
                    C.SELECTION_REASON_UNKNOWN, null, extractor);
            return;
        }
        final TimeRange range = segment.getRange();
        // The chunk index is the segment's position in the list, and the start and end times come
        // from the appended range. Unset clipping times mean no samples are cut off.
        out.chunk = new ContainerMediaChunk(dataSource, new DataSpec(segment.getDataUri()), segment.getFormat(),
                C.SELECTION_REASON_UNKNOWN, null, range.getStartUs(), range.getEndUs(), C.TIME_UNSET, C.TIME_UNSET,
                index, 1, 0, extractor);
    }

    @Override
    public void onChunkLoadCompleted(Chunk chunk) {
    }

    @Override
    public boolean onChunkLoadError(Chunk chunk, boolean cancelable, Exception e, long blacklistDurationMs) {
        // This never handles a failed load itself.
        return false;
    }

    @Override
    public void release() {
        // Kept: a hard quality switch hands this chunk source to the next sample stream.
    }

    public static class Factory {
        private final TheoDataSource.Factory dataSourceFactory;

        public Factory(TheoDataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /**
         * Each track gets its own data source from the shared factory, so tracks never share an
         * open file.
         */
        public TheoChunkSource createChunkSource(int trackType) {
            return new TheoChunkSource(dataSourceFactory.createDataSource(), trackType);
        }
    }
}
