/*
 * Sends one update built from an id and three strings given to the constructor. On SUCCESS it
 * keeps the reply object so getSosTempItem can return it; four listed results call sleep(2000L)
 * instead.
 */
package com.galsario.braravik.task;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.UpdateSosTempRequest;
import com.galsario.braravik.json.BraravikSOSTempItemJson;
import com.galsario.braravik.response.BraravikResponse;

public class SosTempItemTask extends RequestTask {

    /**
     * This is the step number under which the update is submitted and whose case reads the reply,
     * so both uses must stay on this constant.
     */
    private static final int RESPONSE_ID = 1;

    private int tempId;
    private String tempName;
    private String tempKey;
    private String tempData;
    private BraravikSOSTempItemJson sosTempItem;

    public SosTempItemTask(BraravikClient ctx, int tempId, String tempName, String tempKey, String tempData) {
        super(ctx);
        this.tempId = tempId;
        this.tempName = tempName;
        this.tempKey = tempKey;
        this.tempData = tempData;
    }

    public BraravikSOSTempItemJson getSosTempItem() {
        return sosTempItem;
    }

    @Override
    protected boolean onResult(int step, BraravikApi request, int code, BraravikResponse response) {
        switch (step) {
            case 0:
                // The four values go to the request constructor in this positional order, and the
                // three strings share one type, so reordering them compiles but sends the wrong
                // fields.
                submitRequest(RESPONSE_ID, new UpdateSosTempRequest(getContext(), tempId, tempName, tempKey, tempData));
                break;
            case RESPONSE_ID:
                if (code == 2) {
                    switch (response.getResult()) {
                        case ResponseCodes.SUCCESS:
                            // The data is cast, not parsed, so it must already be a
                            // BraravikSOSTempItemJson or ClassCastException is thrown.
                            // getSosTempItem returns null until this runs.
                            sosTempItem = (BraravikSOSTempItemJson) response.getData();
                            break;
                        // On these results, and on any unlisted one, sosTempItem is left
                        // unchanged.
                        case ResponseCodes.EXPECTATION_FAILED:
                        case ResponseCodes.UNAUTHORIZED_WRONG_PASSWORD:
                        case ResponseCodes.ACCOUNT_FORBIDDEN:
                        case ResponseCodes.ACCOUNT_NOT_FOUND:
                            sleep(2000L);
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }

        return super.onResult(step, request, code, response);
    }
}
