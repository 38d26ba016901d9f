/*
 * Fetches a questionnaire as BraravikQuestionJson from the questionnaire sub path, identifying it
 * only through query parameters. No HTTP method is overridden, so the base class chooses it.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.json.BraravikQuestionJson;

import java.lang.reflect.Type;

public class QuestionnaireRequest extends BraravikApi {

    public QuestionnaireRequest(BraravikClient braravikClient,
                                String questionnaire_id,
                                String session_id,
                                String first_sess_id) {
        super(braravikClient);

        setSubPath("questionnaire");

        addQueryParam("dev_uuid", braravikClient.getDeviceUuid());
        // Each id is added as given, null included. The Java parameter first_sess_id is sent under
        // the name first_session_id.
        addQueryParam("questionnaire_id", questionnaire_id);
        addQueryParam("session_id", session_id);
        addQueryParam("first_session_id", first_sess_id);
    }

    @Override
    public int getApiCode() {
        return 81;
    }

    @Override
    public Type getResponseType() {
        return BraravikQuestionJson.class;
    }

    @Override
    public String getEndpointName() {
        return "questionnaire";
    }
}
