/*
 * Keeps the Java-side set of caching tasks, keyed by id, in step with the JavaScript task list at
 * jsRef. Tasks enter through add or ADD_TASK events and leave through remove or REMOVE_TASK
 * events. A local remove runs JavaScript first and then parks the task in a staging list until the
 * matching remove event arrives. getMatchingTask looks in the map and then in the staging list, so
 * a late add event cannot bring back a task that was just removed locally.
 */
package com.valsafen.android.internal.cache;

import android.content.Context;
import android.support.annotation.NonNull;

import com.valsafen.android.api.cache.CachingTask;
import com.valsafen.android.api.cache.CachingTaskList;
import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.cache.tasklist.AddTaskEvent;
import com.valsafen.android.api.event.cache.tasklist.CachingTaskListEvent;
import com.valsafen.android.api.event.cache.tasklist.CachingTaskListEventTypes;
import com.valsafen.android.api.event.cache.tasklist.RemoveTaskEvent;
import com.valsafen.android.internal.event.EventProcessor;
import com.valsafen.android.internal.event.InternalEventDispatcher;
import com.valsafen.android.internal.event.PlayerEventDispatcher;
import com.valsafen.android.internal.util.JavaScript;
import com.valsafen.android.internal.util.json.exception.ExceptionPrintingJSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CachingTaskListImpl implements CachingTaskList, InternalEventDispatcher<CachingTaskListEvent> {

    /**
     * Keyed by task id, so adding a second task with an existing id replaces the first.
     */
    @NonNull
    private final Map<String, CachingTaskImpl> tasks = new HashMap<>();
    // Tasks removed locally whose RemoveTaskEvent has not been received yet.
    private final List<CachingTaskImpl> tasksStagedForRemove = new ArrayList<>();
    final Context appContext;
    @NonNull private final PlayerEventDispatcher playerEventDispatcher;
    @NonNull private final String jsRef;
    final JavaScript javaScript;

    public CachingTaskListImpl(Context appContext, PlayerEventDispatcher playerEventDispatcher, String jsRef, JavaScript javaScript) {
        this.appContext = appContext;
        this.playerEventDispatcher = playerEventDispatcher;
        // For example, a reference x becomes x.tasks.
        this.jsRef = jsRef + ".tasks";
        this.javaScript = javaScript;
        addEventProcessors();
    }

    private void addEventProcessors() {
        playerEventDispatcher.addEventProcessor(this, CachingTaskListEventTypes.ADD_TASK, new EventProcessor<AddTaskEvent>() {
            @Override
            public void handle(AddTaskEvent event, ExceptionPrintingJSONObject data) {
                // A task is stored only if neither the map nor the staging list already holds one
                // with its id, so an add event for a task that was removed locally in the meantime
                // is dropped.
                CachingTaskImpl addedTask = (CachingTaskImpl) event.getTask();
                if (getMatchingTask(addedTask) == null) {
                    tasks.put(addedTask.getId(), addedTask);
                }
            }
        });

        playerEventDispatcher.addEventProcessor(this, CachingTaskListEventTypes.REMOVE_TASK, new EventProcessor<RemoveTaskEvent>() {
            @Override
            public void handle(RemoveTaskEvent event, ExceptionPrintingJSONObject data) {
                CachingTaskImpl removedTask = (CachingTaskImpl) event.getTask();
                // Clears the task from both the map and the staging list, where removal uses
                // equals and so drops any instance with the same id; an event for an unknown id
                // changes nothing.
                if (getMatchingTask(removedTask) != null) {
                    tasks.remove(removedTask.getId());
                    tasksStagedForRemove.remove(removedTask);
                }
            }
        });
    }

    @Override
    public <T extends CachingTaskListEvent> void addEventListener(EventType<T> type, EventListener<? super T> eventListener) {
        playerEventDispatcher.addEventListener(this, type, eventListener);
    }

    @Override
    public <T extends CachingTaskListEvent> void removeEventListener(EventType<T> type, EventListener<? super T> eventListener) {
        playerEventDispatcher.removeEventListener(this, type, eventListener);
    }

    @Override
    public int length() {
        return tasks.size();
    }

    @Override
    public CachingTask getItem(int idx) {
        // Indexes follow the HashMap's value order rather than insertion order, and a fresh copy
        // is built on each call; an index outside 0 to length-1 gives null.
        List<CachingTaskImpl> taskList = new ArrayList<>(tasks.values());
        return idx >= 0 && idx < taskList.size() ? taskList.get(idx) : null;
    }

    @Override
    @NonNull
    public String getJsRef() {
        return jsRef;
    }

    @Override
    @NonNull
    public PlayerEventDispatcher getPlayerEventDispatcher() {
        return playerEventDispatcher;
    }

    @NonNull
    @Override
    public Iterator<CachingTask> iterator() {
        // Iterate over a copy so the map may change during iteration
        return new ArrayList<CachingTask>(tasks.values()).iterator();
    }

    public boolean contains(CachingTaskImpl task) {
        // Matches by task id through CachingTaskImpl.equals.
        return tasks.values().contains(task);
    }

    public void add(CachingTaskImpl task) {
        tasks.put(task.getId(), task);
    }

    public void remove(CachingTaskImpl task) {
        // JavaScript is told first; the task then leaves the map at once and waits in the staging
        // list so that later events for it can still be matched.
        javaScript.execute(task.getJsRef() + ".remove()");
        tasks.remove(task.getId());
        tasksStagedForRemove.add(task);
    }


    // If a task with the same id exists, return it.
    // Else, if the task is staged for removal (RemoveTaskEvent not received yet), return the staged task.
    // Else return null.
    public CachingTaskImpl getMatchingTask(CachingTaskImpl otherTask) {
        CachingTaskImpl matchingTask = tasks.get(otherTask.getId());

        if (matchingTask == null) {
            synchronized (tasksStagedForRemove) {
                // indexOf compares with equals, so a different instance that has the same id finds
                // the staged task.
                int pendingRemoveTaskIdx = tasksStagedForRemove.indexOf(otherTask);
                if (pendingRemoveTaskIdx >= 0) {
                    return tasksStagedForRemove.get(pendingRemoveTaskIdx);
                } else {
                    return null;
                }
            }
        }
        return matchingTask;
    }

    @Override
    public CachingTask getTaskById(String taskId) {
        // Looks only in the map, so staged tasks are not returned.
        return tasks.get(taskId);
    }

}
