/*
 * Describes the outcome of a login step as a numeric code plus whatever payload that step
 * produced. The constructor is private, so every instance comes from a static factory that fixes
 * the code and fills only the fields that step has; the rest stay null. Two factories translate
 * status values from the request and lookup layers into this class's codes. The verify factories
 * carry the client, login info and server responses that LoginDataManager.setStatusListener
 * installs. Error message, error code and certificates go through setters inherited from
 * BaseResult.
 */
package com.galsario.remote.login;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.json.BraravikFeaturesJson;
import com.galsario.braravik.json.BraravikNotificationJson;
import com.galsario.braravik.json.BraravikPolicySRCJson;
import com.galsario.braravik.json.BraravikRestPassword;
import com.galsario.braravik.json.BraravikVerifyJson;
import com.galsario.braravik.task.TaskResult;
import com.galsario.remote.BaseResult;
import com.galsario.remote.lookup.LookupErrorInfo;

import java.security.cert.X509Certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginResult extends BaseResult {

    private static final Logger LOG = LoggerFactory.getLogger("ST-Login");

    /**
     * Named codes 100 to 107 that the factories below produce. createFromLookup gives 100,
     * createWithAccount 101, createWithToken 102, and createWithCertificate 103 to 107.
     */
    public final static int RESULT_CODE_100 = 100;
    public final static int RESULT_CODE_101 = 101;
    public final static int RESULT_CODE_102 = 102;
    public final static int RESULT_CODE_103 = 103;
    public final static int RESULT_CODE_104 = 104;
    public final static int RESULT_CODE_105 = 105;
    public final static int RESULT_CODE_106 = 106;
    public final static int RESULT_CODE_107 = 107;

    /**
     * Code -1, with no payload.
     */
    public static LoginResult createEmpty() {
        return new LoginResult(-1);
    }

    public static LoginResult createWithToken(String token, LoginArgument info) {
        final LoginResult loginResult = new LoginResult(RESULT_CODE_102);
        loginResult.authToken = token;
        loginResult.loginInfo = info;
        return loginResult;
    }

    public static LoginResult createWithAccount(String account, LoginArgument info) {
        final LoginResult loginResult = new LoginResult(RESULT_CODE_101);
        loginResult.account = account;
        loginResult.loginInfo = info;
        return loginResult;
    }

    /**
     * Code 1 with no payload, the same code createWithCertificate gives for status 0 or 8.
     */
    public static LoginResult createDefault() {
        return new LoginResult(1);
    }

    /**
     * Maps a request status to a login code and attaches the certificate chain. For example,
     * status 6 becomes 2 and status 3 becomes 103, while an unlisted status such as 20 becomes
     * -100. The error message and error code are copied only when a task result is given.
     */
    public static LoginResult createWithCertificate(int status, TaskResult result, X509Certificate[] chain, LoginArgument info) {
        int code;
        switch (status) {
            case 0:
            case 8:
                code = 1;
                break;
            case 6:
                code = 2;
                break;
            case 7:
                code = 3;
                break;
            case 11:
                code = 4;
                break;
            case 12:
                code = 5;
                break;
            case 13:
                code = 6;
                break;
            case 15:
                code = 7;
                break;
            case 9:
                code = 8;
                break;
            case 3:
                code = 103;
                break;
            case 4:
                code = 104;
                break;
            case 35:
                code = 105;
                break;
            case 36:
                code = 106;
                break;
            case 37:
                code = 107;
                break;
            default:
                code = -100;
                break;
        }
        final LoginResult res = new LoginResult(code);
        res.loginInfo = info;
        res.setCertificates(chain);
        if (result != null) {
            res.setErrorMessage(result.summarize());
            res.setErrorCode(result.getErrorCode());
        }
        return res;
    }


    /**
     * Uses the same code mapping as createWithCertificate and attaches the BraravikRestPassword
     * payload.
     */
    public static LoginResult createWithRestPassword(int status, TaskResult result, X509Certificate[] chain, LoginArgument info,
                                                     BraravikRestPassword restPassword) {

        final LoginResult loginResult = createWithCertificate(status, result, chain, info);
        loginResult.restPassword = restPassword;
        return loginResult;
    }

    /**
     * Maps a lookup result code to a login code: -1 becomes 100, 2 and 7 both become 1, 8 becomes
     * 3, and anything unlisted becomes -100. Error code, message and certificates come from the
     * lookup error info, so a null info leaves all three unset.
     */
    public static LoginResult createFromLookup(int resultCode, LookupErrorInfo result, LoginArgument info) {
        int code;
        switch (resultCode) {
            case -1:
                code = 100;
                break;
            case 2:
            case 7:
                code = 1;
                break;
            case 3:
                code = 2;
                break;
            case 8:
                code = 3;
                break;
            case 4:
                code = 4;
                break;
            case 5:
                code = 5;
                break;
            case 6:
                code = 6;
                break;
            default:
                code = -100;
                break;
        }

        final LoginResult res = new LoginResult(code);
        res.loginInfo = info;
        if (result != null) {
            res.setErrorCode(result.getResultCode());
            res.setErrorMessage(result.getErrorMessage());
            res.setCertificates(result.certificates);
        }
        return res;
    }


    /**
     * Code 0 with client, login info, features and policy but no verify response, so the verify,
     * notification and rest-password getters return null.
     */
    public static LoginResult createFromFeatures(BraravikClient client, LoginArgument info, BraravikFeaturesJson features, BraravikPolicySRCJson policy) {
        LoginResult res = new LoginResult(0);
        res.braravikClient = client;
        res.loginInfo = info;
        res.featuresJson = features;
        res.policySrcJson = policy;
        return res;
    }


    /**
     * Code 0 result holding everything setStatusListener installs: client, login info, verify
     * response, policy, notifications and features.
     */
    public static LoginResult createFromVerify(BraravikClient client, LoginArgument info, BraravikVerifyJson verify, BraravikPolicySRCJson policy, BraravikNotificationJson notifications, BraravikFeaturesJson features) {
        LoginResult res = new LoginResult(0);
        res.braravikClient = client;
        res.loginInfo = info;
        res.verifyJson = verify;
        res.policySrcJson = policy;
        res.notificationJson = notifications;
        res.featuresJson = features;
        return res;
    }

    /**
     * Builds on createFromVerify and adds the BraravikRestPassword payload.
     */
    public static LoginResult createFromVerifyWithPassword(BraravikClient client, LoginArgument info, BraravikVerifyJson verify, BraravikPolicySRCJson policy, BraravikNotificationJson notifications,
                                                           BraravikFeaturesJson features, BraravikRestPassword password) {
        final LoginResult res = createFromVerify(client, info, verify, policy, notifications, features);
        res.restPassword = password;
        return res;
    }


    /**
     * Each field keeps its default unless the factory that built this result sets it.
     */
    private BraravikVerifyJson      verifyJson       = null;
    private LoginArgument         loginInfo;
    private String                authToken;
    private String                account;
    private BraravikClient          braravikClient;
    private BraravikPolicySRCJson   policySrcJson    = null;
    private BraravikNotificationJson notificationJson = null;
    private BraravikFeaturesJson    featuresJson     = null;
    private BraravikRestPassword    restPassword     = null;

    public BraravikFeaturesJson getFeaturesJson() {
        return featuresJson;
    }

    public BraravikClient getBraravikClient() {
        return braravikClient;
    }

    public LoginArgument getLoginInfo() {
        return loginInfo;
    }


    public BraravikNotificationJson getNotificationJson() {
        return notificationJson;
    }

    public BraravikPolicySRCJson getPolicySrcJson() {
        return policySrcJson;
    }

    public BraravikRestPassword getRestPassword() {
        return this.restPassword;
    }

    public String getToken() {
        return authToken;
    }

    public BraravikVerifyJson getVerifyJson() {
        return verifyJson;
    }

    /**
     * Only the factories call this; the code is passed to BaseResult.
     */
    private LoginResult(int code) {
        super(code);
    }

    public String getAccount() {
        return account;
    }
}
