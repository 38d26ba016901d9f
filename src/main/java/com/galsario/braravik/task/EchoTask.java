/*
 * Called with request type 0, submits an EchoApi call carrying the token, tagged as request type
 * 1. When the type 1 reply has response code 2 and a SUCCESS result, it keeps the response data as
 * the echo. Every call still returns super.onResult.
 */
package com.galsario.braravik.task;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.EchoApi;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.json.BraravikEchoJson;
import com.galsario.braravik.response.BraravikResponse;

public class EchoTask extends RequestTask {
    /**
     * Stays null until a successful type 1 reply arrives; any other result leaves it unchanged.
     */
    private BraravikEchoJson echo;
    private String token;

    public EchoTask(BraravikClient client, String token) {
        super(client);
        this.token = token;
    }

    public BraravikEchoJson getEcho() {
        return this.echo;
    }

    @Override
    protected boolean onResult(int requestType, BraravikApi braravikApi, int responseCode, BraravikResponse response) {
        switch (requestType) {
            case 0: {
                submitRequest(1, new EchoApi(getContext(), token));
                break;
            }
            case 1: {
                switch (responseCode) {
                    case 2: {
                        switch (response.getResult()) {
                            case ResponseCodes.SUCCESS: {
                                echo = (BraravikEchoJson)response.getData();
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
}
