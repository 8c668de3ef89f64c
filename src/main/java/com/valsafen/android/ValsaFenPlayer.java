/*
 * Wires the native player side to a WebView. It builds one JavaScript wrapper for the WebView and
 * shares it among the event dispatcher, the player, the caching task list and both segment
 * downloaders, so every call back into page script goes through the same WebView. The task list is
 * handed to CacheService and kept for the app, and four objects are registered under the names
 * page script calls.
 */
package com.valsafen.android;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.valsafen.android.api.cache.CachingTaskList;
import com.valsafen.android.internal.cache.CacheService;
import com.valsafen.android.internal.cache.CachingTaskListImpl;
import com.valsafen.android.internal.cache.OfflineSegmentDownloadHelper;
import com.valsafen.android.internal.cache.SegmentDownloadHelper;
import com.valsafen.android.internal.event.PlayerEventDispatcher;
import com.valsafen.android.internal.exoplayer.TheoExoPlayer;
import com.valsafen.android.internal.exoplayer.bridge.ExoPlayerBridge;
import com.valsafen.android.internal.exoplayer.texttrack.TextTrackListRenderer;
import com.valsafen.android.internal.util.JavaScript;

/**
 * Sets the native side of the player going on a WebView whose page runs the player, with the
 * video shown in the given container.
 */
public class ValsaFenPlayer {
    private final CachingTaskListImpl cachingTaskList;

    public ValsaFenPlayer(WebView webView, ViewGroup container) {
        Context context = webView.getContext();
        String storageDirPath = context.getFilesDir().getAbsolutePath();
        JavaScript javaScript = new JavaScript(webView);
        PlayerEventDispatcher playerEventDispatcher = new PlayerEventDispatcher(javaScript);
        TheoExoPlayer player = new TheoExoPlayer(context, javaScript);
        TextTrackListRenderer textTrackRenderer = new TextTrackListRenderer(player, container);

        cachingTaskList = new CachingTaskListImpl(context.getApplicationContext(), playerEventDispatcher, "valsafenCacheUtils", javaScript);
        // CacheService holds only one list in a static field, so a later player replaces this one;
        // until it is set, onStartCommand finds no task and only stops itself.
        CacheService.setCachingTaskList(cachingTaskList);

        // Must use JS_INTERFACE_NAME, because the forwarding script PlayerEventDispatcher installs
        // calls dispatchEvent under exactly that name.
        webView.addJavascriptInterface(playerEventDispatcher, PlayerEventDispatcher.JS_INTERFACE_NAME);
        webView.addJavascriptInterface(new ExoPlayerBridge(container, player, textTrackRenderer, javaScript.getUserAgentString()), "valsafenExoPlayer");
        webView.addJavascriptInterface(new SegmentDownloadHelper(javaScript, storageDirPath), "valsafenSegmentDownloader");
        webView.addJavascriptInterface(new OfflineSegmentDownloadHelper(javaScript, storageDirPath), "valsafenOfflineSegmentDownloader");
    }

    public CachingTaskList getCachingTaskList() {
        return cachingTaskList;
    }
}
