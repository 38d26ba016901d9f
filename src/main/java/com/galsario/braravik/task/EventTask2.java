/*
 * Fetches event-code data for an integer code. Request type 0 submits a GetEventCodeApi under type
 * 1. The type 1 reply with response code 2 either stores the event on SUCCESS or calls
 * sleep(2000L) for a fixed list of fourteen failure results. getEventCode then reads the nested
 * event code from the stored event, and every call returns super.onResult with the original
 * arguments.
 */
package com.galsario.braravik.task;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.GetEventCodeApi;
import com.galsario.braravik.json.BraravikEventJson;
import com.galsario.braravik.response.BraravikResponse;

public class EventTask2 extends RequestTask {
    private BraravikEventJson event;
    /**
     * Kept for getCode and sent as the request argument; never changed after construction.
     */
    private int code;

    public EventTask2(BraravikClient client, int code) {
        super(client);
        this.code = code;
    }

    /**
     * Returns null while no successful reply has been stored; otherwise returns whatever the
     * stored event reports as its event code.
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
                            // Results outside SUCCESS and this list fall through with no action
                            // before the super call.
                            case ResponseCodes.EXPECTATION_FAILED:
                            case ResponseCodes.UNPROCESSABLE_ENTITY:
                            case ResponseCodes.UNAUTHORIZED_WRONG_PASSWORD:
                            case ResponseCodes.ACCOUNT_FORBIDDEN:
                            case ResponseCodes.ACCOUNT_NOT_FOUND:
                            case ResponseCodes.EVENT_ENDED:
                            case ResponseCodes.PRODUCT_NOT_FOUND:
                            case ResponseCodes.USER_NOT_FOUND:
                            case ResponseCodes.DEVICE_NOT_FOUND_OR_INVALID:
                            case ResponseCodes.EVENT_NOT_FOUND:
                            case ResponseCodes.NOT_DEVICE_OWNER:
                            case ResponseCodes.USER_EXCEED_MAX_CODES:
                            case ResponseCodes.DEVICE_EXCEED_MAX_CODES:
                            case ResponseCodes.SYSTEM_UNAVAILABLE: {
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
