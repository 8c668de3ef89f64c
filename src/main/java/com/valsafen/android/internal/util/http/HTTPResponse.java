/*
 * Holds the response fields page script receives and serialises them with the shared serializer,
 * nulls included. The error responses built here carry status 400 or 500, the message as status
 * text, no headers, and a null url and body.
 */
package com.valsafen.android.internal.util.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.valsafen.android.internal.player.ValsaFenSerializer;

import java.util.HashMap;
import java.util.Map;

/**
 * The response page script receives; the body is JSON or null.
 */
public class HTTPResponse {
    private final int status;
    private final String statusText;
    private final Map<String, String> headers;
    private final String url;
    private final JsonElement body;

    HTTPResponse(int status, String statusText, Map<String, String> headers, String url, String body) {
        this.status = status;
        this.statusText = statusText;
        this.headers = headers;
        this.url = url;
        // The text is parsed into a JSON tree so it is embedded as JSON rather than as a quoted
        // string; a null body stays null.
        this.body = body == null ? null : JsonParser.parseString(body);
    }

    public static HTTPResponse createClientError(String message) {
        return new HTTPResponse(400, message, new HashMap<String, String>(), null, null);
    }

    public static HTTPResponse createServerError(String message) {
        return new HTTPResponse(500, message, new HashMap<String, String>(), null, null);
    }

    public String toJson() {
        return ValsaFenSerializer.toJson(this);
    }
}
