/*
 * Builds a POST request to the "answer" sub-path, with API code 82 and a JSON content type. Its
 * body is the JSON that Gson produces from the given parameter object.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.GsonHolder;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;
import com.galsario.braravik.json.BraravikAnswerParamJson;

public class AnswerRequest extends BraravikApi {

    public AnswerRequest(BraravikClient client, BraravikAnswerParamJson answerParamJson) {
        super(client);

        setSubPath("answer");

        // The body is turned into a string once, here, so later changes to answerParamJson are not
        // sent.
        setBody(GsonHolder.getGson().toJson(answerParamJson));
    }

    @Override
    public int getApiCode() {
        return 82;
    }

    @Override
    public String getEndpointName() {
        return "answer";
    }

    @Override
    public String getContentType() {
        return "application/json;charset=utf-8";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.POST;
    }
}
