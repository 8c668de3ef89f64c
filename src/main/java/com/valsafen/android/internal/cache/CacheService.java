/*
 * Runs start and pause commands for caching tasks as an Android service. Each intent names a task
 * id and a command; the task is looked up in the list the player set statically, and the service
 * stops itself after every command.
 */
package com.valsafen.android.internal.cache;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Starts and pauses caching tasks on behalf of CachingTaskImpl's intents.
 */
public class CacheService extends Service {
    /**
     * Static, so the service instance Android creates can reach the list the player built.
     */
    private static CachingTaskListImpl cachingTaskList;

    public static void setCachingTaskList(CachingTaskListImpl taskList) {
        cachingTaskList = taskList;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing list, a null intent or an unknown task id all give no task, so nothing runs.
        CachingTaskImpl task = cachingTaskList == null || intent == null
                ? null : (CachingTaskImpl) cachingTaskList.getTaskById(intent.getStringExtra("taskId"));
        if (task != null) {
            // A command other than start or pause is ignored.
            if ("start".equals(intent.getStringExtra("cacheCommand"))) {
                task.startInternal();
            } else if ("pause".equals(intent.getStringExtra("cacheCommand"))) {
                task.pauseInternal();
            }
        }
        // Stops after each command by its own startId, and START_NOT_STICKY keeps Android from
        // restarting the service with a null intent if it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
