/*
 * Checks that a connection attempt has what it needs before the session build goes on. `execute`
 * first starts the task and applies the device policy's bubble setting to the connect options. It
 * then stops with a builder error if there is no server, no server settings, or a flags value of 4
 * or more; otherwise it stops with success. `onPrepare` resets the session info builder and fills
 * it from the server bean, and `onConnectError` sends a connection tracking entry for real errors.
 */
package com.galsario.remote.session.builder.task;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.service.PolicyManager;
import com.galsario.remote.service.policy.BubbleConfig;
import com.galsario.remote.service.policy.DevicePolicy;
import com.galsario.remote.session.SessionInfoBuilder;
import com.galsario.remote.session.TrackingEntryFactory;
import com.galsario.remote.session.TrackingHelper;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.utils.HostAddressUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnStateInitTask extends ConnectionTask {
    private final Logger log = LoggerFactory.getLogger("ST-SessionBuilder");

    public ConnStateInitTask(TaskListener listener) {
        super(listener);
    }

    @Override
    public void run() {
        log.trace("+, isIdle:{}", isIdle());
        log.trace("-");
    }

    @Override
    protected void onConnectError(@NonNull SessionInfoBuilder sessionInfoBuilder, @NonNull SessionBuilder.BuilderError outError) {
        log.trace("");

        // Null, cancel and `ERROR_NONE` are not treated as failures, so no tracking entry is sent
        // for them.
        if (null==outError ||
                SessionBuilder.BuilderError.ERROR_CONNECT_BUILDER_CANCEL ==outError ||
                SessionBuilder.BuilderError.ERROR_NONE ==outError) {

            log.trace("ConnStateInit skip tracking, no match error type:{}", outError);

            return;
        }

        // TLS is recorded as false together with the error before the entry is built from the
        // builder.
        sessionInfoBuilder.setTls(false, outError);
        // A `NullPointerException` while building or reporting the entry is logged and swallowed,
        // so a tracking problem never breaks the error path.
        try {
            TrackingHelper.report(TrackingEntryFactory.createConnectionEntry(sessionInfoBuilder));
        } catch (NullPointerException npe) {
            log.warn("ConnStateInit doErrorTracking tracking exception: can't get tracking code from {}", outError);
        }
    }

    @Override
    public void execute(final ConnectContext context) {
        log.trace("");

        // `doStart` runs before any check, so every early return below is paired with a `doStop`
        // call.
        doStart(context);

        DevicePolicy policy = PolicyManager.getInstance().getPolicy();
        BubbleConfig bubbleConfig = policy != null ? policy.getConnBubble() : null;
        // The bubble setting is applied only when a policy, its bubble config and its
        // `showRemoteBubble` value are all present; the value is inverted, so `showRemoteBubble`
        // true sets `hideBubble` false.
        if (bubbleConfig != null && bubbleConfig.showRemoteBubble != null) {
            context.getConnectOption().toBuilderWithoutCopy().setHideBubble(!bubbleConfig.showRemoteBubble); // show remote bubble to hide bubble
        }

        // The checks run in order and the first one that fails reports its error, stops the task
        // with failure and returns.
        if (null == context.getServer()) {
            //Preconditions: servers bean should not be empty in initState
            context.reportError(SessionBuilder.BuilderError.ERROR_CONNECT_BUILDER_EXCEPTION, null);
            log.warn("ConnStateInit fatal error, no peer to connect");
            doStop(context, false);
            return;
        }

        if (null == context.getServerSettings()) {
            context.reportError(SessionBuilder.BuilderError.ERROR_CONNECT_BUILDER_EXCEPTION, null);
            log.warn("ConnStateInit fatal error, empty braravik context");
            doStop(context, false);
            return;
        }

        // For example, a flags value of 3 passes, while 4 or more reports
        // `ERROR_FEAT_MAX_CONCURRENT`.
        if (context.getFlags() >= 4) {
            context.reportError(SessionBuilder.BuilderError.ERROR_FEAT_MAX_CONCURRENT, null);
            log.warn("ConnStateInit fatal error, reach max concurrent");
            doStop(context, false);
            return;
        }


        // Reached only when the server, the server settings and the flags check all passed.
        doStop(context, true);
    }

    @Override
    public String getTaskName() {
        return "ConnStateInit";
    }

    @Override
    protected void onPrepare(@NonNull SessionInfoBuilder sessionInfoBuilder,
                             @NonNull ServerBean server) {
        log.trace("");

        // The reset comes first because the fields below are set only when the server supplies
        // them, such as a non-null uuid or host.
        sessionInfoBuilder.resetSession();

        String uuid = server.getUuid();
        if (null != uuid) {
            sessionInfoBuilder.setToken(uuid);
        }

        sessionInfoBuilder.setMaxRetries(server.getMaxRetries());

        int addressType = server.getAddressType();
        // An address type of 65535 leaves the channel unset.
        if (65535 != addressType) {
            sessionInfoBuilder.setChannel(addressType);
        }

        String host = server.getHost();
        if (null != host) {
            sessionInfoBuilder.setHost(host);
        }

        // The local address is resolved and stored only for host type 2 with a non-empty local
        // address.
        if (2 == server.getHostType() && !TextUtils.isEmpty(server.getLocalAddress())) {
            sessionInfoBuilder.setLocalAddress(HostAddressUtils.resolve(server.getLocalAddress()));
        }

        // This step uses chunk size 0, while the relay check step sets 3.
        sessionInfoBuilder.setChunkSize(0);
    }

}
