/*
 * Drives each bridge object the same way page script would and prints the outcome, one labelled
 * job after another, inside a Robolectric run with MediaDrm shadowed. It goes through segment
 * caching, the caching task list and its service commands, media source buffers and playback, then
 * license caching and DRM setup. Answers meant for page script are read from the script strings
 * the bridge evaluates, so each wait matches a format JavaScriptCallbackHandler produces. Later
 * steps reuse earlier results: the cached file URL, task t1 and keySetId are each passed on
 * further down.
 */
package com.valsafen.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.valsafen.android.PlayerTestBase;
import com.valsafen.android.api.cache.CachingTask;
import com.valsafen.android.api.cache.CachingTaskList;
import com.valsafen.android.api.event.cache.tasklist.CachingTaskListEventTypes;
import com.valsafen.android.internal.cache.CacheService;
import com.valsafen.android.internal.cache.OfflineSegmentDownloadHelper;
import com.valsafen.android.internal.cache.SegmentDownloadHelper;
import com.valsafen.android.internal.event.PlayerEventDispatcher;
import com.valsafen.android.internal.exoplayer.bridge.ExoMediaSource;
import com.valsafen.android.internal.exoplayer.bridge.ExoPlayerBridge;
import com.valsafen.android.internal.exoplayer.bridge.ExoSourceBuffer;
import com.valsafen.android.standin.LicenseServer;
import com.valsafen.android.standin.ShadowMediaDrm;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Plays page script's part once for each job: calls the objects the start class registered on the
 * WebView with the JSON page script sends, and prints what comes back.
 */
@Config(shadows = ShadowMediaDrm.class)
public class ReadmeExample extends PlayerTestBase {
    /**
     * Format descriptions as single JSON objects; they are wrapped in brackets to form the arrays
     * addVideoSourceBuffer and addAudioSourceBuffer take, and passed bare to setActiveFormat.
     */
    private static final String VIDEO = "{\"codecs\": \"avc1.42c00a\", \"bitrate\": 10384, \"width\": 32, \"height\": 32, \"frameRate\": 10}";
    private static final String AUDIO = "{\"codecs\": \"mp4a.40.2\", \"bitrate\": 12000, \"channelCount\": 1, \"sampleRate\": 8000}";
    /**
     * The same scheme UUID goes into cacheLicense's scheme data and into evictLicense, so both
     * refer to one scheme.
     */
    private static final String WIDEVINE = "edef8ba9-79d6-4ace-a3c8-27dcd51d21ed";

    /**
     * Tags every printed line with its job, e.g. "[cache a segment] {...}".
     */
    private static void print(String job, Object result) {
        System.out.println("[" + job + "] " + result);
    }

