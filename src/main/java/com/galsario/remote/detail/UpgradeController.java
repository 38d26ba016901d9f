/*
 * Drives the upgrade part of a server detail screen. It reads start results and detail snapshots,
 * decides whether an upgrade can be offered, is running, has finished or has failed, and shows
 * that by switching views of the binding through an UpgradeCallback. onLoadResult begins an
 * upgrade flow, and scheduleRetry arms a delayed poll on the injected executor. Each poll runs
 * onRetryTimer, which advances the TimeoutRetryPolicy and invokes the caller's retry action, while
 * onServerDetail judges each fresh detail snapshot. The upgrading flag and the policy start time
 * are the shared state, and saveState and the constructor carry both across recreation.
 */
package com.galsario.remote.detail;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import androidx.core.content.ContextCompat;

import app.ui.binding.ComputerDetailBinding;

import com.galsario.braravik.json.BraravikOSLogon;
import com.galsario.braravik.json.BraravikServerDetailJson;
import com.galsario.remote.AppResources;
import com.galsario.remote.Resource;
import com.galsario.remote.session.SessionInfoBuilder;
import com.galsario.remote.session.TrackingEntryFactory;
import com.galsario.remote.session.TrackingHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retry.RetryPolicy;

public class UpgradeController {
    private final Logger    LOG                  = LoggerFactory.getLogger("ST-Upgrade");
    private final ComputerDetailBinding binding;
    /**
     * Only used to fill the placeholder of the active-sessions message; a null name is replaced by
     * an empty string there.
     */
    private       String    serverName;
    /**
     * Error codes stored in errorCode and passed to the callback; getErrorMessage turns each into
     * a string, and any value outside this set falls to the unknown message.
     */
    public static final int ERROR_NONE           = 0;
    public static final int ERROR_UNKNOWN        = 1;
    public static final int ERROR_PERMISSION     = 2;
    public static final int ERROR_NETWORK        = 3;
    public static final int ERROR_DOWNLOAD       = 4;
    public static final int ERROR_INSTALL        = 5;
    public static final int ERROR_ACTIVE_SESSIONS = 6;
    public static final int ERROR_OFFLINE         = 7;
    public static final int ERROR_TIMEOUT        = 8;
    public static final int ERROR_LOGON_REQUIRED = 9;

    /**
     * Source-only marker placed on int parameters that carry one of the ERROR_ constants; it has
     * no runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UpgradeStatus {
    }

    /**
     * Last error set through setError; this class never sets it back to ERROR_NONE, so getError
     * keeps reporting the previous failure until another code replaces it.
     */
    private int errorCode = ERROR_NONE;

    /**
     * Defaults fed to TimeoutRetryPolicy.Builder: a first poll after 3 s, later polls every 60 s,
     * and no further polls once more than 10 minutes have passed since the first.
     */
    private static final long             DEFAULT_TIMEOUT        = TimeUnit.MINUTES.toMillis(10);
    public static final  long             FIRST_RETRY_INTERVAL   = TimeUnit.SECONDS.toMillis(3);
    public static final  long             DEFAULT_RETRY_INTERVAL = TimeUnit.MINUTES.toMillis(1);
    /**
     * True once a retry has been scheduled or a saved upgrading state was restored; it gates
     * retry() and selects between upgrade-error and connect-error handling in onServerDetail.
     */
    private              boolean          upgrading;
    private              RetryPolicy      retryPolicy;
    /**
     * Null until setRetryScheduler is called; without a scheduler, scheduleRetry still reports
     * success but nothing runs later.
     */
    private              ScheduledExecutorService retryScheduler;
    private              UpgradeCallback  callback;
    /**
     * Run by onRetryTimer on whatever thread the executor uses for scheduled tasks.
     */
    private Runnable                   onRetryAction;
    private SessionInfoBuilder         sessionContext;

