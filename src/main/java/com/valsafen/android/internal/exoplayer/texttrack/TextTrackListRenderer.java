/*
 * Renders text cues in one TextView laid over the container. maybeEnable adds the view and
 * registers with the player as a text output. onCues joins the cue texts line by line into that
 * view, and disable unregisters and removes it. The textView field doubles as the enabled flag, so
 * repeated enable or disable calls do nothing.
 */
package com.valsafen.android.internal.exoplayer.texttrack;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.valsafen.android.internal.exoplayer.TheoExoPlayer;

import java.util.List;

/**
 * Shows the text of the player's current cues in a view over the video.
 */
public class TextTrackListRenderer implements TextOutput {
    private final TheoExoPlayer player;
    private final ViewGroup container;
    /**
     * Non-null exactly while the view is attached and the renderer is registered with the player.
     */
    private TextView textView;

    public TextTrackListRenderer(TheoExoPlayer player, ViewGroup container) {
        this.player = player;
        this.container = container;
    }

    /**
     * Adds the view and starts listening, unless that is already done.
     */
    public void maybeEnable() {
        if (textView != null) {
            return;
        }
        textView = new TextView(container.getContext());
        textView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        container.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        player.addTextOutput(this);
    }

    public void disable() {
        if (textView == null) {
            return;
        }
        // Unregistering comes before removing the view and clearing the field.
        player.removeTextOutput(this);
        container.removeView(textView);
        textView = null;
    }

    @Override
    public void onCues(List<Cue> cues) {
        // Cues without text (bitmap subtitles) are skipped.
        final StringBuilder text = new StringBuilder();
        for (Cue cue : cues) {
            if (cue.text != null) {
                // A line break goes only between texts. For example, cues A, a bitmap cue and B
                // give A and B on two lines.
                text.append(text.length() > 0 ? "\n" : "").append(cue.text);
            }
        }
        textView.setText(text);
    }
}
