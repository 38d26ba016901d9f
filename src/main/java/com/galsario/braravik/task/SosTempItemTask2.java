/*
 * Creates an item from a name, subject and text. Request type 0 submits a CreateSosTempRequest
 * under REQUEST_TYPE. The REQUEST_TYPE reply with response code 2 stores the returned item on
 * SUCCESS, or calls sleep(2000L) for four account or expectation failures. getSosTempItem returns
 * the stored item, which is null until a success, and every call returns super.onResult with the
 * same arguments.
 */
package com.galsario.braravik.task;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.CreateSosTempRequest;
import com.galsario.braravik.json.BraravikSOSTempItemJson;
import com.galsario.braravik.response.BraravikResponse;

public class SosTempItemTask2 extends RequestTask {
    private final static int REQUEST_TYPE = 1;
    private BraravikSOSTempItemJson sosTempItem;
    /**
     * Fixed at construction; the three text fields are sent unchanged.
     */
    private String name;
    private String subject;
    private String text;

    public SosTempItemTask2(BraravikClient client, String name, String subject, String text) {
        super(client);
        this.name = name;
        this.subject = subject;
        this.text = text;
    }

    public BraravikSOSTempItemJson getSosTempItem() {
        return sosTempItem;
    }

    @Override
    protected boolean onResult(int requestType, BraravikApi braravikApi, int responseCode, BraravikResponse response) {
        switch (requestType) {
            case 0: {
                // Fields go to the request in name, subject, text order, matching the constructor.
                submitRequest(REQUEST_TYPE, new CreateSosTempRequest(getContext(), name, subject, text));
                break;
            }
            case REQUEST_TYPE: {
                switch (responseCode) {
                    case 2: {
                        switch (response.getResult()) {
                            case ResponseCodes.SUCCESS: {
                                // The cast assumes the data for this request is a
                                // BraravikSOSTempItemJson; a different type throws
                                // ClassCastException.
                                sosTempItem = (BraravikSOSTempItemJson) response.getData();
                                break;
                            }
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
