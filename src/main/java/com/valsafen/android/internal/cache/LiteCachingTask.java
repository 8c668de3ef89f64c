/*
 * Fields are filled only by CachingTaskFactory.createLiteCachingTask, which gives -1 for an
 * unknown duration or byte total and a null cached array when none is reported.
 */
package com.valsafen.android.internal.cache;

import com.valsafen.android.internal.exoplayer.util.TimeRange;

/**
 * Snapshot of a caching task as page script reports it.
 */
class LiteCachingTask {
    String id;
    String status;
    double duration;
    long bytes;
    long bytesCached;
    double secondsCached;
    double percentageCached;
    TimeRange[] cached;
}
