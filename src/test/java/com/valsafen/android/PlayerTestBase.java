/*
 * Gives each test a resumed Activity with a FrameLayout as its content view and a WebView on which
 * ValsaFenPlayer is built. The tests then act as page script by fetching the objects the player
 * registered on the WebView, reading back the scripts it evaluates, and driving its loopers and
 * threads. runUntil and awaitScript are the two bounded waits, and callbackData unpacks what a
 * callback script hands page script.
 */
package com.valsafen.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the player on a WebView in an Activity, as an app would; page script's part is played by
 * the tests through the objects the WebView holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerTestBase {
    protected Activity activity;
    protected WebView webView;
    protected FrameLayout container;
    protected ValsaFenPlayer player;

    @Before
    public void startPlayer() {
        // setup() takes the Activity through its lifecycle to resumed.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(activity);
        container = new FrameLayout(activity);
        activity.setContentView(container);
        // Construction alone registers the page-script objects on webView, as StartTest checks, so
        // jsObject can read them back straight away.
        player = new ValsaFenPlayer(webView, container);
    }

    @SuppressWarnings("unchecked")
    protected <T> T jsObject(String name) {
        // The cast is unchecked, so asking for the wrong type fails at the caller's assignment; a
        // name that is not registered gives null.
        return (T) shadowOf(webView).getJavascriptInterface(name);
    }

    protected String lastScript() {
        // Only the most recent script is returned, so an earlier one can be overwritten before a
        // caller looks at it.
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits, bounded, for work on other threads to end in a script that contains the given text.
     */
    protected String awaitScript(String text) throws InterruptedException {
        // The wait is bounded at 500 rounds of 10 ms, about 5 s. On timeout it returns whatever
        // script was last seen, so the caller fails later when parsing it.
        for (int i = 0; i < 500 && (lastScript() == null || !lastScript().contains(text)); i++) {
            Thread.sleep(10);
            idle();
        }
        return lastScript();
    }

    /**
     * The data a callback script hands page script: its last argument, a script string.
     */
    protected static String callbackData(String script) throws JSONException {
        // Example: handle(3, "{\"status\":200}") yields "{\"status\":200}" between the first ", "
        // and the last ')'. Parsing that inside [ ] as a JSON array unescapes it to
        // {"status":200}. This relies on the first ", " coming right after the callback id.
        return new JSONArray("[" + script.substring(script.indexOf(", ") + 2, script.lastIndexOf(')')) + "]").getString(0);
    }

    protected static void addDecoder(String mimeType) {
        final MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mimeType);
        // Registers a decoder for the MIME type with MediaCodecList, with no profile levels and no
        // color formats.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test." + mimeType)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setProfileLevels(new CodecProfileLevel[0]).setColorFormats(new int[0]).build())
                .build());
        // The input buffer is 4096 bytes and the output 2048. Any input with bytes left fills the
        // whole output buffer with zeros, and empty input writes nothing.
        ShadowMediaCodec.addDecoder("test." + mimeType, new ShadowMediaCodec.CodecConfig(4096, 2048,
                (in, out) -> out.put(new byte[in.hasRemaining() ? out.remaining() : 0])));
    }

    /**
     * The player works on its own looper and loads on its own threads; this lets them and the main
     * looper run, in small steps of the fake clock, until done.
     */
    protected static void runUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds, each moving the main looper's fake clock 10 ms, allow about 10 s of
        // player time; the 2 ms sleep gives loader threads real time to work.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Only live loopers other than the main one are idled here; the main looper is
                // advanced by idleFor, so its delayed messages come due.
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
        // Fails the test if the condition was never met within the bound.
        assertTrue(done.getAsBoolean());
    }
}
