/*
 * Mirrors one caching task that lives on the JavaScript side by keeping a local snapshot of its
 * status, progress and cached ranges. Snapshots arrive as LiteCachingTask objects, either at
 * construction or from state-change and progress events, whose payload extractLiteTask parses and
 * updateFromLiteTask applies. Commands travel the other way: start and pause either send an intent
 * to CacheService or run JavaScript directly on the task found by getJsRef, and remove hands the
 * task to its parent list. Equality is decided by id alone, which the parent list relies on when
 * it matches tasks.
 */
package com.valsafen.android.internal.cache;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valsafen.android.api.cache.CachingParameters;
import com.valsafen.android.api.cache.CachingTask;
import com.valsafen.android.api.cache.CachingTaskStatus;
import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.cache.task.CachingTaskEvent;
import com.valsafen.android.api.event.cache.task.CachingTaskEventTypes;
import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.api.timerange.TimeRanges;
import com.valsafen.android.internal.event.EventProcessor;
import com.valsafen.android.internal.event.InternalEventDispatcher;
import com.valsafen.android.internal.event.PlayerEventDispatcher;
import com.valsafen.android.internal.timerange.TimeRangesImpl;
import com.valsafen.android.internal.util.JavaScript;
import com.valsafen.android.internal.util.json.exception.ExceptionPrintingJSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class CachingTaskImpl implements CachingTask, InternalEventDispatcher<CachingTaskEvent> {

    private final JavaScript javaScript;
    private final String id;
    /**
     * Replaced only by a snapshot whose status string names a CachingTaskStatus constant.
     */
    private CachingTaskStatus status = CachingTaskStatus.IDLE;
    private TimeRangesImpl cachedTimeRanges = new TimeRangesImpl(new ArrayList<>());
    private double secondsCached = 0;
    private double percentageCached = 0;
    /**
     * Duration and total bytes stay at -1 until a snapshot supplies them, while the progress
     * counters above start at zero.
     */
    private double duration = -1;
    private long bytes = -1;
    private long bytesCached = 0;
    private final String LOG_TAG = "CachingTaskImpl";
    private final PlayerEventDispatcher playerEventDispatcher;
    private final SourceDescription sourceDescription;
    private final CachingParameters cachingParameters;
    private final CachingTaskListImpl parentList;
    /**
     * Chooses how start and pause are carried out: true sends them to CacheService as intents, and
     * false runs the JavaScript calls directly.
     */
    private boolean enableBackgroundCaching = true;
    /**
     * Both notification ids are set together by initializeNotificationIds and stay null until
     * then.
     */
    private Integer progressNotificationId = null;
    private Integer statusNotificationId = null;

    /**
     * Registers the event processors, so the snapshot fields start at their defaults and then
     * follow the events.
     */
    CachingTaskImpl(
            PlayerEventDispatcher playerEventDispatcher, JavaScript javaScript, SourceDescription sourceDescription, CachingParameters cachingParameters, CachingTaskListImpl parentList, String id) {
        this.playerEventDispatcher = playerEventDispatcher;
        this.javaScript = javaScript;
        this.sourceDescription = sourceDescription;
        this.cachingParameters = cachingParameters;
        this.parentList = parentList;
        this.id = id;

        attachEventProcessors();
    }

    /**
     * Builds a detached snapshot holder that has no dispatcher, JavaScript bridge, source,
     * parameters or parent list and registers no event processors, so it carries only the id and
     * the state copied from liteTask.
     */
    CachingTaskImpl(
            LiteCachingTask liteTask) {
        this.playerEventDispatcher = null;
        this.javaScript = null;
        this.sourceDescription = null;
        this.cachingParameters = null;
        this.parentList = null;

        this.id = liteTask.id;

        updateFromLiteTask(liteTask);
    }

    /**
     * Works like the full constructor but seeds the state from liteTask at once instead of waiting
     * for the first event.
     */
    CachingTaskImpl(
            PlayerEventDispatcher playerEventDispatcher, JavaScript javaScript, SourceDescription sourceDescription, CachingParameters cachingParameters, CachingTaskListImpl parentList, LiteCachingTask liteTask) {
        this(playerEventDispatcher, javaScript, sourceDescription, cachingParameters, parentList, liteTask.id);

        updateFromLiteTask(liteTask);
    }

    private void attachEventProcessors() {
        // One processor serves both event types because each carries a task snapshot in the same
        // shape.
        EventProcessor processor = new EventProcessor() {
            @Override
            public void handle(Event event, ExceptionPrintingJSONObject data) {
                LiteCachingTask liteCachingTask = extractLiteTask(data);
                updateFromLiteTask(liteCachingTask);
            }
        };
        this.playerEventDispatcher.addEventProcessor(this, CachingTaskEventTypes.CACHING_TASK_STATE_CHANGE, processor);
        this.playerEventDispatcher.addEventProcessor(this, CachingTaskEventTypes.CACHING_TASK_PROGRESS, processor);
    }

    private LiteCachingTask extractLiteTask(ExceptionPrintingJSONObject data) {
        // The snapshot sits at data.liteData.task.
        ExceptionPrintingJSONObject liteData = new ExceptionPrintingJSONObject(data.getJSONObject("liteData"));
        return CachingTaskFactory.createLiteCachingTask(liteData.getJSONObject("task"));
    }

    /**
     * Duration, bytes and the three progress values are always overwritten; the cached ranges are
     * kept when the snapshot has none, and the status is kept when its string matches no constant,
     * which is only logged at debug level.
     */
    private void updateFromLiteTask(LiteCachingTask liteTask) {
        this.duration = liteTask.duration;
        this.bytes = liteTask.bytes;

        this.secondsCached = liteTask.secondsCached;
        this.percentageCached = liteTask.percentageCached;
        this.bytesCached = liteTask.bytesCached;

        if (liteTask.cached != null) {
            cachedTimeRanges = new TimeRangesImpl(Arrays.asList(liteTask.cached));
        }

        try {
            // The status name is matched after uppercasing in the root locale, so "loading" maps to
            // LOADING whatever the device's language.
            this.status = CachingTaskStatus.valueOf(liteTask.status.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
                Log.d(LOG_TAG, "Invalid caching task status");
            }
        }
    }

    /**
     * True only after initializeNotificationIds has run, because that call sets both ids at once.
     */
    public boolean notificationIdsInitialized() {
        return statusNotificationId != null && progressNotificationId != null;
    }

    public void initializeNotificationIds(int statusNotifId, int progressNotifId) {
        statusNotificationId = statusNotifId;
        progressNotificationId = progressNotifId;
    }

    @Override
    public boolean equals(Object taskObj) {
        if (taskObj == this) {
            return true;
        }
        if (taskObj == null || taskObj.getClass() != this.getClass()) {
            return false;
        }

        CachingTaskImpl task = (CachingTaskImpl) taskObj;
        if (task.id == null) {
            return false;
        }
        return task.id.equals(id);
    }

    @Override
    public <T extends CachingTaskEvent> void addEventListener(
            EventType<T> type, EventListener<? super T> eventListener) {
        playerEventDispatcher.addEventListener(this, type, eventListener);
    }

    @Override
    public <T extends CachingTaskEvent> void removeEventListener(
            EventType<T> type, EventListener<? super T> eventListener) {
        playerEventDispatcher.removeEventListener(this, type, eventListener);
    }

    @Override
    public CachingTaskStatus getStatus() {
        return status;
    }

    @Override
    public SourceDescription getSource() {
        return sourceDescription;
    }

    @Override
    public CachingParameters getParameters() {
        return cachingParameters;
    }

    @Override
    public double getDuration() {
        return duration;
    }

    @Override
    public long getBytes() {
        return bytes;
    }

    @Override
    public long getBytesCached() {
        return bytesCached;
    }

    @Override
    public TimeRanges getCached() {
        return cachedTimeRanges;
    }

    @Override
    public double getSecondsCached() {
        return secondsCached;
    }

    @Override
    public double getPercentageCached() {
        return percentageCached;
    }

    @Override
    public Integer getStatusNotificationId() {
        return statusNotificationId;
    }

    @Override
    public Integer getProgressNotificationId() {
        return progressNotificationId;
    }

    String getId() {
        return id;
    }

    @Override
    public void start() {
        if (enableBackgroundCaching) {
            sendCacheIntent("start");
        } else {
            startInternal();
        }
    }

    @Override
    public void pause() {
        // Pausing does nothing unless the last snapshot reported LOADING, so a pause sent right
        // after start is dropped until a state-change event has updated the status.
        if (status != CachingTaskStatus.LOADING) {
            return;
        }

        if (enableBackgroundCaching) {
            sendCacheIntent("pause");
        } else {
            pauseInternal();
        }
    }

    /**
     * Sends the command and this task's id as the extras cacheCommand and taskId through the
     * parent list's application context, so this route needs a parent list.
     */
    private void sendCacheIntent(String command) {
        Context context = parentList.appContext;
        Intent intent = new Intent(context, CacheService.class);
        intent.putExtra("cacheCommand", command);
        intent.putExtra("taskId", getId());
        context.startService(intent);
    }

    /**
     * Runs start on the JavaScript task located by getJsRef, bypassing the intent route.
     */
    void startInternal() {
        javaScript.execute(getJsRef() + ".start()");
    }

    void pauseInternal() {
        javaScript.execute(getJsRef() + ".pause()");
    }

    @Override
    public void remove() {
        parentList.remove(this);
    }

    @Override
    public String getJsRef() {
        // For example, id abc gives valsafenCacheUtils.getCachingTaskForId('abc').
        return "valsafenCacheUtils.getCachingTaskForId('" + id + "')";
    }

    @Override
    public PlayerEventDispatcher getPlayerEventDispatcher() {
        return playerEventDispatcher;
    }

    @Override
    public String toString() {
        return "CachingTaskImpl{"
                + "id='" + id + '\''
                + ", status=" + status
                + ", cachedTimeRanges=" + cachedTimeRanges
                + ", secondsCached=" + secondsCached
                + ", percentageCached=" + percentageCached
                + ", duration=" + duration
                + ", bytes=" + bytes
                + ", bytesCached=" + bytesCached
                + '}';
    }
}
