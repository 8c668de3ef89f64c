/*
 * Downloads an offline DRM license on a background thread and hands its key set id, encoded as
 * Base64, back to a JavaScript callback. doInBackground builds the license request callback from
 * the DRM configuration JSON, takes the first scheme entry of the DASH content protection JSON and
 * asks ExoPlayer's OfflineLicenseHelper to fetch the license for that scheme. onPostExecute then
 * runs on the main thread and reports either the encoded id or an error under the same callback
 * id.
 */
package com.valsafen.android.internal.cache;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.drm.OfflineLicenseHelper;
import com.google.gson.Gson;
import com.valsafen.android.internal.cast.chromecast.bridge.JavaScriptCallbackHandler;
import com.valsafen.android.internal.exoplayer.drm.MediaDrmCallbackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class LicenseCachingTask extends AsyncTask<Void, Void, byte[]> {

    private static final String TAG = "LicenseCachingTask";
    private final String drmConfigJson;
    private final String contentProtectionJson;
    private final int callbackId;
    private final JavaScriptCallbackHandler callbackHandler;
    private final String userAgent;

    LicenseCachingTask(String drmConfigJson, String contentProtectionJson, int callbackId, JavaScriptCallbackHandler callbackHandler, String userAgent) {
        this.drmConfigJson = drmConfigJson;
        this.contentProtectionJson = contentProtectionJson;
        this.callbackId = callbackId;
        this.callbackHandler = callbackHandler;
        this.userAgent = userAgent;
    }

    @Override
    protected byte[] doInBackground(Void... voids) {
        try {
            MediaDrmCallback mediaDrmCallback = MediaDrmCallbackHelper.createMediaDrmCallback(drmConfigJson, userAgent);

            // Only the first scheme entry is used; an empty array throws and ends in the catch
            // below.
            DashContentProtection.SchemeData schemeData = new Gson().fromJson(contentProtectionJson, DashContentProtection.class).getSchemeDatas()[0];

            UUID uuid = UUID.fromString(schemeData.getUuid());
            OfflineLicenseHelper offlineLicenseHelper = new OfflineLicenseHelper(uuid, FrameworkMediaDrm.DEFAULT_PROVIDER, mediaDrmCallback, new HashMap<>(), new DrmSessionEventListener.EventDispatcher());

            List<DrmInitData.SchemeData> schemaDatas = new ArrayList<>();
            // The scheme data arrives as Base64 text and is decoded into the raw init data that
            // the helper needs.
            byte[] decodedData = Base64.decode(schemeData.getData(), Base64.DEFAULT);
            schemaDatas.add(new DrmInitData.SchemeData(uuid, schemeData.getMimeType(), decodedData));
            try {
                // A Format that carries only the DRM init data is enough for the helper, and the
                // helper is released whether or not the download succeeds.
                return offlineLicenseHelper.downloadLicense(new Format.Builder().setDrmInitData(new DrmInitData(schemaDatas)).build());
            } finally {
                offlineLicenseHelper.release();
            }
        } catch (Exception e) {
            // Any failure, including bad JSON or a malformed UUID, gives a null key set id.
            Log.d(TAG, "Failed to cache license");
            return null;
        }
    }

    @Override
    protected void onPostExecute(byte[] keySetId) {
        try {
            // A null keySetId from a failed download makes the encoding throw, which sends the
            // failure to the error callback.
            String base64offlineLicenseKeySetId = Base64.encodeToString(keySetId, Base64.DEFAULT);
            callbackHandler.handle(callbackId, base64offlineLicenseKeySetId);
        } catch (Exception e) {
            callbackHandler.error(callbackId, null, e.getMessage());
        }
    }
}
