/*
 * Reports whether a deployment mode string matches ServerMode.ON_PREM case-insensitively; null
 * gives false.
 */
package com.galsario.remote;

import androidx.annotation.Nullable;

public final class DeploymentUtils {

    public static boolean isOnPrem(@Nullable String mode) {
        return mode != null && ServerMode.ON_PREM.equalsIgnoreCase(mode);
    }

}
