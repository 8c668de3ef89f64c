/*
 * Turns ExoPlayer callbacks into JSON events and delivers them to one script callback id through a
 * JavaScriptCallbackHandler. The constructor builds a player listener and a video debug listener
 * that call back into this forwarder. Start registers both on the player and stop removes both, so
 * events flow only between those calls. Every event goes through sendEvent, which serializes an
 * ExoPlayerEvent with its type and optional payload.
 */
package com.valsafen.android.internal.exoplayer.bridge.events;

import com.google.android.exoplayer2.Player;
import com.google.gson.Gson;
import com.valsafen.android.internal.cast.chromecast.bridge.JavaScriptCallbackHandler;
import com.valsafen.android.internal.exoplayer.MetricsDTO;
import com.valsafen.android.internal.exoplayer.TheoExoPlayer;
import com.valsafen.android.internal.player.ValsaFenSerializer;

public class ExoPlayerEventForwarder {
    private TheoExoPlayer player;
    private JavaScriptCallbackHandler callbackHandler;
    /**
     * Passed unchanged to the handler with every event.
     */
    private int callbackId;
    private ExoVideoRendererEventListener rendererListener;
    private ExoPlayerEventListener playerListener;

    public ExoPlayerEventForwarder(TheoExoPlayer player, JavaScriptCallbackHandler callbackHandler, int callbackId) {
        this.player = player;
        this.callbackHandler = callbackHandler;
        this.callbackId = callbackId;

        rendererListener = new ExoVideoRendererEventListener(this);
        playerListener = new ExoPlayerEventListener(this, player);
    }

    public void start() {
        player.addListener(playerListener);
        player.addVideoDebugListener(rendererListener);
    }

    public void stop() {
        player.removeListener(playerListener);
        player.removeVideoDebugListener(rendererListener);
    }

    /**
     * The payload is encoded twice: the MetricsDTO becomes a JSON string first, and that string is
     * then embedded in the event that sendEvent serializes again.
     */
    public void onMetricsChange(int droppedFrames) {
        MetricsDTO metricsDTO = new MetricsDTO(droppedFrames);
        String json = new Gson().toJson(metricsDTO);
        sendEvent(new ExoPlayerEvent(ExoPlayerEventType.METRICS_CHANGE, json));
    }

    public void onError(String type) {
        sendEvent(new ExoPlayerEvent(ExoPlayerEventType.ERROR, type));
    }

    public void onPlay() {
        // Play is reported only once the player is ready; a call in any other state is dropped.
        if(player.getPlaybackState() == Player.STATE_READY) {
            sendEvent(new ExoPlayerEvent(ExoPlayerEventType.PLAY));
        }
    }

    public void onPause() {
        // Sent for buffering and idle as well as a paused ready player; an ended one reports ended.
        if(player.getPlaybackState() != Player.STATE_ENDED) {
            sendEvent(new ExoPlayerEvent(ExoPlayerEventType.PAUSE));
        }
    }

    public void onEnded() {
        sendEvent(new ExoPlayerEvent(ExoPlayerEventType.ENDED));
    }

    public void onSeeked() {
        sendEvent(new ExoPlayerEvent(ExoPlayerEventType.SEEKED));
    }

    private void sendEvent(ExoPlayerEvent event) {
        String json = ValsaFenSerializer.toJson(event);
        callbackHandler.handle(callbackId, json);
    }
}
