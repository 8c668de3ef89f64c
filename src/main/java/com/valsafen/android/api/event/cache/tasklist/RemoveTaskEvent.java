/*
 * Event for a task that page script removed from the list.
 */
package com.valsafen.android.api.event.cache.tasklist;

import com.valsafen.android.api.cache.CachingTask;

public class RemoveTaskEvent extends CachingTaskListEvent {
    public RemoveTaskEvent(CachingTask task) {
        super(CachingTaskListEventTypes.REMOVE_TASK, task);
    }
}
