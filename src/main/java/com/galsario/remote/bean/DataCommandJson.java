/*
 * Gson-mapped command message: each public field is bound to the JSON key named in its
 * SerializedName, and the setters return the same instance so a message can be filled in one
 * chained expression before serialization. Numeric fields are boxed Integers, so a key missing
 * from parsed JSON leaves null rather than zero.
 */
package com.galsario.remote.bean;

import androidx.annotation.StringDef;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DataCommandJson {
    @SerializedName(value = "command")
    public String command;

    /**
     * No setter exists for the two sos fields; they are filled only by deserialization or direct
     * field access.
     */
    @SerializedName(value = "sosPrivilegeState")
    public Integer sosPrivilegeState;

    @SerializedName(value = "sosAutoLoginState")
    public Integer sosAutoLoginState;

    @SerializedName(value = "type")
    public Integer type;

    @SerializedName(value = "autoLogin")
    public Integer autoLogin;

    @SerializedName(value = "osDomain")
    public String osDomain;

    @SerializedName(value = "osAcct")
    public String osAcct;

    @SerializedName(value = "osPwd")
    public String osPwd;

    @SerializedName(value = "askUserForCredentials")
    public Integer askUserForCredentials;

    @SerializedName(value = "code")
    public Integer code;

    @SerializedName(value = "message")
    public String message;

    public DataCommandJson setAskUserForCredentials(Integer askUserForCredentials) {
        this.askUserForCredentials = askUserForCredentials;
        return this;
    }

    public DataCommandJson setAutoLogin(Integer autoLogin) {
        this.autoLogin = autoLogin;
        return this;
    }

    /**
     * Takes a primitive and autoboxes it, so this setter cannot put code back to null; the same
     * holds for setType.
     */
    public DataCommandJson setCode(int code) {
        this.code = code;
        return this;
    }

    public DataCommandJson setCommand(String command) {
        this.command = command;
        return this;
    }

    public DataCommandJson setMessage(String message) {
        this.message = message;
        return this;
    }

    public DataCommandJson setOsAcct(String osAcct) {
        this.osAcct = osAcct;
        return this;
    }

    public DataCommandJson setOsDomain(String osDomain) {
        this.osDomain = osDomain;
        return this;
    }

    public DataCommandJson setOsPwd(String osPwd) {
        this.osPwd = osPwd;
        return this;
    }

    public DataCommandJson setType(int type) {
        this.type = type;
        return this;
    }

    /**
     * Prints command, the two sos states, type, autoLogin, askUserForCredentials and code only;
     * osDomain, osAcct, osPwd and message are left out.
     */
    @Override
    public String toString() {
        return "DataCommandJson{" +
                "command='" + command + '\'' +
                ", sosPrivilegeState=" + sosPrivilegeState +
                ", sosAutoLoginState=" + sosAutoLoginState +
                ", type=" + type +
                ", autoLogin=" + autoLogin +
                ", askUserForCredentials=" + askUserForCredentials +
                ", code=" + code +
                '}';
    }

    /**
     * Known command strings; the StringDef is source-retained, so it only guides lint on annotated
     * String parameters and has no effect at runtime.
     */
    public interface RdpCommands {
        String RDP_DISCONNECT = "RDPDisconnect";

        @StringDef({
                RDP_DISCONNECT
        })
        @Retention(RetentionPolicy.SOURCE)
        @interface CommandMarker {
        }
    }

}