    public UpgradeController(@NonNull ComputerDetailBinding binding, Bundle savedInstanceState) {
        // Default callback shows state by switching among the update button, the progress
        // indicator and the status icon; setCallback can replace it.
        this.callback = new UpgradeCallback() {
            @Override
            public void onAvailability(boolean enable) {
                binding.update.setVisibility(enable ? View.VISIBLE : View.GONE);
                binding.updatingProgress.setVisibility(View.GONE);
                binding.updateStatus.setVisibility(View.GONE);
            }

            @Override
            public void onLoading() {
                binding.update.setVisibility(View.GONE);
                binding.updatingProgress.setVisibility(View.GONE);
                binding.updateStatus.setVisibility(View.VISIBLE);
                // Done icon, made non-clickable, marks that the server no longer offers the
                // upgrade action after an upgrade was running.
                binding.updateStatus.setImageDrawable(ContextCompat.getDrawable(binding.updateStatus.getContext(), AppResources.DrawableIds.ic_upgrade_done));
                binding.updateStatus.setClickable(false);
            }

            @Override
            public void onUpgrading() {
                binding.update.setVisibility(View.GONE);
                binding.updatingProgress.setVisibility(View.VISIBLE);
                binding.updateStatus.setVisibility(View.GONE);
                // Tracking start time is taken when the progress view shows, so the end times
                // recorded below measure from here.
                sessionContext.setStartTime(System.currentTimeMillis());
            }

            @Override
            public void onUpgradeError(int error) {
                binding.update.setVisibility(View.VISIBLE);
                binding.updatingProgress.setVisibility(View.GONE);
                // ERROR_NONE hides the status icon while keeping the update button visible, so a
                // cleared error lets the user start again.
                if (error != ERROR_NONE) {
                    binding.updateStatus.setVisibility(View.VISIBLE);
                    binding.updateStatus.setImageDrawable(ContextCompat.getDrawable(binding.updateStatus.getContext(), AppResources.DrawableIds.ic_upgrade_error));
                } else {
                    binding.updateStatus.setVisibility(View.GONE);
                }
                // Only these three server-side conditions are reported to tracking; timeout and
                // unknown errors just change the views.
                if (error == ERROR_ACTIVE_SESSIONS || error == ERROR_LOGON_REQUIRED || error == ERROR_OFFLINE) {
                    switch (error) {
                        case ERROR_ACTIVE_SESSIONS:
                            sessionContext.setEndTime(System.currentTimeMillis());
                            // The values passed here match the server failure codes that
                            // onServerDetail maps to the same errors, 102 for active sessions and
                            // 103 for logon required.
                            sessionContext.setTimeoutMs(102);
                        break;
                        case ERROR_LOGON_REQUIRED:
                            sessionContext.setEndTime(System.currentTimeMillis());
                            sessionContext.setTimeoutMs(103);
                            break;
                        case ERROR_OFFLINE:
                            sessionContext.setEndTime(System.currentTimeMillis());
                            sessionContext.setTimeoutMs(105);
                            break;
                    }
                    TrackingHelper.report(TrackingEntryFactory.createUpdateSrsEntry(sessionContext));
                }
            }

            @Override
            public void onConnectError(int error) {
                binding.update.setVisibility(View.VISIBLE);
                binding.updatingProgress.setVisibility(View.GONE);
                if (error != ERROR_NONE) {
                    binding.updateStatus.setVisibility(View.VISIBLE);
                    // Connect errors use a separate last-error icon, shown when the server reports
                    // a past failure while this screen is not upgrading.
                    binding.updateStatus.setImageDrawable(ContextCompat.getDrawable(binding.updateStatus.getContext(), AppResources.DrawableIds.ic_upgrade_last_error));
                } else {
                    binding.updateStatus.setVisibility(View.GONE);
                }
            }
        };
        this.binding = binding;
        // A saved upgrade state restores the poll start time so the timeout spans recreation. If
        // UPGRADE_TIME is absent, getLong yields 0, which nextDelay treats as not started, and
        // the clock restarts.
        this.retryPolicy = new TimeoutRetryPolicy.Builder().build();
        // Both keys are written only by saveState while upgrading, so the presence of the flag
        // decides whether the flag and start time come back.
        if (savedInstanceState != null && savedInstanceState.containsKey(UPGRADING)) {
            upgrading = savedInstanceState.getBoolean(UPGRADING);
            if (retryPolicy instanceof TimeoutRetryPolicy) {
                ((TimeoutRetryPolicy) retryPolicy).setStartTime(savedInstanceState.getLong(UPGRADE_TIME));
            }
        }
    }

