package refresh;

/**
 * Tells a list screen whether it still has to load: true until a load has succeeded, so a failed or
 * offline load leaves the reload pending for the next start or connectivity change.
 */
public class RefreshGate {
    private boolean refreshed;

    public boolean shouldRefresh() {
        return !refreshed;
    }

    public void markRefreshed() {
        refreshed = true;
    }
}
