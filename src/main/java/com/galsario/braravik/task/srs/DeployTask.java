/*
 * Fetches deployment data for a session name. The onResult call for request id 0 submits a
 * DeployRequest with the name and force flag as request id 1, and the reply is sorted by result
 * code when status is 2. SUCCESS keeps the data as the BraravikDeployJson from getDeployJson,
 * while the literal 40402 and nine named error codes call sleep(2000L) before the superclass runs.
 * mapResultCode replaces one HTTP 200 case with RETRY_INTERVAL.
 */
package com.galsario.braravik.task.srs;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.srs.DeployRequest;
import com.galsario.braravik.json.BraravikDeployJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

import java.net.HttpURLConnection;

/**
 * 取得部署資訊
 */
public class DeployTask extends RequestTask {

    /**
     * Returned by mapResultCode in place of the superclass mapping when an HTTP 200 response
     * carries ACCOUNT_CONFLICT.
     */
    public static final int RETRY_INTERVAL = 30;

    private String sessionName;

    private BraravikDeployJson deployJson;

    /**
     * Passed unchanged to DeployRequest together with the session name.
     */
    private boolean force;

    public DeployTask(final BraravikClient context, final String sessionName, boolean force) {
        super(context);
        this.sessionName = sessionName;
        this.force = force;
    }

    public BraravikDeployJson getDeployJson() {
        return deployJson;
    }

    public String getSessionName() {
        return sessionName;
    }

    @Override
    protected boolean onResult(int requestId, BraravikApi api, int status, BraravikResponse response) {
        switch (requestId) {
            case 0:
                submitRequest(1, new DeployRequest(getContext(), sessionName, force));
                break;
            case 1:
                if (status == 2) {
                    switch (response.getResult()) {
                        case ResponseCodes.SUCCESS:
                            // Stays null unless a status-2 reply carries SUCCESS; the cast assumes
                            // the data is a BraravikDeployJson.
                            deployJson = (BraravikDeployJson) response.getData();
                            break;
                        case 40402:
                        case ResponseCodes.FEATURE_DISABLED:
                        case ResponseCodes.ITEM_NOT_FOUND:
                        case ResponseCodes.INVALID_OR_NOT_ACCESSIBLE:
                        case ResponseCodes.EXPECTATION_FAILED:
                        case ResponseCodes.UNPROCESSABLE_ENTITY:
                        case ResponseCodes.UNAUTHORIZED_WRONG_PASSWORD:
                        case ResponseCodes.ACCOUNT_FORBIDDEN:
                        case ResponseCodes.ACCOUNT_NOT_FOUND:
                        case ResponseCodes.ACCOUNT_CONFLICT:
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
        return super.onResult(requestId, api, status, response);
    }

    @Override
    protected int mapResultCode(int httpCode, int resCode) {
        int mappedCode = super.mapResultCode(httpCode, resCode);
        switch (httpCode) {
            case HttpURLConnection.HTTP_OK:
                switch (resCode) {
                    case ResponseCodes.ACCOUNT_CONFLICT:
                        return RETRY_INTERVAL;
                    default:
                        return mappedCode;
                }
            default:
                return mappedCode;
        }
    }
}
