/*
 * Immutable holder for one license expiry result: a status code, its text and an expiry date
 * string, fixed at construction and exposed only through getters.
 */
package app.license;

public class ExpiryStatus {
    /**
     * The constructor accepts any int and does not check it against these four codes.
     */
    public static final int STATUS_EXPIRED = 2;
    public static final int STATUS_EXPIRING = 1;
    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_UNKNOWN = 3;
    private String expiredDate;
    private int status;
    private String statusText;

    public ExpiryStatus(int status, String statusText, String expiredDate) {
        this.status = status;
        this.statusText = statusText;
        this.expiredDate = expiredDate;
    }

    public String getExpiredDate() {
        return this.expiredDate;
    }

    public int getStatus() {
        return this.status;
    }

    public String getStatusText() {
        return this.statusText;
    }
}
