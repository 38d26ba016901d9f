package retry;

/**
 * Gives the delays of a series of retries.
 */
public interface RetryPolicy {
    /**
     * @return the delay in ms before the next retry, or -1 when no retry is left.
     */
    long nextDelay();

    /**
     * @return the number of the attempt now starting, counted from 1.
     */
    long nextAttempt();

    void reset();
}
