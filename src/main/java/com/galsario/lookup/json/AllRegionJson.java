package com.galsario.lookup.json;

import java.util.List;

/**
 * Every region the lookup service knows.
 */
public class AllRegionJson {
    private List<RegionInfoJson> regions;

    public List<RegionInfoJson> getRegions() {
        return regions;
    }
}
