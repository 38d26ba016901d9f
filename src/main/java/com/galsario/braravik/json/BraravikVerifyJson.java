/*
 * Holds a verification response that Gson deserializes: a user record with its token pair, a list
 * of notifications, an xauth session and backend info. Fields without @SerializedName take their
 * JSON key from the field name, so renaming such a field changes what gets read. Only backendInfo
 * can be replaced after parsing, through its setter; every other field is read-only from outside.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BraravikVerifyJson {

    private BraravikUserJson user;
    private List<BraravikNotificationJson> notifications;
    private BraravikXauthJson xauth;
    @SerializedName("backend_info")
    private BraravikBackendInfoJson backendInfo;

    public BraravikBackendInfoJson getBackendInfo() {
        return backendInfo;
    }

    public List<BraravikNotificationJson> getNotifications() {
        return notifications;
    }

    public BraravikUserJson getUser() {
        return user;
    }

    public BraravikXauthJson getXauth() {
        return xauth;
    }

    public void setBackendInfo(BraravikBackendInfoJson backendInfoJson) {
        this.backendInfo = backendInfoJson;
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing BraravikVerifyJson; it
     * carries the user's identity, aliases, auth method code and tokens.
     */
    public class BraravikUserJson {
        @SerializedName("auth_method")
        private Integer auth_method;
        private String auth_token;
        private AuthToken auth_tokens;
        private String created_at;
        @SerializedName("idle_logout")
        private int idleLogout;
        private String name;
        private String sos_alias;
        private String sta_alias;
        @SerializedName("stay_login")
        private Boolean stayLogin;
        private String stb_alias;
        /**
         * The JSON key begins with a digit, which no Java identifier can, so only the annotation
         * can bind it.
         */
        @SerializedName("2fa_verified")
        private Boolean verifiedBy2Fa;
        private Boolean activated;

        public Integer getAuthMethod() {
            return auth_method;
        }

        public String getAuthToken() {
            return auth_token;
        }

        public String getCreatedAt() {
            return created_at;
        }

        public int getIdleLogout() {
            return idleLogout;
        }

        public AuthToken getJWTTokens() {
            return auth_tokens;
        }

        public String getName() {
            return name;
        }

        public String getSosAlias() {
            return sos_alias;
        }

        public String getStaAlias() {
            return sta_alias;
        }

        /**
         * A missing or null stay_login counts as true; only an explicit false returns false.
         */
        public boolean getStayLogin() {
            return stayLogin == null || stayLogin;
        }

        public String getStbAlias() {
            return stb_alias;
        }

        /**
         * Unlike getStayLogin, this returns the boxed value as is, so callers must handle null
         * when the key was absent.
         */
        public Boolean getVerifiedBy2Fa() {
            return verifiedBy2Fa;
        }

        public Boolean isActivated() {
            return activated;
        }
    }

    /**
     * Static nested holder for the access and refresh tokens with their lifetimes; absent TTL keys
     * read as 0 because the fields are primitive longs.
     */
    public static class AuthToken {
        private long access_token_ttl;
        private long refresh_token_ttl;
        private String access_token;
        private String refresh_token;

        public String getAccessToken() {
            return this.access_token;
        }

        public long getAccessTokenTTL() {
            return this.access_token_ttl;
        }

        public String getRefreshToken() {
            return this.refresh_token;
        }

        public long getRefreshTokenTTL() {
            return this.refresh_token_ttl;
        }
    }

    /**
     * Session id and type of the xauth step, read directly from the auth_session and auth_type
     * keys.
     */
    public class BraravikXauthJson {
        private String auth_session;
        private String auth_type;

        public String getAuthSession() {
            return auth_session;
        }

        public String getAuthType() {
            return auth_type;
        }
    }
}
