package com.galsario.braravik.task;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.GetEventCodeApi;
import com.galsario.braravik.json.BraravikEventJson;
import com.galsario.braravik.response.BraravikResponse;

public class EventTask2 extends RequestTask {
    private BraravikEventJson event;
    private int code;

    public EventTask2(BraravikClient client, int code) {
        super(client);
        this.code = code;
    }

    /**
     * Null until a 20200 result has stored the event.
     */
    public BraravikEventJson.BraravikEventCodeJson getEventCode() {
        if (event != null) {
            return event.getEventCode();
        } else {
            return null;
        }
    }

    public int getCode() {
        return code;
    }

    /**
     * Type 0 submits the event-code request for this code as type 1. Under response code 2, result
     * 20200 stores the data, and the fourteen listed results sleep 2 seconds before super.onResult
     * runs.
     */
    @Override
    protected boolean onResult(int requestType, BraravikApi braravikApi, int responseCode, BraravikResponse response) {
        switch (requestType) {
            case 0: {
                submitRequest(1, new GetEventCodeApi(getContext(), code));
                break;
            }
            case 1: {
                switch (responseCode) {
                    case 2: {
                        switch (response.getResult()) {
                            case ResponseCodes.SUCCESS: {
                                event = (BraravikEventJson) response.getData();
                                break;
                            }
                            case 40417:
                            case 40422:
                            case 41401:
                            case 41403:
                            case 41404:
                            case 84034:
                            case 84036:
                            case 84041:
                            case 84042:
                            case 84044:
                            case 84091:
                            case 84161:
                            case 84162:
                            case 85030: {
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
}
