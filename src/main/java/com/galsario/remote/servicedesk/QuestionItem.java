/*
 * Mutable holder for one question, its answer and a long order value, all set in the constructor
 * and replaceable through setters with no checks on null.
 */
package com.galsario.remote.servicedesk;

public class QuestionItem {
    private long order;
    private String question;
    private String answer;

    public QuestionItem(long order, String question, String answer) {
        this.order = order;
        this.question = question;
        this.answer = answer;
    }

    public String getAnswer() {
        return answer;
    }

    public long getOrder() {
        return order;
    }

    public String getQuestion() {
        return question;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

}
