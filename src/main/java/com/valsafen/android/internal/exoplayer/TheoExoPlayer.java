/*
 * Extends the library player with this program's track selector, a DRM session manager that sends
 * license requests through a replaceable callback holder, and two script callback handlers.
 * Dropped frame reports from the player are passed to every registered video debug listener. The
 * selector has to exist before the superclass constructor runs, so the public constructor creates
 * it and hands it to the private one.
 */
package com.valsafen.android.internal.exoplayer;

import android.content.Context;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.valsafen.android.internal.cast.chromecast.bridge.JavaScriptCallbackHandler;
import com.valsafen.android.internal.exoplayer.drm.MediaDrmCallbackHolder;
import com.valsafen.android.internal.util.JavaScript;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The player behind ExoPlayerBridge: selects tracks with TheoTrackSelector, gets licenses through
 * the callback set last in its callback holder, and answers page script through two handlers.
 */
public class TheoExoPlayer extends SimpleExoPlayer {
    private final TheoTrackSelector trackSelector;
    private final MediaDrmCallbackHolder mediaDrmCallbackHolder = new MediaDrmCallbackHolder();
    /**
     * The manager only knows the holder, so the license callback inside it can be swapped later
     * without rebuilding the manager.
     */
    private final DefaultDrmSessionManager drmSessionManager = new DefaultDrmSessionManager.Builder().build(mediaDrmCallbackHolder);
    private final JavaScriptCallbackHandler exoJSCallbackHandler;
    private final JavaScriptCallbackHandler exoJSListenerHandler;
    /**
     * Copy-on-write lets listeners be added or removed while the analytics callback is iterating
     * over them.
     */
    private final List<VideoRendererEventListener> videoDebugListeners = new CopyOnWriteArrayList<>();

    public TheoExoPlayer(Context context, JavaScript javaScript) {
        this(context, javaScript, new TheoTrackSelector());
    }

    private TheoExoPlayer(Context context, JavaScript javaScript, TheoTrackSelector trackSelector) {
        // The builder gets the same selector instance that is stored below, so getTrackSelector
        // returns the one the player actually uses.
        super(new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector));
        this.trackSelector = trackSelector;
        // Each handler reaches its own script object by the name given here.
        this.exoJSCallbackHandler = new JavaScriptCallbackHandler(javaScript, "valsafenExoPlayerUtils.exoJSCallbackHandler");
        this.exoJSListenerHandler = new JavaScriptCallbackHandler(javaScript, "valsafenExoPlayerUtils.exoJSListenerHandler");
        addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {
                for (VideoRendererEventListener listener : videoDebugListeners) {
                    listener.onDroppedFrames(droppedFrames, elapsedMs);
                }
            }
        });
    }

    public TheoTrackSelector getTrackSelector() {
        return trackSelector;
    }

    public MediaDrmCallbackHolder getMediaDrmCallbackHolder() {
        return mediaDrmCallbackHolder;
    }

    public DefaultDrmSessionManager getDrmSessionManager() {
        return drmSessionManager;
    }

    public JavaScriptCallbackHandler getExoJSCallbackHandler() {
        return exoJSCallbackHandler;
    }

    public JavaScriptCallbackHandler getExoJSListenerHandler() {
        return exoJSListenerHandler;
    }

    public void addVideoDebugListener(VideoRendererEventListener listener) {
        videoDebugListeners.add(listener);
    }

    public void removeVideoDebugListener(VideoRendererEventListener listener) {
        videoDebugListeners.remove(listener);
    }
}
