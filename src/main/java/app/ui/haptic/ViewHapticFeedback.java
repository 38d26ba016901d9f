/*
 * Turns haptic flag values into feedback performed on one Android view. performHaptic checks the
 * long-press flag and then the text-handle-move flag through HapticFlags.hasFlag, and sends the
 * matching platform constant to the view.
 */
package app.ui.haptic;

import android.view.HapticFeedbackConstants;
import android.view.View;

import androidx.compose.runtime.internal.StabilityInferred;

import annotations.NonNull;

@StabilityInferred(parameters = 0)
public final class ViewHapticFeedback implements HapticPerformer {
    public static final int $stable = 8;
    @NonNull
    private final View view;

    public ViewHapticFeedback(@NonNull View view) {
        this.view = view;
    }

    @Override
    public void performHaptic(int hapticFlags) {
        // Long press is tested first, so flags holding both send 0; with neither set nothing is
        // performed.
        if (HapticFlags.hasFlag(hapticFlags, HapticFlags.Companion.getLongPress())) {
            this.view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        } else if (HapticFlags.hasFlag(hapticFlags, HapticFlags.Companion.getTextHandleMove())) {
            this.view.performHapticFeedback(HapticFeedbackConstants.TEXT_HANDLE_MOVE);
        }
    }
}
