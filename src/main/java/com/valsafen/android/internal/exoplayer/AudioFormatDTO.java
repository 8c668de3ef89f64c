/*
 * Builds a player Format from an audio quality that page script describes, with the sample MIME
 * type derived from the codecs string and the other fields copied as given.
 */
package com.valsafen.android.internal.exoplayer;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.MimeTypes;

/**
 * An audio quality as page script describes it in JSON, e.g.
 * {"codecs":"mp4a.40.2","bitrate":12000,"channelCount":1,"sampleRate":8000}.
 */
public class AudioFormatDTO {
    private String codecs;
    private int bitrate;
    private int channelCount;
    private int sampleRate;

    /**
     * The container is always audio MP4, which matches the fragmented MP4 extractor
     * TheoChunkSource uses. The sample type comes from the codecs string, so "mp4a.40.2" gives AAC
     * ("audio/mp4a-latm").
     */
    public Format toExoFormat(String id) {
        return new Format.Builder()
                .setId(id)
                .setContainerMimeType(MimeTypes.AUDIO_MP4)
                .setSampleMimeType(MimeTypes.getAudioMediaMimeType(codecs))
                .setCodecs(codecs)
                .setAverageBitrate(bitrate)
                .setChannelCount(channelCount)
                .setSampleRate(sampleRate)
                .build();
    }
}
