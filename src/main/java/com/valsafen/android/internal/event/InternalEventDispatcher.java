/*
 * Java object whose events page script dispatches, found by its script reference.
 */
package com.valsafen.android.internal.event;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.event.EventType;

/**
 * A Java object whose events page script dispatches on the object at its jsRef.
 */
public interface InternalEventDispatcher<E extends Event> {
    <T extends E> void addEventListener(EventType<T> type, EventListener<? super T> eventListener);

    <T extends E> void removeEventListener(EventType<T> type, EventListener<? super T> eventListener);

    /**
     * Script expression for the object, used both in the forwarding script and as part of the
     * dispatcher's registration key.
     */
    String getJsRef();

    PlayerEventDispatcher getPlayerEventDispatcher();
}