    /**
     * Each notify method forwards to the callback only when one is set; passing null to
     * setCallback leaves the views unchanged.
     */
    private void notifyConnectError(@UpgradeStatus int error) {
        LOG.trace("");
        if (callback != null) {
            callback.onConnectError(error);
        }
    }

    private void notifyUpgradeError(@UpgradeStatus int error) {
        LOG.trace("");
        if (callback != null) {
            callback.onUpgradeError(error);
        }
    }

    private void notifyAvailability(boolean enable) {
        LOG.trace("");
        if (callback != null) {
            callback.onAvailability(enable);
        }
    }

    private void notifyUpgrading() {
        LOG.trace("");
        if (callback != null) {
            callback.onUpgrading();
        }
    }

    /**
     * Uses onLoading, which shows the done icon, to present the end of an upgrade.
     */
    private void notifyUpgradeDone() {
        LOG.trace("");
        if (callback != null) {
            callback.onLoading();
        }
    }

    /**
     * Asks the policy for the next delay and schedules onRetryTimer after it. The flag is set even
     * when the policy has run out of time. With defaults, the first call starts the clock and
     * returns 3000 ms, later calls return 60000 ms, and after more than 10 minutes -1 makes this
     * return false.
     */
    private boolean scheduleRetry() {
        LOG.trace("");
        upgrading = true;
        long interval = retryPolicy.nextDelay();
        if (interval == -1) {
            return false;
        }
        // With no scheduler attached, nothing is scheduled but true is still returned, so callers
        // do not report a timeout.
        if (retryScheduler != null) {
            retryScheduler.schedule(() -> onRetryTimer(), interval, TimeUnit.MILLISECONDS);
        }
        return true;
    }

    private void setError(@UpgradeStatus int code) {
        // Logs only on change, so repeated polls reporting the same error do not repeat the
        // warning.
        if (errorCode != code) {
            errorCode = code;
            LOG.warn("setUpgrade error to {}", code);
        }
    }

    public void release() {

    }

    public int getError() {
        return errorCode;
    }

    /**
     * Returns null for a null context and for ERROR_NONE; any code not listed, including
     * ERROR_UNKNOWN, gets the generic unknown message.
     */
    public String getErrorMessage(Context context) {
        if (context == null) return null;
        String       errorString = null;
        Resources resources = context.getResources();
        switch (errorCode) {
            case ERROR_NONE:
                break;
            case ERROR_PERMISSION:
                errorString = resources.getString(AppResources.StringIds.upgrade_error_permission);
                break;
            case ERROR_NETWORK:
                errorString = resources.getString(AppResources.StringIds.upgrade_error_network);
                break;
            case ERROR_DOWNLOAD:
                errorString = resources.getString(AppResources.StringIds.upgrade_error_download);
                break;
            case ERROR_INSTALL:
                errorString = resources.getString(AppResources.StringIds.upgrade_error_install);
                break;
            case ERROR_ACTIVE_SESSIONS:
                errorString = resources.getString(
                        AppResources.StringIds.upgrade_error_active_sessions,
                        serverName == null ? "" : serverName
                );
                break;
            case ERROR_OFFLINE:
                errorString = resources.getString(AppResources.StringIds.upgrade_error_offline);
                break;
            case ERROR_TIMEOUT:
                errorString = resources.getString(AppResources.StringIds.upgrade_error_timeout);
                break;
            case ERROR_LOGON_REQUIRED:
                errorString = resources.getString(AppResources.StringIds.upgrade_error_logon_required);
                break;
            case ERROR_UNKNOWN:
            default:
                errorString = resources.getString(AppResources.StringIds.upgrade_error_unknown);
                break;
        }
        return errorString;
    }

    @UiThread
    public void retry() {
        LOG.trace("");
        if (upgrading) {
            if (!scheduleRetry()) {
                setError(ERROR_TIMEOUT);
                notifyUpgradeError(errorCode);
            }
        }
    }

