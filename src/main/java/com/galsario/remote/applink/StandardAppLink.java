/*
 * Reads and writes the plain query parameters of a standard app link. Each getter looks up a fixed
 * parameter name through getParameter, and numeric or flag getters convert the text. When a value
 * is missing or malformed, they fall back to null, 0, -1, true or false, depending on the getter.
 * StandardBuilder takes its scheme and host from a type code and stores each setter's value in the
 * shared params map under the names the getters read. build then writes them out as the query of a
 * new link.
 */
package com.galsario.remote.applink;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.utils.ByteUtils;

public class StandardAppLink extends AppLink {

    private static final String IGNORE_CERT = "ignorecert";
    private static final String CID = "cid";
    private static final String SHORTCUT = "shortcut";
    private static final String ACCESS_PERMISSION = "access_permission";
    private static final String RMM_CODE = "rmm_code";
    private static final String RMM_TOKEN = "rmm_token";
    private static final String RMM_SESSION_PWD = "rmm_session_pwd";
    private static final String RMM_CALLBACK = "rmm_callback";
    private static final String RMM_SESSION_ID = "rmm_sessionid";
    private static final String DISPLAY_NAME = "displayname";

    private static final String COMPUTER_NAME = "computername";
    private static final String SERVER_DEVICE_TYPE = "server_device_type";
    private static final String SOS_ADMIN = "sos_admin";
    private static final String SOS_CATEGORY = "sos_category";
    private static final String CATEGORY = "category";
    private static final String INIT_RETRY = "init_retry";
    private static final String AUTH_METHOD = "auth_m";
    private static final String AUTH_INDEX = "auth_i";
    private static final String RDS_UUID = "rds_uuid";
    private static final String SESSION_TYPE = "sessiontype";
    private static final String ACCOUNT = "account";
    private static final String PASSWORD = "password";
    private static final String AUTO_LOGIN = "autologin";
    private static final String MAC = "mac";
    private static final String UUID = "uuid";
    private static final String RESOLUTION = "resolution";
    private static final String SOS = "sos";
    private static final String GATEWAY = "gateway";

    public StandardAppLink(@NonNull Uri uri) {
        super(uri);
    }

