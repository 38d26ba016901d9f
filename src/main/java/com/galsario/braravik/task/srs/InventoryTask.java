/*
 * Uploads an inventory result. The builder insists on a non-null BraravikInventoryResultJson, and
 * the onResult call for request id 0 serializes it with the shared Gson and submits it as request
 * id 1. Nothing from the reply is stored.
 */
package com.galsario.braravik.task.srs;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.GsonHolder;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.srs.InventoryResultRequest;
import com.galsario.braravik.json.BraravikInventoryResultJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class InventoryTask extends RequestTask {

    private BraravikInventoryResultJson inventoryResult;

    /**
     * Protected, so code outside the package and subclasses must go through InventoryTaskBuilder,
     * which applies the null check.
     */
    protected InventoryTask(BraravikClient context) {
        super(context);
    }

    @Override
    protected boolean onResult(int requestId, BraravikApi api, int status, BraravikResponse response) {
        switch (requestId) {
            case 0:
                // Serialization happens here, when request 0 is handled, not when the task is
                // built. The JSON therefore reflects the object's state at that moment.
                InventoryResultRequest.Builder builder = new InventoryResultRequest.Builder(getContext(), GsonHolder.getGson().toJson(inventoryResult));
                submitRequest(1, builder.build());
                break;
            case 1:
                if (status == 2) {
                    response.getResult();
                }
                break;
            default:
                break;
        }
        return super.onResult(requestId, api, status, response);
    }


    public static class InventoryTaskBuilder {
        InventoryTask task;

        public InventoryTaskBuilder(BraravikClient context, BraravikInventoryResultJson inventoryResult) {
            task = new InventoryTask(context);
            task.inventoryResult = inventoryResult;
        }

        public InventoryTask build() {
            // The check runs in build, not in the builder's constructor, so a null result is only
            // rejected once build is called.
            if (task.inventoryResult == null) {
                throw new IllegalArgumentException("inventory is null");
            }

            return task;
        }

    }
}
