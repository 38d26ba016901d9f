/*
 * Sends a single request carrying nine device and locale strings given to the constructor. For
 * certain numeric server results it calls sleep(2000L) before handing the reply to the base
 * handler. It exposes no getter for the reply.
 */
package com.galsario.braravik.task;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.PurchaseApi;
import com.galsario.braravik.response.BraravikResponse;

public class DeviceRegisterTask extends RequestTask {

    /**
     * The fields are stored unchanged from the constructor and are never validated here, so null
     * values reach PurchaseApi as null.
     */
    private String deviceName;
    private String deviceModel;
    private String osVersion;
    private String appVersion;
    private String deviceUuid;
    private String ipAddress;
    private String macAddress;
    private String region;
    private String locale;

    public DeviceRegisterTask(BraravikClient ctx,
                              String deviceName,
                              String deviceModel,
                              String osVersion,
                              String appVersion,
                              String deviceUuid,
                              String ipAddress,
                              String macAddress,
                              String region,
                              String locale) {
        super(ctx);
        this.deviceName = deviceName;
        this.deviceModel = deviceModel;
        this.osVersion = osVersion;
        this.appVersion = appVersion;
        this.deviceUuid = deviceUuid;
        this.ipAddress = ipAddress;
        this.macAddress = macAddress;
        this.region = region;
        this.locale = locale;
    }

    @Override
    protected boolean onResult(int step, BraravikApi request, int code, BraravikResponse response) {
        switch (step) {
            case 0:
                // All nine arguments are positional and share one type, so their order must match
                // the PurchaseApi constructor exactly; swapping two still compiles but sends the
                // wrong values.
                submitRequest(1, new PurchaseApi(getContext(),
                        deviceName,
                        deviceModel,
                        osVersion,
                        appVersion,
                        deviceUuid,
                        ipAddress,
                        macAddress,
                        region,
                        locale));
                break;
            case 1:
                // Server results are inspected only when code is 2. The listed numeric results
                // trigger the sleep, and any other result falls through to the base handler.
                if (code == 2) {
                    switch (response.getResult()) {
                        case 40402:
                        case 40409:
                        case 40416:
                        case 40417:
                        case 40422:
                        case 41401:
                        case 41403:
                        case 41404:
                        case 50503:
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

        return super.onResult(step, request, code, response);
    }
}
