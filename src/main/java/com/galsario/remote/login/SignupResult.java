/*
 * Turns either a server Result or a lookup error into a SignupResult with a small mapped code:
 * -100 when the input code is not listed, and 100 for lookup code -1. Both factories also copy
 * certificates, and when an error object is present they copy its message and detailed error code.
 * verifyToken and userId are plain holders set by callers.
 */
package com.galsario.remote.login;

import com.galsario.braravik.task.TaskResult;
import com.galsario.remote.BaseResult;
import com.galsario.remote.Result;
import com.galsario.remote.lookup.LookupErrorInfo;

public class SignupResult extends BaseResult {

    /**
     * Same value that fromLookup assigns for lookup code -1.
     */
    public final static int DEFAULT_RESULT_CODE = 100;

    private String verifyToken;
    private String userId;

    public SignupResult(int result) {
        super(result);
    }

    public static SignupResult fromResponse(Result response) {
        int errorCode = response.errorCode;
        TaskResult error = response.error;

        // Stays -100 for any code not listed, for example errorCode 10 or -1.
        int code = -100; // something bad happen
        switch (errorCode) {
            case 0: {
                code = 1;
                break;
            }

            case 6: {
                code = 2;
                break;
            }
            case 7: {
                code = 3;
                break;
            }
            // 8 and 9 map to 1 just like 0, so errorCode 9 gives code 1.
            case 8:
            case 9: {
                code = 1;
                break;
            }
            case 11: {
                code = 4;
                break;
            }
            case 12: {
                code = 5;
                break;
            }
            case 13: {
                code = 6;
                break;
            }
            case 15: {
                code = 7;
                break;
            }
        }

        SignupResult result = new SignupResult(code);
        result.setCertificates(response.certificates);
        // Certificates are copied from the response even when there is an error. When an error is
        // present, its own code goes to setErrorCode and its summary becomes the message.
        if (error != null) {
            result.setMessage(error.summarize());
            result.setErrorCode(error.getErrorCode());
        }

        return result;
    }

    public static SignupResult fromLookup(int errorCode, LookupErrorInfo error) {

        int code = -100; // something bad happen
        // Lookup codes use their own table: lookup 8 gives 3, while server code 8 gives 1, and
        // lookup 2 and 7 both give 1.
        switch (errorCode) {
            case -1: {
                code = 100;
                break;
            }
            case 3: {
                code = 2;
                break;
            }
            case 2:
            case 7: {
                code = 1;
                break;
            }
            case 4: {
                code = 4;
                break;
            }
            case 5: {
                code = 5;
                break;
            }
            case 6: {
                code = 6;
                break;
            }
            case 8: {
                code = 3;
                break;
            }
        }

        SignupResult result = new SignupResult(code);
        // Unlike fromResponse, certificates come from the error object and are set only when it is
        // non-null.
        if (error != null) {
            result.setErrorCode(error.getResultCode());
            result.setMessage(error.getErrorMessage());
            result.setCertificates(error.certificates);
        }

        return result;
    }

    public String getVerifyToken() {
        return verifyToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setVerifyToken(String verifyToken) {
        this.verifyToken = verifyToken;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Prints only the mapped code, not the token, user id or message.
        return "SignupResult{" +
                "result=" + code +
                '}';
    }
}
