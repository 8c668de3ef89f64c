/*
 * For each renderer, picks the first registered track of the same type whose group is in the
 * period, and selects one of its formats through a TheoTrackSelection that is stored back on the
 * track. A renderer with no matching track gets no selection and a null configuration, which
 * disables it. doHardQualitySwitch only invalidates, which makes the player call selectTracks
 * again.
 */
package com.valsafen.android.internal.exoplayer;

import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.RendererConfiguration;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectorResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Gives each renderer the registered track of its type, on the format page script made active.
 * Tracks are added on page script's thread and selected on the player's.
 */
public class TheoTrackSelector extends TrackSelector {
    /**
     * Copy-on-write, so adds and removes from page script's thread do not disturb the iteration in
     * selectTracks.
     */
    private final List<TrackWrapper> tracks = new CopyOnWriteArrayList<>();

    public void addTrack(TrackWrapper track) {
        tracks.add(track);
    }

    public void removeTrack(TrackWrapper track) {
        tracks.remove(track);
    }

    /**
     * New selections never equal the old ones, so the player replaces the sample streams.
     */
    public void doHardQualitySwitch() {
        invalidate();
    }

    @Override
    public TrackSelectorResult selectTracks(RendererCapabilities[] rendererCapabilities, TrackGroupArray trackGroups, MediaSource.MediaPeriodId periodId, Timeline timeline) {
        final RendererConfiguration[] configurations = new RendererConfiguration[rendererCapabilities.length];
        final ExoTrackSelection[] selections = new ExoTrackSelection[rendererCapabilities.length];
        for (int i = 0; i < rendererCapabilities.length; i++) {
            for (TrackWrapper track : tracks) {
                final TrackGroup group = findGroup(track, trackGroups);
                // The check on selections[i] makes the first matching track win; any later track
                // of the same type is ignored for that renderer.
                if (selections[i] == null && group != null && track.getTrackType() == rendererCapabilities[i].getTrackType()) {
                    // The first selection comes with prepare, before page script makes a format
                    // active: it starts on the first format.
                    final int index = track.getTrackSelection() == null ? 0 : track.getActiveFormatIndex();
                    final TheoTrackSelection selection = new TheoTrackSelection(group, index);
                    track.setTrackSelection(selection);
                    selections[i] = selection;
                    configurations[i] = RendererConfiguration.DEFAULT;
                }
            }
        }
        // No selector-specific information is passed, so onSelectionActivated receives null and
        // does nothing.
        return new TrackSelectorResult(configurations, selections, null);
    }

    private static TrackGroup findGroup(TrackWrapper track, TrackGroupArray trackGroups) {
        for (int i = 0; i < trackGroups.length; i++) {
            if (track.hasTrackGroup(trackGroups.get(i))) {
                return trackGroups.get(i);
            }
        }
        return null;
    }

    @Override
    public void onSelectionActivated(Object info) {
    }
}
