package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the event and activation code requests.
 */
public class BraravikEventJson {
    @SerializedName("event_code")
    private BraravikEventCodeJson eventCode;

    public BraravikEventCodeJson getEventCode() {
        return eventCode;
    }

    public static class BraravikEventCodeJson {
    }
}
