package com.valsafen.android.internal.exoplayer;

import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectorResult;

public class TheoTrackSelector extends TrackSelector {
    public void addTrack(TrackWrapper track) {
        throw new UnsupportedOperationException("TODO");
    }

    public void removeTrack(TrackWrapper track) {
        throw new UnsupportedOperationException("TODO");
    }

    public void doHardQualitySwitch() {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public TrackSelectorResult selectTracks(RendererCapabilities[] rendererCapabilities, TrackGroupArray trackGroups, MediaSource.MediaPeriodId periodId, Timeline timeline) {
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public void onSelectionActivated(Object info) {
    }
}
