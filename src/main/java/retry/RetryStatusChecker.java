package retry;

public final class RetryStatusChecker {
    private RetryStatusChecker() {
    }

    /**
     * @param result what RetryAgent.scheduleRetry returned
     */
    public static boolean isScheduled(long result) {
        return result >= 0;
    }
}
