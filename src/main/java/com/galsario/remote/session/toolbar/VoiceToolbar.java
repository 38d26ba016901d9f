/*
 * Observer of VoiceCallState that shows a floating voice-call bar inside a RelativeLayout. attach
 * must run first: it inflates the binding, places the bar hidden near a given view and wires its
 * clicks to handler codes 800 to 802. Each update reads a change code and refreshes all parts or
 * just one. Call state 2 shows the idle layout, 3 shows the active layout and starts a one-second
 * timer, and 4 hides the bar. View changes are posted to the root view, and VoiceToolbarTimerTask
 * reads binding and callStartTime to redraw the elapsed time.
 */
package com.galsario.remote.session.toolbar;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;

import resources.AppResourceIds;
import app.ui.binding2.ImageToolbarBinding;
import app.voice.VoiceCallState;

import com.galsario.remote.utils.ViewUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VoiceToolbar implements Observer {

    private final Logger log = LoggerFactory.getLogger("ST-Voice");

    /**
     * Indexed by the mic state: 0 during idle, 2 in the active layout, and otherwise whatever
     * getMicState returns.
     */
    private final int[] secondImages = {
            AppResourceIds.Drawable.voice_indicator_none,
            AppResourceIds.Drawable.voice_indicator_off,
            AppResourceIds.Drawable.voice_indicator_on,
    };
    /**
     * Indexed by the source mic state and paired by index with actionTooltips, so the two arrays
     * must stay in the same order.
     */
    private final int[] actionImages = {
            AppResourceIds.Drawable.voice_mic_on,
            AppResourceIds.Drawable.voice_mic_off,
    };
    /**
     * Indexed by the speaker state and paired by index with closeTooltips.
     */
    private final int[] closeImages = {
            AppResourceIds.Drawable.voice_enabled,
            AppResourceIds.Drawable.voice_disabled,
    };
    private final int[] actionTooltips = {
            AppResourceIds.Strings.voice_mic_on_tooltip,
            AppResourceIds.Strings.voice_mic_off_tooltip,
    };
    private final int[] closeTooltips = {
            AppResourceIds.Strings.voice_enabled_tooltip,
            AppResourceIds.Strings.voice_disabled_tooltip,
    };
    /**
     * Package-private so that VoiceToolbarTimerTask can reach the title and subtitle views.
     */
    ImageToolbarBinding binding;
    private ViewGroup container;
    private Handler handler;
    private Timer elapsedTimer;
    /**
     * Set at the end of attach so that a repeated attach does not inflate and add a second bar.
     */
    private boolean inflated;
    private static final int TICK_PERIOD_MS                 = 1000;
    private static final int BOTTOM_MARGIN_DP = 80;

    /**
     * Package-private and read by the timer task, which subtracts it from
     * SystemClock.uptimeMillis, so the start time must use that same clock.
     */
    long callStartTime=0;

    private void showIdleState() {         // call state 2
        binding.getRoot().setVisibility(View.VISIBLE);

        // Index 0 of each array gives the idle images, and all three controls are disabled until
        // the call becomes active.
        binding.secondImage.setImageResource(secondImages[0]);

        binding.closeButton.setImageResource(closeImages[0]);
        binding.actionButton.setImageResource(actionImages[0]);

        binding.closeButton.setEnabled(false);
        binding.actionButton.setEnabled(false);
        binding.titleText.setEnabled(false);

        // Both texts show zero elapsed time: "00:00:00" in the title and "0:00" in the subtitle.
        binding.titleText.setText(formatElapsed(0, false));
        binding.subtitleText.setText(formatElapsed(0, true));
    }

    // compact: "m:ss", otherwise "hh:mm:ss"
    static String formatElapsed(long s, boolean compact) {
        // Clamped so that a start time later than now shows zero instead of a negative value.
        // Example: s = 3725 gives "62:05" when compact, since minutes are not capped at 59, and
        // "01:02:05" otherwise.
        if (s < 0) {
            s = 0;
        }
        if (compact) {
            int mm = (int)(s / 60);
            int ss = (int)(s % 60);
            return String.format(Locale.getDefault(), "%d:%02d", mm, ss);
        } else {
            int hh = (int)(s / 3600);
            int mm = (int)((s % 3600) / 60);
            int ss = (int)(s % 60);
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hh, mm, ss);
        }
    }

    private void setupListeners() {
        // These lambdas read the handler field when clicked, so attach stores handler before it
        // calls this method.
        binding.firstImage.setOnClickListener(v ->
                handler.sendEmptyMessage(802)
        );

        binding.actionButton.setOnClickListener(v ->
                handler.sendEmptyMessage(800)
        );

        binding.closeButton.setOnClickListener(v ->
                handler.sendEmptyMessage(801)
        );

        binding.thirdImage.setOnClickListener(v -> {
            // swap rect to right side
            binding.leftPanel.setVisibility(View.GONE);
            binding.frame.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) binding.getRoot().getLayoutParams();
            // The opposite anchor rule is removed first so that the root keeps only one horizontal
            // anchor. rightPanel below undoes the same swap.
            lp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.addRule(RelativeLayout.ALIGN_PARENT_END);
            binding.getRoot().setLayoutParams(lp);
        });

        binding.rightPanel.setOnClickListener(v -> {
            binding.leftPanel.setVisibility(View.VISIBLE);
            binding.frame.setVisibility(View.GONE);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) binding.getRoot().getLayoutParams();
            lp.removeRule(RelativeLayout.ALIGN_PARENT_END);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            binding.getRoot().setLayoutParams(lp);
        });
    }

    @androidx.annotation.AnyThread
    private void applyCallState(int callState, long beginTime) {
        switch (callState) {
            case 4:
                binding.getRoot().post(this::hide);
                break;
            case 2:
                binding.getRoot().post(this::showIdleState);
                break;
            case 3:
                // Stored on the calling thread before the post, so the posted block and later
                // timer ticks both see the new start time.
                callStartTime = beginTime;
                // States other than 2, 3 and 4 fall through the switch with no change.
                binding.getRoot().post(() -> {
                    showActiveState();
                    startTimer(TICK_PERIOD_MS);
                });
                break;
        }
    }
    private void updateActionButton(int srcMicState) {
        binding.getRoot().post(() -> {
            binding.actionButton.setImageResource(actionImages[srcMicState]);
            // setTooltipText exists only from API 26, so older devices get the image without a
            // tooltip.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                Resources res = binding.actionButton.getResources();
                binding.actionButton.setTooltipText(res.getString(actionTooltips[srcMicState]));
            }
        });
    }
    private void updateSecondImage(int micMuteState) {
        binding.getRoot().post(() ->
                binding.secondImage.setImageResource(secondImages[micMuteState])
        );
    }
    private void updateCloseButton(int speakerState) {
        binding.getRoot().post(() -> {
            binding.closeButton.setImageResource(closeImages[speakerState]);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                Resources res = binding.closeButton.getResources();
                binding.closeButton.setTooltipText(res.getString(closeTooltips[speakerState]));
            }
        });
    }

    @UiThread
    private void startTimer(int repeat) {
        if (elapsedTimer == null) {
            elapsedTimer = new Timer();
        }
        // A zero delay draws the first tick at once, and later ticks follow every repeat
        // milliseconds.
        elapsedTimer.scheduleAtFixedRate(new VoiceToolbarTimerTask(this), 0, repeat /*ms*/);
    }

    @UiThread
    private void stopTimer() {
        log.trace("");
        if (elapsedTimer != null) {
            // A cancelled Timer cannot schedule new tasks, so the field is cleared and the next
            // startTimer builds a fresh one.
            elapsedTimer.cancel();
            elapsedTimer = null;
        }
    }

    private void showActiveState() {       // call state 3
        // Only the indicator image and the enabled flags change here; the button images come from
        // the update calls in change code 0.
        binding.getRoot().setVisibility(View.VISIBLE);

        binding.secondImage.setImageResource(secondImages[2]);

        binding.closeButton.setEnabled(true);
        binding.actionButton.setEnabled(true);
        binding.titleText.setEnabled(true);
    }

    @UiThread
    public void attach(Context context, RelativeLayout container, Handler handler, View belowView) {
        log.trace("");
        // Returns early on repeated calls. belowView must be non-null and must have an id for the
        // ALIGN_BOTTOM rule.
        if (inflated) return;

        this.binding = ImageToolbarBinding.inflate(LayoutInflater.from(context));
        this.container = container;
        this.handler = handler;

        // Align to the bottom of belowView, centered horizontally
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, belowView.getId());
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // ALIGN_BOTTOM lines up the bar's bottom edge with belowView's bottom, and this margin
        // then lifts the bar 80 dp above that edge.
        lp.bottomMargin = ViewUtil.dpToPxRounded(context, BOTTOM_MARGIN_DP);

        container.addView(binding.getRoot(), lp);
        setupListeners();
        // The bar stays invisible until call state 2 or 3 arrives through update.
        binding.getRoot().setVisibility(View.GONE); // start hidden
        inflated = true;
    }

    @UiThread
    public void hide() {
        log.trace("this:{}",this);
        // The timer is stopped before hiding so that no further ticks rewrite the texts; the null
        // check lets hide run before attach.
        stopTimer();
        if (binding != null) {
            binding.getRoot().setVisibility(View.GONE);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        if (!(o instanceof VoiceCallState)) return;
        VoiceCallState vc = (VoiceCallState) o;
        // arg must be an Integer change code. 0 refreshes everything, with the call state applied
        // first; 1 to 3 refresh one control; and 4 applies only the call state.
        switch ((Integer) arg) {
            case 0:
                applyCallState(vc.getCallState(),vc.getCallStartTime());
                updateCloseButton(vc.getSpeakerState());
                updateSecondImage(vc.getMicState());
                updateActionButton(vc.getSrcMicState());
                break;
            case 1:
                updateSecondImage(vc.getMicState());
                break;
            case 2:
                updateActionButton(vc.getSrcMicState());
                break;
            case 3:
                updateCloseButton(vc.getSpeakerState());
                break;
            case 4:
                applyCallState(vc.getCallState(),vc.getCallStartTime());
                break;
        }
    }
}
