/*
 * Holds a survey description and URL read from JSON. It has only getters, because Gson fills the
 * fields by reflection, and each field is null when its key is missing.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

public class BraravikSSSurveyJson {

    @SerializedName("survey_desc")
    private String surveyDesc;

    @SerializedName("survey_url")
    private String surveyUrl;

    public String getSurveyDesc() {
        return this.surveyDesc;
    }

    public String getSurveyUrl() {
        return this.surveyUrl;
    }
}
