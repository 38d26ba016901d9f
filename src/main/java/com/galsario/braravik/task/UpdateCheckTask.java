/*
 * Checks for an update through a CheckUpdateApi built from three string arguments. Request type 0
 * submits it under type 1, and a type 1 reply with response code 2 and a SUCCESS result is stored
 * for getUpdate. No result triggers a pause here. mapResultCode turns INVALID_OR_NOT_ACCESSIBLE
 * into RESULT_NOT_FOUND for every HTTP code, ahead of the base mapping.
 */
package com.galsario.braravik.task;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.CheckUpdateApi;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.json.BraravikUpdateJson;
import com.galsario.braravik.response.BraravikResponse;

import java.util.concurrent.ExecutorService;

public class UpdateCheckTask extends RequestTask {
    /**
     * Value 31, the same number PlainRequestTask uses for RETRY_CODE.
     */
    public static final int RESULT_NOT_FOUND = 31;

    private String firstArg;

    private String secondArg;

    private String thirdArg;

    private BraravikUpdateJson update;

    /**
     * Variant that hands an ExecutorService to the base class; the other constructor leaves that
     * choice to RequestTask.
     */
    public UpdateCheckTask(BraravikClient client, ExecutorService executorService, String firstArg, String secondArg, String thirdArg) {
        super(client, executorService);
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    public UpdateCheckTask(BraravikClient client, String firstArg, String secondArg, String thirdArg) {
        super(client);
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    public BraravikUpdateJson getUpdate() {
        return update;
    }

    @Override
    protected boolean onResult(int requestType, BraravikApi braravikApi, int responseCode, BraravikResponse response) {
        switch (requestType) {
            case 0: {
                submitRequest(1, new CheckUpdateApi(getContext(), firstArg, secondArg, thirdArg));
                break;
            }
            case 1: {
                switch (responseCode) {
                    case 2: {
                        switch (response.getResult()) {
                            case ResponseCodes.SUCCESS: {
                                update = (BraravikUpdateJson) response.getData();
                                break;
                            }
                        }
                    }
                }
                break;
            }
        }
        return super.onResult(requestType, braravikApi, responseCode, response);
    }

    @Override
    protected int mapResultCode(int httpCode, int serviceResultCode) {
        // Unlike sibling overrides, this ignores httpCode: (500, INVALID_OR_NOT_ACCESSIBLE) also
        // returns 31, while every other service code goes to the base mapping.
        switch (serviceResultCode) {
            case ResponseCodes.INVALID_OR_NOT_ACCESSIBLE:
                return RESULT_NOT_FOUND;
        }
        return super.mapResultCode(httpCode, serviceResultCode);
    }
}
