/*
 * Base HTTP request for the Braravik service, built on BraravikHttpRequest and acting as its
 * executor's listener. Subclasses shape a request by overriding getApiCode, getEndpointName,
 * getResponseType, getHttpMethod and requiresAuth, then add a sub path and form parameters in
 * their constructors after super returns. When the executor finishes, onFinished wraps the raw
 * response in a BraravikResponse typed by getResponseType and logs it if API logging is on. It
 * then reduces the outcome to 2 for success or 1 for failure and hands it to the ResultListener. A
 * redirect rewrites the client's API URL, which only requests built later pick up.
 */
package com.galsario.braravik.api;

import java.lang.reflect.Type;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import annotations.SimpleMarker;
import app.util.UrlUtils;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.executor.BaseExecutor;
import com.galsario.braravik.executor.BraravikHttpRequest;
import com.galsario.braravik.response.BraravikResponse;

/**
 * Base for Braravik requests. The constructor fills the key, base URL, signature, header and locale
 * from the client. Subclasses override the code, endpoint name, response type, HTTP method and
 * auth flag.
 */
public class BraravikApi extends BraravikHttpRequest implements BaseExecutor.Listener {
    protected static final Logger log = LoggerFactory.getLogger("ST-Braravik");

    /**
     * Each value equals the number in its name. The list skips some numbers, such as 50 to 52, and
     * ends with a few aliases.
     */
    public static final int API_CODE_0 = 0;
    public static final int API_CODE_1 = 1;
    public static final int API_CODE_2 = 2;
    public static final int API_CODE_3 = 3;
    public static final int API_CODE_4 = 4;
    public static final int API_CODE_5 = 5;
    public static final int API_CODE_6 = 6;
    public static final int API_CODE_7 = 7;
    public static final int API_CODE_8 = 8;
    public static final int API_CODE_9 = 9;
    public static final int API_CODE_10 = 10;
    public static final int API_CODE_11 = 11;
    public static final int API_CODE_12 = 12;
    public static final int API_CODE_13 = 13;
    public static final int API_CODE_14 = 14;
    public static final int API_CODE_15 = 15;
    public static final int API_CODE_16 = 16;
    public static final int API_CODE_17 = 17;
    public static final int API_CODE_18 = 18;
    public static final int API_CODE_19 = 19;
    public static final int API_CODE_20 = 20;
    public static final int API_CODE_21 = 21;
    public static final int API_CODE_22 = 22;
    public static final int API_CODE_23 = 23;
    public static final int API_CODE_24 = 24;
    public static final int API_CODE_25 = 25;
    public static final int API_CODE_26 = 26;
    public static final int API_CODE_27 = 27;
    public static final int API_CODE_28 = 28;
    public static final int API_CODE_29 = 29;
    public static final int API_CODE_30 = 30;
    public static final int API_CODE_31 = 31;
    public static final int API_CODE_32 = 32;
    public static final int API_CODE_33 = 33;
    public static final int API_CODE_34 = 34;
    public static final int API_CODE_35 = 35;
    public static final int API_CODE_36 = 36;
    public static final int API_CODE_37 = 37;
    public static final int API_CODE_38 = 38;
    public static final int API_CODE_39 = 39;
    public static final int API_CODE_40 = 40;
    public static final int API_CODE_41 = 41;
    public static final int API_CODE_42 = 42;
    public static final int API_CODE_43 = 43;
    public static final int API_CODE_44 = 44;
    public static final int API_CODE_45 = 45;
    public static final int API_CODE_46 = 46;
    public static final int API_CODE_47 = 47;
    public static final int API_CODE_48 = 48;
    public static final int API_CODE_49 = 49;
    public static final int API_CODE_53 = 53;
    public static final int API_CODE_54 = 54;
    public static final int API_CODE_56 = 56;
    public static final int API_CODE_59 = 59;
    public static final int API_CODE_62 = 62;
    public static final int API_CODE_65 = 65;
    public static final int API_CODE_66 = 66;
    public static final int API_CODE_69 = 69;
    public static final int API_CODE_71 = 71;
    public static final int API_CODE_72 = 72;
    public static final int API_CODE_73 = 73;
    public static final int API_CODE_77 = 77;
    public static final int API_CODE_78 = 78;
    public static final int API_CODE_79 = 79;
    public static final int API_CODE_80 = 80;
    public static final int API_CODE_81 = 81;
    public static final int API_CODE_82 = 82;
    public static final int API_CODE_83 = 83;
    public static final int API_CODE_84 = 84;
    public static final int API_CODE_86 = 86;
    public static final int API_CODE_87 = 87;
    public static final int API_CODE_88 = 88;
    public static final int API_CODE_89 = 89;
    public static final int API_CODE_90 = 90;
    public static final int API_CODE_91 = 91;
    public static final int API_CODE_92 = 92;
    public static final int API_CODE_93 = 93;
    public static final int API_CODE_94 = 94;
    public static final int API_CODE_95 = 95;
    public static final int API_CODE_96 = 96;
    public static final int API_CODE_97 = 97;
    public static final int API_CODE_98 = 98;
    public static final int API_CODE_99 = 99;
    public static final int API_CODE_100 = 100;
    public static final int API_CODE_101 = 101;
    public static final int API_CODE_102 = 102;
    public static final int API_CODE_103 = 103;
    public static final int API_CODE_104 = 104;
    public static final int API_CODE_105 = 105;
    public static final int API_CODE_106 = 106;
    public static final int API_CODE_107 = 107;
    public static final int API_CODE_108 = 108;
    public static final int API_CODE_109 = 109;
    public static final int API_CODE_110 = 110;
    public static final int API_CODE_111 = 111;
    public static final int API_CODE_112 = 112;
    public static final int API_CODE_113 = 113;
    public static final int API_CODE_114 = 114;
    public static final int API_CODE_115 = 115;
    public static final int API_CODE_116 = 116;
    public static final int API_CODE_117 = 117;
    public static final int API_CODE_118 = 118;
    public static final int API_CODE_119 = 119;
    public static final int API_CODE_120 = 120;
    public static final int API_CODE_121 = 121;
    public static final int API_CODE_122 = 122;
    public static final int API_CODE_123 = 123;
    public static final int API_CODE_124 = 124;
    public static final int API_CODE_125 = 125;
    public static final int API_CODE_126 = 126;
    public static final int API_CODE_127 = 127;
    public static final int API_CODE_128 = 128;
    public static final int API_CODE_129 = 129;
    public static final int API_CODE_130 = 130;
    public static final int API_CODE_131 = 131;
    public static final int API_CODE_132 = 132;
    public static final int API_CODE_133 = 133;
    public static final int API_CODE_134 = 134;
    public static final int API_CODE_135 = 135;
    public static final int API_CODE_137 = 137;
    public static final int API_CODE_138 = 138;
    public static final int API_CODE_139 = 139;
    public static final int API_CODE_145 = 145;
    public static final int API_CODE_148 = 148;
    public static final int API_CODE_149 = 149;
    public static final int API_CODE_150 = 150;
    public static final int API_CODE_151 = 151;
    public static final int API_CODE_158 = 158;
    /**
     * These aliases repeat 100, 1 and 2, so a logged code alone does not show which constant a
     * subclass returned.
     */
    public static final int API_CODE_100_ALT2 = 100;
    public static final int API_CODE_2001 = 2001;
    public static final int API_CODE_2002 = 2002;
    public static final int API_CODE_1_ALT = 1;
    public static final int API_CODE_2_ALT = 2;

