/*
 * Converts a task Result into an UnlockResult status: null gives -100, SUCCESS gives 0, and any
 * other result maps its error code through a fixed table, also carrying the certificates and, when
 * present, the error's summary and its own error code.
 */
package com.galsario.remote.unlock;

import androidx.annotation.NonNull;

import com.galsario.braravik.task.TaskResult;
import com.galsario.remote.BaseResult;
import com.galsario.remote.Result;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnlockResult extends BaseResult {
    private static final Logger logger = LoggerFactory.getLogger("ST-Unlock");

    public static @NonNull
    UnlockResult fromResource(Result resource) {
        if (resource == null) {
            return new UnlockResult(-100);
        }
        if (Result.Status.SUCCESS == resource.status) {
            return new UnlockResult(0);
        }

        int result;
        int errorCode = resource.errorCode;
        TaskResult error = resource.error;
        // Example: error code 9 or 0 maps to 1, 6 to 2, 12 to 5; an unlisted code such as 10 falls
        // to -100.
        switch (errorCode) {
            case 8:
            case 9:
                result = 1;
                break;
            case 6:
                result = 2;
                break;
            case 11:
                result = 4;
                break;
            case 7:
                result = 3;
                break;
            case 12:
                result = 5;
                break;
            case 13:
                result = 6;
                break;
            case 15:
                result = 7;
                break;
            case 0:
                result = 1;
                break;
            default:
                result = -100;
        }

        UnlockResult unlockResult = new UnlockResult(result);
        // Certificates are set on every non-success result, but the message and detailed error
        // code only when an error object exists.
        unlockResult.setCertificates(resource.certificates);
        if (error != null) {
            unlockResult.setMessage(error.summarize());
            unlockResult.setErrorCode(error.getErrorCode());
        }
        return unlockResult;
    }

    public UnlockResult(int status) {
        super(status);
    }
}
