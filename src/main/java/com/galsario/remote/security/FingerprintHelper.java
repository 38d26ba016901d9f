/*
 * Reports biometric readiness through BiometricManager, asking for strong biometrics. getStatus
 * returns -1 for a null context, and the three boolean checks build on that status. Only
 * isFingerprintAvailable falls back to fingerprint hardware detection, below Android Q, when the
 * status is -1.
 */
package com.galsario.remote.security;

import android.content.Context;
import android.os.Build;

import androidx.biometric.BiometricManager;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FingerprintHelper {
    public static final boolean IS_SUPPORTED = true;

    public static final int AUTHENTICATOR_TYPE = BiometricManager.Authenticators.BIOMETRIC_STRONG;
    private static final Logger logger = LoggerFactory.getLogger("ST-Finger");

    public static int getStatus(Context context) {
        if (context == null) return -1;
        return BiometricManager.from(context).canAuthenticate(AUTHENTICATOR_TYPE);
    }

    public static int getAuthenticatorType() {
        return AUTHENTICATOR_TYPE;
    }

    public static boolean isSdkSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isFingerprintAvailable(Context context) {
        int status = getStatus(context);
        logger.trace("status:{}", status);

        if (status != -1) {
            // Available means success or no biometrics enrolled; every other status returns false.
            return status == BiometricManager.BIOMETRIC_SUCCESS || status == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED;
        }

        // Reached only with a -1 status. From Android Q on, the answer is false without asking
        // FingerprintManagerCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return false;
        }
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
        if (fingerprintManager == null)
            return false;
        boolean available = fingerprintManager.isHardwareDetected();
        logger.trace("finger print has hardware:{}", available);

        return available;
    }

    public static boolean isReady(Context context) {
        int status = getStatus(context);
        logger.trace("status:{}", status);
        // Stricter than isFingerprintAvailable, because at least one biometric must be enrolled.
        return status == BiometricManager.BIOMETRIC_SUCCESS;
    }

    public static boolean isNoneEnrolled(Context context) {
        int status = getStatus(context);
        return BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED == status;
    }
}
