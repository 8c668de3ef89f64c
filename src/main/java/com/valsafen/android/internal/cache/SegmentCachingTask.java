/*
 * Fetches one media segment over HTTP on a background thread, streams the body into a new file
 * under the documents directory and reports back to JavaScript. doInBackground parses the JSON
 * request and calls fetchAndCache, and onPostExecute then sends the response JSON on the main
 * thread to the callback registered under callbackId. A successful response carries a file
 * reference instead of the body bytes.
 */
package com.valsafen.android.internal.cache;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.valsafen.android.internal.cast.chromecast.bridge.JavaScriptCallbackHandler;
import com.valsafen.android.internal.util.ArrayBufferRef;
import com.valsafen.android.internal.util.StreamUtils;
import com.valsafen.android.internal.util.http.HTTPRequest;
import com.valsafen.android.internal.util.http.HTTPResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class SegmentCachingTask extends AsyncTask<Void, Void, HTTPResponse> {

    private final File documentsDirPath;
    private int callbackId;
    private final String jsonRequest;
    private final JavaScriptCallbackHandler callbackHandler;

    SegmentCachingTask(String jsonRequest, int callbackId, File documentsDirPath, JavaScriptCallbackHandler callbackHandler) {
        this.jsonRequest = jsonRequest;
        this.callbackId = callbackId;
        this.documentsDirPath = documentsDirPath;
        this.callbackHandler = callbackHandler;
    }

    @Override
    protected HTTPResponse doInBackground(Void... voids) {
        try {
            HTTPRequest request = HTTPRequest.parse(jsonRequest);
            return fetchAndCache(request);
        } catch (Exception e) {
            // A request that cannot be parsed is reported as a client error, and no file is
            // created.
            return HTTPResponse.createClientError(e.getMessage());
        }
    }

    @Override
    protected void onPostExecute(HTTPResponse response) {
        callbackHandler.handle(callbackId, response.toJson());
    }

    @NonNull
    private HTTPResponse fetchAndCache(HTTPRequest request) {
        File filePath;
        FileOutputStream filePathStream = null;

        try {
            // Create file
            filePath = createFile();
            filePathStream = new FileOutputStream(filePath);
            filePathStream.write(new byte[0]);
        } catch (Exception e) {
            if (filePathStream != null) {
                StreamUtils.closeQuietly(filePathStream);
            }
            return HTTPResponse.createServerError(e.toString());
        }

        try {
            // Execute http request
            request.open();
            request.receive(filePathStream);

            // Link file to response
            ArrayBufferRef arrayBufferRef = new ArrayBufferRef("file://" + filePath.getAbsolutePath(), (int)filePath.length());
            return request.createResponse(arrayBufferRef.toJson());

        } catch (IOException e) {
            // Send null path to indicate that the fetch failed; the unreported file is removed.
            filePath.delete();
            return request.createResponse(null);
        } catch (Exception e) {
            filePath.delete();
            return HTTPResponse.createServerError(e.toString());   // Unexpected error
        } finally {
            // The stream and the request are closed on every path, after the response has been
            // built.
            StreamUtils.closeQuietly(filePathStream);
            if (request != null) {
                request.close();
            }
        }
    }

    private File createFile() throws FileNotFoundException {
        // Random UUID names keep concurrent downloads in the same directory from colliding, and
        // the directory is created on first use.
        String fileId = generateId();
        File fileRef = new File(documentsDirPath, fileId);
        fileRef.getParentFile().mkdirs();
        return fileRef;
    }

    private String generateId() {
        return UUID.randomUUID().toString();
    }

}