    @UiThread
    public void onServerDetail(@Nullable BraravikServerDetailJson serverDetail) {
        LOG.trace("");
        ServerDetailWrapper detailWrapper = new ServerDetailWrapper(serverDetail);
        if (!detailWrapper.hasUpgradeAction()) {
            if (upgrading) {
                notifyUpgradeDone();
            } else {
                notifyAvailability(false);
            }
            return;
        }
        if (detailWrapper.isUpgradeInProgress()) {
            if (upgrading) {
                if (!detailWrapper.isOnline()) {
                    setError(ERROR_OFFLINE);
                    notifyUpgradeError(errorCode);
                } else if (detailWrapper.hasActiveSessions()) {
                    setError(ERROR_ACTIVE_SESSIONS);
                    notifyUpgradeError(errorCode);
                } else if (detailWrapper.isLogonRequired()) {
                    setError(ERROR_LOGON_REQUIRED);
                    notifyUpgradeError(errorCode);
                } else if (!scheduleRetry()) {
                    setError(ERROR_TIMEOUT);
                    notifyUpgradeError(errorCode);
                }
            } else {
                // A request is pending on the server but this screen neither started nor restored
                // it, so it is reported as a timeout without polling.
                setError(ERROR_TIMEOUT);
                notifyUpgradeError(errorCode);
            }

        } else if (detailWrapper.getLastUpdateFailureCode() != null) {
            Integer failureCode = detailWrapper.getLastUpdateFailureCode();
            // Map the server's last update failure code to a local error
            switch (failureCode) {
                // Placing default first does not change matching; an unlisted code, for example
                // 300, becomes ERROR_UNKNOWN.
                default:
                    setError(ERROR_UNKNOWN);
                    break;
                case 101:
                    setError(ERROR_PERMISSION);
                    break;
                case 102:
                    setError(ERROR_ACTIVE_SESSIONS);
                    break;
                case 103:
                    setError(ERROR_LOGON_REQUIRED);
                    break;
                case 104:
                    setError(ERROR_NETWORK);
                    break;
                case 201:
                    setError(ERROR_DOWNLOAD);
                    break;
                case 202:
                    setError(ERROR_INSTALL);
                    break;

            }
            // While upgrading, an offline server overrides the mapped code, so 202 from an offline
            // server reports ERROR_OFFLINE; when not upgrading the failure is shown as a past
            // connect error.
            if (upgrading) {
                if (!detailWrapper.isOnline()) {
                    setError(ERROR_OFFLINE);
                }
                notifyUpgradeError(errorCode);
            } else {
                notifyConnectError(errorCode);
            }

        }
        else {
            // A writable upgrade action with no pending request and no recorded failure means the
            // upgrade can be offered.
            notifyAvailability(true);
        }
    }

    /**
     * Bundle keys shared by saveState and the constructor.
     */
    private static final String UPGRADING    = "upgrading";
    private static final String UPGRADE_TIME = "upgradeTime";

    /**
     * Writes nothing when no upgrade is running, so a recreated controller starts idle. The saved
     * start time lets the time budget continue rather than restart.
     */
    public void saveState(@NonNull Bundle savedInstanceState) {
        if (upgrading) {
            savedInstanceState.putBoolean(UPGRADING, true);
            if (retryPolicy instanceof TimeoutRetryPolicy) {
                savedInstanceState.putLong(UPGRADE_TIME, ((TimeoutRetryPolicy) retryPolicy).getStartTime());
            }
        }

    }

    /**
     * View states chosen by this controller; onConnectError covers failures seen while not
     * upgrading, onUpgradeError those during an upgrade or a rejected start.
     */
    public interface UpgradeCallback {

        void onAvailability(boolean enable);
        void onLoading();
        void onUpgrading();

        void onUpgradeError(@UpgradeStatus int error);
        void onConnectError(@UpgradeStatus int error);
    }

    @UiThread
    public void onLoadResult(Resource<DetailViewModel.ResultData> result, BraravikServerDetailJson serverDetail) {
        LOG.trace("");
        if (result == null) {
            return;
        }
        ServerDetailWrapper wrapper = new ServerDetailWrapper(serverDetail);
        switch (result.status) {
            case LOADING:
                notifyUpgrading();
                break;
            case SUCCESS:
                // Progress is shown first so the error views set below replace it; scheduleRetry
                // here also starts the policy clock when it has not started yet.
                notifyUpgrading();
                if (!wrapper.isOnline()) {
                    setError(ERROR_OFFLINE);
                    notifyUpgradeError(errorCode);
                } else if (wrapper.hasActiveSessions()) {
                    setError(ERROR_ACTIVE_SESSIONS);
                    notifyUpgradeError(errorCode);
                } else if (wrapper.isLogonRequired()) {
                    setError(ERROR_LOGON_REQUIRED);
                    notifyUpgradeError(errorCode);
                } else {
                    scheduleRetry();
                }
                break;
            default:
                setError(UpgradeController.ERROR_UNKNOWN);
                notifyUpgradeError(errorCode);
                break;
        }
    }

