package snackbar;

/**
 * A connect-dialog delegate that reports a connect error by its session id in a snackbar
 * (SessionConnectView, error code 204).
 */
public interface SnackbarDelegate {

    void showConnectError(long sessionId);
}
