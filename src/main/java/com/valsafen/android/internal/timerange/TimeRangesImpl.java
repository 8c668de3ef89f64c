/*
 * Exposes a list of TimeRange values through the public TimeRanges interface by index. The list is
 * stored as given, not copied, so later changes to it show through.
 */
package com.valsafen.android.internal.timerange;

import com.valsafen.android.api.timerange.TimeRanges;
import com.valsafen.android.internal.exoplayer.util.TimeRange;

import java.util.List;

public class TimeRangesImpl implements TimeRanges {
    private final List<TimeRange> ranges;

    public TimeRangesImpl(List<TimeRange> ranges) {
        this.ranges = ranges;
    }

    @Override
    public int length() {
        return ranges.size();
    }

    @Override
    public double getStart(int index) {
        // An index outside 0 to length() - 1 throws from the list.
        return ranges.get(index).getStart();
    }

    @Override
    public double getEnd(int index) {
        return ranges.get(index).getEnd();
    }

    @Override
    public String toString() {
        return ranges.toString();
    }
}
