/*
 * Response wrapper that can carry a single service_token, a service_tokens list, client sessions,
 * mobile device customization and a support session. getToken and getTokens read different fields,
 * so a response that holds only one form leaves the other getter returning null.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BraravikServiceTokensJson {
    @SerializedName("clients_with_sessions")
    private List<BraravikClientSessionsJson> clientSessions;
    @SerializedName("mobile_device_customization")
    private BraravikCustomizationJson customization;
    private BraravikServiceTokenJson service_token;
    private List<BraravikServiceTokenJson> service_tokens;
    @SerializedName("support_session")
    private BraravikTokenSupportSessionJson supportSession;

    public BraravikServiceTokensJson() {}

    public List<BraravikClientSessionsJson> getClientSessions() {return clientSessions;}
    public BraravikCustomizationJson getCustomization() {return customization;}
    public BraravikTokenSupportSessionJson getSupportSession() {return supportSession;}
    public BraravikServiceTokenJson getToken() {return service_token;}
    public List<BraravikServiceTokenJson> getTokens() {
        return service_tokens;
    }

}
