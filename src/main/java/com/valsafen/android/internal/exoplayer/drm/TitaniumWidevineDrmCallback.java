/*
 * Turns Widevine key requests into the Titanium envelope format. The constructor builds a
 * registration object once, from the parsed configuration and the device's build fields. Each key
 * request wraps that object with the DRM request in Base64 JSON, posts it through the shared HTTP
 * callback and unpacks the license from the JSON reply. Provision requests pass straight through
 * to the same HTTP callback.
 */
package com.valsafen.android.internal.exoplayer.drm;

import android.os.Build;
import android.util.Base64;

import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallbackException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valsafen.android.api.source.drm.preintegration.DRMPreIntegrationConfiguration;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Titanium: the key request travels as Base64 JSON that wraps the request (Payload) with the
 * account's registration (LatensRegistration); the license comes back Base64 in "license".
 */
public class TitaniumWidevineDrmCallback implements MediaDrmCallback {
    /**
     * Filled once in the constructor and added by reference to every request's envelope; nothing
     * changes it afterwards.
     */
    private final JsonObject registration = new JsonObject();
    private final HttpMediaDrmCallback httpCallback;

    private TitaniumWidevineDrmCallback(DRMPreIntegrationConfiguration config) {
        // Built with the configured URL and headers but a null user agent.
        httpCallback = WidevineDrmCallback.createHttpCallback(config, config.getLicenseAcquisitionURL(), null);
        registration.addProperty("CustomerName", config.getCustomerName());
        registration.addProperty("AccountName", config.getAccountName());
        registration.addProperty("PortalId", config.getPortalId());
        registration.addProperty("FriendlyName", config.getFriendlyName());
        JsonObject deviceInfo = new JsonObject();
        deviceInfo.addProperty("FormatVersion", "1");
        deviceInfo.addProperty("DeviceType", "Android");
        deviceInfo.addProperty("OSType", "Android");
        deviceInfo.addProperty("OSVersion", Build.VERSION.RELEASE);
        deviceInfo.addProperty("DRMProvider", "Google");
        deviceInfo.addProperty("DRMType", "Widevine");
        deviceInfo.addProperty("DeviceVendor", Build.MANUFACTURER);
        deviceInfo.addProperty("DeviceModel", Build.MODEL);
        registration.add("DeviceInfo", deviceInfo);
    }

    public static MediaDrmCallback createTitaniumWidevineDrmCallback(String configJson) {
        return new TitaniumWidevineDrmCallback(WidevineDrmCallback.parse(configJson));
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws MediaDrmCallbackException {
        return httpCallback.executeProvisionRequest(uuid, request);
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws MediaDrmCallbackException {
        JsonObject wrapper = new JsonObject();
        wrapper.add("LatensRegistration", registration);
        // The DRM request bytes become a Base64 string inside the JSON, and the whole JSON text is
        // then Base64-encoded again. So the posted body is Base64 of UTF-8 JSON; NO_WRAP keeps
        // both encodings free of line breaks.
        wrapper.addProperty("Payload", Base64.encodeToString(request.getData(), Base64.NO_WRAP));
        byte[] body = Base64.encode(wrapper.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // The new KeyRequest carries the envelope and keeps the module's URL, but the HTTP
        // callback was built to prefer the configured license URL.
        byte[] response = httpCallback.executeKeyRequest(uuid, new ExoMediaDrm.KeyRequest(body, request.getLicenseServerUrl()));
        // The reply is read as UTF-8 JSON, and its license member holds the key response in
        // Base64, which is decoded before it goes back to the DRM module.
        String license = JsonParser.parseString(new String(response, StandardCharsets.UTF_8)).getAsJsonObject().get("license").getAsString();
        return Base64.decode(license, Base64.DEFAULT);
    }
}
