/*
 * Turns auth error callbacks into onAuthFailed calls: every error is logged, codes 41401, 41402
 * and 41404 report a network-change failure, 41403 and 41405 report a plain failure, and any other
 * code stops after the log.
 */
package com.galsario.remote;

import org.slf4j.LoggerFactory;

import com.galsario.braravik.auth.AuthProvider;

public abstract class AuthFailureHandler implements AuthProvider.ValueListener {
    private final org.slf4j.Logger _LOG = LoggerFactory.getLogger("ST-STR");

    public abstract void onAuthFailed(String reason, boolean failByChangeNetwork);

    /**
     * Final, so subclasses only supply onAuthFailed and cannot change the code mapping.
     */
    @Override
    public final void onValue(String errMsg, int errCode) {
        _LOG.warn("AuthManager onVerifyFailed, error:{} ({})", errMsg, errCode);

        boolean failByChangeNetwork = false;

        switch(errCode) {
            case 41401:
                failByChangeNetwork = true;
                break;

            case 41402:
            case 41404:
                failByChangeNetwork = true;
                break;

            case 41403:
            case 41405:
                failByChangeNetwork = false;
                break;

            default:
                return;
        }

        onAuthFailed(errMsg, failByChangeNetwork);
    }
}
