/*
 * Pairs an action string with the support session it applies to, as Gson reads them from the
 * action and support_session keys; each is null when its key is absent.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

public class BraravikActionSSJson {
    private String action;
    @SerializedName("support_session")
    private BraravikSupportSessionJson supportSession;

    public String getAction() {
        return action;
    }

    public BraravikSupportSessionJson getSupportSession() {
        return supportSession;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setSupportSession(BraravikSupportSessionJson supportSession) {
        this.supportSession = supportSession;
    }
}
