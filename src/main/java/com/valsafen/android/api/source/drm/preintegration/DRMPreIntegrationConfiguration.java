package com.valsafen.android.api.source.drm.preintegration;

import com.google.gson.annotations.SerializedName;

public class DRMPreIntegrationConfiguration {
    private Integration integration;

    public Integration getIntegration() {
        return integration;
    }

    public enum Integration {
        @SerializedName("drmtoday")
        DRMTODAY,
        @SerializedName("irdeto")
        IRDETO,
        @SerializedName("titanium")
        TITANIUM
    }
}
