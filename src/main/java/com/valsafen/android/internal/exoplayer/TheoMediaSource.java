/*
 * Shows page script's tracks to the player as a single seekable period whose duration starts out
 * unknown. addTrack must run before the player creates the period, because the period builds its
 * track groups from the tracks registered at that moment. Each track keeps one TheoChunkSource for
 * the source's whole life, and selectTracks wraps the selected tracks in ChunkSampleStreams.
 * Appends reach the player through update, and setDuration republishes the timeline on the
 * playback thread. releaseSource marks the streams as already released.
 */
package com.valsafen.android.internal.exoplayer;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.CompositeSequenceableLoader;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.SampleStream;
import com.google.android.exoplayer2.source.SequenceableLoader;
import com.google.android.exoplayer2.source.SinglePeriodTimeline;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.chunk.ChunkSampleStream;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One period whose tracks are the source buffers page script added; their segments are appended
 * while it plays. Page script calls in on its thread; the player calls in on its playback thread.
 */
public class TheoMediaSource extends BaseMediaSource {
    /**
     * Every timeline and getMediaItem share this one item with an empty URI; nothing is loaded
     * from that URI.
     */
    private static final MediaItem MEDIA_ITEM = MediaItem.fromUri(Uri.EMPTY);

    private final TheoChunkSource.Factory chunkSourceFactory;
    private final DrmSessionManager drmSessionManager;
    // One chunk source per track for the source's lifetime: the sample streams come and go.
    private final Map<TrackWrapper, TheoChunkSource> chunkSources = new LinkedHashMap<>();
    /**
     * Delivers onSampleStreamsInitialised on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile TheoCallbackHandler callbackHandler;
    /**
     * Volatile because update reads it on page script's thread, while createPeriod and
     * releasePeriod set it on the playback thread.
     */
    private volatile TheoMediaPeriod period;
    private volatile boolean released;
    /**
     * Captured in prepareSourceInternal, so it is null before prepare.
     */
    private Handler playbackHandler;

    TheoMediaSource(TheoChunkSource.Factory chunkSourceFactory, DrmSessionManager drmSessionManager) {
        this.chunkSourceFactory = chunkSourceFactory;
        this.drmSessionManager = drmSessionManager;
    }

    public void addTrack(TrackWrapper track) {
        // A track added after createPeriod gets a chunk source but no track group in the current
        // period. Adding the same track again replaces its chunk source along with that source's
        // segments.
        chunkSources.put(track, chunkSourceFactory.createChunkSource(track.getTrackType()));
    }

    public void setCallbackHandler(TheoCallbackHandler callbackHandler) {
        this.callbackHandler = callbackHandler;
    }

    /**
     * Called once the sample streams exist, so after prepare.
     */
    public void setDuration(long durationUs) {
        // Posting moves refreshSourceInfo onto the playback thread; for example, 30 seconds is
        // passed as 30000000 microseconds.
        playbackHandler.post(() -> refreshSourceInfo(createTimeline(durationUs)));
    }

    /**
     * A chunk source with nothing to load stops asking; after an append the player asks again.
     */
    public void update() {
        final TheoMediaPeriod period = this.period;
        if (period != null && period.callback != null) {
            // This asks the player to call continueLoading again, which reaches getNextChunk on
            // each stream's chunk source.
            period.callback.onContinueLoadingRequested(period);
        }
    }

    /**
     * Page script's unload has released the tracks' sample streams already: the player's
     * releasePeriod must not release them a second time.
     */
    public void releaseSource() {
        released = true;
        callbackHandler = null;
    }

    @Override
    protected void prepareSourceInternal(TransferListener mediaTransferListener) {
        // The player prepares sources on its playback thread, so myLooper is that thread's looper.
        playbackHandler = new Handler(Looper.myLooper());
        drmSessionManager.prepare();
        // The duration stays unknown until setDuration is called.
        refreshSourceInfo(createTimeline(C.TIME_UNSET));
    }

    private static SinglePeriodTimeline createTimeline(long durationUs) {
        // The flags make the period seekable and not dynamic, with no live configuration and no
        // manifest.
        return new SinglePeriodTimeline(durationUs, true, false, false, null, MEDIA_ITEM);
    }

    @Override
    protected void releaseSourceInternal() {
        // Pairs with the prepare call in prepareSourceInternal.
        drmSessionManager.release();
    }

