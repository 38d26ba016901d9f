/*
 * One service-desk question and its answer; order is a primitive long, so it reads as 0 when
 * absent.
 */
package com.galsario.braravik.json;

public class BraravikServiceDeskQuestionNaireJson {
    private String answer;
    private long   order;
    private String question;

    public BraravikServiceDeskQuestionNaireJson() {}

    public String getAnswer() {
        return answer;
    }
    public long getOrder() {return order;}
    public String getQuestion() {return question;}
}
