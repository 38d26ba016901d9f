/*
 * Builds an unauthenticated POST to inventory with a JSON content type. Builder takes a body
 * string that the caller has already serialized and stores it unchanged; nothing in this class
 * builds or checks the JSON.
 */
package com.galsario.braravik.api.srs;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest;

/**
 * Device posts an inventory result
 */
public class InventoryResultRequest extends BraravikApi {
    @Override
    public int getApiCode() {
        return 56;
    }

    @Override
    public String getEndpointName() {
        return "Inventory_result";
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }

    public InventoryResultRequest(BraravikClient braravikClient) {
        super(braravikClient);
        setPath("inventory");
    }

    @Override
    public String getContentType() {
        return "application/json;charset=utf-8";
    }

    @Override
    public BraravikHttpRequest.BraravikHttpMethod getHttpMethod() {
        return BraravikHttpRequest.BraravikHttpMethod.POST;
    }


    public static class Builder {
        /**
         * Package-private and set once in the constructor; build returns this same instance on
         * every call.
         */
        InventoryResultRequest inventoryResultRequest;
        public Builder(BraravikClient braravikClient, String body){
            inventoryResultRequest = new InventoryResultRequest(braravikClient);
            inventoryResultRequest.setBody(body);
        }

        public InventoryResultRequest build(){
            return inventoryResultRequest;
        }

    }
}
