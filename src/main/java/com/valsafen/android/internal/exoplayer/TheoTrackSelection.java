/*
 * A track selection whose chosen format is set from outside rather than by adaptive logic:
 * updateSelectedTrack does nothing, so the index changes only through setSelectedFormat. It
 * reports an unknown selection reason and no selection data, and it compares by identity.
 */
package com.valsafen.android.internal.exoplayer;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.chunk.MediaChunk;
import com.google.android.exoplayer2.source.chunk.MediaChunkIterator;
import com.google.android.exoplayer2.trackselection.BaseTrackSelection;
import com.valsafen.android.internal.exoplayer.util.ExoUtils;

import java.util.List;

public class TheoTrackSelection extends BaseTrackSelection {

    /**
     * Starts as the index the caller passes in, with no check, and afterwards holds whatever
     * ExoUtils.findFormatIndexOf returns for the group.
     */
    private int selectedIndex;

    public TheoTrackSelection(TrackGroup trackGroup, int initialSelectedIndex) {
        super(trackGroup, ExoUtils.groupToTracksArray(trackGroup));
        this.selectedIndex = initialSelectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public int getSelectionReason() {
        return C.SELECTION_REASON_UNKNOWN;
    }

    @Override
    public Object getSelectionData() {
        return null;
    }

    public void setSelectedFormat(Format format) {
        // The lookup searches the whole track group, so the stored index refers to the group's
        // format order.
        selectedIndex = ExoUtils.findFormatIndexOf(group, format);
    }

    @Override
    public void updateSelectedTrack(long playbackPositionUs,
                                    long bufferedDurationUs,
                                    long availableDurationUs,
                                    List<? extends MediaChunk> queue,
                                    MediaChunkIterator[] mediaChunkIterators) {
        // Intentionally empty: the selection is set through setSelectedFormat
    }

    @Override
    public int hashCode() {
        // Matches equals, so the identity-based contract stays consistent in hash-based
        // collections.
        return System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object obj) {
        // Two selections over the same group with the same index still count as different objects.
        return this == obj;
    }
}
