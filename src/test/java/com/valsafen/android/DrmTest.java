/*
 * Tests license caching, eviction and DRM configuration against the test's LicenseServer, with
 * ShadowMediaDrm in place of MediaDrm. One test caches a plain Widevine license and a
 * drmtoday-integration license through the offline segment downloader, then evicts the first. It
 * then switches the player bridge between online Irdeto and offline configurations. The other test
 * checks that license failures reach page script as error callbacks.
 */
package com.valsafen.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.valsafen.android.internal.cache.OfflineSegmentDownloadHelper;
import com.valsafen.android.internal.exoplayer.TheoExoPlayer;
import com.valsafen.android.internal.exoplayer.bridge.ExoPlayerBridge;
import com.valsafen.android.standin.LicenseServer;
import com.valsafen.android.standin.ShadowMediaDrm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@Config(shadows = ShadowMediaDrm.class)
public class DrmTest extends PlayerTestBase {
    private static final String WIDEVINE_UUID = "edef8ba9-79d6-4ace-a3c8-27dcd51d21ed";
    /**
     * One Widevine scheme with Base64 init data, in the shape page script passes protection data.
     */
    private static final String PROTECTION = "{\"schemeDatas\":[{\"uuid\":\"" + WIDEVINE_UUID
            + "\",\"mimeType\":\"video/mp4\",\"data\":\"aW5pdC1kYXRh\"}]}";
    private LicenseServer server;
    private OfflineSegmentDownloadHelper downloader;

    @Before
    public void startServer() throws Exception {
        server = new LicenseServer();
        downloader = jsObject("valsafenOfflineSegmentDownloader");
    }

    @After
    public void stopServer() {
        server.close();
    }

    /** Like awaitScript, but the clock moves on too, as ExoPlayer's license request retries wait on it. */
    private String awaitScriptOverTime(String text) throws InterruptedException {
        // Each round advances the main looper's clock by one second and sleeps 50 ms for
        // background work. After 100 rounds it gives up and returns whatever script ran last.
        for (int i = 0; i < 100 && !String.valueOf(lastScript()).contains(text); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        return lastScript();
    }

    @Test
    public void cachesEvictsAndConfiguresLicenses() throws Exception {
        String widevine = "{\"licenseAcquisitionURL\":\"" + server.url("/wv") + "\",\"headers\":{\"X-Token\":\"abc\"}}";
        downloader.cacheLicense(widevine, PROTECTION, 1);
        // Callback 1 delivers the key set id that is later used for eviction and offline playback.
        String keySetId = callbackData(awaitScript("valsafenSegmentDownloaderUtils.segmentDownloaderCallbackHandler.handle(1, "));
        LicenseServer.Request request = server.requests.get(0);
        assertEquals("/wv", request.uri);
        assertEquals("abc", request.headers.getFirst("X-Token"));
        // The license request carries the WebView's user agent.
        assertEquals(webView.getSettings().getUserAgentString(), request.headers.getFirst("User-Agent"));
        // The posted body is the scheme's init data, decoded from Base64.
        assertArrayEquals("init-data".getBytes(), request.body);

        downloader.cacheLicense("{\"integration\":\"drmtoday\",\"licenseAcquisitionURL\":\"" + server.url("/dt")
                + "\",\"userId\":\"u\",\"sessionId\":\"s\",\"merchant\":\"m\",\"authToken\":\"t\"}", PROTECTION, 2);
        assertTrue(awaitScript("(2, ").contains(".handle(2, "));
        request = server.requests.get(1);
        // This integration appends specConform=true to the URL and puts userId, sessionId and
        // merchant into a Base64 JSON header. authToken goes in a header of its own.
        assertEquals("/dt?specConform=true", request.uri);
        assertEquals("{\"userId\":\"u\",\"sessionId\":\"s\",\"merchant\":\"m\"}",
                new String(Base64.decode(request.headers.getFirst("x-dt-custom-data"), Base64.DEFAULT)));
        assertEquals("t", request.headers.getFirst("x-dt-auth-token"));

        downloader.evictLicense(widevine, WIDEVINE_UUID, keySetId);
        // Eviction runs in the background, so this polls for up to about 5 seconds, 100 rounds of
        // 50 ms, for the release to reach the shadow.
        for (int i = 0; i < 100 && ShadowMediaDrm.releasedKeySetIds.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(keySetId.trim(), ShadowMediaDrm.releasedKeySetIds.get(0));
        // Release also posts to the license server, with the key set id's bytes as the body.
        assertArrayEquals(Base64.decode(keySetId, Base64.DEFAULT), server.requests.get(2).body);

        ExoPlayerBridge bridge = jsObject("valsafenExoPlayer");
        TheoExoPlayer player = ReflectionHelpers.getField(bridge, "player");
        String irdeto = "{\"integration\":\"irdeto\",\"licenseAcquisitionURL\":\"" + server.url("/ir")
                + "\",\"contentId\":\"c\",\"sessionId\":\"s\"}";
        bridge.setDrmOnline(irdeto);
        // A key request through the holder goes to whichever callback setDrmOnline installed, here
        // the Irdeto one, so its URL carries contentId and ls_session.
        player.getMediaDrmCallbackHolder().executeKeyRequest(C.WIDEVINE_UUID, new ExoMediaDrm.KeyRequest(new byte[] {7}, ""));
        assertEquals("/ir?contentId=c&ls_session=s", server.requests.get(3).uri);

        bridge.setDrmOffline(widevine, keySetId);
        DefaultDrmSessionManager sessionManager = player.getDrmSessionManager();
        // The offline configuration puts the session manager in query mode with the cached key set
        // id.
        assertEquals(DefaultDrmSessionManager.MODE_QUERY, (int) ReflectionHelpers.getField(sessionManager, "mode"));
        assertArrayEquals(Base64.decode(keySetId, Base64.DEFAULT), ReflectionHelpers.getField(sessionManager, "offlineLicenseKeySetId"));
        // Going back to a configuration or key used before still switches the mode.
        bridge.setDrmOnline(irdeto);
        assertEquals(DefaultDrmSessionManager.MODE_PLAYBACK, (int) ReflectionHelpers.getField(sessionManager, "mode"));
        bridge.setDrmOffline(widevine, keySetId);
        assertEquals(DefaultDrmSessionManager.MODE_QUERY, (int) ReflectionHelpers.getField(sessionManager, "mode"));
    }

    @Test
    public void licenseFailuresReachPageScriptAsErrors() throws Exception {
        String widevine = "{\"licenseAcquisitionURL\":\"" + server.url("/wv") + "\"}";
        // With no scheme data no license can be requested, so callback 3 reports an error.
        downloader.cacheLicense(widevine, "{\"schemeDatas\":[]}", 3);
        assertTrue(awaitScript("(3, ").contains(".error(3, "));

        // With the server closed the request fails, and its retries wait on the clock, hence the
        // time-advancing wait.
        server.close();
        downloader.cacheLicense(widevine, PROTECTION, 4);
        assertTrue(awaitScriptOverTime("(4, ").contains(".error(4, "));

        ExoPlayerBridge bridge = jsObject("valsafenExoPlayer");
        // An unknown integration name is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> bridge.setDrmOnline("{\"integration\":\"other\"}"));
    }
}
