/*
 * Periodic task that redraws the bar's elapsed call time. Each tick computes the whole seconds
 * since the toolbar's start time and writes them in long and compact form.
 */
package com.galsario.remote.session.toolbar;

import android.os.SystemClock;

import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

class VoiceToolbarTimerTask extends TimerTask {
    final VoiceToolbar toolbar;
    VoiceToolbarTimerTask(VoiceToolbar voiceToolbar) {
        toolbar = voiceToolbar;
    }

    @Override
    public void run() {
        // run executes on the Timer's background thread, so the view update is posted to the UI
        // thread. Example: uptime 125000 ms with a start of 2000 ms gives 123 s, shown as
        // "00:02:03" and "2:03".
        toolbar.binding.getRoot().post(() -> {
            long es = TimeUnit.MILLISECONDS.toSeconds(SystemClock.uptimeMillis() - toolbar.callStartTime);
            toolbar.binding.titleText.setText(VoiceToolbar.formatElapsed(es, false));
            toolbar.binding.subtitleText.setText(VoiceToolbar.formatElapsed(es, true));
        });
    }
}
