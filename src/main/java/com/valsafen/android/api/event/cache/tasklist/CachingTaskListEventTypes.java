/*
 * Event types for the caching task list, one for added and one for removed tasks.
 */
package com.valsafen.android.api.event.cache.tasklist;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.internal.cache.CachingTaskFactory;
import com.valsafen.android.internal.cache.CachingTaskListImpl;
import com.valsafen.android.internal.event.EventTypeImpl;
import com.valsafen.android.internal.util.json.exception.ExceptionPrintingJSONObject;

/**
 * The events carry the task's lite data; the task list they are dispatched on is the parent of the
 * task built from it.
 */
public final class CachingTaskListEventTypes {
    public static final EventType<AddTaskEvent> ADD_TASK = new EventTypeImpl<AddTaskEvent>("addtask") {
        @Override
        public AddTaskEvent createEvent(Object target, ExceptionPrintingJSONObject data) {
            // The target must be a CachingTaskListImpl. For data {"liteData": {"task": {"id":
            // "t1", "status": "idle"}}} the factory returns the list's existing t1 if it has one,
            // otherwise a new task parented to the list.
            return new AddTaskEvent(CachingTaskFactory.createCachingTask((CachingTaskListImpl) target, data));
        }
    };
    public static final EventType<RemoveTaskEvent> REMOVE_TASK = new EventTypeImpl<RemoveTaskEvent>("removetask") {
        @Override
        public RemoveTaskEvent createEvent(Object target, ExceptionPrintingJSONObject data) {
            return new RemoveTaskEvent(CachingTaskFactory.createCachingTask((CachingTaskListImpl) target, data));
        }
    };

    private CachingTaskListEventTypes() {
    }
}
