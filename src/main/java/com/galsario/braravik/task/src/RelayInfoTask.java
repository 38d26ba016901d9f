package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.RelaySourceRequest;
import com.galsario.braravik.json.BraravikRelayInfoJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

/**
 * Runs one relay-source request and keeps the relay info from a successful reply. getRelayInfo
 * stays null until then.
 */
public class RelayInfoTask extends RequestTask {
    /**
     * Result code that adjustResultCode returns when request 200 is answered with 50503.
     */
    public static final int RESULT_RETRY = 31;
    private BraravikRelayInfoJson relayInfo;
    private final RelayInfoBuilder builder;

    /**
     * Copies a builder value into the request only when it is non-null, so an unset value leaves
     * the request builder's own default. With no builder, a bare request for the client is
     * returned. The pairing is fixed here: region feeds setCategory, port feeds setGen, timeout
     * feeds setRelayServerPort, and the rest follow as written.
     */
    private RelaySourceRequest.Builder buildRequest() {
        RelaySourceRequest.Builder requestBuilder = new RelaySourceRequest.Builder(getBraravikClient());
        RelayInfoBuilder infoBuilder = this.builder;
        if (infoBuilder != null) {
            if (RelayInfoBuilder.getRegion(infoBuilder) != null) {
                requestBuilder.setCategory(RelayInfoBuilder.getRegion(this.builder));
            }
            if (RelayInfoBuilder.getRelayHost(this.builder) != null) {
                requestBuilder.setRelayFe(RelayInfoBuilder.getRelayHost(this.builder));
            }
            if (RelayInfoBuilder.getPort(this.builder) != null) {
                requestBuilder.setGen(RelayInfoBuilder.getPort(this.builder));
            }
            if (RelayInfoBuilder.getAddress(this.builder) != null) {
                requestBuilder.setTier(RelayInfoBuilder.getAddress(this.builder));
            }
            if (RelayInfoBuilder.getFallbackHost(this.builder) != null) {
                requestBuilder.setZone(RelayInfoBuilder.getFallbackHost(this.builder));
            }
            if (RelayInfoBuilder.getTransport(this.builder) != null) {
                requestBuilder.setRegion(RelayInfoBuilder.getTransport(this.builder));
            }
            if (RelayInfoBuilder.getAuthKey(this.builder) != null) {
                requestBuilder.setProvider(RelayInfoBuilder.getAuthKey(this.builder));
            }
            if (RelayInfoBuilder.getUserName(this.builder) != null) {
                requestBuilder.setRelaySrcKey(RelayInfoBuilder.getUserName(this.builder));
            }
            if (RelayInfoBuilder.getDeviceKey(this.builder) != null) {
                requestBuilder.setRelayServerIp(RelayInfoBuilder.getDeviceKey(this.builder));
            }
            if (RelayInfoBuilder.getTimeout(this.builder) != null) {
                requestBuilder.setRelayServerPort(RelayInfoBuilder.getTimeout(this.builder));
            }
        }
        return requestBuilder;
    }

    /**
     * Mutable holder. Each with-method overwrites one field and returns the same instance, so
     * calls chain and the last value set wins.
     */
    public static class RelayInfoBuilder {
        private String address;
        private String authKey;
        private String clientId;
        private String deviceKey;
        private String fallbackHost;
        private Integer port;
        private String region;
        private String relayHost;
        private Integer timeout;
        private String transport;
        private String userName;

        public RelayInfoBuilder withRegion(String region) {
            this.region = region;
            return this;
        }

        public RelayInfoBuilder withRelayHost(String relayHost) {
            this.relayHost = relayHost;
            return this;
        }

        public RelayInfoBuilder withFallbackHost(String fallbackHost) {
            this.fallbackHost = fallbackHost;
            return this;
        }

        public RelayInfoBuilder withAddress(String address) {
            this.address = address;
            return this;
        }

        public RelayInfoBuilder withPort(Integer port) {
            this.port = port;
            return this;
        }

        public RelayInfoBuilder withTransport(String transport) {
            this.transport = transport;
            return this;
        }

        public RelayInfoBuilder withAuthKey(String authKey) {
            this.authKey = authKey;
            return this;
        }

        public RelayInfoBuilder withUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public RelayInfoBuilder withDeviceKey(String deviceKey) {
            this.deviceKey = deviceKey;
            return this;
        }

        public RelayInfoBuilder withTimeout(Integer timeout) {
            this.timeout = timeout;
            return this;
        }

        public RelayInfoBuilder withClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        /**
         * The task keeps this builder itself, not a copy. Changes made after build are still read
         * when step 0 builds the request.
         */
        public RelayInfoTask build(BraravikClient braravikClient) {
            return new RelayInfoTask(braravikClient, this);
        }

        /**
         * These static accessors let the outer task read the builder's private fields.
         */
        static String getRegion(RelayInfoBuilder relayInfoBuilder) {
            return relayInfoBuilder.region;
        }

        static String getRelayHost(RelayInfoBuilder relayInfoBuilder) {
            return relayInfoBuilder.relayHost;
        }

        static String getFallbackHost(RelayInfoBuilder relayInfoBuilder) {
            return relayInfoBuilder.fallbackHost;
        }

        static String getAddress(RelayInfoBuilder relayInfoBuilder) {
            return relayInfoBuilder.address;
        }

        static Integer getPort(RelayInfoBuilder relayInfoBuilder) {
            return relayInfoBuilder.port;
        }

        static String getTransport(RelayInfoBuilder relayInfoBuilder) {
            return relayInfoBuilder.transport;
        }

        static String getAuthKey(RelayInfoBuilder relayInfoBuilder) {
            return relayInfoBuilder.authKey;
        }

        static String getUserName(RelayInfoBuilder relayInfoBuilder) {
            return relayInfoBuilder.userName;
        }

        static String getDeviceKey(RelayInfoBuilder relayInfoBuilder) {
            return relayInfoBuilder.deviceKey;
        }

        static Integer getTimeout(RelayInfoBuilder relayInfoBuilder) {
            return relayInfoBuilder.timeout;
        }
    }

    /**
     * State 0 submits the request as step 1. On a step-1 reply with httpCode 2, the listed results
     * pause 2000 ms before the base class decides what comes next, and 20200 stores the reply
     * data. Every path ends in super.onResult, whose return value is passed back unchanged.
     */
    @Override // com.galsario.braravik.task.RequestTask
    protected boolean onResult(int state, BraravikApi api, int httpCode, BraravikResponse response) {
        if (state != 0) {
            if (state == 1 && httpCode == 2) {
                switch (response.getResult()) {
                    case 40417:
                    case 40422:
                    case 41401:
                    case 41403:
                    case 41404:
                    case 42404:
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
            submitRequest(1, buildRequest().build());
        }
        return super.onResult(state, api, httpCode, response);
    }

    /**
     * Only the exact pair of request 200 and response 50503 becomes RESULT_RETRY. Any other
     * combination returns the incoming state as it is, without consulting the base class.
     */
    @Override // com.galsario.braravik.task.RequestTask
    protected int adjustResultCode(int state, int request, int response, BraravikResponse result) {
        if (request != 200 || response != 50503) {
            return state;
        }
        return 31;
    }

    /**
     * Null until a 20200 reply has been received.
     */
    public BraravikRelayInfoJson getRelayInfo() {
        return this.relayInfo;
    }

    public RelayInfoTask(BraravikClient braravikClient, RelayInfoBuilder builder) {
        super(braravikClient);
        this.builder = builder;
    }
}
