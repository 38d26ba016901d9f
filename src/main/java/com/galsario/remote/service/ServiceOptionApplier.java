/*
 * Copies the user's session preferences into a client service as session-manager options. apply
 * reads the AppPreferences held by the RemoteApp application object, so the context must belong to
 * that application. Each value is pushed through setSessionManagerOption on its own, so a
 * preference that cannot be parsed is logged and skipped without stopping the rest.
 */
package com.galsario.remote.service;

import android.content.Context;

import com.galsario.remote.RemoteApp;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.utils.PreferenceUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceOptionApplier {
    private static final Logger log = LoggerFactory.getLogger("ST-Session");

    public static void apply(Context context, ClientServiceApi clientService) {
        log.trace("");
        // With no service there is nothing to configure, so the preferences are not even read.
        if (clientService == null) {
            log.warn("service NPE");
            return;
        }
        final AppPreferences appPref = ((RemoteApp) context.getApplicationContext()).getAppPrefs();

        // This option is only pushed when the platform check allows it. The boolean becomes an
        // int, so an enabled preference sends 1 and a disabled one sends 0.
        if (PreferenceUtils.isNetworkDegradationSupported()) {
            final int networkDegradation = appPref.isNetworkDegradationEnabled() ? 1 : 0;
            clientService.setSessionManagerOption(ClientService.ClientServiceOptions.OPT_ENABLE_NETWORK_DEGRADATION,
                    networkDegradation);
        }

        final String filetransferBackground = appPref.getRunBackgroundFileValue();
        // The timeouts are stored as strings. Integer.parseInt throws NumberFormatException on
        // null, empty or non-numeric text such as "30s", and the catch keeps that failure from
        // aborting the options that follow.
        try {
            final int timeoutSeconds = Integer.parseInt(filetransferBackground);
            clientService.setSessionManagerOption(ClientService.ClientServiceOptions.OPT_BACKGROUND_TIMEOUT,
                    timeoutSeconds);
        } catch (Exception e) {
            log.error("ParseInt background timeout exception:\n", e);
        }

        final String filetransferBackgroundFile = appPref.getBackgroundTimeout();
        try {
            final int timeoutSeconds = Integer.parseInt(filetransferBackgroundFile);
            clientService.setSessionManagerOption(ClientService.ClientServiceOptions.OPT_BACKGROUND_TIMEOUT_FILE,
                    timeoutSeconds);
        } catch (Exception e) {
            log.error("ParseInt background filetransfer timeout exception:\n", e);
        }

        final String chatOffSession = appPref.getChatRunBackground();
        try {
            final int timeoutSeconds = Integer.parseInt(chatOffSession);
            clientService.setSessionManagerOption(ClientService.ClientServiceOptions.OPT_BACKGROUND_TIMEOUT_CHAT,
                    timeoutSeconds);
        } catch (Exception e) {
            log.error("ParseInt background off-session chat timeout exception:\n", e);
        }

        final int quicTimeoutSeconds = appPref.getTimeoutSeconds();
        // A value of zero or less means no timeout was set, so the option is not sent and the
        // service keeps what it already has.
        if (quicTimeoutSeconds > 0) {
            clientService.setSessionManagerOption(ClientService.ClientServiceOptions.OPT_QUIC_TIMEOUT,
                    quicTimeoutSeconds);
        }
    }
}
