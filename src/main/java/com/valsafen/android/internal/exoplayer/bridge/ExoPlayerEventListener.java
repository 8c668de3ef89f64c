/*
 * Turns ExoPlayer listener callbacks into ExoPlayerEvent objects, serialises them to JSON, and
 * passes them to a JavaScript callback by id. Only state changes while play is requested, errors
 * and processed seeks are forwarded. onPlay and onPause let callers send play and pause when the
 * player is ready. The remaining callbacks are ignored.
 */
package com.valsafen.android.internal.exoplayer.bridge;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.valsafen.android.internal.cast.chromecast.bridge.JavaScriptCallbackHandler;
import com.valsafen.android.internal.exoplayer.TheoExoPlayer;
import com.valsafen.android.internal.exoplayer.bridge.events.ExoPlayerEvent;
import com.valsafen.android.internal.exoplayer.bridge.events.ExoPlayerEventType;
import com.valsafen.android.internal.player.ValsaFenSerializer;

public class ExoPlayerEventListener implements Player.EventListener {
    private TheoExoPlayer player;
    private JavaScriptCallbackHandler callbackHandler;
    private int callbackId;

    public ExoPlayerEventListener(TheoExoPlayer player, JavaScriptCallbackHandler callbackHandler, int callbackId) {
        this.player = player;
        this.callbackHandler = callbackHandler;
        this.callbackId = callbackId;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        // Not used
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Not used
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Not used
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Reads the player's current flag rather than the parameter. When play is not requested,
        // state changes send nothing, and explicit pauses are reported through onPause instead.
        if (!player.getPlayWhenReady()) {
            return;
        }

        switch (playbackState) {
            // Example: with play requested, going into BUFFERING sends PAUSE and returning to
            // READY sends PLAY, so script sees stalls as pauses.
            case Player.STATE_IDLE:
            case Player.STATE_BUFFERING:
                sendEvent(new ExoPlayerEvent(ExoPlayerEventType.PAUSE));
                break;
            case Player.STATE_READY:
                sendEvent(new ExoPlayerEvent(ExoPlayerEventType.PLAY));
                break;
            case Player.STATE_ENDED:
                sendEvent(new ExoPlayerEvent(ExoPlayerEventType.ENDED));
                break;
            default:
                break;
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        // Not used
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        // Not used
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Error types not listed below leave the reason as an empty string, and the event is still
        // sent.
        String reason = "";
        switch(error.type) {
            case ExoPlaybackException.TYPE_SOURCE:
                reason = "Source";
                break;
            case ExoPlaybackException.TYPE_RENDERER:
                reason = "Rendering";
                break;
            case ExoPlaybackException.TYPE_UNEXPECTED:
                reason = "Unexpected";
                break;
        }
        sendEvent(new ExoPlayerEvent(ExoPlayerEventType.ERROR, reason));
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        // Not used
    }

    @Override
    public void onSeekProcessed() {
        // Sent for every processed seek, regardless of play state.
        sendEvent(new ExoPlayerEvent(ExoPlayerEventType.SEEKED));
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        // Not used
    }

    /**
     * Not part of Player.EventListener.
     */
    public void onPlay() {
        // Nothing is sent unless the player is READY. If onPlay arrives while buffering, the PLAY
        // event instead comes from onPlayerStateChanged once the player reaches READY.
        if (player.getPlaybackState() == Player.STATE_READY) {
            sendEvent(new ExoPlayerEvent(ExoPlayerEventType.PLAY));
        }
    }

    /**
     * Not part of Player.EventListener.
     */
    public void onPause() {
        if (player.getPlaybackState() == Player.STATE_READY) {
            sendEvent(new ExoPlayerEvent(ExoPlayerEventType.PAUSE));
        }
    }

    /**
     * The event is serialised with ValsaFenSerializer and delivered with the callback id given at
     * construction, so every event from this listener goes to the same script callback.
     */
    private void sendEvent(ExoPlayerEvent event) {
        String eventJSON = ValsaFenSerializer.toJson(event);
        callbackHandler.handle(callbackId, eventJSON);
    }
}
