/*
 * Base of the list events; the type is kept as given so each subclass reports its own.
 */
package com.valsafen.android.api.event.cache.tasklist;

import com.valsafen.android.api.cache.CachingTask;
import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.event.EventType;

/**
 * A task added to or removed from the caching task list.
 */
public abstract class CachingTaskListEvent implements Event {
    private final EventType<?> type;
    private final CachingTask task;

    /**
     * Package-private, so only AddTaskEvent and RemoveTaskEvent in this package can create these
     * events.
     */
    CachingTaskListEvent(EventType<?> type, CachingTask task) {
        this.type = type;
        this.task = task;
    }

    @Override
    public EventType<?> getType() {
        return type;
    }

    public CachingTask getTask() {
        return task;
    }
}
