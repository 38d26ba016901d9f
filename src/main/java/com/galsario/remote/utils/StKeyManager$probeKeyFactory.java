/*
 * Derives a 20-byte probe key with SHA-1, chosen by probe type. One option hashes an sc string
 * plus hex-decoded srs; the other hashes a lowercased spid. Empty inputs and hashing failures
 * return the unhashed 20-byte buffer rather than null.
 */
package com.galsario.remote.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StKeyManager$probeKeyFactory {

    public static byte[] getProbeKey(StKeyManager$probeKeyFactory$PROBE_TYPE type, String spid, String sc, String srs) {

        byte[] probeKey = new byte[20];

        // A type matching neither case returns the unhashed buffer, and a null type throws
        // NullPointerException.
        switch (type) {
            case PROBE_TYPE_MASK_SC_SRS:
                probeKey = sha1Combined(sc, srs);
                break;

            case PROBE_TYPE_MASK_SPID:

                probeKey = sha1Lowercase(spid);
                break;
        }

        return probeKey;
    }

    private static byte[] sha1Combined(String sc, String srs) {
        byte[] probeKey = new byte[20];

        if (TextUtils.isEmpty(sc) || TextUtils.isEmpty(srs)) {
            return probeKey;
        }

        try {
            // The digest covers sc's default-charset bytes followed by the bytes hexStringToBytes
            // decodes from srs. A null decode result is skipped.
            byte[] bscKey = sc.getBytes();
            byte[] brsKey = new byte[srs.length()];
            brsKey = TypeConversion.hexStringToBytes(srs);

            MessageDigest md = MessageDigest.getInstance("SHA-1");

            if (bscKey != null)
                md.update(bscKey);

            if (brsKey != null) {
                md.update(brsKey);
            }

            probeKey = md.digest();
        } catch (Exception e) {
            StKeyManager.LOG.error("StKeyManager::getProbeKey hash failed", e);
        }
        return probeKey;
    }

    private static byte[] sha1Lowercase(String spid) {
        byte[] probeKey = new byte[20];

        if (TextUtils.isEmpty(spid)) {
            return probeKey;
        }

        try {
            // toLowerCase and getBytes use the default locale and charset, so the digest depends
            // on device settings.
            probeKey = MessageDigest.getInstance("SHA-1").digest(spid.toLowerCase().getBytes());
        } catch (NoSuchAlgorithmException e) {
            StKeyManager.LOG.error("StKeyManager::getProbeKey hash failed", e);
        }
        return probeKey;
    }
}
