/*
 * Adds license work to segment downloading and keeps its files in the offline folder.
 */
package com.valsafen.android.internal.cache;

import android.webkit.JavascriptInterface;

import com.valsafen.android.internal.util.JavaScript;

/**
 * Fetches segments for offline playback and caches and evicts their DRM licenses.
 */
public class OfflineSegmentDownloadHelper extends SegmentDownloadHelper {

    public OfflineSegmentDownloadHelper(JavaScript javaScript, String storageDirPath) {
        super(javaScript, storageDirPath);
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void cacheLicense(String drmConfigJson, String contentProtectionJson, int callbackId) {
        // Caching runs as a LicenseCachingTask, which gets the callback id so its answer can reach
        // page script through the inherited callbackHandler.
        new LicenseCachingTask(drmConfigJson, contentProtectionJson, callbackId, callbackHandler, userAgent).execute();
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void evictLicense(String drmConfigJson, String uuid, String base64OfflineLicenseKeySetId) {
        // No callback id is passed, so page script gets no answer when eviction finishes.
        new LicenseEvictTask(drmConfigJson, uuid, base64OfflineLicenseKeySetId, userAgent).execute();
    }

    @Override
    protected String getFilesDirectory() {
        // Replaces the base class's folder so offline segments are kept apart from online ones.
        return "theostorage/segments/offline/";
    }
}
