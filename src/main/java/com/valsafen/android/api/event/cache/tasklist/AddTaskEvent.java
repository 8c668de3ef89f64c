/*
 * Event for a task that page script added to the list.
 */
package com.valsafen.android.api.event.cache.tasklist;

import com.valsafen.android.api.cache.CachingTask;

public class AddTaskEvent extends CachingTaskListEvent {
    public AddTaskEvent(CachingTask task) {
        super(CachingTaskListEventTypes.ADD_TASK, task);
    }
}
