/*
 * The app's view of one caching task: its progress figures as page script last reported them,
 * listeners for its state and progress events, and commands to start, pause or remove it.
 */
package com.valsafen.android.api.cache;

import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.cache.task.CachingTaskEvent;
import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.api.timerange.TimeRanges;

public interface CachingTask {
    <T extends CachingTaskEvent> void addEventListener(EventType<T> type, EventListener<? super T> eventListener);

    <T extends CachingTaskEvent> void removeEventListener(EventType<T> type, EventListener<? super T> eventListener);

    CachingTaskStatus getStatus();

    SourceDescription getSource();

    CachingParameters getParameters();

    double getDuration();

    long getBytes();

    long getBytesCached();

    TimeRanges getCached();

    double getSecondsCached();

    double getPercentageCached();

    Integer getStatusNotificationId();

    Integer getProgressNotificationId();

    void start();

    void pause();

    void remove();
}