    @Test
    public void run() throws Exception {
        print("start", "registered: valsafenEventDispatcher=" + jsObject("valsafenEventDispatcher")
                + ", valsafenExoPlayer=" + jsObject("valsafenExoPlayer"));

        // A segment server on this machine.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The server is bound to port 0 so the system picks a free port, which is read back below
        // through getAddress().getPort(); every path is answered 200 with the same small body.
        server.createContext("/", exchange -> {
            byte[] body = "segment bytes".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        SegmentDownloadHelper downloader = jsObject("valsafenSegmentDownloader");
        // The second argument is the callback id, so the answer comes back as a script of the form
        // handler.handle(1, "<quoted JSON>"), which is what the next line waits for.
        downloader.fetchAndCache("{\"url\": \"http://127.0.0.1:" + server.getAddress().getPort() + "/seg1.m4s\"}", 1);
        String response = callbackData(awaitScript("handle(1, "));
        print("cache a segment", response);
        server.stop(0);
        // The callback's JSON carries the cached file's location at body.url, and that string is
        // what remove takes.
        String fileUrl = new JSONObject(response).getJSONObject("body").getString("url");
        // Prints both remove results side by side: the file just cached and a path outside the
        // storage folder.
        print("remove a cached segment", downloader.remove(fileUrl) + ", outside the folder: " + downloader.remove("/etc/hosts"));

        PlayerEventDispatcher dispatcher = jsObject("valsafenEventDispatcher");
        CachingTaskList tasks = player.getCachingTaskList();
        // This first listener for the list and ADD_TASK creates the dispatcher's registration;
        // without a registration for that key the addtask dispatches below would be dropped.
        tasks.addEventListener(CachingTaskListEventTypes.ADD_TASK, event -> print("keep the task list", "app heard add-task of " + event.getTask()));
        // Sent as page script's forwarding function would send it; ADD_TASK builds t1 from
        // liteData.task, and absent fields take the factory defaults (duration -1, bytes -1,
        // bytesCached 0).
        dispatcher.dispatchEvent("valsafenCacheUtils.tasks", "addtask", "{\"liteData\": {\"task\": {\"id\": \"t1\", \"status\": \"idle\"}}}");
        dispatcher.dispatchEvent("valsafenCacheUtils.tasks", "addtask", "{\"liteData\": {\"task\": {\"id\": \"t2\", \"status\": \"idle\"}}}");
        print("keep the task list", "length " + tasks.length() + ", item 0 " + tasks.getItem(0));
        // Reaches listeners only if a registration exists for this jsRef and "progress"; the
        // snapshot reports 1000 of 4000 bytes and 15 of 60 seconds cached, a share of 0.25, as one
        // range from 0 to 15.
        dispatcher.dispatchEvent("valsafenCacheUtils.getCachingTaskForId('t1')", "progress",
                "{\"liteData\": {\"task\": {\"id\": \"t1\", \"status\": \"loading\", \"duration\": 60, \"bytes\": 4000,"
                        + " \"bytesCached\": 1000, \"secondsCached\": 15, \"percentageCached\": 0.25, \"cached\": [{\"start\": 0, \"end\": 15}]}}}");
        CachingTask task = tasks.getTaskById("t1");
        print("follow a caching task", task);
        task.pause();
        // Robolectric records started services instead of running them, so the recorded intent is
        // taken and CacheService is driven by hand; onStartCommand reads taskId and cacheCommand
        // from it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(CacheService.class, intent).create().startCommand(0, 1);
        print("control a caching task", "pause evaluated " + lastScript());
        task.remove();
        print("control a caching task", "remove evaluated " + lastScript() + ", length " + tasks.length());

        // The segments page script fetched for one video and one audio track; decoders stood in.
        addDecoder("video/avc");
        addDecoder("audio/mp4a-latm");
        File online = new File(activity.getFilesDir(), "theostorage/segments/online");
        // Copies six segment files from the class path into the online segment folder; Files.copy
        // without options throws if a target file already exists.
        for (String name : new String[]{"video-init", "video-1", "video-2", "audio-init", "audio-1", "audio-2"}) {
            try (InputStream in = getClass().getResourceAsStream("/segments/" + name + ".m4s")) {
                Files.copy(in, new File(online, name + ".m4s").toPath());
            }
        }
        ExoPlayerBridge bridge = jsObject("valsafenExoPlayer");
        ExoMediaSource source = bridge.prepareMediaSource();
        ExoSourceBuffer video = source.addVideoSourceBuffer("v", "[" + VIDEO + "]");
        ExoSourceBuffer audio = source.addAudioSourceBuffer("a", "[" + AUDIO + "]");
        // The last argument is the callback id; completion shows up as a script ending in
        // handle(3), the data-less callback format.
        source.prepare(2_000_000, 3);
        runUntil(() -> lastScript().endsWith("handle(3)"));
        print("media source buffers", "prepare called back: " + lastScript());
        print("video surface and text tracks", "container holds " + container.getChildAt(0) + " and " + container.getChildAt(1));
        // Both buffers get the same sequence: active format, init segment, two consecutive ranges,
        // then end of stream. The names carry the online/ prefix of the folder the files were
        // copied into.
        for (ExoSourceBuffer buffer : new ExoSourceBuffer[]{video, audio}) {
            String name = buffer == video ? "online/video" : "online/audio";
            buffer.setActiveFormat(buffer == video ? VIDEO : AUDIO);
            buffer.appendInitializer(name + "-init.m4s");
            buffer.append(name + "-1.m4s", 0, 1_000_000);
            buffer.append(name + "-2.m4s", 1_000_000, 2_000_000);
            buffer.endOfStream();
        }
        print("media source buffers", "video buffered " + video.buffered());
        bridge.startForwardingEvents(4);
        bridge.play();
        // Waits until playback has passed 500 ms before reading the state.
        runUntil(() -> bridge.getCurrentTimeInMs() > 500);
        print("events to page script", lastScript());
        print("playback controls", "playing " + bridge.isPlaying() + " at " + bridge.getCurrentTimeInMs() + " of " + bridge.getDuration()
                + " ms, video " + bridge.getVideoWidth() + "x" + bridge.getVideoHeight() + ", container " + bridge.getWidth() + "x" + bridge.getHeight());
        bridge.setPlaybackRate(0);
        print("playback controls", "rate 0: playing " + bridge.isPlaying());
        bridge.setPlaybackRate(1);
        bridge.setVolume(0.5f);
        print("playback controls", "rate 1: playing " + bridge.isPlaying() + ", volume " + bridge.getVolume());
        bridge.pause();
        print("events to page script", lastScript());
        bridge.stopForwardingEvents();
        // Removes the first of the two appended ranges from the video buffer, then prints what
        // stays buffered.
        video.remove(0, 1_000_000);
        print("media source buffers", "after remove " + video.buffered());
        video.reset();
        video.setActiveFormat(VIDEO);
        // After reset and a fresh setActiveFormat, waits for the reported video width to drop to 0
        // before listing the files left in the online folder.
        runUntil(() -> bridge.getVideoWidth() == 0);
        print("quality switch", "after reset the switch re-selected tracks; files left " + Arrays.toString(online.list()));
        source.unload();
        bridge.reset();
        idle();
        print("video surface and text tracks", "after reset the container holds " + container.getChildCount() + " views");

        // The license server and the device's DRM module are the stand-ins of stubs/test.
        LicenseServer licenseServer = new LicenseServer();
        // Names only the license URL and no integration, so getIntegration returns null for this
        // configuration.
        String drmConfig = "{\"licenseAcquisitionURL\": \"" + licenseServer.url("/license") + "\"}";
        OfflineSegmentDownloadHelper offline = jsObject("valsafenOfflineSegmentDownloader");
        // Scheme data is Base64, as DashContentProtection carries it; the key set id comes back
        // through callback 5.
        offline.cacheLicense(drmConfig, "{\"schemeDatas\": [{\"uuid\": \"" + WIDEVINE + "\", \"mimeType\": \"video/mp4\", \"data\": \"aW5pdC1kYXRh\"}]}", 5);
        String keySetId = callbackData(awaitScript("handle(5, "));
        print("cache an offline license", "key set id " + keySetId.trim() + ", license server saw " + licenseServer.requests.get(0).uri);
        // With an empty schemeDatas array the same call answers through error(6, ...) instead of
        // handle.
        offline.cacheLicense(drmConfig, "{\"schemeDatas\": []}", 6);
        print("cache an offline license", awaitScript(".error(6, "));
        // Eviction has no callback id, so the wait polls the key set ids ShadowMediaDrm records as
        // released.
        offline.evictLicense(drmConfig, WIDEVINE, keySetId);
        runUntil(() -> !ShadowMediaDrm.releasedKeySetIds.isEmpty());
        print("evict an offline license", "released " + ShadowMediaDrm.releasedKeySetIds);
        bridge.setDrmOnline(drmConfig);
        bridge.setDrmOffline(drmConfig, keySetId);
        print("DRM for playback", "online and offline configurations taken");
        // "other" upper-cases to OTHER, which Integration.valueOf rejects with
        // IllegalArgumentException; the catch prints it.
        try {
            bridge.setDrmOnline("{\"integration\": \"other\"}");
        } catch (IllegalArgumentException e) {
            print("DRM for playback", e);
        }
        licenseServer.close();
    }
}
