/*
 * Builds a PUT that sends server data as UTF-8 JSON to the servers path for the client's device
 * UUID. It reuses InitSrsRequest.ServerInitBody, so the body has the same top-level "server"
 * wrapper as the registration request. No response type is set here.
 */
package com.galsario.braravik.api.srs;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.GsonHolder;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest;
import com.galsario.braravik.json.BraravikServerInitJson;

public class SrsInfoRequest extends BraravikApi {
    public SrsInfoRequest(BraravikClient braravikClient, BraravikServerInitJson serverInit) {
        super(braravikClient);
        // For a device UUID "d1" the path is "servers/d1".
        setPath("servers/" + braravikClient.getDeviceUuid());

        InitSrsRequest.ServerInitBody body = new InitSrsRequest.ServerInitBody();
        body.setServer(serverInit);
        String bodyJson = GsonHolder.getGson().toJson(body);
        setBody(bodyJson);
        setEncoding("UTF8");
    }

    @Override
    public int getApiCode() {
        return 6;
    }

    @Override
    public String getEndpointName() {
        return "srs_info";
    }

    @Override
    public String getContentType() {
        return "application/json;charset=utf-8";
    }

    @Override
    public BraravikHttpRequest.BraravikHttpMethod getHttpMethod() {
        return BraravikHttpRequest.BraravikHttpMethod.PUT;
    }
}
