/*
 * Called with request type 0, submits a RevokeFreemiumRequest under request type 1; otherwise it
 * defers to super.onResult. Its only change to result mapping is that service code 40416 with an
 * apiResult of 200 becomes RETRY_WAIT_CODE, while other pairs keep the base value.
 */
package com.galsario.braravik.task;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.RevokeFreemiumRequest;
import com.galsario.braravik.response.BraravikResponse;

public class RetryCodeRequestTask extends RequestTask {

    public static final int RETRY_WAIT_CODE = 30;

    /**
     * Tag for the revoke request's reply; it must not be 0, the initial type.
     */
    private final static int REQUEST_TYPE = 1;

    public RetryCodeRequestTask(BraravikClient client) {
        super(client);
    }

    @Override
    protected boolean onResult(int requestType, BraravikApi braravikApi, int responseCode, BraravikResponse response) {
        switch (requestType) {
            case 0: {
                submitRequest(REQUEST_TYPE, new RevokeFreemiumRequest(getContext()));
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
        // Example: (200, 40416) returns 30, while (200, 40409) and any non-200 apiResult return
        // the base mapping unchanged.
        if (apiResult == 200) {
            switch (serviceResultCode) {
                case 40416:
                    mappedResult = RETRY_WAIT_CODE;
                    break;
            }
        }
        return mappedResult;
    }
}
