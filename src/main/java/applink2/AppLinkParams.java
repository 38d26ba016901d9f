/*
 * Turns an incoming link's query parameters into a decrypted JSON payload. Each value is looked up
 * under a long name first and a short fallback name second. getCipherParams derives a key and iv
 * from the data value, and loadPayload passes them to the AppLinkProvider together with the salt,
 * iteration count and key length, then decrypts and parses the result with Gson. Both results are
 * cached in fields once built, so the public getters decode at most once; while decoding keeps
 * failing, each call tries again.
 */
package applink2;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.galsario.remote.applink.AppLink;
import com.galsario.remote.applink.AppLinkProvider;
import com.galsario.remote.applink.Crypto;

import java.io.Serializable;
import java.util.regex.PatternSyntaxException;

public class AppLinkParams extends AppLink {

    private static final String KEYLEN_PARAM = "keylen";
    private static final String KEYLEN_FALLBACK_PARAM = "p3";
    private static final String ITERATION_PARAM = "iteration";
    private static final String ITERATION_FALLBACK_PARAM = "p4";
    private static final String IV_PARAM = "iv";
    private static final String IV_FALLBACK_PARAM = "p5";
    private static final String DATA_PARAM = "data";
    private static final String DATA_FALLBACK_PARAM = "p6";

    private static final String SCHEME_HTTP = "http";
    private static final String SCHEME_HTTPS = "https";
    private static final String HOST = "go.example";

    private static final String TYPE_PARAM = "type";
    private static final String TYPE_FALLBACK_PARAM = "p1";
    private static final String SALT_PARAM = "salt";
    private static final String SALT_FALLBACK_PARAM = "p2";

    /**
     * May be null, in which case loadPayload returns null without decoding.
     */
    private final AppLinkProvider linkContext;

    private CipherParams cipherParams;
    private AppLinkPayload payload;

    public AppLinkParams(@NonNull Uri uri, AppLinkProvider linkContext) {
        super(uri);
        this.linkContext = linkContext;
    }

    /**
     * Falls back to p6 only when data is null; an empty data value is kept, and getCipherParams
     * then treats it as missing.
     */
    private String getDataValue() {
        String val = getParameter(DATA_PARAM);
        if (val == null) {
            val = getParameter(DATA_FALLBACK_PARAM);
        }

        return val;
    }

    /**
     * Unlike the string getters, this also falls back when iteration is empty. "1000" gives 1000;
     * a non-numeric or out-of-int-range value throws inside Integer.valueOf, is logged, and gives
     * null.
     */
    private Integer getIteration() {
        String val = getParameter(ITERATION_PARAM);
        if (TextUtils.isEmpty(val)) {
            val = getParameter(ITERATION_FALLBACK_PARAM);
        }

        if (!TextUtils.isEmpty(val)) {
            try {
                return Integer.valueOf(val);
            } catch (Exception e) {
                LOG.error("Exception:\n", e);
            }
        }

        return null;
    }

    private String getIv() {
        String iv = getParameter(IV_PARAM);
        if (iv == null) {
            iv = getParameter(IV_FALLBACK_PARAM);
        }

        return iv;
    }

    /**
     * Same lookup and parse rules as getIteration, reading keylen then p3.
     */
    private Integer getKeyLength() {
        String val = getParameter(KEYLEN_PARAM);
        if (TextUtils.isEmpty(val)) {
            val = getParameter(KEYLEN_FALLBACK_PARAM);
        }

        if (!TextUtils.isEmpty(val)) {
            try {
                return Integer.valueOf(val);
            } catch (Exception e) {
                LOG.error("Exception:\n", e);
            }
        }

        return null;
    }

    private String getSalt() {
        String salt = getParameter(SALT_PARAM);

        if (salt == null) {
            salt = getParameter(SALT_FALLBACK_PARAM);
        }

        return salt;
    }

    /**
     * Only the exact value "1" selects the colon-split format in getCipherParams; any other value,
     * null included, selects the fixed-key format.
     */
    private String getType() {
        String type = getParameter(TYPE_PARAM);

        if (type == null) {
            type = getParameter(TYPE_FALLBACK_PARAM);
        }

        return type;
    }

