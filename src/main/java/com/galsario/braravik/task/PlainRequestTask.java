/*
 * Called with request type 0, submits a GrantFreemiumRequest under request type 1. It also
 * reshapes result codes: when apiResult is 200, service code 40409 maps to RETRY_WAIT_CODE and
 * 40416 maps to RETRY_CODE. All other inputs keep the base mapping.
 */
package com.galsario.braravik.task;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.GrantFreemiumRequest;
import com.galsario.braravik.response.BraravikResponse;

public class PlainRequestTask extends RequestTask {

    /**
     * Mapped result for service code 40409. Its value 30 equals
     * RetryCodeRequestTask.RETRY_WAIT_CODE, which that class assigns to 40416 instead.
     */
    public static final int RETRY_WAIT_CODE = 30;

    public static final int RETRY_CODE = 31;

    private final static int REQUEST_TYPE = 1;

    public PlainRequestTask(BraravikClient client) {
        super(client);
    }

    @Override
    protected boolean onResult(int requestType, BraravikApi braravikApi, int responseCode, BraravikResponse response) {
        switch (requestType) {
            case 0: {
                submitRequest(REQUEST_TYPE, new GrantFreemiumRequest(getContext()));
                break;
            }
            case REQUEST_TYPE: {
                switch (responseCode) {
                    case 2: {
                        response.getResult();
                        break;
                    }
                }
                break;
            }
        }
        return super.onResult(requestType, braravikApi, responseCode, response);
    }

    @Override
    protected int mapResultCode(int apiResult, int serviceResultCode) {
        int mappedResult = super.mapResultCode(apiResult, serviceResultCode);
        // Only an apiResult of 200 is remapped: for example, (200, 40416) yields 31, while (500,
        // 40416) keeps whatever super.mapResultCode returned.
        if (apiResult == 200) {
            switch (serviceResultCode) {
                case 40409:
                    mappedResult = RETRY_WAIT_CODE;
                    break;
                case 40416:
                    mappedResult = RETRY_CODE;
                    break;
            }
        }
        return mappedResult;
    }
}
