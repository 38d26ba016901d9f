/*
 * Builds a POST to the survey path of one team's support session and reads the reply as
 * BraravikSSSurveyJson; no body is set in this class.
 */
package com.galsario.braravik.api.srs;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest;
import com.galsario.braravik.json.BraravikSSSurveyJson;

import java.lang.reflect.Type;
import java.util.Locale;

/**
 * Post a survey for a service desk support session
 */
public class SsSurveyRequest extends BraravikApi {
    @Override
    public int getApiCode() {
        return 137;
    }

    @Override
    public Type getResponseType() {
        return BraravikSSSurveyJson.class;
    }

    @Override
    public String getEndpointName() {
        return "ss_survey";
    }

    public SsSurveyRequest(BraravikClient braravikClient,
                           String teamCode,
                           String sessionId) {
        super(braravikClient);
        String token = "teams/%s/service_desk/support_sessions/%s/survey";
        // Team "T1" and session "9" give "teams/T1/service_desk/support_sessions/9/survey", and a
        // null argument is written as "null". With String arguments the default locale does not
        // change the result.
        setPath(String.format(Locale.getDefault(), token, teamCode, sessionId));
    }

    @Override
    public BraravikHttpRequest.BraravikHttpMethod getHttpMethod() {
        return BraravikHttpRequest.BraravikHttpMethod.POST;
    }
}
