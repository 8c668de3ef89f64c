/*
 * Drives one TheoExoPlayer shown inside a view container on behalf of JavaScript. It builds a
 * media source factory whose segment files live in the app's files directory. Each
 * prepareMediaSource unloads the previous ExoMediaSource, makes sure a SurfaceView exists on the
 * UI thread, and returns a fresh ExoMediaSource. reset stops the player and removes the surface
 * view. The DRM setters switch the session manager between offline query and online playback only
 * when their input changes. Playback queries and commands pass through to the media controller.
 */
package com.valsafen.android.internal.exoplayer.bridge;

import android.util.Base64;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.valsafen.android.internal.cast.chromecast.bridge.JavaScriptCallbackHandler;
import com.valsafen.android.internal.exoplayer.TheoChunkSource;
import com.valsafen.android.internal.exoplayer.TheoDataSource;
import com.valsafen.android.internal.exoplayer.TheoExoPlayer;
import com.valsafen.android.internal.exoplayer.TheoMediaSource;
import com.valsafen.android.internal.exoplayer.drm.MediaDrmCallbackHelper;
import com.valsafen.android.internal.exoplayer.mediaController.ExoMediaController;
import com.valsafen.android.internal.exoplayer.mediaController.ExoMediaControllerWithPlaybackRateZero;
import com.valsafen.android.internal.exoplayer.texttrack.TextTrackListRenderer;

import java.io.File;

public class ExoPlayerBridge {

    private final ViewGroup surfaceViewContainer;
    private final TheoExoPlayer player;
    private final TextTrackListRenderer textTrackRenderer;
    private final ExoMediaController mediaController;
    private final TheoMediaSource.Factory mediaSourceFactory;

    private ExoMediaSource currentMediaSource;
    private SurfaceView surfaceView;
    private TextView debugView;
    private ExoPlayerEventListener eventForwarder;
    /**
     * Remembers the last online configuration applied, so a repeated setDrmOnline with the same
     * value does nothing.
     */
    private String currentDrmConfiguration;
    /**
     * Remembers the last offline license key applied; cleared by setDrmOnline and by reset, so the
     * same key is applied again afterwards.
     */
    private String currentLicenseKey;
    private String userAgent;

    public ExoPlayerBridge(final ViewGroup surfaceViewContainer, final TheoExoPlayer player, final TextTrackListRenderer textTrackRenderer, String userAgent) {
        this.surfaceViewContainer = surfaceViewContainer;
        this.player = player;
        this.textTrackRenderer = textTrackRenderer;
        this.mediaController = new ExoMediaControllerWithPlaybackRateZero(player);
        this.userAgent = userAgent;
        this.mediaSourceFactory = createMediaSourceFactory();
    }

