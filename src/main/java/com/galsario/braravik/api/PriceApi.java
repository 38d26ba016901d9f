/*
 * Builds a price request to "sku/price" with a store and a skus string as query parameters.
 */
package com.galsario.braravik.api;

import com.galsario.braravik.BraravikClient;

public class PriceApi extends BraravikApi {
    @Override
    public int getApiCode() { return 20; }

    public PriceApi(BraravikClient client, String store, String skus) {
        super(client);
        setPath("sku/price");

        addQueryParam("store", store);
        // skus is sent as one value exactly as given; no splitting or joining is done here.
        addQueryParam("skus", skus);
    }

    @Override
    public String getEndpointName() { return "price"; }
}
