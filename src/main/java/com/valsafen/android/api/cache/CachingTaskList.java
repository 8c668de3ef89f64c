/*
 * The app's view of the caching tasks, readable by position or id and iterable, with listeners for
 * added and removed tasks.
 */
package com.valsafen.android.api.cache;

import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.cache.tasklist.CachingTaskListEvent;

public interface CachingTaskList extends Iterable<CachingTask> {
    <T extends CachingTaskListEvent> void addEventListener(EventType<T> type, EventListener<? super T> eventListener);

    <T extends CachingTaskListEvent> void removeEventListener(EventType<T> type, EventListener<? super T> eventListener);

    int length();

    CachingTask getItem(int idx);

    CachingTask getTaskById(String taskId);
}
