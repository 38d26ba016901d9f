/*
 * Binds the service_desk key to a public int, which reads 0 when absent.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

public class BraravikPollingIntervalsJson {
    @SerializedName("service_desk")
    public int intervalSD;
}
