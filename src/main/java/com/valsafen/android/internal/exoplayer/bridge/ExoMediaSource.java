/*
 * Exposes one TheoMediaSource to JavaScript. Before prepare, script adds video and audio source
 * buffers. Each one parses a JSON array of format DTOs into ExoPlayer Formats, wraps them in a
 * TrackGroup and a TrackWrapper registered with the player's track selector, adds the wrapper to
 * the media source, and returns an ExoSourceBuffer. prepare installs a callback that notifies
 * script and sets the duration once the sample streams are initialised, then hands the source to
 * the player. unload tears down every buffer and releases the source.
 */
package com.valsafen.android.internal.exoplayer.bridge;

import android.webkit.JavascriptInterface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.gson.Gson;
import com.valsafen.android.internal.cast.chromecast.bridge.JavaScriptCallbackHandler;
import com.valsafen.android.internal.exoplayer.AudioFormatDTO;
import com.valsafen.android.internal.exoplayer.TheoCallbackHandler;
import com.valsafen.android.internal.exoplayer.TheoExoPlayer;
import com.valsafen.android.internal.exoplayer.TheoMediaSource;
import com.valsafen.android.internal.exoplayer.TrackWrapper;
import com.valsafen.android.internal.exoplayer.VideoFormatDTO;
import com.valsafen.android.internal.exoplayer.util.Assert;

import java.util.ArrayList;
import java.util.List;

public class ExoMediaSource {
    private final TheoMediaSource mediaSource;
    private final TheoExoPlayer player;
    /**
     * Keeps every buffer handed to script so that unload can reach each one.
     */
    private final List<ExoSourceBuffer> sourceBuffers;

    private JavaScriptCallbackHandler exoJSCallbackHandler;
    /**
     * Set once by prepare and never cleared, even by unload. After prepare, no buffer can be added
     * and prepare cannot run again without failing its assertion.
     */
    private boolean prepared;

    ExoMediaSource(final TheoMediaSource mediaSource, final TheoExoPlayer player, JavaScriptCallbackHandler exoJSCallbackHandler) {
        this.mediaSource = mediaSource;
        this.player = player;
        this.exoJSCallbackHandler = exoJSCallbackHandler;
        this.sourceBuffers = new ArrayList<>(2);
        this.prepared = false;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public ExoSourceBuffer addVideoSourceBuffer(String sbId, String sbFormatsJson) {
        Assert.expression(!this.prepared, "Unexpected state 'prepared'");
        // Array order is kept. For example, a JSON array with three entries gives three Formats,
        // and index i of the TrackGroup is entry i, each tagged with sbId.
        final Format[] sbFormats = createVideoFormats(sbId, sbFormatsJson);
        final TrackWrapper sourceBuffer = createVideoSourceBuffer(sbId, sbFormats);
        final ExoSourceBuffer exoSourceBuffer = new ExoSourceBuffer(sourceBuffer, mediaSource);

        // The wrapper has already registered itself with the track selector in its constructor, so
        // here it only joins the media source.
        this.mediaSource.addTrack(sourceBuffer);
        this.sourceBuffers.add(exoSourceBuffer);

        return exoSourceBuffer;
    }

    private Format[] createVideoFormats(String sbId, String sbFormatsJson) {
        final Gson gson = new Gson();
        final VideoFormatDTO[] theoFormats = gson.fromJson(sbFormatsJson, VideoFormatDTO[].class);

        final Format[] exoFormats = new Format[theoFormats.length];

        for (int i = 0; i < exoFormats.length; ++i) {
            exoFormats[i] = theoFormats[i].toExoFormat(sbId);
        }

        return exoFormats;
    }

    private TrackWrapper createVideoSourceBuffer(String sourceBufferId, Format[] formats) {
        final TrackGroup trackGroup = new TrackGroup(formats);
        return new TrackWrapper(sourceBufferId, C.TRACK_TYPE_VIDEO, trackGroup, player.getTrackSelector());
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public ExoSourceBuffer addAudioSourceBuffer(String sbId, String sbFormatsJson) {
        Assert.expression(!this.prepared, "Unexpected state 'prepared'");
        final Format[] sbFormats = createAudioFormats(sbId, sbFormatsJson);
        final TrackWrapper sourceBuffer = createAudioSourceBuffer(sbId, sbFormats);
        final ExoSourceBuffer exoSourceBuffer = new ExoSourceBuffer(sourceBuffer, mediaSource);

        this.mediaSource.addTrack(sourceBuffer);
        this.sourceBuffers.add(exoSourceBuffer);

        return exoSourceBuffer;
    }

    private Format[] createAudioFormats(String sbId, String sbFormatsJson) {
        final Gson gson = new Gson();
        final AudioFormatDTO[] theoFormats = gson.fromJson(sbFormatsJson, AudioFormatDTO[].class);
        final Format[] exoFormats = new Format[theoFormats.length];

        for (int i = 0; i < exoFormats.length; ++i) {
            exoFormats[i] = theoFormats[i].toExoFormat(sbId);
        }

        return exoFormats;
    }

    private TrackWrapper createAudioSourceBuffer(String sourceBufferId, Format[] formats) {
        final TrackGroup trackGroup = new TrackGroup(formats);
        return new TrackWrapper(sourceBufferId, C.TRACK_TYPE_AUDIO, trackGroup, player.getTrackSelector());
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void prepare(final long durationUs, final int callbackId) {
        Assert.expression(!this.prepared, "Unexpected state 'prepared'");

        this.prepared = true;
        // The callback fires after the player has prepared the source. Script is notified through
        // callbackId first, and then the duration given to prepare is applied.
        this.mediaSource.setCallbackHandler(new TheoCallbackHandler() {
            @Override
            public void onSampleStreamsInitialised() {
                exoJSCallbackHandler.handle(callbackId);
                mediaSource.setDuration(durationUs);
            }
        });
        this.player.prepare(this.mediaSource, false, true);
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void unload() {
        // Each buffer is unloaded before the media source is released. The list is then cleared,
        // but prepared stays true.
        for (ExoSourceBuffer sb : this.sourceBuffers) {
            sb.unload();
        }

        this.mediaSource.releaseSource();
        this.sourceBuffers.clear();
    }
}
