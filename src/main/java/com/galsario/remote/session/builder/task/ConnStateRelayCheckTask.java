/*
 * Lets a connection continue only after a features lookup for the context's server settings.
 * `execute` fails with a builder error when there is no server. When `isRelayRequired` is true it
 * stops with success; otherwise it clears the server's remote address and reports the relay error.
 * `onPrepare` adds the task's timing values to the session info, and `onConnectError` tracks
 * errors with the same skip rule as the init step.
 */
package com.galsario.remote.session.builder.task;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.feature.FeatureManager;
import com.galsario.remote.feature.FeatureViewModel;
import com.galsario.remote.session.SessionInfoBuilder;
import com.galsario.remote.session.TrackingEntryFactory;
import com.galsario.remote.session.TrackingHelper;
import com.galsario.remote.session.builder.SessionBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Connection step that passes only when the server's features report any access. Otherwise it
 * reports ERROR_BRARAVIK_NEED_RELAY.
 */
public class ConnStateRelayCheckTask extends ConnectionTask {
    private final Logger log = LoggerFactory.getLogger("ST-SessionBuilder");

    public ConnStateRelayCheckTask(TaskListener listener) {
        super(listener);
    }

    /**
     * Reads the current value of the features fetched for the context's server settings and
     * returns its `hasAnyAccess` result; `execute` treats true as success.
     */
    private boolean isRelayRequired(ConnectContext context) {
        FeatureManager featureManager = FeatureViewModel.getInstance().fetchFeatures(context.getServerSettings().get()).getValue();
        return featureManager.hasAnyAccess();
    }

    @Override
    public void run() {
        log.trace("+, isIdle:{}", isIdle());
        log.trace("-");
    }

    @Override
    protected void onConnectError(@NonNull SessionInfoBuilder sessionInfoBuilder, @NonNull SessionBuilder.BuilderError outError) {
        log.trace("");

        // Null, cancel and `ERROR_NONE` are skipped so that only real failures are tracked.
        if (null == outError ||
                SessionBuilder.BuilderError.ERROR_CONNECT_BUILDER_CANCEL == outError ||
                SessionBuilder.BuilderError.ERROR_NONE == outError) {

            log.trace("ConnStateRelayCheck skip tracking, no match error type:{}", outError);
            return;
        }
        sessionInfoBuilder.setTls(false, outError);
        try {
            TrackingHelper.report(TrackingEntryFactory.createConnectionEntry(sessionInfoBuilder));
        } catch (NullPointerException npe) {
            log.warn("ConnStateRelayCheck doErrorTracking tracking exception: can't get tracking code from {}", outError);
        }
    }

    @Override
    public void execute(final ConnectContext context) {
        log.trace("+");
        doStart(context);
        // The do/while(false) block lets each outcome break out to the single closing trace log.
        do {
            ServerBean server = context.getServer();
            if (null == server) {
                context.reportError(SessionBuilder.BuilderError.ERROR_CONNECT_BUILDER_EXCEPTION, null);
                doStop(context, false);
                break;
            }
            if (isRelayRequired(context)) {
                doStop(context, true);
                break;
            }
            // The remote address is cleared to an empty string before `ERROR_BRARAVIK_NEED_RELAY`
            // is reported.
            server.setRemoteAddress("");
            context.reportError(SessionBuilder.BuilderError.ERROR_BRARAVIK_NEED_RELAY, null);
            doStop(context, false);
        } while (false);
        log.trace("-");
    }


    @Override
    public String getTaskName() {
        return "ConnStateRelayCheck";
    }

    @Override
    protected void onPrepare(@NonNull SessionInfoBuilder sessionInfoBuilder,
                             @NonNull ServerBean server) {
        log.trace("");

        // Adds the connect duration, start time and stop time, then sets chunk size 3 for this
        // step.
        sessionInfoBuilder.addBytes(getConnectDuration(), getStartTime(), getStopTime())
                .setChunkSize(3);
    }
}