    @Override
    public MediaItem getMediaItem() {
        return MEDIA_ITEM;
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() {
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        // Only the latest period is kept, and update uses it.
        period = new TheoMediaPeriod(id, allocator);
        return period;
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        ((TheoMediaPeriod) mediaPeriod).release();
        period = null;
    }

    private final class TheoMediaPeriod implements MediaPeriod, SequenceableLoader.Callback<ChunkSampleStream<TheoChunkSource>> {
        private final Allocator allocator;
        private final MediaSourceEventListener.EventDispatcher eventDispatcher;
        private final DrmSessionEventListener.EventDispatcher drmEventDispatcher;
        /**
         * Fixed at construction from the tracks registered at that time.
         */
        private final TrackGroupArray trackGroups;

        /**
         * Volatile because update reads it on page script's thread; it is set by prepare.
         */
        private volatile Callback callback;
        private List<ChunkSampleStream<TheoChunkSource>> streams = new ArrayList<>();
        /**
         * Starts out empty so loader calls made before selectTracks still have a target.
         */
        private SequenceableLoader loader = new CompositeSequenceableLoader(new SequenceableLoader[0]);

        TheoMediaPeriod(MediaPeriodId id, Allocator allocator) {
            this.allocator = allocator;
            this.eventDispatcher = createEventDispatcher(id);
            this.drmEventDispatcher = createDrmEventDispatcher(id);
            final List<TrackGroup> groups = new ArrayList<>();
            for (TrackWrapper track : chunkSources.keySet()) {
                groups.add(track.getTrackGroup());
            }
            this.trackGroups = new TrackGroupArray(groups.toArray(new TrackGroup[0]));
        }

        @Override
        public void prepare(Callback callback, long positionUs) {
            this.callback = callback;
            // Preparation finishes at once because the track groups are already known and nothing
            // has to be loaded.
            callback.onPrepared(this);
        }

        @Override
        public void maybeThrowPrepareError() {
        }

        @Override
        public TrackGroupArray getTrackGroups() {
            return trackGroups;
        }

        @Override
        @SuppressWarnings("unchecked")
        public long selectTracks(ExoTrackSelection[] selections, boolean[] mayRetainStreamFlags, SampleStream[] streams, boolean[] streamResetFlags, long positionUs) {
            final List<ChunkSampleStream<TheoChunkSource>> selected = new ArrayList<>();
            for (int i = 0; i < selections.length; i++) {
                // When a selection has changed, the player passes false for retaining. The old
                // stream is then released here, while its chunk source keeps the appended segments
                // for the new stream.
                if (streams[i] != null && (selections[i] == null || !mayRetainStreamFlags[i])) {
                    ((ChunkSampleStream<TheoChunkSource>) streams[i]).release();
                    streams[i] = null;
                }
                if (streams[i] == null && selections[i] != null) {
                    streams[i] = createStream(selections[i].getTrackGroup(), positionUs);
                    // The reset flag tells the player the stream is new and that reading starts
                    // from positionUs.
                    streamResetFlags[i] = true;
                }
                if (streams[i] != null) {
                    selected.add((ChunkSampleStream<TheoChunkSource>) streams[i]);
                }
            }
            this.streams = selected;
            // The loader is rebuilt from the streams selected now, so loading calls reach only the
            // current streams.
            loader = new CompositeSequenceableLoader(selected.toArray(new SequenceableLoader[0]));

            final TheoCallbackHandler handler = callbackHandler;
            // Example: with audio and video tracks, a selection holding only video leaves the
            // handler in place; the first selection holding both notifies it.
            if (handler != null && selected.size() == chunkSources.size()) {
                // Page script hears it once, on the main thread.
                callbackHandler = null;
                mainHandler.post(handler::onSampleStreamsInitialised);
            }
            // No stream changes the start position.
            return positionUs;
        }

        private ChunkSampleStream<TheoChunkSource> createStream(TrackGroup group, long positionUs) {
            for (Map.Entry<TrackWrapper, TheoChunkSource> entry : chunkSources.entrySet()) {
                final TrackWrapper track = entry.getKey();
                // Streams are matched by track group, so each group gets exactly its own track's
                // chunk source. The new stream is also handed to the track.
                if (track.hasTrackGroup(group)) {
                    final ChunkSampleStream<TheoChunkSource> stream = new ChunkSampleStream<>(track.getTrackType(),
                            null, null, entry.getValue(), this, allocator, positionUs, drmSessionManager,
                            drmEventDispatcher, new DefaultLoadErrorHandlingPolicy(), eventDispatcher);
                    track.setSampleStream(stream);
                    return stream;
                }
            }
            throw new IllegalArgumentException("No track for " + group);
        }

        @Override
        public void discardBuffer(long positionUs, boolean toKeyframe) {
            for (ChunkSampleStream<TheoChunkSource> stream : streams) {
                stream.discardBuffer(positionUs, toKeyframe);
            }
        }

        @Override
        public long readDiscontinuity() {
            return C.TIME_UNSET;
        }

        @Override
        public long seekToUs(long positionUs) {
            for (ChunkSampleStream<TheoChunkSource> stream : streams) {
                // Each stream decides whether it can seek within what it has buffered; the
                // position is returned unchanged.
                stream.seekToUs(positionUs);
            }
            return positionUs;
        }

        @Override
        public long getAdjustedSeekPositionUs(long positionUs, SeekParameters seekParameters) {
            return positionUs;
        }

        @Override
        public long getBufferedPositionUs() {
            return loader.getBufferedPositionUs();
        }

        @Override
        public long getNextLoadPositionUs() {
            return loader.getNextLoadPositionUs();
        }

        @Override
        public boolean continueLoading(long positionUs) {
            return loader.continueLoading(positionUs);
        }

        @Override
        public boolean isLoading() {
            return loader.isLoading();
        }

        @Override
        public void reevaluateBuffer(long positionUs) {
            loader.reevaluateBuffer(positionUs);
        }

        @Override
        public void onContinueLoadingRequested(ChunkSampleStream<TheoChunkSource> source) {
            // A request from any stream is passed on as a request from the whole period.
            callback.onContinueLoadingRequested(this);
        }

        void release() {
            if (!released) {
                for (ChunkSampleStream<TheoChunkSource> stream : streams) {
                    stream.release();
                }
            }
        }
    }

    public static class Factory {
        private final TheoChunkSource.Factory chunkSourceFactory;
        private final DrmSessionManager drmSessionManager;

        public Factory(TheoChunkSource.Factory chunkSourceFactory, DrmSessionManager drmSessionManager) {
            this.chunkSourceFactory = chunkSourceFactory;
            this.drmSessionManager = drmSessionManager;
        }

        public TheoMediaSource createTheoMediaSource() {
            return new TheoMediaSource(chunkSourceFactory, drmSessionManager);
        }
    }
}
