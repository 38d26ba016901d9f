package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

/**
 * Wrapper for a payload nested under a "session" key.
 */
public class BraravikSessionNodeJson {
    private BraravikSessionJson session;

    public BraravikSessionNodeJson() {}

    public BraravikSessionJson getSession() {
        return session;
    }

    /**
     * Shares its simple name with the top-level BraravikSessionJson but has boxed fields, so a
     * missing key stays null instead of 0. Check imports when using either class.
     */
    public static class BraravikSessionJson {
        private Integer category;
        private Long id;
        private Integer interval;
        @SerializedName("session_control")
        private BraravikServiceTokenJson.SessionControl sessionControl;
        @SerializedName("upload_url")
        private String uploadUrl;

        public BraravikSessionJson() {}

        public Integer getCategory() {return category;}
        public Long getId() {return id;}
        public Integer getInterval() {return interval;}
        public BraravikServiceTokenJson.SessionControl getSessionControl() {return sessionControl;}
        public String getUploadUrl() {return uploadUrl;}
    }
}
