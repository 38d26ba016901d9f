/*
 * Sends a PUT carrying the device UUID, a session code and an integer result as decimal text. It
 * uses the same upload_log sub path as UploadLogApi, but with PUT instead of POST, and it logs as
 * upload_result.
 */
package com.galsario.braravik.api;

import com.galsario.braravik.BraravikClient;

public class UploadResultApi extends BraravikApi {
    @Override
    public int getApiCode() {
        return API_CODE_47;
    }

    @Override
    public String getEndpointName() {
        return "upload_result";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.PUT;
    }

    public UploadResultApi(BraravikClient client, String code, int result) {
        super(client);
        setSubPath("upload_log");
        addFormParam("dev_uuid", client.getDeviceUuid());
        addFormParam("session_code", code);
        addFormParam("result", String.valueOf(result));
    }
}
