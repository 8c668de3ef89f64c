/*
 * Builds the Widevine license callback for Irdeto. The configuration JSON is parsed, and
 * contentId, then keyId and the session token when set, are appended to the license URL as query
 * parameters. The finished URL goes to the shared HTTP callback with a null user agent.
 */
package com.valsafen.android.internal.exoplayer.drm;

import android.net.Uri;

import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.valsafen.android.api.source.drm.preintegration.DRMPreIntegrationConfiguration;

/**
 * Irdeto Control: the content and the viewer's session travel as query parameters of the license
 * URL: contentId, keyId and the session token as ls_session.
 */
public class IrdetoWidevineDrmCallback {
    public static MediaDrmCallback createIrdetoWidevineDrmCallback(String configJson) {
        DRMPreIntegrationConfiguration config = WidevineDrmCallback.parse(configJson);
        Uri.Builder url = Uri.parse(config.getLicenseAcquisitionURL()).buildUpon()
                .appendQueryParameter("contentId", config.getContentId());
        // An unset keyId or session is left out of the URL. For example, contentId c with
        // sessionId s and no keyId gives /ir?contentId=c&ls_session=s.
        if (config.getKeyId() != null) {
            url.appendQueryParameter("keyId", config.getKeyId());
        }
        if (config.getSessionId() != null) {
            url.appendQueryParameter("ls_session", config.getSessionId());
        }
        return WidevineDrmCallback.createHttpCallback(config, url.build().toString(), null);
    }
}
