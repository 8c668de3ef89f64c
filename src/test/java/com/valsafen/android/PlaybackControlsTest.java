/*
 * Tests the bridge's controls and event forwarding against ExoPlayer sources fed straight into the
 * bridge's own player. That player is taken from the bridge's private "player" field by reflection
 * before each test, so media can be prepared without the media-source path. RecordingWebView keeps
 * every evaluated script, and the forwarding test checks events in order against that list.
 * Because the list is static and outlives each WebView, findPlayer clears it first. The last test
 * checks that views are attached to and detached from the container on the main looper.
 */
package com.valsafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.SurfaceView;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SilenceMediaSource;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.valsafen.android.internal.exoplayer.bridge.ExoPlayerBridge;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays ExoPlayer's own silence source on the bridge's player; Robolectric's AudioTrack stands in
 * for the device.
 */
@Config(shadows = PlaybackControlsTest.RecordingWebView.class)
public class PlaybackControlsTest extends PlayerTestBase {
    /**
     * The bridge under test, taken from the WebView's registered "valsafenExoPlayer" object.
     */
    private ExoPlayerBridge bridge;
    /**
     * The bridge's internal player; renaming the "player" field makes findPlayer fail with
     * NoSuchFieldException.
     */
    private SimpleExoPlayer exo;

    /** Records every script, as ShadowWebView keeps only the last. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static and therefore shared by every WebView and every test; findPlayer clears it before
         * each one.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // Calling super keeps the shadow's last-script record, which lastScript in the base
            // class reads.
            super.evaluateJavascript(script, callback);
        }
    }

    @Before
    public void findPlayer() throws Exception {
        RecordingWebView.scripts.clear();
        bridge = jsObject("valsafenExoPlayer");
        final Field field = ExoPlayerBridge.class.getDeclaredField("player");
        field.setAccessible(true);
        exo = (SimpleExoPlayer) field.get(bridge);
    }

    /**
     * Preparing returns at once, and the player reaches STATE_READY on its own looper, so callers
     * wait with runUntil.
     */
    private void prepare(MediaSource source) {
        exo.setMediaSource(source);
        exo.prepare();
    }

    @Test
    public void controlsChangeThePlayerAndRateZeroHoldsPlayback() throws Exception {
        // With no source prepared, the duration reads as 0.
        assertEquals(0, bridge.getDuration());
        // The silence duration is in microseconds: 2_000_000 µs reads back as 2000 ms.
        prepare(new SilenceMediaSource(2_000_000));
        runUntil(() -> exo.getPlaybackState() == Player.STATE_READY);
        assertEquals(2000, bridge.getDuration());
        bridge.setVolume(0.5f);
        assertEquals(0.5f, bridge.getVolume(), 0);
        bridge.seek(1500);
        // The seek position is reported at once, but the player buffers again, so the test waits
        // for READY before going on.
        assertEquals(1500, bridge.getCurrentTimeInMs());
        runUntil(() -> exo.getPlaybackState() == Player.STATE_READY);

        // Rate 0 while paused gives back paused.
        bridge.setPlaybackRate(0);
        bridge.setPlaybackRate(1);
        assertFalse(bridge.isPlaying());
        bridge.play();
        assertTrue(bridge.isPlaying());
        // Rate 0 while playing stops playback and holds it.
        bridge.setPlaybackRate(0);
        assertFalse(bridge.isPlaying());
        // Play while held is only remembered.
        bridge.play();
        assertFalse(bridge.isPlaying());
        // A nonzero rate ends the hold, resumes the play that was requested during it, and sets
        // ExoPlayer's speed to that rate.
        bridge.setPlaybackRate(2);
        assertTrue(bridge.isPlaying());
        assertEquals(2f, exo.getPlaybackParameters().speed, 0);
        bridge.pause();
        assertFalse(bridge.isPlaying());

        bridge.play();
        // Playback runs from 1500 ms to the end of the 2 s source.
        runUntil(bridge::isEnded);
    }

    @Test
    public void forwardsEventsUntilStopped() throws Exception {
        prepare(new SilenceMediaSource(1_000_000));
        runUntil(() -> exo.getPlaybackState() == Player.STATE_READY);
        // Events go to page script only from this call on, tagged with listener id 7.
        bridge.startForwardingEvents(7);
        bridge.play();
        bridge.pause();
        bridge.seek(500);
        // Play, pause and seeked make the first three scripts; the test also waits for READY so
        // that the next play starts from a loaded state.
        runUntil(() -> RecordingWebView.scripts.size() == 3 && exo.getPlaybackState() == Player.STATE_READY);
        bridge.play();
        runUntil(bridge::isEnded);
        // A file that is not there fails the source; buffering and idle with play requested are pauses.
        prepare(new ProgressiveMediaSource.Factory(FileDataSource::new)
                .createMediaSource(MediaItem.fromUri(Uri.fromFile(new File("/no/such/file.mp4")))));
        runUntil(() -> RecordingWebView.scripts.size() == 8);

        // The escaped quotes in the error entry match the start of an event whose data begins with
        // "Source".
        final String[] types = {"play", "pause", "seeked", "play", "ended", "pause", "error\",\"data\":\"Source", "pause"};
        for (int i = 0; i < types.length; i++) {
            // Event JSON reaches the script as an escaped string, so backslashes are stripped
            // before the prefix is compared.
            assertTrue(RecordingWebView.scripts.get(i).replace("\\", "")
                    .startsWith("valsafenExoPlayerUtils.exoJSListenerHandler.handle(7, \"{\"type\":\"" + types[i]));
        }

        bridge.stopForwardingEvents();
        prepare(new SilenceMediaSource(1_000_000));
        bridge.play();
        runUntil(bridge::isEnded);
        // After stopForwardingEvents, a full play through to the end adds no scripts; the count
        // stays at the 8 from before.
        assertEquals(8, RecordingWebView.scripts.size());
    }

    @Test
    public void prepareMediaSourceAddsTheSurfaceAndTextViewAndResetRemovesThem() {
        bridge.prepareMediaSource();
        // The views are added by work posted to the main looper, so they exist only after idle;
        // the surface is at index 0 and the text view at index 1.
        idle();
        assertTrue(container.getChildAt(0) instanceof SurfaceView);
        assertTrue(container.getChildAt(1) instanceof TextView);

        // A new source right after reset, before its removal ran, gets a new surface.
        bridge.reset();
        bridge.prepareMediaSource();
        idle();
        assertTrue(container.getChildAt(0) instanceof SurfaceView);

        bridge.reset();
        idle();
        // Reset removes both views once the main looper has run.
        assertEquals(0, container.getChildCount());
    }
}
