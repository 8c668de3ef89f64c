package com.valsafen.android.internal.exoplayer.mediaController;

import com.valsafen.android.internal.exoplayer.TheoExoPlayer;

public class ExoMediaControllerWithPlaybackRateZero extends BaseExoMediaController {
    public ExoMediaControllerWithPlaybackRateZero(TheoExoPlayer player) {
        super(player);
    }
}
