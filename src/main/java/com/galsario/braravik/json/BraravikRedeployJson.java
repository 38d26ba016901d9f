/*
 * Holds a code and a Boolean reset flag; isReset returns null until the flag is set, and the
 * primitive argument of setReset cannot restore null.
 */
package com.galsario.braravik.json;

public class BraravikRedeployJson {
    private String code;
    private Boolean reset;

    public String getCode() {
        return code;
    }

    public Boolean isReset() {
        return reset;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setReset(boolean reset) {
        this.reset = reset;
    }
}
