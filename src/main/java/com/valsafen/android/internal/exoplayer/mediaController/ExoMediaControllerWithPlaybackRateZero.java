/*
 * Makes playback rate 0 act as a hold. The current play-when-ready value is saved in playAfterHold
 * and the player is paused. During the hold, play and pause only update the saved value, and the
 * next nonzero rate applies itself and restores it. All three overrides read the same field, so
 * whether it is null decides whether a hold is active.
 */
package com.valsafen.android.internal.exoplayer.mediaController;

import com.valsafen.android.internal.exoplayer.TheoExoPlayer;

/**
 * ExoPlayer takes no speed 0, so rate 0 holds playback until a rate above 0 is set again, which
 * gives back the play state that was there.
 */
public class ExoMediaControllerWithPlaybackRateZero extends BaseExoMediaController {
    // Whether to play once a rate above 0 comes back; null while no hold is in place.
    private Boolean playAfterHold;

    public ExoMediaControllerWithPlaybackRateZero(TheoExoPlayer player) {
        super(player);
    }

    @Override
    public void play() {
        // While held, play is only remembered, so the player does not run at the old rate.
        if (playAfterHold != null) {
            playAfterHold = true;
        } else {
            super.play();
        }
    }

    @Override
    public void pause() {
        if (playAfterHold != null) {
            playAfterHold = false;
        } else {
            super.pause();
        }
        // The player listener forwards nothing once play is no longer requested, so pause is
        // reported from here.
        if (eventForwarder != null) {
            eventForwarder.onPause();
        }
    }

    @Override
    public void setPlaybackRate(float rate) {
        if (rate == 0) {
            // A second rate of 0 during a hold keeps the first saved state instead of saving the
            // paused one.
            if (playAfterHold == null) {
                playAfterHold = player.getPlayWhenReady();
                player.setPlayWhenReady(false);
            }
            return;
        }
        // The new rate is set before play resumes, so playback restarts at the new speed. For
        // example, play, rate 0, pause, rate 1 ends paused.
        super.setPlaybackRate(rate);
        if (playAfterHold != null) {
            player.setPlayWhenReady(playAfterHold);
            playAfterHold = null;
        }
    }
}
