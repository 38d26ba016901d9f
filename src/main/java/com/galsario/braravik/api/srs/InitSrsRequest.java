/*
 * Builds a POST to servers that registers server data as UTF-8 JSON and reads the reply as
 * BraravikInitSRSJson. The constructor wraps the data in ServerInitBody and serializes that
 * wrapper with the shared Gson instance. It stores the text as the body, so the JSON holds the
 * data under a top-level "server" key.
 */
package com.galsario.braravik.api.srs;

import com.google.gson.annotations.SerializedName;
import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.GsonHolder;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest;
import com.galsario.braravik.json.BraravikInitSRSJson;
import com.galsario.braravik.json.BraravikServerInitJson;

import java.lang.reflect.Type;

public class InitSrsRequest extends BraravikApi {

    public InitSrsRequest(BraravikClient braravikClient, BraravikServerInitJson data) {
        super(braravikClient);
        setPath("servers");
        ServerInitBody body = new ServerInitBody();
        body.setServer(data);
        final String bodyJson = GsonHolder.getGson().toJson(body);
        setBody(bodyJson);
        setEncoding("UTF8");
    }

    @Override
    public int getApiCode() {
        return 16;
    }

    @Override
    public Type getResponseType() {
        return BraravikInitSRSJson.class;
    }

    @Override
    public String getEndpointName() {
        return "init_srs";
    }

    @Override
    public String getContentType() {
        return "application/json;charset=utf-8";
    }

    @Override
    public BraravikHttpRequest.BraravikHttpMethod getHttpMethod() {
        return BraravikHttpRequest.BraravikHttpMethod.POST;
    }

    /**
     * Wrapper whose only field is serialized under the name server; SrsInfoRequest builds its body
     * with the same class.
     */
    public static class ServerInitBody {
        @SerializedName("server")
        private BraravikServerInitJson server;

        public BraravikServerInitJson getServer() {
            return server;
        }

        public void setServer(BraravikServerInitJson server) {
            this.server = server;
        }

    }
}
