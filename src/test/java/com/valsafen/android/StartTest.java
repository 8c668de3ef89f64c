/*
 * Checks that building the player registers its four page-script objects on the WebView and
 * creates a caching task list.
 */
package com.valsafen.android;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest extends PlayerTestBase {
    @Test
    public void registersEachPageScriptFacingObject() {
        assertNotNull(jsObject("valsafenEventDispatcher"));
        assertNotNull(jsObject("valsafenExoPlayer"));
        assertNotNull(jsObject("valsafenSegmentDownloader"));
        assertNotNull(jsObject("valsafenOfflineSegmentDownloader"));
        assertNotNull(player.getCachingTaskList());
    }
}
