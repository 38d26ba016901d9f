/*
 * Sends one log entry made of two integer codes and a parameter object, and does nothing with the
 * reply beyond the base handler.
 */
package com.galsario.braravik.task;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.SupportSessionLogApi;
import com.galsario.braravik.json.BraravikSSLogParamJson;
import com.galsario.braravik.response.BraravikResponse;

public class SslogTask extends RequestTask {
    private final int sslogTypeCode;
    private final int sslogSubCode;
    private final BraravikSSLogParamJson sslogParam;

    public SslogTask(BraravikClient client, int sslogTypeCode, int sslogSubCode, BraravikSSLogParamJson sslogParam) {
        super(client);
        this.sslogTypeCode = sslogTypeCode;
        this.sslogSubCode = sslogSubCode;
        this.sslogParam = sslogParam;
    }

    @Override
    protected boolean onResult(int step, BraravikApi request, int code, BraravikResponse response) {
        switch (step) {
            case 0:
                // Both codes are sent as decimal strings, so 7 becomes "7". The parameter is
                // serialized with toJsonString here, so a null sslogParam throws
                // NullPointerException at step 0.
                submitRequest(1, new SupportSessionLogApi(getContext(), String.valueOf(sslogTypeCode), String.valueOf(sslogSubCode), sslogParam.toJsonString()));
                break;
            default:
                break;
        }
        return super.onResult(step, request, code, response);
    }
}
