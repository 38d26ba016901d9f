package com.galsario.lookup.json;

import com.google.gson.annotations.SerializedName;
import com.galsario.braravik.json.BraravikLookupJson.RegionFqdn;

/**
 * One region of the lookup service: its code, name and host names.
 */
public class RegionInfoJson {
    @SerializedName("region_code")
    private String regionCode;
    @SerializedName("region_name")
    private String regionName;
    private RegionFqdn fqdn;

    public String getRegionCode() {
        return regionCode;
    }

    public String getRegionName() {
        return regionName;
    }

    public RegionFqdn getFqdn() {
        return fqdn;
    }
}
