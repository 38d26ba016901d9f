/*
 * Lists the ways of leaving a session, each as a fixed set of four flags saying whether to clear
 * stored data, the password or the email, and whether to log in again automatically.
 */
package com.galsario.remote;

public enum LogoutMode {
    LOGOUT_AND_CLEAR_PWD(false, true, false, false),
    LOGOUT_AND_CLEAR_DATA(true, true, true, false),
    LOGOUT_AND_AUTO_LOGIN(false, false, false, true),
    LOGOUT_AND_SWITCH_ACCOUNT(false, false, true, false),
    LOGOUT_AND_NO_AUTO_LOGIN(false, false, false, false),
    ;

    public final boolean clearData;
    public final boolean clearPwd;
    public final boolean autoLogin;
    public final boolean clearEmail;

    /**
     * Arguments come in the order clearData, clearPwd, clearEmail, autoLogin, which differs from
     * the field order; for example, LOGOUT_AND_SWITCH_ACCOUNT sets only clearEmail.
     */
    LogoutMode(boolean clearData, boolean clearPwd, boolean clearEmail, boolean autoLogin) {
        this.clearData = clearData;
        this.clearPwd = clearPwd;
        this.clearEmail = clearEmail;
        this.autoLogin = autoLogin;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Mode:");
        sb.append(name());
        sb.append(", clearData=");
        sb.append(clearData);
        sb.append(", clearPwd=");
        sb.append(clearPwd);
        sb.append(", clearEmail=");
        sb.append(clearEmail);
        sb.append(", autoLogin=");
        sb.append(autoLogin);
        sb.append("}");
        return sb.toString();
    }
} // end of LogoutMode
