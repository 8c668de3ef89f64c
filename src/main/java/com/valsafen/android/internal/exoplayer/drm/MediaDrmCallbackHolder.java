/*
 * Forwards ExoPlayer's provision and key requests to whichever MediaDrmCallback was set last. This
 * lets one callback object stay in place while the configuration behind it is swapped between
 * sources. setCallbackHandler must be called before the first request arrives.
 */
package com.valsafen.android.internal.exoplayer.drm;

import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallbackException;

import java.util.UUID;

/**
 * Hands each request to the callback set last.
 */
public class MediaDrmCallbackHolder implements MediaDrmCallback {
    /**
     * volatile, so a handler set on one thread is seen by requests executed on another.
     */
    private volatile MediaDrmCallback callbackHandler;

    public void setCallbackHandler(MediaDrmCallback callbackHandler) {
        this.callbackHandler = callbackHandler;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws MediaDrmCallbackException {
        return callbackHandler.executeProvisionRequest(uuid, request);
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws MediaDrmCallbackException {
        return callbackHandler.executeKeyRequest(uuid, request);
    }
}
