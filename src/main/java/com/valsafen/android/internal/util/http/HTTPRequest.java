/*
 * Carries a page script HTTP request through one connection. parse builds and checks the request,
 * open connects and sends the headers and body, and receive copies the response body out.
 * createResponse reads the status and headers into an HTTPResponse, and close disconnects. open
 * must come before receive, while createResponse also works with no connection and reports status
 * 0.
 */
package com.valsafen.android.internal.util.http;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A request as page script sends it: url, method, headers and an optional body.
 */
public class HTTPRequest {
    private String url;
    /**
     * These initial values stay when the JSON leaves method or headers out.
     */
    private String method = "GET";
    private Map<String, String> headers = new HashMap<>();
    private String body;
    /**
     * transient keeps the connection out of Gson's parsing and output.
     */
    private transient HttpURLConnection connection;

    public static HTTPRequest parse(String json) {
        HTTPRequest request = new Gson().fromJson(json, HTTPRequest.class);
        if (request == null || request.url == null) {
            throw new IllegalArgumentException("Request without url: " + json);
        }
        return request;
    }

    public void open() throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                // The body is written as UTF-8 text, and the stream is closed once it is written.
                out.write(body.getBytes("UTF-8"));
            }
        }
    }

    /**
     * Streams the response body into out; a failed fetch or an error status throws.
     */
    public void receive(OutputStream out) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            // Copies up to 8192 bytes at a time until read returns -1 at the end of the stream.
            for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                out.write(buffer, 0, read);
            }
        }
    }

    public HTTPResponse createResponse(String body) {
        int status = 0;
        String statusText = "";
        Map<String, String> responseHeaders = new HashMap<>();
        try {
            if (connection != null) {
                status = connection.getResponseCode();
                statusText = connection.getResponseMessage();
                for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                    if (header.getKey() != null) {
                        // Repeated headers are joined with a comma and a space, as with two
                        // Set-Cookie values. The null key holds the status line and is skipped.
                        responseHeaders.put(header.getKey(), String.join(", ", header.getValue()));
                    }
                }
            }
        } catch (IOException e) {
            // No response arrived: status 0, as for a network error.
        }
        // Reports the URL the request was made with.
        return new HTTPResponse(status, statusText, responseHeaders, url, body);
    }

    public void close() {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
