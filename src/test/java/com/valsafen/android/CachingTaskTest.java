/*
 * Tests the caching task list and its tasks against events sent through the player's event
 * dispatcher. Before each test, two idle tasks, a and b, are added with addtask events on the list
 * reference. The tests then check list bookkeeping, state and progress updates, and that start and
 * pause reach page script through the cache service.
 */
package com.valsafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valsafen.android.api.cache.CachingTask;
import com.valsafen.android.api.cache.CachingTaskList;
import com.valsafen.android.api.cache.CachingTaskStatus;
import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.event.cache.task.CachingTaskEventTypes;
import com.valsafen.android.api.event.cache.tasklist.CachingTaskListEvent;
import com.valsafen.android.api.event.cache.tasklist.CachingTaskListEventTypes;
import com.valsafen.android.internal.cache.CacheService;
import com.valsafen.android.internal.event.PlayerEventDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CachingTaskTest extends PlayerTestBase {
    /**
     * The script reference under which the task list's own events are dispatched.
     */
    private static final String LIST_REF = "valsafenCacheUtils.tasks";
    private final List<Event> heard = new ArrayList<>();
    private PlayerEventDispatcher dispatcher;
    private CachingTaskList tasks;

    @Before
    public void addTwoTasks() {
        dispatcher = jsObject("valsafenEventDispatcher");
        tasks = player.getCachingTaskList();
        tasks.addEventListener(CachingTaskListEventTypes.ADD_TASK, heard::add);
        dispatcher.dispatchEvent(LIST_REF, "addtask", taskJson("a", "idle", ""));
        dispatcher.dispatchEvent(LIST_REF, "addtask", taskJson("b", "idle", ""));
    }

    /**
     * Builds an event payload; more is raw JSON text inserted inside the task object, so it must
     * begin with a comma when not empty.
     */
    private static String taskJson(String id, String status, String more) {
        return "{\"liteData\": {\"task\": {\"id\": \"" + id + "\", \"status\": \"" + status + "\"" + more + "}}}";
    }

    private static String taskRef(String id) {
        return "valsafenCacheUtils.getCachingTaskForId('" + id + "')";
    }

    /**
     * Runs the service with the intent the task sent, as Android would.
     */
    private void runCacheService() {
        // Takes the next intent the app asked Android to start, which is null when no service was
        // started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(CacheService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void taskListFollowsAddAndRemoveEvents() {
        assertEquals(2, tasks.length());
        assertEquals(2, heard.size());
        CachingTask a = tasks.getTaskById("a");
        // The listener added in setup hears a's addtask first, and that event carries the same
        // task object the list returns.
        assertSame(a, ((CachingTaskListEvent) heard.get(0)).getTask());
        // Only membership is checked, not the order within the list.
        assertTrue(tasks.getItem(0) == a || tasks.getItem(1) == a);
        int count = 0;
        for (CachingTask task : tasks) {
            count++;
        }
        assertEquals(2, count);

        // remove calls the task's script method and drops the task from the list at once, before
        // any removetask event arrives.
        a.remove();
        assertEquals(taskRef("a") + ".remove()", lastScript());
        assertEquals(1, tasks.length());
        assertNull(tasks.getTaskById("a"));
        // A later removetask for a task already gone leaves the count at 1, and a fresh addtask
        // for a brings it back to 2.
        dispatcher.dispatchEvent(LIST_REF, "removetask", taskJson("a", "idle", ""));
        assertEquals(1, tasks.length());
        dispatcher.dispatchEvent(LIST_REF, "addtask", taskJson("a", "idle", ""));
        assertEquals(2, tasks.length());
    }

    @Test
    public void taskFollowsStateChangeAndProgressEvents() {
        CachingTask b = tasks.getTaskById("b");
        List<Event> progress = new ArrayList<>();
        b.addEventListener(CachingTaskEventTypes.CACHING_TASK_PROGRESS, progress::add);
        // One progress event sets every field from its payload: 250 of 1000 bytes, 15 of 60
        // seconds, a fraction of 0.25, and one cached range from 0 to 15.
        dispatcher.dispatchEvent(taskRef("b"), "progress", taskJson("b", "loading",
                ", \"duration\": 60, \"bytes\": 1000, \"bytesCached\": 250, \"secondsCached\": 15, \"percentageCached\": 0.25,"
                        + " \"cached\": [{\"start\": 0, \"end\": 15}]"));
        assertEquals(1, progress.size());
        assertEquals(CachingTaskStatus.LOADING, b.getStatus());
        assertEquals(250, b.getBytesCached());
        assertEquals(0.25, b.getPercentageCached(), 0);
        assertEquals(15, b.getSecondsCached(), 0);
        assertEquals(1, b.getCached().length());
        assertEquals(15, b.getCached().getEnd(0), 0);

        // An unknown status string leaves the previous status in place instead of failing.
        dispatcher.dispatchEvent(taskRef("b"), "statechange", taskJson("b", "no-such-status", ""));
        assertEquals(CachingTaskStatus.LOADING, b.getStatus());

        final Locale locale = Locale.getDefault();
        // Under a Turkish default locale, upper-casing idle gives a dotted capital I. So this
        // checks that the status lookup does not depend on the default locale.
        Locale.setDefault(new Locale("tr"));
        try {
            dispatcher.dispatchEvent(taskRef("b"), "statechange", taskJson("b", "idle", ""));
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(CachingTaskStatus.IDLE, b.getStatus());
    }

    @Test
    public void startAndPauseGoThroughTheCacheService() {
        CachingTask a = tasks.getTaskById("a");
        a.start();
        runCacheService();
        assertEquals(taskRef("a") + ".start()", lastScript());

        // Pausing an idle task starts no service.
        a.pause();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // Once the task reports loading, pause does go through the service.
        dispatcher.dispatchEvent(taskRef("a"), "statechange", taskJson("a", "loading", ""));
        a.pause();
        runCacheService();
        assertEquals(taskRef("a") + ".pause()", lastScript());
    }
}
