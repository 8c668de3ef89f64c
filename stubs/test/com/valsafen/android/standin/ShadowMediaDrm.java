/*
 * Session and key set ids are readable strings counted from one shared nextId. getKeyRequest
 * stores the key type per scope, and provideKeyResponse consumes it, so a response without a prior
 * request is denied.
 */
package com.valsafen.android.standin;

import android.media.DeniedByServerException;
import android.media.MediaDrm;
import android.util.Base64;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A stand-in for the device's DRM module (android.media.MediaDrm), which Robolectric lacks: a
 * Widevine-only module that opens sessions, makes key requests from the init data, takes licenses,
 * keeps offline licenses under key set ids and releases them again.
 */
@Implements(MediaDrm.class)
public class ShadowMediaDrm {
    private static final UUID WIDEVINE = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
    private static final AtomicInteger nextId = new AtomicInteger();
    /** Offline licenses kept on the device, by Base64 key set id; they outlive each MediaDrm. */
    public static final Map<String, byte[]> offlineLicenses = new ConcurrentHashMap<>();
    public static final List<String> releasedKeySetIds = new CopyOnWriteArrayList<>();
    /** The key type of the pending key request, by Base64 scope (session id or key set id). */
    private final Map<String, Integer> pendingKeyTypes = new ConcurrentHashMap<>();

    @Resetter
    public static void reset() {
        offlineLicenses.clear();
        releasedKeySetIds.clear();
    }

    private static String key(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    @Implementation
    protected static boolean isCryptoSchemeSupported(UUID uuid) {
        return WIDEVINE.equals(uuid);
    }

    @Implementation
    protected byte[] openSession() {
        return ("session-" + nextId.incrementAndGet()).getBytes();
    }

    @Implementation
    protected void closeSession(byte[] sessionId) {
        pendingKeyTypes.remove(key(sessionId));
    }

    @Implementation
    protected MediaDrm.KeyRequest getKeyRequest(byte[] scope, byte[] init, String mimeType, int keyType, HashMap<String, String> optionalParameters) {
        boolean release = keyType == MediaDrm.KEY_TYPE_RELEASE;
        if (release && !offlineLicenses.containsKey(key(scope))) {
            throw new IllegalStateException("Unknown key set id");
        }
        pendingKeyTypes.put(key(scope), keyType);
        MediaDrm.KeyRequest request = ReflectionHelpers.callConstructor(MediaDrm.KeyRequest.class);
        // A release request names the key set; the others carry the init data.
        ReflectionHelpers.setField(request, "mData", release ? scope : init);
        // The default URL is always empty, and the request data is the init data or key set id
        // unchanged, unlike a device module, which builds an opaque request.
        ReflectionHelpers.setField(request, "mDefaultUrl", "");
        ReflectionHelpers.setField(request, "mRequestType", release ? MediaDrm.KeyRequest.REQUEST_TYPE_RELEASE : MediaDrm.KeyRequest.REQUEST_TYPE_INITIAL);
        return request;
    }

    @Implementation
    protected byte[] provideKeyResponse(byte[] scope, byte[] response) throws DeniedByServerException {
        Integer keyType = pendingKeyTypes.remove(key(scope));
        if (keyType == null || response.length == 0) {
            throw new DeniedByServerException("No key request pending or empty license");
        }
        if (keyType == MediaDrm.KEY_TYPE_RELEASE) {
            offlineLicenses.remove(key(scope));
            releasedKeySetIds.add(key(scope));
            return new byte[0];
        }
        if (keyType == MediaDrm.KEY_TYPE_OFFLINE) {
            byte[] keySetId = ("keyset-" + nextId.incrementAndGet()).getBytes();
            offlineLicenses.put(key(keySetId), response);
            return keySetId;
        }
        return new byte[0];
    }

    @Implementation
    protected void restoreKeys(byte[] sessionId, byte[] keySetId) {
        if (!offlineLicenses.containsKey(key(keySetId))) {
            throw new IllegalStateException("Unknown key set id");
        }
    }
}
