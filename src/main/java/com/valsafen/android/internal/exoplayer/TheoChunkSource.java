package com.valsafen.android.internal.exoplayer;

import com.google.android.exoplayer2.source.chunk.ChunkSource;
import com.valsafen.android.internal.exoplayer.util.TimeRange;

import java.util.List;

public abstract class TheoChunkSource implements ChunkSource {
    public List<TimeRange> getTimeLineData() {
        throw new UnsupportedOperationException("TODO");
    }

    public void append(TheoSegment segment) {
        throw new UnsupportedOperationException("TODO");
    }

    public void remove(TimeRange range) {
        throw new UnsupportedOperationException("TODO");
    }

    public void tagEndOfStream() {
        throw new UnsupportedOperationException("TODO");
    }

    public void reset() {
        throw new UnsupportedOperationException("TODO");
    }

    public TheoDataSource getDataSource() {
        throw new UnsupportedOperationException("TODO");
    }

    public List<TheoSegment> getSegments() {
        throw new UnsupportedOperationException("TODO");
    }

    public static class Factory {
        public Factory(TheoDataSource.Factory dataSourceFactory) {
        }
    }
}
