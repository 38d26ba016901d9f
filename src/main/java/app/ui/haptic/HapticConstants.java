/*
 * Holds the two haptic flag values and hands them out through one shared instance. Each value is
 * built once, at class load, from the platform's long-press or text-handle-move feedback constant
 * through HapticFlags.toFlag.
 */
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
     * These flags match the feedback that ViewHapticFeedback passes to the view for each; change
     * them together.
     */
    private static final int LONG_PRESS_FEEDBACK = HapticFlags.toFlag(HapticFeedbackConstants.LONG_PRESS);
    private static final int TEXT_HANDLE_MOVE_FEEDBACK = HapticFlags.toFlag(HapticFeedbackConstants.TEXT_HANDLE_MOVE);

    private HapticConstants() {
    }

    /**
     * Returns the flag computed at class load, so every call gives the same value.
     */
    public final int getLongPressFeedback() {
        return LONG_PRESS_FEEDBACK;
    }

    /**
     * Same pattern as the long-press getter, backed by the text-handle-move flag.
     */
    public final int getTextHandleMoveFeedback() {
        return TEXT_HANDLE_MOVE_FEEDBACK;
    }
}
