/*
 * Holds the WebView that scripts run in and also reports that WebView's user agent string.
 */
package com.valsafen.android.internal.util;

import android.os.Looper;
import android.webkit.WebView;

/**
 * Evaluates script in the player's WebView, on the WebView's thread.
 */
public class JavaScript {
    private final WebView webView;

    public JavaScript(WebView webView) {
        this.webView = webView;
    }

    public void execute(final String script) {
        // On the WebView's own looper the script runs at once; from any other thread it is posted
        // and runs later, in posting order. Script results are discarded.
        if (Looper.myLooper() == webView.getWebViewLooper()) {
            webView.evaluateJavascript(script, null);
        } else {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(script, null);
                }
            });
        }
    }

    public String getUserAgentString() {
        return webView.getSettings().getUserAgentString();
    }
}
