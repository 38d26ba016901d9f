package retry;

/**
 * Schedules retries by a RetryPolicy.
 */
public interface RetryAgent {
    void reset();

    /**
     * @return the delay in ms of the retry scheduled, or a negative value when none was.
     */
    long scheduleRetry();

    void setListener(RetryListener retryListener);

    void setConstraint(RetryConstraint constraint);

    void stop();

    interface RetryListener {
        void onRetry(long attempt);

        void onRetryExhausted();
    }

    interface RetryConstraint {
        boolean permit();
    }
}
