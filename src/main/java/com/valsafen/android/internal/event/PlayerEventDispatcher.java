/*
 * Connects page-script events to Java listeners. Registrations are keyed by target jsRef and event
 * name; the first one for a key installs a script listener that sends each event back through
 * dispatchEvent as JSON. dispatchEvent builds one event from that JSON with the type's
 * createEvent, runs the processors, then the listeners. Processors and listeners must be added
 * before page script fires the event, since an event for a key with no registration is dropped.
 */
package com.valsafen.android.internal.event;

import android.webkit.JavascriptInterface;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.event.EventType;
import com.valsafen.android.internal.util.JavaScript;
import com.valsafen.android.internal.util.json.exception.ExceptionPrintingJSONObject;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives the events page script dispatches on the player's objects, runs their processors with
 * the raw data, then lets the app's listeners hear them.
 */
public class PlayerEventDispatcher {
    public static final String JS_INTERFACE_NAME = "valsafenEventDispatcher";

    private final JavaScript javaScript;
    /**
     * Keys have the form jsRef#type, e.g. "valsafenCacheUtils.tasks#addtask"; entries are never
     * removed, even after their last listener goes.
     */
    private final Map<String, Registration> registrations = new HashMap<>();

    public PlayerEventDispatcher(JavaScript javaScript) {
        this.javaScript = javaScript;
    }

    public <E extends Event> void addEventProcessor(InternalEventDispatcher<?> target, EventType<E> type, EventProcessor<? super E> processor) {
        getRegistration(target, type).processors.add(processor);
    }

    public <E extends Event> void addEventListener(InternalEventDispatcher<?> target, EventType<E> type, EventListener<? super E> listener) {
        getRegistration(target, type).listeners.add(listener);
    }

    public <E extends Event> void removeEventListener(InternalEventDispatcher<?> target, EventType<E> type, EventListener<? super E> listener) {
        // Removing from a key that was never registered does nothing, and no script is run, so
        // page script keeps forwarding events for this key.
        Registration registration = registrations.get(target.getJsRef() + "#" + type.getName());
        if (registration != null) {
            registration.listeners.remove(listener);
        }
    }

    /**
     * The first registration for a target and type asks page script to forward those events.
     */
    private Registration getRegistration(InternalEventDispatcher<?> target, EventType<?> type) {
        String key = target.getJsRef() + "#" + type.getName();
        Registration registration = registrations.get(key);
        if (registration == null) {
            // The type must be an EventTypeImpl, since its createEvent builds the events; any
            // other EventType makes this cast throw.
            registration = new Registration(target, (EventTypeImpl<?>) type);
            registrations.put(key, registration);
            // For jsRef "valsafenCacheUtils.tasks" and type "addtask" this installs a listener
            // that calls valsafenEventDispatcher.dispatchEvent("valsafenCacheUtils.tasks",
            // 'addtask', JSON.stringify(event)).
            javaScript.execute(target.getJsRef() + ".addEventListener('" + type.getName() + "', function (event) { "
                    + JS_INTERFACE_NAME + ".dispatchEvent(" + JSONObject.quote(target.getJsRef()) + ", '" + type.getName()
                    + "', JSON.stringify(event)); });");
        }
        return registration;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    @SuppressWarnings("unchecked")
    public void dispatchEvent(String targetJsRef, String type, String eventJson) {
        // Rebuilds the key in the same jsRef#type form getRegistration uses; page script must send
        // the jsRef exactly as registered.
        Registration registration = registrations.get(targetJsRef + "#" + type);
        if (registration == null) {
            return;
        }
        ExceptionPrintingJSONObject data = new ExceptionPrintingJSONObject(eventJson);
        // Built once and shared, so processors and listeners all see the same event object.
        Event event = registration.type.createEvent(registration.target, data);
        // Copies are iterated so a handler may add or remove handlers during dispatch without a
        // ConcurrentModificationException; processors always run before any listener.
        for (EventProcessor processor : new ArrayList<>(registration.processors)) {
            processor.handle(event, data);
        }
        for (EventListener listener : new ArrayList<>(registration.listeners)) {
            listener.handle(event);
        }
    }

    /**
     * Target and type given with the first registration for a key, plus the handlers added for it
     * later, in the order they were added.
     */
    private static class Registration {
        final InternalEventDispatcher<?> target;
        final EventTypeImpl<?> type;
        final List<EventProcessor<?>> processors = new ArrayList<>();
        final List<EventListener<?>> listeners = new ArrayList<>();

        Registration(InternalEventDispatcher<?> target, EventTypeImpl<?> type) {
            this.target = target;
            this.type = type;
        }
    }
}
