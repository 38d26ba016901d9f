/*
 * Gets the inventory configuration for one device uid and token. The onResult call for request id
 * 0 submits an UploadInventoryRequest as request id 1, and a status-2 SUCCESS reply is kept as the
 * BraravikGetInventoryJson that getInventoryJson returns.
 */
package com.galsario.braravik.task.srs;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.srs.UploadInventoryRequest;
import com.galsario.braravik.json.BraravikGetInventoryJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;
import annotations.Nullable;

/**
 * 取得 Inventory Configuration
 */
public class GetInventoryTask extends RequestTask {

    private String srsUid;

    private String token;

    private BraravikGetInventoryJson inventoryJson;

    public GetInventoryTask(BraravikClient context, String srsUid, String token) {
        super(context);
        this.srsUid = srsUid;
        this.token = token;
    }

    /**
     * Null until request 1 succeeds. Any other result code or status leaves it unset, and no sleep
     * is made for them.
     */
    @Nullable
    public BraravikGetInventoryJson getInventoryJson() {
        return inventoryJson;
    }

    @Override
    protected boolean onResult(int requestId, BraravikApi api, int status,
                               BraravikResponse response) {
        switch (requestId) {
            case 0:
                // Both constructor values go into the request as given, with no null or empty
                // check.
                submitRequest(1,
                        new UploadInventoryRequest(getContext(), srsUid, token)
                );
                break;
            case 1:
                if (status == 2) {
                    switch (response.getResult()) {
                        case ResponseCodes.SUCCESS:
                            inventoryJson = (BraravikGetInventoryJson)response.getData();
                            break;
                    }
                }
                break;
            default:
                break;
        }
        return super.onResult(requestId, api, status, response);
    }
}
