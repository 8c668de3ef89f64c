/*
 * Holds the DRM fields page script sends, as plain values behind getters; only getIntegration does
 * any work, turning the integration name into an enum value.
 */
package com.valsafen.android.api.source.drm.preintegration;

import java.util.Locale;
import java.util.Map;

/**
 * The DRM configuration page script hands on: the license URL and headers, plus the fields of the
 * integration it names (DRMtoday: userId, sessionId, merchant, authToken; Irdeto: contentId, keyId,
 * sessionId; Titanium: customerName, accountName, portalId, friendlyName).
 */
public class DRMPreIntegrationConfiguration {
    // Read as a name so that an unknown integration fails instead of passing as plain Widevine.
    private String integration;
    private String licenseAcquisitionURL;
    private Map<String, String> headers;
    private String userId;
    private String sessionId;
    private String merchant;
    private String authToken;
    private String contentId;
    private String keyId;
    private String customerName;
    private String accountName;
    private String portalId;
    private String friendlyName;

    public Integration getIntegration() {
        // Upper-cases with Locale.ROOT so the result does not depend on the device locale:
        // "drmtoday" becomes DRMTODAY, a missing name gives null, and an unknown name such as
        // "other" makes valueOf throw IllegalArgumentException.
        return integration == null ? null : Integration.valueOf(integration.toUpperCase(Locale.ROOT));
    }

    public String getLicenseAcquisitionURL() {
        return licenseAcquisitionURL;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getUserId() {
        return userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getMerchant() {
        return merchant;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getContentId() {
        return contentId;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getPortalId() {
        return portalId;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public enum Integration {
        DRMTODAY,
        IRDETO,
        TITANIUM
    }
}
