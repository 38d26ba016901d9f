/*
 * Holds one tracked API call as strings and formats it as the comma-separated key=value part of a
 * tracking request path. Fields start as empty strings.
 */
package com.galsario.braravik.tracking;

import app.util.UrlUtils;

public class TrackingEvent {
    public static final int RESULT_FAILED = 0;
    public static final int RESULT_OK = 1;
    public static final int RESULT_TIMEOUT = 2;
    /**
     * BraravikTracker returns before building an event for this result.
     */
    public static final int RESULT_NO_RESPONSE = 3;

    private String api = "";
    private String result = "";
    private String time = "";
    private String error = "";
    private String code = "";
    private String survey = "";

    public void setApi(String api) {
        this.api = api;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSurvey(String survey) {
        this.survey = survey;
    }

    @Override
    public String toString() {
        if (UrlUtils.isEmpty(api) || api.equals("0"))
            throw new AssertionError("API tracking code should not be null or 0");

        // For api "7", result "0", time "120" and error "503", this gives
        // "api=7,r=0,t=120,error=503,code=,svy=".
        return String.format("api=%s,r=%s,t=%s,error=%s,code=%s,svy=%s", api, result, time, error, code, survey);
    }
}
