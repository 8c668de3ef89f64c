/*
 * Hook that sees an event with its raw JSON before the app's listeners hear it.
 */
package com.valsafen.android.internal.event;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.internal.util.json.exception.ExceptionPrintingJSONObject;

/**
 * Runs with the raw event data before the app's listeners hear the event.
 */
public interface EventProcessor<E extends Event> {
    void handle(E event, ExceptionPrintingJSONObject data);
}
