/*
 * Requests relay information built from optional filter values and stores the reply. A
 * RelayInfoBuilder collects the values through chained with-methods, and build creates a task that
 * holds that builder. When onResult is called with state 0, buildRequest copies the values that
 * are set into a RelaySourceRequest builder, and the request is submitted under state 1. A state-1
 * reply with httpCode 2 and SUCCESS stores its data, several error codes pause the thread for 2000
 * ms, and adjustResultCode maps one HTTP and result code pair to RESULT_RETRY.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.RelaySourceRequest;
import com.galsario.braravik.json.BraravikRelayInfoJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

import java.net.HttpURLConnection;

public class RelayInfoTask extends RequestTask {
    /**
     * Result code that adjustResultCode returns when HTTP 200 comes with result code 50503.
     */
    public static final int RESULT_RETRY = 31;
    /**
     * Null until a successful state-1 reply; later failed replies keep the last stored value.
     */
    private BraravikRelayInfoJson relayInfo;
    /**
     * Held by reference, not copied, so with-calls made on the builder after build still change
     * the next request that buildRequest creates.
     */
    private final RelayInfoBuilder builder;

    /**
     * Copies a builder value into the request only when it is non-null, so an unset value leaves
     * the request builder's own default. With no builder, a bare request for the client is
     * returned. Each value feeds the request setter of the same name.
     */
    private RelaySourceRequest.Builder buildRequest() {
        RelaySourceRequest.Builder requestBuilder = new RelaySourceRequest.Builder(getBraravikClient());
        RelayInfoBuilder infoBuilder = this.builder;
        if (infoBuilder != null) {
            if (RelayInfoBuilder.getCategory(infoBuilder) != null) {
                requestBuilder.setCategory(RelayInfoBuilder.getCategory(this.builder));
            }
            if (RelayInfoBuilder.getRelayFe(this.builder) != null) {
                requestBuilder.setRelayFe(RelayInfoBuilder.getRelayFe(this.builder));
            }
            if (RelayInfoBuilder.getGen(this.builder) != null) {
                requestBuilder.setGen(RelayInfoBuilder.getGen(this.builder));
            }
            if (RelayInfoBuilder.getTier(this.builder) != null) {
                requestBuilder.setTier(RelayInfoBuilder.getTier(this.builder));
            }
            if (RelayInfoBuilder.getZone(this.builder) != null) {
                requestBuilder.setZone(RelayInfoBuilder.getZone(this.builder));
            }
            if (RelayInfoBuilder.getRegion(this.builder) != null) {
                requestBuilder.setRegion(RelayInfoBuilder.getRegion(this.builder));
            }
            if (RelayInfoBuilder.getProvider(this.builder) != null) {
                requestBuilder.setProvider(RelayInfoBuilder.getProvider(this.builder));
            }
            // An empty string is non-null, so it is copied and sent like any other value.
            if (RelayInfoBuilder.getRelaySrcKey(this.builder) != null) {
                requestBuilder.setRelaySrcKey(RelayInfoBuilder.getRelaySrcKey(this.builder));
            }
            if (RelayInfoBuilder.getRelayServerIp(this.builder) != null) {
                requestBuilder.setRelayServerIp(RelayInfoBuilder.getRelayServerIp(this.builder));
            }
            // The port is a boxed Integer, so 0 counts as set and is copied; only null is skipped.
            if (RelayInfoBuilder.getRelayServerPort(this.builder) != null) {
                requestBuilder.setRelayServerPort(RelayInfoBuilder.getRelayServerPort(this.builder));
            }
        }
        return requestBuilder;
    }

    /**
     * Mutable holder for relay request values. Each with-method overwrites the previous value, so
     * calling withZone twice keeps only the last one, and passing null clears a value so that
     * buildRequest skips it.
     */
    public static class RelayInfoBuilder {
        private String tier;
        private String provider;
        private String clientId;
        private String relayServerIp;
        private String zone;
        private Integer gen;
        private String category;
        private String relayFe;
        private Integer relayServerPort;
        private String region;
        private String relaySrcKey;

        public RelayInfoBuilder withCategory(String category) {
            this.category = category;
            return this;
        }

        public RelayInfoBuilder withRelayFe(String relayFe) {
            this.relayFe = relayFe;
            return this;
        }

        public RelayInfoBuilder withZone(String zone) {
            this.zone = zone;
            return this;
        }

        public RelayInfoBuilder withTier(String tier) {
            this.tier = tier;
            return this;
        }

        public RelayInfoBuilder withGen(Integer gen) {
            this.gen = gen;
            return this;
        }

        public RelayInfoBuilder withRegion(String region) {
            this.region = region;
            return this;
        }

        public RelayInfoBuilder withProvider(String provider) {
            this.provider = provider;
            return this;
        }

        public RelayInfoBuilder withRelaySrcKey(String relaySrcKey) {
            this.relaySrcKey = relaySrcKey;
            return this;
        }

        public RelayInfoBuilder withRelayServerIp(String relayServerIp) {
            this.relayServerIp = relayServerIp;
            return this;
        }

        public RelayInfoBuilder withRelayServerPort(Integer relayServerPort) {
            this.relayServerPort = relayServerPort;
            return this;
        }

        public RelayInfoBuilder withClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        /**
         * Each call creates a new task that shares this same builder, so tasks built from one
         * builder all see later changes to it.
         */
        public RelayInfoTask build(BraravikClient braravikClient) {
            return new RelayInfoTask(braravikClient, this);
        }

        /**
         * The static getters return the stored value as it stands, or null when it was never set.
         */
        static String getCategory(RelayInfoBuilder relayInfoBuilder) {
            return relayInfoBuilder.category;
        }

        static String getRelayFe(RelayInfoBuilder relayInfoBuilder) {
            return relayInfoBuilder.relayFe;
        }

        static String getZone(RelayInfoBuilder relayInfoBuilder) {
            return relayInfoBuilder.zone;
        }

        static String getTier(RelayInfoBuilder relayInfoBuilder) {
            return relayInfoBuilder.tier;
        }

        static Integer getGen(RelayInfoBuilder relayInfoBuilder) {
            return relayInfoBuilder.gen;
        }

        static String getRegion(RelayInfoBuilder relayInfoBuilder) {
            return relayInfoBuilder.region;
        }

        static String getProvider(RelayInfoBuilder relayInfoBuilder) {
            return relayInfoBuilder.provider;
        }

        static String getRelaySrcKey(RelayInfoBuilder relayInfoBuilder) {
            return relayInfoBuilder.relaySrcKey;
        }

        static String getRelayServerIp(RelayInfoBuilder relayInfoBuilder) {
            return relayInfoBuilder.relayServerIp;
        }

        static Integer getRelayServerPort(RelayInfoBuilder relayInfoBuilder) {
            return relayInfoBuilder.relayServerPort;
        }
    }

    @Override
    protected boolean onResult(int state, BraravikApi api, int httpCode, BraravikResponse response) {
        if (state != 0) {
            // Only state 1 with httpCode 2 is examined; other states and codes go straight to the
            // base class.
            if (state == 1 && httpCode == 2) {
                switch (response.getResult()) {
                    // Unlike PolicyTask, INVALID_OR_NOT_ACCESSIBLE is not in this list, so it
                    // falls to the default branch and causes no pause.
                    case ResponseCodes.EXPECTATION_FAILED:
                    case ResponseCodes.UNPROCESSABLE_ENTITY:
                    case ResponseCodes.UNAUTHORIZED_WRONG_PASSWORD:
                    case ResponseCodes.ACCOUNT_FORBIDDEN:
                    case ResponseCodes.ACCOUNT_NOT_FOUND:
                    case ResponseCodes.DEVICE_NOT_FOUND:
                        // Pauses for 2000 ms on this thread before super.onResult runs.
                        sleep(2000L);
                        break;
                    case ResponseCodes.SUCCESS:
                        this.relayInfo = (BraravikRelayInfoJson) response.getData();
                        break;
                    default:
                        break;
                }
            }
        } else {
            // buildRequest runs here, at submit time, so it reads the builder's values as they are
            // when state 0 arrives.
            submitRequest(1, buildRequest().build());
        }
        return super.onResult(state, api, httpCode, response);
    }

    /**
     * Only the exact pair of HTTP 200 and result code 50503 becomes RESULT_RETRY. Any other
     * combination returns the incoming state as it is, without consulting the base class.
     */
    @Override
    protected int adjustResultCode(int state, int httpCode, int resultCode, BraravikResponse response) {
        // Example: httpCode 200 with EXTERNAL_RESOURCE_UNAVAILABLE returns 31, while httpCode 404
        // with that same result code returns state.
        if (httpCode != HttpURLConnection.HTTP_OK || resultCode != ResponseCodes.EXTERNAL_RESOURCE_UNAVAILABLE) {
            return state;
        }
        return RESULT_RETRY;
    }

    public BraravikRelayInfoJson getRelayInfo() {
        // Returns the data from the last SUCCESS reply, or null if none has arrived.
        return this.relayInfo;
    }

    /**
     * Public, so a task can also be made without RelayInfoBuilder.build; both routes store the
     * builder in the same way.
     */
    public RelayInfoTask(BraravikClient braravikClient, RelayInfoBuilder builder) {
        super(braravikClient);
        this.builder = builder;
    }
}
