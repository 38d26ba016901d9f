/*
 * Reports a QUIC endpoint. The constructor prepares an UpdateQuicRequest builder with the FQDN and
 * port, and onResult for request id 0 builds and submits it as request id 1. A status-2 reply with
 * any of seven error codes calls sleep(2000L) before the superclass runs, and no reply data is
 * kept.
 */
package com.galsario.braravik.task.srs;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.srs.UpdateQuicRequest;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

/**
 * Report Endpoint for QUIC connection
 */
public class ReportTask extends RequestTask {

    /**
     * Kept as a builder, so the request object itself is only built when request 0 is handled.
     */
    private final UpdateQuicRequest.Builder request;


    public ReportTask(BraravikClient context, String fqdn, int port) {
        super(context);
        request = new UpdateQuicRequest.Builder(context)
                .setFqdn(fqdn)
                .setPort(port);
    }

    @Override
    protected boolean onResult(int requestId, BraravikApi api, int status, BraravikResponse response) {
        switch (requestId) {
            case 0:
                submitRequest(1, request.build());
                break;
            case 1:
                if(status == 2) {
                    switch(response.getResult()) {
                        // SUCCESS and all other codes skip the sleep. Request ids other than 0 and
                        // 1 have no branch and go straight to the superclass.
                        case ResponseCodes.EXPECTATION_FAILED:
                        case ResponseCodes.UNPROCESSABLE_ENTITY:
                        case ResponseCodes.UNAUTHORIZED_WRONG_PASSWORD:
                        case ResponseCodes.ACCOUNT_FORBIDDEN:
                        case ResponseCodes.ACCOUNT_NOT_FOUND:
                        case ResponseCodes.TOKEN_INVALID:
                        case ResponseCodes.DEVICE_NOT_FOUND:
                            sleep(2000L);
                            break;
                        default:
                            break;
                    }
                }
                break;
        }
        return super.onResult(requestId, api, status, response);
    }
}
