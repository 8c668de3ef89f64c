package com.valsafen.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.valsafen.android.PlayerTestBase;
import com.valsafen.android.api.cache.CachingTask;
import com.valsafen.android.api.cache.CachingTaskList;
import com.valsafen.android.api.event.cache.tasklist.CachingTaskListEventTypes;
import com.valsafen.android.internal.cache.CacheService;
import com.valsafen.android.internal.cache.SegmentDownloadHelper;
import com.valsafen.android.internal.event.PlayerEventDispatcher;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Plays page script's part once for each job: calls the objects the start class registered on the
 * WebView with the JSON page script sends, and prints what comes back.
 */
public class ReadmeExample extends PlayerTestBase {

    private static void print(String job, Object result) {
        System.out.println("[" + job + "] " + result);
    }

    @Test
    public void run() throws Exception {
        print("start", "registered: valsafenEventDispatcher=" + jsObject("valsafenEventDispatcher")
                + ", valsafenExoPlayer=" + jsObject("valsafenExoPlayer"));

        // A segment server on this machine.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "segment bytes".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        SegmentDownloadHelper downloader = jsObject("valsafenSegmentDownloader");
        downloader.fetchAndCache("{\"url\": \"http://127.0.0.1:" + server.getAddress().getPort() + "/seg1.m4s\"}", 1);
        String response = callbackData(awaitScript("handle(1, "));
        print("cache a segment", response);
        server.stop(0);
        String fileUrl = new JSONObject(response).getJSONObject("body").getString("url");
        print("remove a cached segment", downloader.remove(fileUrl) + ", outside the folder: " + downloader.remove("/etc/hosts"));

        PlayerEventDispatcher dispatcher = jsObject("valsafenEventDispatcher");
        CachingTaskList tasks = player.getCachingTaskList();
        tasks.addEventListener(CachingTaskListEventTypes.ADD_TASK, event -> print("keep the task list", "app heard add-task of " + event.getTask()));
        dispatcher.dispatchEvent("valsafenCacheUtils.tasks", "addtask", "{\"liteData\": {\"task\": {\"id\": \"t1\", \"status\": \"idle\"}}}");
        dispatcher.dispatchEvent("valsafenCacheUtils.tasks", "addtask", "{\"liteData\": {\"task\": {\"id\": \"t2\", \"status\": \"idle\"}}}");
        print("keep the task list", "length " + tasks.length() + ", item 0 " + tasks.getItem(0));
        dispatcher.dispatchEvent("valsafenCacheUtils.getCachingTaskForId('t1')", "progress",
                "{\"liteData\": {\"task\": {\"id\": \"t1\", \"status\": \"loading\", \"duration\": 60, \"bytes\": 4000,"
                        + " \"bytesCached\": 1000, \"secondsCached\": 15, \"percentageCached\": 0.25, \"cached\": [{\"start\": 0, \"end\": 15}]}}}");
        CachingTask task = tasks.getTaskById("t1");
        print("follow a caching task", task);
        task.pause();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(CacheService.class, intent).create().startCommand(0, 1);
        print("control a caching task", "pause evaluated " + lastScript());
        task.remove();
        print("control a caching task", "remove evaluated " + lastScript() + ", length " + tasks.length());
    }
}
