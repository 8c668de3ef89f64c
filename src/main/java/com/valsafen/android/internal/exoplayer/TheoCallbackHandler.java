/*
 * TheoMediaSource posts this callback on the main thread, at most once per handler it is given.
 */
package com.valsafen.android.internal.exoplayer;

/**
 * Hears when every track of a TheoMediaSource has its sample stream.
 */
public interface TheoCallbackHandler {
    void onSampleStreamsInitialised();
}
