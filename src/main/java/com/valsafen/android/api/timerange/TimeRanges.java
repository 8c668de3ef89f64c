/*
 * Read-only set of ranges, indexed from 0 to length() - 1.
 */
package com.valsafen.android.api.timerange;

/**
 * Time ranges in seconds, in the order they were given.
 */
public interface TimeRanges {
    int length();

    double getStart(int index);

    double getEnd(int index);
}
