/*
 * Links a page-script event name to the Java event class built for it.
 */
package com.valsafen.android.internal.event;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.event.EventType;
import com.valsafen.android.internal.util.json.exception.ExceptionPrintingJSONObject;

/**
 * An event type that builds its events from the JSON page script sends for the given target.
 */
public abstract class EventTypeImpl<E extends Event> implements EventType<E> {
    private final String name;

    protected EventTypeImpl(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Builds the event for the object it was dispatched on; implementations cast target to the
     * type they expect.
     */
    public abstract E createEvent(Object target, ExceptionPrintingJSONObject data);
}
