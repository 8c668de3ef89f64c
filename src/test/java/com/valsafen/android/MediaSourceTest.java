/*
 * Exercises the bridge's media-source path from end to end. Six fixture segments are copied into
 * the folder the buffers read from, and a source with one video and one audio buffer is prepared.
 * The test waits for its ready callback, appends an init segment and two one-second segments per
 * track, and plays. It then checks range removal, that paths cannot leave the segments folder,
 * that reset and unload delete files, a hard format switch, and that unload leaves both the
 * buffers and the source unusable.
 */
package com.valsafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;


import com.valsafen.android.internal.exoplayer.bridge.ExoMediaSource;
import com.valsafen.android.internal.exoplayer.bridge.ExoPlayerBridge;
import com.valsafen.android.internal.exoplayer.bridge.ExoSourceBuffer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

public class MediaSourceTest extends PlayerTestBase {
    /**
     * Track formats are passed as a single JSON object to setActiveFormat and inside a one-element
     * JSON array to addVideoSourceBuffer and addAudioSourceBuffer; the 32 by 32 size is what
     * getVideoWidth is later checked against.
     */
    private static final String VIDEO = "{\"codecs\":\"avc1.42c00a\",\"bitrate\":10384,\"width\":32,\"height\":32,\"frameRate\":10}";
    private static final String AUDIO = "{\"codecs\":\"mp4a.40.2\",\"bitrate\":12000,\"channelCount\":1,\"sampleRate\":8000}";

    @Test
    public void playsAppendedSegments() throws Exception {
        // Device decoders stood in by Robolectric: each AAC frame decodes to 1024 silent samples.
        addDecoder("video/avc");
        addDecoder("audio/mp4a-latm");
        final File files = RuntimeEnvironment.getApplication().getFilesDir();
        // Buffer paths are relative to theostorage/segments, so "online/video-1.m4s" resolves to
        // this folder and "../../outside.m4s" resolves to the files folder itself.
        final File online = new File(files, "theostorage/segments/online");
        online.mkdirs();
        for (String name : new String[]{"video-init", "video-1", "video-2", "audio-init", "audio-1", "audio-2"}) {
            try (InputStream in = getClass().getResourceAsStream("/segments/" + name + ".m4s")) {
                Files.copy(in, new File(online, name + ".m4s").toPath());
            }
        }
        final ExoPlayerBridge bridge = jsObject("valsafenExoPlayer");
        final ExoMediaSource source = bridge.prepareMediaSource();
        final ExoSourceBuffer video = source.addVideoSourceBuffer("v", "[" + VIDEO + "]");
        final ExoSourceBuffer audio = source.addAudioSourceBuffer("a", "[" + AUDIO + "]");
        // The duration is in microseconds, so 2_000_000 becomes the 2000 ms that getDuration
        // returns below; 7 is the callback id that shows up as handle(7) in the script awaited on
        // the next line.
        source.prepare(2_000_000, 7);
        // Appending starts only once the ready callback has run.
        runUntil(() -> "valsafenExoPlayerUtils.exoJSCallbackHandler.handle(7)".equals(lastScript()));

        append(video, "video", VIDEO);
        append(audio, "audio", AUDIO);
        // Ranges are reported in seconds: the appends at 0 to 1_000_000 and 1_000_000 to 2_000_000
        // µs give 0.0 to 1.0 and 1.0 to 2.0.
        assertEquals("[{\"start\":0.0,\"end\":1.0},{\"start\":1.0,\"end\":2.0}]", video.buffered());
        bridge.play();
        runUntil(() -> bridge.getCurrentTimeInMs() > 500);
        assertTrue(bridge.isPlaying());
        assertEquals(2000, bridge.getDuration());
        assertEquals(32, bridge.getVideoWidth());

        // Removing 0 to 1_000_000 µs drops exactly the first range and leaves 1.0 to 2.0.
        video.remove(0, 1_000_000);
        assertEquals("[{\"start\":1.0,\"end\":2.0}]", video.buffered());
        // A path out of the segments folder is neither read nor deleted.
        final File outside = new File(files, "outside.m4s");
        outside.createNewFile();
        video.append("../../outside.m4s", 2_000_000, 3_000_000);
        video.reset();
        assertTrue(outside.exists());
        // Reset deletes the files the video buffer was given, while the file outside the segments
        // folder survives.
        assertFalse(new File(online, "video-2.m4s").exists());
        assertFalse(new File(online, "video-init.m4s").exists());
        // The hard switch replaces the video stream: the player has no video format until new data
        video.setActiveFormat(VIDEO);
        // The width falls back to 0, which is how the test sees that the old video format is gone.
        runUntil(() -> bridge.getVideoWidth() == 0);

        source.unload();
        assertFalse(new File(online, "audio-1.m4s").exists());
        // After unload the audio buffer no longer works: buffered throws NullPointerException
        // instead of reporting ranges.
        assertThrows(NullPointerException.class, audio::buffered);
        // A source that has been unloaded cannot be prepared again.
        assertThrows(IllegalStateException.class, () -> source.prepare(2_000_000, 8));
    }

    /**
     * Feeds one track in the order the buffer needs: format first, then the init segment, then
     * media segments with their start and end in microseconds, and endOfStream last.
     */
    private static void append(ExoSourceBuffer buffer, String name, String format) {
        buffer.setActiveFormat(format);
        buffer.appendInitializer("online/" + name + "-init.m4s");
        buffer.append("online/" + name + "-1.m4s", 0, 1_000_000);
        buffer.append("online/" + name + "-2.m4s", 1_000_000, 2_000_000);
        buffer.endOfStream();
    }
}
