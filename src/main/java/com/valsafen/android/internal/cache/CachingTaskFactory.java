/*
 * Turns the JSON page script sends about a caching task into Java objects. createLiteCachingTask
 * reads one snapshot with defaults for absent fields, and createCachingTask uses it to return the
 * list's known task or a new one tied to the list's dispatcher and JavaScript.
 */
package com.valsafen.android.internal.cache;

import com.valsafen.android.internal.exoplayer.util.TimeRange;
import com.valsafen.android.internal.util.json.exception.ExceptionPrintingJSONObject;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CachingTaskFactory {
    private CachingTaskFactory() {
    }

    static LiteCachingTask createLiteCachingTask(JSONObject json) {
        LiteCachingTask liteTask = new LiteCachingTask();
        // An absent id stays null and an absent status becomes an empty string.
        liteTask.id = json.optString("id", null);
        liteTask.status = json.optString("status", "");
        // Duration and total bytes use -1 when absent; bytesCached, secondsCached and
        // percentageCached use 0.
        liteTask.duration = json.optDouble("duration", -1);
        liteTask.bytes = json.optLong("bytes", -1);
        liteTask.bytesCached = json.optLong("bytesCached");
        liteTask.secondsCached = json.optDouble("secondsCached", 0);
        liteTask.percentageCached = json.optDouble("percentageCached", 0);
        JSONArray cached = json.optJSONArray("cached");
        // Without a cached array the field stays null rather than an empty array.
        if (cached != null) {
            liteTask.cached = new TimeRange[cached.length()];
            for (int i = 0; i < cached.length(); i++) {
                JSONObject range = cached.optJSONObject(i);
                // Missing start or end reads as NaN through optDouble; a snapshot of [{"start": 0,
                // "end": 15}] gives one range from 0 to 15.
                liteTask.cached[i] = new TimeRange(range.optDouble("start"), range.optDouble("end"));
            }
        }
        return liteTask;
    }

    /**
     * Gives the list's own instance for a task it knows, live or staged for removal, so that one
     * task has one instance; otherwise a new task with the list as parent.
     */
    public static CachingTaskImpl createCachingTask(CachingTaskListImpl parentList, ExceptionPrintingJSONObject data) {
        ExceptionPrintingJSONObject liteData = new ExceptionPrintingJSONObject(data.getJSONObject("liteData"));
        LiteCachingTask liteTask = createLiteCachingTask(liteData.getJSONObject("task"));
        // A throwaway CachingTaskImpl built from the snapshot only serves as the key for the
        // lookup.
        CachingTaskImpl knownTask = parentList.getMatchingTask(new CachingTaskImpl(liteTask));
        if (knownTask != null) {
            return knownTask;
        }
        // The new task shares the list's dispatcher and JavaScript and has the list as parent.
        return new CachingTaskImpl(parentList.getPlayerEventDispatcher(), parentList.javaScript, null, null, parentList, liteTask);
    }
}
