package com.galsario.remote.security;

import android.content.Context;

import com.galsario.remote.RemoteApp;

/**
 * The app's crypto (RemoteApp.getSecurity) for the older screens: encrypt keeps a secret to store, decrypt gives it back.
 */
public class CryptoHelper {
    private final Crypto crypto;

    private CryptoHelper(Crypto crypto) {
        this.crypto = crypto;
    }

    public static CryptoHelper getInstance(Context context) {
        return new CryptoHelper(((RemoteApp) context.getApplicationContext()).getSecurity().getCrypto(context));
    }

    public String decrypt(String text) throws Exception {
        return crypto.decryptString(text);
    }

    public String encrypt(String text) throws Exception {
        return crypto.encryptString(text);
    }
}
