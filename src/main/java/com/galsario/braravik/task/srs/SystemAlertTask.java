/*
 * Sends one system-alert request carrying the caller's parameter object and keeps the alert data
 * from a successful reply. onResult submits the request as step 1 on id 0. On id 1 with result
 * code 2 and a response result of ResponseCodes.SUCCESS, it stores the response data as the alert,
 * which getAlert then returns.
 */
package com.galsario.braravik.task.srs;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.srs.SystemAlertRequest;
import com.galsario.braravik.json.BraravikSystemAlertJson;
import com.galsario.braravik.json.BraravikSystemAlertParamJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class SystemAlertTask extends RequestTask {

    private BraravikSystemAlertParamJson param;

    /**
     * Stays null until a step-1 reply passes both checks; any other outcome leaves it unchanged.
     */
    private BraravikSystemAlertJson alert;

    public SystemAlertTask(BraravikClient client, BraravikSystemAlertParamJson param) {
        super(client);

        // Checked here so the later request is never built with a null parameter.
        if (param == null) {
            throw new IllegalArgumentException("param is null");
        }

        this.param = param;
    }

    public BraravikSystemAlertJson getAlert() {
        return alert;
    }

    @Override
    protected boolean onResult(int requestId, BraravikApi api, int result, BraravikResponse response) {
        switch (requestId) {
            // initial step: submit the request as step 1
            case 0:
                submitRequest(1, new SystemAlertRequest(getContext(), param));
                break;
            case 1:
                switch (result) {
                    case 2:
                        if (response.getResult() == ResponseCodes.SUCCESS) {
                            alert =  (BraravikSystemAlertJson) response.getData();
                        }
                        break;
                }
                break;
        }


        return super.onResult(requestId, api, result, response);
    }
}