    /**
     * Any exception from Uri.parse, for example on a null linkText, becomes a null result, so
     * callers must check for null instead of catching.
     */
    public static StandardAppLink parse(String linkText) {
        try {
            final Uri uri = Uri.parse(linkText);
            return new StandardAppLink(uri);
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public String getDisplayName() {
        return getParameter(DISPLAY_NAME);
    }

    /**
     * Integer.valueOf throws NumberFormatException on a missing value, so "3" gives 3 while a
     * missing or non-numeric value such as "x" gives -1.
     */
    public int getServerDeviceType() {
        final String v = getParameter(SERVER_DEVICE_TYPE);

        try {
            final Integer sdt = Integer.valueOf(v);
            if (sdt != null) {
                return sdt.intValue();
            }
        } catch (Exception ignore) {
            // wrong type value, return default
        }
        // unknown type value
        return -1;
    }

    @Nullable
    public String getComputerName() {
        return getParameter(COMPUTER_NAME);
    }

    @Nullable
    public String getUuid() {
        return getParameter(UUID);
    }

    /**
     * True whenever auth_m is absent or holds anything other than exactly "E3". A value written by
     * setAuthMethod(int) is decimal digits, so it always reports true here.
     */
    public boolean isNotE3Auth() {
        return !"E3".equals(this.getAuthMethod());
    }

    /**
     * A missing or non-numeric access_permission reads as 0, whereas getAuthIndex, getInitRetry
     * and the SOS getters return null in that case.
     */
    public Integer getAccessPermission() {
        final String v = getParameter(ACCESS_PERMISSION);
        try {
            return Integer.valueOf(v);
        } catch (Exception e) {
            return 0;
        }
    }

    @Nullable
    public String getAccount() {
        return getParameter(ACCOUNT);
    }

    /**
     * A missing or non-numeric auth_i gives null, so callers can tell "no index" apart from index
     * 0.
     */
    @Nullable
    public Integer getAuthIndex() {
        final String v = getParameter(AUTH_INDEX);

        try {
            return Integer.valueOf(v);
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public String getAuthMethod() {
        return getParameter(AUTH_METHOD);
    }

    /**
     * A missing or empty autologin gives TRUE and "1" gives true. Any other text, including "0" or
     * "true", gives false.
     */
    public Boolean isAutoLogin() {
        final String v = getParameter(AUTO_LOGIN);
        if (!TextUtils.isEmpty(v)) {
            return "1".equals(v);
        }
        return Boolean.TRUE;
    }


    @Nullable
    public String getCid() {
        return getParameter(CID);
    }

    @Nullable
    public String getGateway() {
        return getParameter(GATEWAY);
    }

    /**
     * Only the exact value "1" enables this, so setIgnoreCert must be passed "1". A missing or
     * empty value, "0" and "true" all read as false.
     */
    public boolean isIgnoreCert() {
        final String v = getParameter(IGNORE_CERT);
        if (!TextUtils.isEmpty(v)) {
            return "1".equals(v);
        }
        return false;
    }

    /**
     * The mac parameter holds hex text that is converted to bytes. Any exception during the
     * conversion leaves the result null, the same as a missing value.
     */
    @Nullable
    public byte[] getMac() {
        byte[] macBytes = null;
        final String macText = getParameter(MAC);
        if (!TextUtils.isEmpty(macText)) {
            try {
                macBytes = ByteUtils.hexToBytes(macText);
            } catch (Exception ignore) {
                // malformed MAC, return null
            }
        }
        return macBytes;
    }

    @Nullable
    public String getPassword() {
        return getParameter(PASSWORD);
    }

    @Nullable
    public String getRdsUuid() {
        return getParameter(RDS_UUID);
    }

    @Nullable
    public String getResolution() {
        return getParameter(RESOLUTION);
    }

    public Integer getInitRetry() {
        final String v = getParameter(INIT_RETRY);

        try {
            return Integer.valueOf(v);
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public String getRmmCallback() {
        return getParameter(RMM_CALLBACK);
    }

    @Nullable
    public String getRmmCode() {
        return getParameter(RMM_CODE);
    }

    @Nullable
    public String getRmmSessionId() {
        return getParameter(RMM_SESSION_ID);
    }

    @Nullable
    public String  getRmmSessionPassword() {
        return getParameter(RMM_SESSION_PWD);
    }

    @Nullable
    public String getRmmToken() {
        return getParameter(RMM_TOKEN);
    }

    @Nullable
    public String getSos() {
        return getParameter(SOS);
    }

    @Nullable
    public String getSessionType() {
        return getParameter(SESSION_TYPE);
    }

    @Nullable
    public String getShortcut() {
        return getParameter(SHORTCUT);
    }

    public Integer getSosAdmin() {
        final String v = getParameter(SOS_ADMIN);

        try {
            return Integer.valueOf(v);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * sos_category takes priority; if it is missing or empty, the category parameter is read
     * instead. The builder writes only sos_category, and a missing or non-numeric value gives
     * null.
     */
    public Integer getSosCategory() {
        String v = getParameter(SOS_CATEGORY);
        if (TextUtils.isEmpty(v)) {
            v = getParameter(CATEGORY);
        }
        try {
            return Integer.valueOf(v);
        } catch (Exception e) {
            return null;
        }
    }

    public static class StandardBuilder extends Builder {
        /**
         * build replaces this with a new Uri.Builder each time, so repeated builds do not collect
         * query parameters from earlier calls.
         */
        protected Uri.Builder uriBuilder = new Uri.Builder();

        /**
         * Type codes for the constructor, each fixing a scheme and host pair. TYPE_RMM uses the
         * business host with the RMM scheme.
         */
        public static final int TYPE_BUSINESS = 0;
        public static final int TYPE_ENTERPRISE = 1;
        public static final int TYPE_PERSONAL = 2;
        public static final int TYPE_RMM = 3;
        public static final int TYPE_SOP_RMM = 4;

        /**
         * Any code other than 0 to 4 throws here, so a builder with an unknown type is never
         * created.
         */
        public StandardBuilder(int type) {
            switch (type) {
                case TYPE_BUSINESS: {
                    scheme = BUSINESS_SCHEME;
                    authority = BUSINESS_PACKAGE;
                    break;
                }
                case TYPE_ENTERPRISE: {
                    scheme = ENTERPRISE_SCHEME;
                    authority = ENTERPRISE_PACKAGE;
                    break;
                }
                case TYPE_PERSONAL: {
                    scheme = PERSONAL_SCHEME;
                    authority = PERSONAL_PACKAGE;
                    break;
                }
                case TYPE_RMM: {
                    scheme = RMM_SCHEME;
                    authority = BUSINESS_PACKAGE_ALIAS;
                    break;
                }
                case TYPE_SOP_RMM: {
                    scheme = SOP_RMM_SCHEME;
                    authority = REMOTE_PACKAGE;
                    break;
                }
                default: {
                    throw new IllegalArgumentException("Unsupported type: " + type);
                }
            }
        }

        /**
         * A null value writes nothing and keeps any earlier value for the key.
         */
        public StandardBuilder setSosCategory(Integer value) {
            if (value != null) {
                params.put(SOS_CATEGORY, value.toString());
            }
            return this;
        }

        public StandardBuilder setAccessPermission(Integer value) {
            if (value != null) {
                params.put(ACCESS_PERMISSION, value.toString());
            }
            return this;
        }

        /**
         * Writes decimal text that getServerDeviceType parses back; if it is never called, that
         * getter returns -1.
         */
        public StandardBuilder setServerDeviceType(Integer value) {
            if (value != null) {
                params.put(SERVER_DEVICE_TYPE, value.toString());
            }
            return this;
        }

        /**
         * For example, TYPE_PERSONAL with setAutoLogin(true) gives the st-personal scheme,
         * PERSONAL_PACKAGE as host and the single query autologin=1.
         */
        @Override
        public StandardAppLink build() {
            uriBuilder = new Uri.Builder();
            uriBuilder.scheme(scheme);
            uriBuilder.authority(authority);
            for (String key : params.keySet()) {
                final String value = params.get(key);
                uriBuilder.appendQueryParameter(key, value);
            }
            return new StandardAppLink(uriBuilder.build());
        }

        public StandardBuilder setInitRetry(Integer value) {
            if (value != null) {
                params.put(INIT_RETRY, value.toString());
            }
            return this;
        }


        /**
         * String setters store the value as given, including null, and replace any earlier value
         * for the same key.
         */
        public StandardBuilder setAccount(String value) {
            params.put(ACCOUNT, value);
            return this;
        }

        /**
         * Shares the auth_m key with setAuthMethod(String), so whichever is called last wins; 3 is
         * stored as "3".
         */
        public StandardBuilder setAuthMethod(int method) {
            params.put(AUTH_METHOD, String.valueOf(method));
            return this;
        }

        public StandardBuilder setAuthMethod(String value) {
            params.put(AUTH_METHOD, value);
            return this;
        }

        public StandardBuilder setAutoLogin(boolean value) {
            // isAutoLogin() reads "1" as true
            params.put(AUTO_LOGIN, value ? "1" : "0");
            return this;
        }

        public StandardBuilder setCid(String value) {
            params.put(CID, value);
            return this;
        }

        public StandardBuilder setGateway(String value) {
            params.put(GATEWAY, value);
            return this;
        }

        public StandardBuilder setIgnoreCert(String value) {
            params.put(IGNORE_CERT, value);
            return this;
        }

        public StandardBuilder setMac(String value) {
            params.put(MAC, value);
            return this;
        }

        public StandardBuilder setPassword(String value) {
            params.put(PASSWORD, value);
            return this;
        }

        public StandardBuilder setRdsUuid(String value) {
            params.put(RDS_UUID, value);
            return this;
        }

        public StandardBuilder setResolution(String value) {
            params.put(RESOLUTION, value);
            return this;
        }

        public StandardBuilder setRmmCallback(String value) {
            params.put(RMM_CALLBACK, value);
            return this;
        }

        public StandardBuilder setRmmCode(String value) {
            params.put(RMM_CODE, value);
            return this;
        }


        public StandardBuilder setRmmSessionId(String value) {
            params.put(RMM_SESSION_ID, value);
            return this;
        }

        public StandardBuilder setRmmSessionPassword(String value) {
            params.put(RMM_SESSION_PWD, value);
            return this;
        }

        public StandardBuilder setRmmToken(String value) {
            params.put(RMM_TOKEN, value);
            return this;
        }



        public StandardBuilder setSos(String value) {
            params.put(SOS, value);
            return this;
        }

        public StandardBuilder setSessionType(String value) {
            params.put(SESSION_TYPE, value);
            return this;
        }

        public StandardBuilder setShortcut(String value) {
            params.put(SHORTCUT, value);
            return this;
        }

        public StandardBuilder setDisplayName(String value) {
            params.put(DISPLAY_NAME, value);
            return this;
        }

        public StandardBuilder setComputerName(String value) {
            params.put(COMPUTER_NAME, value);
            return this;
        }

        public StandardBuilder setUuid(String value) {
            params.put(UUID, value);
            return this;
        }

        /**
         * Writes true as "1" and false as "0", which getSosAdmin reads back as the integers 1 and
         * 0. A null argument writes nothing.
         */
        public StandardBuilder setSosAdmin(Boolean value) {
            if (value != null) {
                params.put(SOS_ADMIN, value ? "1" : "0");
            }
            return this;
        }
    }
}
