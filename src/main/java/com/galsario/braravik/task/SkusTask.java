/*
 * Requests prices through a PriceApi built from two string arguments. Request type 0 submits it
 * under REQUEST_TYPE. The REQUEST_TYPE reply with response code 2 stores the data for result
 * 20200, or calls sleep(2000L) for five numeric results. Unlike sibling tasks, it compares raw
 * numbers instead of ResponseCodes constants, and getSkus returns null until a 20200 result.
 */
package com.galsario.braravik.task;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.PriceApi;
import com.galsario.braravik.json.BraravikSkusJson;
import com.galsario.braravik.response.BraravikResponse;

public class SkusTask extends RequestTask {
    private final static int REQUEST_TYPE = 1;
    private BraravikSkusJson skus;
    /**
     * Both arguments are passed to PriceApi in constructor order and never changed.
     */
    private String firstArg;
    private String secondArg;

    public SkusTask(BraravikClient client, String firstArg, String secondArg) {
        super(client);
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    public BraravikSkusJson getSkus() {
        return skus;
    }

    @Override
    protected boolean onResult(int requestType, BraravikApi braravikApi, int responseCode, BraravikResponse response) {
        switch (requestType) {
            case 0: {
                submitRequest(REQUEST_TYPE, new PriceApi(getContext(), firstArg, secondArg));
                break;
            }
            case REQUEST_TYPE: {
                switch (responseCode) {
                    case 2: {
                        switch (response.getResult()) {
                            case 20200: {
                                skus = (BraravikSkusJson)response.getData();
                                break;
                            }
                            // Any result other than 20200 and these five passes to the super call
                            // with no action.
                            case 40417:
                            case 40422:
                            case 41401:
                            case 41403:
                            case 41404: {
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
