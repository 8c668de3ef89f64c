/*
 * Helpers over ExoPlayer track groups: listing every track index of a group, and finding a
 * format's index by equality.
 */
package com.valsafen.android.internal.exoplayer.util;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

public final class ExoUtils {
    private ExoUtils() {
    }

    /**
     * Every track index of the group, in order.
     */
    public static int[] groupToTracksArray(TrackGroup group) {
        // A group of 3 tracks gives {0, 1, 2}, and an empty group gives an empty array.
        final int[] tracks = new int[group.length];
        for (int i = 0; i < tracks.length; i++) {
            tracks[i] = i;
        }
        return tracks;
    }

    /**
     * Formats are rebuilt from page script's JSON on every call, so an equal format is looked for,
     * not the same object (TrackGroup.indexOf compares identity). C.INDEX_UNSET when none is equal.
     */
    public static int findFormatIndexOf(TrackGroup group, Format format) {
        // The first equal format wins, so duplicates resolve to the lowest index.
        for (int i = 0; i < group.length; i++) {
            if (group.getFormat(i).equals(format)) {
                return i;
            }
        }
        return C.INDEX_UNSET;
    }
}
