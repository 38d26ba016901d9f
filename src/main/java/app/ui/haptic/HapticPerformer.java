package app.ui.haptic;

/**
 * Performs the haptic feedback that the given HapticFlags ask for.
 */
public interface HapticPerformer {
    void performHaptic(int hapticFlags);
}
