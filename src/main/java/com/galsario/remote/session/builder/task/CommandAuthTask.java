/*
 * Runs a command authorization exchange against a multi-relay server and rewrites the target
 * ServerBean with the relay endpoint it returns. execute builds an auth key from the stored user
 * name and password pair and sends a CommandAuth request through the native relay helper. It maps
 * the ack code to a builder error and, on success, points the server at a WSS URL, the gateway
 * server URL, or the relay's own address and port. run stops an exchange in progress from another
 * thread. onPrepare and onConnectError fill the session info record for tracking, and the shared
 * relayHelper supplies the last error that the error path reads.
 */
package com.galsario.remote.session.builder.task;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.galsario.remote.AppComponent;
import com.galsario.remote.bean.ClientInfoBean;
import com.galsario.remote.bean.ProxyInfo;
import com.galsario.remote.bean.QuicInfoBean;
import com.galsario.remote.bean.RelayInfo;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionConnectOption;
import com.galsario.remote.service.ProxyServiceManager;
import com.galsario.remote.session.SessionInfoBuilder;
import com.galsario.remote.session.TrackingEntryFactory;
import com.galsario.remote.session.TrackingHelper;
import com.galsario.remote.session.builder.CommandRelayHelperJni;
import com.galsario.remote.session.builder.SessionBuilder;
import com.galsario.remote.TaskHandle;
import com.galsario.remote.utils.ConnectionKeys;
import com.galsario.remote.utils.HostAddressUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandAuthTask extends ConnectionTask {
    private final Logger logger = LoggerFactory.getLogger("ST-SessionBuilder");

    /**
     * One helper serves the whole task: execute starts and stops the exchange on it, run stops it
     * from outside, and onConnectError and the failure branch read its last error.
     */
    private final CommandRelayHelperJni relayHelper = new CommandRelayHelperJni();
    private TaskHandle<?> task;
    private final String type;
    private final String command;
    /**
     * first is the user name and second the password; both go into the auth key built in execute.
     */
    private final Pair<String, String> credentials;


    public CommandAuthTask(TaskListener callback, @NonNull String type, @NonNull String command, @NonNull Pair<String, String> auth) {
        super(callback);
        this.type = type;
        this.command = command;
        credentials = auth;
        // The check runs after the fields are assigned, but a null type or command still throws
        // before the constructor returns.
        if (type == null || command == null) {
            throw new IllegalArgumentException("IllegalArgument type or command string for command relay");
        }
    }

    @Override
    protected void onPrepare(@NonNull SessionInfoBuilder sessionInfoBuilder, @NonNull ServerBean targetServer) {
        logger.trace("");
        sessionInfoBuilder.addRtt(getConnectDuration(), getStartTime(), getStopTime());
        sessionInfoBuilder
                .setChunkSize(5)
                .setBackground(true);
        // The resolved host is preferred as the local address; the mac ip is the fallback when the
        // host is empty or resolves to an empty string.
        String ip = targetServer.getHost();
        String wan = targetServer.getMacIp();
        String widip = TextUtils.isEmpty(ip) ? null : HostAddressUtils.resolve(ip);
        if (TextUtils.isEmpty(widip))
            widip = wan;
        sessionInfoBuilder.setLocalAddress(widip);
        // A non-empty relay address is resolved and recorded as the profile name; an empty one
        // leaves the profile name untouched.
        String macIP = targetServer.getRelayAddress();
        if (!TextUtils.isEmpty(macIP)) {
            macIP = HostAddressUtils.resolve(macIP);
            sessionInfoBuilder.setProfileName(macIP);
        }
    }

    public final String getType() {
        return this.type;
    }

    public final String getCommand() {
        return this.command;
    }

    @Override
    public void run() {
        logger.trace("+, isIdle:{}", isIdle());
        // Only a task that is not idle has something to stop: the native exchange is stopped
        // first, then any pending handle is cancelled.
        if (!isIdle()) {
            if (null != relayHelper) {
                relayHelper.stopCommandAuth();
            }
            if (null != task) {
                task.cancel();
            }
        }
        logger.trace("-");
    }

    @Override
    protected void onConnectError(@NonNull SessionInfoBuilder sessionInfoBuilder, @NonNull SessionBuilder.BuilderError builderError) {
        logger.trace("");
        // Null, cancel and no-error outcomes produce no tracking entry, so a cancelled build is
        // never reported here.
        if (builderError == null || SessionBuilder.BuilderError.ERROR_CONNECT_BUILDER_CANCEL == builderError
                || SessionBuilder.BuilderError.ERROR_NONE == builderError) {
            logger.trace("ConnStateDoCommandAuth skip tracking, no match error type:{}", builderError);
            return;
        }
        sessionInfoBuilder.setTls(false, builderError);

        // When the native helper recorded an error, its connection id becomes the session tag so
        // the entry can be matched to that connection.
        if (relayHelper.getError() != null) {
            try {
                sessionInfoBuilder.setSessionTag(relayHelper.getError().getConnId());
            } catch (IllegalArgumentException e) {
                logger.warn("IllegalArgumentException ex:\n", e);
            }
        }

        // A NullPointerException while building or reporting the entry is logged instead of
        // escaping the error hook.
        try {
            TrackingHelper.report(TrackingEntryFactory.createConnectionEntry(sessionInfoBuilder));

        } catch (NullPointerException npe) {
            logger.warn("ConnStateDoCommandAuth doErrorTracking tracking exception: can't get tracking code from {}", builderError);
        }
    }

    @Override
    public void execute(@NonNull ConnectContext connectContext) {
        logger.trace("");
        AppComponent component = null;
        boolean ret = false;
        SessionBuilder.BuilderError retError = SessionBuilder.BuilderError.ERROR_CONNECT_BUILDER_EXCEPTION;
        doStart(connectContext);
        long connectId = connectContext.getId();
        ServerBean targetBean = connectContext.getServer();
        // Only relay mode 2 servers go through this exchange; any other mode ends the task through
        // doStop with true and leaves the server untouched.
        if (targetBean.getRelayMode() != 2) {
            logger.info("ConnStateDoCommandAuth target serverbean doesn't support multi-relay");
            doStop(connectContext, true);
            return;
        }
        connectContext.getAuthBean();

        String userName = this.credentials.first;
        String password = this.credentials.second;

        // If key generation throws, auth stays null, that null is stored on the server, and the
        // exchange still goes ahead.
        byte[] auth = null;
        try {
            ConnectionKeys.AuthKeys.AuthKey authKey = ConnectionKeys.AuthKeys.AuthKeyBuilder.fromBean(getAuthType(targetBean), targetBean)
                    .setSpid(userName)
                    .setPwd(password)
                    .setSalt(null).build();
            auth = authKey.get();

        } catch (Exception e) {
            logger.error("Generate CommandAuth exception:\n", e);
        }

        targetBean.setCommandAuthKey(auth);

        // Stays null when the helper call is interrupted, which sends control to the failure
        // branch below.
        CommandRelayHelperJni.AckResult result = null;

        try {
            CommandRelayHelperJni.CommandAuth commandAuth = new CommandRelayHelperJni.CommandAuth();
            commandAuth.type = type;
            commandAuth.command = command;
            ClientInfoBean clientInfoBean = connectContext.getClientInfo();
            commandAuth.spid = clientInfoBean.spid;
            commandAuth.uuid = clientInfoBean.udid;

            SessionConnectOption sessionConnectOption = connectContext.getConnectOption();
            // Without a connect option, permission and QUIC version keep their defaults; with QUIC
            // enabled the request carries version 3.
            if(sessionConnectOption!=null){
                commandAuth.sessionPermission=sessionConnectOption.getAggregatePerm();
                if (sessionConnectOption.isQuicEnabled())
                    commandAuth.quicVersion = 3;
            }
            commandAuth.premiumRelay=connectContext.getConnectOption().isPremiumRelay();

            // Blocks until the native exchange answers; the code below reads result.code and
            // result.json from the ack.
            result = relayHelper.startCommandAuth(connectId, targetBean, commandAuth);

        } catch (InterruptedException e1) {
            logger.error("ConnstateDoCommandAuth exception:\n", e1);
            // Stopping the native exchange and restoring the interrupt flag lets callers further
            // up see the cancellation.
            relayHelper.stopCommandAuth();
            Thread.currentThread().interrupt();
        }

        if (null != result) {
            // Code 0 succeeds only if the JSON carries relay info; 1 maps to a rejection; -1 and
            // any other code map to a connect failure. For example, an ack of 0 without relayInfo
            // ends as ERROR_CONNECT_BUILDER_EXCEPTION.
            switch (result.code) {
                case 0:
                    CommandRelayHelperJni.CommandAuthJson commandAuthJson = result.json;
                    if (null != commandAuthJson && null != commandAuthJson.relayInfo) {
                        ret = true;
                    } else {
                        ret = false;
                        retError = SessionBuilder.BuilderError.ERROR_CONNECT_BUILDER_EXCEPTION;
                    }
                    break;

                case 1:
                    ret = false;
                    retError = SessionBuilder.BuilderError.ERROR_COMMAND_AUTH_REJECTED;
                    break;

                case -1:
                default:
                    ret = false;
                    retError = SessionBuilder.BuilderError.ERROR_SESSION_CONNECT_FAILED;
                    break;
            }
        } else {
            ret = false;
            retError = SessionBuilder.BuilderError.ERROR_SESSION_CONNECT_FAILED;
            SessionBuilder.BuilderErrorInfo builderErrorInfo = relayHelper.getError();
            // With no ack, a proxy auth failure recorded by the helper is reported as
            // ERROR_AUTH_PROXY in place of the generic connect failure.
            if ((null != builderErrorInfo) && (SessionBuilder.BuilderError2.BUILDER_ERROR_SOCKET_PROXY_AUTH_FAILED)
                    == builderErrorInfo.builderError) {
                logger.warn("proxy auth failed");
                retError = SessionBuilder.BuilderError.ERROR_AUTH_PROXY;
            }
        }

        // Reached on every path once the ack is handled, before the server bean is rewritten.
        relayHelper.stopCommandAuth();

        if (ret) {
            // ret is true only in case 0 with relayInfo present, so result and result.json are
            // non-null here.
            RelayInfo relayInfo = result.json.relayInfo;
            // Mac ip, host, WSS URL and proxy are cleared first, so earlier values do not survive
            // whichever branch below fills them in.
            targetBean.setRelayKeySrc(relayInfo.relay_key_src);
            targetBean.setMacIp(null);
            targetBean.setHost(null);
            targetBean.setWssUrl(null);
            targetBean.setProxyInfo(null);
            String wssUrl = relayInfo.enforce_src_wss;
            if (!TextUtils.isEmpty(wssUrl)) {
                try {
                    // Both mac ip and host take the URI host, and a port given in the URI
                    // overrides the default.
                    URI uri = new URI(wssUrl);
                    String macIp = uri.getHost();
                    String wan = uri.getHost();
                    // default WSS port when the URI has none
                    int port = -1 == uri.getPort() ? 443 : uri.getPort();
                    try {
                        targetBean.setMacIp(macIp);
                    } catch (Exception e) {
                        logger.warn("ConnStateDoCommandAuth set Relay MacIP:{} exception:\n", macIp, e);
                    }
                    targetBean.setHost(wan);
                    targetBean.setPort(port);
                    targetBean.setWssUrl(wssUrl);

                    component = ((AppComponent) connectContext.getContext().getApplicationContext());
                    // Starts the proxy service with preference entry 31 cast to ProxyInfo. If a
                    // proxy builder is then available, the server gets a secure proxy whose header
                    // carries the WSS URI.
                    ProxyServiceManager.startProxy((ProxyInfo) component.registerPrefListener(null).get(31));
                    ProxyInfo.ProxyInfoBuilder builder = ProxyServiceManager.getProxyInfo();
                    if (builder != null)
                        targetBean.setProxyInfo(builder
                                .withSecure(true)
                                .addHeader("X-SP-WebSocketURI", wssUrl)
                                .build());


                } catch (URISyntaxException e) {
                    // A malformed WSS URL leaves mac ip, host and WSS URL cleared, and the task
                    // still ends as a success.
                    logger.warn("Invalid wssUri exception:\n", e);
                }

            } else if (connectContext.getConnectOption().isGatewayRelay()) {

                // Gateway relay uses the configured server URL in place of the relay's address; a
                // URL without an explicit port takes the scheme default, for example 443 for
                // https.
                URL url = connectContext.getServerSettings().get().getServerUrl();

                logger.trace("commandRelay URL:{}", url);
                if (url != null) {
                    try {
                        targetBean.setMacIp(null);
                        targetBean.setMacIp(url.getHost());
                    } catch (IllegalArgumentException ie) {
                        logger.error("Exception:\n", ie);
                    }
                    targetBean.setHost(url.getHost());
                    targetBean.setPort(url.getPort() == -1 ? url.getDefaultPort() : url.getPort());

                } else {
                    logger.warn("Url NullPointerException");
                }

            } else {

                try {
                    targetBean.setMacIp(null);
                    targetBean.setMacIp(relayInfo.ip_addr);
                } catch (IllegalArgumentException ie) {
                    // an invalid address leaves the mac ip unset
                }
                try {
                    // A null quicInfo or a failing resolve lands in the catch and leaves the QUIC
                    // host and port as they were.
                    QuicInfoBean quicRelayInfo = result.json.quicInfo;
                    targetBean.setQuicHost(HostAddressUtils.resolve(quicRelayInfo.host));
                    targetBean.setQuicPort(quicRelayInfo.port);
                } catch (Exception exp) {
                    // QUIC relay info is optional
                }
                // The FQDN is resolved for the mac ip only when ip_addr gave none, and a non-empty
                // FQDN always replaces the host.
                if (!TextUtils.isEmpty((relayInfo.fqdn)) && TextUtils.isEmpty(targetBean.getMacIp())) {
                    targetBean.setMacIp(HostAddressUtils.resolve(relayInfo.fqdn));

                }
                if (!TextUtils.isEmpty(relayInfo.fqdn))
                    targetBean.setHost(relayInfo.fqdn);

                targetBean.setPort(relayInfo.port);
            }
            logger.debug("ConnStateDoCommandAuth update server info: ip:{}, host:{}, port:{}, wss:{}", targetBean.getMacIp(), targetBean.getHost(), targetBean.getPort(), targetBean.getWssUrl());

            // Success means relay info arrived; the address branches above do not change this
            // outcome.
            doStop(connectContext, true);

        } else {
            // The mapped error is reported before the task ends unsuccessfully.
            connectContext.reportError(retError, null);
            doStop(connectContext, false);
        }
    }

    @Override
    public String getTaskName() {
        return "ConnStateDoCommandAuth";
    }
}
