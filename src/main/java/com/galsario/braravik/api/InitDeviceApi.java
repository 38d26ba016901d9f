package com.galsario.braravik.api;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;

public class InitDeviceApi extends BraravikApi {
    /**
     * Delegates to BraravikApi, so this request reports the parent's code instead of a fixed one.
     */
    @Override
    public int getApiCode() { return super.getApiCode(); }

    @Override
    public String getEndpointName() { return "init_dev"; }

    @Override
    public boolean requiresAuth() {
        return false;
    }

    @Override
    public BraravikHttpMethod getHttpMethod() { return BraravikHttpMethod.POST; }

    public InitDeviceApi(BraravikClient client) {
        super(client);
        setPath("device");
        addFormParam("dev_uuid", client.getDeviceUuid());
        addFormParam("name", client.getDeviceName());
        // platform is "android/" plus the OS version, e.g. "14" gives "android/14".
        addFormParam("platform", String.format("android/%s", client.getOsVersion()));
        addFormParam("macaddr", client.getMacAddress());
    }
}