    private TheoMediaSource.Factory createMediaSourceFactory() {
        // Segment files are stored under theostorage/segments/ inside the app's private files
        // directory.
        final File segmentsDir = new File(surfaceViewContainer.getContext().getFilesDir(), "theostorage/segments/");

        final TheoDataSource.Factory dataSourceFactory = new TheoDataSource.Factory(segmentsDir);
        final TheoChunkSource.Factory chunkSourceFactory = new TheoChunkSource.Factory(dataSourceFactory);
        // Chain of factories: the data source reads and writes the segment files, chunk sources
        // wrap it, and media sources combine chunk sources with the player's DRM session manager.
        return new TheoMediaSource.Factory(chunkSourceFactory, player.getDrmSessionManager());
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public ExoMediaSource prepareMediaSource() {
        // Tears down the previous source's buffers and stored segments before a new source
        // replaces it.
        if (currentMediaSource != null) {
            // Next iteration of the player: clean up the current one
            currentMediaSource.unload();
        }

        // This only posts work to the UI thread, so the method returns before the surface view
        // exists.
        loadSurfaceView();

        final TheoMediaSource theoMediaSource = mediaSourceFactory.createTheoMediaSource();
        JavaScriptCallbackHandler exoJSCallbackHandler = this.player.getExoJSCallbackHandler();
        currentMediaSource = new ExoMediaSource(theoMediaSource, player, exoJSCallbackHandler);

        return currentMediaSource;
    }

    private void loadSurfaceView() {
        // The surface view is created once and reused across media sources until reset clears it.
        // SurfaceView can only be created on the UI thread...
        surfaceViewContainer.post(new Runnable() {
            @Override
            public void run() {
                // Checked here, after any removal that reset posted before this.
                if (surfaceView == null) {
                    // Enabled here and disabled in reset's posted removal, so the renderer is
                    // active only while a surface view exists.
                    textTrackRenderer.maybeEnable();

                    surfaceView = new SurfaceView(surfaceViewContainer.getContext());
                    player.setVideoSurfaceView(surfaceView);
                    surfaceViewContainer.addView(surfaceView, 0);
                }
            }
        });
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void reset() {
        // Clearing the key makes the next setDrmOffline apply even the same key again.
        // currentDrmConfiguration is kept, so a matching setDrmOnline after reset is still
        // skipped.
        currentLicenseKey = null;
        player.stop();
        player.clearVideoSurface();

        // View.post runs on the UI thread in posting order, so a removal posted here runs after
        // any creation posted before it by loadSurfaceView.
        surfaceViewContainer.post(new Runnable() {
            @Override
            public void run() {
                surfaceViewContainer.removeView(surfaceView);
                textTrackRenderer.disable();
                surfaceView = null;
            }
        });
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void unload() {
        reset();
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void setDrmOffline(String drmConfiguration, String licenseKey) {
        // Example: a second call with the same licenseKey is a no-op, while a different key
        // rebuilds the callback and mode.
        boolean drmInfoChanged = !licenseKey.equals(currentLicenseKey);

        if (drmInfoChanged) {
            this.currentLicenseKey = licenseKey;
            // Offline mode replaces the online configuration, so the next setDrmOnline reapplies it.
            this.currentDrmConfiguration = null;
            setMediaDrmCallbackHandler(drmConfiguration);
            // The license key arrives as Base64 text and is decoded into the key set id bytes that
            // MODE_QUERY needs.
            byte[] keySetId = Base64.decode(licenseKey, Base64.DEFAULT);
            player.getDrmSessionManager().setMode(DefaultDrmSessionManager.MODE_QUERY, keySetId);
        }
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void setDrmOnline(String drmConfiguration) {
        // A null configuration always counts as changed, so every null call rebuilds the DRM
        // callback.
        boolean drmInfoChanged = drmConfiguration == null || !drmConfiguration.equals(currentDrmConfiguration);

        if (drmInfoChanged) {
            this.currentDrmConfiguration = drmConfiguration;
            this.currentLicenseKey = null;
            setMediaDrmCallbackHandler(drmConfiguration);
            // MODE_PLAYBACK with no key set id means licences are requested online through the
            // callback set just above.
            player.getDrmSessionManager().setMode(DefaultDrmSessionManager.MODE_PLAYBACK, null);
        }
    }

    private void setMediaDrmCallbackHandler(String drmConfiguration) {
        // The callback is built from the configuration string and the user agent. It is installed
        // in the player's callback holder, where it takes effect for later DRM requests.
        MediaDrmCallback mediaDrmCallback = MediaDrmCallbackHelper.createMediaDrmCallback(drmConfiguration, userAgent);
        player.getMediaDrmCallbackHolder().setCallbackHandler(mediaDrmCallback);
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public int getVideoWidth() {
        // Returns 0 for both dimensions while the player has no video format.
        return player.getVideoFormat() != null
                ? player.getVideoFormat().width
                : 0;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public int getVideoHeight() {
        return player.getVideoFormat() != null
                ? player.getVideoFormat().height
                : 0;
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public int getWidth() {
        // Reports the container's size, not the video's; it is 0 before the container has been
        // laid out.
        return surfaceViewContainer.getWidth();
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public int getHeight() {
        return surfaceViewContainer.getHeight();
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public float getVolume() {
        return mediaController.getVolume();
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public long getDuration() {
        return mediaController.getDuration();
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public long getCurrentTimeInMs() {
        return mediaController.getCurrentTimeInMs();
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public boolean isEnded() {
        return mediaController.isEnded();
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void play() {
        mediaController.play();
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void pause() {
        mediaController.pause();
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public boolean isPlaying() {
        return mediaController.isPlaying();
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void seek(long position) {
        mediaController.seek(position);
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void setVolume(float volume) {
        mediaController.setVolume(volume);
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void setPlaybackRate(float rate) {
        mediaController.setPlaybackRate(rate);
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void startForwardingEvents(final int callbackId) {
        // Events go to JavaScript through callbackId until stopForwardingEvents clears the
        // listener.
        mediaController.setAllEventListener(callbackId);
    }

    @JavascriptInterface
    @org.xwalk.core.JavascriptInterface
    public void stopForwardingEvents() {
        mediaController.clearAllEventListener();
    }
}
