/*
 * Holds the per-process settings a client needs to reach its server: endpoint, app credentials,
 * user account, device identity, product identity and two request flags. The constructor fills in
 * the OS version and a device id derived from ANDROID_ID, and everything else arrives through
 * setters. Getters that carry an assert expect their setter, or setServerUrl for the endpoint, to
 * have run first; with assertions disabled they just return null or 0. The user credentials are
 * Base64-encoded on first request and cached until the name or password changes.
 */
package com.galsario.braravik;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.galsario.braravik.json.BraravikCommandJson;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Locale;

public class BraravikContext {
    private static final String LOG_TAG = "ST-Braravik";
    private static final boolean DEBUG_ENABLED = true;
    private static final boolean VERBOSE_ENABLED = true;

    // end point
    private String host;
    /**
     * Stays 0 until setServerUrl parses a URL, which is what getPort asserts against.
     */
    private int port;
    private String protocol;
    private final Context context;

    // client appId and appSecret
    private String clientId;
    private String appSecret;

    // user account
    private String username;
    private String password;
    // cached encoded user credentials, cleared when username or password changes
    private String encodedCredentials;

    // device
    private String uniqueId;
    private String deviceId;
    private String osVersion;
    private String customProductName;
    private ProductLine productLine;
    private ProductCode productCode;
    private ProductEndPoint productEndPoint;
    private String token;

    /**
     * Plain flags kept for callers; nothing in this class acts on them.
     */
    private boolean autoRefresh = false;
    private boolean retryEnabled = false;
    private BraravikCommandJson commandJson;

    public BraravikContext(Context context) {
        this.context = context;

        osVersion = Build.VERSION.RELEASE;

        // uniqueId is the MD5 hex digest of the ANDROID_ID
        try {
            // Each digest byte becomes two lowercase hex digits, so the 16-byte MD5 result gives a
            // 32-character id; a byte of -1 formats as ff.
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes());
            byte bytes[] = m.digest();

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                sb.append(String.format(Locale.US, "%02x", bytes[i]));
            }
            uniqueId = sb.toString();
        } catch (Exception e) {
            // Any failure, such as a null ANDROID_ID making getBytes throw, is only logged and
            // leaves uniqueId null until setUniqueId supplies one.
            Log.e(LOG_TAG, "Generate uniqueId failed", e);
        }
    }

    public Context getContext() {
        return context;
    }

    public final SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getEncodedCredentials() {
        if (encodedCredentials == null) {
            // Joins name and password with a colon before encoding, and NO_WRAP keeps the result
            // on one line, so a:b becomes YTpi; a null name or password is joined as the text
            // null.
            encodedCredentials = Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
        }

        return encodedCredentials;
    }

    public String getUsername() {
        return this.username;
    }

    public String getPassword() {
        return this.password;
    }

    public void setUsername(String username) {
        // Dropping the cache here and in setPassword keeps getEncodedCredentials from returning
        // the previous pair.
        encodedCredentials = null;
        this.username = username;
    }

    public void setPassword(String password) {
        encodedCredentials = null;
        this.password = password;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        // The assert only fires when assertions are enabled; otherwise a null token is handed to
        // the caller.
        assert (token != null);
        return this.token;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public boolean isRetryEnabled() {
        return retryEnabled;
    }

    public String getClientId() {
        return this.clientId;
    }

    public String getAppSecret() {
        return this.appSecret;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setRetryEnabled(boolean enable) {
        this.retryEnabled = enable;
    }

    public String getDeviceId() {
        assert (deviceId != null);
        return this.deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAutoRefresh(boolean enable) {
        this.autoRefresh = enable;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getUniqueId() {
        assert (uniqueId != null);
        return this.uniqueId;
    }

    public String getOsVersion() {
        assert (osVersion != null);
        return this.osVersion;
    }

    public String getProductName() {
        // A custom name overrides the product line; with neither set the result is the empty
        // string, and a line such as STG_RMC comes back as its constant name.
        if (customProductName != null) {
            return customProductName;
        } else {
            return productLine != null ? productLine.toString() : "";
        }
    }

    public void setProductLine(ProductLine productLine) {
        this.productLine = productLine;
    }

    public void setCustomProductName(String customProductName) {
        this.customProductName = customProductName;
    }

    /**
     * Returns the constant name exactly as declared, so renaming a ProductCode constant changes
     * the returned string.
     */
    public String getProductCode() {
        assert (productCode != null);
        return productCode.toString();
    }

    public void setProductCode(ProductCode productCode) {
        this.productCode = productCode;
    }

    public String getProductEndPoint() {
        assert (productEndPoint != null);
        return productEndPoint.toString();
    }

    public void setProductEndPoint(ProductEndPoint productEndPoint) {
        this.productEndPoint = productEndPoint;
    }

    public String getHost() {
        assert (host != null);
        return this.host;
    }

    public int getPort() {
        assert (port != 0);
        return this.port;
    }

    public String getProtocol() {
        assert (protocol != null);
        return this.protocol;
    }

    /*
     * Accepts a full URL or a bare host name.
     * if no https,http scheme is specified, default scheme is https
     * if no default port, set https -> 443 / http -> 80.
     */
    public void setServerUrl(String serverUrl) {
        // Storing the raw input first means a null or unparsable URL still leaves host set to it,
        // while protocol and port keep their earlier values.
        this.host = serverUrl;

        if (serverUrl != null) {
            try {
                if (!serverUrl.startsWith("http://") && !serverUrl.startsWith("https://")) {
                    serverUrl = "https://" + serverUrl;
                }

                URL url = new URL(serverUrl);

                this.protocol = url.getProtocol();
                this.host = url.getHost();

                int port_ = url.getPort();
                if (port_ <= 0 || port_ > 65535) {
                    if (protocol.equalsIgnoreCase("http")) {
                        port_ = 80;
                    } else {
                        port_ = 443;
                    }
                }

                this.port = port_;
            } catch (MalformedURLException e) {
                // A parse failure is only printed; the method does not throw.
                e.printStackTrace();
            }
        }
    }

    public void setCommandJson(BraravikCommandJson commandJson) {
        this.commandJson = commandJson;
    }

    public BraravikCommandJson getCommandJson() {
        return commandJson;
    }

    /**
     * getProductCode returns these names verbatim, including the lowercase galsario2.
     */
    public enum ProductCode {
        galsario2, business
    }

    public enum ProductEndPoint {
        SRC,
        SRS,
        SMC,
        SMX
    }

    public enum ProductLine {
        STP,
        STB,
        STE,
        STA,
        STV,
        WB2,
        STG_RMC,
        GH360,
        SOS
    }
}
