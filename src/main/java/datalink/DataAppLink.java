package datalink;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.galsario.remote.applink.AppLink;
import com.galsario.remote.applink.AppLinkProvider;
import com.galsario.remote.applink.Crypto;

/**
 * Link whose "data" parameter carries an encrypted JSON payload (account, user name, host,
 * token), decrypted once with the provider's crypto. Without a provider, crypto or data every
 * getter returns null.
 */
public class DataAppLink extends AppLink {
    private static final String DATA_PARAM = "data";

    private Payload payload;

    public DataAppLink(@NonNull Uri uri, @Nullable AppLinkProvider provider) {
        super(uri);
        final String data = getParameter(DATA_PARAM);
        final Crypto crypto = provider != null ? provider.getCrypto() : null;
        if (!TextUtils.isEmpty(data) && crypto != null) {
            try {
                payload = new Gson().fromJson(crypto.decryptToString(data), Payload.class);
            } catch (Exception e) {
                LOG.error("exception:\n", e);
            }
        }
    }

    @Nullable
    public String getAccount() {
        return payload != null ? payload.account : null;
    }

    @Nullable
    public String getUserName() {
        return payload != null ? payload.userName : null;
    }

    @Nullable
    public String getHost() {
        return payload != null ? payload.host : null;
    }

    @Nullable
    public String getToken() {
        return payload != null ? payload.token : null;
    }

    static class Payload {
        @SerializedName("account")
        String account;
        @SerializedName("username")
        String userName;
        @SerializedName("host")
        String host;
        @SerializedName("token")
        String token;
    }
}
