/*
 * Implements common ExoMediaController operations by delegating straight to a TheoExoPlayer.
 * Playback is driven through the play-when-ready flag, so play and pause only change intent, and
 * the player starts once it is ready. Event delivery to script goes through a single
 * ExoPlayerEventForwarder that setAllEventListener creates and clearAllEventListener tears down.
 */
package com.valsafen.android.internal.exoplayer.mediaController;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.valsafen.android.internal.cast.chromecast.bridge.JavaScriptCallbackHandler;
import com.valsafen.android.internal.exoplayer.TheoExoPlayer;
import com.valsafen.android.internal.exoplayer.bridge.ExoMediaSource;
import com.valsafen.android.internal.exoplayer.bridge.events.ExoPlayerEventForwarder;

public abstract class BaseExoMediaController implements ExoMediaController {
    protected final TheoExoPlayer player;
    protected ExoPlayerEventForwarder eventForwarder;

    BaseExoMediaController(TheoExoPlayer player) {
        this.player = player;
    }

    @Override
    public void reset() {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public ExoMediaSource prepareMediaSource() {
        return null;
    }

    @Override
    public void unload() {
        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public void setDrmOffline(String drmConfig, String licenseKey) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void setDrmOnline(String drmConfig) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public float getVolume() {
        return player.getVolume();
    }

    @Override
    public long getDuration() {
        // An unknown duration (C.TIME_UNSET) is reported as 0, so callers never see the unset
        // marker.
        return (player.getDuration() == C.TIME_UNSET) ? 0 : player.getDuration();
    }

    @Override
    public long getCurrentTimeInMs() {
        // Position in milliseconds, as ExoPlayer reports it.
        return player.getCurrentPosition();
    }

    @Override
    public boolean isEnded() {
        return player.getPlaybackState() == ExoPlayer.STATE_ENDED;
    }

    @Override
    public void play() {
        player.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        player.setPlayWhenReady(false);
    }

    @Override
    public boolean isPlaying() {
        // Playing requires both that play is wanted and that the player is ready; a buffering
        // player with play wanted counts as not playing.
        return player.getPlayWhenReady() && player.getPlaybackState() == ExoPlayer.STATE_READY;
    }

    @Override
    public void seek(long currentTime) {
        // Takes milliseconds, passed unchanged to seekTo.
        player.seekTo(currentTime);
    }

    @Override
    public void setVolume(float volume) {
        player.setVolume(volume);
    }

    @Override
    public void setPlaybackRate(float rate) {
        // Only speed changes; pitch is held at 1.0, its normal value.
        player.setPlaybackParameters(new PlaybackParameters(rate, 1.0F));
    }

    @Override
    public void setAllEventListener(int callbackId) {
        // Each call stops and replaces the previous eventForwarder.
        JavaScriptCallbackHandler exoJSListenerHandler = player.getExoJSListenerHandler();
        if (eventForwarder != null) {
            eventForwarder.stop();
        }

        // The new forwarder shares the player's own JS listener handler, and start registers its
        // listeners right away.
        eventForwarder = new ExoPlayerEventForwarder(player, exoJSListenerHandler, callbackId);
        eventForwarder.start();
    }

    @Override
    public void clearAllEventListener() {
        eventForwarder.stop();
        eventForwarder = null;
    }
}
