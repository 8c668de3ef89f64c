/*
 * Declares what a controller offers over the ExoPlayer-based player. It covers preparing and
 * unloading a source and switching between online and offline DRM. It also covers reading and
 * changing time, volume and rate, and routing player events to a page script callback id.
 */
package com.valsafen.android.internal.exoplayer.mediaController;

import com.valsafen.android.internal.exoplayer.bridge.ExoMediaSource;

public interface ExoMediaController {
    void reset();

    ExoMediaSource prepareMediaSource();

    void unload();

    void setDrmOffline(String drmConfig, String licenseKey);

    void setDrmOnline(String drmConfig);

    float getVolume();

    long getDuration();

    long getCurrentTimeInMs();

    boolean isEnded();

    void play();

    void pause();

    boolean isPlaying();

    void seek(long currentTime);

    void setVolume(float volume);

    void setPlaybackRate(float rate);

    void setAllEventListener(int callbackId);

    void clearAllEventListener();
}
