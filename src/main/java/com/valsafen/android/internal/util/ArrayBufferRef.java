/*
 * Serialises its url and byte length through the shared serializer, so page script receives an
 * object with url and length members.
 */
package com.valsafen.android.internal.util;

import com.valsafen.android.internal.player.ValsaFenSerializer;

/**
 * Points page script at a file that holds an array buffer's bytes.
 */
public class ArrayBufferRef {
    private final String url;
    private final int length;

    public ArrayBufferRef(String url, int length) {
        this.url = url;
        this.length = length;
    }

    public String toJson() {
        return ValsaFenSerializer.toJson(this);
    }
}
