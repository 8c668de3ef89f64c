/*
 * Tests the segment downloader against a local HTTP server on a free loopback port. The server
 * answers any path with "bytes of <path>", except /missing, which gets a 404. fetch sends a
 * request through the downloader with a new callback id and waits for that id's callback script.
 * It then parses the callback's data as JSON with status and body. The tests cover files landing
 * in the online segments folder, removal being limited to that folder, and callbacks still
 * arriving for HTTP errors, refused connections and requests that are not JSON.
 */
package com.valsafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.valsafen.android.internal.cache.SegmentDownloadHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

public class SegmentDownloadTest extends PlayerTestBase {
    private HttpServer server;
    private SegmentDownloadHelper downloader;
    private int callbackId;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; url() reads it back from the server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("bytes of " + exchange.getRequestURI().getPath()).getBytes("UTF-8");
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        downloader = jsObject("valsafenSegmentDownloader");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private JSONObject fetch(String url) throws Exception {
        // A fresh id per call keeps waits apart; the ", " after the id in the awaited text stops
        // handle(1 from matching handle(11.
        int id = ++callbackId;
        // A null url sends text that is not JSON, to get the 400 answer.
        downloader.fetchAndCache(url == null ? "not json" : "{\"url\": \"" + url + "\", \"method\": \"GET\"}", id);
        return new JSONObject(callbackData(awaitScript(".segmentDownloaderCallbackHandler.handle(" + id + ", ")));
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void fetchedSegmentsLandAsFilesAndAreRemovedAgain() throws Exception {
        File onlineDir = new File(activity.getFilesDir(), "theostorage/segments/online");
        for (String path : new String[]{"/seg1.m4s", "/seg2.m4s"}) {
            JSONObject body = fetch(url(path)).getJSONObject("body");
            File file = new File(body.getString("url").substring("file://".length()));
            assertEquals(onlineDir, file.getParentFile());
            assertEquals("bytes of " + path, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            assertEquals(file.length(), body.getInt("length"));
        }
        File[] files = onlineDir.listFiles();
        // Two fetches leave two files, so each fetch gets a file of its own.
        assertEquals(2, files.length);

        assertTrue(downloader.remove("file://" + files[0].getAbsolutePath()));
        assertFalse(files[0].exists());

        File outside = new File(activity.getFilesDir(), "outside.bin");
        assertTrue(outside.createNewFile());
        assertFalse(downloader.remove(outside.getAbsolutePath()));
        // online/../../../ climbs past segments and theostorage to the files folder, so this names
        // outside.bin; it is refused just like the path without a scheme.
        assertFalse(downloader.remove("file://" + onlineDir + "/../../../outside.bin"));
        assertTrue(outside.exists());
    }

    @Test
    public void failedFetchesAndBadRequestsStillCallBack() throws Exception {
        JSONObject notFound = fetch(url("/missing"));
        assertEquals(404, notFound.getInt("status"));
        assertTrue(notFound.isNull("body"));

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            // The socket is closed on leaving the block, so nothing listens on this port and the
            // fetch's connection is refused.
            closedPort = socket.getLocalPort();
        }
        // A failed connection still calls back, with a null body.
        assertTrue(fetch("http://127.0.0.1:" + closedPort + "/seg").isNull("body"));

        assertEquals(400, fetch(null).getInt("status"));
    }
}
