/*
 * Shares one Gson instance that writes null fields, so every member stays present in the JSON,
 * with null where unset.
 */
package com.valsafen.android.internal.player;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The one Gson setup for the JSON that goes to page script.
 */
public final class ValsaFenSerializer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private ValsaFenSerializer() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
