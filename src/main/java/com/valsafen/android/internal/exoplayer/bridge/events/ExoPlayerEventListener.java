/*
 * Listens to ExoPlayer and, for the few callbacks it handles, calls the matching method on
 * ExoPlayerEventForwarder; every other callback is an empty override. State changes are filtered
 * by the player's current play-when-ready flag. Errors are reduced to a short category name, and a
 * processed seek becomes a seeked event.
 */
package com.valsafen.android.internal.exoplayer.bridge.events;

import android.support.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.valsafen.android.internal.exoplayer.TheoExoPlayer;

/**
 * This class (re)forwards player events to theoes player
 */
public class ExoPlayerEventListener implements Player.EventListener {
    private final ExoPlayerEventForwarder forwarder;
    private final TheoExoPlayer player;

    public ExoPlayerEventListener(ExoPlayerEventForwarder exoPlayerEventForwarder, TheoExoPlayer player) {
        this.forwarder = exoPlayerEventForwarder;
        this.player = player;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Reads the flag from the player rather than from the playWhenReady argument. When play is
        // not wanted, no state change is forwarded at all, so a pause made through
        // setPlayWhenReady(false) produces no event from here.
        if(player.getPlayWhenReady()) {
            switch (playbackState) {
                case Player.STATE_READY:
                    forwarder.onPlay();
                    break;
                case Player.STATE_BUFFERING:
                // Buffering and idle are both reported as pause while play is still wanted.
                case Player.STATE_IDLE:
                    forwarder.onPause();
                    break;
                case Player.STATE_ENDED:
                    forwarder.onEnded();
                    break;
            }
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        String type = "";
        // Maps the three ExoPlaybackException types to the names Source, Rendering and Unexpected,
        // which are sent as the error payload.
        switch (error.type) {
            case ExoPlaybackException.TYPE_SOURCE:
                type = "Source";
                break;
            case ExoPlaybackException.TYPE_RENDERER:
                type = "Rendering";
                break;
            case ExoPlaybackException.TYPE_UNEXPECTED:
                type = "Unexpected";
                break;
        }

        forwarder.onError(type);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {
        // Fires after ExoPlayer has finished handling a seek, not when the seek is requested.
        forwarder.onSeeked();
    }
}
