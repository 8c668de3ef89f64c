package com.valsafen.android.internal.exoplayer;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.TransferListener;

public class TheoMediaSource extends BaseMediaSource {
    public void addTrack(TrackWrapper track) {
        throw new UnsupportedOperationException("TODO");
    }

    public void setCallbackHandler(TheoCallbackHandler callbackHandler) {
        throw new UnsupportedOperationException("TODO");
    }

    public void setDuration(long durationUs) {
        throw new UnsupportedOperationException("TODO");
    }

    public void update() {
        throw new UnsupportedOperationException("TODO");
    }

    public void releaseSource() {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    protected void prepareSourceInternal(TransferListener mediaTransferListener) {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    protected void releaseSourceInternal() {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public MediaItem getMediaItem() {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() {
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        throw new UnsupportedOperationException("TODO");
    }

    public static class Factory {
        public Factory(TheoChunkSource.Factory chunkSourceFactory) {
        }

        public TheoMediaSource createTheoMediaSource() {
            return new TheoMediaSource();
        }
    }
}
