/*
 * Fetches a system crisis document from a fixed base URL: on request type 0, it submits a
 * SystemCrisisApi pointed at getBaseUrl under type 1. The type 1 reply is stored only when its
 * status is HTTP_RESULT_SUCC and its HTTP code is 200, and that reply also sets the valid flag
 * checked by mapResultCode. getNotification wraps the stored document's info in a new
 * BraravikNotificationJson.
 */
package com.galsario.braravik.task;

import androidx.annotation.VisibleForTesting;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.SystemCrisisApi;
import com.galsario.braravik.executor.BaseExecutor;
import com.galsario.braravik.json.BraravikNotificationJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.xml.BraravikSystemcrisisXML;

import java.net.HttpURLConnection;

public class SystemStatusTask extends RequestTask {
    private BraravikSystemcrisisXML systemCrisis;
    /**
     * Defaults to false, so until a stored reply sets it, mapResultCode returns 2 for any HTTP 200
     * input.
     */
    private boolean valid;

    public SystemStatusTask(BraravikClient client) {
        super(client);
    }

    @VisibleForTesting
    public String getBaseUrl() {
        return "https://be-status.service.example/";
    }

    public BraravikNotificationJson getNotification() {
        if (systemCrisis != null) {
            return new BraravikNotificationJson(systemCrisis.getInfo());
        } else
            return null;
    }

    @Override
    protected boolean onResult(int requestType, BraravikApi braravikApi, int responseCode, BraravikResponse response) {
        switch (requestType) {
            case 0: {
                SystemCrisisApi api = new SystemCrisisApi(getContext());
                api.setBaseUrl(getBaseUrl());
                submitRequest(1, api);
                break;
            }
            case 1: {
                // Both checks must pass; a reply that fails either one leaves the previous
                // document and valid flag as they were.
                if (response.getStatus() == BaseExecutor.Result.HTTP_RESULT_SUCC && HttpURLConnection.HTTP_OK == response.getHttpCode()) {
                    systemCrisis = (BraravikSystemcrisisXML)response.getData();
                    valid = response.isFailed();
                }
                break;
            }
        }
        return super.onResult(requestType, braravikApi, responseCode, response);
    }

    @Override
    protected int mapResultCode(int httpCode, int serviceResultCode) {
        // A successful HTTP reply whose content was not accepted counts as failure
        if (httpCode == HttpURLConnection.HTTP_OK && !valid)
            return 2;
        return super.mapResultCode(httpCode, serviceResultCode);
    }
}
