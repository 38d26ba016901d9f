/*
 * Builds an upload_inventory request under servers with category, team ID and device UUID as query
 * parameters, and reads the reply as BraravikGetInventoryJson. The HTTP method is whatever
 * BraravikApi defaults to.
 */
package com.galsario.braravik.api.srs;

import androidx.annotation.NonNull;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.json.BraravikGetInventoryJson;

import java.lang.reflect.Type;

public class UploadInventoryRequest extends BraravikApi {
    public UploadInventoryRequest(BraravikClient braravikClient,
                                  @NonNull String category,
                                  @NonNull String stbTeamId
    ) {
        super(braravikClient);
        setPath("servers/upload_inventory");
        addQueryParam("category", category);
        addQueryParam("stb_team_id", stbTeamId);
        addQueryParam("dev_uuid", braravikClient.getDeviceUuid());
    }

    @Override
    public int getApiCode() {
        // The code comes from BraravikApi, not from a value of its own.
        return super.getApiCode();
    }

    @Override
    public Type getResponseType() {
        return BraravikGetInventoryJson.class;
    }

    @Override
    public String getEndpointName() {
        return "upload_inventory";
    }
}
