package com.valsafen.android.internal.exoplayer.texttrack;

import android.view.ViewGroup;

import com.valsafen.android.internal.exoplayer.TheoExoPlayer;

public class TextTrackListRenderer {
    public TextTrackListRenderer(TheoExoPlayer player, ViewGroup container) {
    }

    public void maybeEnable() {
        throw new UnsupportedOperationException("TODO");
    }

    public void disable() {
        throw new UnsupportedOperationException("TODO");
    }
}
