/*
 * Fetches relay information for a token. Request type 0 submits a RelayClientRequest under type 1.
 * The type 1 reply with response code 2 stores the data on SUCCESS, or calls sleep(2000L) for
 * eight listed failures, including the raw code 40402. Separately, mapResultCode turns 40402 and
 * ACCOUNT_NOT_FOUND under HTTP 200 into mapped result 4, overriding the base mapping for those
 * two.
 */
package com.galsario.braravik.task;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.RelayClientRequest;
import com.galsario.braravik.json.BraravikRelayInfoJson;
import com.galsario.braravik.response.BraravikResponse;

import java.net.HttpURLConnection;

public class RelayInfoTask extends RequestTask {

    /**
     * Holds the whole reply; getRelayInfo exposes only its nested relay object.
     */
    private BraravikRelayInfoJson relayInfo;
    private String token;

    public RelayInfoTask(BraravikClient client, String token) {
        super(client);
        this.token = token;
    }

    /**
     * Unwraps the nested relay object from the stored reply; returns null until a SUCCESS reply
     * has been stored.
     */
    public BraravikRelayInfoJson.BraravikRelayJson getRelayInfo() {
        if (relayInfo != null) {
            return relayInfo.getRelayInfo();
        } else {
            return null;
        }
    }

    @Override
    protected boolean onResult(int requestType, BraravikApi braravikApi, int responseCode, BraravikResponse response) {
        switch (requestType) {
            case 0: {
                submitRequest(1, new RelayClientRequest(getContext(), token));
                break;
            }
            case 1: {
                switch (responseCode) {
                    case 2: {
                        switch (response.getResult()) {
                            case ResponseCodes.SUCCESS: {
                                relayInfo = (BraravikRelayInfoJson) response.getData();
                                break;
                            }
                            // 40402 appears as a literal beside the named constants. Since case
                            // labels must be distinct, it cannot equal any of them, SUCCESS
                            // included.
                            case 40402:
                            case ResponseCodes.EXPECTATION_FAILED:
                            case ResponseCodes.UNPROCESSABLE_ENTITY:
                            case ResponseCodes.UNAUTHORIZED_WRONG_PASSWORD:
                            case ResponseCodes.ACCOUNT_FORBIDDEN:
                            case ResponseCodes.ACCOUNT_NOT_FOUND:
                            case ResponseCodes.CONDITIONS_NOT_SATISFIED:
                            case ResponseCodes.DEVICE_NOT_FOUND: {
                                sleep(2000L);
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
        return super.onResult(requestType, braravikApi, responseCode, response);
    }

    @Override
    protected int mapResultCode(int httpCode, int serviceResultCode) {
        int mappedResult = super.mapResultCode(httpCode, serviceResultCode);
        // Only HTTP_OK replies are remapped: for example, (200, 40402) yields 4, while (404,
        // 40402) keeps the base result.
        if (httpCode == HttpURLConnection.HTTP_OK) {
            switch (serviceResultCode) {
                case 40402:
                case ResponseCodes.ACCOUNT_NOT_FOUND:
                {
                    mappedResult = 4;
                    break;
                }
            }
        }
        return mappedResult;
    }
}
