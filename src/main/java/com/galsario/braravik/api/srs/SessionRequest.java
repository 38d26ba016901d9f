/*
 * Builds a POST request to the "session" endpoint and parses the response as
 * BraravikSessionNodeJson. The nested builder creates one request up front and adds form
 * parameters to it through its setters. Some setters leave out null or empty values, while others
 * pass them on unchecked. The result state is sent as its enum ordinal. The nested code classes
 * are only integer constants; nothing in this class reads them.
 */
package com.galsario.braravik.api.srs;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;
import com.galsario.braravik.json.BraravikSessionNodeJson;

import static app.util.UrlUtils.isEmpty;

import java.lang.reflect.Type;

/**
 * POST to the "session" endpoint; the response is parsed as BraravikSessionNodeJson.
 */
public class SessionRequest extends BraravikApi {

    /**
     * The sub-path is fixed to "session" here. getEndpointName returns the same word from its own
     * literal, so changing one does not change the other.
     */
    public SessionRequest(BraravikClient client) {
        super(client);
        setSubPath("session");
    }


    /**
     * Only the ordinal of a state goes over the wire (see setResult): IN_PROGRESS is 0, SUCCESS is
     * 1 and FAILURE is 2. Reordering or inserting constants changes the numbers the server
     * receives.
     */
    public enum ResultState {
        IN_PROGRESS,
        SUCCESS,
        FAILURE
    }

    /**
     * These are plain int constants with no lookup. Some names share a value: code16Old and code16
     * are both 16, and code26Old and code26 are both 26. A received value therefore cannot tell
     * those pairs apart.
     */
    public static class ErrorCodes {
        public static final int code215 = 215;
        public static final int code216 = 216;
        public static final int code217 = 217;
        public static final int code218 = 218;
        @Deprecated
        public static final int code11Old = 11;
        @Deprecated
        public static final int code16Old = 16;
        public static final int code16 = 16;
        public static final int code17 = 17;
        public static final int code18 = 18;
        public static final int code19 = 19;
        public static final int code110 = 110;
        public static final int code111 = 111;
        public static final int code112 = 112;
        public static final int code113 = 113;
        public static final int code114 = 114;
        public static final int code115 = 115;
        public static final int code116 = 116;
        public static final int code117 = 117;
        public static final int code118 = 118;
        @Deprecated
        public static final int code21 = 21;
        @Deprecated
        public static final int code26Old = 26;
        public static final int code26 = 26;
        public static final int code27 = 27;
        public static final int code28 = 28;
        @Deprecated
        public static final int code29 = 29;
        public static final int code210 = 210;
        public static final int code211 = 211;
        public static final int code212 = 212;
        public static final int code213 = 213;
        public static final int code214 = 214;
    }


    /**
     * In the same way, code6 and code6Alt are both 6, so a comparison against either name matches
     * the same value.
     */
    public static class ReasonCodes {
        @Deprecated
        public static final int code1 = 1;
        @Deprecated
        public static final int code5 = 5;
        @Deprecated
        public static final int code6 = 6;
        public static final int code6Alt = 6;
        public static final int code7 = 7;
        public static final int code8 = 8;
        @Deprecated
        public static final int code9 = 9;
        public static final int code10 = 10;
        public static final int code11 = 11;
        public static final int code12 = 12;
        public static final int code13 = 13;
        public static final int code14 = 14;
        public static final int code15 = 15;
        public static final int code16 = 16;
        public static final int code17 = 17;
        public static final int code18 = 18;
    }


    public static class StepCodes {
        public static final int code1 = 1;
        public static final int code2 = 2;
        public static final int code3 = 3;
    }

    /**
     * Every setter writes straight into the single request made in the constructor. build returns
     * that same instance, so setters called after build still change the returned request. A
     * builder therefore yields exactly one request.
     */
    public static class SessionRequestBuilder {
        private SessionRequest request;
        public SessionRequestBuilder(BraravikClient client) {
            request = new SessionRequest(client);
        }

        @Deprecated
        public SessionRequestBuilder setAmount(String amount) {
            request.addFormParam("amount", amount);
            return this;
        }

        public SessionRequest build() {
            return request;
        }

        /**
         * Category, amount, item, option, progress, session id, both device UUIDs and uptime are
         * added without an emptiness check. A null or empty value is handed straight to
         * addFormParam.
         */
        public SessionRequestBuilder setCategory(String category) {
            request.addFormParam("category", category);
            return this;
        }

        @Deprecated
        public SessionRequestBuilder setItem(String item) {
            request.addFormParam("item", item);
            return this;
        }

        public SessionRequestBuilder setOption(String option) {
            request.addFormParam("option", option);
            return this;
        }

        public SessionRequestBuilder setProgress(String progress) {
            request.addFormParam("progress", progress);
            return this;
        }

        /**
         * The relay, source and server name and user setters skip values that isEmpty rejects. The
         * field is then left out of the form instead of being sent blank.
         */
        public SessionRequestBuilder setRelayMasterKey(String key) {
            if (!isEmpty(key)) {
                request.addFormParam("relay_master_key", key);
            }
            return this;
        }

        public SessionRequestBuilder setRelayRecordId(String value) {
            if (!isEmpty(value)) {
                request.addFormParam("relay_record_id", value);
            }
            return this;
        }

        public SessionRequestBuilder setRelaySrsKey(String key) {
            if (!isEmpty(key)) {
                request.addFormParam("relay_srs_key", key);
            }
            return this;
        }

        /**
         * Sets the session result, sent as the ordinal of the state.
         */
        public SessionRequestBuilder setResult(ResultState result) {
            // A null result leaves the field out. Otherwise the ordinal is sent as text, for
            // example FAILURE becomes "2".
            if (result != null) {
                request.addFormParam("result", String.valueOf(result.ordinal()));
            }
            return this;
        }

        public SessionRequestBuilder setSessionId(String id) {
            request.addFormParam("session_id", id);
            return this;
        }

        public SessionRequestBuilder setSrcDevUuid(String uuid) {
            request.addFormParam("src_dev_uuid", uuid);
            return this;
        }

        public SessionRequestBuilder setSrcName(String name) {
            if (!isEmpty(name)) {
                request.addFormParam("src_name", name);
            }
            return this;
        }

        public SessionRequestBuilder setSrcUser(String user) {
            if (!isEmpty(user)) {
                request.addFormParam("src_user", user);
            }
            return this;
        }

        public SessionRequestBuilder setSrsDevUuid(String uuid) {
            request.addFormParam("srs_dev_uuid", uuid);
            return this;
        }

        public SessionRequestBuilder setSrsName(String name) {
            if (!isEmpty(name)) {
                request.addFormParam("srs_name", name);
            }
            return this;
        }

        public SessionRequestBuilder setSrsUser(String user) {
            if (!isEmpty(user)) {
                request.addFormParam("srs_user", user);
            }
            return this;
        }

        public SessionRequestBuilder setUptime(long uptime) {
            // uptime is a primitive long, so it is always sent, as decimal text; for example 0 is
            // sent as "0".
            request.addFormParam("uptime", String.valueOf(uptime));
            return this;
        }

    }

    /**
     * Fixed number handed to BraravikApi for this request; the other requests in this package
     * return 158 and 15.
     */
    @Override
    public int getApiCode() {
        return 32;
    }

    @Override
    public Type getResponseType() {
        return BraravikSessionNodeJson.class;
    }

    @Override
    public String getEndpointName() {
        return "session";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        // POST matches the builder putting everything into form parameters rather than the query.
        return BraravikHttpMethod.POST;
    }




}
