/*
 * Result type for a reset run. It carries a status code, plus the error code, message and
 * certificates it gets from BaseResult. Two factories turn codes from the look-up step and from
 * the session-token task into reset status codes, copying error details when they are present.
 */
package com.galsario.remote.resetpw;

import com.galsario.braravik.task.TaskResult;
import com.galsario.remote.BaseResult;
import com.galsario.remote.Result;
import com.galsario.remote.lookup.LookupErrorInfo;

public class ResetPwResult extends BaseResult {
    /**
     * Status returned when a look-up ends with code -1.
     */
    public static final int CODE_CANCELED = 100;

    public ResetPwResult(int status) {
        super(status);
    }

    // Maps a lookup result code to a reset-password status code
    public static ResetPwResult fromLookUpCode(int code, LookupErrorInfo errorInfo) {
        int target;
        // Look-up codes 2 and 7 both give status 1, and 8 gives 3. Codes 4 to 6 pass through
        // unchanged. Any other code, including 1, becomes -100.
        switch (code) {
            case -1:
                target = CODE_CANCELED;
                break;
            case 2:
            case 7:
                target = 1;
                break;
            case 3:
                target = 2;
                break;
            case 4:
                target = 4;
                break;
            case 5:
                target = 5;
                break;
            case 6:
                target = 6;
                break;
            case 8:
                target = 3;
                break;
            default:
                target = -100;
                break;
        }
        ResetPwResult result = new ResetPwResult(target);
        // Error details are optional; without them only the status is set.
        if (errorInfo != null) {
            result.setErrorCode(errorInfo.getResultCode());
            result.setMessage(errorInfo.getErrorMessage());
            result.setCertificates(errorInfo.certificates);
        }
        return result;
    }

    // Maps a braravik task error code to a reset-password status code
    public static ResetPwResult fromBraravikResult(Result response) {
        int code = response.errorCode;
        TaskResult error = response.error;

        int target;
        // Task codes 0, 7, 8 and 9 give status 1, and 6 gives 2. Codes 11, 12, 13 and 15 give 4,
        // 5, 6 and 7. Any other code gives -100.
        switch (code) {
            case 0:
            case 7:
            case 8:
            case 9:
                target = 1;
                break;
            case 6:
                target = 2;
                break;
            case 11:
                target = 4;
                break;
            case 12:
                target = 5;
                break;
            case 13:
                target = 6;
                break;
            case 15:
                target = 7;
                break;
            default:
                target = -100;
                break;
        }
        ResetPwResult result = new ResetPwResult(target);
        // Certificates are copied whether or not an error object is present.
        result.setCertificates(response.certificates);
        if (error != null) {
            result.setMessage(error.summarize());
            result.setErrorCode(error.getErrorCode());
        }
        return result;
    }


}
