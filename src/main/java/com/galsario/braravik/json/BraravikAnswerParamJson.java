/*
 * Builds a questionnaire answer set whose public fields Gson serialises directly. Each Answer
 * comes from a factory that sets question_id, a type tag and the one matching value field. For
 * example, comment(3, "ok") yields type comment and comment ok, while rating and single stay 0 and
 * multiple stays null.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BraravikAnswerParamJson {
    /**
     * Public and unset by default, so it stays null until a caller assigns a list.
     */
    public List<Answer> answers;
    @SerializedName("dev_uuid")
    public String devUuid;
    @SerializedName("questionnaire_id")
    public int questionnaireId;
    @SerializedName("session_duration")
    public long sessionDuration;
    @SerializedName("session_id")
    public int sessionId;
    public List<String> tags;

    public static class Answer {
        public String comment;
        public List<Integer> multiple;
        @SerializedName("question_id")
        public int questionId;
        public int rating;
        public int single;
        public String type;

        /**
         * Private, so answers are made only through the four factories, which keeps type in step
         * with the value field that is set.
         */
        private Answer(int questionId) {
            this.questionId = questionId;
        }

        public static Answer comment(int questionId, String comment) {
            Answer answer = new Answer(questionId);
            answer.type = "comment";
            answer.comment = comment;
            return answer;
        }

        public static Answer multiple(int questionId, List<Integer> multiple) {
            Answer answer = new Answer(questionId);
            answer.type = "multiple";
            answer.multiple = multiple;
            return answer;
        }

        public static Answer rating(int questionId, int rating) {
            Answer answer = new Answer(questionId);
            answer.type = "rating";
            answer.rating = rating;
            return answer;
        }

        public static Answer single(int questionId, int single) {
            Answer answer = new Answer(questionId);
            answer.type = "single";
            answer.single = single;
            return answer;
        }
    }
}
