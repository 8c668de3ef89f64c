/*
 * Pairs an event type with optional string data; the one-argument constructor leaves the data null
 * for types that carry none.
 */
package com.valsafen.android.internal.exoplayer.bridge.events;

/**
 * An event as page script receives it: its type and, for some types, data.
 */
public class ExoPlayerEvent {
    private final ExoPlayerEventType type;
    private final String data;

    public ExoPlayerEvent(ExoPlayerEventType type) {
        this(type, null);
    }

    public ExoPlayerEvent(ExoPlayerEventType type, String data) {
        this.type = type;
        this.data = data;
    }
}
