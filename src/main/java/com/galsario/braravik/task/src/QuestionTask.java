/*
 * Fetches a questionnaire by question id, tenant and locale. The constructor stores the three
 * strings. onResult with state 0 submits the request under state 1, and a state-1 reply with
 * httpCode 2 and SUCCESS stores its data for getQuestionResult. Every call ends in the base class
 * onResult.
 */
package com.galsario.braravik.task.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.ResponseCodes;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.api.src.QuestionnaireRequest;
import com.galsario.braravik.json.BraravikQuestionJson;
import com.galsario.braravik.response.BraravikResponse;
import com.galsario.braravik.task.RequestTask;

public class QuestionTask extends RequestTask {
    private String locale;
    private BraravikQuestionJson questionResult;
    private String questionId;
    private String tenantId;

    public BraravikQuestionJson getQuestionResult() {
        // Null until a successful reply; failed replies leave any earlier value in place.
        return this.questionResult;
    }

    @Override
    protected boolean onResult(int state, BraravikApi apiType, int httpCode, BraravikResponse braravikResponse) {
        if (state != 0) {
            if (state == 1 && httpCode == 2 && braravikResponse.getResult() == ResponseCodes.SUCCESS) {
                this.questionResult = (BraravikQuestionJson) braravikResponse.getData();
            }
        } else {
            // The three strings go to the request in the order question id, tenant id, locale.
            submitRequest(1, new QuestionnaireRequest(getBraravikClient(), this.questionId, this.tenantId, this.locale));
        }
        return super.onResult(state, apiType, httpCode, braravikResponse);
    }

    public QuestionTask(BraravikClient braravikClient, String questionId, String tenantId, String locale) {
        super(braravikClient);
        this.questionId = questionId;
        this.tenantId = tenantId;
        this.locale = locale;
    }
}
