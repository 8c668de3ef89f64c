/*
 * Calls a page-script handler by evaluating a script string through JavaScript. The callback id
 * tells page script which request is answered, and every string argument is quoted as a JSON
 * string literal.
 */
package com.valsafen.android.internal.cast.chromecast.bridge;

import com.valsafen.android.internal.util.JavaScript;

import org.json.JSONObject;

/**
 * Calls back the page-script handler at handlerRef; data travels as a script string.
 */
public class JavaScriptCallbackHandler {
    private final JavaScript javaScript;
    private final String handlerRef;

    public JavaScriptCallbackHandler(JavaScript javaScript, String handlerRef) {
        this.javaScript = javaScript;
        this.handlerRef = handlerRef;
    }

    public void handle(int callbackId) {
        javaScript.execute(handlerRef + ".handle(" + callbackId + ")");
    }

    public void handle(int callbackId, String data) {
        // For handlerRef "h", id 5 and data abc the script is h.handle(5, "abc"); quote escapes
        // quotes and backslashes so the data stays one string argument.
        javaScript.execute(handlerRef + ".handle(" + callbackId + ", " + JSONObject.quote(data) + ")");
    }

    public void error(int callbackId, String code, String message) {
        // Answers the request with an error code and message instead of data, e.g. h.error(6,
        // "code", "message").
        javaScript.execute(handlerRef + ".error(" + callbackId + ", " + JSONObject.quote(code) + ", " + JSONObject.quote(message) + ")");
    }
}
