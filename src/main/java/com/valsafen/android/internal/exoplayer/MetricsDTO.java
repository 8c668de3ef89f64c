/*
 * Holds one dropped frame count to hand to page script as metrics.
 */
package com.valsafen.android.internal.exoplayer;

/**
 * The metrics page script receives with a metricschange event.
 */
public class MetricsDTO {
    private final int droppedFrames;

    public MetricsDTO(int droppedFrames) {
        this.droppedFrames = droppedFrames;
    }
}
