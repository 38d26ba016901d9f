package app.ui.haptic;

import annotations.NonNull;

/**
 * Haptic feedback kinds as bit flags: toFlag(n) is the bit of the view's feedback constant n,
 * so one int can hold several kinds.
 */
public final class HapticFlags {
    @NonNull
    public static final Companion Companion = new Companion();

    private HapticFlags() {
    }

    public static int toFlag(int feedbackConstant) {
        return 1 << feedbackConstant;
    }

    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) != 0;
    }

    public static final class Companion {
        private Companion() {
        }

        public int getLongPress() {
            return HapticConstants.INSTANCE.getLongPressFeedback();
        }

        public int getTextHandleMove() {
            return HapticConstants.INSTANCE.getTextHandleMoveFeedback();
        }
    }
}
