/*
 * Lists the event kinds sent to script; Gson writes each constant by its lower-case
 * SerializedName, such as metricschange for METRICS_CHANGE.
 */
package com.valsafen.android.internal.exoplayer.bridge.events;

import com.google.gson.annotations.SerializedName;

public enum ExoPlayerEventType {
    @SerializedName("error")
    ERROR,

    @SerializedName("play")
    PLAY,

    @SerializedName("pause")
    PAUSE,

    @SerializedName("ended")
    ENDED,

    @SerializedName("seeked")
    SEEKED,

    @SerializedName("metricschange")
    METRICS_CHANGE,
}
