package com.galsario.braravik.json;

import com.google.gson.reflect.TypeToken;
import com.galsario.braravik.GsonHolder;

import java.util.Map;

/**
 * Extra HTTP headers that a policy or deploy reply sets, kept as the JSON object of header names
 * and values it came in.
 */
public class BraravikCustomHttpHeader {
    private final String json;
    private final Map<String, String> keyValueMap;

    public BraravikCustomHttpHeader(String json) {
        this.json = json;
        this.keyValueMap = GsonHolder.getGson().fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
    }

    public String toJson() {
        return json;
    }

    public Map<String, String> getKeyValueMap() {
        return keyValueMap;
    }

    /**
     * The headers as one line of compact JSON.
     */
    public String toSingleLineString() {
        return GsonHolder.getGson().toJson(keyValueMap);
    }
}
