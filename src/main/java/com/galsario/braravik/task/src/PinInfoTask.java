/*
 * Looks up information for a PIN code in one request step. onResult with state 0 submits the
 * lookup under state 1. A state-1 reply with httpCode 2 and SUCCESS stores its data for
 * getPinInfo, and any other reply leaves the field as it was.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.PinInfoApi;
import com.galsario.braravik.json.BraravikPinInfoJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class PinInfoTask extends RequestTask {
    private BraravikPinInfoJson pinInfo;
    private String pinCode;

    public PinInfoTask(BraravikClient braravikClient, String pinCode) {
        super(braravikClient);
        this.pinCode = pinCode;
    }

    public BraravikPinInfoJson getPinInfo() {
        // Null until a successful reply has been stored.
        return this.pinInfo;
    }

    @Override
    protected boolean onResult(int state, BraravikApi apiType, int httpCode, BraravikResponse braravikResponse) {
        if (state != 0) {
            if (state == 1 && httpCode == 2 && braravikResponse.getResult() == ResponseCodes.SUCCESS) {
                this.pinInfo = (BraravikPinInfoJson) braravikResponse.getData();
            }
        } else {
            submitRequest(1, new PinInfoApi(getBraravikClient(), this.pinCode));
        }
        return super.onResult(state, apiType, httpCode, braravikResponse);
    }
}
