/*
 * Fetches notifications by submitting a GetNotificationApi, built with the token as its message
 * version, under request type 1 when called with type 0. Unlike sibling tasks, it keeps no field
 * for the result; getNotifies reads the data of the base task's last response instead. On response
 * code 2, four account or expectation failures trigger sleep(2000L), and every call returns
 * super.onResult.
 */
package com.galsario.braravik.task;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.GetNotificationApi;
import com.galsario.braravik.json.BraravikNotifiesJson;
import com.galsario.braravik.response.BraravikResponse;

public class NotifiesTask extends RequestTask {
    private String token;

    /**
     * Returns null when there is no last response. Otherwise it casts that response's data, which
     * throws ClassCastException if the last response carries data of another type.
     */
    public BraravikNotifiesJson getNotifies() {
        if (getLastResponse() != null)
            return (BraravikNotifiesJson)getLastResponse().getData();
        else
            return null;
    }

    public NotifiesTask(BraravikClient client, String token) {
        super(client);
        this.token = token;
    }

    @Override
    protected boolean onResult(int requestType, BraravikApi braravikApi,int responseCode, BraravikResponse response) {
        switch (requestType) {
            case 0: {
                submitRequest(1, new GetNotificationApi.Builder(getContext()).setMsgVersion(token).build());
                break;
            }
            case 1: {
                switch (responseCode) {
                    case 2: {
                        switch (response.getResult()) {
                            case ResponseCodes.EXPECTATION_FAILED:
                            case ResponseCodes.UNAUTHORIZED_WRONG_PASSWORD:
                            case ResponseCodes.ACCOUNT_FORBIDDEN:
                            case ResponseCodes.ACCOUNT_NOT_FOUND: {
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
