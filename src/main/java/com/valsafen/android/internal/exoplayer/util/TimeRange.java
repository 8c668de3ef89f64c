/*
 * An immutable start and end kept as seconds in doubles, with conversion to and from microseconds.
 */
package com.valsafen.android.internal.exoplayer.util;

/**
 * A time range in seconds, as page script sees it.
 */
public class TimeRange {
    private final double start;
    private final double end;

    public TimeRange(double start, double end) {
        this.start = start;
        this.end = end;
    }

    public static TimeRange fromMicroSeconds(long startUs, long endUs) {
        return new TimeRange(startUs / 1e6, endUs / 1e6);
    }

    public double getStart() {
        return start;
    }

    public double getEnd() {
        return end;
    }

    public long getStartUs() {
        // Rounds back to whole microseconds: a start of 1.5 seconds gives 1500000. Rounding also
        // absorbs the small floating-point error left by the division in fromMicroSeconds.
        return Math.round(start * 1e6);
    }

    public long getEndUs() {
        return Math.round(end * 1e6);
    }

    @Override
    public String toString() {
        return "[" + start + ", " + end + "]";
    }
}
