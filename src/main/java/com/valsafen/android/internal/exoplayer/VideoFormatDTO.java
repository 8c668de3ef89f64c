/*
 * Turns a video quality that page script describes into a player Format. The container is MP4, the
 * sample MIME type comes from the codecs string, and bitrate, size and frame rate are copied as
 * given.
 */
package com.valsafen.android.internal.exoplayer;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.MimeTypes;

/**
 * A video quality as page script describes it in JSON, e.g.
 * {"codecs":"avc1.42c00a","bitrate":10384,"width":32,"height":32,"frameRate":10}.
 */
public class VideoFormatDTO {
    private String codecs;
    private int bitrate;
    private int width;
    private int height;
    private float frameRate;

    /**
     * For example, "avc1.42c00a" gives H.264 ("video/avc").
     */
    public Format toExoFormat(String id) {
        return new Format.Builder()
                .setId(id)
                .setContainerMimeType(MimeTypes.VIDEO_MP4)
                .setSampleMimeType(MimeTypes.getVideoMediaMimeType(codecs))
                .setCodecs(codecs)
                .setAverageBitrate(bitrate)
                .setWidth(width)
                .setHeight(height)
                .setFrameRate(frameRate)
                .build();
    }
}
