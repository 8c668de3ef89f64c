/*
 * Releases a stored offline DRM license in the background and reverses LicenseCachingTask: the key
 * set id it takes is the Base64 text that task reported. It builds the same kind of license
 * request callback and OfflineLicenseHelper for the DRM scheme named by uuidString, then releases
 * the helper afterwards.
 */
package com.valsafen.android.internal.cache;

import android.os.AsyncTask;
import android.util.Base64;

import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.drm.OfflineLicenseHelper;
import com.valsafen.android.internal.exoplayer.drm.MediaDrmCallbackHelper;

import java.util.HashMap;
import java.util.UUID;

public class LicenseEvictTask extends AsyncTask<Void, Void, Boolean> {

    private final String drmConfigJson;
    private final String uuidString;
    private final String base64OfflineLicenseKeySetId;
    private final String userAgent;

    LicenseEvictTask(String drmConfigJson, String uuidString, String base64OfflineLicenseKeySetId, String userAgent) {
        this.drmConfigJson = drmConfigJson;
        this.uuidString = uuidString;
        this.base64OfflineLicenseKeySetId = base64OfflineLicenseKeySetId;
        this.userAgent = userAgent;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            MediaDrmCallback mediaDrmCallback = MediaDrmCallbackHelper.createMediaDrmCallback(drmConfigJson, userAgent);

            UUID uuid = UUID.fromString(uuidString);
            OfflineLicenseHelper offlineLicenseHelper = new OfflineLicenseHelper(uuid, FrameworkMediaDrm.DEFAULT_PROVIDER, mediaDrmCallback, new HashMap<>(), new DrmSessionEventListener.EventDispatcher());
            try {
                // Decodes the Base64 key set id back into the raw bytes the helper returned when
                // the license was cached.
                offlineLicenseHelper.releaseLicense(Base64.decode(base64OfflineLicenseKeySetId, Base64.DEFAULT));
            } finally {
                offlineLicenseHelper.release();
            }
        } catch (Exception e) {
            // A failed license release is ignored.
        }

        // The result is true whether or not the release succeeded.
        return true;
    }
}