    @VisibleForTesting
    public void onRetryTimer() {
        LOG.trace("");
        try {
            retryPolicy.nextAttempt();
        } catch (IllegalStateException ignored) {
        }
        if (onRetryAction != null) {
            onRetryAction.run();
        }
    }

    /**
     * Null-tolerant view of a detail JSON: a null JSON or missing info yields an empty name, a
     * null code or false, so callers need no null checks of their own for these answers.
     */
    public static class ServerDetailWrapper {
        private final BraravikServerDetailJson json;

        public ServerDetailWrapper(BraravikServerDetailJson json) {
            this.json = json;
        }
        public @NonNull String getServerName() {
            if (json == null) {
                return "";
            }
            BraravikServerDetailJson.BraravikServerInfo serverInfo = json.getInfo();
            return serverInfo != null ? serverInfo.getName() : "";
        }

        /**
         * @return always null if action item didn't contain upgrade item or upgrade is not executable
         */
        public Integer getLastUpdateFailureCode() {
            if (json == null) {
                return null;
            }
            if (!hasUpgradeAction()) {
                return null;
            }
            BraravikServerDetailJson.BraravikServerInfo serverInfo = json.getInfo();
            return serverInfo != null ? serverInfo.getLastUpdateFailureCode() : null;
        }

        /**
         * Read-only upgrade actions count as absent, so the failure code and progress queries also
         * answer null or false for them.
         */
        public boolean hasUpgradeAction() {
            if (json == null) {
                return false;
            }
            BraravikServerDetailJson.BraravikServerActions action = json.getActions();
            if (action == null) {
                return false;
            }
            return action.getUpgrade() != null && !action.getUpgrade().isReadOnly();
        }

        public boolean hasActiveSessions() {
            if (json == null) {
                return false;
            }
            BraravikServerDetailJson.BraravikServerInfo braravikServerInfo = json.getInfo();
            if (braravikServerInfo == null) {
                return false;
            }
            BraravikServerDetailJson.Sessions sessions = braravikServerInfo.getSessions();
            if (sessions == null) {
                return false;
            }
            // Any of the five session lists being non-empty counts; null lists count as empty.
            return (sessions.getChat() != null && sessions.getChat().size() > 0)
                    || (sessions.getRemote() != null && sessions.getRemote().size() > 0)
                    || (sessions.getFile() != null && sessions.getFile().size() > 0)
                    || (sessions.getCmpt() != null && sessions.getCmpt().size() > 0)
                    || (sessions.getDiagnosis() != null && sessions.getDiagnosis().size() > 0);
        }

        public boolean isOnline() {
            if (json == null) {
                return false;
            }
            BraravikServerDetailJson.BraravikServerInfo serverInfo = json.getInfo();
            if (serverInfo == null) {
                return false;
            }
            // A missing online flag counts as offline.
            return Boolean.TRUE.equals(serverInfo.isOnline());
        }

        public boolean isLogonRequired() {
            if (json == null) {
                return false;
            }
            BraravikServerDetailJson.BraravikServerInfo serverInfo = json.getInfo();
            if (serverInfo == null) {
                return false;
            }
            BraravikOSLogon osLogon = serverInfo.getOsLogonInfo();
            if (osLogon == null) {
                return false;
            }
            // Logon is required only when the logon-now flag is explicitly false; a null flag does
            // not require it.
            return Boolean.FALSE.equals(osLogon.getLogonNow());
        }

