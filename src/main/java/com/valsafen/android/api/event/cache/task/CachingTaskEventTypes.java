/*
 * Event types for a single caching task, each built by createType.
 */
package com.valsafen.android.api.event.cache.task;

import com.valsafen.android.api.cache.CachingTask;
import com.valsafen.android.api.event.EventType;
import com.valsafen.android.internal.event.EventTypeImpl;
import com.valsafen.android.internal.util.json.exception.ExceptionPrintingJSONObject;

public final class CachingTaskEventTypes {
    public static final EventType<CachingTaskEvent> CACHING_TASK_STATE_CHANGE = createType("statechange");
    public static final EventType<CachingTaskEvent> CACHING_TASK_PROGRESS = createType("progress");

    private CachingTaskEventTypes() {
    }

    private static EventType<CachingTaskEvent> createType(String name) {
        return new EventTypeImpl<CachingTaskEvent>(name) {
            @Override
            public CachingTaskEvent createEvent(Object target, ExceptionPrintingJSONObject data) {
                // The target must be a CachingTask, or the cast throws; the event data is ignored,
                // so listeners read the task's own fields.
                return new CachingTaskEvent(this, (CachingTask) target);
            }
        };
    }
}