    /**
     * Appended to the client's API URL string to form the base URL of every request built from
     * this class.
     */
    @SimpleMarker public static final String API_BASE_PATH = "/api/braravik/v3/";
    public static final String LOG_API_BASE_PATH = "/api/log/v1/";

    /**
     * Supplies all per-request settings and receives redirect updates; it is fixed at
     * construction.
     */
    private final BraravikClient client;

    /**
     * The default 0 appears in the log line for any subclass that does not override this.
     */
    public int getApiCode() {
        return API_CODE_0;
    }

    public BraravikClient getClient() {
        return client;
    }

    /**
     * The default parse target is a generic Gson tree, used when a subclass declares no specific
     * JSON class.
     */
    public Type getResponseType() {
        return com.google.gson.JsonElement.class;
    }

    public String getEndpointName() {
        return null;
    }

    /**
     * Read only once, in the constructor, to decide whether an access token is attached.
     */
    public boolean requiresAuth() {
        return true;
    }

    /**
     * All values are copied from the client once here, so later changes to the client or to the
     * default locale do not reach a request already built. requiresAuth is called from this
     * constructor, so an override must not rely on subclass fields, which are not yet assigned
     * when it runs.
     */
    public BraravikApi(BraravikClient client) {
        this.client = client;
        // The client's user agent string is what goes into the API key slot.
        setApiKey(client.getUserAgentString());
        setBaseUrl(client.getApiUrl().toString() + API_BASE_PATH);
        setSignature(client.getDeviceUuid());
        setCustomHeader(client.getCustomHeader());
        // Joins the default locale's language and country with a hyphen, for example en-US; a
        // locale with no country gives en-.
        setEndpoint(Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());

        // When auth is not required, the token is set to null explicitly.
        if (requiresAuth()) {
            setAccessToken(client.getAuthManager().getAuthorization());
        } else {
            setAccessToken(null);
        }
    }