    /**
     * Returns the cached payload when there is one. Otherwise it needs cipher params with a
     * non-empty key and iv and a non-null linkContext; if either is missing it returns null
     * without logging. It creates a token, gives a new builder the salt, iteration count, key
     * length and cipher key, and sets the iv parameter on the token. It then has the provider's
     * Crypto decrypt the cipher params' iv into JSON for Gson. Any exception is logged and leaves
     * payload null, so the next call retries.
     */
    private AppLinkPayload loadPayload() {
        if (payload != null) return payload;

        try {
            CipherParams params = getCipherParams();
            if (params == null || !params.isValid() || linkContext == null) {
                return payload;
            }

            AppLinkProvider.Token ivToken = linkContext.createToken();
            linkContext.createBuilder()
                    .setText(getSalt())
                    .setFlags(getIteration())
                    .setSize(getKeyLength())
                    .setTextOptional(params.getKey(), true);
            ivToken.setText(getIv());

            Crypto crypto = linkContext.getCrypto();
            if (crypto != null) {
                String jsonData = crypto.decryptToString(params.getIv());
                // Gson returns null for null or empty input, so payload can stay null here without
                // an exception.
                payload = new Gson().fromJson(jsonData, AppLinkPayload.class);
            }
        } catch (Exception e) {
            LOG.error("Exception:\n", e);
        }
        return payload;
    }

    /**
     * Like the other public getters, this decodes on demand and returns null when no payload is
     * available.
     */
    public String getId() {
        loadPayload();
        return payload != null ? payload.getId() : null;
    }

    public String getCallbackUrl() {
        loadPayload();

        return payload != null ? payload.getCallbackUrl() : null;
    }

    /**
     * Caches a key and iv built from the data value; missing or empty data returns null and caches
     * nothing. With type "1" the value is split on ':' into key and iv. So "abc:def" gives key
     * "abc" and iv "def", "a:b:c" ignores "c", and a value without ':' is logged and left null.
     * Any other type pairs a fixed embedded key with the whole value as the iv.
     */
    public @VisibleForTesting CipherParams getCipherParams() throws PatternSyntaxException {
        if (cipherParams != null) return cipherParams;

        String value = getDataValue();

        if (TextUtils.isEmpty(value)) {
            return cipherParams;
        }

        if ("1".equals(getType())) {
            String[] values = value.split(":");
            // split drops trailing empty parts, so "abc:" has one part and lands in the else
            // branch, while ":def" gives an empty key that isValid rejects.
            if (values != null && values.length > 1) {
                cipherParams = new CipherParams(values[0], values[1]);
            } else {
                LOG.info("missing the separator");
            }
        } else {
            cipherParams = new CipherParams("ZzBnFVhNXiMmNxoDBzVaH1o2B1E8FwcwDEwdDypmNWNEXiYzAxobRxQTR1EzB08l", value);
        }

        return cipherParams;
    }

    public String getExitMode() {
        loadPayload();

        return payload != null ? payload.getExitMode() : null;
    }

    public String getPassword() {
        loadPayload();

        return payload != null ? payload.getPassword() : null;
    }

    public static class AppLinkPayload implements Serializable {
        @SerializedName("id")
        private String id;

        @SerializedName("pwd")
        private String password;

        @SerializedName("lifetime")
        private Long lifetime;

        @SerializedName("timestamp")
        private Long timestamp;

        @SerializedName("callbackurl")
        private String callbackUrl;

        @SerializedName("exitmode")
        private String exitMode;

        /**
         * Both values are compared with the clock in whole seconds: timestamp 1000 with lifetime
         * 60 is valid from second 1000 through 1060 inclusive.
         */
        public boolean isValid() {
            if (lifetime == null || lifetime <= 0 || timestamp == null || timestamp <= 0) {
                // treat it as always valid
                return true;
            }

            long currentTimestamp = System.currentTimeMillis() / 1000;
            return currentTimestamp >= timestamp && currentTimestamp <= (timestamp + lifetime);
        }

        public String getCallbackUrl() {
            return callbackUrl;
        }

        public String getExitMode() {
            return exitMode;
        }

        public String getId() {
            return id;
        }

        public Long getLifetime() {
            return lifetime;
        }

        public String getPassword() {
            return password;
        }

        public Long getTimestamp() {
            return timestamp;
        }

        @Override
        public String toString() {
            return "JsonData{" +
                    "id='" + id + '\'' +
                    ", pwd='" + password + '\'' +
                    ", lifetime=" + lifetime +
                    ", timestamp=" + timestamp +
                    ", callbackurl='" + callbackUrl + '\'' +
                    ", exitmode='" + exitMode + '\'' +
                    '}';
        }
    }

    public static class CipherParams implements Serializable {
        private String iv;
        private String key;

        /**
         * Takes the key first and the iv second.
         */
        public CipherParams(String key, String iv) {
            this.key = key;
            this.iv = iv;
        }

        public String getIv() { return iv; }

        public String getKey() {
            return key;
        }

        /**
         * loadPayload decodes only when this holds.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(key) && !TextUtils.isEmpty(iv);
        }
    }
}
