/*
 * Carries a payload of label, initiator, center, user and password, encrypted inside the link's
 * query next to cid and iv values. The constructor decrypts at once through the optional
 * provider's Crypto and parses the JSON into a CachattoPayload, which the getters read.
 * CachattoAppLinkBuilder works the other way: it serializes and encrypts a payload into a new URI,
 * then constructs a link from that URI. The built link's fields therefore come only from
 * decrypting what was just encrypted. Without a provider, in either direction, the payload stays
 * null.
 */
package com.galsario.remote.applink.cachatto;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.galsario.remote.applink.AppLink;
import com.galsario.remote.applink.AppLinkProvider;
import com.galsario.remote.applink.Crypto;

import java.security.GeneralSecurityException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class CachattoAppLink extends AppLink {

    /**
     * Query parameter names shared by decryption and the builder, so a built URI parses back with
     * the same keys.
     */
    private static final String IV_KEY = "iv";
    private static final String CID_KEY = "cid";
    private static final String CIPHERTEXT_KEY = "ciphertext";

    /**
     * Stays null when there is no ciphertext or no provider, or when decryption or parsing fails;
     * every getter then returns null.
     */
    private CachattoPayload payload;
    @Nullable
    private final AppLinkProvider cryptoContext;

    public CachattoAppLink(@NonNull Uri uri, @Nullable AppLinkProvider cryptoContext) {
        super(uri);

        this.cryptoContext = cryptoContext;
        decryptPayload(uri);
    }

    /**
     * Runs only with a non-empty ciphertext and a provider. It sets the provider's name to the cid
     * and a new token's text to the iv before fetching the Crypto. It then decrypts, decodes the
     * bytes with the platform default charset and parses the JSON. Any exception is logged and
     * leaves payload unset.
     */
    private void decryptPayload(Uri uri) {
        String iv = getParameter(IV_KEY);
        String cid = getParameter(CID_KEY);
        String cipherText = getParameter(CIPHERTEXT_KEY);

        if (!TextUtils.isEmpty(cipherText) && cryptoContext != null) {
            AppLinkProvider.Token token = cryptoContext.createToken();
            cryptoContext.createBuilder().setName(cid);
            token.setText(iv);

            Crypto crypto = cryptoContext.getCrypto();
            try {
                byte[] bytes = crypto.decryptFromBase64(cipherText);
                String jsonString = new String(bytes);
                payload = new Gson().fromJson(jsonString, CachattoPayload.class);
            } catch (GeneralSecurityException e) {
                LOG.error("exception:\n", e);
            } catch (Exception e) {
                LOG.error("exception:\n", e);
            }
        }
    }

    @Nullable
    public String getUser() {
        if (payload == null) return null;
        return payload.user;
    }

    @Nullable
    public String getCenter() {
        if (payload == null) return null;
        return payload.center;
    }

    @Nullable
    public String getInitiator() {
        if (payload == null) return null;
        return payload.initiator;
    }

    @Nullable
    public String getLabel() {
        if (payload == null) return null;
        return payload.label;
    }

    @Nullable
    public String getPassword() {
        if (payload == null) return null;
        return payload.password;
    }

    /**
     * Gson maps the JSON keys label, initiator, center, user and password onto these fields; the
     * chained setters fill one inline.
     */
    public static class CachattoPayload {
        @SerializedName("label")
        public String label;

        @SerializedName("initiator")
        public String initiator;

        @SerializedName("center")
        public String center;

        @SerializedName("user")
        public String user;

        @SerializedName("password")
        public String password;

        public CachattoPayload setCenter(String center) {
            this.center = center;
            return this;
        }

        public CachattoPayload setInitiator(String initiator) {
            this.initiator = initiator;
            return this;
        }

        public CachattoPayload setLabel(String label) {
            this.label = label;
            return this;
        }

        public CachattoPayload setPassword(String password) {
            this.password = password;
            return this;
        }

        public CachattoPayload setUser(String user) {
            this.user = user;
            return this;
        }
    }

    public static class CachattoAppLinkBuilder extends AppLink.Builder {

        private String cid;
        private CachattoPayload payload;
        private Uri.Builder uriBuilder = new Uri.Builder();
        private final AppLinkProvider cryptoContext;

        public CachattoAppLinkBuilder(AppLinkProvider cryptoContext) {
            super();
            scheme = "remote-partner2";
            authority = "partner.example";

            this.cryptoContext = cryptoContext;
        }

        @Override
        public CachattoAppLink build() {
            // A fresh Uri.Builder per call keeps query parameters from earlier build() calls out
            // of this one.
            uriBuilder = new Uri.Builder();
            uriBuilder.scheme(scheme);
            uriBuilder.authority(authority);

            // Without both payload and cid the URI carries no query at all; with both but no
            // provider, only cid is added, so the resulting link has a null payload.
            if (payload != null && cid != null) {
                uriBuilder.appendQueryParameter(CID_KEY, cid);

                if (cryptoContext != null) {
                    cryptoContext.createBuilder().setName(cid);
                    AppLinkProvider.Token token = cryptoContext.createToken();
                    Crypto crypto = cryptoContext.getCrypto();
                    try {
                        // The iv is appended before encryption runs, so if encryption throws, the
                        // URI holds cid and iv but no ciphertext, and the new link's payload stays
                        // null.
                        uriBuilder.appendQueryParameter(IV_KEY, token.getText());
                        uriBuilder.appendQueryParameter(CIPHERTEXT_KEY, crypto.encryptToBase64(new Gson().toJson(payload)));
                    } catch (BadPaddingException | IllegalBlockSizeException e) {
                        LOG.error("crypto encrypt exception :\n", e);
                    } catch (NullPointerException e) {
                        LOG.error("NullPointerException :\n", e);
                    }
                }

            }
            // The new link decrypts its own URI in its constructor, so its getters return the
            // payload only if this round trip succeeded.
            return new CachattoAppLink((uriBuilder.build()), cryptoContext);
        }

        public CachattoAppLinkBuilder setCid(String cid) {
            this.cid = cid;
            return this;
        }

        public CachattoAppLinkBuilder setPayload(CachattoPayload payload) {
            this.payload = payload;
            return this;
        }
    }
}
