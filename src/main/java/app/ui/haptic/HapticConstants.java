package app.ui.haptic;

import android.view.HapticFeedbackConstants;
import androidx.compose.runtime.internal.StabilityInferred;

import annotations.NonNull;

@StabilityInferred(parameters = 1)
public final class HapticConstants {
    public static final int $stable = 0;
    @NonNull
    public static final HapticConstants INSTANCE = new HapticConstants();
    /**
     * These raw values match what ViewHapticFeedback passes to the view for off and on; change
     * them together.
     */
    private static final int OFF_FEEDBACK = HapticFlags.toFlag(HapticFeedbackConstants.LONG_PRESS);
    private static final int ON_FEEDBACK = HapticFlags.toFlag(HapticFeedbackConstants.TEXT_HANDLE_MOVE);

    private HapticConstants() {
    }

    public final int getOffFeedback() {
        return OFF_FEEDBACK;
    }

    public final int getOnFeedback() {
        return ON_FEEDBACK;
    }
}
