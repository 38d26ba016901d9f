package control;

/**
 * Told when the session's keyboards are shown (true) or all hidden (false).
 */
public interface VisibilityListener {
    void onVisibilityChanged(boolean visible);
}
