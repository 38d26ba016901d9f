package quality;

/**
 * A session's video quality policy: the frame rate limit, or null for none.
 */
public class QualityPolicy {
    public final Integer limit;

    public QualityPolicy(Integer limit) {
        this.limit = limit;
    }
}
