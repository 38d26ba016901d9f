/*
 * Posts an in-app purchase record under the purchase sub path, sending the item, price, currency,
 * timestamp, transaction and receipt as separate form fields. The store, the device type, a fixed
 * os value and the SDK level are packed into one comma-separated info field.
 */
package com.galsario.braravik.api;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.OsInfoHolder;

import app.util.UrlUtils;

public class PurchaseApi extends BraravikApi {
    @Override
    public int getApiCode() {
        return API_CODE_11;
    }

    @Override
    public String getEndpointName() {
        return "iap";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.POST;
    }

    public PurchaseApi(BraravikClient client,
                       String sku, String price, String currency, String timestamp,
                       String transaction, String receipt, String oem,
                       String store, String deviceType) {
        super(client);
        setSubPath("purchase");
        addFormParam("sku", sku);
        addFormParam("price", price);
        addFormParam("currency", currency);
        addFormParam("timestamp", timestamp);
        addFormParam("transaction", transaction);
        addFormParam("receipt", receipt);

        // For example, store s1, device d1 and SDK 33 give info=store=s1,device=d1,os=2,osver=33.
        final String paramStore = "store=" + store;
        final String paramDevice = "device=" + deviceType;
        final String paramOs = "os=" + "2";
        // Throws IllegalStateException if OsInfoHolder has not yet been given an OsInfo.
        final String paramOsVer = "osver=" + OsInfoHolder.getInstance().getOsInfo().getSdkVersion();
        addFormParam("info", paramStore + "," + paramDevice + "," + paramOs + "," + paramOsVer);

        // oem is sent only when UrlUtils.isEmpty returns false for it.
        if (!UrlUtils.isEmpty(oem)) {
            addFormParam("oem", oem);
        }
    }
}
