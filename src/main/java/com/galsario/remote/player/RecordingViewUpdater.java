/*
 * Shows an elapsed-time label as HH:MM:SS in the top-right corner of a container, refreshed about
 * once a second on the UI thread. start inflates and adds the label, then begins a chain in which
 * run reposts itself on the label's view; stop sets the flag, removes the pending post and takes
 * the label out. The stopped flag blocks a second start while running and ends the chain if a tick
 * still fires.
 */
package com.galsario.remote.player;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import app.ui.binding2.MessageFrameBinding;

import com.galsario.remote.utils.ResourceUtils;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecordingViewUpdater implements Runnable {

    private static final int UPDATE_INTERVAL_MS = 1000;

    private final Logger LOG = LoggerFactory.getLogger("ST-Recording");

    /**
     * Reference point on the SystemClock.uptimeMillis clock, the same clock run subtracts from.
     */
    private long startTime = 0;
    private MessageFrameBinding binding;
    private ViewGroup container;

    /**
     * Starts true so that the first start passes its guard.
     */
    private boolean stopped = true;

    /**
     * Posting on the label's own view is what lets stop cancel the tick with removeCallbacks on
     * that view.
     */
    private void scheduleTick(int delayedMs) {
        binding.getRoot().postDelayed(this, delayedMs);
    }

    @UiThread
    public synchronized void start(Context context, ViewGroup container, @Nullable View.OnClickListener onClickListener, long startTime) {
        if (!stopped) {
            LOG.warn("RecordingViewUpdater already running, skip");
            return;
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.container = container;
        binding = MessageFrameBinding.inflateWithParent(inflater, container, false);
        if (onClickListener != null) binding.messageText.setOnClickListener(onClickListener);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = ResourceUtils.dpToPxRounded(context, 30);
        layoutParams.rightMargin = ResourceUtils.dpToPxRounded(context, 16);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        this.container.addView(binding.getRoot(), layoutParams);

        stopped = false;
        // Zero means counting starts now; any other value must come from uptimeMillis, or the
        // elapsed time shown will be wrong.
        this.startTime = startTime == 0 ? SystemClock.uptimeMillis() : startTime;
        scheduleTick(0);
    }

    @UiThread
    public synchronized void stop() {
        // The pending callback is removed so that a later start begins a single tick chain.
        stopped = true;
        if(binding!=null) {
            binding.getRoot().removeCallbacks(this);
            container.removeView(binding.getRoot());
        }
    }

    /**
     * Has an effect only once start has inflated the label; failures are logged and not rethrown.
     */
    public void setEnabled2(boolean b) {
        if (binding != null) {

            try {
                binding.getRoot().setEnabled(b);
            } catch (Exception e) {
                LOG.warn("");
            }
        }

    }


    @Override
    public void run() {
        if (stopped) {
            return;
        }

        long time = SystemClock.uptimeMillis();
        // Example: 3,725,000 ms elapsed gives 3725 s, so 1 hour, 2 minutes, 5 seconds and the text
        // 01:02:05; hours are not wrapped, so 100 hours shows 100.
        int intTime = (int) ((time - startTime) / 1000);

        int hours = intTime / 3600;
        int minutes = (intTime / 60) % 60;
        int seconds = intTime % 60;

        binding.messageText.setText(String.format(Locale.US,"%02d",hours) + ":" +String.format(Locale.US,"%02d",minutes) + ":" + String.format(Locale.US,"%02d",seconds));
        // Each tick recomputes from startTime, so delays between ticks never add up to drift,
        // though a second may be skipped now and then.
        scheduleTick(UPDATE_INTERVAL_MS);
    }
}
