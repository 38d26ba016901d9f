/*
 * Builds an authentication digest from the sc, srs and suid strings. The recipe is chosen from bit
 * flags in macForceAuth or, for a shared ServerBean, from the bean's shared token and credential.
 * Each recipe logs failures through StKeyManager.LOG and returns null instead of throwing.
 */
package com.galsario.remote.utils;

import android.text.TextUtils;

import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.crypto.ByteEncoder;

import java.security.MessageDigest;

public class StKeyManager$sha1AuthFactory {

    public static byte[] generateSha1Auth(int macForceAuth, String sc, String srs, String suid) {
        // Bit 1 wins over bit 4. macForceAuth 5 hashes sc+suid, 4 uses the security recipe, and 0
        // or 2 hashes sc+srs.
        return (macForceAuth & 1) > 0 ?
                generateSha1Base(sc, suid) :
                (macForceAuth & 4) > 0 ?
                        generateSha1Security(sc, srs, suid) :
                        generateSha1Base(sc, srs);
    }

    public static byte[] generateSha1AuthFromBean(ServerBean bean, String sc,
                                                  String srs, String suid) {
        byte[] sha1Auth;
        int macForceAuth = bean.getMacForceAuth();
        // Shared beans ignore macForceAuth and the sc and srs arguments; other beans follow the
        // same bit rules as generateSha1Auth.
        if (bean.isShared()) {
            sha1Auth = generateSha1Shared(bean.getSharedToken(), bean.getSharedCredential(), suid);
        } else {
            sha1Auth = (macForceAuth & 1) > 0 ?
                    generateSha1Base(sc, suid) :
                    (macForceAuth & 4) > 0 ?
                            generateSha1Security(sc, srs, suid) :
                            generateSha1Base(sc, srs);
        }

        return sha1Auth;
    }

    private static byte[] generateSha1Base(String sc, String srs) {
        byte[] sha1Auth = null;

        try {
            // String concatenation turns a null argument into the text null before encoding with
            // the default charset.
            byte[] bytes = (sc + srs).getBytes();
            sha1Auth = ByteEncoder.encryptSHA(bytes);
        } catch (Exception e) {
            StKeyManager.LOG.error("SessionConnectThread::generateSha1AuthBase encryptSHA:" + e.toString());
        }

        return sha1Auth;
    }

    private static byte[] generateSha1Security(String sc, String srs, String suid) {
        byte[] sha1Auth = null;

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");

            // Input is the sc+srs text followed by the encryptSHA output of suid when suid is
            // non-empty. If that inner step throws, it is skipped silently and the digest covers
            // only sc+srs.
            md.update((sc + srs).getBytes());

            if (!TextUtils.isEmpty(suid)) {

                try {
                    md.update(ByteEncoder.encryptSHA(suid.getBytes()));
                } catch (Exception e) {
                }
            }

            sha1Auth = md.digest();
        } catch (Exception e) {
            StKeyManager.LOG.error("SessionConnectThread::generateSha1AuthSecurity encryptSHA:", e);
        }

        return sha1Auth;
    }

    private static byte[] generateSha1Shared(String sharedSc, String sharedRs, String suid) {
        byte[] sha1Auth = null;

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");


            md.update(sharedSc.getBytes());
            // sharedRs is hex-decoded, whereas srs in the other recipes is hashed as text. A null
            // sharedSc throws, is logged, and null is returned.
            md.update(TypeConversion.hexStringToBytes(sharedRs));

            if (!TextUtils.isEmpty(suid)) {
                try {
                    md.update(ByteEncoder.encryptSHA(suid.getBytes()));
                } catch (Exception e) {
                }
            }

            sha1Auth = md.digest();
        } catch (Exception e) {
            StKeyManager.LOG.error("SessionConnectThread::generateSha1SharedAuth encryptSHA:", e);
        }

        return sha1Auth;
    }
}
