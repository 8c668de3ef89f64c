/*
 * Every request is recorded before the method check, so a GET still shows in requests although it
 * gets 405 with no body. The license bytes are the request body's SHA-256 digest rather than a
 * real license.
 */
package com.valsafen.android.standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A stand-in for a DRM license server on 127.0.0.1: answers each key request POSTed to it with a
 * license derived from the request (the SHA-256 digest of its body) and records every request.
 */
public class LicenseServer implements AutoCloseable {
    public static class Request {
        public final String uri;
        public final Headers headers;
        public final byte[] body;

        Request(String uri, Headers headers, byte[] body) {
            this.uri = uri;
            this.headers = headers;
            this.body = body;
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public LicenseServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            requests.add(new Request(exchange.getRequestURI().toString(), exchange.getRequestHeaders(), body));
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                exchange.close();
                return;
            }
            byte[] license;
            try {
                license = MessageDigest.getInstance("SHA-256").digest(body);
            } catch (NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, license.length);
            exchange.getResponseBody().write(license);
            exchange.close();
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
