package com.galsario.braravik.auth;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.NetworkState;
import com.galsario.braravik.OsInfoHolder;
import com.galsario.braravik.ProductTypes;
import com.galsario.braravik.json.BraravikRefreshToken;
import com.galsario.braravik.json.BraravikVerifyJson;
import com.galsario.braravik.task.RequestTask;
import com.galsario.braravik.task.TokenRefreshTask;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.util.UrlUtils;

/**
 * Automatically manages authentication tokens using an internal scheduler.
 *
 * @see AuthProvider for basic operations.
 */
public class AuthTokenRefresher extends AuthProvider
        implements TokenRefreshTask.TokenRefreshListener, PropertyChangeListener {
    private static final long SRS_MIN_DELAY_MS     = 6L * 60 * 1000;  // SRS environments: minimum 6 minutes
    private static final long DEFAULT_MIN_DELAY_MS = 60L * 1000;      // Default environments: minimum 1 minute

    private final BraravikClient client;
    private final TokenState   tokenState;

    private ScheduledExecutorService executor;
    private ScheduledFuture          accessTokenFuture;
    private ScheduledFuture          refreshTokenFuture;

    private volatile boolean networkAvailable;
    private       boolean acRetryPending = false;
    private       boolean rsRetryPending = false;
    private final Object  lock           = new Object();
    private       boolean srsMode        = false;
    private       boolean started        = false; // shared by synchronized methods and scheduler thread
    private       boolean rsRefreshing   = false; // shared by synchronized methods and scheduler thread
    private       boolean acRefreshing   = false; // shared by synchronized methods and scheduler thread

    /**
     * Constructor.
     *
     * @param client          Braravik client to make the API call.
     * @param accessToken     initial access token
     * @param accessTokenTTL  access token TTL
     * @param refreshToken    initial refresh token
     * @param refreshTokenTTL refresh token TTL
     */
    public AuthTokenRefresher(BraravikClient client,
                              String accessToken, long accessTokenTTL,
                              String refreshToken, long refreshTokenTTL) {
        log.trace("");
        this.client = client;
        if (this.client.getProductEndpoint().equals(ProductTypes.ServiceType.SRS.toString())) {
            srsMode = true;
        }

        this.tokenState = new TokenState(refreshToken, refreshTokenTTL, accessToken, accessTokenTTL);
        start();
    }

    /**
     * Creates a new token refresh task for the specified token type.
     *
     * @param type Token type to refresh.
     * @return New RequestTask instance.
     */
    private RequestTask createRefreshTask(int type) {
        return new TokenRefreshTask.TokenRefreshTaskBuilder(client, TokenState.getRefreshToken(tokenState))
                .withStep(type)
                .withListener(this)
                .build();
    }

    /**
     * Calculates retry delay based on TTL and SRS mode.
     *
     * @param ttlSeconds TTL in seconds from server
     * @return Delay in milliseconds
     */
    private long calcRetryDelay(long ttlSeconds) {
        long delayMs = (long) (ttlSeconds * 1000 * 0.05);  // 5%

        // SRS: 6-minute minimum, other: 1-minute minimum
        return srsMode ? Math.max(delayMs, SRS_MIN_DELAY_MS)
                       : Math.max(delayMs, DEFAULT_MIN_DELAY_MS);
    }

    /**
     * Schedules another access token refresh, or defers it until the network is back.
     */
    private void handleAcRetry(int type) {
        setRefreshing(false, type);
        if (!networkAvailable) {
            acRetryPending = true;
            log.warn("no network");
        } else {
            // Use Access Token TTL (5%)
            scheduleAcRefresh(calcRetryDelay(TokenState.getAccessTokenTTL(tokenState)));
        }
    }

    /**
     * Schedules another refresh token refresh, or defers it until the network is back.
     */
    private void handleRsRetry(int type) {
        setRefreshing(false, type);
        if (!networkAvailable) {
            log.warn("no network");
            rsRetryPending = true;
        } else {
            // Use Refresh Token TTL (5%)
            scheduleRsRefresh(calcRetryDelay(TokenState.getRefreshTokenTTL(tokenState)));
        }
    }

    // Runs on scheduler thread (posted via executor.execute)
    private void handleTokenRefreshed(int type, BraravikRefreshToken response) {
        setRefreshing(false, type);
        tokenState.setAccessToken(response.getAccessToken(), response.getAccessTokenTTL());
        scheduleAcRefresh(tokenState.getAccessRemainingMs());
        if (stateListener != null) {
            stateListener.onStart();
        }
    }

    // Runs on scheduler thread (posted via executor.execute)
    private void handleError(int step, String error, int resultCode) {
        setRefreshing(false, step);
        stop();
        synchronized (lock) {
            if (listener != null) {
                listener.onValue(error, resultCode);
            }
            if (stateListener != null) {
                stateListener.onProgress(error, resultCode);
            }
        }
    }

    // Runs on scheduler thread (posted via executor.execute)
    private void handleVerifyResult(int step, BraravikVerifyJson data) {
        setRefreshing(false, step);
        try {
            tokenState.setTokens(data.getUser().getJWTTokens());
            scheduleAcRefresh(tokenState.getAccessRemainingMs());
            scheduleRsRefresh(tokenState.getRefreshRemainingMs());
            if (stateListener != null) {
                stateListener.onStart();
            }
        } catch (Exception e) {
            log.error("data error:{}", e.getMessage()); // throw NPE when data.getUser().getJWTTokens() return null
        }
    }

    // Runs on scheduler thread (posted via executor.execute)
    private void handleNetworkRestored() {
        // A pending refresh token retry takes precedence over an access token retry
        if (rsRetryPending) {
            rsRetryPending = false;
            acRetryPending = false;
            if (canRefreshRefreshToken()) scheduleRsRefresh(0);
        } else if (acRetryPending) {
            acRetryPending = false;
            if (canRefreshAccessToken()) scheduleAcRefresh(0);
        }
    }

    // Runs on scheduler thread (posted via executor.execute)
    private void retryIfIdle() {
        if (canRefreshAccessToken()) {
            scheduleAcRefresh(0);
        }
    }

    // Runs on scheduler thread (posted via executor.execute)
    private void scheduleFromStoredTokens() {
        long rsRemaining = tokenState.getRefreshRemainingMs();
        if (rsRemaining > 0) {
            // After refresher creation, schedule two timers, one for RS token, one for AC token
            scheduleRsRefresh(rsRemaining);
            long acRemaining = tokenState.getAccessRemainingMs();
            scheduleAcRefresh(Math.max(acRemaining, 0));
        } else {
            // Immediately start refresh token task
            scheduleRsRefresh(0);
        }
    }

    // Runs on scheduler thread (posted via executor.execute)
    private void refreshAccessToken() {
        log.trace("start refresh ac-token");
        setRefreshing(true, 0);
        createRefreshTask(0).start();
    }

    // Runs on scheduler thread (posted via executor.execute)
    private void refreshRefreshToken() {
        log.trace("start refresh rs-token");
        setRefreshing(true, 1);
        createRefreshTask(1).start();
    }

    private synchronized boolean canRefreshAccessToken() {
        return started && !rsRefreshing && !acRefreshing;
    }

    private synchronized boolean canRefreshRefreshToken() {
        return started && !rsRefreshing;
    }

    // type 0: access token, type 1: refresh token
    private synchronized void setRefreshing(boolean refreshing, int type) {
        switch (type) {
            case 0:
                this.acRefreshing = refreshing;
                break;
            case 1:
                this.rsRefreshing = refreshing;
                break;
            default:
                break;
        }
    }

    private void scheduleAcRefresh(long ms) {
        if (accessTokenFuture != null) accessTokenFuture.cancel(false);
        accessTokenFuture = executor.schedule(this::refreshAccessToken, ms, TimeUnit.MILLISECONDS);
    }

    private void scheduleRsRefresh(long ms) {
        if (refreshTokenFuture != null) refreshTokenFuture.cancel(false);
        refreshTokenFuture = executor.schedule(this::refreshRefreshToken, ms, TimeUnit.MILLISECONDS);
    }

    private synchronized void post(Runnable r) {
        if (started) executor.execute(r);
    }

    @Override
    public synchronized void start() {
        if (started) return;
        started = true;
        executor = Executors.newSingleThreadScheduledExecutor();
        networkAvailable = NetworkState.getInstance().isNetworkAvailable();
        NetworkState.getInstance().addListener(this);
        executor.execute(this::scheduleFromStoredTokens);
    }

    @Override
    public synchronized void stop() {
        if (!started) return;
        started = false;
        try {
            executor.shutdownNow();
        } catch (Exception e) {
            log.warn("T2 provider stop error:{}", e.getMessage());
        }
        setRefreshing(false, 0);
        setRefreshing(false, 1);
        NetworkState.getInstance().removeListener(this);
    }

    @Override
    public void onCancel(int step) {
        log.trace("");
        post(() -> handleRsRetry(step));
    }

    @Override
    public void onVerified(int step, BraravikVerifyJson data) {
        log.trace("");
        post(() -> handleVerifyResult(step, data));
    }

    @Override
    public void onError(int step, String error, int resultCode) {
        log.trace("");
        post(() -> handleError(step, error, resultCode));
    }

    @Override
    public void onTokenRefreshed(int step, BraravikRefreshToken response) {
        log.trace("");
        post(() -> handleTokenRefreshed(step, response));
    }

    @Override
    public void onComplete(int step) {
        log.trace("");
        post(() -> handleAcRetry(step));
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        networkAvailable = (boolean) evt.getNewValue();
        if (!networkAvailable) return;
        executor.execute(this::handleNetworkRestored);
    }

    @Override
    public String getAuthorization() {
        if (!UrlUtils.isEmpty(TokenState.getAccessToken(tokenState))) {
            return "Bearer " + TokenState.getAccessToken(tokenState);
        }
        return null;
    }

    @Override
    public AuthToken getAuthInfo() {
        return tokenState;
    }

    @Override
    public boolean isReady() {
        return TokenState.getAccessToken(tokenState) != null;
    }

    @Override
    public void refresh() {
        if (stateListener != null) {
            stateListener.onFailure();
        }
        post(this::retryIfIdle);
    }

    @Override
    public void release() {
        try {
            executor.shutdownNow();
        } catch (Exception e) {
            log.warn("T2 provider release error:{}", e.getMessage());
        }
        NetworkState.getInstance().removeListener(this);
    }

    /**
     * Non-thread-safe token state.
     */
    public static class TokenState extends AuthToken {
        private String refreshToken;
        private long   refreshTokenTTL;
        private String accessToken;
        private long   accessTokenTTL;
        private long   refreshExpireAt;
        private long   accessExpireAt;

        /**
         * Constructor for token state.
         *
         * @param refreshToken    Token string
         * @param refreshTokenTTL Time-to-live in seconds
         * @param accessToken     Token string
         * @param accessTokenTTL  Time-to-live in seconds
         */
        TokenState(String refreshToken, long refreshTokenTTL,
                   String accessToken, long accessTokenTTL) {
            this.refreshToken = refreshToken;
            this.refreshTokenTTL = refreshTokenTTL;
            this.accessToken = accessToken;
            this.accessTokenTTL = accessTokenTTL;
            updateExpiry();
        }

        static long getAccessTokenTTL(TokenState tokenState) {
            return tokenState.accessTokenTTL;
        }

        static String getAccessToken(TokenState tokenState) {
            return tokenState.accessToken;
        }

        static long getRefreshTokenTTL(TokenState tokenState) {
            return tokenState.refreshTokenTTL;
        }

        static String getRefreshToken(TokenState tokenState) {
            return tokenState.refreshToken;
        }

        @Override
        public int getType() {
            return TYPE_REFRESH;
        }

        /**
         * Calculates remaining time until token should be refreshed.
         * Returns refresh point at 10% of TTL before expiration.
         *
         * @return Milliseconds until refresh time, or -1 if expired, or 0 if should refresh now
         */
        long getAccessRemainingMs() {
            long accessRefreshPoint = (long) (accessTokenTTL * 1000 * 0.10);  // 10%
            if (accessRefreshPoint <= 0) {
                accessRefreshPoint = 10000;
            }

            long now = OsInfoHolder.getInstance().getOsInfo().getUptimeMillis();

            // Already expired, refresh immediately
            if (now > accessExpireAt) {
                return -1;
            }

            // Reached refresh point
            if (now + accessRefreshPoint >= accessExpireAt) {
                return 0;
            }

            // Calculate remaining time until refresh point
            return accessExpireAt - accessRefreshPoint - now;
        }

        /**
         * Calculates remaining time until token should be refreshed.
         * Returns TTL minus 10% before expiration, or now if expired.
         *
         * @return Milliseconds until refresh time, or -1 if expired
         */
        long getRefreshRemainingMs() {
            long refreshPoint = (long) (refreshTokenTTL * 1000 * 0.10);  // 10%
            if (refreshPoint <= 0) {
                refreshPoint = 10000;
            }

            long now = OsInfoHolder.getInstance().getOsInfo().getUptimeMillis();

            // Refresh token already expired
            if (now > refreshExpireAt) {
                return -1;
            }

            // Reached Refresh point
            if (now + refreshPoint >= refreshExpireAt) return 0;

            // Calculate remaining time until expiration
            return refreshExpireAt - refreshPoint - now;
        }

        void updateExpiry() {
            long now = OsInfoHolder.getInstance().getOsInfo().getUptimeMillis();
            accessExpireAt = accessTokenTTL * 1000 + now;
            refreshExpireAt = now + refreshTokenTTL * 1000;
        }

        void setTokens(BraravikVerifyJson.AuthToken json) {
            refreshToken = json.getRefreshToken();
            refreshTokenTTL = json.getRefreshTokenTTL();
            accessToken = json.getAccessToken();
            accessTokenTTL = json.getAccessTokenTTL();
            updateExpiry();
        }

        void setAccessToken(String token, long ttl) {
            accessToken = token;
            accessTokenTTL = ttl;
            accessExpireAt = OsInfoHolder.getInstance().getOsInfo().getUptimeMillis() + ttl * 1000;
        }
    }
}
