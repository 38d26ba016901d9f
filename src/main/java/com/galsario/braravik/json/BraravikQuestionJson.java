/*
 * Gson binding for a survey payload: a list of questions, each with its own list of options, plus
 * the session id, its duration, a survey timeout, tags and two update flags. The long and int
 * fields read 0 when their keys are missing, while the lists and the Boolean flags read null, so
 * an absent flag can be told apart from false. There are no setters, so values come only from
 * parsing.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BraravikQuestionJson {
    private List<Question> questionnaires;

    @SerializedName("session_duration")
    private long sessionDuration;

    @SerializedName("session_id")
    private long sessionId;

    @SerializedName("survey_timeout")
    private long surveyTimeout;

    private List<String> tags;

    @SerializedName("update_backend")
    private Boolean updateBackend;

    @SerializedName("update_cas")
    private Boolean updateCas;

    public List<Question> getQuestionnaires() {
        return questionnaires;
    }

    public long getSessionDuration() {
        return sessionDuration;
    }

    public long getSessionId() {
        return sessionId;
    }

    public long getSurveyTimeout() {
        return surveyTimeout;
    }

    public List<String> getTags() {
        return tags;
    }

    public Boolean getUpdateBackend() {
        return updateBackend;
    }

    public Boolean getUpdateCas() {
        return updateCas;
    }

    public static class Question {

        private String hint;

        /**
         * max_characters and question_id bind to renamed fields, while hint, seq and type use
         * their own names as keys.
         */
        @SerializedName("max_characters")
        private int maxChar;

        private List<Option> options;

        private String question;

        @SerializedName("question_id")
        private int questionId;

        private int seq;

        private String type;

        public String getHint() {
            return hint;
        }

        public int getMaxChar() {
            return maxChar;
        }

        public List<Option> getOptions() {
            return options;
        }

        public String getQuestion() {
            return question;
        }

        public int getQuestionId() {
            return questionId;
        }

        public int getSeq() {
            return seq;
        }

        public String getType() {
            return type;
        }

        /**
         * One choice: its display text under item and an int number that reads 0 if absent.
         */
        public static class Option {
            private String item;

            private int number;

            public String getItem() {
                return item;
            }

            public int getNumber() {
                return number;
            }
        }
    }
}
