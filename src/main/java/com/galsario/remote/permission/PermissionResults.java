package com.galsario.remote.permission;

/**
 * Names of the PermissionRequester result codes, for the log.
 */
public final class PermissionResults {
    private PermissionResults() {
    }

    public static String describe(@PermissionRequester.PermissionResultCode int result) {
        switch (result) {
            case PermissionRequester.RESULT_GRANTED:
                return "GRANTED";
            case PermissionRequester.RESULT_DENIED:
                return "DENIED";
            case PermissionRequester.RESULT_DENY_NEVER_ASK:
                return "DENY_NEVER_ASK";
            default:
                return "UNKNOWN(" + result + ")";
        }
    }
}
