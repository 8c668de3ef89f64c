/*
 * Event delivered to a caching task's listeners, carrying the type it was dispatched as and the
 * task.
 */
package com.valsafen.android.api.event.cache.task;

import com.valsafen.android.api.cache.CachingTask;
import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.event.EventType;

/**
 * A state change or progress of one caching task.
 */
public class CachingTaskEvent implements Event {
    private final EventType<CachingTaskEvent> type;
    /**
     * The task the event was dispatched on, not a copy built from the event data.
     */
    private final CachingTask task;

    public CachingTaskEvent(EventType<CachingTaskEvent> type, CachingTask task) {
        this.type = type;
        this.task = task;
    }

    @Override
    public EventType<CachingTaskEvent> getType() {
        return type;
    }

    public CachingTask getTask() {
        return task;
    }
}
