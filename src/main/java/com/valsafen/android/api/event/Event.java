/*
 * Common interface of every event the app's listeners receive.
 */
package com.valsafen.android.api.event;

/**
 * An event that page script dispatched on one of the player's objects.
 */
public interface Event {
    EventType<?> getType();
}
