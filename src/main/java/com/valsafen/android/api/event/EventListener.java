/*
 * Callback the app registers for one event type.
 */
package com.valsafen.android.api.event;

public interface EventListener<E extends Event> {
    void handle(E event);
}
