/*
 * Requests the feature list in two steps. Type 0 submits a FeatureListRequest under REQUEST_TYPE.
 * The REQUEST_TYPE reply with response code 2 stores the data on SUCCESS, or calls sleep(2000L)
 * for four account or expectation failures. getFeatures returns the stored result, which is null
 * until a success, and each call returns super.onResult unchanged.
 */
package com.galsario.braravik.task;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.FeatureListRequest;
import com.galsario.braravik.json.BraravikFeaturesJson;
import com.galsario.braravik.response.BraravikResponse;

public class FeaturesTask extends RequestTask {
    /**
     * Tag that pairs the submitted request with its reply; the value 1 must differ from the
     * initial type 0, since both are case labels of one switch.
     */
    private final static int REQUEST_TYPE = 1;
    private BraravikFeaturesJson features;

    public FeaturesTask(BraravikClient client) {
        super(client);
    }

    public BraravikFeaturesJson getFeatures() {
        return this.features;
    }

    @Override
    protected boolean onResult(int requestType, BraravikApi braravikApi, int responseCode, BraravikResponse response) {
        switch (requestType) {
            case 0: {
                submitRequest(REQUEST_TYPE, new FeatureListRequest(getContext()));
                break;
            }
            case REQUEST_TYPE: {
                switch (responseCode) {
                    case 2: {
                        switch (response.getResult()) {
                            case ResponseCodes.SUCCESS: {
                                // The cast assumes the reply data for this request is a
                                // BraravikFeaturesJson; any other type would throw
                                // ClassCastException.
                                features = (BraravikFeaturesJson)response.getData();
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
