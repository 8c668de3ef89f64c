/*
 * Exposes segment caching to JavaScript through bridge methods that both the WebView and the
 * org.xwalk bridge can call. fetchAndCache starts a SegmentCachingTask that writes into a segment
 * directory under storageDirPath and answers through the shared callback handler. remove deletes a
 * cached file, but only one whose path resolves inside that directory.
 */
package com.valsafen.android.internal.cache;

import android.webkit.JavascriptInterface;

import com.valsafen.android.internal.cast.chromecast.bridge.JavaScriptCallbackHandler;
import com.valsafen.android.internal.util.FileUtil;
import com.valsafen.android.internal.util.JavaScript;

import java.io.File;
import java.io.IOException;

public class SegmentDownloadHelper {

    private static final String TAG = "SegmentDownloadHelper";

    protected final JavaScriptCallbackHandler callbackHandler;
    private final File downloadedFilesDirPath;
    protected final String userAgent;

    public SegmentDownloadHelper(JavaScript javaScript, String storageDirPath) {
        this.callbackHandler = createCallbackHandler(javaScript, "valsafenSegmentDownloaderUtils.segmentDownloaderCallbackHandler");
        // getFilesDirectory is called during construction, so an override must not depend on
        // subclass fields.
        this.downloadedFilesDirPath = new File(storageDirPath, getFilesDirectory());
        this.userAgent = javaScript.getUserAgentString();
    }

    protected JavaScriptCallbackHandler createCallbackHandler(JavaScript javaScript, String handlerRef) {
        return new JavaScriptCallbackHandler(javaScript, handlerRef);
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public boolean remove(String filePath) {
        if (!isInsideFilesDirectory(filePath)) {
            return false;
        }
        return FileUtil.deleteFile(filePath);
    }

    private boolean isInsideFilesDirectory(String filePath) {
        if (filePath == null) {
            return false;
        }
        String path = filePath.startsWith("file://") ? filePath.substring("file://".length()) : filePath;
        try {
            // Canonical paths resolve .. and symbolic links, and the trailing separator stops a
            // sibling such as online2 from passing. With base /s/online/, the path /s/online/abc
            // passes, while /s/online/../x resolves to /s/x and fails.
            String basePath = downloadedFilesDirPath.getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void fetchAndCache(String jsonRequest, int callbackId) {
        SegmentCachingTask segmentCachingTask = new SegmentCachingTask(jsonRequest, callbackId, downloadedFilesDirPath, callbackHandler);
        // Returns at once, and the result reaches JavaScript later through callbackId.
        segmentCachingTask.execute();
    }

    protected String getFilesDirectory() {
        return "theostorage/segments/online/";
    }

}
