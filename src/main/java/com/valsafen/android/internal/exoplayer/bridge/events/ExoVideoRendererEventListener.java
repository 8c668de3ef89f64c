/*
 * Turns each dropped-frame report from the renderer into a metrics change on the forwarder. It
 * fits TheoExoPlayer's addVideoDebugListener.
 */
package com.valsafen.android.internal.exoplayer.bridge.events;

import com.google.android.exoplayer2.video.VideoRendererEventListener;

/**
 * Reports the video renderer's dropped frames as metrics.
 */
public class ExoVideoRendererEventListener implements VideoRendererEventListener {
    private final ExoPlayerEventForwarder forwarder;

    public ExoVideoRendererEventListener(ExoPlayerEventForwarder forwarder) {
        this.forwarder = forwarder;
    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {
        // Only the count is passed on; the elapsed time is not used.
        forwarder.onMetricsChange(count);
    }
}
