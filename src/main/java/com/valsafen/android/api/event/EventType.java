/*
 * Event type, typed by the event class it produces.
 */
package com.valsafen.android.api.event;

/**
 * Names a kind of event, as page script names it.
 */
public interface EventType<E extends Event> {
    String getName();
}