        /**
         * @return always false if no UPGRADE action was found
         */
        public boolean isUpgradeFailed() {
            if (json == null) {
                return false;
            }
            if (!hasUpgradeAction()) {
                return false;
            }
            BraravikServerDetailJson.BraravikServerInfo serverInfo = json.getInfo();
            // Failed and in progress split on lastUpdateFailedAt: both need a request time, and a
            // set failure time makes the upgrade failed rather than in progress.
            return serverInfo != null && serverInfo.getUpdateRequestedAt() != null && serverInfo.getLastUpdateFailedAt() != null;
        }

        public boolean isUpgradeInProgress() {
            if (json == null) {
                return false;
            }
            if (!hasUpgradeAction()) {
                return false;
            }
            BraravikServerDetailJson.BraravikServerInfo serverInfo = json.getInfo();
            return serverInfo != null && serverInfo.getUpdateRequestedAt() != null && serverInfo.getLastUpdateFailedAt() == null;
        }
    }

    @VisibleForTesting
    public void setCallback(UpgradeCallback callback) {
        this.callback = callback;
    }

    /**
     * The scheduler delays onRetryTimer, which then runs the action, so both are needed for
     * polling to reach the caller. Returns this for chaining.
     */
    public UpgradeController setRetryScheduler(ScheduledExecutorService scheduler, Runnable retryAction) {
        this.retryScheduler = scheduler;
        this.onRetryAction = retryAction;
        return this;
    }

    @VisibleForTesting
    public void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    /**
     * Time-bounded polling. The clock starts on the first nextDelay call, not at construction.
     */
    public static class TimeoutRetryPolicy implements RetryPolicy {
        private final long maxTimeout;
        private long retryCount;
        /**
         * Zero means the clock has not started; it is also what a restored bundle without a saved
         * time gives.
         */
        private long startTime;
        private final long firstInterval;
        private final long defaultInterval;

        /**
         * @return -1L when the timeout reached
         */
        @Override
        public long nextDelay() {
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
                return firstInterval;
            }
            // Strict comparison: with the 10-minute default, a call exactly 600000 ms after start
            // still gets the default interval, while one at 600001 ms gets -1.
            if (System.currentTimeMillis() - startTime > maxTimeout) {
                return -1L;
            }
            return defaultInterval;
        }

        @Override
        public long nextAttempt() throws IllegalStateException {
            // Before the first nextDelay call startTime is 0, so the elapsed time exceeds the
            // limit and this throws.
            if (System.currentTimeMillis() - startTime > maxTimeout) {
                throw new IllegalStateException("Had reach the Maximum number of retries");
            } else {
                return ++this.retryCount;
            }
        }

        public long getStartTime() {
            return startTime;
        }

        /**
         * Change the start upgrade timestamp
         */
        public TimeoutRetryPolicy setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        @Override
        public void reset() {
            // Clears only the attempt count; startTime stays, so the time budget is not renewed by
            // reset.
            retryCount = 0L;
        }

        /**
         * Starts from the class defaults; each setter overrides one value and returns the builder
         * for chaining.
         */
        public static class Builder {
            private long maxTimeout     = DEFAULT_TIMEOUT;
            private long firstInterval   = FIRST_RETRY_INTERVAL;
            private long defaultInterval = DEFAULT_RETRY_INTERVAL;

            public TimeoutRetryPolicy build() {
                return new TimeoutRetryPolicy(this);
            }

            public Builder setDefaultInterval(long defaultInterval) {
                this.defaultInterval = defaultInterval;
                return this;
            }

            public Builder setFirstInterval(long firstInterval) {
                this.firstInterval = firstInterval;
                return this;
            }

            public Builder setMaxTimeout(long maxTimeout) {
                this.maxTimeout = maxTimeout;
                return this;
            }

        }

        /**
         * Copies the builder's values, so later builder changes do not affect a built policy.
         */
        private TimeoutRetryPolicy(Builder building) {
            this.maxTimeout = building.maxTimeout;
            this.firstInterval = building.firstInterval;
            this.defaultInterval = building.defaultInterval;
        }
    }

    /**
     * Used only in the active-sessions error message.
     */
    public UpgradeController setServerName(String name) {
        this.serverName = name;
        return this;
    }

    /**
     * Needed before upgrade states reach the default callback, which writes start and end times
     * into this object.
     */
    public UpgradeController setSessionContext(SessionInfoBuilder sessionContext) {
        this.sessionContext = sessionContext;
        return this;
    }
}