    @Override
    public boolean onFinished(int requestId, BaseExecutor.Response r) {
        // getResponseType and getDefaultResult are called here, so subclass overrides decide how
        // this body is parsed.
        BraravikResponse response = new BraravikResponse(r, getResponseType(), getDefaultResult());

        logResult(response);
        int resultAgent;
        // Success needs both a successful HTTP result from the executor and a response that
        // BraravikResponse did not mark as failed; an HTTP success whose body is marked failed
        // still reports 1.
        if (r.getResult() == BaseExecutor.Result.HTTP_RESULT_SUCC && !response.isFailed()) {
            resultAgent = 2;
        } else {
            resultAgent = 1;
        }
        // With no listener the result is dropped and false is returned; otherwise the listener's
        // return value goes back to the executor.
        return listener != null && listener.onResult(requestId, this, resultAgent, response);
    }

    /**
     * Fallback result handed to BraravikResponse. Subclasses may override it.
     */
    public Boolean getDefaultResult() {
        return Boolean.FALSE;
    }

    /**
     * Null until setResultListener runs; it must be set before the request finishes, or the result
     * is dropped.
     */
    private ResultListener listener;

    private void logResult(BraravikResponse response) {
        // Returns before logging unless the executor's API log switch is on, so the response
        // getters below are not called.
        if (!BaseExecutor.isApiLogEnabled()) {
            return;
        }
        // The instance hashCode tells apart concurrent requests to the same endpoint.
        log.info("API:{}({})@{}--, result:{}({}({}))", getEndpointName(), getApiCode(), this.hashCode(), response.getStatus(), response.getHttpCode(), response.getResult());
    }

    public void setResultListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRedirect(String location, int code) {
        // The new URL is the location text, a colon and the code, parsed by UrlUtils.toUrl.
        // Requests already built keep the base URL they copied in their constructors.
        client.setApiUrl(UrlUtils.toUrl(location + ":" + code));
    }

    @Override
    public String toString() {
        // Uses the class hashCode, so every instance of one subclass prints the same text; the log
        // line uses the instance hashCode instead.
        return String.format(Locale.US, "%s@%d", getClass().getSimpleName(), getClass().hashCode());
    }

    /**
     * result is 2 on success and 1 otherwise, as set in onFinished, and the return value becomes
     * onFinished's return value.
     */
    public interface ResultListener {
        boolean onResult(int requestId, BraravikApi request, int result, BraravikResponse response);
    }
}
